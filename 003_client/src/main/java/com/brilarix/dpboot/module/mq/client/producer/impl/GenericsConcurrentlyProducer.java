/*
 * Sends Kryo-serialized objects to RocketMQ through a DefaultMQProducer and leaves the choice of
 * queue to the client. startup copies the producer settings inherited from BaseProducer onto the
 * producer and starts it; this must happen before either send, and shutdown stops it. One send
 * overload reports the outcome as a Boolean and sends asynchronously when given a callback. The
 * other returns the broker's SendResult. Both log a null object, a serialization failure or a send
 * exception and return false or null instead of throwing.
 */
package com.brilarix.dpboot.module.mq.client.producer.impl;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.SendCallback;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.message.Message;
import com.brilarix.dpboot.framework.logging.LoggerFactory;
import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import com.brilarix.dpboot.module.mq.client.producer.GenericsProducer;

public class GenericsConcurrentlyProducer<T> extends BaseProducer implements GenericsProducer<T>{
	
	private static final long serialVersionUID = 2666219508951411023L;

	protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer();
	
	protected DefaultMQProducer producer;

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

	/**
	 * The producer is built here so setProducer can swap it out before startup. The logger is also
	 * assigned here, so it is ready before startup.
	 */
	public GenericsConcurrentlyProducer(){
		producer = new DefaultMQProducer();
		logger = LoggerFactory.getLogger(GenericsConcurrentlyProducer.class);
	}
	
	@Override
	public void startup() throws MQClientException{
		
		producer.setInstanceName(instanceName);
		producer.setProducerGroup(producerGroup);
		producer.setNamesrvAddr(namesrvAddr);
		producer.setMaxMessageSize(maxMessageSize);
		producer.setRetryTimesWhenSendFailed(retryTimesWhenSendFailed);
		producer.setSendMsgTimeout(sendMsgTimeout);
		// The settings above must be applied before start(), and this is the only place the
		// producer is started.
		producer.start();
		
		logger.info("GenericsConcurrentlyProducer["+instanceName+"].startup "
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
		logger.info("GenericsConcurrentlyProducer["+instanceName+"].shutdown "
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
	 *  @param sendCallback 可为空,不为空时呈异步发送状态
	 */
	public Boolean send(String topic, String tag, String keys, T messageObject, SendCallback sendCallback) {
		// A null object is rejected before serialization and logged with a fresh exception, so the
		// log shows the caller's stack trace.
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
		// On the synchronous path, the result is true only when the broker answers SEND_OK. Any
		// other status, such as a flush or slave timeout, yields false even though the broker may
		// have stored the message.
		if(sendCallback==null){
			try{
				result = producer.send(msg);
				logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
				return SendStatus.SEND_OK.equals(result.getSendStatus());
			}catch(Exception ex){
				logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",ex);
				return false;
			}
		}else{
			// On the asynchronous path, true only means the client accepted the message for
			// sending. Whether it was delivered is reported later through sendCallback.
			try{
				producer.send(msg,sendCallback);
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
	 */
	public SendResult send(String topic, String tag, String keys, T messageObject) {
		// Every failure path returns null, so callers must check for null before reading the
		// status. A result that is not null can still carry a status other than SEND_OK.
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
			SendResult result = producer.send(msg);
			logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
			return result;
		}catch(Exception ex){
			logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",ex);
			return null;
		}
	}

}
