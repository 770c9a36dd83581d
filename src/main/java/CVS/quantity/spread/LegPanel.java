/*
 * Builds one horizontal row of the spread legger settings for a single leg, with MKT and LIMIT
 * radio buttons, a slippage ticks editor and their labels. loadFrom copies the leg's order type
 * and slippage from a SpreadLeggerSettings into the controls, and saveTo writes them back under
 * the same leg index. The ticks editor is enabled only while LIMIT is selected, and setLegEnabled
 * and updateTicksEnabled both keep to that rule. Listeners added with addListeners go to all three
 * input controls and should be removed with removeListeners before cleanup.
 */
package CVS.quantity.spread;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.order.OrderType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class LegPanel extends DisposablePanel {
    /**
     * Zero-based index used both as the settings key and, plus one, as the number shown in the leg
     * label.
     */
    private int legNumber;
    private RadioButton marketButton;
    private RadioButton limitButton;
    private IntegerEditor ticksField;
    private JLabel labelLeg;
    private JLabel orderTypeLabel;
    private JLabel slippageLabel;
    private JLabel ticksLabel;
    private JLabel dotLabel;
    final SpreadLeggerPanel panel;

    public LegPanel(SpreadLeggerPanel spreadLeggerPanel, int n, Font font) {
        this.panel = spreadLeggerPanel;
        this.legNumber = n;
        this.marketButton = new RadioButton("Leg " + n + ": MKT", Messages.getMessage("OrderEntry", "MKT"));
        this.marketButton.setFont(font);
        this.limitButton = new RadioButton("Leg " + n + ": LIMIT", Messages.getMessage("OrderEntry", "LIMIT"));
        this.limitButton.setFont(font);
        // The component ids use the zero-based n, while the visible label below uses n + 1.
        this.ticksField = new IntegerEditor("Leg " + n + ": TICKS", 0, 0, 100);
        // Putting both buttons in one group makes selecting one clear the other.
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(this.marketButton);
        radioGroup.addRadio(this.limitButton);
        this.ticksField.setFont(font);
        FontMetrics fontMetrics = this.ticksField.getFontMetrics(font);
        // Field size comes from the font: with a 14-pixel line height and a 10-pixel 'W', the
        // editor is 100 wide and 20 high, enough for about six wide characters plus padding.
        int n2 = fontMetrics.getHeight() + 6;
        int n3 = fontMetrics.charWidth('W') * 6 + 40;
        this.ticksField.setFieldSize(n3, n2);
        // Leg 0 is labelled "Leg 1:", leg 1 "Leg 2:" and so on.
        String string = Messages.getMessage("OrderEntry", "Leg") + " " + (n + 1) + ":";
        this.labelLeg = new JLabel(Messages.getMessage("OrderEntry", string));
        this.labelLeg.setFont(font);
        this.orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order type"));
        this.orderTypeLabel.setFont(font);
        this.slippageLabel = new JLabel(Messages.getMessage("OrderEntry", "with a slippage of"));
        this.slippageLabel.setFont(font);
        this.ticksLabel = new JLabel(Messages.getMessage("Charts", "ticks"));
        this.ticksLabel.setFont(font);
        this.dotLabel = new JLabel(".");
        this.dotLabel.setFont(font);
        // Items are laid out left to right, and the trailing glue absorbs extra width so the row
        // stays packed to the left.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(this.labelLeg);
        this.add(Box.createHorizontalStrut(10));
        this.add(this.orderTypeLabel);
        this.add(Box.createHorizontalStrut(5));
        this.add(this.marketButton);
        this.add(this.limitButton);
        this.add(Box.createHorizontalStrut(5));
        this.add(this.slippageLabel);
        this.add(Box.createHorizontalStrut(5));
        this.add(this.ticksField);
        this.add(Box.createHorizontalStrut(5));
        this.add(this.ticksLabel);
        this.add(this.dotLabel);
        this.add(Box.createHorizontalGlue());
    }

    @Override
	public void cleanup() {
        // Returns without disposing anything when canClose() is true; otherwise the child controls
        // are released before the panel itself.
        if (this.canClose()) {
            return;
        }
        this.marketButton.dispose();
        this.limitButton.dispose();
        this.ticksField.cleanup();
        super.cleanup();
    }

    public void addListeners(StringActionListener stringActionListener) {
        this.marketButton.addActionListener(stringActionListener);
        this.limitButton.addActionListener(stringActionListener);
        this.ticksField.addListener(stringActionListener);
    }

    public void removeListeners(StringActionListener stringActionListener) {
        this.marketButton.removeActionListener(stringActionListener);
        this.limitButton.removeActionListener(stringActionListener);
        this.ticksField.removeListener(stringActionListener);
    }

    public void updateTicksEnabled() {
        this.ticksField.setEnabled(this.limitButton.isSelected());
    }

    /**
     * If the stored order type is neither MKT nor LIMIT, both buttons end up unselected.
     */
    public void loadFrom(SpreadLeggerSettings spreadLeggerSettings) {
        this.marketButton.setSelected(spreadLeggerSettings.getOrderType(this.legNumber) == OrderType.MKT);
        this.limitButton.setSelected(spreadLeggerSettings.getOrderType(this.legNumber) == OrderType.LIMIT);
        this.ticksField.setValue(spreadLeggerSettings.getSlippageTicks(this.legNumber));
    }

    public void saveTo(SpreadLeggerSettings spreadLeggerSettings) {
        // When neither button is selected the stored order type is left unchanged, but the
        // slippage is always written.
        if (this.marketButton.isSelected()) {
            spreadLeggerSettings.setOrderType(this.legNumber, OrderType.MKT);
        } else if (this.limitButton.isSelected()) {
            spreadLeggerSettings.setOrderType(this.legNumber, OrderType.LIMIT);
        }
        spreadLeggerSettings.setSlippageTicks(this.legNumber, this.ticksField.getValue());
    }

    void setLegEnabled(boolean bl) {
        this.marketButton.setEnabled(bl);
        this.limitButton.setEnabled(bl);
        // Disabling the leg always disables the ticks editor; enabling it restores the editor only
        // if LIMIT is selected.
        if (!bl) {
            this.ticksField.setEnabled(false);
        } else {
            this.ticksField.setEnabled(this.limitButton.isSelected());
        }
        this.labelLeg.setEnabled(bl);
        this.orderTypeLabel.setEnabled(bl);
        this.slippageLabel.setEnabled(bl);
        this.ticksLabel.setEnabled(bl);
        this.dotLabel.setEnabled(bl);
    }

    public int getLegLabelWidth() {
        return this.labelLeg.getPreferredSize().width;
    }

    /**
     * Fixes only the leg label's width at n, taking the height from the whole panel's preferred
     * height, so rows given the same n start their controls at the same x position.
     */
    public void setLegLabelWidth(int n) {
        Dimension dimension = this.getPreferredSize();
        this.labelLeg.setPreferredSize(new Dimension(n, dimension.height));
    }
}
