/*
 * Bridges a Flutter app to Android features. One method channel, "android_common", dispatches
 * calls by name to several handlers: SMS helpers, app info, a private SharedPreferences store,
 * system settings screens and DownloadManager downloads. Two event channels carry SMS send and
 * receive events. onAttachedToEngine must run first to create the channels, and onListen stores
 * the sinks that the SMS calls later hand to AlarmReceiver and SmsSender. Every handler reads the
 * activity saved in onAttachedToActivity, which also starts MyService as a foreground service.
 */
package ir.selnovo.android_common

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.service.ServiceAware
import io.flutter.embedding.engine.plugins.service.ServicePluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/** AndroidCommonPlugin */
class AndroidCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ServiceAware, EventChannel.StreamHandler, ActivityAware {
    /**
     * Both event channels use this plugin as their stream handler, so onListen and onCancel tell
     * the streams apart by the string argument Dart passes, not by which channel fired.
     */
    private lateinit var smsSendEventChannel: EventChannel
    private lateinit var smsReceiveEventChannel: EventChannel

    /**
     * Stays null until Dart listens with "SendSMS", and returns to null on cancel; the SMS calls
     * pass whatever value is current, including null.
     */
    private var smsSendSink: EventChannel.EventSink? = null
    private var smsReceiveSink: EventChannel.EventSink? = null

    private lateinit var channel: MethodChannel
    /**
     * lateinit and set in onAttachedToActivity, so any handler that reads it before attachment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Used only to start MyService when an activity attaches.
     */
    private lateinit var serviceIntent: Intent

    // Handles calls arriving on the method channel.
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        Log.d("MethodChannelMethodName", call.method)
        // Falls back to an empty string when the call carries no arguments, so the log line is
        // still written.
        val str = call.arguments?.toString() ?: ""
        Log.d("MethodChannel Arguments", str)
        when (call.method) {
            "ReceiveSMS" -> {
                val phone = call.argument<String?>("phone")
                // phone may be null, and the receive sink is null if Dart has not listened on the
                // receive stream yet.
                AlarmReceiver.getInstance().startListening(activity, smsReceiveSink, phone)
                result.success(null)
            }
            "SendSMS" -> {
                val phone = call.argument<String?>("phone")
                val msg = call.argument<String?>("message")
                SmsSender.getInstance().sendSms(activity, smsSendSink, phone, msg)
                result.success(null)
            }
            "UpdateApp" -> {
                val link = call.argument<String?>("apkLink")
                if (link == null)
                    return
                // Only queues the download; installation happens later in the completion receiver,
                // so success here means "queued", not "installed".
                downloadAndInstallApk(link)
                result.success(null)
            }
            "getPlatformVersion" -> {
                // Shows the package name in a toast as a side effect before replying with the OS
                // release.
                Toast.makeText(activity.applicationContext, activity.applicationContext.packageName, Toast.LENGTH_LONG).show()
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "appVersion" -> {
                result.success(getAppInfo())
            }
            "DownloadFile" -> {
                val url = call.argument<String?>("url")
                // A missing overwrite flag stays null, and downloadFile treats null like false.
                val overwrite = call.argument<Boolean?>("overwrite")
                val fileName = call.argument<String?>("fileName")
                if (url == null || fileName == null)
                    return
                downloadFile(url = url, overwrite = overwrite,
                    fileName = fileName)
                // Replies at once, whether the file was queued or skipped because it already
                // exists; it does not wait for the download.
                result.success(null)
            }
            "ConfigGet" -> {
                val key = call.argument<String?>("key")
                if (key == null)
                    return
                // Absent keys come back as an empty string, so Dart cannot tell a missing key from
                // a stored empty value.
                result.success(getConfig(key = key))
            }
            "ConfigSet" -> {
                val key = call.argument<String?>("key")
                val value = call.argument<String?>("value")
                if (key == null || value == null)
                    return
                // Replies with commit()'s boolean, which is true when the write reached storage.
                result.success(setConfig(key = key, value = value))
            }
            "WifiSettings" -> {
                val asAnotherTask = call.argument<Boolean?>("asAnotherTask")
                // A missing asAnotherTask defaults to false; if the action cannot be launched, the
                // app details page opens instead.
                startSettingsActivity(Settings.ACTION_WIFI_SETTINGS, asAnotherTask = asAnotherTask ?: false)
            }
            "MobileDataSettings" -> {
                val asAnotherTask = call.argument<Boolean?>("asAnotherTask")
                startSettingsActivity(
                    "android.settings.NETWORK_OPERATOR_SETTINGS",
                    asAnotherTask = asAnotherTask ?: false
                )
            }
            "ConfigClear" -> {
                val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
                val writer = sharedPref.edit()
                // Removes every key in Config_Preferences, including DeviceAlarmList and all
                // ConfigSet values.
                writer.clear()
                result.success(writer.commit())
            }
            "AlarmConfigSet" -> {
                val data = call.argument<String?>("data")
                val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
                val writer = sharedPref.edit()
                // SharedPreferences treats a null value as removal, so a call without data deletes
                // DeviceAlarmList.
                writer.putString("DeviceAlarmList", data)
                result.success(writer.commit())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    // Sets up the method channel and the SMS event channels.
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel names are the contract with the Dart side and must match it exactly.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "android_common")

        smsSendEventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "android_common_event/sms_send")
        smsReceiveEventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "android_common_event/sms_receive")

        smsSendEventChannel.setStreamHandler(this)
        smsReceiveEventChannel.setStreamHandler(this)

        channel.setMethodCallHandler(this)
    }

    // Detaches the method channel handler.
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    // Keeps the activity and starts the foreground service.
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        serviceIntent = Intent(activity.applicationContext, MyService::class.java)
        // ContextCompat uses startForegroundService on Android O and later and startService below
        // it; reattaching after a config change does not start it again.
        ContextCompat.startForegroundService(activity.applicationContext, serviceIntent)
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    // Keeps the new activity after reattaching.
    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivity() {}

    /**
     * Only logs and shows a toast; the service binding is not kept.
     */
    override fun onAttachedToService(binding: ServicePluginBinding) {
        Toast.makeText(activity.applicationContext, "hello from service!", Toast.LENGTH_LONG).show()
        Log.d("onAttachedToService", "Log from Attached to service !!! service aware!")
    }

    override fun onDetachedFromService() {
        Log.d("onDetachedFromService", "Log from Detached from service !!! service aware!")
    }

    // Stores the event sink for the requested SMS stream.
    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        Log.d("OnListen Event args", arguments.toString())
        if (arguments == null)
            return
        // The when branch compares by equality, so only the strings "ReceiveSMS" and "SendSMS"
        // store a sink; any other argument is ignored. For example, listening on sms_receive with
        // "SendSMS" fills smsSendSink.
        when (arguments) {
            "ReceiveSMS" -> {
                smsReceiveSink = eventSink
            }
            "SendSMS" -> {
                smsSendSink = eventSink
            }
        }
    }

    // Clears the event sink of the cancelled SMS stream.
    override fun onCancel(arguments: Any?) {
        Log.d("OnCancel Event args", arguments.toString())
        if (arguments == null)
            return
        // Mirrors onListen: the argument string, not the channel, decides which sink is cleared.
        when (arguments) {
            "ReceiveSMS" -> {
                smsReceiveSink = null
            }
            "SendSMS" -> {
                smsSendSink = null
            }
        }
    }

    /**
     * Builds a map for Dart with the keys appName, packageName, version and buildNumber, all read
     * from this app's own PackageInfo.
     */
    private fun getAppInfo(): HashMap<String, String> {
        val data = HashMap<String, String>()
        val pm = activity.packageManager
        val appInfo: PackageInfo = pm.getPackageInfo(
            activity.packageName,
            PackageManager.GET_META_DATA
        )
        data["appName"] = appInfo.applicationInfo.loadLabel(activity.packageManager).toString()
        data["packageName"] = activity.applicationContext.packageName
        data["version"] = appInfo.versionName
        // PackageInfoCompat returns the long version code and folds in versionCodeMajor on Android
        // P and later; for example, versionCode 42 gives "42".
        data["buildNumber"] = PackageInfoCompat.getLongVersionCode(appInfo).toString()
        return data
    }

    /**
     * Fallback target that opens this app's system details page, addressed by a "package:<name>"
     * URI.
     */
    private fun openAppSettings(asAnotherTask: Boolean) {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        if (asAnotherTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    private fun startSettingsActivity(action: String, asAnotherTask: Boolean) {
        try {
            val intent = Intent(action)
            if (asAnotherTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (ex: Exception) {
            openAppSettings(asAnotherTask = asAnotherTask)
        }
    }

    private fun getConfig(key: String): String {
        val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
        // The "" default keeps the result non-null; SharedPreferences throws ClassCastException if
        // the key holds a non-string value.
        return sharedPref.getString(key, "")!!
    }

    private fun setConfig(key: String, value: String): Boolean {
        val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
        val writer = sharedPref.edit()
        writer.putString(key, value)
        return writer.commit()
    }

    private fun downloadAndInstallApk(link: String) {
        // getExternalFilesDir returns null when external storage is unavailable, and in that case
        // nothing is downloaded.
        val path = activity.applicationContext.getExternalFilesDir("/myApk/app.apk")
            ?: return
        val filePath = path.path
        Log.d("Link", link)
        Log.d("path", filePath)
        // Deletes any earlier file at this path before the new download is queued.
        if (path.exists())
            File(filePath).delete()
        val request =
            DownloadManager.Request(Uri.parse(link))
                .setDescription("دانلود نسخه جدید")
                .setTitle("نمونه")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalFilesDir(
                    activity.applicationContext, "myApk",
                    "app.apk"
                )
        val manager =
            activity.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager
        // The id ties the later completion broadcast to this specific download.
        val downloadId =
            manager.enqueue(request)

        val broadcastInstallApk = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // ACTION_DOWNLOAD_COMPLETE also fires for this app's other downloads; those are
                // ignored, and the receiver stays registered until its own id arrives.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                    return
                val installIntent: Intent
                val flags: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.d("Version", "New")
                    val contentUri = FileProvider.getUriForFile(
                        activity,
                        "${activity.applicationContext.packageName}.fileprovider",
                        path
                    )
                    installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.data = contentUri
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    Log.d("Version", "Old")
                    val contentUri = Uri.fromFile(path)
                    installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive"
                    ) // ApkVersion URI (Local)
                    // Older releases accept a plain file URI with the APK MIME type and launch it
                    // in a new task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                installIntent.flags = flags
                activity.startActivity(installIntent)
                // Unregisters after the first matching broadcast, so each call produces at most
                // one install prompt.
                activity.unregisterReceiver(this)
            }
        }
        // Registered on the activity; if that activity is destroyed first, the install step never
        // runs.
        activity.registerReceiver(broadcastInstallApk, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    private fun downloadFile(url: String, overwrite: Boolean?, fileName: String) {
        Log.d("Download Request", url)
        // The target is getExternalFilesDir("/Alarms")/fileName; when storage is unavailable, the
        // path is null and the existence check is skipped.
        val folderPath: File? = activity.applicationContext.getExternalFilesDir("/Alarms")?.let { File(it, fileName) }

        val filePath = folderPath?.path
        if (filePath != null && File(filePath).exists()) {
            // An existing file is kept unless overwrite is true; with overwrite true, it is
            // deleted and downloaded again.
            if (overwrite == null || overwrite == false)
                return
            File(filePath).delete()
        }

        val request =
            DownloadManager.Request(Uri.parse(url))
                .setDescription("دانلود صدای آلارم اپلیکشن نمونه")
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalFilesDir(
                    activity.applicationContext, "/Alarms",
                    fileName
                )
        val manager =
            activity.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager
        // The returned id is discarded, so nothing here learns when or whether this download
        // finishes.
        manager.enqueue(request)
    }
}
