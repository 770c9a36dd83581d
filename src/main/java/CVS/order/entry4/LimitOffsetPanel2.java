/*
 * Edits a limit or reverse-limit exit whose price is set as an offset in ticks from a reference
 * price. The constructor lays out the type combo and the offset field. When an original state with
 * an order exists, it then gives the field the instrument, the base price and the side's
 * direction, and applies the offset. If that state has no price, the last price stands in, and
 * priceMissing lets onPriceUpdated keep moving the base price; otherwise the base price stays
 * fixed. getModel and the XML settings carry only the type and the offset ticks.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.order.Side;
import CVS.i18n.Messages;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderState;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Entry editor for limit/reverse-limit orders whose price is an offset from a reference price.
 * <p>
 * When the original state has no price, the last price is used and later price
 * updates are passed on to the offset field.
 */
class LimitOffsetPanel2 extends ContingencyEntryPanel {
    private TextComboBox typeCombo;
    /** Unified numeric field: offset/price toggle via PriceOffsetPanelSimple. */
    private PriceOffsetPanelSimple offsetField;
    private JLabel typeLabel;
    /**
     * True when the original state's price was NaN. It gates onPriceUpdated, so only such panels
     * follow live prices.
     */
    private boolean priceMissing;
    public LimitOffsetPanel2(ProfitableExit exit, boolean isNew, OrderState originalState) {
        layoutFields(exit, isNew);
        if((originalState != null) && (originalState.getOrder() != null)) {
            offsetField.setInstrument(originalState.getOrder());
            offsetField.setBasePrice(originalState.getPrice());
            priceMissing = Double.isNaN(originalState.getPrice());
            // Example: a state price of NaN sets priceMissing, and the last price replaces it as
            // the base. A state price of 101.25 is kept, and later updates are ignored.
            if(priceMissing) {
                double p = getLastPrice(originalState.getOrder());
                offsetField.setBasePrice(p);
            }
            offsetField.setDirection(sideSign(originalState.getInstrument()));
            offsetField.applyOffset();
        }
    }

    @Override
    public void destroy() {
        if(canClose()) return;
        typeCombo.dispose();
        offsetField.destroy();
        super.destroy();
    }

    /**
     * Returns -1 for BUY and 1 for any other value, passed as the offset field's direction.
     */
    private int sideSign(Side instrument) {
        return (instrument == Side.BUY) ? -1 : 1;
    }


    @Override
    public void setOffset(int offset) {
    }

    private void layoutFields(ProfitableExit exit, boolean isNew) {

        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FallbackFont.getMetrics(labelFont);
        FontMetrics fm = getFontMetrics(labelFont);
        int rowHeight = Math.max(fm.getHeight() + 3, 20);
        int charWidth = fm.stringWidth("W") * 7;
        int comboWidth = Math.max(charWidth, 123);
        // Fonts larger than 16 points widen the combo by 50 px. Row height and width are otherwise
        // computed as in ContractOrderPanel, with the same 123 px floor.
        int fontBonus = (labelFont.getSize() > 16) ? 50 : 0;
        typeCombo = new TextComboBox("combo");
        typeCombo.setFont(labelFont);
        typeCombo.applySize(comboWidth + fontBonus, rowHeight);
        typeCombo.addItem(OrderEntryType.LIMIT);
        typeCombo.addItem(OrderEntryType.REVERSE_LIMIT);

        String titleText = Messages.getMessage("OrderEntry", "Limit");
        offsetField = new PriceOffsetPanelSimple(titleText);
        offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));

        // When isNew is true, the exit's type and offset are copied; otherwise the defaults are
        // LIMIT and a 2-tick offset.
        if(isNew) {
            typeCombo.setSelectedItem(exit.getOrder());
            offsetField.setOffsetTicks(exit.getOffset());
        } else {
            typeCombo.setSelectedItem(OrderEntryType.LIMIT);
            offsetField.setOffsetTicks(2);
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        String typeText = Messages.getMessage("OrderEntry",
                "id_limit_or_reverse");
        typeLabel = new JLabel(typeText);
        add(createRow(typeLabel, typeCombo));
        add(offsetField);
    }

    @Override
    public boolean validateEntry() {
        // No checks are made: any type and offset are accepted.
        return true;
    }

    @Override
    protected XmlNode buildSettings(String name) {
        XmlNode node = new XmlNode(name);
        OrderEntryType eType = (OrderEntryType) typeCombo.getSelectedItem();
        node.setAttribute("standardOrReverse", eType.getLabel());
        node.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        String target = node.getAttribute("standardOrReverse");
        // The label written by buildSettings maps back through OrderEntryType.fromLabel. The
        // offset is re-applied only after the ticks are set.
        typeCombo.setSelectedItem(OrderEntryType.fromLabel(target));
        String offsetText = node.getAttribute("offset");
        int old = Integer.parseInt(offsetText);
        offsetField.setOffsetTicks(old);
        offsetField.applyOffset();
    }

    @Override
    public ProfitableExit getModel() {
        // Only the offset ticks and the limit type are carried; no price is set on the returned
        // exit.
        ProfitableExit exit = new ProfitableExit();
        exit.setOffset(offsetField.getOffsetTicks());
        exit.setLimitType((OrderEntryType) typeCombo.getSelectedItem());
        return exit;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only these three components are toggled.
        typeCombo.setEnabled(enabled);
        offsetField.setEnabled(enabled);
        typeLabel.setEnabled(enabled);
    }

    @Override
    protected void onPriceUpdated(double price) {
        super.onPriceUpdated(price);
        if(priceMissing) {
            offsetField.setBasePrice(price);
        }
    }
}
