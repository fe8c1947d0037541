package pcservice.Bean;

/**
 * 最新版本回复（AisApkServlet）
 */
public class Apk_Version
  {
    public String code; // 000 有新版本，001 已是最新版本
    public String verNo; // 最新版本号（versionCode）
    public String url; // 安装包网址
    public String content; // 更新说明
    public String force; // 1 强制更新，0 不强制
    public String des; // 说明
  }
