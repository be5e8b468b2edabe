package plugin.calls;

/** Takes the outcome of a {@link MethodCall}. */
public interface ResultSink {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
