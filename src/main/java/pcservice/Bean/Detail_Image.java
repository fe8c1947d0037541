/*
 * Plain holder with one public field that is set directly.
 */
package pcservice.Bean;

/**
 * 详情页的一张图片或一个视频
 */
public class Detail_Image
  {
    public String path; // 网址
  }
