/*
 * Stand-in for the mazz.i18n logging library, which no package registry here serves.
 * Only the members that the console calls: it looks the message key up in the label file
 * (i3-label.properties on the class path), formats it with the arguments and logs through log4j.
 */
package mazz.i18n;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Level;

public class Logger {

    private static final String LABEL_FILE = "i3-label.properties";

    private static Properties labels;

    private final org.apache.log4j.Logger log;

    Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(Throwable t, String key, Object... args) {
        log(Level.DEBUG, t, key, args);
    }

    public void warn(Throwable t, String key, Object... args) {
        log(Level.WARN, t, key, args);
    }

    public void error(Throwable t, String key, Object... args) {
        log(Level.ERROR, t, key, args);
    }

    public void error(String key, Object... args) {
        log(Level.ERROR, null, key, args);
    }

    private void log(Level level, Throwable t, String key, Object[] args) {
        if (log.isEnabledFor(level)) {
            log.log(level, format(key, args), t);
        }
    }

    static String format(String key, Object[] args) {
        String pattern = labels().getProperty(key, key);
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    private static synchronized Properties labels() {
        if (labels == null) {
            labels = new Properties();
            try (InputStream in = Logger.class.getClassLoader().getResourceAsStream(LABEL_FILE)) {
                if (in != null) {
                    labels.load(in);
                }
            } catch (Exception e) {
                org.apache.log4j.Logger.getLogger(Logger.class).warn("Cannot read " + LABEL_FILE, e);
            }
        }
        return labels;
    }
}
