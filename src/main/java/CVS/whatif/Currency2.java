package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

/**
 * Summary row of the what-if panel: the simulated value of the positions and their summed
 * greeks. The value is shown in the price format of the current underlying.
 */
class Currency2 extends ComponentPanel {

    private static final String[] CAPTIONS = {"Value", "Delta", "Gamma", "Vega", "Theta", "Rho"};

    private final AutoSizeLabel[] captions = new AutoSizeLabel[CAPTIONS.length];
    private final AutoSizeLabel[] values = new AutoSizeLabel[CAPTIONS.length];
    // Blank until an underlying is applied, which formats the value as a plain number.
    private char representation = ' ';

    Currency2() {
        setLayout(new GridLayout(2, CAPTIONS.length, 4, 0));
        for (int i = 0; i < CAPTIONS.length; i++) {
            this.captions[i] = new AutoSizeLabel(Messages.getMessage("Options", CAPTIONS[i]));
            add(this.captions[i]);
        }
        for (int i = 0; i < CAPTIONS.length; i++) {
            this.values[i] = new AutoSizeLabel("");
            add(this.values[i]);
        }
    }

    /**
     * Takes the price format of the underlying the page is simulated on.
     */
    public void applyState(WhatIfUnderlying underlying) {
        this.representation = underlying == null ? ' ' : underlying.getRepresentation();
    }

    /**
     * Shows the given sums; null empties the row.
     */
    public void setSummary(PricingGreeks summary) {
        if (summary == null) {
            for (AutoSizeLabel value : this.values) {
                value.setText("");
            }
            return;
        }
        this.values[0].setText(format(summary.getPrice(), true));
        this.values[1].setText(format(summary.getDelta(), false));
        this.values[2].setText(format(summary.getGamma(), false));
        this.values[3].setText(format(summary.getVega(), false));
        this.values[4].setText(format(summary.getTheta(), false));
        this.values[5].setText(format(summary.getRho(), false));
    }

    private String format(double value, boolean price) {
        if (Double.isNaN(value)) {
            return "";
        }
        return price ? PriceCodec.formatValue(this.representation, value) : String.format("%.4f", value);
    }

    public void applyFont(Font font) {
        setFont(font);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (this.values != null) {
            for (int i = 0; i < CAPTIONS.length; i++) {
                this.captions[i].setFont(font);
                this.values[i].setFont(font);
            }
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if (this.values != null) {
            for (int i = 0; i < CAPTIONS.length; i++) {
                this.captions[i].setBackground(color);
                this.values[i].setBackground(color);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < CAPTIONS.length; i++) {
            this.captions[i].setEnabled(enabled);
            this.values[i].setEnabled(enabled);
        }
    }
}
