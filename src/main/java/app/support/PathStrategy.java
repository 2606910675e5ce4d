package app.support;

import android.net.Uri;

import java.io.File;

/** Maps a content Uri of the file provider back to its file. */
public interface PathStrategy {
    /**
     * Resolves a Uri this provider handed out to its file on disk.
     */
    File getFileForUri(Uri uri);
}
