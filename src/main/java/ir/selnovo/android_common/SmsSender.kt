package ir.selnovo.android_common

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import io.flutter.plugin.common.EventChannel

/** Sends an SMS and reports its outcome, "Success" or "Error", on the sink it was handed. */
class SmsSender private constructor() {
    private var sent = 0

    fun sendSms(activity: Activity, sink: EventChannel.EventSink?, phone: String?, message: String?) {
        if (phone == null || message == null)
            return
        // An action of its own for each message, so each outcome reaches the sink of its message once.
        val action = "${activity.packageName}.SMS_SENT.${sent++}"
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                activity.unregisterReceiver(this)
                sink?.success(if (resultCode == Activity.RESULT_OK) "Success" else "Error")
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        else
            activity.registerReceiver(receiver, IntentFilter(action))
        val sentIntent = PendingIntent.getBroadcast(
            activity, 0, Intent(action).setPackage(activity.packageName), PendingIntent.FLAG_IMMUTABLE
        )
        SmsManager.getDefault().sendTextMessage(phone, null, message, sentIntent, null)
    }

    companion object {
        private val instance = SmsSender()

        @JvmStatic
        fun getInstance() = instance
    }
}
