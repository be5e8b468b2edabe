package plugin.calls;

import io.flutter.plugin.common.MethodChannel;

/**
 * Implementation of {@link MethodCall} using a {@link plugin.calls.MethodCall} object.
 *
 */
public class ChannelMethodCall extends MethodCall {
    public final io.flutter.plugin.common.MethodCall call;
    public final ForwardingResult forwarder;

    public ChannelMethodCall(io.flutter.plugin.common.MethodCall call, MethodChannel.Result result) {
        this.call = call;
        // Wrapped once here, so every getResult call returns this same forwarder.
        this.forwarder = new ForwardingResult(result);
    }

    @Override
    public <T> T argument(String key) {
        return call.argument(key);
    }

    @Override
    public String getMethod() {
        return call.method;
    }

    @Override
    public boolean hasArgument(String key) {
        return call.hasArgument(key);
    }

    @Override
    public ResultSink getResult() {
        return forwarder;
    }

    /**
     * Passes each outcome straight to the channel result and stores nothing, unlike the map-based
     * collector.
     */
    public class ForwardingResult implements ResultSink{

        public final MethodChannel.Result result;

        public ForwardingResult(MethodChannel.Result result){
            this.result = result;
        }
        @Override
        public void success(Object o) {
            result.success(o);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            result.error(errorCode, errorMessage, errorDetails);
        }
    }
}
