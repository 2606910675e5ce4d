/*
 * Handles a tap in the explorer's action dialog for one file or directory, switching first on the
 * mode fixed at construction and then on the tapped row, and dismissing the stored dialog after
 * the chosen action. Mode 0 handles files: open in a viewer, share, export through the system
 * document creator, return the path to the caller as a file or directory selection, rename, or
 * delete. Any other mode handles directories: navigate, zip into the temp folder, rename, or
 * delete. The row numbers line up with the label order the explorer adapter builds for the same
 * mode.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;

import java.io.File;

public final class FileActionListener implements DialogInterface.OnClickListener {
    public final FileExplorerActivity activity;
    public final File file;
    public final DialogBuilder dialog;

    /**
     * 0 selects the file actions; any other value selects the directory actions.
     */
    public final int mode;

    // mode 0: actions on a file, other modes: actions on a directory
    public FileActionListener(FileExplorerActivity activity, File file, DialogBuilder dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0: {
                File file = this.file;
                FileExplorerActivity activity = this.activity;
                switch(which) {
                    case 0: {
                        // open
                        String mime = FileExplorerActivity.getMimeType(file);
                        // The FileProvider URI uses the package name as authority; getUriForFile
                        // throws IllegalArgumentException when the file lies outside the
                        // provider's configured paths.
                        Uri fileUri = FileProvider.getUriForFile(activity.context, activity.packageName, file);
                        ContentResolver cR = activity.getContentResolver();
                        String type = cR.getType(fileUri);
                        Cursor c = activity.getContentResolver().query(fileUri, null, null, null, null);
                        String displayName = "";
                        // The display name is read only when the query returns a row; otherwise
                        // the message shows an empty name above the type.
                        if (c != null && c.moveToFirst()) {
                            displayName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }

                        activity.showMessage(displayName + "\n" + type);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, type);
                        // The viewer gets temporary read access to the content URI through this
                        // flag.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // With no app able to view the type, startActivity throws and a message is
                        // shown instead.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            activity.showMessage("Cannot open this type of file.");
                        }
                        break;
                    }

                    case 1: {
                        // share
                        activity.shareFile(file, "application/octet-stream");
                        break;
                    }

                    case 2: {
                        // export
                        String mime = FileExplorerActivity.getMimeType(file);

                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(mime);
                        intent.putExtra(Intent.EXTRA_TITLE, file.getName());
                        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                        // Stored on the activity because the document creator returns only the
                        // destination, not the source file.
                        activity.exportFile = file;
                        try {
                            activity.startActivityForResult(intent, 999);
                        } catch (Exception e) {
                            activity.showMessage("No Activity (ACTION_CREATE_DOCUMENT)");
                        }
                        break;
                    }

                    case 3: {
                        // select
                        Intent returnIntent = new Intent();
                        // Both selection rows return the same extras and file_mode "file"; they
                        // differ only in the label put in select_mode.
                        returnIntent.putExtra("dir_path", activity.currentDir.getPath());
                        returnIntent.putExtra("file_path", file.getAbsolutePath());
                        returnIntent.putExtra("file_mode", "file");
                        returnIntent.putExtra("select_mode", activity.selectName);
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                        break;
                    }

                    case 4: {
                        // select directory
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("dir_path", activity.currentDir.getPath());
                        returnIntent.putExtra("file_path", file.getAbsolutePath());
                        returnIntent.putExtra("file_mode", "file");
                        returnIntent.putExtra("select_mode", activity.selectDirName);
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                        break;
                    }

                    case 5: {
                        // rename
                        if (activity.developerMode) {
                            activity.showRenameDialog(file);
                        } else {
                            activity.showMessage("Read Only");
                        }
                        break;
                    }

                    case 6: {
                        // delete
                        boolean delete = activity.developerMode || (file.getPath().indexOf("/maps/") != -1);
                        if (delete) {
                            activity.showDeleteDialog(file);
                        } else {
                            activity.showMessage("Read Only");
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
                // Dismissed even after finish(), so the dialog does not outlive the chosen action.
                this.dialog.dismiss();
                break;
            }

            default: {
                File file = this.file;
                FileExplorerActivity a = this.activity;
                switch(which) {
                    case 0: {
                        // navigate to
                        a.navigateTo(file);
                        break;
                    }

                    case 1: {
                        // zip file / folder
                        String fname = file.getName();
                        ProgressDialog progress = new ProgressDialog(a);
                        progress.style = 0;
                        // The title shows the intended archive, e.g. "data ---> /tmp/data.zip";
                        // the task writes it to the activity's temp directory.
                        progress.setTitle(fname + " ---> /tmp/" + fname + ".zip");
                        progress.createContent();
                        // Zipping runs on ZipFileTask, which dismisses this progress dialog and
                        // shares the result when done.
                        new ZipFileTask(a, file, fname, progress).start();
                        break;
                    }

                    case 2: {
                        // rename
                        a.showRenameDialog(file);
                        break;
                    }

                    case 3: {
                        // delete
                        a.showDeleteDialog(file);
                        break;
                    }

                    default: {
                    }
                }
                this.dialog.dismiss();
                break;
            }
        }
    }
}
