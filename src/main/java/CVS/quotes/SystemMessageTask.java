/*
 * Worker thread that shows one system message in a dialog built by the MessageManager with a Close
 * button, swapping the Ok button's icon for a large close icon. The message text is also the
 * title, with Message used when the text is null. Any failure is reported instead of propagated.
 */
package CVS.quotes;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class SystemMessageTask
        extends WorkerThread {
    private MessageHolder message;

    public SystemMessageTask(ServerAPI paramServerAPI, MessageHolder paramMessageHolder) {
        super();
        this.message = paramMessageHolder;
    }

    @Override
    public void doWork() {
        try {
            MessageDialog localMessageDialog = MessageManager.getInstance().createMessageDialog(this.message, "Close");
            localMessageDialog.setButtonIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
            localMessageDialog.setTitle(this.message.getMessage() == null ? "Message" : this.message.getMessage());
            localMessageDialog.show();
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "display system messages");
        }
    }
}
