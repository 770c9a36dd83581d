package CVS.timesales;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the panel's inject button to the panel.
 */
class MouseHandler implements StringActionListener {

    final TimeSalesPanel owner;

    MouseHandler(TimeSalesPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleAction(command);
    }
}
