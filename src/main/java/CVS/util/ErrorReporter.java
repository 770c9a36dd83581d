/*
 * Funnels every report overload into the nine-argument report, which fills defaults of level 0
 * (DEBUG), product 0 (GUI), event 0 and category GUI where they are absent. That method drops a
 * report that repeats the previous one. It then builds a short message (thread, message, class)
 * and a details string (product, version, level, context, optional stack trace). The pair goes to
 * stderr in devel or test builds of product type 4, to the category's log under the errors key,
 * and to the alert sender when the destination is SERVER outside console or servlet mode.
 */
package CVS.util;

import CVS.ProductConfig;
import CVS.quotes.EventLogger;
import CVS.quotes.ServiceLocator;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Report messages and exceptions
 */
public class ErrorReporter {

    /**
     * Other names of report.
     */
    public static void reportNonFatal(Throwable throwable, Class cls) {
        report(throwable, cls);
    }

    public static void reportNonFatal(Throwable throwable, Class cls, String details) {
        report(throwable, cls, details);
    }

    public static void reportWithContext(Throwable throwable, Class cls, String details) {
        report(throwable, cls, details);
    }

    public static void reportWithMessage(Throwable throwable, Class cls, String details) {
        report(throwable, cls, details);
    }

    public static void reportError(Throwable throwable, Class cls) {
        report(throwable, cls);
    }

    public static void reportException(Throwable throwable, Class cls) {
        report(throwable, cls);
    }

    public static void log(Throwable throwable, Class cls) {
        report(throwable, cls);
    }

    public static void report(Throwable throwable, Class cls) {
        report(throwable, cls, null);
    }

    public static void report(Throwable throwable, Class cls, String details) {
        report(throwable, cls, details, true);
    }

    /**
     * This category overload omits the stack trace and always targets SERVER.
     */
    public static void report(Throwable throwable, Class cls, String details, LogCategory category) {
        report(throwable, cls, details, false, ErrorDestination.SERVER,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            category
        );
    }

    public static void report(Throwable throwable, Class cls, String details, boolean stackTrace) {
        report(throwable, cls, details, true, ErrorDestination.SERVER);
    }

    public static void report(Throwable throwable, Class cls, String details, boolean showStackTrace, ErrorDestination ed) {
        report(throwable, cls, details, showStackTrace, ed,
            (byte) 0,
            (byte) 0,
            (byte) 0);
    }

    /**
     * Takes the log category from the given LogManager.
     */
    public static void report(Throwable throwable,
        Class cls,
        String details,
        boolean showStackTrace,
        ErrorDestination ed,
        LogManager lm) {
        report(throwable, cls, details, showStackTrace, ed,
            (byte) 0,
            (byte) 0,
            (byte) 0,
            lm.getCategory());
    }

    /**
     * Previous report, used only to suppress an immediate repeat; any different report in between
     * lets the same error through again, so A, A, B, A logs A, B, A.
     */
    private static volatile Throwable lastError = null;
    private static volatile String lastErrorContext = null;

    public static void report(Throwable throwable,
        Class cls,
        String details,
        boolean showStackTrace,
        ErrorDestination ed,
        byte level,
        byte prod,
        byte event) {
        report(throwable,cls,details,showStackTrace,ed,level,prod,event,LogCategory.GUI);
    }

    public static void report(Throwable throwable,
        Class cls,
        String details,
        boolean showStackTrace,
        ErrorDestination ed,
        byte level,
        byte prod,
        byte event,
        LogCategory category) {

        try {
            // A report is dropped when class, message and context all match the previous one and
            // the stacks are the same array, are both empty, or share an equal top frame. The same
            // IllegalStateException with the same details thrown twice from one line logs once;
            // with different details it logs twice.
            if ( lastError!=null && lastError.getClass()==throwable.getClass() ) {
                String a = lastError.getMessage();
                String b = throwable.getMessage();
                if ( a==b || (a!=null && a.equals(b)) ) {

                    if ( lastErrorContext==details || (lastErrorContext!=null && lastErrorContext.equals(details)) ) {

                        StackTraceElement[] aTrace = lastError.getStackTrace();
                        StackTraceElement[] bTrace = throwable.getStackTrace();
                        if ( aTrace==bTrace ) {
                            return;
                        }

                        if ( aTrace!=null && bTrace!=null ) {
                            int a_len = aTrace.length;
                            int b_len = bTrace.length;
                            if ( a_len==0 && b_len==0 ) {
                                 return;
                            }

                            StackTraceElement a0 = a_len > 0 ? aTrace[0] : null;
                            StackTraceElement b0 = b_len > 0 ? bTrace[0] : null;
                            if ( a0==b0 || (a0!=null && b0!=null && a0.equals(b0)) ) {
                                return;
                            }

                        }

                    }

                }

            }
        }
        catch ( Throwable innerEx ) {
            // A failure while comparing is only printed to stderr, and the report still goes out.
            innerEx.printStackTrace();
        }


        // Recorded before the output is built, so this report counts as the last one even if a
        // later step fails.
        lastError = throwable;
        lastErrorContext = details;

        StringBuffer sb = new StringBuffer();
        sb.append("Thread: ");
        sb.append(Thread.currentThread().getName());
        sb.append("\nMessage: ");
        String message = throwable.getMessage();
        // A null message prints as '-'.
        if (message == null) message = "-";
        sb.append(message);
        sb.append(" in ");
        sb.append(cls);
        String msg = sb.toString();

        String levelString;
        // Level codes 0 to 4 map to DEBUG, INFO, ERROR, WARNING and AUDIT; anything else shows
        // UNKNOWN.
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

        // Reuses the buffer for details shaped like GUI: Version <full><type>(<date>): ERROR:
        // <context>, followed by the stack trace when requested; product 1 prints OE instead of
        // GUI.
        sb.delete(0, sb.length());
        sb.append( (prod == 1) ? "OE" : "GUI");
        sb.append(": Version ");
        sb.append(ProductConfig.getFullVersion());
        sb.append(ProductConfig.getVersionType());
        sb.append('(');
        sb.append(ProductConfig.getReleaseDate());
        sb.append("): ");
        sb.append(levelString);
        if ( details!=null ) {
            sb.append(": ");
            sb.append(details);
        }
        if ( showStackTrace ) {
            sb.append("\nStack Trace:\n");
            sb.append(stackTraceString(throwable));
        }
        String det = sb.toString();

        if (ProductConfig.getProductType() == 4) {
            if (ProductConfig.isDevelOrTest()) {
                System.err.println("The next event is printed only for ExampleSoft developers!");
                System.err.println(msg);
                if (det != null) {
                    System.err.print("Details: ");
                    System.err.println(det);
                }

            }
        }

        // With no log for the category, local logging is skipped; otherwise the message and
        // details are joined with a Details: line.
        LogManager log = LogManager2.getInstance().getLog(category);
        if (log!=null) {
            sb.delete(0, sb.length());
            sb.append(msg);
            sb.append("\nDetails: ");
            sb.append(det);
            log.log("errors", sb.toString());
        }

        // Console and servlet deployments never forward, even for SERVER, and a null alert sender
        // also skips forwarding.
        if (ed == ErrorDestination.SERVER && !ProductConfig.isConsoleOrServlet()) {
            EventLogger alertSender = ServiceLocator.getInstance().getAlertSender();
            if ( alertSender!=null ) {
                alertSender.logEventWithCode(level,prod,event,msg,det);
            }
        }

    }

    /**
     * Captures printStackTrace into a string, falling back to the throwable's toString if printing
     * or closing fails.
     */
    private static String stackTraceString(Throwable throwable) {
      String rv = "";
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
          throwable.printStackTrace(pw);
          rv = sw.toString();
        }
        catch ( Throwable err ) {
          rv = throwable.toString();
        }
        pw.close();
        sw.close();
      }
      catch ( Throwable err ) {
        rv = throwable.toString();
      }
      return rv;
    }

}
