/*
 * Round-trips one Order through the untyped and typed serializers that each factory pair hands
 * out, for Kryo, FST and Hessian, and expects an equal but distinct object back. Kryo is also run
 * on an order large enough to span more than one output buffer.
 */
package com.brilarix.dpboot.module.common.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.brilarix.dpboot.module.common.serializer.factory.GeneralSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.factory.GenericsSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GeneralFstFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GeneralHessianFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GeneralKryoFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsFstFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsHessianFactory;
import com.brilarix.dpboot.module.common.serializer.factory.impl.GenericsKryoFactory;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SerializerTest {

    /**
     * Each new Order holds name order-7, amount 42 and lines a and b, so two fresh orders are
     * equal.
     */
    public static class Order implements Serializable {
        String name = "order-7";
        long amount = 42L;
        List<String> lines = new ArrayList<>(Arrays.asList("a", "b"));

        @Override
        public boolean equals(Object o) {
            Order other = (Order) o;
            return name.equals(other.name) && amount == other.amount && lines.equals(other.lines);
        }

        @Override
        public int hashCode() {
            // Hashing on name alone agrees with equals, since equal orders always have equal
            // names.
            return name.hashCode();
        }
    }

    private void roundTrip(Order order, GeneralSerializerFactory general, GenericsSerializerFactory<Order> generics) {
        GeneralSerializer generalSerializer = general.getSerializer();
        Object back = generalSerializer.unserialize(generalSerializer.serialize(order));
        assertEquals(order, back);
        // assertNotSame proves the result was built from the bytes rather than handed back as the
        // same instance.
        assertNotSame(order, back);
        GenericsSerializer<Order> genericsSerializer = generics.getSerializer();
        Order typed = genericsSerializer.unserialize(genericsSerializer.serialize(order));
        assertEquals(order, typed);
        assertNotSame(order, typed);
    }

    @Test
    public void kryoTurnsAnObjectIntoBytesAndBack() {
        roundTrip(new Order(), new GeneralKryoFactory(), new GenericsKryoFactory<Order>());
        // more than Kryo's 4 KB output buffer: the bytes it flushed must come back too
        Order large = new Order();
        // Adding 1000 lines to the two already there gives 1002 entries.
        for (int i = 0; i < 1000; i++) {
            large.lines.add("line " + i);
        }
        roundTrip(large, new GeneralKryoFactory(), new GenericsKryoFactory<Order>());
    }

    @Test
    public void fstTurnsAnObjectIntoBytesAndBack() {
        roundTrip(new Order(), new GeneralFstFactory(), new GenericsFstFactory<Order>());
    }

    @Test
    public void hessianTurnsAnObjectIntoBytesAndBack() {
        roundTrip(new Order(), new GeneralHessianFactory(), new GenericsHessianFactory<Order>());
    }
}
