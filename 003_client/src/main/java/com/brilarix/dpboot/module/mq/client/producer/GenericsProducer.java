package com.brilarix.dpboot.module.mq.client.producer;

/**
 * 泛型MQ的生产者类基封装
 *
 */
public interface GenericsProducer<T> {
	
	/**
	 * 启动方法
	 */
	public void startup()throws Throwable;
	
	/**
	 * 关闭方法
	 */
	public void shutdown();

}
