package example;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import ir.selnovo.android_common.AndroidCommonPlugin;
import plugin.biometric.BiometricPlugin;

/**
 * The example host: does for both plugins what a Flutter app's FlutterFragmentActivity and plugin
 * registrant do. It attaches them to the engine stand-in, whose messenger plays the Dart side, and
 * to itself.
 */
public class MainActivity extends FragmentActivity {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final AndroidCommonPlugin androidCommon = new AndroidCommonPlugin();
    public final BiometricPlugin biometric = new BiometricPlugin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(messenger);
        androidCommon.onAttachedToEngine(engine);
        biometric.onAttachedToEngine(engine);
        androidCommon.onAttachedToActivity(() -> this);
        biometric.onAttachedToActivity(() -> this);
    }
}
