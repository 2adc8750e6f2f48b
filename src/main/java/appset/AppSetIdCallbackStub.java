package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AppSetIdCallbackStub extends Binder implements IInterface {
    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes up to 0x00FFFFFF are user transactions and must carry this interface's token.
        // Higher codes go to Binder's own handling first and fall through to dispatch if it
        // declines them.
        if (code <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Subclasses must override this. The base version throws NullPointerException.
        throw null;
    }

    protected AppSetIdCallbackStub(String descriptor) {
        // Registers this object under the callback descriptor so in-process lookups return it
        // directly.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }
}
