package com.cyratia.stracks;

import static com.cyratia.activity.TrackListActivityTest.dialog;
import static com.cyratia.activity.TrackListActivityTest.settle;
import static com.cyratia.activity.TrackListActivityTest.tap;
import static com.cyratia.activity.TrackListActivityTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.dialog.DialogBuilder;
import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pellavan.ServerStandIn;

// the main screen's jobs on the tracks server of the stand-in in stubs/: password reset, log upload,
// course upload; they begin behind the purchase check, where the full version's login would lead
@RunWith(RobolectricTestRunner.class)
public class TracksServerTest {
    /**
     * ClassRule: one server serves all tests. It starts with a single account line holding user
     * and password separated by a space.
     */
    @ClassRule
    public static final ServerStandIn server = new ServerStandIn("rider@example.org secret\n");

    /**
     * The settings are committed before the activity starts, so they are already in place when it
     * starts.
     */
    private static sTracksActivity start(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("server_host", "127.0.0.1").putString("user", user).commit();
        return sTracksActivityTest.start();
    }

    // the dialog shown after the one before, once it has its window
    private static DialogBuilder next(sTracksActivity a, DialogBuilder before) {
        // Waits until a dialog other than before is shown and has its Dialog. With before null,
        // any shown dialog counts.
        settle(() -> dialog(a) != null && dialog(a) != before && dialog(a).getDialog() != null);
        return dialog(a);
    }

    @Test
    public void forgottenPasswordIsReplacedAndMailed() throws Exception {
        sTracksActivity a = start("");
        // the login dialog, as the Accounts dialog's login button opens it
        a.showLoginDialog("Rider@example.org ");
        DialogBuilder login = next(a, null);
        login.firstButton.performClick();  // "Password ?"
        DialogBuilder confirm = next(a, login);
        assertTrue(confirm.message.toString().startsWith("A new password will be sent by email to\n\nrider@example.org\n"));
        // secondButton confirms the reset.
        confirm.secondButton.performClick();

        File mail = new File(server.data, "outbox/rider@example.org.txt");
        settle(mail::exists);
        // The mail's second line is "New password: " followed by the new password.
        String password = Files.readAllLines(mail.toPath()).get(1).substring("New password: ".length());
        // accounts.txt now holds the user with the mailed password, so the old password was
        // replaced.
        assertEquals("rider@example.org " + password, Files.readString(new File(server.data, "accounts.txt").toPath()).trim());
        assertNotEquals("secret", password);
    }

    @Test
    public void finishedRecordingSendsTheLogs() throws Exception {
        // the user a paid login leaves in the settings
        sTracksActivity a = start("rider@example.org");
        // A service log placed in logDir has to be sent along with the activity's logfile.
        Files.writeString(new File(a.logDir, "service_log.txt").toPath(), "service log\n");
        // Begins and finishes a track with no points. The logs go to a folder named after
        // trackName.
        a.beginTrack(null, false);
        a.finishTrack(0, null, null);

        File logs = new File(server.data, "users/rider@example.org/logs/" + a.trackName + ".log");
        // Waits until both log files have arrived.
        settle(() -> new File(logs, "logfile.txt").exists() && new File(logs, "service_log.txt").exists());
        assertEquals("service log\n", Files.readString(new File(logs, "service_log.txt").toPath()));
        assertTrue(Files.readString(new File(logs, "logfile.txt").toPath()).contains("track_begin"));
    }

    @Test
    public void menuCoursesListsTheCoursesAndUploadsThem() throws Exception {
        // the password the server holds now (the password test replaces it)
        String password = Files.readString(new File(server.data, "accounts.txt").toPath()).trim().split(" ")[1];
        // The current password is stored before start so the course upload can log in.
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit().putString("password", password).commit();
        sTracksActivity a = start("rider@example.org");
        // Two course files in courseFolder for the list to show.
        track(a.courseFolder, "Lake", 12.5);
        track(a.courseFolder, "Pass", 30.0);
        a.menuButton.performClick();
        assertEquals("Courses", a.mainMenu.labels.get(4));  // after "Tracks"
        // Passes row 4 and the menu's own value for that row, as a real click would.
        a.mainMenu.onItemClick(new LinearLayout(a), 4, (Integer) a.mainMenu.values.get(4));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // 9008 is the request code the main screen uses when it starts the list for courses.
        assertEquals(9008, started.requestCode);
        TrackListActivity list = Robolectric.buildActivity(TrackListActivity.class, started.intent).setup().get();
        settle(() -> list.refreshPending);
        // The list was opened in courses mode and shows the two course files.
        assertTrue(list.coursesMode);
        assertEquals(2, list.trackListView.getAdapter().getCount());

        tap(list.uploadTab);
        DialogBuilder upload = dialog(list);
        ((CheckBox) ((LinearLayout) upload.contentView.getChildAt(0)).getChildAt(1)).setChecked(true);  // the first is checked
        // With the second box checked as well, both courses are uploaded.
        upload.secondButton.performClick();
        File routes = new File(server.data, "users/rider@example.org/routes");
        settle(() -> list.serverList.size() == 2);   // the list the upload reads back once it is done
        // Each course is stored in the user's routes folder under its file name.
        assertTrue(new File(routes, "Lake.trk").exists() && new File(routes, "Pass.trk").exists());
    }
}
