package app.handlers;

import com.cyratia.stracks.sTracksInit;

/**
 * One row of the settings list of the main menu: its label and the settings page it opens
 * (sTracksInit.showConfigPage). The row without a label is the appearance page.
 */
public final class ConfigPageItem {
    public final sTracksInit host;
    public final String label;
    public final int page;

    public ConfigPageItem(sTracksInit host, String label, int page) {
        this.host = host;
        this.label = label;
        this.page = page;
    }

    public ConfigPageItem(sTracksInit host) {
        // Page 8 is labelled with host.appearanceTitle.
        this(host, host.appearanceTitle, 8);
    }

    @Override
    public final String toString() {
        // Adapters that show toString() use the label as the row text.
        return label;
    }
}
