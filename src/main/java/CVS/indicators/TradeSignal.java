/*
 * Holds one advisory signal: its direction, contract quantity and the bar it marks; the text form,
 * such as Buy 2 or Sell 6, is what the buy and sell labels show.
 */
package CVS.indicators;

import java.util.Objects;

class TradeSignal
{
    public boolean buy;
    public int quantity;

    public Object bar;

    TradeSignal(SpHourlyAdvisory spHourlyAdvisory) {
        Objects.requireNonNull(spHourlyAdvisory);
    }

    @Override
    public String toString()
    {
        return buy ? "Buy " + quantity : "Sell " + quantity;
    }
}
