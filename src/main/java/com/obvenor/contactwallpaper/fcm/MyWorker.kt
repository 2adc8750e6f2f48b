/*
 * Runs as the background job that the messaging service enqueues for data messages. It only writes
 * a log line and reports success, so WorkManager has nothing to retry.
 */
package com.obvenor.contactwallpaper.fcm

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.core.adslib.sdk.nonecopy.AdsTestUtils

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): ListenableWorker.Result {
        AdsTestUtils.logs(TAG, "Performing long running task in scheduled job")
        return ListenableWorker.Result.success()
    }

    companion object {
        private val TAG = MyWorker::class.java.simpleName
    }
}
