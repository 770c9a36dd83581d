/*
 * Writes timestamped one-line entries through a single file logger that is created lazily. Each
 * log method borrows a pooled StringBuilder, appends "[timestamp] ", a name padded or cut to a
 * fixed width, " : " and contract names, then returns the builder to the pool and writes the text.
 * Every public method is static and synchronized on the class, so entries are built and written
 * one at a time. onStart releases and clears the shared instance, so the next write creates a
 * fresh one.
 */
package CVS.quotes;

import java.util.Iterator;

public class DataSourcesLogger extends CVS.util.AbstractFileLogger {

    /**
     * Set by getInstance on first use and reset to null by closeLogger.
     */
    private static DataSourcesLogger instance = null;


    /**
     * Creates the logger on first use, and again after closeLogger has cleared it.
     */
    private static synchronized DataSourcesLogger getInstance() {
        if (instance == null) {
            synchronized (DataSourcesLogger.class) {
                if (instance == null) {
                    instance = new DataSourcesLogger();
                }
            }
        }

        return instance;
    }

    /**
     * Releases before nulling, so the next getInstance builds a new logger rather than reusing a
     * released one.
     */
    private static synchronized void closeLogger() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }


    /**
     * Private, so instances come only from getInstance.
     */
    private DataSourcesLogger() {

        super("Data Sources Logger", "DS.log", false);
    }

    /**
     * A null iterator writes nothing, but an empty one still writes a line with a padded name and
     * no contracts.
     */
    public static synchronized void log(Iterator dataSources, String dataSource) {

        if (dataSources == null) return;

        StringBuilder logEntry = CVS.util.StringBuilderPool.borrow();
        CVS.contract.Contract data;

        try {
            logEntry.append('[');
            logEntry.append(CVS.util.Timestamps.currentTimestamp());
            logEntry.append("] ");

            // The name is fitted to 20 characters: "CME" gets 17 trailing spaces, a 25-character
            // name keeps only its first 20, and null becomes 20 spaces, so the " : " separators
            // line up.
            int limit = 20;
            if (dataSource != null) {
                if (dataSource.length() > limit) {
                    logEntry.append(dataSource.substring(0, limit));
                } else {
                    logEntry.append(dataSource);
                    for (int i = dataSource.length(); i < limit; i++) {
                        logEntry.append(' ');
                    }
                }
            } else {
                for (int i = 0; i < limit; i++) {
                    logEntry.append(' ');
                }
            }
            logEntry.append(" : ");

            // first turns true at the first non-null contract, and only later contracts get a ", "
            // before them; null entries are skipped with no separator.
            boolean first = false;
            while (dataSources.hasNext()) {
                data = (CVS.contract.Contract) dataSources.next();
                if (data == null) continue;
                if (!first) {
                    first = true;
                } else {
                    logEntry.append(", ");
                }
                logEntry.append(data.getName());
            }

            logEntry.append('\n');


        } catch (Throwable e) {
            // A failure while building is reported, and whatever was appended so far is still
            // written.
            CVS.util.ErrorReporter.report(e, DataSourcesLogger.class, "build the log entry");
        }

        // The text is copied out before the builder goes back to the pool, so later reuse of the
        // builder cannot change this entry.
        String header = logEntry.toString();
        CVS.util.StringBuilderPool.recycle(logEntry);
        getInstance().writeObject((Object) header);
    }


    public static synchronized void log(CVS.collections.ObjectListView lmbda, String alpha) {

        // A null or empty list writes nothing, unlike the iterator variant.
        if (lmbda == null || lmbda.size() == 0) return;

        StringBuilder logEntry = CVS.util.StringBuilderPool.borrow();
        CVS.contract.Contract data;
        try {

            logEntry.append('[');
            logEntry.append(CVS.util.Timestamps.currentTimestamp());
            logEntry.append("] ");

            // pad source to keep log lines aligned
            int limit = 20;
            if (alpha != null) {
                if (alpha.length() > limit) {
                    logEntry.append(alpha.substring(0, limit));
                } else {
                    logEntry.append(alpha);
                    for (int i = alpha.length(); i < limit; i++) {
                        logEntry.append(' ');
                    }
                }
            } else {
                for (int i = 0; i < limit; i++) {
                    logEntry.append(' ');
                }
            }
            logEntry.append(" : ");

            // Set after the first non-null contract, so the separator goes only between names.
            boolean written = false;
            for (int i = 0; i < lmbda.size(); i++) {
                data = (CVS.contract.Contract) lmbda.get(i);
                if (data == null) continue;

                if (written) {
                    logEntry.append(", ");
                }
                written = true;
                logEntry.append(data.getName());
            }

            logEntry.append('\n');

        } catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, DataSourcesLogger.class, "build the log entry");
        }

        String header = logEntry.toString();
        CVS.util.StringBuilderPool.recycle(logEntry);
        getInstance().writeObject((Object) header);
    }

    /**
     * Writes the text without padding; a null text is appended by StringBuilder as "null".
     */
    public static synchronized void logText(String text) {

        StringBuilder logEntry = CVS.util.StringBuilderPool.borrow();
        try {
            logEntry.append('[');
            logEntry.append(CVS.util.Timestamps.currentTimestamp());
            logEntry.append("] ");

            logEntry.append(text);


            logEntry.append('\n');

        } catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, DataSourcesLogger.class, "build the log entry");
        }

        String output = logEntry.toString();
        CVS.util.StringBuilderPool.recycle(logEntry);
        getInstance().writeObject((Object) output);

    }


    public static synchronized void log(CVS.contract.Contract contract, String alpha) {
        if (contract == null) return;

        StringBuilder logEntry = CVS.util.StringBuilderPool.borrow();
        try {
            logEntry.append('[');
            logEntry.append(CVS.util.Timestamps.currentTimestamp());
            logEntry.append("] ");
            // A single contract uses a wider 50-character name column.
            int limit = 50;
            if (alpha != null) {
                if (alpha.length() > limit) {
                    logEntry.append(alpha.substring(0, limit));
                } else {
                    logEntry.append(alpha);
                    for (int i = alpha.length(); i < limit; i++) {
                        logEntry.append(' ');
                    }
                }
            } else {
                for (int i = 0; i < limit; i++) {
                    logEntry.append(' ');
                }
            }
            logEntry.append(" : ");

            logEntry.append(contract.getName());
            logEntry.append('\n');

        } catch (Throwable data) {
            CVS.util.ErrorReporter.report(data, DataSourcesLogger.class, "build the log entry");
        }

        String header = logEntry.toString();
        CVS.util.StringBuilderPool.recycle(logEntry);
        getInstance().writeObject((Object) header);
    }

    /**
     * Layout is "[timestamp] -----> [" + exchange fitted to 10 + "] - " + name fitted to 30 + " :
     * " + contract name; an exchange printing as "CME" becomes "CME" plus 7 spaces.
     */
    public static synchronized void log(CVS.contract.Contract contract, CVS.contract.Exchange exchange, String alpha) {
        if (contract == null) return;

        StringBuilder logEntry = CVS.util.StringBuilderPool.borrow();
        try {

            logEntry.append('[');
            logEntry.append(CVS.util.Timestamps.currentTimestamp());
            logEntry.append("] ");

            logEntry.append("-----> [");
            int limit = 10;
            if (exchange != null) {
                String name = exchange.toString();
                if (name.length() > limit) {
                    logEntry.append(name.substring(0, limit));
                } else {
                    logEntry.append(name);
                    for (int i = name.length(); i < limit; i++) {
                        logEntry.append(' ');
                    }
                }
            } else {
                for (int i = 0; i < limit; i++) {
                    logEntry.append(' ');
                }
            }
            logEntry.append("] - ");

            limit = 30;
            if (alpha != null) {
                if (alpha.length() > limit) {
                    logEntry.append(alpha.substring(0, limit));
                } else {
                    logEntry.append(alpha);
                    for (int i = alpha.length(); i < limit; i++) {
                        logEntry.append(' ');
                    }
                }
            } else {
                for (int i = 0; i < limit; i++) {
                    logEntry.append(' ');
                }
            }
            logEntry.append(" : ");

            logEntry.append(contract.getName());
            logEntry.append('\n');

        } catch (Throwable withException) {
            CVS.util.ErrorReporter.report(withException, DataSourcesLogger.class, "build the log entry");
        }

        String header = logEntry.toString();
        CVS.util.StringBuilderPool.recycle(logEntry);
        getInstance().writeObject((Object) header);
    }

    @Override
    protected void onStart() {
        // Starting the logger closes the shared instance, so the next log call creates a fresh
        // logger through getInstance.
        closeLogger();
    }
}
