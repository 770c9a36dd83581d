/*
 * Pie chart model that updates one slice at a time. A null value is replaced by a shared fixed
 * zero in USD. The chart is redrawn only when the slice reports a change, so repeated equal values
 * cause no layout or events.
 */
package CVS.q.k.f.legend;

import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;

public class SliceModel
extends PieChart2 {
    // -- Fields, colors  ------------------- //

    private static final Money ZERO_VALUE = new FixedValue(CurrencyCode.USD, 0);

    // -- Internal Methods, colors  ------------------- //

    public void setSliceValue(ColorRule slice, Money value) {
        if (isReleased())
            return;

        if (value == null) {
            value = ZERO_VALUE;
        }

        // Redraws only when update reports a change to the slice.
        boolean fire = slice.update(value, null);
        if (fire)
            applyValue(value);
    }

    private void applyValue(Money value) {
        // The value source is set before layout so slices are laid out with the new value's
        // currency, and listeners are notified last.
        setValueSource(value.getCurrency());
        layoutSlices();
        fireUpdate();
    }

}
