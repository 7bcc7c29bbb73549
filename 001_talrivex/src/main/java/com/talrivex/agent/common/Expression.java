package com.talrivex.agent.common;

/**
 * <p>Description: 表达式结构</p>
 */
public class Expression {
    /**
     * Plain fields with no checks: callers must keep the coded fields within the values listed
     * below.
     */
    public String sMOC1;        //属性表达式1左边的对象

    public String sMOCAtt1r;     //属性表达式1对应的MOC的属性

    public int iOperator; //关系操作符： 0: = !=: 1 > 2 < 3 >= 4 <= 5 in

    public int flag;  // 标识表达式中是否使用了in运算符，是为0否则为1

    public String sMOC2;            //属性表达式左边的对象
    public String sMOCAttr2;         //属性表达式右边的表达式，属性表达式1对应的MOC的属性
    public String sValue;           //属性表达式中的属性值

    public int iRelation; //属性表达式之间的关系: 0: or 1 and
}
