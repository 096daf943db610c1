// Stand-in for Flutter's BinaryMessenger: it keeps each channel's handler under the channel's name and
// delivers the host's method calls to it, in place of the Flutter engine's messages.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // A channel with no handler answers notImplemented, as Flutter does.
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Flutter's messenger sends encoded ByteBuffers; here the MethodCall goes straight to the
        // handler.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
