/*
 * Applies a stored progress value to an export's progress bar. The float is truncated toward zero,
 * so 42.9 shows as 42.
 */
package app.tracks;

public final class ProgressUpdateRunnable implements Runnable
{
    public final ExportState holder;
    public final float progress;

    public ProgressUpdateRunnable (ExportState holder, float progress)
    {
        this.holder = holder;
        this.progress = progress;
    }

	@Override
	public final void run ()
    {
		holder.progressBar.setProgress((int)progress);
    }
}
