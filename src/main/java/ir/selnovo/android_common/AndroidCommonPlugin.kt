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
import c1.c_2
import j1.d_2
import j1.j_2
import j1.k_2
import java.io.File

/** AndroidCommonPlugin */
class AndroidCommonPlugin : b1.a_2, k_2.c_2, f1.a_2, d_2.d_3, c1.a_2 {
    private lateinit var smsSendEventChannel: d_2
    private lateinit var smsReceiveEventChannel: d_2

    private var smsSendSink: d_2.b_2? = null
    private var smsReceiveSink: d_2.b_2? = null

    private lateinit var channel: k_2
    private lateinit var activity: Activity
    private lateinit var serviceIntent: Intent

    // Handles calls arriving on the method channel.
    override fun d(
        call: j_2,
        result: k_2.d_2
    ) {
        Log.d("MethodChannelMethodName", call.a)
        val str = call.b?.toString() ?: ""
        Log.d("MethodChannel Arguments", str)
        when (call.a) {
            "ReceiveSMS" -> {
                val phone = call.a<String?>("phone")
                AlarmReceiver.getInstance().startListening(activity, smsReceiveSink, phone)
            }
            "SendSMS" -> {
                val phone = call.a<String?>("phone")
                val msg = call.a<String?>("message")
                SmsSender.getInstance().sendSms(activity, smsSendSink, phone, msg)
            }
            "UpdateApp" -> {
                val link = call.a<String?>("apkLink")
                if (link == null)
                    return
                downloadAndInstallApk(link)
            }
            "getPlatformVersion" -> {
                Toast.makeText(activity.applicationContext, activity.applicationContext.packageName, Toast.LENGTH_LONG).show()
                result.a("Android ${Build.VERSION.RELEASE}")
            }
            "appVersion" -> {
                result.a(getAppInfo())
            }
            "DownloadFile" -> {
                val url = call.a<String?>("url")
                val overwrite = call.a<Boolean?>("overwrite")
                val fileName = call.a<String?>("fileName")
                if (url == null || fileName == null)
                    return
                downloadFile(url = url, overwrite = overwrite,
                    fileName = fileName)
            }
            "ConfigGet" -> {
                val key = call.a<String?>("key")
                if (key == null)
                    return
                result.a(getConfig(key = key))
            }
            "ConfigSet" -> {
                val key = call.a<String?>("key")
                val value = call.a<String?>("value")
                if (key == null || value == null)
                    return
                result.a(setConfig(key = key, value = value))
            }
            "WifiSettings" -> {
                val asAnotherTask = call.a<Boolean?>("asAnotherTask")
                startSettingsActivity(Settings.ACTION_WIFI_SETTINGS, asAnotherTask = asAnotherTask ?: false)
            }
            "MobileDataSettings" -> {
                val asAnotherTask = call.a<Boolean?>("asAnotherTask")
                startSettingsActivity(
                    "android.settings.NETWORK_OPERATOR_SETTINGS",
                    asAnotherTask = asAnotherTask ?: false
                )
            }
            "ConfigClear" -> {
                val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
                val writer = sharedPref.edit()
                writer.clear()
                result.a(writer.commit())
            }
            "AlarmConfigSet" -> {
                val data = call.a<String?>("data")
                val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
                val writer = sharedPref.edit()
                writer.putString("DeviceAlarmList", data)
                result.a(writer.commit())
            }
            else -> {
                result.c()
            }
        }
    }

    // Sets up the method channel and the SMS event channels.
    override fun h(flutterPluginBinding: b1.a_2.b_2) {
        channel = k_2(flutterPluginBinding.b(), "android_common")

        smsSendEventChannel = d_2(flutterPluginBinding.b(), "android_common_event/sms_send")
        smsReceiveEventChannel = d_2(flutterPluginBinding.b(), "android_common_event/sms_receive")

        smsSendEventChannel.d(this)
        smsReceiveEventChannel.d(this)

        channel.e(this)
    }

    // Detaches the method channel handler.
    override fun e(binding: b1.a_2.b_2) {
        channel.e(null)
    }

    // Keeps the activity and starts the foreground service.
    override fun b(binding: c_2) {
        activity = binding.f()
        serviceIntent = Intent(activity.applicationContext, MyService::class.java)
        p.a_2.l(activity.applicationContext, serviceIntent)
    }

    override fun f() {}

    // Keeps the new activity after reattaching.
    override fun i(activityPluginBinding: c_2) {
        activity = activityPluginBinding.f()
    }

    override fun j() {}

    override fun c(binding: f1.b_2) {
        Toast.makeText(activity.applicationContext, "hello from service!", Toast.LENGTH_LONG).show()
        Log.d("onAttachedToService", "Log from Attached to service !!! service aware!")
    }

    override fun g() {
        Log.d("onDetachedFromService", "Log from Detached from service !!! service aware!")
    }

    // Stores the event sink for the requested SMS stream.
    override fun k(arguments: Any?, eventSink: d_2.b_2?) {
        Log.d("OnListen Event args", arguments.toString())
        if (arguments == null)
            return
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
    override fun a(arguments: Any?) {
        Log.d("OnCancel Event args", arguments.toString())
        if (arguments == null)
            return
        when (arguments) {
            "ReceiveSMS" -> {
                smsReceiveSink = null
            }
            "SendSMS" -> {
                smsSendSink = null
            }
        }
    }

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
        data["buildNumber"] = q.a_2.a(appInfo).toString()
        return data
    }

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
        return sharedPref.getString(key, "")!!
    }

    private fun setConfig(key: String, value: String): Boolean {
        val sharedPref = activity.getSharedPreferences("Config_Preferences", Context.MODE_PRIVATE)
        val writer = sharedPref.edit()
        writer.putString(key, value)
        return writer.commit()
    }

    private fun downloadAndInstallApk(link: String) {
        val path = activity.applicationContext.getExternalFilesDir("/myApk/app.apk")
            ?: return
        val filePath = path.path
        Log.d("Link", link)
        Log.d("path", filePath)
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
        manager.enqueue(request)

        val broadcastInstallApk = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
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
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                installIntent.flags = flags
                activity.startActivity(installIntent)
                activity.unregisterReceiver(this)
            }
        }
        activity.registerReceiver(broadcastInstallApk, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    private fun downloadFile(url: String, overwrite: Boolean?, fileName: String) {
        Log.d("Download Request", url)
        val folderPath: File? = activity.applicationContext.getExternalFilesDir("/Alarms/$fileName")

        val filePath = folderPath?.path
        if (filePath != null && File(filePath).exists()) {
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
        manager.enqueue(request)
    }
}
