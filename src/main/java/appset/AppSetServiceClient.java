package appset;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.appset.zza;

public final class AppSetServiceClient extends AppSetServiceProxy {
    /**
     * Parcel layout is token, request, then callback binder. The result arrives later through the
     * callback, while the transaction itself only surfaces remote exceptions.
     */
    public final void fetchAppSetIdInfo(zza request, AppSetIdCallback appSetIdCallback) throws RemoteException {
        Parcel data = newRequestParcel();
        ParcelHelper.writeParcelable(data, request);
        ParcelHelper.writeStrongInterface(data, appSetIdCallback);
        transactForResult(1, data);
    }

    AppSetServiceClient(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }
}
