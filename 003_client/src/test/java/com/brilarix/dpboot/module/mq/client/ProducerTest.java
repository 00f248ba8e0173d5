/*
 * Sends through each producer kind to a fresh topic, then reads the topic with a consumer to see
 * what actually arrived. The concurrent producer is tried in each send form, including null
 * objects. The orderly one must keep a queue id on one queue and in order. The transaction
 * producer must deliver only what its local step commits, and it must stay unstarted without both
 * an executer and a check listener.
 */
package com.brilarix.dpboot.module.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.rocketmq.client.producer.LocalTransactionState;
import com.alibaba.rocketmq.client.producer.SendCallback;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.ServiceState;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsConcurrentlyConsumer;
import com.brilarix.dpboot.module.mq.client.consumer.impl.GenericsOrderlyConsumer;
import com.brilarix.dpboot.module.mq.client.producer.impl.GenericsConcurrentlyProducer;
import com.brilarix.dpboot.module.mq.client.producer.impl.GenericsOrderlyProducer;
import com.brilarix.dpboot.module.mq.client.producer.impl.GenericsTransactionProducer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ProducerTest extends MqTestSupport {

    @Test
    public void concurrentlyProducerSendsInEachFormAndNothingForNull() throws Throwable {
        String topic = topic("M1");
        GenericsConcurrentlyProducer<String> producer = producer(new GenericsConcurrentlyProducer<String>(), topic);
        producer.startup();
        // Completed by the callback below, so the test can wait for an asynchronous send's result.
        CompletableFuture<SendResult> callbackResult = new CompletableFuture<>();
        try {
            assertEquals(SendStatus.SEND_OK, producer.send(topic, "tag", "k1", "result").getSendStatus());
            // With a null callback, the five-argument form reports success as true.
            assertTrue(producer.send(topic, "tag", "k2", "boolean", null));
            assertTrue(producer.send(topic, "tag", "k3", "callback", new SendCallback() {
                public void onSuccess(SendResult sendResult) {
                    callbackResult.complete(sendResult);
                }

                public void onException(Throwable e) {
                    callbackResult.completeExceptionally(e);
                }
            }));
            // The asynchronous result arrives through the callback; the test waits up to 10
            // seconds for SEND_OK.
            assertEquals(SendStatus.SEND_OK, callbackResult.get(10, TimeUnit.SECONDS).getSendStatus());
            // A null object yields null from the result form and false from the boolean form, and
            // neither reaches the topic.
            assertNull(producer.send(topic, "tag", "k4", null));
            assertFalse(producer.send(topic, "tag", "k5", null, null));
        } finally {
            producer.shutdown();
        }

        Recorder recorder = new Recorder();
        GenericsConcurrentlyConsumer<String> consumer = consumer(new GenericsConcurrentlyConsumer<String>(), topic);
        // plain() hands over a handler that is only a GenericsMessageConsumer, with no reconsume
        // path.
        consumer.setMessageConsumer(recorder.plain());
        consumer.startup();
        try {
            // The results are compared as sets because concurrent consumption gives no order.
            assertEquals(new HashSet<>(Arrays.asList("result", "boolean", "callback")), new HashSet<>(recorder.await(3)));
            // The set hides repeats, so the size check catches a duplicate or a fourth message.
            assertEquals(3, recorder.got.size());
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    public void orderlyProducerKeepsOneQueueIdOnOneQueueAndInOrder() throws Throwable {
        String topic = topic("M2");
        GenericsOrderlyProducer<String> producer = producer(new GenericsOrderlyProducer<String>(), topic);
        producer.startup();
        try {
            for (int i = 0; i < 10; i++) {
                // queueId 5 of 4 queues is queue 1
                assertEquals(1, producer.send(topic, "tag", "k", "m" + i, null, 5).getMessageQueue().getQueueId());
            }
            // The seven-argument form, with a null callback, reports by boolean; m10 still uses
            // queue id 5.
            assertTrue(producer.send(topic, "tag", "k", "m10", null, 5, null));
        } finally {
            producer.shutdown();
        }

        Recorder recorder = new Recorder();
        GenericsOrderlyConsumer<String> consumer = consumer(new GenericsOrderlyConsumer<String>(), topic);
        consumer.setCompatibility(false);
        consumer.setMessageConsumer(recorder.plain());
        consumer.startup();
        try {
            // With every message on queue 1, the orderly consumer must hand them over exactly in
            // send order.
            assertEquals(Arrays.asList("m0", "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10"), recorder.await(11));
            // Eleven messages, m0 to m10, leave the committed offset at 11.
            assertEquals("the group's progress was committed", 11, committed(consumer.getConsumer(), topic));
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    public void transactionProducerDeliversOnlyCommittedMessages() throws Throwable {
        String topic = topic("M3");
        // Each of these two producers lacks either the executer or the check listener, so startup
        // must leave it at CREATE_JUST, not started.
        GenericsTransactionProducer<String> noExecuter = producer(new GenericsTransactionProducer<String>(), topic);
        noExecuter.setCheckListener(msg -> LocalTransactionState.COMMIT_MESSAGE);
        noExecuter.startup();
        GenericsTransactionProducer<String> noCheckListener = producer(new GenericsTransactionProducer<String>(), topic);
        noCheckListener.setLocalExecuter((msg, arg) -> LocalTransactionState.COMMIT_MESSAGE);
        noCheckListener.startup();
        assertEquals(ServiceState.CREATE_JUST, noExecuter.getProducer().getDefaultMQProducerImpl().getServiceState());
        assertEquals(ServiceState.CREATE_JUST, noCheckListener.getProducer().getDefaultMQProducerImpl().getServiceState());

        GenericsTransactionProducer<String> producer = producer(new GenericsTransactionProducer<String>(), topic);
        // A check from the broker about an open transaction is answered with rollback.
        producer.setCheckListener(msg -> LocalTransactionState.ROLLBACK_MESSAGE);
        // The local step returns its argument as the state, so the last argument to send picks
        // commit or rollback.
        producer.setLocalExecuter((msg, arg) -> (LocalTransactionState) arg);
        producer.startup();
        try {
            // The send reports true even for a message the local step rolls back.
            assertTrue(producer.send(topic, "tag", "k", "rolled back", LocalTransactionState.ROLLBACK_MESSAGE));
            assertEquals(LocalTransactionState.COMMIT_MESSAGE,
                    producer.sendAndResult(topic, "tag", "k", "committed", LocalTransactionState.COMMIT_MESSAGE).getLocalTransactionState());
        } finally {
            producer.shutdown();
        }

        Recorder recorder = new Recorder();
        GenericsConcurrentlyConsumer<String> consumer = consumer(new GenericsConcurrentlyConsumer<String>(), topic);
        consumer.setMessageConsumer(recorder.plain());
        consumer.startup();
        try {
            recorder.await(1);
            // After the first arrival, three more seconds give a rolled-back message time to show
            // if it were delivered.
            Thread.sleep(3000);
            assertEquals(Arrays.asList("committed"), recorder.got);
        } finally {
            consumer.shutdown();
        }
    }
}
