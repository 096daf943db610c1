/*
 * A marker type for answers; ChannelReply adds send, which carries the reply.
 */
package channel;

public interface MethodResult {
}
