package CVS.wizard;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A firm id committed in the firm combo of the order entry screen rebuilds its message and
 * tooltips.
 */
class FirmIdListener implements StringActionListener {

    final OrderEntryScreen owner;

    FirmIdListener(OrderEntryScreen owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.onComponentChanged("FirmIdComboBox", command);
    }
}
