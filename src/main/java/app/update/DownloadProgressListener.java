/*
 * Forwards download callbacks to the UpdateChecker's progress UI. onTotal posts a kind-0
 * ProgressUiRunnable that sets the bar maximum. onProgress moves the bar and posts a kind-1
 * runnable for the kilobyte text.
 */
package app.update;

import app.handlers.UpdateChecker;

import app.net.DownloadListener;

public final class DownloadProgressListener extends DownloadListener {
    public final UpdateChecker dialog;
    
    public DownloadProgressListener( UpdateChecker iDialog,
                                     String updateHost,
                                     int port )
    {
        super( updateHost, port );
        dialog = iDialog;
    }

    @Override
    public
    void onTotal( final int totalSize )
    {
        dialog.handler.post( new ProgressUiRunnable( this, totalSize, 0 ) );
    }

    @Override
    public void onProgress( int size, int totalSize ) {
        UpdateChecker dialog;
        dialog = this.dialog;
        // The bar is set on the calling thread; only the text change goes through the handler.
        dialog.progressBar.setProgress( size );
        this.dialog.handler.post( new ProgressUiRunnable( this, size, 1 ) );
    }
}
