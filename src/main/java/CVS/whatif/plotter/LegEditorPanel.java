/*
 * Shows one leg of a position as a horizontal row: a Long/Short toggle, a quantity spinner, the
 * option's name and a price editor. Spinner edits arrive through actionPerformed, and toggle
 * changes arrive through SideToggleListener. Each is routed by editor name or action command to a
 * setter that builds a new immutable LegSpec and reports it to the LegListener. destroy detaches
 * each listener this row added and clears the LegListener, so later edits are no longer reported.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.switchtext.SwitchTextButton;
import CVS.ComponentsV2.switchtext.SwitchTextSpec;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceEditor;
import CVS.order.Side;
import CVS.orderentry.watermark.UiScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A single line of the leg editor
 */
class LegEditorPanel extends TransparentPanel implements StringActionListener, StartStopListener {

    private LegListener listener;
    private ContractDetails option;
    /**
     * The current leg is replaced on each accepted change, never mutated.
     */
    private LegSpec leg;
    private final SwitchTextButton sideToggle;
    private IntegerEditor quantitySpinner;
    private AutoSizeLabel optionLabel;

    private PriceEditor priceSpinner;
    private SideToggleListener sideListener;

    public LegEditorPanel(LegListener listener, ContractDetails option, LegSpec leg) {

        this.listener = listener;
        this.option = option;
        this.leg = leg;

        // side toggle: Long (blue) / Short (red)
        Color colorLong = new Color(0, 139, 203);
        SwitchTextSpec startSpec = new SwitchTextSpec("Long", "ok", colorLong);
        SwitchTextSpec stopSpec = new SwitchTextSpec("Short", "ok", Color.RED);

        sideToggle = new SwitchTextButton("side", startSpec, stopSpec);
        sideToggle.setFixedSize((Dimension) null);

        // Selected means Short: a SELL leg starts with the toggle selected, and actionPerformed
        // maps the selected state back to SELL.
        Side side = leg.getSide();
        sideToggle.setSelected(side == Side.SELL);
        sideListener = new SideToggleListener(this);
        sideToggle.addCheckListener(sideListener);

        // prepare default font
        Font f1 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        sideToggle.setFont(f1);

        Font f2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

        // The editor bounds the quantity to 0 through 1000000.
        quantitySpinner = new IntegerEditor("qty", leg.getQuantity(), 0, 1000000);
        quantitySpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        quantitySpinner.setFieldSize(UiScale.scaleDimension(60), UiScale.scaleFontSize(20));
        quantitySpinner.setFont(f1);
        quantitySpinner.addListener(this);

        optionLabel = new AutoSizeLabel(option.toString());
        optionLabel.setFont(f2);

        // option must be a Contract; its price symbol is handed to the price editor.
        char code = ((Contract) option).getPriceSymbol();
        priceSpinner = new PriceEditor("opt", code, leg.getPrice());
        priceSpinner.setSelectOnFocus(false);
        priceSpinner.setValidateOnLeave(false);

        priceSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        priceSpinner.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(20));
        priceSpinner.setFont(f1);

        priceSpinner.setSelectOnFocus(false);
        priceSpinner.addListener(this);
        priceSpinner.addStartStopListener(this);

        layoutComponents();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // release listeners and components
        priceSpinner.removeStartStopListener(this);
        priceSpinner.removeListener(this);
        priceSpinner.destroy();

        quantitySpinner.removeListener(this);
        quantitySpinner.destroy();

        sideToggle.removeCheckListener(sideListener);
        sideToggle.dispose();

        // With the LegListener cleared, the setters still update leg but report nothing.
        this.listener = null;

        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(sideToggle);
        add(Box.createHorizontalStrut(5));
        add(quantitySpinner);
        add(Box.createHorizontalStrut(5));
        add(optionLabel);
        add(Box.createHorizontalStrut(5));
        add(priceSpinner);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void actionPerformed(String actionCommand) {

        // Names are checked in this order; a command matching none of the three is ignored.
        if (actionCommand.equals(priceSpinner.getEditorName())) {
            setPrice(priceSpinner.getValue());
        } else if (actionCommand.equals(quantitySpinner.getEditorName())) {
            setQuantity(quantitySpinner.getValue());
        } else if (actionCommand.equals(sideToggle.getActionCommand())) {
            setSide(sideToggle.isSelected() ? Side.SELL : Side.BUY);
        }
    }

    private void setPrice(double p) {
        // Double.compare treats NaN as equal to NaN, so re-entering the same price, NaN included,
        // sends no event.
        if (Double.compare(p, leg.getPrice()) == 0) {
            return;
        }

        // Side and quantity are carried over, so the new leg differs only in price.
        leg = new LegSpec(leg.getSide(), leg.getQuantity(), p);

        // call listener
        LegListener listener2 = this.listener;

        if (listener2 != null) {
            listener2.onLegChanged(leg);
        }
    }

    private void setQuantity(int q) {
        if (q == leg.getQuantity()) {
            return;
        }

        leg = new LegSpec(leg.getSide(), q, leg.getPrice());

        // call listener
        LegListener listener2 = this.listener;

        if (listener2 != null) {
            listener2.onLegChanged(leg);
        }
    }

    private void setSide(Side s) {
        if (s == leg.getSide()) {
            return;
        }

        leg = new LegSpec(s, leg.getQuantity(), leg.getPrice());

        // call listener
        LegListener listener2 = this.listener;

        if (listener2 != null) {
            listener2.onLegChanged(leg);
        }
    }
}
