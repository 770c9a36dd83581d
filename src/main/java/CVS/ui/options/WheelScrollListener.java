/*
 * Mouse-wheel listener that scrolls the owner's table area horizontally when the wheel turns over
 * a FuturesTable.
 */
package CVS.ui.options;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

import javax.swing.BoundedRangeModel;

class WheelScrollListener implements MouseWheelListener {
    final OptionsContentPane owner;

        WheelScrollListener(OptionsContentPane owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            int sign = e.getWheelRotation();
            BoundedRangeModel m = owner.tableScroll.getHorizontalScrollBar().getModel();
            int current = m.getValue();

            if (e.getSource() instanceof FuturesTable) {
                // Each event moves 15 units, whatever the rotation amount. A negative rotation
                // scrolls left, and zero or a positive rotation scrolls right.
                if (sign < 0) {
                    m.setValue(current - 15);
                } else {
                    m.setValue(current + 15);
                }
            }

            if (e.getSource() instanceof OptionsTable) {
                if (sign < 0) {
                } else {
                }
            }
        }
    }
