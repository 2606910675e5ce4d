package app.handlers;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import com.cyratia.stracks.sTracksLayout;

public final class ViewPagerAdapter {

	public final sTracksLayout layout;
	public final DataSetObservable observers;
	public final View[] views;

	public DataSetObserver observer;

	public ViewPagerAdapter(sTracksLayout root, View[] views) {

		this.layout = root;
		this.observers = new DataSetObservable();
		this.views = views;
	}

	public int getCount() {

		// With more than two pages, the count is inflated to 100 times the page array length so
		// paging can wrap around; otherwise the real count is used.
		if (layout.l() > 2) {

			return 100 * layout.pageTitles.length;

		} else {

			return layout.l();
		}
	}

	public void setDataSetObserver(DataSetObserver observer) {

		// Synchronized so a concurrent reader sees the observer either before or after
		// replacement, never torn.
		synchronized (this) {
			this.observer = observer;
		}
	}
}
