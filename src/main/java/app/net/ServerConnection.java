package app.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// line-based TCP client for the tracks server: UTF-8 lines ending in '\n'; a file goes as a name line,
// a size line and that many bytes; several files go as a count line and then each file
public class ServerConnection
{
	// variables
	public int timeout = 10000;  // connect and read timeout, ms
	public String statusMessage = "";  // last connection error
	public Socket socket;
	public InputStream in;
	public OutputStream out;

	// progress callbacks, overridden by the progress listeners
	public void onTotal(int total) { }

	public void onProgress(int done, int total) { }

	// functions
	public boolean connect(String host, int port)
	{
		// Any earlier socket is closed first, so a repeated connect never leaves the old
		// connection open.
		close();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			// Reads also wait at most timeout ms. A read that runs out ends the line in receive
			// and is recorded in statusMessage.
			socket.setSoTimeout(timeout);
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
			statusMessage = "";
			return true;
		}
		catch (Exception e) {
			statusMessage = e.toString();
			close();
			return false;
		}
	}

	public final boolean open(String host, int port) { return connect(host, port); }

	public final void send(String line)
	{
		try {
			// Every line gets a '\n'. A failure never throws: it only sets statusMessage, so
			// callers must check that.
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (Exception e) { statusMessage = e.toString(); }
	}

	public final void sendLine(String line) { send(line); }

	public final void writeLine(String line) { send(line); }

	public final void writeString(String line) { send(line); }

	public final void sendCommand(String line) { send(line); }

	public final void flush()
	{
		try { out.flush(); }
		catch (Exception e) { statusMessage = e.toString(); }
	}

	// returns the next line without its end, or "" when the connection fails
	public final String receive()
	{
		// Bytes are collected first and decoded once at the end, so a UTF-8 character split across
		// reads stays whole.
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int b = in.read();
			while (b != -1 && b != '\n')
			{
				// Every '\r' is dropped, so lines ending in "\r\n" read the same as lines ending
				// in '\n'.
				if (b != '\r')
					line.write(b);
				b = in.read();
			}
		}
		catch (Exception e) { statusMessage = e.toString(); }
		// At end of stream or on an error, this returns what was read so far, often "".
		return line.toString(StandardCharsets.UTF_8);
	}

	public final String readLine() { return receive(); }

	public final String readString() { return receive(); }

	public final String readResponse() { return receive(); }

	public final boolean readOk() { return receive().equals("ok"); }

	public final boolean awaitOk() { return readOk(); }

	// receives one file (name line, size line, bytes) into file
	public final boolean receiveFile(File file)
	{
		// The name line is read and dropped; the bytes always go to the given file.
		receive();
		long size;
		// An empty or non-numeric size line, such as "" after a failed read, ends here before the
		// file is created.
		try { size = Long.parseLong(receive()); }
		catch (NumberFormatException e) {
			statusMessage = "no file";
			return false;
		}
		// Progress counts are ints, while copy counts the bytes in a long.
		onTotal((int) size);
		// The file is created or truncated before any byte arrives, so a failed copy leaves a
		// partial file.
		try (OutputStream os = new FileOutputStream(file)) {
			// Exactly size bytes are taken, so the next line on the stream starts right after the
			// file.
			return copy(in, os, size, 0, size);
		}
		catch (IOException e) {
			statusMessage = e.toString();
			return false;
		}
	}

	public final boolean readToFile(File file) { return receiveFile(file); }

	// sends one file (name line, size line, bytes)
	public final boolean sendFile(File file)
	{
		onTotal((int) file.length());
		return writeFile(file, 0, file.length());
	}

	// sends the count line and then the first count files
	public final boolean sendFiles(File[] files, int count)
	{
		// The sum of all sizes comes first, so progress runs from 0 to total across all files, not
		// once per file.
		long total = 0;
		for (int i = 0; i < count; i++)
			total += files[i].length();
		onTotal((int) total);
		// The count line goes out before any file, as the protocol's header.
		send("" + count);
		long done = 0;
		for (int i = 0; i < count; i++)
		{
			if (!writeFile(files[i], done, total))
				return false;
			// done moves on by each file's length. With files of 100 and 50 bytes, the second file
			// reports from 100 to 150.
			done += files[i].length();
		}
		return true;
	}

	public final boolean uploadFiles(File[] files, int count) { return sendFiles(files, count); }

	public final boolean writeFiles(File[] files, int count) { return sendFiles(files, count); }

	public final boolean writeFile(File file, long done, long total)
	{
		// The file is opened before its name line is sent, so a missing file fails before anything
		// goes on the wire.
		try (InputStream is = new FileInputStream(file)) {
			send(file.getName());
			send("" + file.length());
			boolean ok = copy(is, out, file.length(), done, total);
			// copy writes into the buffered stream; the flush pushes the last bytes out.
			out.flush();
			return ok;
		}
		catch (IOException e) {
			statusMessage = e.toString();
			return false;
		}
	}

	// copies size bytes, reporting done + copied of total
	public final boolean copy(InputStream src, OutputStream dst, long size, long done, long total) throws IOException
	{
		// The read never asks for more than the bytes still due, so the line after the file stays
		// in the stream.
		byte[] buffer = new byte[8192];
		long copied = 0;
		while (copied < size)
		{
			int n = src.read(buffer, 0, (int) Math.min(buffer.length, size - copied));
			// The source ended before size bytes arrived.
			if (n < 0)
			{
				statusMessage = "connection closed";
				return false;
			}
			dst.write(buffer, 0, n);
			copied += n;
			onProgress((int) (done + copied), (int) total);
		}
		return true;
	}

	public final void close()
	{
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) { }
		socket = null;
	}

	public final void disconnect() { close(); }
}
