/*
 * A SwitchButton bound to a non-null FieldRowPanel whose getSize always reports the preferred size
 * rather than its current bounds.
 */
package CVS.chart;

import CVS.ComponentsV2.switchbutton.SwitchButton;

import java.awt.Dimension;
import java.util.Objects;

public class SizedComponent extends SwitchButton {
    final FieldRowPanel row;

    public SizedComponent(FieldRowPanel row, String hint, String iconName) {
        super(hint, iconName);
        this.row = Objects.requireNonNull(row);
    }

    @Override
    public Dimension getSize() {
        return super.getPreferredSize();
    }
}
