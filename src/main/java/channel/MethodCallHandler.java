/*
 * Receives one MethodCall together with the MethodResult through which it is answered.
 */
package channel;

public interface MethodCallHandler {
   void onMethodCall(MethodCall call, MethodResult result);
}
