/*
 * Static helpers for threading and the Swing component tree. invokeLater, invokeNowOrLater and
 * invokeAndWait send work to the event thread through SwingTaskQueue; when EdtMonitor is enabled,
 * they record the caller's filtered stack. They also run the code directly when the caller is
 * already on that thread, and report failures instead of throwing them. Further helpers start
 * LargeOperations, walk parent chains, build a UrlBuilder carrying the user's credentials, and
 * defer work until a window exists.
 */
package CVS.util;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public class ThreadSupport {

    private ThreadSupport() {
    }

    public static boolean isOnEventThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Answers by scanning the current event thread's stack for an AWTEventMulticaster.mousePressed
     * frame; off the event thread, or on any error, it returns false.
     */
    public static boolean isMousePressed() {
        boolean rc = false;
        
        try {
            if (isOnEventThread()) {
                final Thread t = Thread.currentThread();
                if (t != null) {
                    final StackTraceElement[] trace = t.getStackTrace();
                    if (trace != null) {
                        for (StackTraceElement e : trace) {
                            final String cn = e.getClassName();
                            final String mn = e.getMethodName();
                            if (cn.equals("java.awt.AWTEventMulticaster") &&
                                mn.equals("mousePressed")) {
                                rc = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, ThreadSupport.class, "Utilities - determine if the mouse is pressed");
        }
        
        return rc;
    }

    /**
     * Same stack scan as isMousePressed, looking for javax.swing.Timer.fireActionPerformed.
     */
    public static boolean isTimerFiring() {
        boolean rc = false;

        try {
            if (isOnEventThread()) {
                final Thread t = Thread.currentThread();
                if (t != null) {
                    final StackTraceElement[] trace = t.getStackTrace();
                    if (trace != null) {
                        for (StackTraceElement e : trace) {
                            final String cn = e.getClassName();
                            final String mn = e.getMethodName();
                            if (cn.equals("javax.swing.Timer") &&
                                    mn.equals("fireActionPerformed")) {
                                rc = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, ThreadSupport.class, "Utilities - determine if the timer is firing an action");
        }

        return rc;
    }

    public static void invokeLater(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        final EdtMonitor mon = EdtMonitor.getInstance();
        if (mon.isEnabled()) {
            final Thread t = Thread.currentThread();
            final StackTraceElement[] trace = mon.filterStack(t.getStackTrace());
            if (trace != null) {
                mon.record(EdtCallType.INVOKE_LATER, t, trace);
            }
        }

        // Work goes through the "EVT" context queue, not straight to SwingUtilities;
        // QueuedRunnableTask later posts it to Swing.
        SwingTaskQueue.enqueueRunnable(runnable);
    }

    public static void invokeNowOrLater(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // On the event thread the runnable runs at once, and its exceptions are reported rather
        // than propagated to the caller.
        if (SwingUtilities.isEventDispatchThread()) {
            EdtMonitor mon = EdtMonitor.getInstance();
            if (mon.isEnabled()) {
                final Thread t = Thread.currentThread();
                final StackTraceElement[] trace = mon.filterStack(t.getStackTrace());
                if (trace != null) {
                    mon.record(EdtCallType.INVOKE_NOW, t, trace);
                }
            }

            try {
                runnable.run();
            }
            catch (Throwable t) {
                ErrorReporter.report(t, ThreadSupport.class, "invoke now or later: execute task");
            }
        }
        else {
            invokeLater(runnable);
        }
    }

    public static void invokeAndWait(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        try {
            if (!SwingUtilities.isEventDispatchThread()) {
                final EdtMonitor mon = EdtMonitor.getInstance();
                if (mon.isEnabled()) {
                    final Thread t = Thread.currentThread();
                    final StackTraceElement[] trace = mon.filterStack(t.getStackTrace());
                    if (trace != null) {
                        mon.record(EdtCallType.INVOKE_WAIT, t, trace);
                    }
                }

                // The proxy lets this thread see completion, because the queued work runs on other
                // threads.
                RunnableProxy proxy = new RunnableProxy(runnable);
                invokeLater(proxy);

                // Polls every 10 ms with no timeout; a runnable that never gets to run would keep
                // this caller waiting.
                while (!proxy.isDone()) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (Throwable t) {
                        // An interrupt or other failure in sleep restores the interrupt flag and
                        // returns before the runnable has finished.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            else {
                // On the event thread the runnable runs directly; queueing it and polling would
                // block the very thread that must run it.
                EdtMonitor mon = EdtMonitor.getInstance();
                if (mon.isEnabled()) {
                    final Thread t = Thread.currentThread();
                    final StackTraceElement[] trace = mon.filterStack(t.getStackTrace());
                    if (trace != null) {
                        mon.record(EdtCallType.INVOKE_NOW, t, trace);
                    }
                }

                try {
                    runnable.run();
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, ThreadSupport.class, "invoke and wait: execute task");
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, ThreadSupport.class, "invoke and wait");
        }
    }

    /**
     * false selects a dedicated thread per operation; the async variants below queue on the
     * default (null) or a named context.
     */
    public static void runLargeOperation(LargeOperation op) {
        op.startWith(false, null);
    }

    public static void runLargeOperationAsync(LargeOperation op) {
        op.startWith(true, null);
    }

    public static void runLargeOperationNamed(LargeOperation op, String name) {
        op.startWith(true, name);
    }

    /**
     * Walks parents from c and returns the first Window, JInternalFrame or Applet, including c
     * itself, or null when none is found or c is null.
     */
    public static Container findWindowAncestor(JComponent c) {
        Container cont = c;
        while (cont != null) {
            if (cont instanceof Window || cont instanceof JInternalFrame
                    || cont instanceof Applet) {
                return cont;
            }

            cont = cont.getParent();
        }

        return null;
    }

    /**
     * Recursive parent walk that also tests c itself and returns null on a null component or type.
     */
    public static Component findAncestorOfType(Component c, Class type) {
        if (c == null || type == null) {
            return null;
        }

        if (type.isInstance(c)) {
            return c;
        }

        return findAncestorOfType(c.getParent(), type);
    }

    public static UrlBuilder createUserAwareUrl(String base) {
        final UrlBuilder url = new UrlBuilder(base);
        try {
            url.setAuthenticated(true);
            
            // Username and password are added only when non-null and non-empty; a "csrf" parameter
            // is always added after them.
            final String email = ServiceLocator.getInstance().getUserName();
            if (email != null && !email.isEmpty()) {
                url.putParameter("username", email);
            }

            final String pwdHash = ServiceLocator.getInstance().getPassword();
            if (pwdHash != null && !pwdHash.isEmpty()) {
                // Drops a leading part of the stored hash as long as the literal shown; a shorter
                // hash throws, which is reported, and the URL is returned without the password or
                // csrf parameters.
                url.putParameter("password", pwdHash.substring("$2a$12$".length()));
            }
            
            url.putParameter("csrf", "CSRF_TOKEN_PLACEHOLDER");
        }
        catch (Throwable t) {
            ErrorReporter.report(t, ThreadSupport.class, "Utilities - create user aware url for: " + base);
        }
        
        return url;
    }
    
    /**
     * Without an active window, a DeferredRunnableTask checks every 200 ms and posts r once a
     * window appears; otherwise r is posted now.
     */
    public static void invokeLaterWhenReady(Runnable r) {
        if (CVSApplication.getInstance().getActiveWindow2() == null) {
            final DeferredRunnableTask task = new DeferredRunnableTask(r);
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(task, 0L, 200L);
        }
        else {
            invokeLater(r);
        }
    }
}
