/*
 * Warning dialog task that copyToClipboard queues through ThreadSupport.invokeNowOrLater when no
 * session is selected. The dialog is parented to the archive window, so it appears over it.
 */
package CVS.order.log;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JOptionPane;

class NoSessionSelectedTask extends RunnableTask {
    
    final ActivityArchiveWindow window;

    NoSessionSelectedTask(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void execute() {
        JOptionPane.showMessageDialog(window, "No session selected", "Copy to Clipboard", JOptionPane.WARNING_MESSAGE);
    }
}
