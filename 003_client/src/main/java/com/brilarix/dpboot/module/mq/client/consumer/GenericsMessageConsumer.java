package com.brilarix.dpboot.module.mq.client.consumer;

/**
 * MessageConsumer 泛型接口
 */
public interface GenericsMessageConsumer<T> {

    /**
     * 消息处理
     * 注意：本方法有可能被多线程多次调用,需要注意线程安全。
     *
     * @param task
     * @return void
     * @Title: onConsume
     * @functional desc: 消息处理
     */
    @Deprecated
    void onConsume(T task);
}
