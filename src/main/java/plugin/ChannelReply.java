/*
 * With one abstract method in all, a lambda can serve as the reply.
 */
package plugin;

import channel.MethodResult;

/**
 * Handed in by the caller of onMethodCall; send takes the reply back to it.
 */
public interface ChannelReply extends MethodResult {
   void send(Object reply);
}
