/*
 * Maps content URI paths of the form /root-name/sub-path to files under configured root
 * directories and refuses any path that escapes its root. rootsByName holds the name-to-directory
 * mapping, while authority is only stored here.
 */
package app.support;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class RootPathStrategy implements PathStrategy {

    public final HashMap rootsByName = new HashMap();

    public final String authority;

    public RootPathStrategy(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String pathWithAuth = uri.getEncodedPath();
        // Example: encoded path /docs/a%20b.txt splits at index 5 into root docs and sub-path a
        // b.txt. A path with no second slash makes indexOf return -1, and substring then throws.
        int splitIndex = pathWithAuth.indexOf('/', 1);
        String root = Uri.decode(pathWithAuth.substring(1, splitIndex));
        String subPath = Uri.decode(pathWithAuth.substring(splitIndex + 1));
        File file = (File) rootsByName.get(root);
        if (file == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        } else {
            File rootDir = file;
            File rootDir1 = file;
            File file1 = new File(rootDir1, subPath);
            // Canonicalizing resolves .. segments and symbolic links, so the containment check
            // below sees the real location. Roots should be stored in canonical form too, or files
            // inside them can fail that check.
            try {
                File result = file1;
                file1 = result.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file1);
            }

            file = file1;
            File file2 = file1;
            String rootPath = rootDir.getPath();
            // the resolved file must be the root itself or lie below it, not in a sibling directory
            if (!file.getPath().equals(rootPath)
                    && !file.getPath().startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file2;
        }
    }
}
