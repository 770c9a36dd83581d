/*
 * Panel with one plain-font text field of fixed height. Empty text reads back as null and null is
 * written as empty, so a null value round-trips.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class OrderTextInput extends TransparentPanel {
    private JTextField textField;

    public OrderTextInput() {
        super();
        this.initField(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.layoutField();
    }

    @Override
    public void destroy() {
        // When canClose() returns true, super.destroy() is skipped.
        if (this.canClose()) {
            return;
        }
        super.destroy();
    }

    public void initField(final Font font) {
        this.textField = new JTextField("");
        // Height is the font's line height, never under 20: 16 gives 20, 24 gives 24. Setting
        // preferred, minimum and maximum height to it stops the box layout from stretching the
        // field vertically; widths stay the field's own.
        final int n = Math.max(20, this.getFontMetrics(font).getHeight());
        this.textField.setPreferredSize(new Dimension(this.textField.getPreferredSize().width, n));
        this.textField.setMinimumSize(new Dimension(this.textField.getMinimumSize().width, n));
        this.textField.setMaximumSize(new Dimension(this.textField.getMaximumSize().width, n));
    }

    private void layoutField() {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(this.textField);
    }

    public String getValue() {
        String text = this.textField.getText();
        if (text != null && text.isEmpty()) {
            text = null;
        }
        return text;
    }

    public void setValue(final String text) {
        this.textField.setText((text == null) ? "" : text);
    }
}
