/*
 * Untyped contract: serialize turns any object into bytes, unserialize returns an Object.
 */
package com.brilarix.dpboot.module.common.serializer;

/**
 * 序列化通用接口
 */
public interface GeneralSerializer {

    byte[] serialize(Object object);

    Object unserialize(byte[] bytes);

}
