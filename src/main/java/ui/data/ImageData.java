/*
 * Immutable pair of an id and the image URL that HorizontalScrollViewAdapter passes to Glide.
 */
package ui.data;

/**
 * 详情页图片列表的一张图片
 */
public class ImageData {
    private int mId;
    private String mUrl;

    public ImageData(int id, String url) {
        this.mId = id;
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
