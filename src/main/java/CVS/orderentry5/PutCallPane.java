/*
 * Stacks two radio buttons in a two-row, one-column grid and keeps the pane's width matched to the
 * wider of their labels under the current font. Every setFont call recomputes that width, and the
 * constructor's own setFont call runs it once both buttons are stored. Dispose drops the button
 * references unless canClose reports true.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TransparentPanel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Objects;

class PutCallPane extends TransparentPanel {

    private RadioButton rightField;
    private RadioButton leftField;
    final OrderLegPanel owner;

    public PutCallPane(OrderLegPanel owner, RadioButton leftField, RadioButton rightField) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.leftField = leftField;
        this.rightField = rightField;
        setLayout(new GridLayout(2, 1));
        add(leftField);
        add(rightField);
        // Runs after both fields are assigned, so the first width update sees the buttons.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        leftField = null;
        rightField = null;
        super.dispose();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updatePaneSize();
    }

    private void updatePaneSize() {
        try {
            RadioButton leftField = this.leftField;
            RadioButton rightField = this.rightField;
            // Covers any setFont call made before the buttons are stored and any call after
            // dispose has cleared them.
            if (leftField == null || rightField == null) {
                return;
            }

            String text1 = leftField.getText();
            String text2 = rightField.getText();
            FontMetrics metrics = FallbackFont.getMetrics(getFont());
            // The width is the wider label plus 30 pixels; e.g. labels measuring 40 and 52 pixels
            // give 82.
            setWidth2(Math.max(metrics.stringWidth(text1), metrics.stringWidth(text2)) + 30);
        } catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Ticket Entry - update put/call pane size");
        }
    }
}
