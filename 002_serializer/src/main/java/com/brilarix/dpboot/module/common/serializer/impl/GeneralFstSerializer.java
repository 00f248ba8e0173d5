/*
 * Wraps one default FST configuration per instance: serialize and unserialize both delegate to it,
 * so bytes are read back with the same configuration that wrote them.
 */
package com.brilarix.dpboot.module.common.serializer.impl;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;

import org.nustaq.serialization.FSTConfiguration;

/**
 * FST序列化库
 */
public class GeneralFstSerializer implements GeneralSerializer {

    protected FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    @Override
    public byte[] serialize(Object object) {
        return conf.asByteArray(object);
    }

    @Override
    public Object unserialize(byte[] bytes) {
        return conf.asObject(bytes);
    }

}
