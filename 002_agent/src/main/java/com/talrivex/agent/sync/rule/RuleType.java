/*
 * Fixed integer codes for rule kinds, which CompareUtil compares against, using DEFER_ALARM to
 * relax severity matching; getRuleTypeName turns a code into its display name.
 */
package com.talrivex.agent.sync.rule;

/**
 * <p>规则类型类
 */
public class RuleType {
 
  public static final int ALARM_FILTER = 43; //过滤规则
  public static final int ALARM_SHIELD = 32; //屏蔽规则
  public static final int CLEAR_AFTER_ASKED = 33; //确认后清除规则
  public static final int ALARM_COUNT_RESTRAIN = 34; //次数抑制规则
  public static final int LONGTIME_NO_ALARM = 35; //长时间无告警规则
  public static final int DEFER_ALARM = 36; //延时规则
  public static final int LEVEL_ALARM = 42; //级别管理规则
  public static final int DEFER_ALARM_CLEAR = 10036; //延时清除规则

  /**
   * 规则类型对应的规则名
   * @param ruleType int 规则类型
   * @return String 对应的规则名
   */
  public static String getRuleTypeName(int ruleType) {
    // Any code not listed below, such as 0, keeps this default name meaning unknown rule, so the
    // method never returns null.
    String name = "未知规则";
    // Example: 36 gives the delay rule name, while 10036 gives the separate delay-clear rule name.
    switch (ruleType) {
      case RuleType.CLEAR_AFTER_ASKED: {
        name = "确认后清除规则";
        break;
      }
      case RuleType.ALARM_COUNT_RESTRAIN: {
        name = "次数抑制规则";
        break;
      }
      case RuleType.DEFER_ALARM: {
        name = "延时规则";
        break;
      }
      case RuleType.DEFER_ALARM_CLEAR: {
        name = "延时清除规则";
        break;
      }
      case RuleType.ALARM_FILTER: {
        name = "过滤规则";
        break;
      }
      case RuleType.ALARM_SHIELD: {
        name = "屏蔽规则";
        break;
      }
      case RuleType.LEVEL_ALARM: {
        name = "级别管理规则";
        break;
      }
      case RuleType.LONGTIME_NO_ALARM: {
        name = "长时间无告警规则";
        break;
      }
      default:
        break;
    }
    return name;
  }
}
