/*
 * Resets process-wide singletons by reflection before the app's own start runs, so each test's app
 * sees fresh lifecycle, WorkManager, startup, PrefsStore and ad state. The order matters: state is
 * cleared and the package's providers are attached before super.onCreate. Without that, the app's
 * start-up code would reuse objects bound to an earlier test's application.
 */
package com.obvenor.contactwallpaper

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import app.common.PrefsStore
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import dalnerex.DalneRexManager

/**
 * The app as Robolectric hosts it (Robolectric picks "Test" + the manifest's application class). Android starts the
 * manifest's content providers (process lifecycle, WorkManager) before Application.onCreate; Robolectric does not,
 * and keeps the singletons they and the app set up from one test to the next. This starts them afresh for each test's app, in
 * the app's default process (named after the package, as Android names it; Robolectric leaves the name empty).
 */
class TestBaseApplication : BaseApplication() {

    override fun onCreate() {
        val owner = ProcessLifecycleOwner.get()
        // A new registry, zero counters and both "sent" flags true put ProcessLifecycleOwner back
        // in its just-created state, so the app lifecycle starts over from created.
        mapOf("mRegistry" to LifecycleRegistry(owner), "mStartedCounter" to 0, "mResumedCounter" to 0,
            "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        // Nulling these static instances makes WorkManager, AppInitializer and PrefsStore build
        // new ones bound to this test's application.
        listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
            AppInitializer::class.java to "sInstance", PrefsStore::class.java to "instance").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // An earlier test's splash countdown still ticks on its own thread, into the statics this app's splash uses.
        BaseOpenApplication.getAppOpenManager()?.stopCountDown()
        // No navigation ad is loaded until this test's MainActivity loads one with this test's settings.
        DalneRexManager::class.java.getDeclaredField("adLoaded").apply { isAccessible = true }.setBoolean(null, false)
        // Set before the providers are attached, so any code that checks for the default process
        // by name finds a match.
        applicationInfo.processName = packageName
        // Each provider the package declares is built with its no-argument constructor. attachInfo
        // then runs its onCreate, as Android does before Application.onCreate.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        super.onCreate()
    }
}
