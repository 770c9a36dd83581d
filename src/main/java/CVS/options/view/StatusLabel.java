/*
 * Shows a signed money amount colored by its sign: red when negative, green when positive, and a
 * replaceable default color when zero.
 */
package CVS.options.view;

import CVS.contract.Money;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;

import java.awt.Color;

import javax.swing.JLabel;

public class StatusLabel extends JLabel {
    private Color defaultColor = Color.BLACK;

    public void update(Money amount) {
        Color color;
        // Only the sign of the result matters here.
        int cat = LayoutUtils.compareSign(amount);
        // A zero amount restores the default foreground, replacing red or green from an earlier
        // update.
        if (cat == 0) {
            color = defaultColor;
        } else if (cat < 0) {
            color = LookSettings.ERROR_RED;
        } else {
            color = LookSettings.DARK_GREEN;
        }
        this.setForeground(color);
        this.setText(CurrencyFormatter.formatSignedAmount(amount));
    }

    public void setDefaultColor(Color newDefault) {
        // This is an identity check, so only a label currently in the default color (zero, or
        // never updated) is recolored. A red or green label keeps its color until the next
        // update().
        if (this.getForeground() == this.defaultColor) {
            this.setForeground(newDefault);
        }

        this.defaultColor = newDefault;
    }
}
