/*
 * Creates a Log4j logger for one package, unless Log4j already has a logger of that name.
 * Additivity defaults to true and level to INFO through the chained overloads.
 */
package com.brilarix.dpboot.framework.logging;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.slf4j.impl.Log4jLoggerFactory;

public class Log4jAutoConfigure {

	private Log4jLoggerFactory factory;
	
	Log4jAutoConfigure(Log4jLoggerFactory factory){
		this.factory = factory;
	}
	
	public void config(String packageName) {
		config(packageName, true);
	}
	
	public void config(String packageName, Boolean additive) {
		config(packageName, additive, Level.INFO);
	}
	
	/**
	 * A null additive throws NullPointerException when it is unboxed for setAdditivity.
	 */
	public void config(String packageName, Boolean additive, Level level) {
		
		// leave an already configured logger untouched
		if(null != LogManager.exists(packageName)) {
			return;
		}
		
        org.apache.log4j.Logger packageLogger = LogManager.getLogger(packageName);
        packageLogger.setAdditivity(additive);
        packageLogger.setLevel(level);
	}
}
