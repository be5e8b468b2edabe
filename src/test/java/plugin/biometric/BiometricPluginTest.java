package plugin.biometric;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.List;

import example.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BiometricPluginTest {
    private final MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void getPlatformVersionAndNothingElse() {
        assertEquals(asList(asList("success", "Android 15")),
                host.messenger.invokeMethod("biometric", "getPlatformVersion", null));
        assertEquals(asList(asList("notImplemented")), host.messenger.invokeMethod("biometric", "authenticate", null));
    }

    @Test
    public void aListenShowsThePromptAndItsOutcomesComeAsEventsUntilCancelled() {
        List<Object> events = host.messenger.listen("biometricAuthenticate", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Fail", "Success"), events);

        events = host.messenger.listen("biometricAuthenticate", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Error"), events);

        events = host.messenger.listen("biometricAuthenticate", null);
        host.messenger.cancel("biometricAuthenticate", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(), events);
    }

    @Test
    public void afterARotationThePromptShowsOnTheNewActivity() {
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        BiometricPlugin plugin = before.get().biometric;
        plugin.onDetachedFromActivityForConfigChanges();
        before.pause().stop().destroy();
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin.onReattachedToActivityForConfigChanges(() -> rotated);
        before.get().messenger.listen("biometricAuthenticate", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }
}
