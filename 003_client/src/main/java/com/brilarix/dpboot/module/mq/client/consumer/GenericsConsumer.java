package com.brilarix.dpboot.module.mq.client.consumer;

/**
 * Consumer 泛型接口
 */
public interface GenericsConsumer<T> {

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
     * @方法名 setMessageConsumer
     * @参数   @param messageConsumer
     * @返回值 void
     * @描述   设置消息处理
     */
    void setMessageConsumer(GenericsMessageConsumer<T> messageConsumer);
}
