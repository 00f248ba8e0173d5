/*
 * Creates a Logback logger for one package, unless the context already holds a logger of that
 * name. Additivity defaults to true and level to INFO through the chained overloads.
 */
package com.brilarix.dpboot.framework.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import java.util.List;

public class LogbackAutoConfigure {

	private LoggerContext context;
	
	LogbackAutoConfigure(LoggerContext context){
		this.context = context;
	}
	
	public void config(String packageName) {
		config(packageName, true);
	}
	
	public void config(String packageName, Boolean additive) {
		config(packageName, additive, Level.INFO);
	}
	
	public void config(String packageName, Boolean additive, Level level) {
		
		List<ch.qos.logback.classic.Logger> loggerList  = context.getLoggerList();
		if(null == loggerList) {
			return;
		}
		
		// leave an already existing logger untouched
		for(ch.qos.logback.classic.Logger logger : loggerList) {
			// Names must match exactly. An existing "com.brilarix" logger does not stop
			// "com.brilarix.dpboot" from being created. A null packageName throws here.
			if(packageName.equals(logger.getName())) {
				return;
			}
		}
		
		// Logback's getLogger creates the named logger along with any missing ancestors in the
		// context.
		ch.qos.logback.classic.Logger packageLogger = context.getLogger(packageName);
		packageLogger.setAdditive(additive);
        packageLogger.setLevel(level);
	}
}
