package pcservice.Bean;

/**
 * 脚本列表中的一个脚本（ScriptServlet）
 */
public class Script_Description
  {
    public String id; // 脚本id
    public String scriptName; // 脚本名称
    public String instructions; // 脚本说明
    public String uploadTime; // 上传时间
    public String imgFile; // 图标文件名
    public String url; // 脚本在服务器上的目录，图标为 url + imgFile
    public String version; // 脚本版本号
  }
