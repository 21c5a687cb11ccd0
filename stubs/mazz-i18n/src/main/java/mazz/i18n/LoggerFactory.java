/*
 * Stand-in for the mazz.i18n logging library, which no package registry here serves.
 * Only the members that the console calls: a Logger per class.
 */
package mazz.i18n;

public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }
}
