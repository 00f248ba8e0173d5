/*
 * Configures the bound backend for "com.brilarix.dpboot" once, when the class loads. getLogger
 * then wraps SLF4J loggers in the local Logger type.
 */
package com.brilarix.dpboot.framework.logging;

public class LoggerFactory {

   private static final String DEFAULT_PACKAGE_NAME = "com.brilarix.dpboot";

   static {

      // 适配日志实现依赖
      LogEngine engine = new LogEngine();
      engine.setPackageName(DEFAULT_PACKAGE_NAME);

      try
      {
         engine.startup();
      }
      catch (ClassNotFoundException e)
      {
         // Thrown from a static block, this becomes ExceptionInInitializerError and leaves the
         // class unusable.
         throw new RuntimeException(e);
      }
      
   }

   public static Logger getLogger(Class<?> clazz) {
      Logger logger = new Logger();
      logger.setLogger(org.slf4j.LoggerFactory.getLogger(clazz));
      return logger;
   }
}
