/*
 * Buy step of the order flow: lets the user pick a quantity for one selected option, then confirm
 * or cancel the buy. Confirm does nothing until setContract has been called; that call stores the
 * option, resets the slider to one and fills the price and description labels. Each slider change
 * updates the shown quantity and recomputes the total as the option's value for a BUY of that
 * quantity. Confirm hands the option, Side.BUY and the slider value to OrderActions.placeOrder,
 * and cancel asks OrderActions to show the question card. setFont and applyTheme pass fonts and
 * colors down to every label and child control.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.order.Side;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.options.view.BubbleSlider;
import CVS.options.view.ConfirmCancelPanel;
import CVS.options.view.SliderSpinner;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BuyPanel extends TransparentPanel
        implements ChangeListener {
    private final SliderSpinner quantityModel;
    private final JLabel quantityLabel;
    private final JLabel totalCostLabel;
    private final JLabel totalCostValue;
    private final JLabel quantityValue;
    private final JLabel closeWarningLabel;
    private final JLabel priceLabel;
    private final JLabel descriptionLabel;
    private final JLabel unknownPriceLabel;
    private final ConfirmCancelPanel actionBar;
    /**
     * Option the buy applies to. It is null until setContract is called, and while it is null both
     * onAction and refreshTotal return without doing anything.
     */
    private OptionData selectedContract;
    /**
     * Receives confirm and cancel. In this package it is the ContractCardGroup that owns the
     * enclosing OrderFlowPanel.
     */
    private final OrderActions actions;

    public BuyPanel(OrderActions actions) {
        this.actions = actions;
        quantityModel = new SliderSpinner(
                 1, 250,1);
        quantityLabel = LocalizedText.colonLabel("quantity");
        BubbleSlider slider = quantityModel.getSlider();
        // Starts from the slider's initial value; after that, stateChanged keeps it in step with
        // the slider.
        quantityValue = new JLabel(String.valueOf(slider.getValue()));
        quantityValue.setHorizontalAlignment(SwingConstants.RIGHT);
        totalCostLabel = LocalizedText.colonLabel("total cost");
        totalCostValue = new JLabel();
        totalCostValue.setHorizontalAlignment(SwingConstants.RIGHT);
        closeWarningLabel = LocalizedText.trailingSpaceLabel(
                "will it close");
        priceLabel = new JLabel();
        descriptionLabel = new JLabel();
        unknownPriceLabel = new JLabel(" ?");
        // The action bar reports its command string to onAction.
        actionBar = new ConfirmCancelPanel(this::onAction);
        // Registered only once the labels that stateChanged writes to have been created.
        slider.addChangeListener(this);
        // This is the initial color only; applyTheme later replaces it with the theme's light
        // accent color.
        descriptionLabel.setForeground(LookSettings.MID_BLUE);
        setBackground(Color.WHITE);
        buildLayout();
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        actionBar.dispose();
        quantityModel.dispose();
        super.dispose();
    }

    private void buildLayout() {
        JPanel infoPanel = createInfoPanel();
        JPanel quantityPanel = createQuantityPanel();
        JPanel totalPanel = createTotalPanel();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // With gridx 0 and the default relative gridy, the three sections stack in one column, top
        // to bottom: info, totals, then quantity controls. The weights 0.4, 0.4 and 0.2 share out
        // spare height.
        c.gridx = 0;
        c.weighty = 0.4;
        add(infoPanel, c);
        c.weighty = 0.4;
        add(totalPanel, c);
        // Only the last section stretches vertically to fill its cell.
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 0.2;
        add(quantityPanel, c);
    }

    private JPanel createTotalPanel() {
        JPanel panel = new TransparentPanel();
        // Two rows by two columns with 5 pixels between rows: each caption on the left, its
        // right-aligned value on the right.
        panel.setLayout(new GridLayout(2, 2, 0, 5));
        panel.add(totalCostLabel);
        panel.add(totalCostValue);
        panel.add(quantityLabel);
        panel.add(quantityValue);
        return panel;
    }

    private JPanel createQuantityPanel() {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // The slider widget takes the full width and a share of the spare height.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0.4;
        panel.add(quantityModel, c);
        // The confirm/cancel bar keeps its preferred size and sits at the bottom of its cell.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.PAGE_END;
        panel.add(actionBar, c);
        return panel;
    }

    private JPanel createInfoPanel() {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        // Default constraints place each label to the right of the previous one, so the warning,
        // direction text, strike label and " ?" read as one line.
        GridBagConstraints gbc = new GridBagConstraints();
        panel.add(closeWarningLabel, gbc);
        panel.add(priceLabel, gbc);
        panel.add(descriptionLabel, gbc);
        panel.add(unknownPriceLabel, gbc);
        return panel;
    }

    /**
     * Any command other than confirm or cancel is ignored, as is any command that arrives before a
     * contract is set.
     */
    private void onAction(String command) {
        if (selectedContract == null) {
            return;
        }
        if (command.equals("confirm")) {
            // The quantity is read at click time, so it is whatever the slider shows then; for
            // example, 12 after dragging to 12.
            actions.placeOrder(selectedContract,
                    Side.BUY, quantityModel.getSlider().getValue());
        } else if (command.equals("cancel")) {
            actions.showQuestion();
        }
    }

    /**
     * Precondition: selectedContract is non-null, since its side and strike are read below.
     */
    public void setContract(OptionData selectedContract) {
        // Assigned before the slider reset, so any change event that reset fires already computes
        // the total for the new option.
        this.selectedContract = selectedContract;
        quantityModel.getSlider().setValue(1);
        // Called directly as well, in case setValue(1) fires no change event, as when the slider
        // already sits at 1. Without this call the previous option's total could stay on screen.
        refreshTotal();
        String priceText = LocalizedText.strikeDirectionText(
                this.selectedContract.getSide());
        // The trailing space separates the direction text from the strike label that follows it in
        // the info row.
        priceLabel.setText(priceText + " ");
        String descriptionText = this.selectedContract
                .getStrike().getLabel();
        descriptionLabel.setText(descriptionText);
    }

    private void refreshTotal() {
        if (selectedContract == null) {
            return;
        }
        // The total is the option's value for buying the current quantity, formatted as a signed
        // currency amount. For example, quantity 3 passes valueFor(BUY, 3).
        int value = quantityModel.getSlider().getValue();
        String totalText =
                CurrencyFormatter.formatSignedAmount(
                selectedContract.valueFor(Side.BUY, value));
        totalCostValue.setText(totalText);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only events from the quantity slider are handled; the constructor registers this
        // listener on nothing else.
        if (e.getSource() == quantityModel.getSlider()) {
            quantityValue.setText(String.valueOf(
                    quantityModel.getSlider().getValue()));
            refreshTotal();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null when the method runs before the constructor has assigned the child
        // components, such as during superclass construction. In that case only this panel's own
        // font is set.
        if (quantityModel == null) {
            return;
        }
        Font boldFont = FontFactory.deriveFontByStyle(
                font, FontStyle.STYLE_BOLD);
        // The large size is five points above the base, capped at 36: base 12 gives 17, and base
        // 34 gives 36.
        Font largeFont = FontFactory.deriveFontBySize(
                font, Math.min(font.getSize() + 5, 36));
        Font largeBoldFont = FontFactory.deriveFontByStyle(
                largeFont, FontStyle.STYLE_BOLD);
        // Captions and controls get the base font and values get bold. The info row gets the large
        // font, with the direction and strike text large and bold.
        actionBar.setFont(font);
        quantityLabel.setFont(font);
        totalCostLabel.setFont(font);
        quantityModel.setFont(font);
        totalCostValue.setFont(boldFont);
        quantityValue.setFont(boldFont);
        closeWarningLabel.setFont(largeFont);
        priceLabel.setFont(largeBoldFont);
        descriptionLabel.setFont(largeBoldFont);
        unknownPriceLabel.setFont(largeFont);
    }

    public void applyTheme(LookSettings settings) {
        actionBar.applyTheme(settings);
        quantityModel.applyTheme(settings);
        Color color = settings.getColor("foreground");
        // If the theme's foreground equals its background, the text would match the background. In
        // that case the color is replaced by ColorUtil.chooseAdjustedColor's result.
        if (settings.getColor("background").equals(color)) {
            color = ColorUtil.chooseAdjustedColor(color);
        }
        quantityLabel.setForeground(color);
        totalCostLabel.setForeground(color);
        totalCostValue.setForeground(color);
        quantityValue.setForeground(color);
        closeWarningLabel.setForeground(color);
        priceLabel.setForeground(color);
        unknownPriceLabel.setForeground(color);
        // The strike description uses the light accent color, with the same substitution when that
        // color matches the background.
        Color color1 = settings.getColor(
                "background light accent color");
        if (settings.getColor("background").equals(color1)) {
            color1 = ColorUtil.chooseAdjustedColor(color1);
        }
        descriptionLabel.setForeground(color1);
    }
}
