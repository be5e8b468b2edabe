// Stand-in for the Flutter engine, which can't be had here: only what these plugins call.
package io.flutter.embedding.engine.plugins.service;

/** A plugin that the host attaches to its service. */
public interface ServiceAware {
    void onAttachedToService(ServicePluginBinding binding);

    void onDetachedFromService();
}
