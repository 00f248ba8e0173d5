package com.brilarix.dpboot.module.mq.client.consumer;

/**
 * MessageReConsumer消息处理泛型接口
 */
public interface GenericsMessageReConsumer<T> extends GenericsMessageConsumer<T> {

    /**
     * 消息处理
     * 注意：本方法有可能被多线程多次调用,需要注意线程安全。
     * 处理失败，消息再次消费
     * @param task
     * @return 非 TRUE 时消息再次消费
     * @Title: onReConsume
     * @functional desc: 消息处理
     */
    Boolean onReConsume(T task);
}
