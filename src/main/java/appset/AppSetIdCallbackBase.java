package appset;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackBase extends AppSetIdCallbackStub implements AppSetIdCallback {
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only code 1 is handled. Returning false lets Binder treat other codes as unknown.
        if (code != 1) {
            return false;
        }
        // Reads Status and then zzc, so the sender must write them in that same order.
        onResult(ParcelHelper.readParcelable(data, Status.CREATOR), ParcelHelper.readParcelable(data, zzc.CREATOR));
        return true;
    }

    public AppSetIdCallbackBase() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }
}
