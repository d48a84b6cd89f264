/*
 * Both entry points build the same intent. startService reaches onStartCommand and bindService
 * reaches DownloadBinder.download, and both end in download, which streams the file on a new
 * thread. download writes the response to a file and updates a progress notification keyed by the
 * url's hash. When the file is complete it removes the notification and starts the package
 * installer. A started download stops the service by its start id when it finishes or fails, while
 * a bound caller is unbound instead. Each download call opens its own thread, so several urls can
 * load at once, each with its own notification.
 */
package com.zalrorel.winkchat.serice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.listener.DownloadListener
import com.zalrorel.winkchat.utils.extend.getFileUri
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads the update APK to a file, shows the progress in a notification and opens the installer when the file
 * is complete. startDownload runs it on its own; bindDownload also reports the progress to a listener.
 */
class DownloadService : Service() {

    companion object {
        /**
         * Notification channel id; creating a channel that already exists leaves it unchanged, so
         * each download may create it again.
         */
        private const val CHANNEL = "app_update_download"

        /**
         * Both entry points put these extras, and onStartCommand reads them back under the same
         * keys.
         */
        private fun intentOf(context: Context, url: String, path: String, smallIcon: Int, largeIcon: Int) =
            Intent(context, DownloadService::class.java)
                .putExtra("url", url)
                .putExtra("path", path)
                .putExtra("smallIcon", smallIcon)
                .putExtra("largeIcon", largeIcon)

        /**
         * An empty [path] saves the file under the cache's download folder, named after the url's last segment.
         */
        @JvmStatic
        fun startDownload(context: Context, url: String, path: String, smallIcon: Int, largeIcon: Int) {
            // No outside listener hears progress here; the service only stops itself at the end.
            context.startService(intentOf(context, url, path, smallIcon, largeIcon))
        }

        /**
         * The service stays bound until the download ends; [listener] hears of it on the download thread.
         */
        @JvmStatic
        fun bindDownload(context: Context, url: String, path: String, smallIcon: Int, largeIcon: Int, listener: DownloadListener) {
            // The application context keeps the binding apart from the caller's lifetime, and the
            // same context unbinds it later.
            val appContext = context.applicationContext
            appContext.bindService(intentOf(context, url, path, smallIcon, largeIcon), object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    // The connection itself is captured so the listener below can unbind it.
                    val connection = this
                    (service as DownloadBinder).download(url, path, smallIcon, largeIcon, object : DownloadListener {
                        override fun onProgress(progress: Float) = listener.onProgress(progress)

                        override fun onFinish() {
                            listener.onFinish()
                            // Unbinding when the download ends lets a service that was only bound
                            // be destroyed.
                            appContext.unbindService(connection)
                        }

                        override fun onFailed(e: Exception) {
                            listener.onFailed(e)
                            appContext.unbindService(connection)
                        }
                    })
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }
            }, Context.BIND_AUTO_CREATE)
        }
    }

    inner class DownloadBinder : Binder() {
        fun download(url: String, path: String, smallIcon: Int, largeIcon: Int, listener: DownloadListener?) =
            this@DownloadService.download(url, path, smallIcon, largeIcon, listener)
    }

    private val client = OkHttpClient()

    /**
     * Every bind gets a new binder, and the intent's extras are not read here.
     */
    override fun onBind(intent: Intent?): IBinder = DownloadBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent starts nothing.
        intent ?: return START_NOT_STICKY
        // Missing extras fall back to an empty url and path and to the launcher icon.
        download(intent.getStringExtra("url") ?: "", intent.getStringExtra("path") ?: "",
            intent.getIntExtra("smallIcon", R.mipmap.ic_launcher), intent.getIntExtra("largeIcon", R.mipmap.ic_launcher),
            object : DownloadListener {
                override fun onProgress(progress: Float) {
                }

                // stopSelf with this start id stops the service only if no later start came in, so
                // a second download keeps it running.
                override fun onFinish() = stopSelf(startId)

                override fun onFailed(e: Exception) = stopSelf(startId)
            })
        return START_NOT_STICKY
    }

    private fun download(url: String, path: String, smallIcon: Int, largeIcon: Int, listener: DownloadListener?) {
        // An empty path saves under the cache's download folder: a url ending in /app.apk gives
        // CACHE_DIR/download/app.apk.
        val file = File(if (path.isEmpty()) C.CACHE_DIR + "/download/" + url.substringAfterLast('/') else path)
        // The url's hash keys the notification, so two downloads of the same url share one.
        val notifyId = url.hashCode()
        // Built once on the calling thread, then changed by setProgress on each update.
        val notification = notification(smallIcon, largeIcon)
        Thread {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    // A status outside 2xx or a missing body becomes a failure, handled like any
                    // other exception.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code())
                    // Missing folders are created, and an existing file is overwritten.
                    file.parentFile?.mkdirs()
                    // contentLength is -1 when unknown, and then neither the listener nor the
                    // notification hears of progress.
                    val total = body.contentLength()
                    var read = 0L
                    // -1 is never a percent, so the first buffer always posts the notification.
                    var shown = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                read += n
                                if (total > 0) {
                                    // Runs from 0 to 1: 5 MB read of 10 MB gives 0.5, shown as 50.
                                    val progress = read.toFloat() / total
                                    listener?.onProgress(progress)
                                    // The notification changes once a percent, not once a buffer.
                                    if ((progress * 100).toInt() != shown) {
                                        shown = (progress * 100).toInt()
                                        notify(notifyId, notification.setProgress(100, shown, false))
                                    }
                                }
                            }
                        }
                    }
                }
                // The progress notification is removed before the installer opens.
                NotificationManagerCompat.from(this).cancel(notifyId)
                // This runs on the download thread; if starting the installer throws, the catch
                // deletes the file and reports onFailed.
                install(file)
                listener?.onFinish()
            } catch (e: Exception) {
                // Deleting the file leaves no partial download behind at the target path.
                file.delete()
                NotificationManagerCompat.from(this).cancel(notifyId)
                listener?.onFailed(e)
            }
        }.start()
    }

    private fun notification(smallIcon: Int, largeIcon: Int): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW with no sound keeps the stream of progress updates quiet.
            val channel = NotificationChannel(CHANNEL, getString(R.string.App_Updating), NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            NotificationManagerCompat.from(this).createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(resources, largeIcon))
            .setContentTitle(getString(R.string.App_Updating))
            .setOnlyAlertOnce(true)
    }

    private fun notify(id: Int, builder: NotificationCompat.Builder) =
        NotificationManagerCompat.from(this).notify(id, builder.build())

    private fun install(file: File) {
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the file through the uri that getFileUri returns.
        startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(getFileUri(file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
