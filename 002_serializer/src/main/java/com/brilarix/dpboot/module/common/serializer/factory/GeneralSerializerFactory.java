/*
 * Hands out a GeneralSerializer, so callers choose the format by choosing the factory.
 */
package com.brilarix.dpboot.module.common.serializer.factory;

import com.brilarix.dpboot.module.common.serializer.GeneralSerializer;

/**
 * 工厂Factory
 */
public interface GeneralSerializerFactory {

    GeneralSerializer getSerializer();

}
