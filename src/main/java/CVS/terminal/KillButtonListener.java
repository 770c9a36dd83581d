/*
 * Forwards the kill button's fire event to its ProcessStatusPanel, which destroys the running
 * process. The action name is ignored.
 */
package CVS.terminal;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class KillButtonListener implements StringActionListener {

    final ProcessStatusPanel panel;

    KillButtonListener(ProcessStatusPanel p){
        Objects.requireNonNull(p);

        this.panel=p;
    }

    @Override
    public void actionPerformed(String name) {
        panel.killProcess();
    }
}
