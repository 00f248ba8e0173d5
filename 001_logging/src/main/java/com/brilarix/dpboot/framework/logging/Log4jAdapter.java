/*
 * Passes a Log4j-backed SLF4J factory to Log4jAutoConfigure, which applies its defaults to the
 * stored package name.
 */
package com.brilarix.dpboot.framework.logging;

import org.slf4j.ILoggerFactory;
import org.slf4j.impl.Log4jLoggerFactory;

public class Log4jAdapter implements ILogAdapter{
	
	String packageName;
	
	Log4jAdapter(String packageName){
		this.packageName = packageName;
	}
	
	@Override
	public void adapter(ILoggerFactory loggerFactory) {
		// The cast throws ClassCastException for any other factory type, so LogEngine checks the
		// class name before creating this adapter.
		Log4jAutoConfigure log4jAutoConfigure = new Log4jAutoConfigure((Log4jLoggerFactory) loggerFactory);
		log4jAutoConfigure.config(packageName);
	}

}
