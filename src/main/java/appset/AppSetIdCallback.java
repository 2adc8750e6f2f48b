package appset;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    /**
     * idInfo may be null. Implementations must handle that case.
     */
    void onResult(Status status, @Nullable zzc idInfo) throws RemoteException;
}
