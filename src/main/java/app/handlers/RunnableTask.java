/*
 * Runs one of four map or track actions, chosen by mode, when posted. Mode 0 refreshes the track;
 * 1 clears the overlay and sets the map rotation back to 0; 2 moves the pager to a page of type 3;
 * any other value refreshes the overlay and redraws the map.
 */
package app.handlers;

import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;

public final class RunnableTask implements Runnable {
   public final int mode;
   public final sTracksTrack track;

   public RunnableTask(sTracksTrack track, int mode) {
      this.mode = mode;
      this.track = track;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            this.track.refreshTrack();
            break;

         case 1:
            resetRotation();
            break;

         case 2:
            advancePage();
            break;

         default:
            refreshMap();
      }

   }

   private final void resetRotation() {
      sTracksRoot root = this.track;
      root.trackOverlay.clear();
      root.mapView.setRotation(0.0F);
   }

   private final void advancePage() {
      sTracksRoot root = this.track;
      int page;

      // skip ahead to the next page of type 3
      for(page = root.pager.getCurrentItem(); root.pageType(page) != 3; ++page) {
      }

      root.pager.setCurrentItem(page, false);
   }

   private final void refreshMap() {
      sTracksRoot root = this.track;
      root.trackOverlay.refresh();
      root.mapView.postInvalidate();
   }
}
