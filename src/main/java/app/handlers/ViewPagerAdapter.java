package app.handlers;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyratia.stracks.sTracksLayout;

/**
 * The pages of the main screen's pager; position p shows the page pageAt(p), so with more than
 * two pages the pager can be swiped round in both directions.
 */
public final class ViewPagerAdapter extends PagerAdapter {

	public final sTracksLayout layout;
	public final DataSetObservable observers;
	public final View[] views;

	public DataSetObserver observer;

	public ViewPagerAdapter(sTracksLayout root, View[] views) {

		this.layout = root;
		this.observers = new DataSetObservable();
		this.views = views;
	}

	@Override
	public int getCount() {

		// With more than two pages, the count is inflated to 100 times the page array length so
		// paging can wrap around; otherwise the real count is used.
		if (layout.pageCount() > 2) {

			return 100 * layout.pageTitles.length;

		} else {

			return layout.pageCount();
		}
	}

	public void setDataSetObserver(DataSetObserver observer) {

		// Synchronized so a concurrent reader sees the observer either before or after
		// replacement, never torn.
		synchronized (this) {
			this.observer = observer;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views[layout.pageAt(position)];
		// a page shown at another position is moved here
		if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (((View) object).getParent() == container) container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
