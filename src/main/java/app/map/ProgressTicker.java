/*
 * Runnable that acts on one progress dialog according to kind: 0 advances the bar by one step from
 * its current value, 1 switches the text to a kilobyte counter format and restarts at zero, and
 * any other value builds the dialog's content.
 */
package app.map;

import app.dialog.ProgressDialog;

public final class ProgressTicker implements Runnable {
    public final int kind;
    public final ProgressDialog target;

    public ProgressTicker(ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.target = dialog;
    }

    @Override
    public final void run() {
        ProgressDialog dialog;
        switch (kind) {
            case 0:
                dialog = target;
                dialog.setProgress(dialog.progressBar.getProgress() + 1);
                break;
            case 1:
                dialog = target;
                dialog.setProgressFormat("%d / %d kb");
                dialog.setProgress(0);
                break;
            default:
                target.createContent();
                break;
        }
    }
}
