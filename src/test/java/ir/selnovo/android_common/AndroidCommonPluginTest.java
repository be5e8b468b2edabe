package ir.selnovo.android_common;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.MainActivity;
import io.flutter.embedding.engine.plugins.service.ServicePluginBinding;

@RunWith(RobolectricTestRunner.class)
public class AndroidCommonPluginTest {
    private final MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

    private List<List<Object>> invoke(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return host.messenger.invokeMethod("android_common", method, arguments);
    }

    private static List<List<Object>> success(Object value) {
        return asList(asList("success", value));
    }

    @Test
    public void loadingStartsMyServiceInTheForeground() {
        Intent started = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void getPlatformVersionToastsThePackageName() {
        assertEquals(success("Android 15"), invoke("getPlatformVersion"));
        assertEquals("ir.selnovo.android_common", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appVersion() {
        assertEquals(success(Map.of("appName", "ir.selnovo.android_common", "packageName", "ir.selnovo.android_common",
                "version", "1.0", "buildNumber", "1")), invoke("appVersion"));
    }

    @Test
    public void configIsStoredReadAndCleared() {
        assertEquals(success(true), invoke("ConfigSet", "key", "volume", "value", "7"));
        assertEquals(success("7"), invoke("ConfigGet", "key", "volume"));
        assertEquals(asList(), invoke("ConfigSet", "key", "mute"));
        assertEquals(success(""), invoke("ConfigGet", "key", "mute"));
        assertEquals(success(true), invoke("AlarmConfigSet", "data", "[07:30]"));
        assertEquals(success("[07:30]"), invoke("ConfigGet", "key", "DeviceAlarmList"));
        assertEquals(success(true), invoke("ConfigClear"));
        assertEquals(success(""), invoke("ConfigGet", "key", "volume"));
    }

    @Test
    public void settingsScreensStartAsANewTaskWhenAsked() {
        invoke("WifiSettings", "asAnotherTask", true);
        Intent wifi = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        assertTrue((wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        invoke("MobileDataSettings", "asAnotherTask", false);
        Intent mobile = shadowOf(host).getNextStartedActivity();
        assertEquals("android.settings.NETWORK_OPERATOR_SETTINGS", mobile.getAction());
        assertEquals(0, mobile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aSettingsScreenThatCannotStartFallsBackToTheAppDetails() throws Exception {
        shadowOf(host.getApplication()).checkActivities(true);
        ComponentName details = new ComponentName(host, "AppDetails");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addDataScheme("package");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(details, filter);
        invoke("WifiSettings", "asAnotherTask", false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:ir.selnovo.android_common", started.getDataString());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        assertEquals(asList(asList("notImplemented")), invoke("Reboot"));
    }

    @Test
    public void sendSmsReportsEachOutcomeWhileListened() throws Exception {
        List<Object> events = host.messenger.listen("android_common_event/sms_send", "SendSMS");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals(success(null), invoke("SendSMS", "phone", "+989120000000", "message", "hello"));
        assertEquals("+989120000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", sms.getLastSentTextMessageParams().getText());
        sms.getLastSentTextMessageParams().getSentIntent().send(host, Activity.RESULT_OK, null);
        invoke("SendSMS", "phone", "+989120000000", "message", "again");
        sms.getLastSentTextMessageParams().getSentIntent().send(host, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Success", "Error"), events);

        host.messenger.cancel("android_common_event/sms_send", "SendSMS");
        invoke("SendSMS", "phone", "+989120000000", "message", "unheard");
        sms.getLastSentTextMessageParams().getSentIntent().send(host, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }

    @Test
    public void receiveSmsSendsTheBodiesFromThePhoneWhileListened() {
        List<Object> events = host.messenger.listen("android_common_event/sms_receive", "ReceiveSMS");
        assertEquals(success(null), invoke("ReceiveSMS", "phone", "+989350000000"));
        invoke("ReceiveSMS", "phone", "+989120000000");
        host.sendBroadcast(sms("989120000000", "wake up"));
        host.sendBroadcast(sms("989350000000", "spam"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("wake up"), events);

        host.messenger.cancel("android_common_event/sms_receive", "ReceiveSMS");
        invoke("ReceiveSMS", "phone", "+989120000000");
        host.sendBroadcast(sms("989120000000", "unheard"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    /** An SMS_RECEIVED broadcast of one GSM SMS-DELIVER PDU from an international number, in UCS-2. */
    private static Intent sms(String digits, String body) {
        StringBuilder pdu = new StringBuilder(String.format("0004%02X91", digits.length()));
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            pdu.append(padded.charAt(i + 1)).append(padded.charAt(i));
        pdu.append("0008").append("62101101000000").append(String.format("%02X", body.length() * 2));
        for (char c : body.toCharArray())
            pdu.append(String.format("%04X", (int) c));
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {bytes}).putExtra("format", "3gpp");
    }

    @Test
    public void updateAppDownloadsTheApkAndOpensItsInstallScreen() {
        ShadowDownloadManager downloads = shadowOf(host.getSystemService(DownloadManager.class));
        assertEquals(asList(), invoke("UpdateApp"));
        assertEquals(0, downloads.getRequestCount());

        assertEquals(success(null), invoke("UpdateApp", "apkLink", "http://localhost/app.apk"));
        invoke("DownloadFile", "url", "http://localhost/tone.mp3", "fileName", "tone.mp3");
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("/myApk/app.apk"));
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://ir.selnovo.android_common.fileprovider/apk/app.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void downloadFileKeepsAFileAlreadyThereUnlessOverwritten() throws Exception {
        ShadowDownloadManager downloads = shadowOf(host.getSystemService(DownloadManager.class));
        assertEquals(success(null), invoke("DownloadFile", "url", "http://localhost/tone.mp3", "fileName", "tone.mp3"));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("tone.mp3", shadowOf(downloads.getRequest(0)).getTitle());
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("/Alarms/tone.mp3"));

        File tone = new File(host.getExternalFilesDir("Alarms"), "tone.mp3");
        assertTrue(tone.createNewFile());
        invoke("DownloadFile", "url", "http://localhost/tone.mp3", "fileName", "tone.mp3", "overwrite", false);
        assertEquals(1, downloads.getRequestCount());
        invoke("DownloadFile", "url", "http://localhost/tone.mp3", "fileName", "tone.mp3", "overwrite", true);
        assertFalse(tone.exists());
        assertEquals(2, downloads.getRequestCount());
    }

    @Test
    public void attachingToAServiceToastsAndDetachingLogs() {
        host.androidCommon.onAttachedToService(new ServicePluginBinding() {});
        assertEquals("hello from service!", ShadowToast.getTextOfLatestToast());
        host.androidCommon.onDetachedFromService();
        assertFalse(ShadowLog.getLogsForTag("onDetachedFromService").isEmpty());
    }
}
