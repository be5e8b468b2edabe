package plugin.calls;

/**
 * A method call as code that handles it sees it: the method name, its arguments, and the sink that
 * takes its outcome.
 */
public abstract class MethodCall {
    public abstract <T> T argument(String key);

    public abstract String getMethod();

    public abstract boolean hasArgument(String key);

    public abstract ResultSink getResult();

    /** A silent call wants no reply; false unless a subclass says otherwise. */
    public boolean isSilent() {
        return false;
    }
}
