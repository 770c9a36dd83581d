/*
 * Forwards every checkbox toggle and radio action from a TimestampEditor's controls to its
 * updateEnabledState, ignoring the control id, so the date choices follow the Show checkbox.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SelectionListener3 implements StringActionListener, CheckListener {

    final TimestampEditor owner;


    SelectionListener3(TimestampEditor owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void checkPerformed(String id, boolean checked) {
        owner.updateEnabledState();
    }

    @Override
    public void actionPerformed(String id) {
        owner.updateEnabledState();
    }
 }
