/*
 * Passes a Logback LoggerContext to LogbackAutoConfigure, which applies its defaults to the stored
 * package name.
 */
package com.brilarix.dpboot.framework.logging;

import ch.qos.logback.classic.LoggerContext;

import org.slf4j.ILoggerFactory;

public class LogbackAdapter implements ILogAdapter{
	
	String packageName;
	
	LogbackAdapter(String packageName){
		this.packageName = packageName;
	}
	
	@Override
	public void adapter(ILoggerFactory loggerFactory) {
		// The cast fails for any non-Logback factory, so callers route only a LoggerContext here.
		LogbackAutoConfigure logbackAutoConfigure = new LogbackAutoConfigure((LoggerContext) loggerFactory);
		logbackAutoConfigure.config(packageName);
	}
}
