package appset;

import androidx.annotation.Nullable;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AppSetIdResultCallback extends AppSetIdCallbackBase {
    final TaskCompletionSource completionSource;

    @Override
    public final void onResult(Status status, @Nullable zzc idInfo) {
        // A null idInfo is passed along as a null result together with the status.
        TaskUtil.a(status, idInfo != null ? new AppSetIdInfo(idInfo.zzb(), idInfo.zza()) : null, this.completionSource);
    }

    AppSetIdResultCallback(AppSetIdClientImpl appSetIdClientImpl, TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }
}
