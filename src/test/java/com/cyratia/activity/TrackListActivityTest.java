/*
 * Builds tracks as a recording does, with TrackWriter then saveSummary, in a per-test temporary
 * Tracks folder, and drives the track list through its real dialogs. Several helpers are public
 * static and also serve other test classes. settle waits out background work by idling the main
 * looper and sleeping in real time until a condition holds; pause is a fixed 25 rounds of it.
 * Dialogs are found by the fragment tag MyDialogFragment, menu entries are picked by position, and
 * a dialog's second button confirms it. The tests cover listing, details, editing, trash, loading,
 * filtering, GPX and FIT import, the free version's notice, and export.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.track2.PackedPoint;
import app.track2.TrackFile;
import app.track2.TrackWriter;
import app.tracks.ExportConfirmListener;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksActivity;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.Fit;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The track list's jobs on tracks written as a recording writes them. */
@RunWith(RobolectricTestRunner.class)
public class TrackListActivityTest {

    private final File base;
    private final File trackDir;

    /**
     * JUnit builds a new instance for each test, so every test gets its own temporary base and
     * Tracks folder.
     */
    public TrackListActivityTest() throws Exception {
        base = Files.createTempDirectory("base").toFile();
        trackDir = new File(base, "Tracks");
        trackDir.mkdirs();
    }

    /** 20 points 10 s apart going north over km kilometres, then the summary a recording writes. */
    public static File track(File dir, String name, double km) {
        File f = new File(dir, name + ".trk");
        TrackWriter w = new TrackWriter(f);
        w.writeHeader(name, "", null, null, null);
        for (int i = 0; i < 20; i++) {
            PackedPoint p = new PackedPoint();
            // Distance grows evenly, so point 19 lies at km × 1000 m; for 12.5 km that is 12500 m.
            double d = km * 1000 * i / 19;
            // Latitude rises by d / 111000 degrees, about 111 km per degree, so a 12.5 km track
            // ends at 47 + 12500/111000 ≈ 47.112613. Altitude and ascent grow by 1 per point, and
            // heart rate stays 120.
            p.setValues(0, 1714566600000L + i * 10000L, 8.5, 47.0 + d / 111000, 400 + i, 5, 5.0, d, i, 120, 0, 0, 0);
            w.writeSample(p);
        }
        w.close();
        new TrackFile(f).saveSummary();
        return f;
    }

    /** Runs the main looper while background tasks finish, until done or 6 s. */
    public static void settle(BooleanSupplier done) {
        // done is checked before each round, so a condition that is already true costs no sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An interrupt only cuts one sleep short.
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        // One last idle runs work posted after done turned true, and also after a timeout; settle
        // itself never fails, so callers assert afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause() {
        int[] n = {0};
        // The counter makes the condition true on its 26th check, giving 25 rounds of idling and
        // 20 ms sleeps, about 0.5 s.
        settle(() -> ++n[0] > 25);
    }

    /** The track list on the folder dir, as the main screen opens it with the intent's extras. */
    public static TrackListActivity open(File dir, Intent intent) {
        // The folder is added to the given intent, which may already carry extras such as
        // extra_import_path.
        intent.putExtra("extra_track_folder", dir.getPath());
        TrackListActivity a = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        // Waits, up to settle's limit, for refreshPending to become true.
        settle(() -> a.refreshPending);
        return a;
    }

    public static DialogBuilder dialog(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs pending main-thread work, so a dialog just shown is found; the result
        // is null if no fragment has the tag.
        return (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
    }

    private static View view(DialogBuilder d, int id) {
        return d.getDialog().findViewById(id);
    }

    /** Taps row, picks menu entry which, and confirms the dialog that follows. */
    public static DialogBuilder menu(TrackListActivity a, int row, int which) {
        // Clicking the row opens its menu dialog. The entry is then clicked by position in that
        // dialog's list. The dialog returned is whichever one is up afterwards.
        a.trackListView.performItemClick(null, row, row);
        dialog(a).listView.performItemClick(null, which, which);
        return dialog(a);
    }

    private static void ok(TrackListActivity a) {
        // pause lets the work started by the confirmation run before the caller checks its
        // effects.
        dialog(a).secondButton.performClick();
        pause();
    }

    public static void tap(View tab) {
        // Only an ACTION_DOWN at (0, 0) is dispatched, with downTime and eventTime 0.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pause();
    }

    private static String trackInfo(File trk) {
        // readMisc returns the summary as name=value; pairs, which the assertions search.
        return new TrackFile(trk).readMisc();
    }

    @Test
    public void mainMenuOpensTracksWaypointsAndTheFilePicker() {
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        pause();
        ShadowActivity shadow = shadowOf(main);
        // Each pair holds the value given to the menu's click handler and the request code the
        // started screen must carry; screens holds the screen expected for each.
        int[][] entries = {{16, 9002}, {12, 9004}, {18, 9009}};
        List<Class<? extends Activity>> screens = List.of(TrackListActivity.class, WayPointListActivity.class, FilePickerActivity.class);
        for (int i = 0; i < entries.length; i++) {
            main.showMainMenu();
            main.mainMenu.onItemClick(null, 0, entries[i][0]);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(entries[i][1], started.requestCode);
            assertEquals(screens.get(i).getName(), started.intent.getComponent().getClassName());
            // Each started intent must be enough to set its screen up without the screen finishing
            // at once.
            Activity screen = Robolectric.buildActivity(screens.get(i), started.intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void listsTracksNewestFirstWithTotals() {
        track(trackDir, "2024-05-01-14-30", 12.5);
        track(trackDir, "2024-05-02-09-00", 3.0);
        TrackListActivity a = open(trackDir, new Intent());
        assertEquals(2, a.trackListView.getAdapter().getCount());
        // Newest first: 2024-05-02-09-00 comes before 2024-05-01-14-30, with the file name shown
        // as date and time.
        assertTrue(a.trackLabels.get(0), a.trackLabels.get(0).startsWith("2024-05-02 09:00   3.0 km"));
        assertTrue(a.trackLabels.get(1), a.trackLabels.get(1).startsWith("2024-05-01 14:30  12.5 km"));
        // 12.5 + 3.0 = 15.5 km, shown rounded as 16 km.
        assertTrue(a.headerBox.getText().toString().startsWith("2 Tracks      16 km"));
    }

    @Test
    public void detailsShowTheTrackSummary() {
        track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        DialogBuilder details = menu(a, 0, 2);
        TextView text = (TextView) view(details, R.id.text_view);
        // The text arrives later than the dialog, so the test waits for it.
        settle(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("Distanz:  12.50 km"));
    }

    @Test
    public void editSavesNameAndLabelsAndKeepsTheLabelList() {
        File f = track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        DialogBuilder edit = menu(a, 0, 3);
        ((EditText) view(edit, R.id.label_1_edit)).setText("Bike");
        ((EditText) view(edit, R.id.name_edit)).setText("Lake tour");
        ((EditText) view(edit, R.id.ascent_edit)).setText("");   // an emptied number counts as 0
        ok(a);
        // The text typed into the first label field comes back from readName, and the name field's
        // text from readDescription with a colon appended.
        assertEquals("Bike", new TrackFile(f).readName());
        assertEquals("Lake tour:", new TrackFile(f).readDescription());
        // The emptied ascent is saved as 0.0, while the distance keeps its 12500 m.
        assertTrue(trackInfo(f), trackInfo(f).contains("ascent=0.0;dist=12500.0;"));

        // the label list comes back from the preferences on the next start
        TrackListActivity again = open(trackDir, new Intent());
        // A new track list reads the saved label list from the preferences.
        assertEquals("Bike", again.trackLabels1);
    }

    @Test
    public void editPutsTheLabelFirstAndLeavesLongerLabelsWhole() {
        track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        // The label list is one string with @ between entries.
        a.trackLabels1 = "Road@Bike2@Bike";
        DialogBuilder edit = menu(a, 0, 3);
        ((EditText) view(edit, R.id.label_1_edit)).setText("Bike");
        ok(a);
        // The exact entry Bike moves to the front and leaves its old place; Bike2 is not matched
        // by the shorter Bike.
        assertEquals("Bike@Road@Bike2", a.trackLabels1);
    }

    @Test
    public void deleteMovesToTrashAndRestoreBringsItBack() {
        File f = track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        // Entry 6 deletes the track, which moves into trashDir under the same name.
        menu(a, 0, 6);
        ok(a);
        File trashed = new File(a.trashDir, f.getName());
        assertTrue(trashed.isFile());
        assertFalse(f.exists());

        // With the trash tab shown, the list holds the trashed track, and entry 1 restores it.
        tap(a.trashTab);
        assertEquals(1, a.trackListView.getAdapter().getCount());
        menu(a, 0, 1);
        ok(a);
        assertTrue(f.isFile());
        assertFalse(trashed.exists());

        // the right button empties the trash for good
        TrackListActivity.moveFile(f, a.trashDir);
        // Tapping courseTab while the trash is shown asks to empty the trash; confirming deletes
        // the file in it.
        tap(a.courseTab);
        ok(a);
        assertFalse(trashed.exists());
        assertFalse(f.exists());
    }

    @Test
    public void loadTrackHandsItToTheMainScreen() {
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        pause();
        // Written into the main screen's own trackFolder, so the list it opens shows this track.
        File f = track(main.trackFolder, "2024-05-01-14-30", 12.5);
        main.showMainMenu();
        main.mainMenu.onItemClick(null, 0, 16);  // "Tracks"
        // The intent the main screen started for a result is reused to open the list, so its
        // extras come along.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        TrackListActivity a = open(main.trackFolder, list);
        // Entry 1 loads the row's track back to the caller.
        menu(a, 0, 1);
        ok(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(f.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("extra_file_path"));
        assertTrue(a.isFinishing());

        // the main screen replays the track, not resumed
        shadowOf(main).receiveResult(list, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Waits until the main screen has finished loading the handed-over track.
        settle(() -> !main.trackLoading);
        assertEquals("2024-05-01-14-30", main.trackName);
        // The helper's last point lies 12.5 km out, so 12500 m, within 1 m.
        assertEquals(12500, main.trackDistance, 1);
        assertEquals(20, main.trackPointCount);
        assertTrue(main.trackActive && !main.trackRunning);
        // The current location is the track's last point.
        assertEquals(47.0 + 12.5 / 111, main.currentLocation.getLatitude(), 1e-6);
        assertEquals(20, new TrackFile(f).countPoints());  // the row's file stays as it was
    }

    @Test
    public void filterMovesShortTracksToTrash() {
        File shortTrack = track(trackDir, "2024-05-01-14-30", 3.0);
        File longTrack = track(trackDir, "2024-05-02-09-00", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        // Tapping routeTab starts the filter, which the two confirmations below answer.
        tap(a.routeTab);
        ok(a);  // shorter than 5 km
        ok(a);  // move
        assertTrue(new File(a.trashDir, shortTrack.getName()).isFile());
        // The 12.5 km track is not shorter than 5 km, so it stays.
        assertTrue(longTrack.isFile());
    }

    @Test
    public void importGpxMakesANamedTrack() throws Exception {
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        pause();
        File gpx = new File(main.getFilesDir(), "alps.gpx");  // where the file picker opens
        try (FileWriter w = new FileWriter(gpx)) {
            w.write("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>Alps</name><trkseg>\n");
            // 30 points, 0.001° of latitude and one minute apart, at altitudes 500 to 529.
            for (int i = 0; i < 30; i++) {
                w.write(String.format(java.util.Locale.US, "<trkpt lat=\"%.5f\" lon=\"8.50000\"><ele>%d</ele><time>2024-05-01T12:%02d:00Z</time></trkpt>\n", 47.0 + i * 0.001, 500 + i, i));
            }
            w.write("</trkseg></trk></gpx>\n");
        }
        // Menu -> Load Track: the picker selects the file, the main screen hands it to the track list
        main.showMainMenu();
        main.mainMenu.onItemClick(null, 0, 18);
        Intent pick = shadowOf(main).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The picker lists the files dir, where the GPX file's row is looked up.
        int row = picker.entries.indexOf(gpx);
        // A long press on the row opens the file's action dialog.
        picker.fileList.getOnItemLongClickListener().onItemLongClick(picker.fileList, null, row, row);
        dialog(picker).listView.performItemClick(null, 3, 3);  // Select
        // The picker's result is handed to the main screen as the answer to its pick request.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The main screen then starts the track list itself; the test waits until that start is
        // recorded.
        settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent importer = shadowOf(main).getNextStartedActivity();
        assertEquals(gpx.getPath(), importer.getStringExtra("extra_import_path"));
        TrackListActivity a = open(trackDir, importer);
        // The import asks for a name; the test waits until that dialog and its name field exist.
        settle(() -> dialog(a) != null && dialog(a).getDialog() != null && view(dialog(a), R.id.name_edit) != null);
        ok(a);
        File imported = new File(trackDir, "alps.trk");
        assertTrue(imported.isFile());
        assertEquals(30, new TrackFile(imported).countPoints());
        // The written summary counts the same 30 points.
        assertTrue(trackInfo(imported), trackInfo(imported).contains("points=30;"));
    }

    @Test
    public void importedGpxKeepsItsUtcTimesInAnotherTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This is the JVM-wide default zone, so any conversion of the UTC times through it would
        // shift them by Berlin's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            File gpx = new File(base, "lake.gpx");
            try (FileWriter w = new FileWriter(gpx)) {
                w.write("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>Lake</name><trkseg>\n");
                // Three points one minute apart, starting at 12:00Z.
                for (int i = 0; i < 3; i++)
                    w.write("<trkpt lat=\"47.00" + i + "\" lon=\"8.5\"><ele>500</ele><time>2024-05-01T12:0" + i + ":00Z</time></trkpt>\n");
                w.write("</trkseg></trk></gpx>\n");
            }
            TrackListActivity a = open(trackDir, new Intent().putExtra("extra_import_path", gpx.getPath()));
            settle(() -> dialog(a) != null && dialog(a).getDialog() != null && view(dialog(a), R.id.name_edit) != null);
            ok(a);
            File imported = new File(trackDir, "lake.trk");
            assertTrue(trackInfo(imported), trackInfo(imported).contains("start=1714564800;"));   // 12:00 UTC
        } finally {
            // Restoring the zone in finally keeps later tests in the same JVM on the original
            // default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void importFitFromThePickerMakesANamedTrack() throws Exception {
        // a FIT file of 20 records, as a bike computer writes it
        File fit = new File(base, "ride.fit");
        FileEncoder encoder = new FileEncoder(fit, Fit.ProtocolVersion.V2_0);
        for (int i = 0; i < 20; i++) {
            RecordMesg r = new RecordMesg();
            // FIT timestamps count seconds, so the records are 10 s apart.
            r.setTimestamp(new DateTime(1083000000L + i * 10));
            // FIT positions are semicircles: degrees × 2^31 / 180, where 2147483648 = 2^31.
            r.setPositionLat((int) ((47.0 + i * 0.001) * 2147483648.0 / 180.0));
            r.setPositionLong((int) (8.5 * 2147483648.0 / 180.0));
            r.setAltitude(400f + i);
            encoder.write(r);
        }
        encoder.close();
        TrackListActivity a = open(trackDir, new Intent());

        // Delivered as a result for request code 1 that carries a file_path extra.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("file_path", fit.getPath()));
        settle(() -> dialog(a) != null && dialog(a).getDialog() != null && view(dialog(a), R.id.name_edit) != null);
        ok(a);
        File imported = new File(trackDir, "ride.trk");
        assertTrue(imported.isFile());
        // Each of the 20 records becomes a point.
        assertEquals(20, new TrackFile(imported).countPoints());
    }

    @Test
    public void freeVersionShowsTheFullVersionNoticeForExportUploadAndStravaDownload() {
        track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        // Entry 5, Export, shows only the full version notice, and no FIT file is written.
        DialogBuilder export = menu(a, 0, 5);
        assertEquals(a.fullVersionText, export.message);
        assertFalse(new File(a.exportDir, "2024-05-01-14-30.fit").exists());
        // Closes the notice before the next menu.
        export.secondButton.performClick();

        // no sTracks account without the full version: the upload dialog offers Strava, which needs it too
        menu(a, 0, 4);
        // Confirming the upload dialog leads to the Strava Upload dialog, which shows the notice
        // too.
        ok(a);
        assertEquals("Strava Upload", dialog(a).title);
        assertEquals(a.fullVersionText, dialog(a).message);
        // The Strava download returns false in the free version.
        assertFalse(a.downloadStravaActivity(new File(a.tmpDir, "copy.trk"), "2024-05-01 14:30"));
    }

    /** The export dialog's OK, with target and format checked: what the track menu's Export builds past the purchase check. */
    private static void exportOk(TrackListActivity a, File trk, int target, int format) {
        DialogBuilder dialog = new DialogBuilder(a, "Export");
        dialog.showDialog(false);
        pause();   // the dialog is up before its OK is pressed (dialogs shown in one millisecond share a tag)
        // Two bare groups carry only the target and format ids checked here.
        RadioGroup targets = new RadioGroup(a), formats = new RadioGroup(a);
        targets.check(target);
        formats.check(format);
        // The output names are the track's with .trk replaced by .fit and .gpx, placed in
        // exportDir.
        String fit = trk.getName().replace(".trk", ".fit"), gpx = trk.getName().replace(".trk", ".gpx");
        new ExportConfirmListener(a, targets, formats, new ProgressDialog(a), fit, gpx, trk,
                new File(a.exportDir, fit), new File(a.exportDir, gpx), dialog).onClick(null, 0);
    }

    @Test
    public void exportSharesFitAndStoresGpx() throws Exception {
        File trk = track(trackDir, "2024-05-01-14-30", 12.5);
        TrackListActivity a = open(trackDir, new Intent());
        // Ids 8001 and 9001 lead to a chooser, and the FIT file is left in exportDir.
        exportOk(a, trk, 8001, 9001);
        // The chooser is started after the listener returns, so the test waits for it.
        settle(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        List<RecordMesg> records = new ArrayList<>();
        Decode decode = new Decode();
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
        // Collects each record message the decoder broadcasts.
        broadcaster.addListener((RecordMesg r) -> records.add(r));
        try (FileInputStream in = new FileInputStream(new File(a.exportDir, "2024-05-01-14-30.fit"))) {
            decode.read(in, broadcaster);
        }
        // One record per track point.
        assertEquals(20, records.size());

        // Ids 8002 and 9002 lead to a create-document request for the GPX file.
        exportOk(a, trk, 8002, 9002);
        settle(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        File doc = new File(base, "stored.gpx");
        // Answering the request with a file URI makes the list write the GPX there.
        a.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(doc).getElementsByTagName("trkpt");
        assertEquals(20, points.getLength());
        // The last point is 47 + 12500 / 111000 = 47.1126126…, written with six decimals.
        assertEquals("47.112613", ((Element) points.item(19)).getAttribute("lat"));
    }
}
