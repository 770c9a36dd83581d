package CVS.options.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.contract.CurrencyCode;
import CVS.contract.Money;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * The profit or loss label of the trade dialogs: a loss reads in parentheses, and a zero amount
 * after a loss is shown in the default color, not in the loss's red.
 */
public class StatusLabelTest {

    @Test
    public void zeroAfterALossTakesTheDefaultColor() {
        StatusLabel label = new StatusLabel();
        label.setDefaultColor(Color.BLUE);
        label.update(new Money(CurrencyCode.USD, -5));
        label.update(new Money(CurrencyCode.USD, 0));
        assertEquals(Color.BLUE, label.getForeground());
    }

    @Test
    public void aLossIsShownInParentheses() {
        StatusLabel label = new StatusLabel();
        label.update(new Money(CurrencyCode.USD, -12.5));
        assertEquals("($12.5)", label.getText());
    }
}
