package pcservice.Bean;

import java.util.List;

/**
 * 脚本详情（ScriptDetailServlet 回复中 des 字符串的内容）
 */
public class Des
  {
    public String instructions; // 脚本介绍
    public String url; // 脚本包的网址（带扩展名）
    public List<Detail_Image> imgList; // 详情图片
    public List<Detail_Image> videoList; // 预览视频
  }
