/*
 * Immutable bundle of a message box's text, duration, position, background alpha and font size.
 * Implementing Serializable lets it be put in an Intent as one extra, and the fixed
 * serialVersionUID keeps the serialized form stable while the fields stay the same.
 */
package app.ais.dev;

import java.io.Serializable;

/**
 * 脚本引擎消息框的参数，经Intent传给ToastService。
 */
public class MsgBoxParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content; // 显示的文字
    private long time; // 显示时长，单位ms
    private int posX; // 左上角x坐标
    private int posY; // 左上角y坐标
    private int alpha; // 背景透明度 0~255
    private int fontSize; // 字体大小

    /**
     * Values are stored exactly as given, with no range checks, so an alpha outside 0–255 or a
     * negative time reaches the reader unchanged.
     */
    public MsgBoxParams(String content, long time, int posX, int posY, int alpha, int fontSize) {
        this.content = content;
        this.time = time;
        this.posX = posX;
        this.posY = posY;
        this.alpha = alpha;
        this.fontSize = fontSize;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getFontSize() {
        return fontSize;
    }
}
