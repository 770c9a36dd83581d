package CVS.quotes;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;

/**
 * Utility class for logging quote registration/unregistration events.
 */
public class QuoteLog {

    /**
     * Captures whether quote logging should be enabled.
     */
    private static boolean enabled = CVSApplication.isGuiMode();

    /**
     * Static helpers only; no instances.
     */
    private QuoteLog() {
    }

    /**
     * Logs a register/unregister operation.
     */
    private static void logChange(String what, String who, BidAskMode bidAskMode, Iterator quotes) {
        // enabled is set once from GUI mode when the class loads. Outside GUI mode nothing is
        // built or printed.
        if (enabled) {
            StringBuilder sb = StringBuilderPool.borrow();
            try {
                // A null who is left out, giving a line that starts with ":@".
                if (who != null) {
                    sb.append(who);
                }

                // Example: who "X", mode M, quotes A and B give "X:@M registering: A, B".
                sb.append(":@");
                sb.append(bidAskMode);
                sb.append(" ");
                sb.append(what);
                sb.append(": ");

                // Consumes the iterator. Each element must be a Contract.
                if (quotes.hasNext()) {
                    sb.append(((Contract) quotes.next()));

                    while (quotes.hasNext()) {

                        Contract q = (Contract) quotes.next();
                        sb.append(", ");
                        sb.append(q);
                    }
                }
            } catch (Throwable e) {
                // On a failure the partial line is still printed and the builder still recycled.
                ErrorReporter.report(e, QuoteLog.class, "Quotes - log quotes " + what);
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
    }

    /**
     * Logs quotes being registered.
     * 
     * @param who          the name of who registers the quotes
     * @param bidAskMode   the level
     * @param quotes       the quotes
     */
    public static void logRegistering(String who, BidAskMode bidAskMode, Iterator quotes) {
        logChange("registering", who, bidAskMode, quotes);
    }

    /**
     * Logs quotes being unregistered.
     * 
     * @param who          the name of who unregisters the quotes
     * @param bidAskMode   the level
     * @param quotes       the quotes
     */
    public static void logUnregistering(String who, BidAskMode bidAskMode, Iterator quotes) {
        logChange("unregistering", who, bidAskMode, quotes);
    }
}
