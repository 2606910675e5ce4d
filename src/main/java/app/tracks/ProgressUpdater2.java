/*
 * Same progress Runnable as ProgressPoster, except that mode 1 skips a value equal to
 * owner.lastValue and records each new one, so a repeated kilobyte value reaches the dialog only
 * once.
 */
package app.tracks;

public final class ProgressUpdater2 implements Runnable
{
    public final int mode;
    public final UploadProgressListener owner;
    public final int value;

    public ProgressUpdater2(UploadProgressListener owner, int value, int mode) { this.mode = mode; this.owner = owner; this.value = value; }

    public void run() { switch (this.mode) {
        case 0 :
            this.owner.callback.setMax(this.value);
            this.owner.callback.setProgress(0);
            break;
        case 1 :
            if (this.value != this.owner.lastValue) {
                this.owner.callback.setProgress(this.value);
                this.owner.lastValue = this.value;
            }
    } }
}
