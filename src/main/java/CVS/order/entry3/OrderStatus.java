package CVS.order.entry3;

import CVS.util.ErrorReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a helper class that provides mechanisms for generating asserts in the
 * application and also collecting information on active instances for display
 * in the monitor window
 */
public class OrderStatus {
    /* ************************************************************************
     *   The following fields/methods deal with asserts and error reporting   *
     * ************************************************************************/
    private static boolean assertionsEnabled = false;
    private static boolean monitorEnabled = false;
    private static boolean traceEnabled = false;

    private static AssertWindow window; //singleton window

    /**
     * This method is the standard assertion call - rather then test a condition
     * and <code>throw</code> a new <code>AssertionError</code>,
     * <code>check()</code> will report a less severe error; allowing the
     * running program to perform a little more in the face of an assertion
     * error.
     *
     * @param cls The class where the assertion occurred
     * @param assertion An expression that evaluates to a boolean
     * @param message Message related to the failure of this assertion. Note
     * that this is an <code>Object</code> rather then a
     * <code>String</code>, because it is appended to a <code>String</code> only
     * when the assertion is violated
     * @return the value of <code>assertion</code>
     */
    public static boolean check(Class cls, boolean assertion, Object message) {
        // Only a failed assertion does any work. A passing one costs just this test, and message
        // is never converted to text.
        if ( !assertion) {
            /* Construct an error and report it to the logger */

            String errorMessage = "[" + "Order Entry Assert" + "]: "
                    + message;
            // Failures are always printed and reported, whatever the flags say. Only the window
            // entry below depends on assertionsEnabled.
            System.err.println(errorMessage);
            // The exception is created but never thrown. Its stack trace records the caller of
            // check, which becomes the entry's details.
            Exception exception = new Exception(errorMessage);
            ErrorReporter.report(exception, cls);

            if (assertionsEnabled) {
                // Add an entry into the debug window if it has been enabled
                AssertWindow win = getWindow();
                if (win != null) {
                    AssertEntry entry = new AssertEntry();
                    // String.valueOf turns a null message into the text "null" rather than
                    // failing.
                    entry.message = String.valueOf(message);
                    entry.details = stackTraceOf(exception);
                    entry.source = cls;
                    win.addEntry(entry);
                }
            }
        }
        // Returns the input unchanged, so callers can write if (!check(...)) to bail out after
        // reporting.
        return assertion;
    }

    /**
     * This method is used to retrieve the singleton instance of the assertion
     * window. It returns <code>null</code> if assertions have been disabled
     *
     * @return The singleton instance of <code>AssertWindow</code>
     */
    public static final AssertWindow getWindow() {
        // No window is created while assertions are disabled, so every caller must handle null.
        if ( !assertionsEnabled) {
            return null;
        }
        // The window is built on the first request and reused after that, which also attaches its
        // timer task only once.
        if (window == null) {
            window = new AssertWindow();
        }
        return window;
    }

    /**
     * This method shows the assertion window; asking for it enables the assertions, so the
     * failed checks from then on are listed there
     */
    public static final void showWindow() {
        assertionsEnabled = true;
        AssertWindow win = getWindow();
        if (win != null) {
            win.setVisible(true);
        }
    }

    /* ************************************************************************
     * The following fields/methods deal with monitoring and debugging the live
     * instances
     * **********************************************************************/
    private static Long counter = 0L;
    private static final Object lock = new Object();
    private static Set activeSet = null;
    private static Hashtable instances = new Hashtable();
    /**
     * Table mapping instance descriptions to the values shown in the monitor
     */
    private static Map activeInstances = new HashMap();

    /**
     * Update the monitor display and refresh the contents
     */
    static void refreshMonitor() {
        // The monitor needs both flags: monitorEnabled here, and assertionsEnabled through
        // getWindow.
        if ( !monitorEnabled) {
            return;
        }

        AssertWindow win = getWindow();
        if (win == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<b>Active Instances: </b>").append("<table border=\"1\">");
        Iterator iter = activeInstances.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            buffer.append("<tr>");
            // Keys are cast to String, so a key of any other type throws ClassCastException here.
            buffer.append("<td>").append((String) entry.getKey()).append("</td>");
            buffer.append("<td>").append(entry.getValue()).
                    append("</td>");
            buffer.append("</tr>");
        }
        buffer.append("</table>");
        win.setMonitorText(buffer.toString());
    }

    /**
     * Helper method that returns the full stack trace associated with a
     * given <code>Throwable</code>
     *
     * @param exception The exception to get the stack trace from
     * @return The stack trace as a string
     */
    private static String stackTraceOf(Throwable exception) {
        // The result is never null. If printing the trace fails, the exception's own toString is
        // used instead.
        String result = "";
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            try {
                exception.printStackTrace(printWriter);
                result = writer.toString();
            }
            catch (Throwable ex) {
                result = exception.toString();
            }
            printWriter.close();
            writer.close();
        }
        catch (Throwable ex) {
            result = exception.toString();
        }
        return result;
    }

}
