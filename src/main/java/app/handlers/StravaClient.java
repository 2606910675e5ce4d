/*
 * Calls the Strava REST API on behalf of one host activity. refreshAndExec first gets or renews
 * the OAuth token when needed and stores it on the host, then calls sendRequest, which puts the
 * body in the response field for extractJsonValue and parseStreamData to read. The token, refresh
 * token and expiry live in fields shared by these calls; when the token exchange fails, the
 * request is skipped and response is left null. JSON is read by plain string search, not parsed.
 * mode decides whether the host is an sTracksInit (0) or a TrackListActivity (other values), both
 * for logging and for where new tokens are written.
 */
package app.handlers;

import android.content.SharedPreferences;
import android.webkit.URLUtil;

import app.dialog.ToastBuilder;
import app.tracks.ToastRunnable;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

public final class StravaClient {

    /**
     * 0 means activity is an sTracksInit and any other value a TrackListActivity; the casts in log
     * and refreshAndExec depend on this pairing.
     */
    public final int mode;
    public final Activity activity;
    public int flags;
    public int state;

    public String accessToken;
    public String refreshToken;
    /**
     * Expiry in Unix seconds, compared with currentTimeMillis()/1000. The initial 0 makes the
     * first refreshAndExec always renew the token.
     */
    public long expiresAt;
    /**
     * Set by sendRequest to "" or to the caught exception text.
     */
    public String errorMessage;
    /**
     * Decoded body of the last request, or null when there was no successful response.
     */
    public String response;
    public int statusCode;
    /**
     * Directory used by saveToFile; while it is null, nothing is written.
     */
    public File saveDir;

    public StravaClient(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        errorMessage = "";
        response = null;
        saveDir = null;

        statusCode = 0;
        flags = 0;
        state = 0;

        accessToken = "";
        refreshToken = "";
        expiresAt = 0;

    }

    /**
     * Only mode 0 forwards lines to sTracksInit.writeLog; in every other mode log lines are
     * dropped.
     */
    public void log(String msg) {
        switch(mode) {
            case 0:
	            sTracksInit init  = (sTracksInit) activity;
	            init.writeLog(msg);
	            break;
            default:
                break;
        }
    }

    /**
     * Finds the first literal "type":"<type>" (no whitespace around the colon), then the next
     * "data" key and its [...] list, and returns the number of comma-separated elements. When data
     * is non-null, it must have a slot for every element.
     */
    public static int parseStreamData(String s, String type, double[] data) {
        char cChar;
        String type_str = "\"type\":\"" + type + "\"";

        int idx_type = s.indexOf(type_str,0);
        if (idx_type == -1) {
            return 0;
        }
        int idx_data = s.indexOf("\"data\"", idx_type);
        if (idx_data == -1) {
            return 0;
        }
        int idx_fp = s.indexOf("[", idx_data);
        if (idx_fp == -1) {
            return 0;
        }
        int idx_fe = s.indexOf("]", idx_fp + 1);
        if (idx_fe == -1) {
            return 0;
        }
        int len = 0;
        idx_fp++;
        // Each element has its leading whitespace skipped and is read up to the next comma or the
        // closing bracket. For [1.5, 2,3] this yields the tokens "1.5", "2" and "3", so len ends
        // at 3. An empty list [] leaves idx_fp equal to idx_fe, so the count is 0.
        while (idx_fp < idx_fe) {
            while (Character.isWhitespace(s.charAt(idx_fp))) {
                idx_fp++;
            }
            int ip_kz = idx_fp;
            while (true) {
                cChar = s.charAt(idx_fp);
                if (cChar == ',' || cChar == ']') {
                    break;
                }
                idx_fp++;
            }

            // With data null only the count is produced, so a caller can size the array first and
            // then call again to fill it. Values are parsed at float precision, and an unparsable
            // token is stored as 0.
            if (data != null) {
                try {
                    String token = s.substring(ip_kz, idx_fp);
                    data[len] = Float.parseFloat(token);
                } catch (Exception ignore) {
                    data[len] = 0;
                }
            }
            idx_fp++;
            len++;
        }

        return len;
    }

    public final void ignoreMessage(String msg) {
    }

    /**
     * Sends one request with the current accessToken as a Bearer header. response and errorMessage
     * are cleared first, so afterwards response is non-null only when a body or the delete
     * confirmation was obtained.
     */
    public final void sendRequest(String urlString, String requestMode) {
        response = null;
        errorMessage = "";
        HttpURLConnection connection;
        try {
            URL url = new URL(urlString);
            String bearer = "Bearer " + accessToken;

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(requestMode);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            connection.setRequestProperty("Authorization", bearer);
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            if (requestMode.equals("GET")) {
            }
            if (requestMode.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            // For DELETE no body is read. response becomes the fixed confirmation only for a
            // status below 400; otherwise it stays null and errorMessage stays empty.
            if (requestMode.equals("DELETE")) {
                if (connection.getResponseCode() < 400) {
                    response = "Activity has been removed.";
                }
                connection.disconnect();
                return;
            }

            // getInputStream throws for error statuses, which lands in the catch below with
            // response still null and errorMessage set.
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, bytesRead));
            }
            inputStream.close();
            response = sb.toString();
            if (response != null) {
                // If decoding throws, the catch runs with response already holding the raw,
                // undecoded body.
                response = decodeUnicodeEscapes(response);
            }

            connection.disconnect();

        } catch (Exception e) {
            errorMessage = "Strava Request: " + e.toString();
        }

        // At this point errorMessage is either "" or the exception text, so a log line is written
        // after every request, with an empty message on success.
        if ((errorMessage != null)) {
            log("Strava Error: " + errorMessage);
        }
    }

    /**
     * Returns the raw text of the first "name": key at or after startAt in response. It returns
     * null when there is no response or no such key. The search ignores nesting, so the first
     * match anywhere wins.
     */
    public final String extractJsonValue(String name, int startAt) {
        if (response == null) {
            return null;
        }
        String keyName = "\"" + name + "\":";
        int idx = response.indexOf(keyName, startAt);
        if (idx == -1) {
            return null;
        }
        // keyName is name.length()+3 characters long, so this points just past the colon. For
        // {"firstname":"Ann","lastname":"Lee"}, the key is at 1, idx_data is 1+9+3=13, and the
        // opening quote moves it to 14.
        int idx_data = idx + name.length() + 3;
        char cChar = response.charAt(idx_data);
        if (cChar == '"') {
            idx_data++;
        }
        // The value ends at the next comma, or at the end of response if there is none. Before a
        // comma, a '}' is dropped first and then a '"'. In the example the comma is at 18 and the
        // quote at 17 is dropped, giving "Ann".
        int idx_end = response.indexOf(",", idx_data);
        if (idx_end == -1) {
            idx_end = response.length();
        } else {
            cChar = response.charAt(idx_end - 1);
            if (cChar == '}') {
                idx_end--;
            }
            cChar = response.charAt(idx_end - 1);
            if (cChar == '"') {
                idx_end--;
            }
        }
        return response.substring(idx_data, idx_end);
    }

    /**
     * The API base address is the setting strava_url (Strava's own address by default), so that a
     * run can point the client at a stand-in.
     */
    public final String url(String path) {
        return activity.getSharedPreferences("sTracksPrefsFile", 0).getString("strava_url", "https://www.strava.com") + path;
    }

    /**
     * Loads the athlete profile, renewing the token first if needed, and writes firstname,
     * lastname and email into slots 0–2, so userNames needs at least three entries. On a failed
     * request the array is left as it was, and a missing key puts null in its slot.
     */
    public final void fetchAthleteName(String[] userNames) {
        String urlString = url("/api/v3/athlete");
        String request_mode = "GET";
        refreshAndExec(null, urlString, request_mode);
        if (response != null) {
            userNames[0] = extractJsonValue("firstname", 0);
            userNames[1] = extractJsonValue("lastname", 0);
            userNames[2] = extractJsonValue("email", 0);
        }
    }

    /**
     * With _code null and more than 300 s left on the token, it just sends the request. Otherwise
     * it exchanges the code (authorization_code grant) or the stored refresh token (refresh_token
     * grant) for new tokens, stores them on the host, and then sends the request. A null urlString
     * performs the token step alone.
     */
    public final void refreshAndExec(String _code, String urlString, String request_mode) {
        Activity context = activity;

        log("");
        log("Strava: refreshAndExec");
        log("code = " + (_code == null ? "null" : "***"));
        log("url = " + urlString);
        log("method = " + request_mode);

        // Example: expiresAt 1000 at now 800 leaves 200 s, which is not above 300, so the token is
        // renewed before the request.
        long remaining = expiresAt - (System.currentTimeMillis() / 1000L);
        log("remaining: " + remaining + " sec");

        if ((_code == null) && (remaining > 300)) {
            log("no refresh necessary");
            if (urlString != null) {
                sendRequest(urlString, request_mode);
            }
            return;
        }
        log("refreshing token");

        boolean isCode = (_code != null);
        String params;

        String errMsg = "";
        int err_flag = 0;

        InputStream inputStream = null;
        HttpURLConnection connection = null;
        ByteArrayOutputStream baos;
        byte[] buffer = new byte[1024];
        byte[] resultBytes = null;

        if (isCode) {
            params = TextUtil.concatStrings("api/v3/oauth/token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=authorization_code&code=", _code);
        } else {
            params = "api/v3/oauth/token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=refresh_token&refresh_token=" + refreshToken;
        }
        String tokenUrl = url("");
        // The token path carries no leading slash, so one is inserted between it and the base
        // address from url("").
        if ((params.length() > 0) && !params.startsWith("/")) {
            params = "/".concat(params);
        }
        tokenUrl = TextUtil.concatStrings(tokenUrl, params);

        if (URLUtil.isValidUrl(tokenUrl)) {
            try {
                connection = (HttpURLConnection) new URL(tokenUrl).openConnection();

                if (connection == null) {
                    err_flag = 1;
                    errMsg = "connection: null";
                } else {
                    // The exchange waits up to 5 s to connect and 10 s to read, and any status
                    // other than 200 counts as failure.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");

                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        err_flag = 1;
                        errMsg = tokenUrl+"\n"+connection.getResponseMessage();
                        connection.disconnect();
                    } else {
                        inputStream = connection.getInputStream();
                        baos = new ByteArrayOutputStream();
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        resultBytes = baos.toByteArray();
                        inputStream.close();
                        baos.close();
                        connection.disconnect();
                        errMsg = "";
                    }
                }
            } catch (Exception e) {
                err_flag = 1;
                errMsg = e.getClass().getName();
            }
        } else {
            err_flag = 1;
            errMsg = TextUtil.concatStrings("Invalid URL: ", tokenUrl);
        }
        // A 200 status that produced no bytes is also treated as a failure.
        if ((err_flag == 0) && (resultBytes == null)) {
            err_flag = 1;
            errMsg = "Http: Empty result.";
        }
        // On any failure, response is cleared and the method returns without sending urlString. A
        // failed code exchange also clears accessToken, while a failed refresh keeps the old
        // tokens.
        if (err_flag != 0) {
            log("Strava: " + errMsg);
            response = null;
            if (isCode) {
                accessToken = "";
            }
            return;
        } else {
            String resultBuffer = (resultBytes == null) ? null : new String(resultBytes);
            // Each token is found by text search: the colon after the key, then the next comma, or
            // '}' when the key is last. The +2 skips the colon and the opening quote and the -1
            // drops the closing quote, so "access_token":"abc", yields abc. A key that is absent
            // leaves the old field value.
            int idx_sta = resultBuffer.indexOf("access_token");
            if (idx_sta != -1) {
                int idx_sp = resultBuffer.indexOf(":", idx_sta);
                int idx_ep = resultBuffer.indexOf(",", idx_sp);
                if (idx_ep == -1) {
                    idx_ep = resultBuffer.indexOf("}", idx_sp);
                }
                accessToken = resultBuffer.substring(idx_sp + 2, idx_ep - 1);
            }

            idx_sta = resultBuffer.indexOf("refresh_token");
            if (idx_sta != -1) {
                int idx_sp = resultBuffer.indexOf(":", idx_sta);
                int idx_ep = resultBuffer.indexOf(",", idx_sp);
                if (idx_ep == -1) {
                    idx_ep = resultBuffer.indexOf("}", idx_sp);
                }
                refreshToken = resultBuffer.substring(idx_sp + 2, idx_ep - 1);
            }

            idx_sta = resultBuffer.indexOf("expires_at\":");
            if (idx_sta != -1) {
                int idx_sp = resultBuffer.indexOf(":", idx_sta);
                int idx_ep = resultBuffer.indexOf(",", idx_sp);
                if (idx_ep == -1) {
                    idx_ep = resultBuffer.indexOf("}", idx_sp);
                }
                // expires_at is numeric, so only the colon is skipped. Integer.parseInt runs
                // outside the try, so a value that is not a plain int throws NumberFormatException
                // to the caller.
                expiresAt = Integer.parseInt(resultBuffer.substring(idx_sp + 1, idx_ep));
            }

            switch(mode) {
                case 0:
                {
                    sTracksInit cx = (sTracksInit) context;
	                cx.stravaAccessToken = accessToken;
	                cx.stravaRefreshToken = refreshToken;
	                cx.stravaExpiresAt = expiresAt;

	                // expiresAt is in seconds and SimpleDateFormat expects milliseconds, hence the
	                // factor of 1000.
	                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	                String time = dateFormat.format(expiresAt * 1000);
	                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	                String date = dateFormat.format(expiresAt * 1000);

	                // An empty access token ends the host update here; the request at the end of
	                // the method is still sent.
	                if (cx.stravaAccessToken.equals("")) {
	                    break;
	                }

	                String[] userNames2 = new String[]{"", "", ""};
	                // The athlete lookup goes through the host's stravaClient. If it fails, the
	                // host shows that client's errorMessage and the config write and notice below
	                // are skipped.
	                cx.stravaClient.fetchAthleteName(userNames2);
	                if (cx.stravaClient.response == null) {
	                    cx.showMessage("Strava Error", cx.stravaClient.errorMessage);
	                } else {
	                    cx.stravaUser = userNames2[0] + " " + userNames2[1];
	                    if (cx.stravaStatusView != null) {
	                        // Background task 5 is started only when the host's status view
	                        // exists.
	                        new BackgroundTask(5, cx).start();
	                    }
	                    cx.writeLog("");
	                    cx.writeLog("strava_update");
	                    cx.writeLog("user_name:     " + cx.stravaUser);
	                    cx.writeLog("access_token:  ***");
	                    cx.writeLog("refresh_token: ***");
	                    cx.writeLog("expires at:    " + date +" "+time);
	                    cx.writeLog("");
	                    cx.writeConfig(true);
	                    cx.showNotice("Strava Token  "+time,false);
	                }
                }
                    break;

                default:
                    // Any non-zero mode treats the host as a TrackListActivity. The toast is
                    // posted to its handler, and the tokens are saved in its prefs under the
                    // strava_ keys with commit(), which writes synchronously.
                    TrackListActivity cx = (TrackListActivity) context;
	                cx.stravaAccessToken = accessToken;
	                cx.stravaRefreshToken = refreshToken;
	                cx.stravaExpiresAt = expiresAt;
	                String ts = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(expiresAt * 1000);

	                String msg = "Strava Token Refresh";
	                msg += "\n"+ts;

                    ToastRunnable cra_toast = new ToastRunnable( new ToastBuilder(cx.self,msg), 1 );
                    cx.handler.post(cra_toast);

                    // write results
                    SharedPreferences.Editor edit = cx.prefs.edit();
                    edit.putString("strava_access_token",  cx.stravaAccessToken);
                    edit.putString("strava_refresh_token", cx.stravaRefreshToken);
                    edit.putLong("strava_expires_at", cx.stravaExpiresAt);
                    edit.commit();
                    break;
            }
        }

        // Sent with the token just obtained; this is also reached after the mode 0 update ends
        // early.
        if (urlString != null) {
            sendRequest(urlString, request_mode);
        }
    }

    /**
     * Overwrites filename in saveDir with data in the default charset plus a trailing newline byte
     * (10). It does nothing while saveDir is null, and an IOException is swallowed, so a failed
     * write goes unreported.
     */
    public final void saveToFile(String filename, String data) {
        if (saveDir == null)
            return;
        File file = new File(saveDir, filename);
        try {
            FileOutputStream out = new FileOutputStream(file);
            byte[] bytes = data.getBytes();
            out.write(bytes);
            out.write(10);
            out.close();
        } catch (IOException ignore) {
        }
    }

    public static String decodeUnicodeEscapes(String source) {
        if (source == null) {
            return null;
        }
        String decoded = "";
        int sta = source.indexOf("\\u");
        // skip escaped "\\u" sequences
        while ((sta > 0) && (source.charAt(sta - 1) == '\\')) {
            sta++;
            sta = source.indexOf("\\u", sta);
        }
        int pos_a = 0;
        while (sta != -1) {
            decoded = TextUtil.newBuilder(decoded).append(source.substring(pos_a, sta)).toString();
            sta += 2;
            pos_a = sta + 4;
            String hexCodeStr = source.substring(sta, pos_a);
            int hexCode = Integer.parseInt(hexCodeStr, 16);
            decoded = TextUtil.newBuilder(decoded).append((char) hexCode).toString();
            sta = source.indexOf("\\u", pos_a);
            while ((sta > 0) && (source.charAt(sta - 1) == '\\')) {
                sta += 1;
                sta = source.indexOf("\\u", sta);
            }
        }
        decoded = TextUtil.newBuilder(decoded).append(source.substring(pos_a)).toString();
        return decoded;
    }
}
