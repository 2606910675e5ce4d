/*
 * Builds a multipart/form-data POST over HttpURLConnection. The first constructor opens the
 * connection, sets headers with a time-based boundary and opens the request body. writeField and
 * writeFile then append parts, and readResponse writes the closing boundary and reads the reply.
 * Calls must follow that order, because the body stream is opened in the constructor and closed by
 * readResponse. The second constructor puts a wheel distance receiver in boundary and leaves
 * output null. Such an instance only forwards onCalculatedWheelDistance and cannot write parts.
 */
package com.cyratia.share1.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

public final class StravaUploader implements AntPlusBikePowerPcc.ICalculatedWheelDistanceReceiver {
    public final Object boundary;
    public final Object connection;
    public Object output;

    public StravaUploader(String address, String auth) throws IOException {
        // The boundary is made unique per upload from the current millis, for example
        // "===12345===".
        String str = "===" + System.currentTimeMillis() + "===";
        this.boundary = str;
        URL url = new URL(address);
        URLConnection openConnection = url.openConnection();
        this.connection = openConnection;
        ((HttpURLConnection) openConnection).setRequestMethod("POST");
        openConnection.setUseCaches(false);
        openConnection.setDoOutput(true);
        openConnection.setDoInput(true);
        // The Authorization header is sent only when auth is non-null.
        if (auth != null) {
            openConnection.setRequestProperty("Authorization", auth);
        }
        openConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + str);
        openConnection.setRequestProperty("User-Agent", "uploader.example");
        // Getting the output stream connects, so every request property must be set before this
        // line.
        this.output = openConnection.getOutputStream();
    }

    public StravaUploader(AntPlusBikePowerPcc.ICalculatedWheelDistanceReceiver handler, BigDecimal value, int i) {
        this.boundary = handler;
        this.output = null;
        this.connection = value;
    }

    // the wheel distance goes to the handler of the power meter
    @Override
    public void onCalculatedWheelDistance(BigDecimal metres) {
        ((AntPlusBikePowerPcc.ICalculatedWheelDistanceReceiver) this.boundary).onCalculatedWheelDistance(metres);
    }

    public void writeField(String str, String str2) throws IOException {
        // Each text part is the "--" boundary line, two header lines, a blank line and the value,
        // all ended with CRLF by writeLine.
        writeLine("--" + this.boundary);
        writeLine("Content-Disposition: form-data; name=\"" + str + "\"");
        writeLine("Content-Type: text/plain; charset=UTF-8");
        writeLine("");
        writeLine(str2);
        ((OutputStream) this.output).flush();
    }

    /**
     * The line gets a CRLF and is encoded with the platform default charset through getBytes().
     */
    public void writeLine(String str) throws IOException {
        ((OutputStream) this.output).write((str + "\r\n").getBytes());
    }

    public void writeFile(File file) throws IOException {
        String name = file.getName();
        writeLine("--" + this.boundary);
        writeLine("Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"");
        writeLine("Content-Type: application/octet-stream");
        writeLine("Content-Transfer-Encoding: binary");
        writeLine("");
        OutputStream o = (OutputStream) this.output;
        // The part headers are flushed before the file is streamed in 4096-byte chunks until read
        // returns -1.
        o.flush();
        FileInputStream in = new FileInputStream(file);
        byte[] b = new byte[4096];
        while (true) {
            int read = in.read(b);
            int n = read;
            if (read != -1) {
                o.write(b, 0, n);
            } else {
                in.close();
                o.flush();
                return;
            }
        }
    }

    public String readResponse() {
        OutputStream o = (OutputStream) this.output;
        HttpURLConnection c = (HttpURLConnection) this.connection;
        StringBuilder response = new StringBuilder();
        try {
            // A blank line ends the last part, then "--boundary--" closes the body. Closing the
            // stream completes the request before the response code is read.
            writeLine("");
            o.flush();
            writeLine("--" + this.boundary + "--");
            o.close();
            int code = c.getResponseCode();
            // Codes of 400 and above are read from the error stream, so error bodies are returned
            // as text too.
            InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream();
            char[] buff = new char[1024];
            InputStreamReader isr = new InputStreamReader(is);
            while (true) {
                int read = isr.read(buff, 0, 1024);
                int n = read;
                if (read != -1) {
                    response.append(buff, 0, n);
                } else {
                    isr.close();
                    c.disconnect();
                    int code2 = response.length();
                    // An empty body gives null rather than an empty string.
                    return code2 == 0 ? null : response.toString();
                }
            }
        } catch (Exception e) {
            // On any failure, whatever was read so far is returned, or null if nothing was read.
            int code22 = response.length();
            return code22 == 0 ? null : response.toString();
        }
    }
}
