/*
 * Starts with a GeneralHessianSerializer and returns that same instance on every call until
 * setSerializer swaps in another, which from then on is what getSerializer hands back.
 */
package com.brilarix.dpboot.module.common.serializer.factory.impl;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.GeneralSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.impl.GeneralHessianSerializer;

/**
 * HessianFactory
 */
public class GeneralHessianFactory implements GeneralSerializerFactory {

    /**
     * 通用序列化工具Hessian
     */
    protected GeneralSerializer generalSerializer = new GeneralHessianSerializer();

    @Override
    public GeneralSerializer getSerializer() {
        return generalSerializer;
    }

    /**
     * The field is protected and unchecked, so a subclass or caller may store any implementation,
     * even null, despite the factory's name.
     */
    public void setSerializer(GeneralSerializer generalSerializer) {
        this.generalSerializer = generalSerializer;
    }
}
