/*
 * Runs the same checks against logback and adds two more. One checks that a Logger from
 * LoggerFactory passes info, debug and error to the logback logger named after the class. The
 * other checks that a configuration naming LogbackStartupListener registers that listener and
 * makes it print its start banner. All tests but the last share the one logback context that SLF4J
 * is bound to.
 */
package com.brilarix.dpboot.framework.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.brilarix.dpboot.framework.logging.listener.LogbackStartupListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class LogbackTest {

	/**
	 * The cast holds only while SLF4J is bound to logback; with another binding, every test here
	 * fails when the class is built.
	 */
	private final LoggerContext context = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();

	@Test
	public void loggerPassesEachLevelToLogbackUnderTheClassName() {
		Logger logger = LoggerFactory.getLogger(LogbackTest.class);
		ch.qos.logback.classic.Logger backend = context.getLogger(LogbackTest.class);
		// DEBUG on the class logger lets the debug call through even where an inherited level,
		// such as the package's INFO, would drop it.
		backend.setLevel(Level.DEBUG);
		ListAppender<ILoggingEvent> events = new ListAppender<>();
		// A logback appender that is not started drops each event, so it is started before being
		// added.
		events.start();
		backend.addAppender(events);

		logger.info("i");
		logger.debug("d");
		logger.error("e", new IllegalStateException("boom"));

		assertEquals(3, events.list.size());
		assertEquals(LogbackTest.class.getName(), events.list.get(0).getLoggerName());
		assertEquals(Level.INFO, events.list.get(0).getLevel());
		assertEquals("d", events.list.get(1).getMessage());
		assertEquals(Level.DEBUG, events.list.get(1).getLevel());
		assertEquals(Level.ERROR, events.list.get(2).getLevel());
		assertEquals("boom", events.list.get(2).getThrowableProxy().getMessage());
	}

	@Test
	public void firstUseGivesThePackageAnInfoAdditiveLogger() {
		LoggerFactory.getLogger(LogbackTest.class);
		ch.qos.logback.classic.Logger pkg = context.exists("com.brilarix.dpboot");
		assertEquals(Level.INFO, pkg.getLevel());
		assertTrue(pkg.isAdditive());
	}

	@Test
	public void engineLeavesAConfiguredLoggerAsItIs() throws Exception {
		context.getLogger("test.configured").setLevel(Level.WARN);
		LogEngine engine = new LogEngine();
		engine.setPackageName("test.configured");
		engine.startup();
		assertEquals(Level.WARN, context.getLogger("test.configured").getLevel());
	}

	@Test
	public void startupListenerNamedInAConfigurationIsStarted() throws Exception {
		String xml = "<configuration><contextListener class=\"" + LogbackStartupListener.class.getName() + "\"/></configuration>";
		// A separate context keeps this configuration and its listener out of the shared one the
		// other tests use.
		LoggerContext other = new LoggerContext();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(other);
		// System.out is swapped for a buffer to catch the listener's banner, and put back in
		// finally even when configuring throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			configurator.doConfigure(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} finally {
			System.setOut(out);
		}
		assertTrue(other.getCopyOfListenerList().get(0) instanceof LogbackStartupListener);
		assertTrue(printed.toString().contains("***********start***********"));
	}
}
