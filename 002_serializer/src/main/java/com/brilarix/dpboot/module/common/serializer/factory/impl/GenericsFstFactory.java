/*
 * Typed factory whose default serializer is an FST one inferred for T; getSerializer returns the
 * same instance each time until setSerializer replaces it.
 */
package com.brilarix.dpboot.module.common.serializer.factory.impl;

import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;
import com.brilarix.dpboot.module.common.serializer.factory.GenericsSerializerFactory;
import com.brilarix.dpboot.module.common.serializer.impl.GenericsFstSerializer;

/**
 * FstFactory
 */
public class GenericsFstFactory<T> implements GenericsSerializerFactory<T> {

    protected GenericsSerializer<T> genericsSerializer = new GenericsFstSerializer<>();

    @Override
    public GenericsSerializer<T> getSerializer() {
        return genericsSerializer;
    }

    /**
     * Any GenericsSerializer of the same T, or null, is stored as is and returned by later
     * getSerializer calls.
     */
    public void setSerializer(GenericsSerializer<T> genericsSerializer) {
        this.genericsSerializer = genericsSerializer;
    }
}
