/*
 * Status bar item whose content is a horizontal row of component slots. createContent builds six
 * slot panels and lays out four of them (left, center, right and far) with stretchable glue
 * between them. setComponents later fills each slot with one component, replacing what it held.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.tabs.StatusBarItem;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class SixSlotPanel extends StatusBarItem {

        private ComponentPanel center;
        private ComponentPanel left;
        private ComponentPanel right;
        private ComponentPanel far;
        private ComponentPanel extra1;
        private ComponentPanel extra2;

        final OptionsContentPane owner;

        SixSlotPanel(OptionsContentPane owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        protected JPanel createContent() {
            JPanel panel = new JPanel();
            center = new ComponentPanel();
            left = new ComponentPanel();
            right = new ComponentPanel();
            far = new ComponentPanel();
            extra1 = new ComponentPanel();
            extra2 = new ComponentPanel();

            // The glue takes up spare width, so left stays at the start, far stays at the end, and
            // center and right sit in the gaps between.
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(left);
            panel.add(Box.createHorizontalGlue());
            panel.add(center);
            panel.add(Box.createHorizontalGlue());
            panel.add(right);
            panel.add(Box.createHorizontalGlue());
            panel.add(far);

            return panel;
        }

        /**
         * createContent must have run first, since it creates the slot panels this method fills.
         */
        public void setComponents(JComponent middle, JComponent left, JComponent right, JComponent mostRight, JComponent mostLeft,
                JComponent mostLeftExtra) {
            setSlotContent(center, middle);
            setSlotContent(this.left, left);
            setSlotContent(this.right, right);
            setSlotContent(far, mostRight);
            setSlotContent(extra1, mostLeft);
            setSlotContent(extra2, mostLeftExtra);
        }

        private void setSlotContent(JPanel panel, JComponent component) {
            panel.removeAll();
            // A fresh BorderLayout with the component in CENTER lets it fill the whole slot, and
            // revalidate makes the layout pick up the new child.
            panel.setLayout(new BorderLayout());
            panel.add(component, BorderLayout.CENTER);
            panel.revalidate();
        }
    }
