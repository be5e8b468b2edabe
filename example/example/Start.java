package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the example host under Robolectric and shows both plugins answering on their channels. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String channel : new String[] {"android_common", "biometric"})
            System.out.println(channel + ": " + host.messenger.invokeMethod(channel, "getPlatformVersion", null));
        System.out.println("android_common: " + host.messenger.invokeMethod("android_common", "appVersion", null));
    }
}
