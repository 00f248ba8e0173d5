/*
 * Sends objects in order to one queue of a fresh topic and shuts the producer down. Then it starts
 * a consumer on that topic and checks what its handler receives and how often. A Recorder built
 * with some objects answers FALSE the first time onReConsume gets one of them, and each consumer
 * kind must deliver a refused object again. The orderly reconsumer must also hold later objects
 * back until then.
 */
package com.brilarix.dpboot.module.mq.client;

import static org.junit.Assert.assertEquals;

import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsConcurrentlyConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsConcurrentlyReConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsOrderlyConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsOrderlyReConsumer;
import com.brilarix.dpboot.module.mq.client.producer.impl.GenericsOrderlyProducer;
import java.util.Arrays;
import org.junit.Test;

/**
 * Each consumer gets what a producer sent, and a handler's FALSE brings the message again.
 */
public class ConsumerTest extends MqTestSupport {

    /** Sends the objects, in this order, to one queue of a new topic. */
    private static String send(String name, String... objects) throws Exception {
        // The time suffix from topic() gives each test its own topic and consumer group, so
        // messages left by an earlier run are not read.
        String topic = topic(name);
        GenericsOrderlyProducer<String> producer = producer(new GenericsOrderlyProducer<String>(), topic);
        producer.startup();
        try {
            for (String object : objects) {
                // The last argument, queue id 0, puts every object on the same queue, so they are
                // stored in the order sent.
                producer.send(topic, "tag", "k", object, null, 0);
            }
        } finally {
            producer.shutdown();
        }
        return topic;
    }

    @Test(expected = Exception.class)
    public void concurrentlyConsumerWithNoHandlerDoesNotStart() throws Exception {
        // No handler is set, so startup is expected to throw.
        consumer(new GenericsConcurrentlyConsumer<String>(), topic("M4none")).startup();
    }

    @Test
    public void concurrentlyConsumerGetsARefusedMessageAgain() throws Exception {
        Recorder recorder = new Recorder("a");
        GenericsConcurrentlyConsumer<String> consumer = consumer(new GenericsConcurrentlyConsumer<String>(), send("M4", "a"));
        consumer.setMessageConsumer(recorder);
        consumer.startup();
        try {
            // await waits one second more after two objects arrive, so a third delivery would
            // still show up and fail the match.
            assertEquals(Arrays.asList("a", "a"), recorder.await(2));
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    public void concurrentlyReConsumerGetsARefusedMessageAgain() throws Exception {
        Recorder recorder = new Recorder("a");
        GenericsConcurrentlyReConsumer<String> consumer = consumer(new GenericsConcurrentlyReConsumer<String>(), send("M5", "a"));
        consumer.setMessageReConsumer(recorder);
        consumer.startup();
        try {
            assertEquals(Arrays.asList("a", "a"), recorder.await(2));
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    public void orderlyConsumerByDefaultGetsARefusedMessageAgain() throws Exception {
        Recorder recorder = new Recorder("a");
        GenericsOrderlyConsumer<String> consumer = consumer(new GenericsOrderlyConsumer<String>(), send("M6", "a"));
        consumer.setMessageConsumer(recorder);
        consumer.startup();
        try {
            assertEquals(Arrays.asList("a", "a"), recorder.await(2));
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    public void orderlyReConsumerHoldsTheQueueUntilARefusedMessageIsTaken() throws Exception {
        // Only b is refused, and only once.
        Recorder recorder = new Recorder("b");
        GenericsOrderlyReConsumer<String> consumer = consumer(new GenericsOrderlyReConsumer<String>(), send("M7", "a", "b", "c"));
        consumer.setCompatibility(false);
        consumer.setMessageReConsumer(recorder);
        consumer.startup();
        try {
            // b comes twice before c, because c is held until b is taken.
            assertEquals(Arrays.asList("a", "b", "b", "c"), recorder.await(4));
            // Three messages, a, b and c, on the one queue leave the committed progress at offset
            // 3, the next to read.
            assertEquals("the group's progress was committed", 3, committed(consumer.getConsumer(), consumer.getTopic()));
        } finally {
            consumer.shutdown();
        }
    }
}
