package com.cyratia.share1.ant;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

import k.u_2;
import k.v_2;

import app.plugin.n_2;

import p0.w_2;

public final class AssetHolder implements l0.e_2 {
    public final Object target;

    public AssetHolder(Object target)
    {
        this.target = target;
    }

    @Override
    public void a(l0.f_2 plugin, k0.d_2 connectionResult, k0.b_2 ANTDeviceState)
    {
        synchronized (((n_2) this.target).d)
        {
            if (((n_2) this.target).a)
            {
                final l0.f_2 previous = ((n_2) this.target).c;
                if (previous != null)
                    previous.g("received device after death");
            }
            else
            {
                final n_2 pluginState = ((n_2) this.target);
                pluginState.c = plugin;
                pluginState.b = true;
                pluginState.e.a(plugin, connectionResult, ANTDeviceState);
            }
        }
    }

    public void copyAsset(final File target, final String assetName)
    {
        final byte[] buf = new byte[1024];

        try
        {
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

        if (read == -1)
            return "";

        return new String(buf ,0 ,read).trim();
    }

    public AssetHolder(final l0.e_2 listener, final int deviceNum)
    {
        this.target = listener;
    }

    public AssetHolder(final Context context)
    {
        this.target = context.getResources().getAssets();
    }

    public AssetHolder(final w_2 source)
    {
        this.target = new ArrayList<>();
    }

    // Picks the window insets builder that fits the platform version.
    public AssetHolder()
    {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30)
        {
            this.target = new k.w_2();
        }
        else if (sdk >= 29)
        {
            this.target = new v_2();
        }
        else
        {
            final u_2 builder = new u_2();
            if (!u_2.i)
            {
                try
                {
                    u_2.h = WindowInsets.class.getDeclaredField("CONSUMED");
                }
                catch (ReflectiveOperationException e)
                {
                    Log.i("WindowInsetsCompat", "Could not retrieve WindowInsets.CONSUMED field", e);
                }
                u_2.i = true;
            }
            final Field consumedField = u_2.h;
            WindowInsets insets = null;
            create:
            {
                if (consumedField != null)
                {
                    try
                    {
                        final WindowInsets consumed = (WindowInsets) consumedField.get(null);
                        if (consumed != null)
                        {
                            insets = new WindowInsets(consumed);
                            break create;
                        }
                    }
                    catch (ReflectiveOperationException e)
                    {
                        Log.i("WindowInsetsCompat", "Could not get value from WindowInsets.CONSUMED field", e);
                    }
                }
                if (!u_2.k_3)
                {
                    try
                    {
                        u_2.j = WindowInsets.class.getConstructor(Rect.class);
                    }
                    catch (ReflectiveOperationException e)
                    {
                        Log.i("WindowInsetsCompat", "Could not retrieve WindowInsets(Rect) constructor", e);
                    }
                    u_2.k_3 = true;
                }
                final Constructor rectConstructor = u_2.j;
                if (rectConstructor != null)
                {
                    try
                    {
                        insets = (WindowInsets) rectConstructor.newInstance(new Rect());
                    }
                    catch (ReflectiveOperationException e)
                    {
                        Log.i("WindowInsetsCompat", "Could not invoke WindowInsets(Rect) constructor", e);
                    }
                }
            }
            builder.f = insets;
            this.target = builder;
        }
    }
}
