package com.brilarix.dpboot.framework.logging;

/**
 * Handed out by LoggerFactory; passes each call to the SLF4J logger it holds.
 */
public class Logger {

	private org.slf4j.Logger logger;

	public void setLogger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message, Throwable throwable) {
		logger.error(message, throwable);
	}
}
