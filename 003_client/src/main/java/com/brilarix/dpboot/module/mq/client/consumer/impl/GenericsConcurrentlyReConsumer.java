/*
 * Consumes messages in parallel from a RocketMQ push consumer and hands each decoded object to a
 * handler that must answer whether it succeeded. Callers set the inherited settings and
 * setMessageReConsumer first. Startup then applies the settings, registers a concurrent listener
 * and starts the consumer, and shutdown stops it. The listener decodes each body with the
 * serializer and calls onProcessing. onProcessing turns a non-TRUE answer into an exception, so
 * the batch is reported for later redelivery.
 */
package com.brilarix.dpboot.module.mq.client.consumer.impl;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.brilarix.dpboot.framework.logging.LoggerFactory;
import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageReConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsReConsumer;

import java.util.List;

/**
 * 并发消息消费，处理失败时消息再次消费
 */
public class GenericsConcurrentlyReConsumer<T> extends BaseConsumer
        implements GenericsReConsumer<T> {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to the Kryo serializer. The listener reads this field per message, so a replacement
     * takes effect on the next message and must match how producers encoded the bodies.
     */
    protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer();
    protected GenericsMessageReConsumer<T> messageReConsumer;
    /**
     * setConsumer can replace this instance. Startup configures and starts whichever instance is
     * held then, and shutdown stops whichever is held later, so a swap after startup separates the
     * two.
     */
    protected DefaultMQPushConsumer consumer = new DefaultMQPushConsumer();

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

    public GenericsMessageReConsumer<T> getMessageReConsumer() {
        return this.messageReConsumer;
    }

    @Override
    public void setMessageReConsumer(GenericsMessageReConsumer<T> messageReConsumer) {
        this.messageReConsumer = messageReConsumer;
    }

    public GenericsConcurrentlyReConsumer() {
        this.logger = LoggerFactory.getLogger(GenericsConcurrentlyReConsumer.class);
    }

    /**
     * The handler is checked only after the listener is registered but before start(). A missing
     * handler therefore throws and leaves the push consumer configured but never started.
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

        // 设置消息订阅 topic 与 tag 表达式
        this.consumer.subscribe(this.topic, this.tag);

        // 拉消息的间隔
        this.consumer.setPullInterval(this.pullInterval);

        // 每次从server取回的消息数
        this.consumer.setPullBatchSize(this.pullBatchSize);

        // 消息批量消费的一批消息数量
        this.consumer.setConsumeMessageBatchMaxSize(this.consumeMessageBatchMaxSize);

        // 设置消费消息线程池最大线程数量
        this.consumer.setConsumeThreadMax(this.consumeThreadMax);

        // 设置消费消息线程池最小线程数量
        this.consumer.setConsumeThreadMin(this.consumeThreadMin);


        // 消费回调
        this.consumer.registerMessageListener(new MessageListenerConcurrently() {
            // Called from the consumer thread pool, possibly for several lists at once. Each list
            // carries up to consumeMessageBatchMaxSize messages handled in order, and messages
            // after the first failure are not handled in this call.
            public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> list, ConsumeConcurrentlyContext context) {
                try {
                    for (MessageExt msg : list) {
                        T object = serializer.unserialize(msg.getBody());
                        logger.debug("messageConsumer consume message:" + object);
                        onProcessing(object);// 处理消息
                    }
                } catch (Exception e) {
                    // RECONSUME_LATER sends back the entire list. With a batch of 4 where the
                    // third answers false, the first two, already handled, are redelivered with
                    // the rest, so the handler sees them again.
                    logger.error(
                            "Concurrently Listener catched error:", e);
                    // 如果消费失败则让Consumer稍后重试
                    return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                }
                // 返回消费成功
                return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            }
        });

        // 设置消费模型
        this.consumer.setMessageModel(this.messageModel);

        if (this.messageReConsumer == null) {
            throw new Exception("messageConsumer is null,please set it!");
        }

        // The timestamp is only used in CONSUME_FROM_TIMESTAMP mode, so it is set only then and
        // before start().
        if (ConsumeFromWhere.CONSUME_FROM_TIMESTAMP.equals(this.consumeFromWhere)) {
            this.consumer.setConsumeTimestamp(this.consumeTimestamp);
        }
        this.consumer.start();
        this.logger.info("GenericsConcurrentlyReConsumer[" + this.instanceName + "].startup "
                + ",consumerGroup=[" + this.consumerGroup + "]"
                + ",namesrvAddr=[" + this.namesrvAddr + "]"
                + ",topic=[" + this.topic + "]"
                + ",tag=" + this.tag + "]"
                + ",consumeFromWhere=[" + this.consumeFromWhere + "]"
                + ",vipChannelEnabled=[" + this.vipChannelEnabled + "]"
                + ",pullInterval=[" + this.pullInterval + "]"
                + ",pullBatchSize=[" + this.pullBatchSize + "]"
                + ",consumeMessageBatchMaxSize=[" + this.consumeMessageBatchMaxSize + "]"
                + ",consumeThreadMin=[" + this.consumeThreadMin + "]"
                + ",consumeThreadMax=[" + this.consumeThreadMax + "]"
                + ",consumeTimeout=[" + this.consumeTimeout + "]"
                + ",consumeTimestamp=[" + this.consumeTimestamp + "]"
                + ",messageModel=[" + this.messageModel + "]"
                + ",serializer=[" + this.serializer.getClass().getSimpleName() + "]");
    }

    @Override
    public void shutdown() {
        this.consumer.shutdown();
        this.logger.info("GenericsConcurrentlyReConsumer[" + this.instanceName + "].shutdown "
                + ",consumerGroup=[" + this.consumerGroup + "]"
                + ",namesrvAddr=[" + this.namesrvAddr + "]"
                + ",topic=[" + this.topic + "]"
                + ",tag=[" + this.tag + "]");
    }

    /**
     * The handler type is fixed here, so no instanceof routing is needed. A FALSE or null result
     * is turned into an exception. An exception thrown by onReConsume itself reaches the listener
     * the same way, and either one makes the listener return RECONSUME_LATER.
     */
    public void onProcessing(T task) {
        logger.debug("messageConsumer consume message:" + task);
        Boolean result = messageReConsumer.onReConsume(task);
        if(!Boolean.TRUE.equals(result)){
            throw new RuntimeException("GenericsMessageReConsumer onReConsume return false then revert");
        }
    }
}
