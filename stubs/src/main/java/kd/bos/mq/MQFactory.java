// Stand-in for the Cosmic platform's MQ factory (kd.bos.mq): in-process queues; publish delivers synchronously to the consumer bound in settings "mq.consumers".
package kd.bos.mq;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MQFactory {

    /** Settings key: JSON object queue name -> fully qualified class name of a MessageConsumer. */
    public static final String CONSUMERS_KEY = "mq.consumers";

    private static final Log LOG = LogFactory.getLog(MQFactory.class);
    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new SimplePublisher(region, queue);
    }

    /** The consumer class name bound to the queue, or null. */
    private String getConsumerClassName(String queue) {
        Object bindings = WTCAppContextHelper.getProjectParams().get(CONSUMERS_KEY);
        if (!(bindings instanceof Map)) {
            return null;
        }
        Object name = ((Map<?, ?>) bindings).get(queue);
        if (name == null || String.valueOf(name).trim().isEmpty()) {
            return null;
        }
        return String.valueOf(name).trim();
    }

    /** What the consumer did with one delivered message. */
    public static final class RecordingAcker implements MessageAcker {
        private final List<String> acked = Collections.synchronizedList(new ArrayList<>());
        private final List<String> discarded = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void ack(String messageId) {
            acked.add(messageId);
        }

        @Override
        public void discard(String messageId) {
            discarded.add(messageId);
        }

        public boolean isAcked(String messageId) {
            return acked.contains(messageId);
        }

        public boolean isDiscarded(String messageId) {
            return discarded.contains(messageId);
        }
    }

    private final class SimplePublisher implements MessagePublisher {
        private final String region;
        private final String queue;
        private volatile boolean closed;

        SimplePublisher(String region, String queue) {
            this.region = region;
            this.queue = queue;
        }

        @Override
        public void publish(Object message) {
            if (closed) {
                throw new IllegalStateException("publisher of queue " + queue + " is closed");
            }
            String messageId = region + "/" + queue + "/" + ID.genLongId();
            String consumerName = getConsumerClassName(queue);
            if (consumerName == null) {
                LOG.warn("MQ: no consumer bound to queue {} (region {}), message {} dropped", queue, region, messageId);
                return;
            }
            MessageConsumer consumer = WTCAppContextHelper.getBean(consumerName, MessageConsumer.class);
            RecordingAcker acker = new RecordingAcker();
            try {
                // The consumer runs on the publishing thread and finishes before publish returns,
                // whereas the platform queue delivers messages asynchronously through a broker;
                // the redelivery flag is always false here.
                consumer.onMessage(message, messageId, false, acker);
            } catch (RuntimeException e) {
                // a consumer's failure does not reach the publisher of a real queue
                LOG.warn("MQ: consumer {} failed on message {} of queue {}", consumerName, messageId, queue, e);
                return;
            }
            if (!acker.isAcked(messageId) && !acker.isDiscarded(messageId)) {
                LOG.warn("MQ: consumer {} neither acked nor discarded message {} of queue {}", consumerName, messageId, queue);
            } else {
                LOG.debug("MQ: message {} of queue {} {} by {}", messageId, queue,
                        acker.isAcked(messageId) ? "acked" : "discarded", consumerName);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
