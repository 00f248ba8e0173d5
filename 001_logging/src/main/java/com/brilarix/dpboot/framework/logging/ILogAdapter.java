/*
 * Contract for applying package-logger defaults to a given SLF4J logger factory.
 */
package com.brilarix.dpboot.framework.logging;

import org.slf4j.ILoggerFactory;

public interface ILogAdapter {
	void adapter(ILoggerFactory factory);
}
