/*
 * One server script row. AdapterGameItem binds its title, content, date and icon URL. These fields
 * are fixed at construction, while the public version field stays null until assigned separately.
 */
package ui.data.source;

/**
 * 服务器上的一个脚本：发现列表和搜索列表的一行
 */
public class RemoteScript {
    private String mId;
    private String mImgUrl;
    private String mTitle;
    private String mContent;
    private String mDate;
    /**
     * 服务器上的脚本版本号，打开详情时传给详情页
     */
    public String version;

    /**
     * The constructor leaves version unset, so callers must assign it before opening the details
     * screen.
     */
    public RemoteScript(String id, String imgUrl, String title, String content, String date) {
        this.mId = id;
        this.mImgUrl = imgUrl;
        this.mTitle = title;
        this.mContent = content;
        this.mDate = date;
    }

    public String getId() {
        return mId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getDate() {
        return mDate;
    }
}
