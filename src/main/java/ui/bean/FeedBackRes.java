package ui.bean;

/**
 * 反馈、脚本更新、使用统计的回复
 */
public class FeedBackRes
  {
    public String code; // 返回码
    public String des; // 说明
  }
