/*
 * Checks, with log4j 1.2 behind SLF4J, that the first logger handed out leaves com.brilarix.dpboot
 * at INFO and additive, and that LogEngine startup keeps a level already set on its package.
 */
package com.brilarix.dpboot.framework.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.Test;

/**
 * Runs in its own surefire execution, where SLF4J binds to log4j 1.2.
 */
public class Log4jTest {

	@Test
	public void firstUseGivesThePackageAnInfoAdditiveLogger() {
		LoggerFactory.getLogger(Log4jTest.class);
		org.apache.log4j.Logger pkg = LogManager.exists("com.brilarix.dpboot");
		assertEquals(Level.INFO, pkg.getLevel());
		assertTrue(pkg.getAdditivity());
	}

	@Test
	public void engineLeavesAConfiguredLoggerAsItIs() throws Exception {
		// The WARN level is set before startup, so a reset by the engine would show as a changed
		// level.
		LogManager.getLogger("test.configured").setLevel(Level.WARN);
		LogEngine engine = new LogEngine();
		engine.setPackageName("test.configured");
		engine.startup();
		assertEquals(Level.WARN, LogManager.getLogger("test.configured").getLevel());
	}
}
