/*
 * Event holding a message and a visibility flag, delivered to MeFragment's onShowNewVersionEvent
 * through the subscriber index.
 */
package ui.util.eventbus;

public class ShowNewVersion {
    public String message;
    public boolean mVisibility = false;

    public ShowNewVersion(String message, boolean visibility) {
        this.message = message;
        this.mVisibility = visibility;
    }
}
