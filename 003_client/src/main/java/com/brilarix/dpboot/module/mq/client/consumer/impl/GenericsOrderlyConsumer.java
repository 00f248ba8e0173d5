/*
 * Wraps a RocketMQ push consumer and, depending on the compatibility flag, registers either a
 * concurrent listener or an orderly one that handles each queue's messages in sequence. Callers
 * set the inherited settings, a handler and optionally the flag, then call startup. Startup
 * applies the settings, picks and registers the listener, sets threads and message model and
 * starts the consumer, and shutdown stops it. Both listeners decode each body with the serializer
 * and pass it to onProcessing, which lets a GenericsMessageReConsumer handler veto success.
 * Failures come back later in concurrent mode, while orderly mode pauses the affected queue and
 * retries the same messages.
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
import com.brilarix.dpboot.module.mq.client.consumer.GenericsConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageReConsumer;

import java.util.List;

/**
 * 顺序队列消费
 */
public class GenericsOrderlyConsumer<T> extends BaseConsumer
        implements GenericsConsumer<T> {
    private static final long serialVersionUID = 7384748680705018516L;
    protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer();
    /**
     * Created in the constructor, and setConsumer replaces it. Startup and shutdown use whatever
     * instance is held when they run.
     */
    protected DefaultMQPushConsumer consumer;
    protected GenericsMessageConsumer<T> messageConsumer;
    /**
     * Defaults to true, so the orderly listener is used only after setCompatibility(false). The
     * flag is read once in startup, so changing it afterwards does not change the running
     * listener.
     */
    protected Boolean compatibility = true;// true 时使用并发监听器，否则使用顺序监听器

    public DefaultMQPushConsumer getConsumer() {
        return this.consumer;
    }

    public void setConsumer(DefaultMQPushConsumer consumer) {
        this.consumer = consumer;
    }

    public GenericsSerializer<T> getSerializer() {
        return this.serializer;
    }

    public void setSerializer(GenericsSerializer<T> serializer) {
        this.serializer = serializer;
    }

    public GenericsMessageConsumer<T> getMessageConsumer() {
        return this.messageConsumer;
    }

    @Override
    public void setMessageConsumer(GenericsMessageConsumer<T> messageConsumer) {
        this.messageConsumer = messageConsumer;
    }

    public Boolean getCompatibility() {
        return this.compatibility;
    }

    public void setCompatibility(Boolean compatibility) {
        this.compatibility = compatibility;
    }

    public GenericsOrderlyConsumer() {
        this.consumer = new DefaultMQPushConsumer();
        this.logger = LoggerFactory.getLogger(GenericsOrderlyConsumer.class);
    }

    /**
     * The listener is chosen and registered before the handler null check, and the check comes
     * before start(). setMessageConsumer must therefore be called first, or startup throws without
     * starting the consumer.
     */
    @Override
    public void startup() throws Exception {
        this.consumer.setInstanceName(this.instanceName);
        // 消费分组名称
        this.consumer.setConsumerGroup(this.consumerGroup);
        // MQ Server 地址列表
        this.consumer.setNamesrvAddr(this.namesrvAddr);
        // 设置Consumer第一次启动是从队列头部开始消费还是队列尾部开始消费,如果非第一次启动，那么按照上次消费的位置继续消费
        this.consumer.setConsumeFromWhere(this.consumeFromWhere);

        // 拉消息的间隔
        this.consumer.setPullInterval(this.pullInterval);

        // 每次从server取回的消息数
        this.consumer.setPullBatchSize(this.pullBatchSize);

        // 消息批量消费的一批消息数量
        this.consumer.setConsumeMessageBatchMaxSize(this.consumeMessageBatchMaxSize);

        // 设置消息订阅 topic 与 tag 表达式
        this.consumer.subscribe(this.topic, this.tag);

        // 消费回调 设置消费者消息监听器，可以通过返回值来判断是否消息处理完成
        if (this.compatibility) {
            // Concurrent mode gives up per-queue ordering: messages from one queue may be handled
            // on different threads at the same time.
            doCreateConcurrentlyListener();
        } else {
            // Orderly mode keeps each queue's messages in sequence at the cost of pausing that
            // queue whenever a message fails.
            doCreateOrderlyListener();
        }

        // 设置消费消息线程池最大线程数量
        this.consumer.setConsumeThreadMax(this.consumeThreadMax);
        // 设置消费消息线程池最小线程数量
        this.consumer.setConsumeThreadMin(this.consumeThreadMin);

        // 设置消费模型
        this.consumer.setMessageModel(this.messageModel);

        if (this.messageConsumer == null) {
            throw new Exception("messageConsumer is null,please set it!");
        }

        if (ConsumeFromWhere.CONSUME_FROM_TIMESTAMP.equals(this.consumeFromWhere)) {
            this.consumer.setConsumeTimestamp(this.consumeTimestamp);
        }
        this.consumer.start();
        this.logger.info("GenericsOrderlyConsumer[" + this.instanceName + "].startup "
                + ",consumerGroup=[" + this.consumerGroup + "]"
                + ",namesrvAddr=[" + this.namesrvAddr + "]"
                + ",topic=[" + this.topic + "]"
                + ",tag=[" + this.tag + "]"
                + ",consumeFromWhere=[" + this.consumeFromWhere + "]"
                + ",vipChannelEnabled=[" + this.vipChannelEnabled + "]"
                + ",pullInterval=[" + this.pullInterval + "]"
                + ",pullBatchSize=[" + this.pullBatchSize + "]"
                + ",consumeMessageBatchMaxSize=[" + this.consumeMessageBatchMaxSize + "]"
                + ",consumeThreadMin=[" + this.consumeThreadMin + "]"
                + ",consumeThreadMax=[" + this.consumeThreadMax + "]"
                + ",consumeTimeout=[" + this.consumeTimeout + "]"
                + ",compatibility=[" + this.compatibility + "]"
                + ",consumeTimestamp=[" + this.consumeTimestamp + "]"
                + ",messageModel=[" + this.messageModel + "]"
                + ",serializer=[" + this.serializer.getClass().getSimpleName() + "]");
    }

    /**
     * Messages may be handled in parallel across threads. One failure marks the whole list
     * RECONSUME_LATER, so messages handled earlier in the list are delivered again.
     */
    protected void doCreateConcurrentlyListener() {
        this.consumer.registerMessageListener(new MessageListenerConcurrently() {
            public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> list, ConsumeConcurrentlyContext context) {
                try {
                    for (MessageExt msg : list) {
                        T object = serializer.unserialize(msg.getBody());
                        onProcessing(object);
                    }
                } catch (Exception e) {
                    logger.error("Concurrently Listener catched error:", e);
                    return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                }
                return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            }
        });
    }

    /**
     * The orderly listener is called for one queue's messages at a time, in order, so a queue's
     * messages are never handled in parallel.
     */
    protected void doCreateOrderlyListener() {
        this.consumer.registerMessageListener(new MessageListenerOrderly() {
            public ConsumeOrderlyStatus consumeMessage(List<MessageExt> list, ConsumeOrderlyContext context) {
                // 不自动提交
                context.setAutoCommit(false);
                try {
                    for (MessageExt msg : list) {
                        T object = serializer.unserialize(msg.getBody());
                        onProcessing(object);// 处理消息
                    }
                } catch (Exception e) {
                    logger.error("Orderly Listener catched error:", e);
                    // This pauses only this queue and later hands back the same list, so later
                    // messages in that queue wait. With a list of 3 where the second fails, all 3,
                    // including the already handled first one, are processed again in order.
                    return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
                }
                return ConsumeOrderlyStatus.COMMIT;
            }
        });
    }

    @Override
    public void shutdown() {
        this.consumer.shutdown();
        this.logger.info("GenericsOrderlyConsumer[" + this.instanceName + "].shutdown "
                + ",consumerGroup=[" + this.consumerGroup + "]"
                + ",namesrvAddr=[" + this.namesrvAddr + "]"
                + ",topic=[" + this.topic + "]"
                + ",tag=[" + this.tag + "]");
    }

    /**
     * A handler implementing GenericsMessageReConsumer is asked through onReConsume, and anything
     * but Boolean.TRUE, null included, becomes an exception. A plain handler's onConsume signals
     * failure only by throwing. In either mode the exception reaches the active listener and
     * decides retry or suspension.
     */
    public void onProcessing(T task) {
        this.logger.debug("messageConsumer consume message:" + task);
        if (this.messageConsumer instanceof GenericsMessageReConsumer) {
            if (!Boolean.TRUE.equals(((GenericsMessageReConsumer) this.messageConsumer).onReConsume(task))) {
                throw new RuntimeException("GenericsMessageReConsumer onReConsume return false then revert");
            }
        } else {
            this.messageConsumer.onConsume(task);
        }
    }
}
