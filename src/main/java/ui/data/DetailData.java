/*
 * Immutable holder for one script's images, videos, intro text and file URL, whose list references
 * are returned as given, not copied.
 */
package ui.data;

import java.util.List;

/**
 * 脚本详情：图片列表、视频列表、介绍和脚本包的下载地址
 */
public class DetailData {
    private List<ImageData> mImageDatas;
    private List<VideoData> mVideoDatas;
    private String mDetailIntro;
    private String mFileUrl;

    /**
     * Nulls are stored as given; the adapters count a null list as empty.
     */
    public DetailData(List<ImageData> imageDatas, List<VideoData> videoDatas, String detailIntro, String fileUrl) {
        this.mImageDatas = imageDatas;
        this.mVideoDatas = videoDatas;
        this.mDetailIntro = detailIntro;
        this.mFileUrl = fileUrl;
    }

    public List<ImageData> getImageDatas() {
        return mImageDatas;
    }

    public List<VideoData> getVideoDatas() {
        return mVideoDatas;
    }

    public String getDetailIntro() {
        return mDetailIntro;
    }

    public String getFileUrl() {
        return mFileUrl;
    }
}
