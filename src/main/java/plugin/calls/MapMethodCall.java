package plugin.calls;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link MethodCall} using a map with String keys referring to arguments,
 * in particular {@code "method"} with {@code String} value holding the method name.
 */
public class MapMethodCall extends MethodCall {
    /**
     * Keys are argument names; the "method" key holds the method name that getMethod reads.
     */
    public final Map<String, Object> arguments;
    /**
     * When true, addErrorMap and addResultMap append nothing, so silent calls leave no entry in a
     * batch result list.
     */
    public final boolean silent;

    public MapMethodCall(Map<String, Object> arguments, boolean silent) {
        this.arguments = arguments;
        this.silent = silent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T argument(String s) {
        // Unchecked cast: a wrong T shows up as a ClassCastException at the caller's assignment,
        // not here. A missing key yields null.
        return (T) arguments.get(s);
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public String getMethod() {
        // Throws ClassCastException if "method" is not a String, and returns null if the key is
        // absent.
        return (String)arguments.get("method");
    }

    @Override
    public boolean hasArgument(String key) {
        // Tells a key mapped to null apart from an absent key, which argument cannot do.
        return arguments.containsKey(key);
    }

    @Override
    public ResultSink getResult() {
        return collector;
    }

    /**
     * One collector per call. success and error only store values, so a later call overwrites an
     * earlier one.
     */
    public final ResultCollector collector = new ResultCollector();

    public class ResultCollector implements ResultSink {

        public Object result;
        public String code;
        public String message;
        public  Object data;

        @Override
        public void success(Object o) {
            result = o;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            data = errorDetails;
        }
    }

    /**
     * Shape is {"error": {"code", "message", "data"}}. Fields stay null if error was never called.
     */
    public Map<String, Object> buildErrorMap(){
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> errorValueMap = new HashMap<>();
        errorValueMap.put("code", collector.code);
        errorValueMap.put("message", collector.message);
        errorValueMap.put("data", collector.data);
        map.put("error", errorValueMap);
        return map;
    }

    public Map<String, Object> buildResultMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("result", collector.result);
        return map;
    }

    public void sendError(MethodChannel.Result methodResult){
        methodResult.error(collector.code, collector.message, collector.data);
    }

    public void addErrorMap(List<Map<String, Object>> batchResults){
        if(!isSilent()){
            batchResults.add(buildErrorMap());
        }
    }

    public void addResultMap(List<Map<String, Object>> batchResults){
        if(!isSilent()){
            batchResults.add(buildResultMap());
        }
    }
}
