// Stand-in for the Cosmic platform's MQ consumer interface (kd.bos.mq): implemented by the module's queue consumers.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
