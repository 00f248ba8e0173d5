/*
 * Sends Kryo-serialized objects to RocketMQ through a DefaultMQProducer. Each message is routed by
 * a MessageQueueSelector and a queueId, so messages sharing an id land on the same queue and keep
 * their order for an orderly consumer. startup applies the inherited producer settings and starts
 * the producer before any send, and shutdown stops it. Each send picks its selector in this order:
 * the argument, then the configured queueSelector, then the modulo selector. It logs a null
 * object, a serialization failure or a send exception and returns false or null instead of
 * throwing.
 */
package com.brilarix.dpboot.module.mq.client.producer.impl;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.client.producer.SendCallback;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.message.Message;
import com.brilarix.dpboot.framework.logging.LoggerFactory;
import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import com.brilarix.dpboot.module.mq.client.producer.GenericsProducer;
import com.brilarix.dpboot.module.mq.client.producer.MessageQueueSelectorByMod;

public class GenericsOrderlyProducer<T> extends BaseProducer implements GenericsProducer<T>{
	
	private static final long serialVersionUID = 2666219508951411023L;

	protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer();
	
	protected DefaultMQProducer producer;
	
	/**
	 * This selector is optional and starts as null. When set, it replaces the modulo selector for
	 * every send that does not pass its own selector.
	 */
	protected MessageQueueSelector queueSelector;
	
	/** 默认有序消息的MessageQueueSelector为按Mod模式 */
	protected MessageQueueSelectorByMod messageQueueModSelector = new MessageQueueSelectorByMod();
	
	public DefaultMQProducer getProducer() {
		return producer;
	}

	public void setProducer(DefaultMQProducer producer) {
		this.producer = producer;
	}

	public GenericsSerializer<T> getSerializer() {
		return serializer;
	}

	public void setSerializer(GenericsSerializer<T> serializer) {
		this.serializer = serializer;
	}

	public MessageQueueSelector getQueueSelector() {
		return queueSelector;
	}

	public void setQueueSelector(MessageQueueSelector queueSelector) {
		this.queueSelector = queueSelector;
	}

	/**
	 * The producer is created eagerly so setProducer can replace it before startup. The logger is
	 * assigned here, so it exists before startup.
	 */
	public GenericsOrderlyProducer(){
		producer = new DefaultMQProducer();
		logger = LoggerFactory.getLogger(GenericsOrderlyProducer.class);
	}
	
	@Override
	public void startup() throws MQClientException{
		
		producer.setInstanceName(instanceName);
		producer.setProducerGroup(producerGroup);
		producer.setNamesrvAddr(namesrvAddr);
		producer.setMaxMessageSize(maxMessageSize);
		producer.setRetryTimesWhenSendFailed(retryTimesWhenSendFailed);
		producer.setSendMsgTimeout(sendMsgTimeout);
		// start() must follow the setters above. Sending before this point fails inside the send
		// methods and is logged as an error.
		producer.start();
		
		logger.info("GenericsOrderlyProducer["+instanceName+"].startup "
				+",producerGroup=[" + producerGroup + "]"
				+ ",namesrvAddr=[" + namesrvAddr + "]"
				+ ",retryTimesWhenSendFailed=[" + retryTimesWhenSendFailed + "]"
				+ ",maxMessageSize=[" + maxMessageSize + "]"
				+ ",sendMsgTimeout=[" + sendMsgTimeout + "]"
				+ ",vipChannelEnabled=["+vipChannelEnabled+"]"
				+ ",serializer=["+serializer.getClass().getSimpleName()+"]"
				);
	}

	@Override
	public void shutdown() {
		producer.shutdown();
		logger.info("GenericsOrderlyProducer["+instanceName+"].shutdown "
				+"producerGroup=[" + producerGroup + "]"
				+",namesrvAddr=[" + namesrvAddr + "]"
				);
	}
	
	/**
	 *  发送消息
	 *  @param topic
	 *  @param tag
	 *  @param keys
	 *  @param messageObject
	 *  @param queueSelector 可为空,默认采用MessageQueueSelectorByMod
	 *  @param queueId
	 *  @param sendCallback 可为空,不为空时呈异步发送状态
	 */
	public Boolean send(String topic, String tag, String keys, T messageObject, MessageQueueSelector queueSelector, Object queueId, SendCallback sendCallback) {
		// With no selector given, the one set by setQueueSelector is used, else the modulo selector,
		// which requires queueId to be an Integer.
		if(queueSelector==null){
			// Only the local parameter is reassigned; the configured field is left alone. So one
			// call's selector never changes the default used by later calls.
			queueSelector = this.queueSelector==null ? messageQueueModSelector : this.queueSelector;
		}
		if(messageObject==null){
			logger.error("can not send null message",new Exception("can not send null message"));
			return false;
		}
		byte[] messageBytes = null;
		try{
			messageBytes = serializer.serialize(messageObject);
		}catch(Exception ex){
			logger.error("serialize object={"+messageObject+"},catched error:",ex);
			return false;
		}
		Message msg = new Message(topic, tag, keys, messageBytes);
		SendResult result = null;
		// On the synchronous path, the result is true only for SEND_OK. If queueId is not an
		// Integer and the modulo selector is in use, the cast inside the selector throws, and this
		// is logged and returned as false.
		if(sendCallback==null){
			try{
				result = producer.send(msg, queueSelector, queueId);
				logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
				return SendStatus.SEND_OK.equals(result.getSendStatus());
			}catch(Exception ex){
				logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",ex);
				return false;
			}
		}else{
			try{
				// True here only means the message was handed to the client asynchronously on the
				// selected queue. Whether it was delivered arrives later through sendCallback.
				producer.send(msg, queueSelector, queueId,sendCallback);
				logger.debug("send message={"+msg+"},object={"+messageObject+"}");
				return true;
			}catch(Exception ex){
				logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",ex);
				return false;
			}
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param topic
	 * @param tag
	 * @param keys
	 * @param messageObject
	 * @param queueSelector 可为空,默认采用MessageQueueSelectorByMod
	 * @param queueId
	 */
	public SendResult send(String topic, String tag, String keys, T messageObject, MessageQueueSelector queueSelector, Object queueId) {
		// This is the same selector fallback as the Boolean overload. For example, with the modulo
		// selector, queueId 10 over 8 queues picks index 2.
		if(queueSelector==null){
			queueSelector = this.queueSelector==null ? messageQueueModSelector : this.queueSelector;
		}
		if(messageObject==null){
			logger.error("can not send null message",new Exception("can not send null message"));
			return null;
		}
		byte[] messageBytes = null;
		try{
			messageBytes = serializer.serialize(messageObject);
		}catch(Exception ex){
			logger.error("serialize object={"+messageObject+"},catched error:",ex);
			return null;
		}
		Message msg = new Message(topic, tag, keys, messageBytes);
		try{
			// The broker's SendResult is passed back unchanged, and null stands for every failure
			// handled here. Callers must check for null before reading the status.
			SendResult result = producer.send(msg, queueSelector, queueId);
			logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
			return result;
		}catch(Exception ex){
			logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",ex);
			return null;
		}
	}

}
