package com.brilarix.dpboot.module.common.serializer.factory;

import com.brilarix.dpboot.module.common.serializer.GenericsSerializer;

/**
 * @功能描述-泛型参数序列化工厂
 */
public interface GenericsSerializerFactory<T> {

    /**
     * 获取序列化实例
     */
    GenericsSerializer<T> getSerializer();

}
