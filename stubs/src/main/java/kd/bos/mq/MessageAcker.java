// Stand-in for the Cosmic platform's MQ acknowledgement handle (kd.bos.mq): the consumer acks or discards a message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void discard(String messageId);
}
