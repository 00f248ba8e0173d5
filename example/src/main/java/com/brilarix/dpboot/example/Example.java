package com.brilarix.dpboot.example;

import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.brilarix.dpboot.broker.RocketMQServer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsConcurrentlyConsumer;
import com.brilarix.dpboot.module.mq.client.producer.impl.GenericsConcurrentlyProducer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends each word given on the command line through RocketMQ and prints it as it arrives.
 */
public class Example {

    public static void main(String[] words) throws Throwable {
        // stands in for your own RocketMQ name server and broker
        RocketMQServer server = new RocketMQServer(29876);
        server.start();
        CountDownLatch arrived = new CountDownLatch(words.length);

        GenericsConcurrentlyProducer<String> producer = new GenericsConcurrentlyProducer<String>();
        producer.setNamesrvAddr(server.getNamesrvAddr());
        producer.setProducerGroup("example_producer");
        producer.startup();
        // the first message creates the topic, so the consumer below finds it at once
        for (String word : words) {
            producer.send("example_words", "word", word, word);
        }

        GenericsConcurrentlyConsumer<String> consumer = new GenericsConcurrentlyConsumer<String>();
        consumer.setNamesrvAddr(server.getNamesrvAddr());
        consumer.setConsumerGroup("example_consumer");
        consumer.setTopic("example_words");
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setMessageConsumer(word -> {
            System.out.println("received: " + word);
            arrived.countDown();
        });
        consumer.startup();

        boolean all = arrived.await(60, TimeUnit.SECONDS);
        consumer.shutdown();
        producer.shutdown();
        server.shutdown();
        System.out.println(all ? "all words arrived" : "not all words arrived");
        // the 3.2.6 broker leaves a thread pool running after its shutdown
        System.exit(all ? 0 : 1);
    }
}
