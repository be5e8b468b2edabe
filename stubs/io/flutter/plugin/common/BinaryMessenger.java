// Stand-in for the Flutter engine, which can't be had here: only what these plugins call.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each channel's handler by name and passes plain Java values, no codec. Its public methods
 * play the Dart side.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /**
     * Calls a method and returns the replies it got: ["success", value], ["error", code, message,
     * details] or ["notImplemented"]; none when the handler does not reply.
     */
    public List<List<Object>> invokeMethod(String channel, String method, Object arguments) {
        List<List<Object>> replies = new ArrayList<>();
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(Arrays.asList("success", result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add(Arrays.asList("error", errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
                replies.add(Arrays.asList("notImplemented"));
            }
        });
        return replies;
    }

    /** Listens to an event channel and returns the list that its events are added to. */
    public List<Object> listen(String channel, Object arguments) {
        List<Object> events = new ArrayList<>();
        streamHandlers.get(channel).onListen(arguments, events::add);
        return events;
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
