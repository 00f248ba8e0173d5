/*
 * Typed FST wrapper: both directions use this instance's default configuration, and unserialize
 * casts the rebuilt object to T.
 */
package com.brilarix.dpboot.module.common.serializer.impl;

import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;

import org.nustaq.serialization.FSTConfiguration;

/**
 * FST序列化库
 */
public class GenericsFstSerializer<T> implements GenericsSerializer<T> {

    protected FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();


    @Override
    public byte[] serialize(T object) {
        return conf.asByteArray(object);
    }

    /**
     * The cast is unchecked; a wrong type is not caught here but where the caller uses the result.
     */
    @Override
    public T unserialize(byte[] data) {
        return (T) conf.asObject(data);
    }

}
