/*
 * Wraps a single target whose type depends on the constructor, and each method casts that target
 * to the type it needs. Around a release handle it forwards plugin access results under the
 * handle's lock. Built from a context, it reads or copies assets. Around a listener that also
 * takes cadence, it forwards cadence readings. A method whose cast does not fit the target throws
 * ClassCastException, so a holder must only be used through the methods that match how it was
 * built.
 */
package com.cyratia.share1.ant;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.core.view.WindowInsetsCompat;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;
import com.garmin.fit.Decode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public final class AssetHolder implements AntPluginPcc.IPluginAccessResultReceiver, AntPlusBikeCadencePcc.ICalculatedCadenceReceiver {
    public final Object target;

    public AssetHolder(Object target)
    {
        this.target = target;
    }

    @Override
    public void onResultReceived(AntPluginPcc plugin, RequestAccessResult connectionResult, DeviceState ANTDeviceState)
    {
        // Synchronizing on the handle's d field makes the test of a and the storing of the plugin
        // one step for any code that locks the same object.
        synchronized (((PccReleaseHandle) this.target).d)
        {
            // With a set, the new plugin is neither stored nor forwarded; only a plugin already
            // held in c, if any, gets the after-death message through g.
            if (((PccReleaseHandle) this.target).a)
            {
                final AntPluginPcc previous = ((PccReleaseHandle) this.target).c;
                if (previous != null)
                    previous.g("received device after death");
            }
            else
            {
                // Otherwise the plugin goes into c, b is set, and the result passes on to the
                // handle's e receiver, all still inside the lock.
                final PccReleaseHandle pluginState = ((PccReleaseHandle) this.target);
                pluginState.c = plugin;
                pluginState.b = true;
                pluginState.e.onResultReceived(plugin, connectionResult, ANTDeviceState);
            }
        }
    }

    public void copyAsset(final File target, final String assetName)
    {
        final byte[] buf = new byte[1024];

        try
        {
            // Copies in 1024-byte chunks until read returns -1; any exception ends the copy
            // without reaching the caller, which gets no sign of the failure.
            final InputStream in = ((AssetManager) this.target).open(assetName);

            final OutputStream fos = new FileOutputStream(target);
            int count;
            while ((count = in.read(buf)) != -1)
                fos.write(buf, 0, count);

            in.close();
            fos.close();
        }
        catch (Exception e) { }
    }

    // Reads at most the first 1024 bytes of the asset.
    public String readAsset(final String assetName)
    {
        int read = -1;
        final byte[] buf = new byte[1024];

        try
        {
            final InputStream in = ((AssetManager) this.target).open(assetName);
            read = in.read(buf);
            in.close();
        }
        catch (Exception e) { }

        // A missing or empty asset leaves read at -1 and returns an empty string; otherwise the
        // bytes are decoded with the platform default charset and trimmed.
        if (read == -1)
            return "";

        return new String(buf ,0 ,read).trim();
    }

    /**
     * The listener must also implement the cadence receiver for onCalculatedCadence to work;
     * deviceNum is not kept.
     */
    public AssetHolder(final AntPluginPcc.IPluginAccessResultReceiver listener, final int deviceNum)
    {
        this.target = listener;
    }

    public AssetHolder(final Context context)
    {
        this.target = context.getResources().getAssets();
    }

    public AssetHolder(final Decode source)
    {
        this.target = new ArrayList<>();
    }

    // Picks the window insets builder that fits the platform version.
    public AssetHolder()
    {
        this.target = new WindowInsetsCompat.Builder();
    }

    // the cadence of a cadence sensor goes to the sensor's handler
    @Override
    public void onCalculatedCadence(final BigDecimal rpm)
    {
        ((AntPlusBikeCadencePcc.ICalculatedCadenceReceiver) this.target).onCalculatedCadence(rpm);
    }
}
