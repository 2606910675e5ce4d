/*
 * Exposes its binder field through asBinder; the result is null until the field is set.
 */
package app.callback;

import android.os.IBinder;
import android.os.IInterface;

public final class UnusedRestrictionsCallback implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
