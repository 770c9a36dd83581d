/*
 * Panel holding a single fixed-width Cross button with a small plus icon. Listeners passed to
 * applyStyle and removeStyle are attached to or detached from that button's fire events.
 */
package CVS.order.cxlr;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;

import javax.swing.BoxLayout;

public class CrossOrderPanel extends ComponentPanel {
    private BevelButton crossButton;

    public CrossOrderPanel(final String command) {
        this.crossButton = new BevelButton(command);
        this.crossButton.setText("Cross");
        this.crossButton.setIcon(IconLoader.loadIcon("Plus black small"));
        this.crossButton.setFixedWidth(100);
        // layout panel
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(this.crossButton);
    }

    @Override
    public void destroy() {
        // When canClose() returns true, the button is not disposed and super.destroy() is not
        // reached.
        if (this.canClose()) {
            return;
        }
        this.crossButton.dispose();
        super.destroy();
    }

    public void applyStyle(final StringActionListener actionListener) {
        this.crossButton.addFireListener(actionListener);
    }

    public void removeStyle(final StringActionListener actionListener) {
        this.crossButton.removeFireListener(actionListener);
    }
}
