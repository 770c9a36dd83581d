/*
 * Maps scroll-button commands to moves of the horizontal scroll model of the owner's table area.
 * Commands it does not recognize change nothing.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

import javax.swing.BoundedRangeModel;

class ScrollActionListener implements StringActionListener {
    final OptionsContentPane owner;

        ScrollActionListener(OptionsContentPane owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void actionPerformed(String command) {
            BoundedRangeModel m = owner.tableScroll.getHorizontalScrollBar().getModel();
            int current = m.getValue();
            if (command.equals("Unit Left")) {
                // Unit steps move the value 20 units left or right of its current position.
                m.setValue(current - 20);
            } else if (command.equals("Unit Right")) {
                m.setValue(current + 20);
            } else if (command.equals("End")) {
                // Maximum minus extent is the highest value that keeps the visible part inside the
                // range. For example, a maximum of 1000 and an extent of 300 give 700.
                m.setValue(m.getMaximum() - m.getExtent());
            } else if (command.equals("Right")) {
                m.setValue(m.getMinimum());
            }
        }
    }
