package pcservice.Bean;

/**
 * 脚本详情回复（ScriptDetailServlet）：des 为 Des 的 JSON 字符串
 */
public class ServerDetailScriptData
  {
    public String code; // 返回码
    public String des; // 详情
  }
