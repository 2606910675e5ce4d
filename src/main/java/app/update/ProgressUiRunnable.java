/*
 * Applies one progress update to the update dialog and is meant to run on the handler's thread.
 * Kind 0 treats progress as the total size: it becomes the bar's maximum and the bar resets to
 * zero. Any other kind shows progress in kilobytes.
 */
package app.update;

import app.handlers.UpdateChecker;

public final class ProgressUiRunnable implements Runnable {
    public final DownloadProgressListener owner;
    public final int progress;
    public final int kind;
    
    public ProgressUiRunnable(
            DownloadProgressListener owner,
            int progress,
            int kind) {

        this.kind = kind;
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        switch(kind) {
        case 0:
            owner.dialog.progressBar.setMax(progress);
            owner.dialog.progressBar.setProgress(0);
            break;
        default:
            // Integer division truncates: 1536 bytes gives 1 and 1023 gives 0.
            owner.dialog.detailText.setText(UpdateChecker.formatText("%d kb", Integer.valueOf(progress / 1024)));
        }
    }
}
