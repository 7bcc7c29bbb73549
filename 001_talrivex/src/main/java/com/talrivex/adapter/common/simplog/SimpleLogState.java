package com.talrivex.adapter.common.simplog;

/**
 * Where an alarm is (STAGE: ADPT = adapting, SEND = sending), whether it went on normally (STATE
 * Y) or not (N), and what happened (DES).
 */
public enum SimpleLogState {
    ADPT_N_DATA_ERR("ADPT", "N", "告警数据异常"),
    ADPT_N_NO_RELAY("ADPT", "N", "清除告警无对应告警"),
    ADPT_Y_CMPRESS("ADPT", "Y", "重复告警被压缩"),
    ADPT_Y_DELAY("ADPT", "Y", "延迟告警"),
    ADPT_Y_EX_COUNT("ADPT", "Y", "次数抑制"),
    ADPT_Y_FILTER("ADPT", "Y", "过滤"),
    ADPT_Y_LEVEL("ADPT", "Y", "级别调整"),
    ADPT_Y_MOMENT("ADPT", "Y", "瞬断告警"),
    ADPT_Y_NO_MATCH("ADPT", "Y", "未匹配规则"),
    ADPT_Y_SHIELD("ADPT", "Y", "屏蔽"),
    SEND_N_DIS_CONN("SEND", "N", "连接断开"),
    SEND_N_EX_LIMIT("SEND", "N", "重发越限"),
    SEND_N_FAIL("SEND", "N", "上报失败"),
    SEND_N_ILLEGAL("SEND", "N", "告警类型不支持"),
    SEND_Y_CMPRESS("SEND", "Y", "压缩不上报"),
    SEND_Y_EX_COUNT("SEND", "Y", "抑制不上报"),
    SEND_Y_MOMENT("SEND", "Y", "瞬断不上报"),
    SEND_Y_SHIELD("SEND", "Y", "屏蔽不上报"),
    SEND_Y_SUCCESS("SEND", "Y", "上报成功");

    public final String STAGE;
    public final String STATE;
    public final String DES;

    SimpleLogState(String stage, String state, String des) {
        STAGE = stage;
        STATE = state;
        DES = des;
    }
}
