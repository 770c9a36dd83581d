/*
 * Wraps a FittedLabel in a white content panel under a titled border, and forwards fonts and text
 * to that label.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentPanel;
import CVS.text.TextRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

class TitledValuePanel extends ComponentPanel {
    private FittedLabel label;
    private ComponentPanel contentPanel;
    final PricePanel owner;

    public TitledValuePanel(PricePanel owner, TextRenderer renderer, char symbol, String title) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.label = new FittedLabel(owner, renderer, symbol);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        this.label.setVerticalAlignment(SwingConstants.CENTER);
        this.contentPanel = new ComponentPanel();
        this.contentPanel.setBackground(Color.WHITE);
        this.setBorder(BorderFactory.createTitledBorder(title));
        this.layoutComponents();
    }

    @Override
    public void destroy() {
        // When canClose() returns true, nothing is torn down.
        if (this.canClose()) {
            return;
        }

        this.contentPanel.destroy();
        // Once the label is cleared, later setFont calls skip it.
        this.label = null;
        super.destroy();
    }

    private void layoutComponents() {
        this.contentPanel.setLayout(new BorderLayout(5, 5));
        this.contentPanel.add(this.label);
        this.setLayout(new BorderLayout());
        this.add(this.contentPanel);
    }

    public FittedLabel getLabel() {
        return this.label;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Also covers any setFont call that arrives before the constructor has created the label.
        // The label then derives its secondary font 4 points smaller.
        if (this.label != null) {
            this.label.setFont(font);
        }

    }

    public void setLabelText(String text) {
        this.label.setText(text);
    }
}
