/*
 * Shows an error message as a red auto-sized label centered in the panel.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;

class ErrorPanel extends ComponentPanel {
    public ErrorPanel(String message) {
        AutoSizeLabel label = new AutoSizeLabel(message);
        label.setForeground(Color.RED);
        // Center the message horizontally and vertically
        ComponentPanel row = new ComponentPanel();
        // The row's horizontal glue on both sides centers the label across the width; the vertical
        // glue above and below centers that row in the height.
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalGlue());
        row.add(label);
        row.add(Box.createHorizontalGlue());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());
        add(row);
        add(Box.createVerticalGlue());
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
    }
}
