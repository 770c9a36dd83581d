/*
 * Shows a quantity counted in ticks and lets the user view and enter it in ticks, points, currency
 * or percent of a quote value. The value field holds the amount in the selected unit, while
 * getQuantity and setQuantity convert to and from whole ticks through unitFactor. Changing the
 * unit combo calls refresh through UnitsListener, which converts the displayed amount from the
 * previous unit to the new one. The combo's labels come from unitLabel through UnitsRenderer. In
 * REVERSED direction the signs of quantity and range are flipped at these boundaries.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.UpdateListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;

/**
 * Panel displaying current quantity or quantity conversion based on the chosen
 * unit (ticks, points, percentage and currency). Contract must be set.
 */
public class QuantityPanel extends ComponentPanel {

    private SingleSpinnerPanel valueField;

    private TextComboBox unitsCombo;

    private Contract contract;

    /**
     * The unit the value field currently displays; refresh uses it as the source unit before
     * replacing it with the combo selection.
     */
    private PriceUnit units;

    /**
     * NaN means fetchBasis must query the quote handler; setContract resets it to NaN.
     */
    private double cachedAmount;

    private Direction direction;

    public QuantityPanel(String id) {

        // Starts DIRECT, so quantities pass through without negation until setDirection changes
        // it.
        direction = Direction.DIRECT;

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);

        // Example: a 'W' 8 px wide gives 56, raised to 123; a 15 px font height gives 18, raised
        // to 20.
        int fieldWidth = metrics.stringWidth("W") * 7;
        fieldWidth = Math.max(fieldWidth, 123);
        int rowHeight = metrics.getHeight() + 3;
        rowHeight = Math.max(rowHeight, 20);

        Dimension dim = new Dimension(fieldWidth, rowHeight);

        valueField = new SingleSpinnerPanel(id, "");
        valueField.setFont(font);
        valueField.setSize2(dim);
        valueField.firePriceEdited("");

        unitsCombo = new TextComboBox("combo");
        unitsCombo.setFont(font);
        unitsCombo.applySize(dim);

        unitsCombo.addItem(PriceUnit.TICKS);
        unitsCombo.addItem(PriceUnit.POINTS);
        unitsCombo.addItem(PriceUnit.CURRENCY);
        unitsCombo.addItem(PriceUnit.PERCENTAGE);
        // TICKS is selected first and units is read from it, so the refresh at the end of the
        // constructor needs no contract.
        unitsCombo.setSelectedIndex(0);
        unitsCombo.setRenderer(new UnitsRenderer(this));

        unitsCombo.addComboListener(new UnitsListener(this));
        units = (PriceUnit) unitsCombo.getSelectedItem();

        cachedAmount = Double.NaN;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(valueField);
        add(unitsCombo);

        refresh();
    }
    
    @Override
    public void destroy() {
        
        if (canClose()) {
            return;
        }
        
        valueField.destroy();
        unitsCombo.dispose();
        contract = null;
        
        super.destroy();
    }

    public void setContract(Contract contract) {

        this.contract = contract;

        cachedAmount = Double.NaN;
    }

    /**
     * Size of one tick expressed in the given unit.
     */
    private double unitFactor(PriceUnit unit) {

        // With tick size 0.25 and currency amount 12.5, one tick is 0.25 points, 3.125 in
        // currency, and 0.25 percent against a basis of 100. Any exception, such as a missing
        // contract, falls back to 1.
        try {

            if (unit == PriceUnit.TICKS) {
                return 1;
            }

            if (unit == PriceUnit.POINTS) {
                return contract.getTickSize();
            }

            if (unit == PriceUnit.CURRENCY) {
                return contract.getTickSize() * contract.getCurrency().getAmount();
            }

            if (unit == PriceUnit.PERCENTAGE) {
                return contract.getTickSize() * 100 / Math.abs(fetchBasis());
            }

        } catch (Throwable t) {
        }

        return 1;
    }

    private char precisionFor(PriceUnit unit) {

        // Codes handed to valueField.setPrice. Points use the contract's own price symbol, and any
        // other unit or failure gives '2'.
        try {
            if (unit == PriceUnit.TICKS) {
                return '0';
            }

            if (unit == PriceUnit.POINTS) {
                return contract.getPriceSymbol();
            }

        } catch (Throwable t) {
        }

        return '2';
    }

    final void refresh() {

        /*
         * read combo units and compute new quantity, use cached settings to
         * evaluate the computational result and adjust precision
         */
        PriceUnit other = (PriceUnit) unitsCombo.getSelectedItem();

        if (units == null) {
            units = other;
        }

        char prec = precisionFor(other);

        // Converts the shown amount to ticks with the old unit, then into the new unit: 1.0 points
        // at tick 0.25 is 4 ticks, shown in currency as 4 × 3.125 = 12.5.
        double cs = toUnits(units) * unitFactor(other);

        if (other == PriceUnit.TICKS) {
            valueField.setPriceCode('0');
        }

        // The non-tick branches read the contract directly, so a contract must be set before the
        // user leaves TICKS.
        if (other == PriceUnit.POINTS) {
            valueField.setPrice(prec, contract.getTickSize());
        }

        if (other == PriceUnit.CURRENCY) {
            valueField.setPrice(prec, contract.getTickSize() * contract.getCurrency().getAmount());
        }

        if (other == PriceUnit.PERCENTAGE) {

            valueField.setPrice(prec, contract.getTickSize() * 100 / Math.abs(fetchBasis()));
        }

        valueField.setValue(cs);

        // Records the new unit as the source for the next conversion.
        units = other;
    }

    /**
     * Return the quote value used as basis for percentages, trying the "ls",
     * "st" and "ps" fields in turn.
     */
    private double fetchBasis() {

        double old = cachedAmount;
        if (Double.isNaN(old)) {

            try {

                QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
                // No quote, or any exception while fetching, yields NaN.
                if (quote == null) {
                    return Double.NaN;
                }

                // A NaN field moves the lookup to the next name; if all three are NaN, NaN is
                // returned.
                old = quote.getValueFor("ls");
                if (Double.isNaN(old)) {
                    old = quote.getValueFor("st");
                }

                if (Double.isNaN(old)) {
                    old = quote.getValueFor("ps");
                }

            } catch (Throwable t) {

                return Double.NaN;
            }

        } else {
            cachedAmount = old;
        }

        return old;
    }

    public int getQuantity() {

        // Whole ticks from the shown value, negated in REVERSED direction: 12.5 in currency at
        // 3.125 per tick gives 4, or -4 when reversed.
        int val = toUnits((PriceUnit) unitsCombo.getSelectedItem());

        if (direction == Direction.REVERSED) {
            val = -val;
        }

        return val;
    }

    private int toUnits(PriceUnit pUnit) {
        return (int) Math.round(valueField.getValue() / unitFactor(pUnit));
    }

    public void setQuantity(int val) {

        if (direction == Direction.REVERSED) {
            val = -val;
        }

        PriceUnit unit = (PriceUnit) unitsCombo.getSelectedItem();
        // Converts ticks into the selected unit: 4 ticks in points at tick 0.25 shows 1.0.
        valueField.setValue(val * unitFactor(unit));
    }

    final String unitLabel(PriceUnit unit) {

        // A null unit renders as an empty cell.
        if (unit == null) {
            return "";
        }

        if (unit == PriceUnit.PERCENTAGE) {
            return "%";
        }

        if (unit == PriceUnit.CURRENCY) {

            try {

                // Shows the contract currency code, with USD replaced by '$'; a missing code or
                // any failure falls back to the unit's own text.
                CurrencyCode cc = contract.getCurrency().getCurrency();
                String code = cc != null ? cc.getCode() : null;
                if (code != null) {
                    if (code.equals("USD")) {
                        code = "$";
                    }
                }

                if (code != null) {
                    return code;
                }

            } catch (Throwable t) {
            }
        }

        return unit.toString();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        valueField.setEnabled(enable);

        unitsCombo.setEnabled(enable);
    }

    public void setFormat(UpdateListener f) {
        valueField.addPriceListener(f);
    }

    public void setRange(int min, int max) {

        // Reversed ranges swap and negate their bounds: 1..10 becomes -10..-1.
        if (direction == Direction.REVERSED) {
            int temp = min;
            min = -max;
            max = -temp;
        }

        valueField.setRange(min, max);
    }

    public void setPrecision(int precision) {

        // The same value sizes both the combo and the field.
        unitsCombo.applyWidth(precision);
        valueField.setWidth2(precision);
    }

    /**
     * This is available for orders when quantity changes its sign - inversion
     * has to be applied to the GUI components.
     */
    public void setDirection(Direction newDir) {

        // A repeated direction changes nothing, so the value is never negated twice.
        if (direction == newDir) {
            return;
        }

        direction = newDir;

        /*
         * calculate inverted range - no events are emitted
         */
        double min = valueField.getMinValue();
        double max = valueField.getMaxValue();

        /*
         * invert quantity and range and convert quantity to completely inverted
         * value
         */
        double quantity = valueField.getValue();
        // Listeners are muted so the flipped range and value raise no events; a value of 3 in
        // 1..10 becomes -3 in -10..-1.
        valueField.setNotifyListeners(false);
        valueField.setRange(-max, -min);
        valueField.setValue(-quantity);
        valueField.setNotifyListeners(true);

    }

    public void setLabel(String label) {
        valueField.firePriceEdited(label);
    }

    public void setFieldEnabled(boolean enable) {
        valueField.setEditable(enable);
    }
}
