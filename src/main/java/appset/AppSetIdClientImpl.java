package appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zze;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.e_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Exposes the app set ID as a Task backed by the remote AppSet service.
 */
public final class AppSetIdClientImpl extends GoogleApi<Api.ApiOptions.NoOptions> implements AppSetIdClient {

    private static final Api.ClientKey<AppSetGmsClient> CLIENT_KEY;

    private static final Api.AbstractClientBuilder<AppSetGmsClient, Api.ApiOptions.NoOptions> CLIENT_FACTORY;

    private static final Api<Api.ApiOptions.NoOptions> API;

    static {
        // The key and factory must exist before the Api object that takes them is built.
        CLIENT_KEY = new Api.ClientKey<>();
        CLIENT_FACTORY = new AppSetClientFactory();
        API = new Api<>("AppSet.API", CLIENT_FACTORY, CLIENT_KEY);
    }

    private final Context context;

    private final e_2 apiAvailability;

    AppSetIdClientImpl(Context context, e_2 apiAvailability) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        this.context = context;
        this.apiAvailability = apiAvailability;
    }

    @Override
    public final Task<AppSetIdInfo> getAppSetIdInfo() {
        // Only a zero result from the apiAvailability check starts the remote call. Any other
        // value fails the task with status 17 without contacting the service.
        if (this.apiAvailability.h(this.context, 212800000) == 0) {
            // With auto-resolve off, a device lacking the required features fails the call instead
            // of trying to obtain them.
            return d(TaskApiCall.builder().setFeatures(zze.zza).run(new ApiCallAdapter(this)).setAutoResolveMissingFeatures(false).setMethodKey(27601)
                    .build());
        }
        return Tasks.forException(new ApiException(new Status(17)));
    }
}
