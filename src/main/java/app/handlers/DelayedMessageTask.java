package app.handlers;

import com.cyratia.stracks.sTracksDialog;

/**
 * Posted by sTracksDialog.postTimedMessage, so a message box is built on the handler's thread
 * whatever thread asked for it; the timeout rules are those of showDialogMessage.
 */
public final class DelayedMessageTask implements Runnable {
    public final sTracksDialog dialog;
    public final String title;
    public final String message;
    public final long timeout;

    public DelayedMessageTask(sTracksDialog dialog, String title, String message, long timeout) {
        this.dialog = dialog;
        this.title = title;
        this.message = message;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // Message comes before title here, the other way round from the constructor.
        dialog.showDialogMessage(message, title, timeout);
    }
}
