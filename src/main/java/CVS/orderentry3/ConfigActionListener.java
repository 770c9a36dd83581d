/*
 * Forwards button commands to the config panel; the login command is handed to a LoginTask worker
 * thread instead of running on the caller's thread.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.StringActionListener;

class ConfigActionListener implements StringActionListener {
    final ServerConfigPanel panel;

    ConfigActionListener(ServerConfigPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String s) {
        if (s.equals("login_button")) {
            new LoginTask(this, "OEServerConfigPanel - action performed:" + s, s).start();
        } else {
            panel.handleAction(s);
        }
    }
}
