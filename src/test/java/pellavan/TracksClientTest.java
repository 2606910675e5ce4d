package pellavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the tracks server client's login against the server stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class TracksClientTest {
    @ClassRule
    public static final ServerStandIn server = new ServerStandIn("rider@example.org secret\n");

    @Test
    public void connectReportsRefusedLoginAndMissingServer() {
        TracksClient client = new TracksClient(RuntimeEnvironment.getApplication(), 1.25f);
        client.host = "127.0.0.1";
        client.port = 9667;
        client.user = "rider@example.org";
        client.password = "wrong";
        assertEquals(2, client.connect());
        assertNull(client.connection);

        client.port = 9;
        assertEquals(1, client.connect());
    }
}
