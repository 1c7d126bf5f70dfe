// Stand-in for Flutter's messenger: it keeps each channel's handler, and send() does the Dart
// side's part of a method call, handing it to the handler of that channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        handlers.getOrDefault(channel, (unhandled, reply) -> reply.notImplemented()).onMethodCall(call, result);
    }
}
