/*
 * An empty call type that MethodCallHandler receives together with a MethodResult.
 */
package channel;

public class MethodCall {
}
