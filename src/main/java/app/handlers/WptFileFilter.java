/*
 * Accepts a file when its name ends in .wpt. Both modes, 0 and any other, apply this same test, so
 * the mode does not change the result. The check is case-sensitive, so a name ending in .WPT is
 * rejected.
 */
package app.handlers;

import java.io.File;
import java.io.FileFilter;

public final class WptFileFilter implements FileFilter {
   public final int mode;

   public WptFileFilter(int mode) {
      this.mode = mode;
   }

   @Override
   public final boolean accept(File file) {
      switch (mode) {
         case 0:
            return isWptFile(file);
         default:
            return isWaypointFile(file);
      }
   }

   private static final boolean isWptFile(File it) {
      if (it.getName().endsWith(".wpt")) {
         return true;
      }

      return false;
   }

   private static final boolean isWaypointFile(File it) {
      if (it.getName().endsWith(".wpt")) {
         return true;
      }

      return false;
   }
}
