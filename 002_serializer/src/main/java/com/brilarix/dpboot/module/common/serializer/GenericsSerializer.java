/*
 * Typed variant of the byte contract: T in, bytes out, T back.
 */
package com.brilarix.dpboot.module.common.serializer;

/**
 * 对象的序列化
 */
public interface GenericsSerializer<T> {

    byte[] serialize(T object);

    T unserialize(byte[] bytes);

}
