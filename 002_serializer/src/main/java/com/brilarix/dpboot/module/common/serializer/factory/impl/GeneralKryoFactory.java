/*
 * Starts with a Kryo-backed GeneralSerializer and returns that single instance on every call;
 * setSerializer replaces it and later getSerializer calls return the replacement.
 */
package com.brilarix.dpboot.module.common.serializer.factory.impl;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.GeneralSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.impl.GeneralKryoSerializer;

/**
 * KryoFactory
 */
public class GeneralKryoFactory implements GeneralSerializerFactory {

    /**
     * 通用序列化工具Kryo
     */
    protected GeneralSerializer generalSerializer = new GeneralKryoSerializer();

    @Override
    public GeneralSerializer getSerializer() {
        return generalSerializer;
    }

    /**
     * Accepts any GeneralSerializer, including null, so the name of this factory does not limit
     * the format it actually hands out.
     */
    public void setSerializer(GeneralSerializer generalSerializer) {
        this.generalSerializer = generalSerializer;
    }
}
