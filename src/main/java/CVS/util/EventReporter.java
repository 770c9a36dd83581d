/*
 * Builds and sends informational events. Every overload defaults to level 1 (INFO), product 0,
 * event 0 and category GUI, and, unless told otherwise, to the SERVER destination. The final
 * report formats a message and a version and level details string, echoes them through
 * ConsoleLogger for devel or test builds of product type 4, and writes them to the category log
 * under the events key. For SERVER it also passes them to the alert sender.
 */
package CVS.util;

import CVS.ProductConfig;
import CVS.quotes.ServiceLocator;

public class EventReporter {

    /** The same as report. */
    public static void log(String message, Class cls) {
        report(message, cls);
    }

    public static void report(String message, Class cls) {
        report(message, cls, null, LogDestination.SERVER);
    }

    public static void report(String message, Class cls, String details) {
        report(message, cls, details, LogDestination.SERVER);
    }

    public static void report(String message, Class cls, String details, LogCategory category) {
        report(
            message, cls,
            details, LogDestination.SERVER,
            (byte) 1,
            (byte) 0,
            (byte) 0,
            category
        );
    }

    public static void report(String message, Class cls, LogDestination ld) {
        report(message, cls, null, ld);
    }

    public static void report(String message, Class cls, String details, LogDestination ld) {
        report(message, cls, details, ld, (byte) 1, (byte) 0, (byte) 0);
    }

    public static void report(String message, Class cls, String details, LogDestination ld, byte level, byte prod, byte event) {
        report(message, cls, details, ld, level, prod, event, LogCategory.GUI);
    }

    /**
     * There is no duplicate suppression and no stack trace; details look like GUI:Version
     * <full><type>(<date>):INFO:<details>, with no spaces after the colons.
     */
    public static void report(String message, Class cls, String details, LogDestination ld, byte level, byte prod, byte event, LogCategory category) {
        StringBuffer sb = new StringBuffer();
        sb.append(message);
        sb.append(" in class: ");
        sb.append(cls);
        String msg = sb.toString();

        String levelString;
        switch (level) {
        case 0:
            levelString = "DEBUG";
            break;
        case 1:
            levelString = "INFO";
            break;
        case 2:
            levelString = "ERROR";
            break;
        case 3:
            levelString = "WARNING";
            break;
        case 4:
            levelString = "AUDIT";
            break;
        default:
            levelString = "UNKNOWN";
        }

        sb.delete(0, sb.length());
        sb.append( (prod == 1) ? "OE" : "GUI");
        sb.append(":Version ");
        sb.append(ProductConfig.getFullVersion());
        sb.append(ProductConfig.getVersionType());
        sb.append('(');
        sb.append(ProductConfig.getReleaseDate());
        sb.append("):");
        sb.append(levelString);
        if ( details!=null ) {
            sb.append(':');
            sb.append(details);
        }
        String det = sb.toString();

        if (ProductConfig.getProductType() == 4) {
            if (ProductConfig.isDevelOrTest()) {
                ConsoleLogger.println(msg);
                if (det != null) {
                    ConsoleLogger.print((Object) "Details:");
                    ConsoleLogger.println(det);
                }
            }
        }
        // Expects getLog to return a log for every category passed in.
        LogManager log = LogManager2.getInstance().getLog(category);
        sb.delete(0, sb.length());
        sb.append(msg);
        sb.append("\nDetails:");
        sb.append(det);
        log.log("events", sb.toString());
        // SERVER also expects a non-null alert sender; LOCAL stops after the local log.
        if (ld == LogDestination.SERVER) {
            ServiceLocator.getInstance().getAlertSender().logEventWithCode(level,prod,event,msg,det);
        }

    }

}
