/*
 * Keeps one script record's id, image URL, title and date, plus public version fields for the
 * detail screen. The constructor sets all four private fields at once, and each can later be
 * replaced through its setter. The public version fields have no accessors and are read and
 * written directly.
 */
package ui.bean;

public class RecordItem {

    //详情界面 在当前版本不存在,但版本有所更新,是否开启更新
    public boolean mIsChangedVersion = false;
    //详情界面  当前版本与本地是否为最新版本
    public boolean mIsNewVersion;
    //详情界面 当前版本描述
    public String mVersionName;
    //详情界面 当前版本文件 为了下载更新后的文件
    public String mScriptUrl;

    private String mId;
    private String mImgUrl;
    private String mTitle;
    private String mDate;

    /**
     * Stores the arguments as given; a null argument is kept and later returned by its getter.
     */
    public RecordItem(String id, String imgUrl, String title, String date) {
        this.mId = id;
        this.mImgUrl = imgUrl;
        this.mTitle = title;
        this.mDate = date;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return this.mId;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    public String getImgUrl() {
        return this.mImgUrl;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDate() {
        return this.mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }
}
