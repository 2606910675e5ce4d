/*
 * Runnable that applies one progress step to the owner's dialog: mode 0 sets the maximum and
 * resets progress to zero, mode 1 sets the current value.
 */
package app.tracks;

public final class ProgressPoster implements Runnable
{
    public final int mode;
    public final UploadProgressListener owner;
    public final int value;

    public ProgressPoster(UploadProgressListener owner, int value, int mode) { this.mode = mode; this.owner = owner; this.value = value; }

    public void run() { switch (mode) {
        case 0:
            owner.callback.setMax(value);
            owner.callback.setProgress(0);
            break;
        case 1:
            owner.callback.setProgress(value);
    } }
}
