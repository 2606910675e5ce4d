package app.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

// client for the file server: one request a connection; "get <path>" is answered by "ok" and the file
// (or an error line), "cat <paths>" by the text of the files, "app" and a path by "ok", after which
// the next line is appended to that file
public class DownloadListener extends ServerConnection
{
	// variables
	public String host;
	public int port;

	// constructors
	public DownloadListener() { }

	public DownloadListener(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	// functions
	public final boolean open() { return connect(host, port); }

	// reads all that the server sends until it closes; null when nothing came
	public final String readToEnd()
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// On a read error the bytes read so far are kept and the error goes to statusMessage.
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				text.write(buffer, 0, n);
		}
		catch (Exception e) { statusMessage = e.toString(); }
		// The bytes are decoded as UTF-8; no bytes at all gives null, not an empty string.
		return text.size() == 0 ? null : text.toString(StandardCharsets.UTF_8);
	}

	// downloads the file at path on the server into file
	public final boolean download(File file, String path)
	{
		if (!open())
			return false;
		send("get " + path);
		String reply = receive();
		// receiveFile runs only after "ok"; any other reply is kept as statusMessage.
		boolean ok = reply.equals("ok") && receiveFile(file);
		if (!reply.equals("ok"))
			statusMessage = reply;
		// One request per connection, so the connection is closed after the reply, whatever the
		// result.
		close();
		return ok;
	}
}
