/*
 * Starts with an FST-backed GeneralSerializer and hands out that one instance on every call;
 * setSerializer can replace it, after which getSerializer returns the replacement.
 */
package com.brilarix.dpboot.module.common.serializer.factory.impl;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.GeneralSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.impl.GeneralFstSerializer;

/**
 * FstFactory
 */
public class GeneralFstFactory implements GeneralSerializerFactory {

    /**
     * 通用序列化工具Fst
     */
    protected GeneralSerializer generalSerializer = new GeneralFstSerializer();

    @Override
    public GeneralSerializer getSerializer() {
        return generalSerializer;
    }

    /**
     * There is no type check: any GeneralSerializer, or null, is stored and later returned by
     * getSerializer.
     */
    public void setSerializer(GeneralSerializer generalSerializer) {
        this.generalSerializer = generalSerializer;
    }
}
