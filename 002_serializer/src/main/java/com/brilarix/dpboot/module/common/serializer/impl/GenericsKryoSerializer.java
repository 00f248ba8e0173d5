/*
 * Typed Kryo serializer: each call creates its own Kryo, writes class plus object, and reads back
 * by the stored class before casting to T.
 */
package com.brilarix.dpboot.module.common.serializer.impl;

import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Kryo灵活的序列化库
 */
public class GenericsKryoSerializer<T> implements GenericsSerializer<T>{

    @Override
    public byte[] serialize(T obj) {
        Kryo kryo = new Kryo();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Output output = new Output(bytes);
        try {
            kryo.writeClassAndObject(output, obj);
            // Pushes Output's internal buffer into the byte stream; skipping it could lose the
            // last bytes.
            output.flush();
            return bytes.toByteArray();
        } finally {
            output.close();
        }
    }

    @Override
    public T unserialize(byte[] data) {
        Kryo kryo = new Kryo();
        Input input = new Input(new ByteArrayInputStream(data));
        try {
            // Unchecked cast: a mismatched type is not caught here but where the caller uses the
            // value.
            return  (T) kryo.readClassAndObject(input);
        } finally {
            input.close();
        }
    }

}
