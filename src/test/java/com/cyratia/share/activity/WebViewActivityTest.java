/*
 * One Robolectric test checks three things. WebViewActivity loads the URL passed in its "url"
 * extra, and its web view client cancels HTTP authentication requests. Each help page named in the
 * test is also checked to exist under assets/help and to contain an h2 heading.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.HttpAuthHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void helpPageIsLoadedFromTheAppsAssets() throws Exception {
        // as the track list's help button starts it
        String url = "file:///android_asset/help/track_list.html";
        // The "scale" extra is passed as the track list's help button would pass it.
        Intent intent = new Intent().putExtra("url", url).putExtra("scale", 270);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());

        // a host that asks to sign in gets no account: the view was not opened on it
        String[] answer = {null};
        shadowOf(screen.webView).getWebViewClient().onReceivedHttpAuthRequest(screen.webView, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) { answer[0] = user; }
            @Override
            public void cancel() { answer[0] = "cancelled"; }
        }, "other.example", "Restricted");
        assertEquals("cancelled", answer[0]);

        // every help page the app opens is shipped
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String page : new String[] {"index", "config_page", "accounts", "sensors", "track_list",
                "calibration", "map", "appearance"}) {
            // assets.open throws if a page is missing, which fails the test.
            try (InputStream in = assets.open("help/" + page + ".html")) {
                // The page name is the failure message, so a page without an h2 heading is named
                // in the report.
                assertTrue(page, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>"));
            }
        }
    }
}
