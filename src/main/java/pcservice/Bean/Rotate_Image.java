/*
 * Plain holder with one public field that is set directly.
 */
package pcservice.Bean;

/**
 * 轮播图（RotationImgServlet）
 */
public class Rotate_Image
  {
    public String address; // 图片网址
  }
