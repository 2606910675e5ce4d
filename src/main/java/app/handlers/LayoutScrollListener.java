package app.handlers;

import com.cyratia.stracks.sTracksLayout;

import app.view.ScrollListener;

/**
 * Keeps the layout's page state in step with the scroll view.
 */
public final class LayoutScrollListener implements ScrollListener
{
   public final sTracksLayout layout;

   public LayoutScrollListener(sTracksLayout layout)
   {
      this.layout=layout;
   }

   @Override
   public final void onFloatChanged(int paramInt, float paramFloat)
   {
   }

   @Override
   public final void onIndexChanged(int paramInt)
   {
      // The map is refreshed before the display update so the new page shows current map content.
      layout.currentPage=layout.pageAt(paramInt);
      layout.mapView.refresh();
      layout.updateDisplay();
   }

   @Override
   public final void onPageChanged(int paramInt)
   {
      layout.pageState=paramInt;
   }
}
