/*
 * Sends objects as RocketMQ transactional messages. Each object is serialized to bytes (Kryo by
 * default), wrapped in a Message with the given topic, tag and keys, and passed to
 * sendMessageInTransaction together with the local transaction executer and a caller argument.
 * startup copies the inherited connection settings and the check-pool settings onto the held
 * TransactionMQProducer, then starts it only when both checkListener and localExecuter are set, so
 * the setters must be called before startup. send reduces the outcome to a Boolean, while
 * sendAndResult returns the full result or null.
 */
package com.brilarix.dpboot.module.mq.client.producer.impl;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.LocalTransactionExecuter;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.client.producer.TransactionCheckListener;
import com.alibaba.rocketmq.client.producer.TransactionMQProducer;
import com.alibaba.rocketmq.client.producer.TransactionSendResult;
import com.alibaba.rocketmq.common.message.Message;
import com.brilarix.dpboot.framework.logging.LoggerFactory;
import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import com.brilarix.dpboot.module.mq.client.producer.GenericsProducer;

/**
 * 负责事务消息的发送
 * <p>默认使用kryo序列化
 * @param <T> 消息对象类型
 */
public class GenericsTransactionProducer<T> extends BaseProducer implements GenericsProducer<T>{

	private static final long serialVersionUID = -2674311077278322274L;
	
	/**
	 * Default serializer from GenericsKryoFactory. Replace it through setSerializer before
	 * sending. startup logs its class name, so a null serializer makes startup throw after the
	 * producer has started.
	 */
	protected GenericsSerializer<T> serializer = new GenericsKryoFactory().getSerializer(); 
	protected TransactionMQProducer producer;
	protected LocalTransactionExecuter localExecuter;
	protected TransactionCheckListener checkListener;
	/**
	 * The check-pool defaults are copied onto the producer only inside startup, so changing them
	 * after startup has no effect.
	 */
	protected int checkThreadPoolMinSize = 2;
	protected int checkThreadPoolMaxSize = 2;
	protected int checkRequestHoldMax = 2000;
	
	public TransactionMQProducer getProducer() {
		return producer;
	}
	/**
	 * Replaces the producer built in the constructor. Call it before startup, because startup
	 * configures and starts whichever producer is held at that moment.
	 */
	public void setProducer(TransactionMQProducer producer) {
		this.producer = producer;
	}
	public LocalTransactionExecuter getLocalExecuter() {
		return localExecuter;
	}
	public void setLocalExecuter(LocalTransactionExecuter localExecuter) {
		this.localExecuter = localExecuter;
	}
	public TransactionCheckListener getCheckListener() {
		return checkListener;
	}
	public void setCheckListener(TransactionCheckListener checkListener) {
		this.checkListener = checkListener;
	}
	public GenericsSerializer<T> getSerializer() {
		return serializer;
	}
	public void setSerializer(GenericsSerializer<T> serializer) {
		this.serializer = serializer;
	}
	
	public int getCheckThreadPoolMinSize() {
		return checkThreadPoolMinSize;
	}
	public void setCheckThreadPoolMinSize(int checkThreadPoolMinSize) {
		this.checkThreadPoolMinSize = checkThreadPoolMinSize;
	}
	public int getCheckThreadPoolMaxSize() {
		return checkThreadPoolMaxSize;
	}
	public void setCheckThreadPoolMaxSize(int checkThreadPoolMaxSize) {
		this.checkThreadPoolMaxSize = checkThreadPoolMaxSize;
	}
	public int getCheckRequestHoldMax() {
		return checkRequestHoldMax;
	}
	public void setCheckRequestHoldMax(int checkRequestHoldMax) {
		this.checkRequestHoldMax = checkRequestHoldMax;
	}
	public GenericsTransactionProducer(){
		super();
		// A default producer exists from construction, so startup and shutdown work even if
		// setProducer is never called.
		producer = new TransactionMQProducer();
		logger = LoggerFactory.getLogger(GenericsTransactionProducer.class);
	}
	
	/**
	 * 配置并启动producer,checkListener或localExecuter未设置时不启动
	 * <ul>
	 * <li>可通过setProducer自定义producer
	 * </ul>
	 */
	@Override
	public void startup() throws MQClientException{
		// The settings are applied before the null checks, so after an early return the producer
		// is configured but not started.
		producer.setInstanceName(instanceName);
		producer.setProducerGroup(producerGroup);
		producer.setNamesrvAddr(namesrvAddr);
		producer.setMaxMessageSize(maxMessageSize);
		producer.setRetryTimesWhenSendFailed(retryTimesWhenSendFailed);
		producer.setSendMsgTimeout(sendMsgTimeout);
		producer.setTransactionCheckListener(checkListener);
		producer.setCheckThreadPoolMinSize(checkThreadPoolMinSize);
		producer.setCheckThreadPoolMaxSize(checkThreadPoolMaxSize);
		producer.setCheckRequestHoldMax(checkRequestHoldMax);
		
		// A missing checkListener or localExecuter is only logged, and the method returns
		// normally. The caller gets no exception, and later sends go to a producer that was never
		// started.
		if(checkListener == null){
			logger.error("checkListener can be null,please set it!",new Exception("checkListener can be null,please set it!"));
			return;
		}
		if(localExecuter == null){
			logger.error("localExecuter can be null,please set it!",new Exception("localExecuter can be null,please set it!"));
			return;
		}
		
		// Reached only when both the check listener and the executer are present.
		producer.start();
		
		logger.info("GenericsTransactionProducer["+instanceName+"].startup "
				+",producerGroup=["+producerGroup+"]"
				+",namesrvAddr=["+namesrvAddr+"]"
				+",retryTimesWhenSendFailed=["+retryTimesWhenSendFailed+"]"
				+",maxMessageSize=["+maxMessageSize+"]"
				+",sendMsgTimeout=["+sendMsgTimeout+"]"
				+",vipChannelEnabled=["+vipChannelEnabled+"]"
				+",checkThreadPoolMinSize=["+checkThreadPoolMinSize+"]"
				+",checkThreadPoolMaxSize=["+checkThreadPoolMaxSize+"]"
				+",checkRequestHoldMax=["+checkRequestHoldMax+"]"
				+",serializer=["+this.serializer.getClass().getSimpleName()+"]");
	}
	
	@Override
	public void shutdown(){
		// Called whether or not startup actually started the producer.
		producer.shutdown();
		logger.info("GenericsTransactionProducer["+instanceName+"].shutdown "
				+",producerGroup=["+producerGroup+"]"
				+",namesrvAddr=["+namesrvAddr+"]");
	}
	
	/**
	 * 发送事务消息,发送状态为SendStatus.SEND_OK时返回true
	 * @param messageObject 需要发送的消息对象
	 * @param arg 传给本地事务执行器的参数
	 * @return 发送成功返回true,否则返回false
	 */
	public Boolean send(String topic,String tag,String keys,T messageObject,Object arg){
		// Rejects null before serialization, so the serializer never receives null.
		if(messageObject == null){
			logger.error("can not send null message",new Exception("can not send null message"));
			return false;
		}
		byte[] messageBytes = null;
		try{
			// A serialization failure is logged and yields false without building a message.
			messageBytes = serializer.serialize(messageObject);
		}catch(Exception e){
			logger.error("serialize object={"+messageObject+"},catched error:",e);
			return false;
		}
		Message msg = new Message(topic,tag,keys,messageBytes);
		TransactionSendResult result = null;
		try{
			// Sends the half message and then runs localExecuter with this message and arg. arg is
			// used only here and is never serialized.
			result = producer.sendMessageInTransaction(msg, localExecuter, arg);
			logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
			// Only SEND_OK yields true. Any other send status yields false, and the local
			// transaction state in the result is not checked.
			return SendStatus.SEND_OK.equals(result.getSendStatus());
		}catch(Exception e){
			logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",e);
			return false;
		}
	}
	
	/**
	 * Follows the same path as send but returns the raw TransactionSendResult, with no status
	 * check. It returns null for null input, a serialization failure or a send exception, so
	 * callers must test for null before reading the status or the local transaction state.
	 */
	public TransactionSendResult sendAndResult(String topic,String tag,String keys,T messageObject,Object arg){
		if(messageObject == null){
			logger.error("can not send null message",new Exception("can not send null message"));
			return null;
		}
		byte[] messageBytes = null;
		try{
			messageBytes = serializer.serialize(messageObject);
		}catch(Exception e){
			logger.error("serialize object={"+messageObject+"},catched error:",e);
			return null;
		}
		Message msg = new Message(topic,tag,keys,messageBytes);
		try{
			TransactionSendResult result = producer.sendMessageInTransaction(msg, localExecuter, arg);
			logger.debug("send result={"+result+"},message={"+msg+"},object={"+messageObject+"}");
			return result;
		}catch(Exception e){
			logger.error("send message={"+msg+"},object={"+messageObject+"},catched error:",e);
			return null;
		}
	}
}
