package com.cyririx.helpers.share;

/**
 * Remembers the screen that started a share and, when the user comes back to it, tells it once
 * that the share finished.
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();
    private IShareTaskStatus startedBy;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void shareStarted(IShareTaskStatus status) {
        startedBy = status;
    }

    public void onResume() {
        if (startedBy != null) {
            IShareTaskStatus status = startedBy;
            startedBy = null;
            status.onShareTaskFinished(true, null);
        }
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }
}
