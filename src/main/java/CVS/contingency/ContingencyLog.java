/*
 * Writes contingency activity to two places. Each public method sends one line to the server alert
 * sender through logToConsole, then a multi-line record to the stream through
 * ContLogger.writeToStream. logMessage and logException do the same. logActionReason and the
 * detail helpers write only to the stream. All methods are static and the class cannot be
 * instantiated. Every method catches Throwable and hands it to ErrorReporter, so logging failures
 * never reach the caller. Message text is built in StringBuilders borrowed from StringBuilderPool
 * and returned to the pool once the String is made.
 */
package CVS.contingency;

import CVS.order.algo.AbstractOrder;
import CVS.quotes.EventLogger;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class ContingencyLog {

    private ContingencyLog() {
        super();
    }

    /**
     * Quietly does nothing on a null or empty message, when ServerAPI has no instance, or when it
     * has no alert sender. Any Throwable raised while sending is reported to ErrorReporter, not
     * rethrown.
     */
    private static void logToConsole(String message) {
        try {
            if (message == null || message.length() == 0) {
                return;
            }
            final ServerAPI api = ServerAPI.getInstance();
            if (api == null) {
                return;
            }
            final EventLogger logger = api.getAlertSender();
            if (logger == null) {
                return;
            }
            logger.logEvent((byte) 0, (byte) 1, "Contingency", message);
        } catch (Throwable exception) {
            ErrorReporter.report(
              exception,
              ContingencyLog.class,
              "exception logging to console and server"
            );
        }
    }

    /**
     * The lifecycle methods logStarted, logStopped, logParamsChanged, logEdit, logAdding and
     * logRemoving share one pattern. A console line carries the prefix, the contingency with its
     * order info and the reason. Then logActionDetails records the fixed verb as the action and
     * the caller's message as the reason.
     */
    public static void logStarted(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]started: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "started", message);
    }

    public static void logStopped(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]stoped: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "stoped", message);
    }

    public static void logParamsChanged(
      OrderContingency contingency,
      String message) {
        logToConsole(
          "[OE.Contingency]paramsChanged: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "params changed", message);
    }

    public static void logEdit(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]edited: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "edited", message);
    }

    /**
     * Appends the contingency's toString directly rather than using describeContingency, so the
     * console line has no order info. The stream record from logEventDetail adds the order info
     * when the contingency is non-null.
     */
    public static void logEvent(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]event for " + contingency + ": event=" + message
        );
        logEventDetail(contingency, message);
    }

    /**
     * Here the caller's message becomes the action in the stream record, and the reason is the
     * placeholder "-".
     */
    public static void logAction(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]action for " +
          contingency +
          ": action=" +
          message
        );
        logActionDetails(contingency, message, "-");
    }

    /**
     * Falls back to the text "null" so console lines can still be built for a missing contingency.
     */
    private static String describeContingency(OrderContingency contingency) {
        if (contingency != null) {
            return contingency + " " + contingency.getOrderInfo();
        }
        return "null";
    }

    public static void logAdding(OrderContingency contingency, String message) {
        logToConsole(
          "[OE.Contingency]adding: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "adding", message);
    }

    public static void logRemoving(
      OrderContingency contingency,
      String message) {
        logToConsole(
          "[OE.Contingency]removing: " +
          describeContingency(contingency) +
          ", reason=" +
          message
        );
        logActionDetails(contingency, "removing", message);
    }

    /**
     * A null exception logs nothing. The text starts with a newline so the console line puts
     * source, errorType and errorMsg each on its own line after the contingency.
     */
    public static void logException(
      OrderContingency contingency,
      ContingencyException exception) {
        if (exception == null) {
            return;
        }
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder
              .append("\nsource=")
              .append(exception.getActionType())
              .append("\n");
            builder
              .append("errorType=")
              .append(exception.getContingency())
              .append("\n");
            builder.append("errorMsg=").append(exception.getDetail()).append(
              "\n"
            );
            String message = builder.toString();
            // Recycling is done only after toString, because the String is its own copy and the
            // pooled builder may be reused by another caller.
            StringBuilderPool.recycle(builder);
            logToConsole(
              "[OE.Contingency]contingency exception for " + contingency + message
            );
            // The same multi-line text becomes the orderAction of logError, so the stream record
            // reads "Error:" followed by those lines.
            logError(contingency, message);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CVSContingencyLog.write_exception"
            );
        }
    }

    /**
     * Null and empty messages are dropped. The console copy gets the "[OE.Contingency]" prefix,
     * and the stream copy gets the ": " prefix from logRawMessage.
     */
    public static void logMessage(String message) {
        if (message == null) {
            return;
        }
        if (message.length() == 0) {
            return;
        }
        logToConsole("[OE.Contingency]" + message);
        logRawMessage(message);
    }

    /**
     * Writes to the stream only, never to the console. The order is appended through its toString
     * after "Conting:".
     */
    public static void logActionReason(
      AbstractOrder order,
      String reason,
      String orderAction) {
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("Error: ").append(orderAction);
            builder.append("\nContext: ").append(reason);
            builder.append("\nConting: ").append(order);
            String message = builder.toString();
            StringBuilderPool.recycle(builder);
            ContLogger.writeToStream(message);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CONT - log error: " + orderAction
            );
        }
    }

    /**
     * The contingency lines are left out when the contingency is null, so the record is a single
     * "Error:" line.
     */
    public static void logError(
      OrderContingency contingency,
      String orderAction) {
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("Error: ").append(orderAction);
            if (contingency != null) {
                builder.append("\nConting: ").append(contingency);
                builder.append(" - ").append(contingency.getOrderInfo());
            }
            String message = builder.toString();
            StringBuilderPool.recycle(builder);
            ContLogger.writeToStream(message);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CONT - log error: " + orderAction
            );
        }
    }

    /**
     * Example: logRawMessage("ready") writes ": ready" to the stream.
     */
    public static void logRawMessage(String text) {
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(": ").append(text);
            String message = builder.toString();
            StringBuilderPool.recycle(builder);
            ContLogger.writeToStream(message);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CONT - log message: " + text
            );
        }
    }

    /**
     * The second parameter is written after "Action:" and the third after "Reason:". For example,
     * logStarted(c, "user") writes "Action: started", "Reason: user", then the contingency and its
     * order info when c is non-null.
     */
    public static void logActionDetails(
      OrderContingency contingency,
      String message,
      String action) {
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("Action: ").append(message);
            builder.append("\nReason: ").append(action);
            if (contingency != null) {
                builder.append("\nConting: ").append(contingency);
                builder.append(" - ").append(contingency.getOrderInfo());
            }
            String value = builder.toString();
            StringBuilderPool.recycle(builder);
            ContLogger.writeToStream(value);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CONT - log action: " + message
            );
        }
    }

    /**
     * Same layout as logActionDetails, but with a single "Event:" line in place of the action and
     * reason lines.
     */
    public static void logEventDetail(
      OrderContingency contingency,
      String message) {
        try {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("Event: ").append(message);
            if (contingency != null) {
                builder.append("\nConting: ").append(contingency);
                builder.append(" - ").append(contingency.getOrderInfo());
            }
            String value = builder.toString();
            StringBuilderPool.recycle(builder);
            ContLogger.writeToStream(value);
        } catch (Throwable ignored) {
            ErrorReporter.report(
              ignored,
              ContingencyLog.class,
              "CONT - log event: " + message
            );
        }
    }
}
