// Stand-in for the Cosmic platform's log factory (kd.bos.logging): loggers over java.util.logging (info/debug at FINE, warn/error visible).
package kd.bos.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    private static final ConcurrentMap<String, Log> LOGS = new ConcurrentHashMap<>();

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz == null ? "root" : clazz.getName());
    }

    public static Log getLog(String name) {
        String key = name == null ? "root" : name;
        return LOGS.computeIfAbsent(key, JulLog::new);
    }

    /** Fills each "{}" with the next argument; a trailing Throwable that has no placeholder left is returned apart. */
    static String format(String msg, Object[] args, Throwable[] thrownOut) {
        String text = msg == null ? "null" : msg;
        if (args == null || args.length == 0) {
            return text;
        }
        int argCount = args.length;
        int placeholders = count(text);
        Object last = args[args.length - 1];
        if (last instanceof Throwable && placeholders < args.length) {
            thrownOut[0] = (Throwable) last;
            argCount--;
        }
        StringBuilder sb = new StringBuilder(text.length() + 32);
        int from = 0;
        int used = 0;
        while (used < argCount) {
            int at = text.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(text, from, at).append(String.valueOf(args[used++]));
            from = at + 2;
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    private static int count(String text) {
        int n = 0;
        int from = 0;
        while ((from = text.indexOf("{}", from)) >= 0) {
            n++;
            from += 2;
        }
        return n;
    }

    static final class JulLog implements Log {
        private final Logger logger;

        JulLog(String name) {
            this.logger = Logger.getLogger(name);
        }

        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable[] thrown = new Throwable[1];
            String text = format(msg, args, thrown);
            if (thrown[0] != null) {
                StringWriter sw = new StringWriter();
                thrown[0].printStackTrace(new PrintWriter(sw));
                text = text + System.lineSeparator() + sw;
            }
            logger.log(level, text);
        }

        @Override
        public void debug(String msg, Object... args) {
            log(Level.FINE, msg, args);
        }

        @Override
        public void info(String msg, Object... args) {
            // In this stub info logs at Level.FINE like debug, and isInfoEnabled checks FINE, so
            // under the default java.util.logging level of INFO info messages are dropped; the
            // platform logger keeps info as its own level above debug.
            log(Level.FINE, msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            log(Level.WARNING, msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            log(Level.SEVERE, msg, args);
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public boolean isWarnEnabled() {
            return logger.isLoggable(Level.WARNING);
        }
    }
}
