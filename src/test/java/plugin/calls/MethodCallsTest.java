package plugin.calls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.MainActivity;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class MethodCallsTest {
    private final MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void channelMethodCallRepliesStraightToTheChannel() {
        new MethodChannel(host.messenger, "calls").setMethodCallHandler((channelCall, result) -> {
            MethodCall call = new ChannelMethodCall(channelCall, result);
            if (call.hasArgument("volume"))
                call.getResult().success(call.getMethod() + call.argument("volume"));
            else
                call.getResult().error("noVolume", call.getMethod(), null);
        });
        assertEquals(asList(asList("success", "setVolume7")),
                host.messenger.invokeMethod("calls", "setVolume", Map.of("volume", 7)));
        assertEquals(asList(asList("error", "noVolume", "setVolume", null)),
                host.messenger.invokeMethod("calls", "setVolume", Map.of()));
    }

    @Test
    public void aBatchOfMapMethodCallsCollectsResultAndErrorMapsButNoneForSilentCalls() {
        List<Map<String, Object>> batchResults = new ArrayList<>();
        MapMethodCall doubled = new MapMethodCall(Map.of("method", "double", "x", 21), false);
        MapMethodCall silent = new MapMethodCall(Map.of("method", "double", "x", 1), true);
        MapMethodCall unknown = new MapMethodCall(Map.of("method", "halve"), false);
        for (MapMethodCall call : asList(doubled, silent)) {
            call.getResult().success(2 * call.<Integer>argument("x"));
            call.addResultMap(batchResults);
        }
        unknown.getResult().error("unknown", unknown.getMethod(), 7);
        unknown.addErrorMap(batchResults);
        silent.addErrorMap(batchResults);
        assertEquals(asList(Map.of("result", 42), Map.of("error", Map.of("code", "unknown", "message", "halve", "data", 7))),
                batchResults);

        new MethodChannel(host.messenger, "batch").setMethodCallHandler((call, result) -> unknown.sendError(result));
        assertEquals(asList(asList("error", "unknown", "halve", 7)), host.messenger.invokeMethod("batch", "run", null));
    }
}
