/*
 * Wraps a RocketMQ push consumer that turns each message body back into an object with a
 * Kryo-backed serializer and hands it to a GenericsMessageReConsumer. Callers fill in the settings
 * inherited from BaseConsumer and call setMessageReConsumer, then call startup. startup copies
 * those settings onto the DefaultMQPushConsumer, registers a concurrent or an orderly listener
 * depending on compatibility, and starts the consumer; shutdown stops it. Both listeners send
 * every message through onProcessing, which turns any answer other than TRUE into an exception, so
 * the whole batch is reported as failed.
 */
package com.brilarix.dpboot.module.mq.client.consumer.impl;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerOrderly;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.brilarix.dpboot.framework.logging.LoggerFactory;
import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageReConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsReConsumer;

import java.util.List;

/**
 * <p>以下Bean必须配置:</p>
 * 
 * <li>messageConsumer</li>
 */
public class GenericsOrderlyReConsumer<T> extends BaseConsumer implements GenericsReConsumer<T> {
	
	private static final long serialVersionUID = 1L;

	/** 序列化 */
	protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer();
	
	/** MQ消费者实例 */
	protected DefaultMQPushConsumer consumer;
	
	/** 消息消费员 */
	protected GenericsMessageReConsumer<T> messageConsumer;

	/** 是否以并发方式消费 */
	protected Boolean compatibility = true;
	
	public DefaultMQPushConsumer getConsumer() {
		return consumer;
	}

	public void setConsumer(DefaultMQPushConsumer consumer) {
		this.consumer = consumer;
	}

	public GenericsSerializer<T> getSerializer() {
		return serializer;
	}

	public void setSerializer(GenericsSerializer<T> serializer) {
		this.serializer = serializer;
	}

	public GenericsMessageReConsumer<T> getMessageConsumer() {
		return messageConsumer;
	}

	@Override
	public void setMessageReConsumer(GenericsMessageReConsumer<T> messageConsumer) {
		this.messageConsumer = messageConsumer;
	}

	public Boolean getCompatibility() {
		return compatibility;
	}

	public void setCompatibility(Boolean compatibility) {
		this.compatibility = compatibility;
	}

	/**
	 * The push consumer is created here so that startup has an instance to configure; setConsumer
	 * can replace it, but only before startup, because startup configures and starts whatever
	 * instance is held at that moment.
	 */
	public GenericsOrderlyReConsumer(){
		consumer = new DefaultMQPushConsumer();
	    this.logger = LoggerFactory.getLogger(GenericsOrderlyReConsumer.class);
	}
	
	@Override
	public void startup() throws Exception{ 
		consumer.setInstanceName(instanceName);
		consumer.setConsumerGroup(consumerGroup);
		consumer.setNamesrvAddr(namesrvAddr);
		consumer.setConsumeFromWhere(consumeFromWhere);
		consumer.setPullInterval(pullInterval);
		consumer.setPullBatchSize(pullBatchSize);
		consumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);
		consumer.subscribe(topic, tag);
		
		// The default of true registers the concurrent listener, and false registers the orderly
		// one. A listener has to be registered before consumer.start() further down, and only one
		// is registered per startup.
		if(compatibility){
			this.doCreateConcurrentlyListener();
		}else{
			this.doCreateOrderlyListener();
		}
		
		consumer.setConsumeThreadMax(consumeThreadMax);
		consumer.setConsumeThreadMin(consumeThreadMin);
		consumer.setMessageModel(messageModel);
		
		// This check runs before consumer.start(), so a missing handler makes startup throw before
		// any message can reach onProcessing. The listener is already registered by this point,
		// but the consumer is not running.
		if(messageConsumer==null){
			throw new Exception("messageConsumer is null,please set it!");
		}
		
		// consumeTimestamp takes effect only when consumption starts from a timestamp. For any
		// other consumeFromWhere value, the configured timestamp is ignored.
		if(ConsumeFromWhere.CONSUME_FROM_TIMESTAMP.equals(consumeFromWhere)){
			consumer.setConsumeTimestamp(consumeTimestamp);
		}

		consumer.start();
		
		logger.info("GenericsOrderlyReConsumer["+instanceName+"].startup "
				+",consumerGroup=[" + consumerGroup + "]"
				+ ",namesrvAddr=[" + namesrvAddr + "]"
				+ ",topic=[" + topic + "]"
				+ ",tag=[" + tag + "]"
				+ ",consumeFromWhere=[" + consumeFromWhere + "]"
				+ ",vipChannelEnabled=["+vipChannelEnabled+"]"
				+ ",pullInterval=["+pullInterval+"]"
				+ ",pullBatchSize=["+pullBatchSize+"]"
				+ ",consumeMessageBatchMaxSize=["+consumeMessageBatchMaxSize+"]"
				+ ",consumeThreadMin=["+consumeThreadMin+"]"
				+ ",consumeThreadMax=["+consumeThreadMax+"]"
				+ ",consumeTimeout=["+consumeTimeout+"]"
				+ ",compatibility=["+compatibility+"]"
				+ ",consumeTimestamp=["+consumeTimestamp+"]"
				+ ",messageModel=["+messageModel+"]"
				+ ",serializer=["+serializer.getClass().getSimpleName()+"]"
				);
	}

	/**
	 * 创建乱序监听器
	 */
	protected void doCreateConcurrentlyListener() {
		consumer.registerMessageListener(new MessageListenerConcurrently() {
            public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
                    ConsumeConcurrentlyContext context) {
                try {
                	// The loop stops at the first failure and the whole batch gets
                	// RECONSUME_LATER, so messages that succeeded earlier in the batch are
                	// delivered again. For example, in a batch of 3 where the second fails, all 3
                	// come back later, and the handler must tolerate repeats.
                	for( MessageExt msg : msgs ){
                		T object = serializer.unserialize(msg.getBody());
                		onProcessing(object);
                	}
                }
                catch (Exception e) {
					logger.error("Concurrently Listener catched error:",e);
                    return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                }
                return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            }
        });
	}

	/**
	 * 创建有序监听器
	 */
	protected void doCreateOrderlyListener() {
		consumer.registerMessageListener(new MessageListenerOrderly() {
			public ConsumeOrderlyStatus consumeMessage(
					List<MessageExt> msgs,
					ConsumeOrderlyContext context) {
				// With auto-commit off, the queue offset moves forward only when COMMIT is
				// returned. A failed batch therefore leaves its offset where it was.
				context.setAutoCommit(false);
				try {
					for (MessageExt msg : msgs) {
						T object = serializer.unserialize(msg.getBody());
						onProcessing(object);
					}
				} catch (Exception e) {
					logger.error("Orderly Listener catched error:",e);
					// Suspending keeps strict order. The same messages are retried on this queue
					// after a pause, and later messages in the queue wait behind them. As in the
					// concurrent listener, earlier successes in the batch are processed again.
					return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
				}
				return ConsumeOrderlyStatus.COMMIT;
			}
		});
	}

	/**
	 * 退出方法
	 */
	@Override
	public void shutdown() {
		consumer.shutdown();
		logger.info("GenericsOrderlyReConsumer["+instanceName+"].shutdown "
				+",consumerGroup=[" + consumerGroup + "]"
				+ ",namesrvAddr=[" + namesrvAddr + "]"
				+ ",topic=[" + topic + "]"
				+ ",tag=[" + tag + "]"
				);
	}

	/**
	 * 类似回调,实现处理逻辑
	 */
	public void onProcessing(T task){
		// Boolean.TRUE.equals treats both null and false as failure. The exception it triggers
		// makes the calling listener report the batch for redelivery.
		Boolean result = messageConsumer.onReConsume(task);
		if(!Boolean.TRUE.equals(result)){
			throw new RuntimeException("GenericsMessageReConsumer onReConsume return false then revert");
		}
	}

}
