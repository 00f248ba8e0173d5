/*
 * Does the same Hessian 2 round trip as the untyped serializer, with the type parameter fixing
 * what serialize takes and unserialize returns.
 */
package com.brilarix.dpboot.module.common.serializer.impl;

import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hessian序列化库
 */
public class GenericsHessianSerializer<T> implements GenericsSerializer<T> {

    @Override
    public byte[] serialize(T obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output output = new Hessian2Output(bytes);
        try {
            output.writeObject(obj);
            output.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T unserialize(byte[] data) {
        Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(data));
        try {
            // The cast is unchecked and erased, so bytes of another type pass here and fail with a
            // ClassCastException where the caller uses the result as T.
            return (T) input.readObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
