/*
 * Binder stub that serves the backport service interface for unused-app restriction queries in
 * place of generated AIDL code. The constructor registers the stub as its own local interface
 * under the service descriptor. onTransact then decodes incoming calls: transaction 1 reads a
 * callback binder and passes it to the service's bound implementation, the descriptor query
 * replies with the interface name, and any other code falls through to Binder.
 */
package app.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback;
import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService;
import androidx.core.content.UnusedAppRestrictionsBackportService;

public final class UnusedAppRestrictionsStub extends Binder implements IInterface {
    public final UnusedAppRestrictionsBackportService service;
    @Override
    public final IBinder asBinder() {
        return this;
    }

    public UnusedAppRestrictionsStub(UnusedAppRestrictionsBackportService service) {
        this.service = service;
        // Registering the descriptor lets queryLocalInterface in the same process return this
        // object directly instead of a proxy.
        attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IUnusedAppRestrictionsBackportCallback unusedRestrictionsCallback;
        switch (code) {
            case 1:
                // Rejects parcels written for a different interface by throwing SecurityException.
                data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                IBinder strongBinder = data.readStrongBinder();
                if (strongBinder == null) {
                    unusedRestrictionsCallback = null;
                } else {
                    // A callback from this same process is used as is; a remote one is wrapped in
                    // a proxy by Stub.asInterface.
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
                    if (queryLocalInterface != null && queryLocalInterface instanceof IUnusedAppRestrictionsBackportCallback) {
                        unusedRestrictionsCallback = (IUnusedAppRestrictionsBackportCallback) queryLocalInterface;
                    } else {
                        unusedRestrictionsCallback = IUnusedAppRestrictionsBackportCallback.Stub.asInterface(strongBinder);
                    }
                }
                // A null binder means no callback, so the service is asked only when one was supplied.
                if (unusedRestrictionsCallback != null) {
                    ((IUnusedAppRestrictionsBackportService) service.onBind(null)).isPermissionRevocationEnabledForApp(unusedRestrictionsCallback);
                }
                return true;

            // Answers a descriptor query by writing the interface name, so a caller can check
            // which interface this binder serves.
            case 1598968902:
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
