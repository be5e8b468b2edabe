package plugin.biometric;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.Executor;

public final class BiometricPlugin implements  FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {
    public  MethodChannel channel;
    public  EventChannel eventChannel;
    /**
     * Also used as the event channel name, so the Dart side must listen on
     * "biometricAuthenticate".
     */
    public final String methodName = "biometricAuthenticate" ;
    public Context context;
    public EventChannel.EventSink eventSink;
    public Activity activity;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.d("-1", "hello!");
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        channel = new MethodChannel(messenger, "biometric");
        eventChannel = new EventChannel(messenger, methodName);
        eventChannel.setStreamHandler(this);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getPlatformVersion".equals(call.method)) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // The application context is used only to obtain the main executor for the prompt
        // callbacks.
        context = this.activity.getApplicationContext();
    }


    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {}

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;

        // Every new listen on the event channel shows a fresh prompt. Its outcome arrives as
        // events on this sink.
        showBiometricPrompt();
        Log.d("OnListen Receive", String.valueOf(arguments) );

    }

    @Override
    public void onCancel(Object arguments) {
        // Cleared so the prompt callbacks drop outcomes once the Dart side stops listening.
        this.eventSink = null;
        Log.d("OnCancel Receive", String.valueOf(arguments) );
    }

    public final void showBiometricPrompt() {

        // Context.getMainExecutor exists only from API 28. Below that, no prompt is shown and no
        // event is ever sent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {

            Executor executor =context.getMainExecutor();

            // Execution Callback for the BiometricPrompt
            BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Every outcome goes through success as a plain string ("Error", "Success",
                    // "Fail"), so the Dart side tells them apart by value.
                    if (eventSink!=null){
                        eventSink.success("Error");
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if (eventSink!=null){
                        eventSink.success("Success");
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // This fires for each unrecognised attempt while the prompt stays open, so
                    // several "Fail" events can come before a final one.
                    super.onAuthenticationFailed();
                    if (eventSink!=null){
                        eventSink.success("Fail");
                    }
                }
            };

            // The host activity must be a FragmentActivity, or this cast throws.
            BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity)activity,executor,callback);

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("نمونه پرداز")
                    .setSubtitle("احراز هویت با اثر انگشت")
                    .setNegativeButtonText("استفاده از رمز عبور")
                    .build();

            biometricPrompt.authenticate(promptInfo);

        }
    }
}
