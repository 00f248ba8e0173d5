/*
 * Logback context listener that prints a marker line to standard output when the context starts
 * and when its own start method runs. Every other callback does nothing.
 */
package com.brilarix.dpboot.framework.logging.listener;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggerContextListener;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;

public class LogbackStartupListener extends ContextAwareBase implements LoggerContextListener, LifeCycle {

    @Override
    public boolean isResetResistant() {
        // Returning false lets Logback drop this listener when the context is reset.
        return false;
    }

    @Override
    public void onStart(LoggerContext context) {
        System.out.println("***********onStart***********");
        
    }

    @Override
    public void onReset(LoggerContext context) {
    }

    @Override
    public void onStop(LoggerContext context) {
    }

    @Override
    public void onLevelChange(Logger logger, Level level) {
    }

    @Override
    public void start() {
        System.out.println("***********start***********");
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isStarted() {
        // This always reports not started, even after start has printed its marker.
        return false;
    }

}
