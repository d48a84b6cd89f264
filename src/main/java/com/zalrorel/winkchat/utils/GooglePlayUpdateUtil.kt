/*
 * Asks Google Play whether a newer build is available and, if so, starts the in-app update flow
 * from the given activity. With isForce it requests an immediate update. Otherwise it requests a
 * flexible update and registers a state listener that installs the update once the download has
 * finished. Failures of the info request are ignored, and anything thrown while setting up is
 * passed to upload.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.zalrorel.winkchat.utils.extend.upload

object GooglePlayUpdateUtil {

    fun checkAndUpdate(context: Activity, isForce : Boolean){
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(context)
            // The info request is asynchronous, so the update flow starts only inside the success
            // callback, after checkAndUpdate has already returned.
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnFailureListener { }
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (isForce){
                        // The request codes 99999 and 99998 are what the activity receives back in
                        // onActivityResult, which keeps the immediate and flexible flows apart.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE  , context, 99999)
                    }else{
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE  , context, 99998)
                        // One listener instance, so the same object that was registered gets unregistered
                        lateinit var listener: InstallStateUpdatedListener
                        listener = InstallStateUpdatedListener { state ->
                            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                appUpdateManager.unregisterListener(listener)
                                // Unregistering first means no further state callbacks reach this
                                // listener before completeUpdate restarts the app to install the
                                // download.
                                appUpdateManager.completeUpdate()
                            }
                        }
                        appUpdateManager.registerListener(listener)
                    }
                }
            }
        }catch (t: Throwable){
            t.upload()
        }
    }
}
