/*
 * Holds the settings for one producer as bean properties with defaults; namesrvAddr stays null
 * until set, and no setter checks its value.
 */
package com.brilarix.dpboot.module.mq.client.producer.impl;

import com.brilarix.dpboot.framework.logging.Logger;

import java.io.Serializable;

/**
 * 生产者的公共配置,startup时写入客户端
 * <p>默认值同RocketMQ 3.2.6的DefaultMQProducer, namesrvAddr须设置
 */
public class BaseProducer implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String instanceName = "DEFAULT";
	protected String producerGroup = "DEFAULT_PRODUCER";
	protected String namesrvAddr;
	/**
	 * 1024 * 128 = 131072 bytes, that is 128 KB per message.
	 */
	protected int maxMessageSize = 1024 * 128;
	/**
	 * Two retries after a failed send, so up to three attempts.
	 */
	protected int retryTimesWhenSendFailed = 2;
	/**
	 * Milliseconds to wait for one send, 3 seconds.
	 */
	protected int sendMsgTimeout = 3000;
	/** 3.2.6的客户端没有此设置,只记录在日志中 */
	protected boolean vipChannelEnabled;
	/**
	 * An instance field, unlike BaseConsumer's static logger, so each producer keeps its own.
	 */
	protected Logger logger;

	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public String getProducerGroup() {
		return producerGroup;
	}
	public void setProducerGroup(String producerGroup) {
		this.producerGroup = producerGroup;
	}
	public String getNamesrvAddr() {
		return namesrvAddr;
	}
	public void setNamesrvAddr(String namesrvAddr) {
		this.namesrvAddr = namesrvAddr;
	}
	public int getMaxMessageSize() {
		return maxMessageSize;
	}
	public void setMaxMessageSize(int maxMessageSize) {
		this.maxMessageSize = maxMessageSize;
	}
	public int getRetryTimesWhenSendFailed() {
		return retryTimesWhenSendFailed;
	}
	public void setRetryTimesWhenSendFailed(int retryTimesWhenSendFailed) {
		this.retryTimesWhenSendFailed = retryTimesWhenSendFailed;
	}
	public int getSendMsgTimeout() {
		return sendMsgTimeout;
	}
	public void setSendMsgTimeout(int sendMsgTimeout) {
		this.sendMsgTimeout = sendMsgTimeout;
	}
	public boolean isVipChannelEnabled() {
		return vipChannelEnabled;
	}
	public void setVipChannelEnabled(boolean vipChannelEnabled) {
		this.vipChannelEnabled = vipChannelEnabled;
	}
}
