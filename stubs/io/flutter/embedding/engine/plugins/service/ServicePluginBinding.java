// Stand-in for the Flutter engine, which can't be had here: only what these plugins call.
package io.flutter.embedding.engine.plugins.service;

/** What the host hands a service-aware plugin; these plugins read nothing from it. */
public interface ServicePluginBinding {
}
