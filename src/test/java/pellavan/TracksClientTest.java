package pellavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.track2.TrackWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// runs the app's tracks client against the server stand-in in stubs/, started on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class TracksClientTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        Files.writeString(new File(data, "accounts.txt").toPath(), "rider@example.org secret\n");
        // another build's test may hold the ports for a moment: try again for up to 30 s
        String line = null;
        for (int i = 0; i < 30 && !"ready".equals(line); i++) {
            if (server != null) Thread.sleep(1000);
            server = new ProcessBuilder("python3", "stubs/tracks_server.py", data.getPath()).redirectErrorStream(true).start();
            line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        assertEquals("ready", line);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static TracksClient client(String password) {
        Context context = RuntimeEnvironment.getApplication();
        TracksClient client = new TracksClient(context, 1.25f);
        client.host = "127.0.0.1";
        client.port = 9667;
        client.user = "rider@example.org";
        client.password = password;
        return client;
    }

    @Test
    public void uploadedTrackIsListedAndDownloadedBack() throws Exception {
        File track = new File(Files.createTempDirectory("tracks").toFile(), "2024-05-01-10-30-00.trk");
        TrackWriter writer = new TrackWriter(track);
        writer.writeHeader("Morning ride", null, null, null, null);
        writer.close();

        // the steps of UploadTask
        TracksClient client = client("secret");
        assertEquals(0, client.connect());
        client.connection.sendCommand("put-trk");
        client.connection.flush();
        client.connection.sendFiles(new File[] { track }, 1);
        assertEquals("ok", client.connection.readResponse());
        client.connection.sendCommand("exit");
        client.connection.close();
        client.connection = null;

        assertEquals(0, client.connect());
        assertEquals(List.of("2024-05-01 10:30 Morning ride"), client.listRoutes(0));

        // the steps of TrackListActivity.downloadTrk
        File copy = File.createTempFile("copy", ".trk");
        assertEquals(0, client.connect());
        client.connection.writeLine("get-trk");
        assertTrue(client.connection.readOk());
        client.connection.writeLine("2024-05-01 10:30");
        client.connection.writeLine("end");
        assertEquals("ok", client.connection.readLine());
        assertTrue(client.connection.receiveFile(copy));
        client.connection.writeLine("exit");
        client.connection.close();
        assertArrayEquals(Files.readAllBytes(track.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void connectReportsRefusedLoginAndMissingServer() {
        TracksClient client = client("wrong");
        assertEquals(2, client.connect());
        assertEquals("server error: error: invalid user or password", client.response);

        client.port = 9;
        assertEquals(1, client.connect());
    }
}
