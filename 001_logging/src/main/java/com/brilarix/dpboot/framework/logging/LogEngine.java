/*
 * Works out which SLF4J backend is bound from the factory's class name and hands the package name
 * to the matching adapter. Any other backend is left unconfigured.
 */
package com.brilarix.dpboot.framework.logging;

import org.slf4j.ILoggerFactory;

public class LogEngine{

	private String packageName;
	
	/**
	 * setPackageName has to be called first, because the adapters receive this field as it stands,
	 * even if it is still null.
	 */
	public void startup() throws ClassNotFoundException {
		ILoggerFactory loggerFactory = org.slf4j.LoggerFactory.getILoggerFactory();
		String clsName = loggerFactory.getClass().getName();
		if(clsName.equals("ch.qos.logback.classic.LoggerContext")) {
			LogbackAdapter logbackAdapter = new LogbackAdapter(packageName);
			logbackAdapter.adapter(loggerFactory);
		}else if(clsName.equals("org.slf4j.impl.Log4jLoggerFactory")) {
			Log4jAdapter log4jAdapter = new Log4jAdapter(packageName);
			log4jAdapter.adapter(loggerFactory);
		}
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
}
