package appset;

import android.os.RemoteException;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ApiCallAdapter implements RemoteCall {
    public final AppSetIdClientImpl client;

    @Override
    public final void accept(Object gmsClient, Object completionSource) throws RemoteException {
        AppSetIdClientImpl appSetIdClientImpl = this.client;
        ((AppSetServiceClient) ((AppSetGmsClient) gmsClient).getService()).fetchAppSetIdInfo(new zza(null, null), new AppSetIdResultCallback(appSetIdClientImpl, (TaskCompletionSource) completionSource));
    }

    public ApiCallAdapter(AppSetIdClientImpl appSetIdClientImpl) {
        this.client = appSetIdClientImpl;
    }
}
