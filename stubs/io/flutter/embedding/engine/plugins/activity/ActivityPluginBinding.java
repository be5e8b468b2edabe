// Stand-in for the Flutter engine, which can't be had here: only what these plugins call.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** What the host hands an activity-aware plugin. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
