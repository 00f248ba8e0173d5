package com.brilarix.dpboot.module.mq.client.consumer;

/**
 * MessageReConsumer 泛型接口
 */
public interface GenericsReConsumer<T> {

    /**
     * @方法名 startup
     * @参数   @throws Throwable
     * @返回值 void
     * @描述   启动消息
     */
    void startup() throws Throwable;

    /**
     * @方法名 shutdown
     * @返回值 void
     * @描述   关闭消息
     */
    void shutdown();

    /**
     * @方法名 setMessageReConsumer
     * @参数   @param messageReConsumer
     * @返回值 void
     * @描述   设置消息处理
     */
    void setMessageReConsumer(
            GenericsMessageReConsumer<T> messageReConsumer);
}
