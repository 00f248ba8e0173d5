package com.brilarix.dpboot.module.mq.client.producer;

import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageQueue;

import java.util.List;

/**
 * MessageQueue选择器
 */
public class MessageQueueSelectorByMod implements MessageQueueSelector {
	
	@Override
	public MessageQueue select(List<MessageQueue> mqs, Message msg,
			Object queueId) {
		// The id must be an Integer. For example, 7 with 4 queues picks index 3, and -1 picks index 3
		// too.
		Integer id = (Integer) queueId;
		int index = Math.floorMod(id, mqs.size());
		return mqs.get(index);
	}

}
