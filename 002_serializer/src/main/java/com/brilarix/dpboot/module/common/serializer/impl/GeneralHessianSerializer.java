/*
 * Turns any object into Hessian 2 bytes in memory and reads one object back from such bytes; an
 * IOException in either direction is rethrown wrapped in a RuntimeException.
 */
package com.brilarix.dpboot.module.common.serializer.impl;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hessian序列化库
 */
public class GeneralHessianSerializer implements GeneralSerializer {

    @Override
    public byte[] serialize(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output output = new Hessian2Output(bytes);
        try {
            output.writeObject(obj);
            // close flushes what Hessian2Output still buffers into the byte stream; calling
            // toByteArray before it could return incomplete bytes.
            output.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object unserialize(byte[] data) {
        Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(data));
        try {
            return input.readObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
