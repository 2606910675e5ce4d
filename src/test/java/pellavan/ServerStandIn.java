package pellavan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

// runs the server stand-in of stubs/ (tracks_server.py) on 127.0.0.1 around a test (@Rule) or a test class
// (@ClassRule), with its data in a new folder
public final class ServerStandIn extends ExternalResource {
    private final String accounts;
    public File data;   // the server's folder
    private Process server;

    // accounts: the "user password" lines of accounts.txt
    public ServerStandIn(String accounts) {
        this.accounts = accounts;
    }

    @Override
    protected void before() throws Exception {
        data = Files.createTempDirectory("server").toFile();
        Files.writeString(new File(data, "accounts.txt").toPath(), accounts);
        // another build's test may hold the ports for a moment: try again for up to 60 s
        String line = null;
        // A start counts as done only when the first line the server writes is "ready". There are
        // at most 60 tries.
        for (int i = 0; i < 60 && !"ready".equals(line); i++) {
            // Waits only between tries, not before the first one.
            if (server != null) Thread.sleep(1000);
            // The path is relative, so tests must run from the project root. Errors are merged
            // into the output, so a failure message becomes the line reported below.
            server = new ProcessBuilder("python3", "stubs/tracks_server.py", data.getPath()).redirectErrorStream(true).start();
            // Blocks until the process writes a line. Gives null if the process ends without
            // output.
            line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        if (!"ready".equals(line)) throw new IllegalStateException("server stand-in: " + line);
    }

    // writes a file into the server's folder (path relative to it)
    public void put(String path, byte[] bytes) throws Exception {
        File file = new File(data, path);
        // Creates any missing folders, so paths with subfolders work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Override
    protected void after() {
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
