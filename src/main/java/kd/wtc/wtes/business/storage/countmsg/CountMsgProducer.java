/*
 * Publishes a message to the count message queue of the wtc region inside a required transaction,
 * creating and closing a publisher on each call.
 */
package kd.wtc.wtes.business.storage.countmsg;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 计数消息队列生产者
 */
public class CountMsgProducer {

	private static final Log LOG = LogFactory.getLog(CountMsgProducer.class);
	private static final String queueName = "wtc_countmsg_queue";

	public static void publish(Object msg) {
		MessagePublisher publisher = MQFactory.get().createSimplePublisher("wtc", queueName);
		TXHandle txHandle = TX.required();
		try {
			LOG.debug("CountMsgProducer publish message");
			publisher.publish(msg);
		} catch (Exception e) {
			LOG.warn("CountMsgProducer publish message error", e);
			// A publish failure marks the transaction for rollback and is only logged, so the
			// caller receives no exception.
			txHandle.markRollback();
		} finally {
			publisher.close();
			txHandle.close();
		}
	}


}
