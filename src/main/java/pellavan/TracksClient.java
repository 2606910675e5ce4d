/*
 * Talks to a tracks server over a line-based ServerConnection. connect opens the socket, answers
 * the server's number and logs in; listRoutes and uploadWaypoints each run one command and then
 * close the connection, so every operation needs a fresh connect. Set host, port, user and
 * password before connecting.
 */
package pellavan;

import android.content.Context;

import app.net.ServerConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

// client for the tracks server
public class TracksClient
{
	// variables
	public final Context context;
	public String host;
	public final String clientId;
	public int timeout;
	public String user, password;  // user, password
	public String response;  // response message
	public ServerConnection connection;
	public int port;
	// constructor
	public TracksClient(Context $context, float $version)
	{
		context = $context;
		timeout = 3000;
		connection = null;
		String version = "";
		try {
			Object[] args={ $version };
			// Example: version 1.5 gives client id "A1.500"; the US locale keeps a dot as the
			// decimal separator.
			version = String.format(Locale.US,"A%.3f", args);
		}
		catch (Exception e) {}	
		clientId = version;
	}
	// functions
	public final void setConnection(ServerConnection $connection)
	{
		connection = $connection;
		connection.timeout = timeout;
	}

	public final void setTimeout(int $timeout)
	{
		timeout = $timeout;
		if (connection != null)
			connection.timeout = timeout;
	}
	
	/**
	 * No-op hooks that subclasses override to show messages and write logs.
	 */
	public void showMessage(String msg) { };
	
	public void log(String msg) { };
	
	public final int connect()
	{
		// returns: 0:success, 1:connection failed, 2:login failed
		log("sTracksClient::connect  " + host + ":" + port);
		if (connection == null)
		{
			// A connection created here takes the current timeout, as setConnection does.
			connection = new ServerConnection();
			connection.timeout = timeout;
		}
		// open connection
		boolean ok = connection.open(host,port);
		if (!ok)
		{
			String msg = connection.statusMessage;
			response = String.format("%s:%d  %s ", host, port, msg);
			log(response);
			showMessage("No network connection.");
			return 1;
		}
		log("connect: ok");
		log("socket: receive random r");
		String message = connection.readLine();
		int random = 0;
		try { random = Integer.parseInt(message); }
		catch (Exception e) { }
		// A reply that can't be parsed, or is zero, is treated as a timeout and returns 1.
		if (random == 0)
		{
			response = "Network Problem:\nConnection Timeout";
			log(response);
			showMessage(response);
			return 1;
		}
		int r = 0;
		// The reply is always "0", whatever number the server sent.
		connection.sendLine(String.format("%d",r));
		connection.awaitOk();
		log("send login string");
		String s = "login:" + clientId + ":" + user +":"+ password;
		connection.sendLine(s);
		message = connection.readLine();
		// Only a reply starting with "ok:" counts as a successful login; the rest of it is the
		// server version.
		if (message.startsWith("ok:"))
		{
			log("server version: " + message.substring(3));
			return 0;
		}
		else
		{
			response = "server error: " + message;
			showMessage("Invalid user or password.");
			log(response);
			// A rejected login closes and drops the connection, so the next connect opens a new
			// one.
			connection.close();
			connection = null;
			return 2;
		}
	}

	public final ArrayList listRoutes(int mode)
	{
		ArrayList<String> list = new ArrayList<String>();
		String command;
		// Any mode other than 1 requests the distance list.
		if (mode == 1)
			command = "list-routes-android";
		else command = "list-dist";
		log("send: " + command);
		connection.sendLine(command);
		connection.awaitOk();
		connection.sendLine("ok");
		// The server's reply is streamed to a fixed cache file, overwritten on each call, and then
		// read back line by line.
		File tempFile = new File(context.getCacheDir(), "tmp");
		connection.readToFile(tempFile);
		connection.sendLine("exit");
		connection.close();
		connection = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(tempFile));
			String line = br.readLine();
			while (line != null)
			{
				list.add(line);
				line = br.readLine();
			}
			br.close();
		}
		catch (IOException e) { }
		// A read error returns the lines gathered before it, which may be none.
		return list;		
	}

	public final boolean uploadWaypoints(File[] list)
	{
		// An empty list returns true without sending anything and leaves the connection open.
		if (list.length == 0)
			return true;
		log("send: put-wpt");
		connection.sendLine("put-wpt");
		connection.awaitOk();
		connection.uploadFiles(list, list.length);
		response = connection.readLine();
		log("success = " + response);
		connection.sendLine("exit");
		log("disconnect");
		connection.close();
		connection = null;
		// Success means the server's reply was exactly "ok".
		return response.equals("ok");
	}
}
