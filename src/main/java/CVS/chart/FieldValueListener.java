package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Refreshes a status bar field when its switch is toggled.
 */
class FieldValueListener implements CheckListener {
    final FieldRowPanel owner;

    FieldValueListener(FieldRowPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        owner.onValueChanged(name, checked);
    }
}
