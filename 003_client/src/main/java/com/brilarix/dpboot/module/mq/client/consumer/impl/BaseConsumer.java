/*
 * Holds the settings for one push consumer as bean properties with defaults, so a consumer can be
 * set up by plain setters before it starts. No setter checks its value, and namesrvAddr and topic
 * stay null until set. The class is Serializable, while the static logger is shared by all
 * instances and is left out of any serialized form.
 */
package com.brilarix.dpboot.module.mq.client.consumer.impl;

import com.alibaba.rocketmq.common.UtilAll;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.brilarix.dpboot.framework.logging.Logger;

import java.io.Serializable;

/**
 * 消费者的公共配置,startup时写入客户端
 * <p>默认值同RocketMQ 3.2.6的DefaultMQPushConsumer, namesrvAddr与topic须设置
 */
public class BaseConsumer implements Serializable {

    /**
     * A fixed version id lets serialized settings still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    protected String instanceName = "DEFAULT";
    protected String consumerGroup = "DEFAULT_CONSUMER";
    protected String namesrvAddr;
    protected String topic;
    /**
     * This is the subscription expression; * matches every tag of the topic.
     */
    protected String tag = "*";
    /**
     * The consumeTimestamp below is worked out when each instance is built, not at startup: 1000 *
     * 60 * 30 = 1,800,000 ms, so an object built at 14:00 holds 13:30 in yyyyMMddHHmmss form.
     */
    protected ConsumeFromWhere consumeFromWhere = ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET;
    /** 只在CONSUME_FROM_TIMESTAMP时使用,格式yyyyMMddHHmmss,默认半小时前 */
    protected String consumeTimestamp = UtilAll.timeMillisToHumanString3(System.currentTimeMillis() - (1000 * 60 * 30));
    /**
     * Milliseconds to pause between pulls; 0 pulls again without waiting.
     */
    protected long pullInterval = 0;
    protected int pullBatchSize = 32;
    /**
     * The most messages handed to the handler in one call; 1 passes them one by one.
     */
    protected int consumeMessageBatchMaxSize = 1;
    /**
     * Bounds of the consuming thread pool, 20 to 64 threads by default.
     */
    protected int consumeThreadMin = 20;
    protected int consumeThreadMax = 64;
    /** 3.2.6的客户端没有此设置,只记录在日志中 */
    protected long consumeTimeout;
    /**
     * CLUSTERING gives each message to one consumer of the group; BROADCASTING gives it to every
     * consumer.
     */
    protected MessageModel messageModel = MessageModel.CLUSTERING;
    /** 3.2.6的客户端没有此设置,只记录在日志中 */
    protected boolean vipChannelEnabled;
    /** 静态字段,每个消费者创建时都会重新设置 */
    protected static Logger logger;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public String getNamesrvAddr() {
        return namesrvAddr;
    }

    public void setNamesrvAddr(String namesrvAddr) {
        this.namesrvAddr = namesrvAddr;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ConsumeFromWhere getConsumeFromWhere() {
        return consumeFromWhere;
    }

    public void setConsumeFromWhere(ConsumeFromWhere consumeFromWhere) {
        this.consumeFromWhere = consumeFromWhere;
    }

    public String getConsumeTimestamp() {
        return consumeTimestamp;
    }

    /**
     * The string is stored as given; one not in yyyyMMddHHmmss form is not caught here.
     */
    public void setConsumeTimestamp(String consumeTimestamp) {
        this.consumeTimestamp = consumeTimestamp;
    }

    public long getPullInterval() {
        return pullInterval;
    }

    public void setPullInterval(long pullInterval) {
        this.pullInterval = pullInterval;
    }

    public int getPullBatchSize() {
        return pullBatchSize;
    }

    public void setPullBatchSize(int pullBatchSize) {
        this.pullBatchSize = pullBatchSize;
    }

    public int getConsumeMessageBatchMaxSize() {
        return consumeMessageBatchMaxSize;
    }

    public void setConsumeMessageBatchMaxSize(int consumeMessageBatchMaxSize) {
        this.consumeMessageBatchMaxSize = consumeMessageBatchMaxSize;
    }

    public int getConsumeThreadMin() {
        return consumeThreadMin;
    }

    public void setConsumeThreadMin(int consumeThreadMin) {
        this.consumeThreadMin = consumeThreadMin;
    }

    public int getConsumeThreadMax() {
        return consumeThreadMax;
    }

    public void setConsumeThreadMax(int consumeThreadMax) {
        this.consumeThreadMax = consumeThreadMax;
    }

    public long getConsumeTimeout() {
        return consumeTimeout;
    }

    public void setConsumeTimeout(long consumeTimeout) {
        this.consumeTimeout = consumeTimeout;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public boolean isVipChannelEnabled() {
        return vipChannelEnabled;
    }

    public void setVipChannelEnabled(boolean vipChannelEnabled) {
        this.vipChannelEnabled = vipChannelEnabled;
    }
}
