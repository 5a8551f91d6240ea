// Stand-in for the Cosmic platform's MQ publisher (kd.bos.mq): publishes messages to one queue.
package kd.bos.mq;

public interface MessagePublisher extends AutoCloseable {

    void publish(Object message);

    @Override
    void close();
}
