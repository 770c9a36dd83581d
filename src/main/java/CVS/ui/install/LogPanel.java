/*
 * Appends log messages to a Swing text area and moves calls made on other threads onto the event
 * thread. After release the area reference is dropped, and later messages are discarded.
 */
package CVS.ui.install;

import CVS.LifecycleObject;
import CVS.util.SwingUtils;

import javax.swing.JTextArea;

import qst.trading.bridge.ITradingLogger;

/**
 *  Log component.
 */
public class LogPanel extends LifecycleObject implements ITradingLogger {

    private JTextArea logArea;

    public LogPanel(JTextArea logArea) {
        this.logArea = logArea;
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) return;

        logArea = null;

        super.release();
    }

    /**
     * Logs message into log area.
     * @param message message
     */
    @Override
    public synchronized void log(String message) {
        // Off the event thread, the message is wrapped in a LogTask. Its execute calls log again
        // on the event thread, where this check passes and the append happens.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new LogTask(this, message));
            return;
        }

        // A local copy ensures the null check and the append see the same reference even if
        // release clears the field.
        JTextArea logArea = this.logArea;
        if (logArea == null) return;

        // Every message, including the first, is preceded by a newline.
        logArea.append("\n" + message);
    }
}
