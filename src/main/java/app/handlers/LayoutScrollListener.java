/*
 * Keeps layout state in step with a ViewPager. A newly selected page becomes the current page and
 * triggers a redraw, and scroll state changes are recorded.
 */
package app.handlers;

import com.cyratia.stracks.sTracksLayout;

import androidx.viewpager.widget.ViewPager;

public final class LayoutScrollListener implements ViewPager.OnPageChangeListener
{
   public final sTracksLayout layout;

   public LayoutScrollListener(sTracksLayout layout)
   {
      this.layout=layout;
   }

   @Override
   public final void onPageScrolled(int paramInt, float paramFloat, int paramPixels)
   {
   }

   @Override
   public final void onPageSelected(int paramInt)
   {
      layout.currentPage=layout.pageAt(paramInt);
      // postInvalidate only schedules the map redraw; updateDisplay then refreshes the rest of the
      // layout for the new page.
      layout.mapView.postInvalidate();
      layout.updateDisplay();
   }

   @Override
   public final void onPageScrollStateChanged(int paramInt)
   {
      // Stores ViewPager's scroll state: 0 idle, 1 dragging, 2 settling.
      layout.pageState=paramInt;
   }
}
