package com.brilarix.dpboot.module.mq.client;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.brilarix.dpboot.broker.RocketMQServer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.GenericsMessageReConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.BaseConsumer;
import com.brilarix.dpboot.module.mq.client.producer.impl.BaseProducer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One real RocketMQ server for the whole test run, and what the tests share.
 */
public abstract class MqTestSupport {

    static final String NAMESRV = startServer();

    private static String startServer() {
        try {
            RocketMQServer server = new RocketMQServer(19876);
            server.start();
            return server.getNamesrvAddr();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String topic(String name) {
        return name + System.currentTimeMillis();
    }

    static <P extends BaseProducer> P producer(P producer, String topic) {
        producer.setNamesrvAddr(NAMESRV);
        producer.setProducerGroup(topic + "_producer");
        return producer;
    }

    /** Reads the topic from its first message, so that a consumer started after the sends gets them. */
    static <C extends BaseConsumer> C consumer(C consumer, String topic) {
        consumer.setNamesrvAddr(NAMESRV);
        consumer.setTopic(topic);
        consumer.setConsumerGroup(topic + "_consumer");
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        return consumer;
    }

    /**
     * The furthest progress the consumer has committed on a queue of the topic. RocketMQ hands it on to
     * the broker itself, at shutdown by a one-way request, so a restarted consumer is no sure check of it.
     */
    static long committed(DefaultMQPushConsumer consumer, String topic) {
        return Collections.max(consumer.getDefaultMQPushConsumerImpl().getOffsetStore().cloneOffsetTable(topic).values());
    }

    /** Records each object handed over; onReConsume answers FALSE the first time it gets one of failOnce. */
    static class Recorder implements GenericsMessageReConsumer<String> {
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        final Set<String> failOnce = ConcurrentHashMap.newKeySet();

        Recorder(String... failOnce) {
            Collections.addAll(this.failOnce, failOnce);
        }

        @Override
        public void onConsume(String task) {
            got.add(task);
        }

        @Override
        public Boolean onReConsume(String task) {
            got.add(task);
            return !failOnce.remove(task);
        }

        /** A handler that is only a GenericsMessageConsumer. */
        GenericsMessageConsumer<String> plain() {
            return got::add;
        }

        /** Waits up to a minute for count objects, then a second more for any extra. */
        List<String> await(int count) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 60000; got.size() < count && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }
            Thread.sleep(1000);
            synchronized (got) {
                return new ArrayList<>(got);
            }
        }
    }
}
