/*
 * Immutable record of one video; VideoHorizontalScrollViewAdapter reads only its path, showing the
 * segment after the last slash.
 */
package ui.data;

/**
 * 详情页视频列表的一个视频
 */
public class VideoData {
    private int mId;
    private String mTitle;
    private String mImgUrl;
    private String mPath;

    public VideoData(int id, String title, String imgUrl, String path) {
        this.mId = id;
        this.mTitle = title;
        this.mImgUrl = imgUrl;
        this.mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
