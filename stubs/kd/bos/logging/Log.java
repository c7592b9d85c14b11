package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the platform's log: hands on to slf4j. */
public class Log {
    private final Logger logger;

    Log(Class<?> type) {
        logger = LoggerFactory.getLogger(type);
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
