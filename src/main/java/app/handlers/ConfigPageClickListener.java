package app.handlers;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the settings page of the tapped row of the settings list.
 */
public final class ConfigPageClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row of the list must be a ConfigPageItem, or this cast throws ClassCastException.
        ConfigPageItem item = (ConfigPageItem) parent.getItemAtPosition(position);
        item.host.showConfigPage(item.page);
    }
}
