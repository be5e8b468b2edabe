// Stand-in for the Flutter engine, which can't be had here: only what these plugins call.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that the host attaches to its activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
