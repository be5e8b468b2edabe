package ir.selnovo.android_common

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Telephony
import android.telephony.PhoneNumberUtils
import io.flutter.plugin.common.EventChannel

/** Sends the body of each SMS from the phone it listens to as an event on its sink. */
class AlarmReceiver private constructor() : BroadcastReceiver() {
    private var phone: String? = null
    private var sink: EventChannel.EventSink? = null
    private var registeredOn: Context? = null

    /** Listens to the phone's SMS, in place of any phone and sink given before. */
    fun startListening(activity: Activity, sink: EventChannel.EventSink?, phone: String?) {
        this.phone = phone
        this.sink = sink
        // Registered once on the application, which outlives the activity, so each SMS comes once.
        val context = activity.applicationContext
        if (phone == null || registeredOn === context)
            return
        val filter = IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
        else
            context.registerReceiver(this, filter)
        registeredOn = context
    }

    override fun onReceive(context: Context, intent: Intent) {
        val phone = phone ?: return
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (messages.isNotEmpty() && PhoneNumberUtils.compare(context, messages[0].originatingAddress, phone))
            sink?.success(messages.joinToString("") { it.messageBody })
    }

    companion object {
        private val instance = AlarmReceiver()

        @JvmStatic
        fun getInstance() = instance
    }
}
