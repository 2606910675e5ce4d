/*
 * Handles three settings buttons, chosen by kind. Kind 0 toggles the Strava link: without an
 * access token it starts authorisation, otherwise it wipes the tokens, user and expiry on both the
 * client and the config, then launches background task 5. Kind 1 disables the action button, sets
 * the client's expiry to zero and launches background task 13 with the client. Any other kind
 * shows a status line and asks the service for an ANT+ update.
 */
package app.handlers;

import android.view.View;

import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksRoot;

public final class ConfigClickListener implements View.OnClickListener {

    public final int kind;
    public final sTracksConfig config;

    public ConfigClickListener(sTracksConfig config, int kind) {
        this.kind = kind;
        this.config = config;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                sTracksConfig config = this.config;
                if (config.stravaAccessToken.equals("")) {
                    config.openStravaAuth();
                } else {
                    config.stravaClient.accessToken = "";
                    config.stravaClient.refreshToken = "";
                    config.stravaClient.expiresAt = 0L;
                    config.stravaAccessToken = "";
                    config.stravaRefreshToken = "";
                    config.stravaUser = "";
                    config.stravaExpiresAt = 0L;

                    // The background task shows the cleared account.
                    if (config.stravaAccessToken != null) {
                        new BackgroundTask(5, config).launch();
                    }
                }
                break;
            }
            case 1: {
                // The config is used through its sTracksRoot type, so sTracksConfig must be a
                // subtype of sTracksRoot for this assignment to compile.
                sTracksRoot root = this.config;
                root.stravaActionButton.setEnabled(false);
                root.stravaExpiryView.setText("bis");
                StravaClient client = root.stravaClient;
                client.expiresAt = 0L;
                new BackgroundTask(13, client).launch();
                break;
            }
            default:
                config.showStatus("ANT+ Status Update", false);
                config.sendServiceCommand("ant_update", "", null);
                break;
        }
    }
}
