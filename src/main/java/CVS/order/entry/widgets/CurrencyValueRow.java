/*
 * Panel row that shows the money value of an amount at a price, in the product's currency. The
 * currency is resolved once at construction, and setQuantityValue formats amount times price as
 * Money. When no currency was found, it shows the bare amount instead. Horizontal glue pushes the
 * label to the right, with a 3-pixel strut after it.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.ProductContract;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

class CurrencyValueRow extends TransparentPanel {

    private JLabel valueLabel = new JLabel();
    /**
     * Null when resolveCurrency failed; setQuantityValue then falls back to showing the plain
     * amount.
     */
    private CurrencyCode currency;

    public CurrencyValueRow(final ProductContract product) {
        this.currency = this.resolveCurrency(product);

        moveBy(100, 20);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(Box.createHorizontalGlue());
        add(this.valueLabel);
        add(Box.createHorizontalStrut(3));
        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        super.dispose();
    }

    /**
     * Any Throwable from the product's currency chain is reported and swallowed, so a failure
     * yields null instead of propagating.
     */
    protected CurrencyCode resolveCurrency(final ProductContract product) {
        CurrencyCode currencyCode = null;

        try {
            currencyCode = product.getCurrency().getCurrency();

        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(), "OP - SCF - determine the currency type");
        }

        return currencyCode;
    }

    public void setQuantityValue(final int amount, final double price) {
        if (currency != null) {
            try {
                // The int amount widens to double, so an amount of 100 at a price of 1.25 gives a
                // value of 125.0.
                final Money value = new Money(currency, amount * price);
                final String valueString = value.toString();
                this.valueLabel.setText(valueString);

            } catch (Throwable thr) {
                ErrorReporter.report(thr, this.getClass(), "OP - SCF - update quantity monetary value");
            }

        } else {
            this.valueLabel.setText(String.valueOf(amount));
        }
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);

        // called by the superclass constructor before the label is created
        if (valueLabel != null) {
            valueLabel.setFont(font);
        }
    }
}
