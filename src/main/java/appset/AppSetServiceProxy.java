package appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AppSetServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /**
     * Sends transaction code 1 whatever code is passed. Both parcels are recycled in finally, so
     * callers must not touch data afterwards. readException rethrows any exception the remote side
     * reported.
     */
    protected final void transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The interface token is written first so the receiving stub's enforceInterface check accepts
     * the call.
     */
    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    protected AppSetServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        // The token always uses this fixed service descriptor.
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
