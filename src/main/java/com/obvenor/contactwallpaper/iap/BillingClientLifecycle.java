/*
 * Connects the app to Google Play Billing, keeps one SkuDetails LiveData and one SkuState LiveData
 * per known SKU, and records the result through AdsTestUtils.setInAppPurchase. The lifecycle
 * callbacks drive it: create builds the client and starts the connection, a successful setup sets
 * connected and queries details and purchases, resume queries purchases again, and destroy ends
 * the connection. Purchase lists come from two places: onPurchasesUpdated after a billing flow, or
 * queryPurchases, which zips the subs and inapp query results on io threads. Both paths go through
 * processPurchases, which checks signatures, acknowledges or consumes, and posts SKU states. A
 * failed or lost connection is retried on the main looper after a delay that doubles up to a cap.
 */
package com.obvenor.contactwallpaper.iap;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.core.adslib.sdk.nonecopy.AdsTestUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BillingClientLifecycle connects to Google Play Billing and monitors purchases.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "BillingLifecycle";

    /**
     * Order follows a purchase's progress; setSkuStateFromPurchase picks the state from the
     * purchase state and isAcknowledged, and setSkuState sets it directly for revoked or
     * acknowledged SKUs.
     */
    private enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Static, so all instances share it; reconnect attempts are posted here, so startConnection
     * always runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Application used to build the billing client.
    private Application application;

    /**
     * SKUs for subscriptions
     */
    private static final List<String> subsSkus =
            Arrays.asList("id_monthly_0905", "id_yearly_0905");

    /*
     * SKUs for consumable in-app products
     */
    private static final List<String> consumableSkus = Collections.emptyList();

    /*
     * SKUs for all in-app products
     */
    public static final List<String> allSkus = Arrays.asList("id_monthly_0905", "id_yearly_0905");

    /**
     * Billing client, connection, cached data
     */
    private BillingClient billingClient;

    /**
     * Data sources and LiveData values
     */
    private Map<String, MutableLiveData<SkuDetails>> skuDetailsMap;
    /**
     * Filled for every entry of allSkus in the constructor and never added to later, so a null
     * lookup is how any SKU outside allSkus is detected and logged as unknown.
     */
    private Map<String, MutableLiveData<SkuState>> skuStateMap;

    /**
     * The shown code only ever posts false here; resume treats null the same as false, so a value
     * that was never set counts as no flow in progress.
     */
    private MutableLiveData<Boolean> billingInProcess;

    /**
     * Time of the last SKU details response.
     */
    private long skuDetailsTimestamp;

    /**
     * Holds purchases whose consume call is still running so the same purchase is not consumed
     * twice; relies on Purchase equality.
     */
    private Set<Purchase> consumingPurchases;

    /**
     * Reconnect delay in milliseconds, doubled after each attempt.
     */
    private long retryDelay;

    /**
     * True only between a successful setup and a disconnect; resume uses it to skip querying
     * before the client can answer.
     */
    private boolean connected;

    /**
     * Pre-creates one empty LiveData per SKU so observers can subscribe before any billing data
     * arrives; retryDelay starts at one second.
     */
    public BillingClientLifecycle(Application application) {
        this.application = application;
        skuDetailsMap = new HashMap<>();
        skuStateMap = new HashMap<>();
        for (String sku : allSkus) {
            skuDetailsMap.put(sku, new MutableLiveData<>());
            skuStateMap.put(sku, new MutableLiveData<>());
        }
        billingInProcess = new MutableLiveData<>();
        consumingPurchases = new HashSet<>();
        retryDelay = 1000L;
    }

    /**
     * Receives purchase events from the Google Play Billing Library & forwards them
     * to the BillingClient
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // The parameter is annotated NonNull, but a null result is still logged and ignored rather
        // than dereferenced.
        if (null == billingResult) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        AdsTestUtils.logs(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Codes 0, 7, 5 and 1 match the OK, already-owned, developer-error and user-canceled cases
        // in the log messages; other codes are only logged by the line above.
        switch (responseCode) {
            case 0:
                if (null == purchases) {
                    AdsTestUtils.logs(TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    // skusNotToUpdate is null here, so SKUs missing from this list keep their
                    // state; only a full query resets missing SKUs to unpurchased.
                    processPurchases(purchases, null);
                }
                break;
            case 7:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case 5:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case 1:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
        }

        // The billing flow is no longer in process
        billingInProcess.postValue(false);
    }

    /**
     * Creates a billing client object to be used throughout the billing session.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        AdsTestUtils.logs(TAG, "ON_CREATE");

        // The listener routes flow results to onPurchasesUpdated; enablePendingPurchases is needed
        // before pending purchases can be delivered.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        if (!billingClient.isReady()) {
            AdsTestUtils.logs(TAG, "BillingClient: Start connection...");
            // The result arrives in onBillingSetupFinished, which queries details and purchases or
            // schedules a reconnect.
            billingClient.startConnection(this);
        }
    }

    /**
     * Re-reads purchases when the screen returns, since purchases may have changed while the app
     * was in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        AdsTestUtils.logs(TAG, "ON_RESUME");

        Boolean billingFlowInProcess = billingInProcess.getValue();


        AdsTestUtils.logs(TAG, "ON_RESUME" + "\tbillingInProcess: " + billingFlowInProcess);
        // Skips the query while a billing flow is marked in process, because that flow reports
        // through onPurchasesUpdated; before setup completes, onBillingSetupFinished does the
        // query instead.
        if (connected && (null == billingFlowInProcess || !billingFlowInProcess)) {
            AdsTestUtils.logs(TAG, "ON_RESUME" + "\tqueryPurchases");
            queryPurchases();
        }
    }

    /**
     * In order to make purchases, you need the {@link SkuDetails} for the item or subscription.
     * This is an asynchronous call that will receive a result in {@link #onSkuDetailsResponse}.
     */
    public void querySkuDetails() {
        AdsTestUtils.logs(TAG, "querySkuDetails");

        // Only the subs type is requested; each response is delivered separately to
        // onSkuDetailsResponse and posted to the LiveData for its SKU.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(Collections.singletonList("id_monthly_0905"))
                .build();

        // Each SKU is requested on its own, so onSkuDetailsResponse is called once per request, and each call
        // overwrites skuDetailsTimestamp.
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);

        skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(Collections.singletonList("id_yearly_0905"))
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    /**
     * Query Google Play Billing for existing subscription and in-app purchases
     * and process the merged result.
     */
    @SuppressLint("CheckResult")
    public void queryPurchases() {
        // Returns without querying if the client is not connected; a later setup or resume
        // triggers the query again.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }

        // zip emits once after both emitters have produced their single list, so the merged result
        // reaches processPurchases only after both async queries have answered. Work runs on io
        // threads, which is why every state change below uses postValue.
        Observable
                .zip(
                        Observable.<List>create(emitter -> querySubsPurchases(emitter)),
                        Observable.<List>create(emitter -> queryInAppPurchases(emitter)),
                        (subs, inapp) -> mergePurchaseLists(subs, inapp)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((purchases) -> onPurchasesQueried(purchases));
    }

    /**
     * Handles the result of acknowledging a purchase.
     *
     * @param purchase Purchase that was acknowledged
     */
    private void onAcknowledgeResponse(Purchase purchase, BillingResult billingResult) {
        // Only on success are the purchase's SKUs marked acknowledged and the purchase flag set to
        // true; on failure the purchase stays unacknowledged, so the next processPurchases pass
        // acknowledges it again.
        if (billingResult.getResponseCode() == 0) {
            // The purchase has been acknowledged.
            for (String sku : purchase.getSkus()) {
                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
            AdsTestUtils.setInAppPurchase(application, true);
        }
    }

    /**
     * The set check and add run before the async call, so a second processPurchases pass that sees
     * the same purchase before the callback returns skips it.
     */
    private void consumePurchase(@NonNull Purchase purchase) {
        // Avoid duplicate handling
        if (consumingPurchases.contains(purchase)) {
            return;
        }
        consumingPurchases.add(purchase);

        // Consume the purchase async
        billingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                (billingResult, s) -> onConsumeFinished(purchase, billingResult, s));
    }

    private void onConsumeFinished(Purchase purchase, BillingResult result, String purchaseToken) {
        // Removed whatever the outcome, so a failed consume can be attempted again the next time
        // the purchase is processed.
        consumingPurchases.remove(purchase);
        if (result.getResponseCode() == 0) {
            AdsTestUtils.logs(TAG, "Consumption successful. Delivering entitlement.");
            AdsTestUtils.setInAppPurchase(application, true);
        } else {
            Log.e(TAG, "Error while consuming: " + result.getDebugMessage());
            AdsTestUtils.logs(TAG, "End consumption flow.");
        }
    }

    /**
     * On failure an empty list is emitted instead of an error, so zip still completes and
     * processPurchases runs with whatever the other query returned.
     */
    private static void emitSubsPurchases(ObservableEmitter emitter,
                                          @NonNull BillingResult billingResult,
                                          List purchaseList) {
        if (billingResult.getResponseCode() == 0) {
            emitter.onNext(purchaseList);
        } else {
            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            emitter.onNext(new ArrayList<>());
        }
        emitter.onComplete();
    }

    /**
     * Same contract as emitSubsPurchases: always exactly one onNext followed by onComplete, so zip
     * gets a value from this side.
     */
    private static void emitInAppPurchases(ObservableEmitter emitter,
                                           @NonNull BillingResult billingResult,
                                           List purchaseList) {
        if (billingResult.getResponseCode() == 0) {
            emitter.onNext(purchaseList);
        } else {
            AdsTestUtils.logs(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            emitter.onNext(new ArrayList<>());
        }
        emitter.onComplete();
    }

    /**
     * Subscription purchases come first, then in-app ones; duplicates are kept as they are.
     */
    private static List mergePurchaseLists(List list1, List list2) throws Exception {
        List listall = new ArrayList<>();
        listall.addAll(list1);
        listall.addAll(list2);
        return listall;
    }

    /**
     * A client that has ended its connection cannot be reused, so create must build a new one
     * before billing is used again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        AdsTestUtils.logs(TAG, "ON_DESTROY");

        if (billingClient.isReady()) {
            AdsTestUtils.logs(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Receives the result from {@link #querySkuDetails()}.
     * <p>
     * Store the SkuDetails and post them in the {@link #skuDetailsMap}.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                     @Nullable List<SkuDetails> skuDetailsList) {
        // Same null guard as onPurchasesUpdated, despite the NonNull annotation.
        if (null == billingResult) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0:
                Log.i(TAG, "onSkuDetailsResponse: BillingClient.BillingResponseCode.OK " + debugMessage);
                // An OK response with no details usually means the requested SKUs are not
                // published, so nothing is posted.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log.e(TAG, "onSkuDetailsResponse: "
                            + "Found null SkuDetails. "
                            + "Check to see if the SKUs you requested are correctly published "
                            + "in the Google Play Console."
                    );
                } else {
                    AdsTestUtils.logs(TAG, skuDetailsList.get(0).getSku());

                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        MutableLiveData<SkuDetails> detailsMutableLiveData =
                                skuDetailsMap.get(sku);
                        // Details for a SKU outside allSkus have no LiveData and are only logged.
                        if (null != detailsMutableLiveData) {
                            detailsMutableLiveData.postValue(skuDetails);
                        } else {
                            Log.e(TAG, "Unknown sku: " + sku);
                        }
                    }
                }
                break;
            case 1:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

        // On success the time since boot is stored; on any other code a fixed negative value is
        // stored.
        if (responseCode == 0) {
            skuDetailsTimestamp = SystemClock.elapsedRealtime();
        } else {
            skuDetailsTimestamp = -14400000L;
        }
    }

    /**
     * Delegates to PurchaseVerifier with the purchase's raw JSON and signature; a false result
     * stops a purchased item from being acknowledged or consumed.
     */
    private boolean isSignatureValid(@NonNull Purchase purchase) {
        return PurchaseVerifier.verify(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * The flag passed to setInAppPurchase ends as the value set for the last purchase in the list.
     * For example, a valid purchased item followed by a pending one gives true, then false, so
     * false is written. A bad signature leaves the flag unchanged, and a null or empty list writes
     * false.
     */
    private void processPurchases(List<Purchase> purchasesList, List<String> skusNotToUpdate) {
        Set<String> updatedSkus = new HashSet<>();
        boolean isDismiss = false;

        if (null != purchasesList) {
            for (Purchase purchase : purchasesList) {
                // First find out which skus are contained in this purchase.
                for (String sku : purchase.getSkus()) {
                    // Unknown SKUs are kept out of updatedSkus, so they can never protect a known
                    // SKU from being reset below.
                    if (null == skuStateMap.get(sku)) {
                        Log.e(TAG, "Unknown SKU " + sku
                                + ". Check to make sure SKU matches SKUS in the Play developer console.");
                    } else {
                        updatedSkus.add(sku);
                    }
                }

                // Only purchased items are verified and acknowledged.
                if (purchase.getPurchaseState() != 1) {
                    setSkuStateFromPurchase(purchase);
                    isDismiss = false;
                } else if (isSignatureValid(purchase)) {
                    isDismiss = true;
                    setSkuStateFromPurchase(purchase);

                    // Determine whether the purchase is a consumable in-app item or a
                    // non-consumable(durable or subscription.)
                    boolean isConsumable = false;

                    // If any consumable SKU is followed by a non-consumable one, the purchase is
                    // treated as non-consumable and falls through to acknowledgment.
                    for (String sku : purchase.getSkus()) {
                        if ((consumableSkus != null)
                                && consumableSkus.size() > 0
                                && consumableSkus.contains(sku)) {
                            // If a purchase contains one consumable SKU, all SKUs
                            // must be consumable.
                            isConsumable = true;
                        } else {
                            if (isConsumable) {
                                Log.e(TAG, "Purchase cannot contain a mixture of consumable"
                                        + "and non-consumable items: " + purchase.getSkus().toString()
                                );
                                isConsumable = false;
                                break;
                            }
                        }
                    }

                    // Consumable items are consumed rather than acknowledged; consuming also
                    // completes the purchase, so only one of the two calls is made.
                    if (isConsumable) {
                        consumePurchase(purchase);
                    }
                    // Acknowledge everything else that is not acknowledged yet.
                    else if (!purchase.isAcknowledged()) {
                        // Acknowledgment runs only for purchases not yet acknowledged; the result
                        // is handled in onAcknowledgeResponse on the callback's thread.
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                                billingResult -> onAcknowledgeResponse(purchase, billingResult));

                    }
                } else {
                    Log.e(TAG,
                            "Invalid signature on purchase. Check to make sure your "
                                    + "public key is correct."
                    );
                }
            }
        } else {
            AdsTestUtils.logs(TAG, "Empty purchase list.");
        }
        // With a full query, each listed SKU that had no purchase is reset. For example, if the
        // query returns only a purchase of id_monthly_0905, id_yearly_0905 is set to
        // SKU_STATE_UNPURCHASED.
        if (null != skusNotToUpdate) {
            // This executes if the calling code passed in a non-null list.
            // If we do not have any purchases for a passed-in SKU. assume that
            // item has been revoked.
            for (String sku : skusNotToUpdate) {
                if (!updatedSkus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }

        AdsTestUtils.logs(TAG, "postValue ON_RESUME:" + isDismiss);
        // Written on every call, including empty lists, so the stored flag always reflects the
        // last processed batch.
        AdsTestUtils.setInAppPurchase(application, isDismiss);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        AdsTestUtils.logs(TAG, "onBillingSetupFinished: " + responseCode + " "
                + billingResult.getDebugMessage());

        // Code 0 means the connection is ready; the delay is reset so a later disconnect starts
        // backing off from one second again.
        if (responseCode == 0) {
            // The billing client is ready. You can query purchases here.

            // Reset the reconnect timer.
            retryDelay = 1000L;

            connected = true;
            querySkuDetails();
            queryPurchases();
        } else {
            // Any other setup code retries through the same backoff as a lost connection.
            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        AdsTestUtils.logs(TAG, "onBillingServiceDisconnected");
        // Cleared before the retry is scheduled, so resume will not query through a dead
        // connection.
        connected = false;
        scheduleReconnect();
    }


    /**
     * The current delay is used before it doubles. Successive failures wait 1000, 2000, 4000 ms
     * and so on up to 512000 ms; the next doubling gives 1024000, which is capped at 900000 ms.
     */
    private void scheduleReconnect() {
        mainHandler.postDelayed(() -> startConnection(), retryDelay);
        retryDelay = Math.min(retryDelay * 2, 900000L);
    }

    private void startConnection() {
        // Reuses the same client and listener; the result again arrives in onBillingSetupFinished
        // or onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    /**
     * Runs inside the Observable's create on an io thread; the callback feeds the subs side of the
     * zip.
     */
    private void querySubsPurchases(ObservableEmitter emitter) throws Exception {
        billingClient.queryPurchasesAsync(
                "subs",
                (billingResult, purchaseList) ->
                        emitSubsPurchases(emitter, billingResult, purchaseList));
    }

    /**
     * Feeds the inapp side of the zip the same way as querySubsPurchases.
     */
    private void queryInAppPurchases(ObservableEmitter emitter) throws Exception {
        billingClient.queryPurchasesAsync(
                "inapp",
                (billingResult, purchaseList) ->
                        emitInAppPurchases(emitter, billingResult, purchaseList));
    }

    private void onPurchasesQueried(List purchasesResult) throws Exception {
        // Passing allSkus makes this a full refresh: any known SKU absent from the merged list is
        // marked unpurchased.
        processPurchases(purchasesResult, allSkus);

    }

    /**
     * Purchase state 1 maps to purchased, or to purchased-and-acknowledged when isAcknowledged is
     * true; 2 maps to pending and 0 to unpurchased, and other values are only logged.
     */
    private void setSkuStateFromPurchase(@NonNull Purchase purchase) {
        for (String purchaseSku : purchase.getSkus()) {
            MutableLiveData<SkuState> skuStateLiveData =
                    skuStateMap.get(purchaseSku);
            if (null == skuStateLiveData) {
                AdsTestUtils.logs(TAG, "setSkuStateFromPurchase\tUnknown SKU " + purchaseSku
                        + ". Check to make sure SKU matches SKUS in the Play developer console.");
            } else {
                switch (purchase.getPurchaseState()) {
                    case 1:
                        if (purchase.isAcknowledged()) {
                            skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        } else {
                            skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
                        }
                        break;
                    case 2:
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
                        break;
                    case 0:
                        skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
                        break;
                    default:
                        Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
        }

    }

    /**
     * Uses postValue so it can be called from billing or io threads; if several posts happen
     * before the main thread runs, observers see only the last one.
     */
    private void setSkuState(@NonNull String sku, SkuState skuState) {
        MutableLiveData<SkuState> skuStateLiveData =
                skuStateMap.get(sku);
        if (null == skuStateLiveData) {
            AdsTestUtils.logs(TAG, "setSkuState\tUnknown SKU " + sku
                    + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLiveData.postValue(skuState);
            AdsTestUtils.logs(TAG, "setSkuState\t" + skuState);
        }
    }
}
