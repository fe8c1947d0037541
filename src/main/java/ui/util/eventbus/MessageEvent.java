/*
 * Event with a message, total and current progress counts and a visibility flag. The subscriber
 * index delivers it, sticky and on the main thread, to DetailActivity's onMoonStickyEvent.
 */
package ui.util.eventbus;

public class MessageEvent {
    private String message;
    public int mTotalProgress = 0;
    public int mCurProgress = 0;
    public boolean mVisibility = false;

    public MessageEvent(String message, int totalProgress, int curProgress, boolean visibility) {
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
