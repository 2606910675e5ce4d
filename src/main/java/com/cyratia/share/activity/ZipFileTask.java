/*
 * Compresses one file or a whole directory into name.zip in the explorer's temp folder, then
 * dismisses the progress dialog, posts a runnable carrying this task to the explorer's handler
 * and, when the archive was made, passes it to the share flow as application/zip. zipFile deletes
 * any partial output and returns null when an exception occurs, and run then skips sharing.
 */
package com.cyratia.share.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;

public final class ZipFileTask extends BackgroundTask {
    /**
     * Always true from this constructor, so every successful zip is offered for sharing.
     */
    public final boolean showResult;

    public final FileExplorerActivity activity;

    public final File file;
    public final String fname;
    public final ProgressDialog progressDialog;

    public ZipFileTask(FileExplorerActivity activity, File file, String fname, ProgressDialog progress) {
        super(1);
        this.activity = activity;
        this.file = file;
        this.fname = fname;
        this.progressDialog = progress;
        this.showResult = true;
    }

    private final File zipFile() {
        File path = this.file.getParentFile();

        // file or directory to zip
        File inDir = this.file;
        String fname = this.fname;
        // An existing archive with the same name is replaced, because FileOutputStream truncates
        // it.
        File outFile = new File(activity.tmpDir, fname + ".zip");

        try {
            FileOutputStream fout = new FileOutputStream(outFile);
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(fout));
            // A single file becomes one entry named after the file itself, copied in 2 KB chunks.
            if (!inDir.isDirectory()) {
                byte[] data = new byte[2048];
                FileInputStream fi = new FileInputStream(inDir);
                ZipEntry entry = new ZipEntry(inDir.getName());
                zout.putNextEntry(entry);
                int count;
                while ((count = fi.read(data)) != -1) {
                    zout.write(data, 0, count);
                }
                fi.close();
            } else {
                // recursively zip folder
                androidx.core.widget.AppHelper.zipFolder(zout, inDir);
            }
            // Closing the zip stream writes the archive's central directory and closes the wrapped
            // file stream.
            zout.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The partial archive is removed so a broken zip is never shared.
            outFile.delete();
            return null;
        }
        return outFile;
    }

    @Override
    public final void run() {
        File file = zipFile();
        // Keeps the progress dialog up at least 1.5 s, even for a fast zip.
        pause(1500);

        progressDialog.dismiss();

        // The explorer is notified before sharing starts, whether or not the zip succeeded.
        activity.handler.post(new DelayedActionRunnable(2, ZipFileTask.this));

        if (showResult && file != null) {
            activity.shareFile(file, "application/zip");
        }
    }
}
