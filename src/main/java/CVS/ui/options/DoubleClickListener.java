/*
 * Mouse listener that reacts only to double clicks on a JLabel and passes the label's text to the
 * owner's applyModelChange. Single clicks, triple clicks and other sources are ignored.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JLabel;

class DoubleClickListener extends MouseListenerAdapter {
    final OptionsContentPane owner;

        DoubleClickListener(OptionsContentPane owner) {
            super();
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void handleClicked(MouseEvent event) {
            if (event.getClickCount() == 2) {
                if (event.getSource() instanceof JLabel) {
                    JLabel launcher = (JLabel) event.getSource();
                    owner.applyModelChange(launcher.getText());
                }
            }
        }
    }
