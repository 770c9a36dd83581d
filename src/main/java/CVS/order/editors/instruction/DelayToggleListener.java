package CVS.order.editors.instruction;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Enables or disables the delay controls of the advanced iceberg editor as its delay box is
 * checked.
 */
class DelayToggleListener implements CheckListener {

    final AdvancedIcebergEditor owner;

    DelayToggleListener(AdvancedIcebergEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        owner.refreshDelayState(name, checked);
    }
}
