/*
 * Event carrying a text message, total and current progress counts and a visibility flag, all set
 * in the constructor. The int and boolean fields are public and mutable, while the message goes
 * through a getter and setter.
 */
package ui.util.eventbus;

public class ApkMsgEvent {
    private String message;
    public int mTotalProgress = 0;
    public int mCurProgress = 0;
    public boolean mVisibility = false;

    public ApkMsgEvent(String message, int totalProgress, int curProgress, boolean visibility) {
        this.message = message;
        this.mTotalProgress = totalProgress;
        this.mCurProgress = curProgress;
        this.mVisibility = visibility;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
