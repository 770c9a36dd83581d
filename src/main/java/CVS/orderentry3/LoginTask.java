/*
 * Worker thread that runs one panel action, used for the login command so connecting or
 * disconnecting does not run on the clicking thread.
 */
package CVS.orderentry3;

import CVS.util.WorkerThread;

class LoginTask extends WorkerThread {
    final String action;
    final ConfigActionListener listener;

    LoginTask(ConfigActionListener listener, String name, String string) {
        super(name);
        this.action = string;
        this.listener = listener;
    }


    @Override
    public void doWork() {
        listener.panel.handleAction(action);
    }
}
