/*
 * Consumes count messages from the queue: each message is cast to CountMsgObject, saved through
 * the CountMsgService singleton and then acknowledged. Afterwards the end-of-task extension plugin
 * is notified with the task, subtask and version ids plus the file ids read back for that message.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.sdk.wtc.wtes.business.tie.task.AfterTieTaskEndEvent;
import kd.sdk.wtc.wtes.business.tie.task.TieTaskEndExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

/**
 * 计数消息队列消费者
 */
public class CountMsgConsumer implements MessageConsumer {

	private static final Log LOG = LogFactory.getLog(CountMsgConsumer.class);

	@Override
	public void onMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {
		CountMsgObject countMsgObject = (CountMsgObject)object;
		try {
			LOG.debug("countMsg save start:versionId->{} messageId->{},subTaskId->{}", countMsgObject.getVersionId(), messageId, countMsgObject.getSubTaskId());
			CountMsgService.getInstance().saveMsg(countMsgObject);
		} catch (Exception exp) {
			LOG.warn("consumer except:", exp);
			// A failed save is only logged; the finally block still acknowledges the message and
			// runs the extension, so the message is not redelivered.
			return;
		} finally {
			messageAcker.ack(messageId);
			afterTieTaskEndExt(countMsgObject);
		}
	}

	private void afterTieTaskEndExt(CountMsgObject countMsgObject){
		long start = System.currentTimeMillis();
		try {
			// The file ids are queried inside the callback handed to invokeReplace, so the query
			// runs only when the callback does; any failure is logged and not propagated, and the
			// elapsed time is logged either way.
			WTCPluginProxyFactory.create(TieTaskEndExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.task.TieTaskEndExtPlugin").invokeReplace(extPlugin -> {
				TieTaskEndExtPlugin instance = (TieTaskEndExtPlugin) extPlugin;
				Set<Long> attFileBoIds = CountMsgService.getInstance().queryAttFileBoId(countMsgObject);
				AfterTieTaskEndEvent afterTieTaskEndEvent = new AfterTieTaskEndEvent(countMsgObject.getTaskId(), countMsgObject.getSubTaskId(), countMsgObject.getVersionId(), attFileBoIds);
				instance.afterTieTaskEnd(afterTieTaskEndEvent);
			});
		} catch (Exception e) {
			LOG.warn("TieTaskEndExtPlugin.afterTieTaskEnd error", e);
		} finally {
			long end = System.currentTimeMillis();
			LOG.info("TieTaskEndExtPlugin.afterTieTaskEnd耗时:{}ms", end - start);
		}
	}
}
