/*
 * Converts chart prices into amounts in a chosen currency and formats them, first rounding each
 * value to whole price units. The chart's descriptor amount is the scale, and setCurrency converts
 * it into the target currency. Formatting works only after that conversion, which isReady reports.
 */
package CVS.chart.currency;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.contract.Currencies;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;

class CurrencyValueFormatter extends LifecycleObject implements ValueFormatter {
  private Money currencyScale;
  private Money scaleBase;
  private double baseScale;
  private boolean scalable;

  public CurrencyValueFormatter(AbstractChart chart) {
    this.currencyScale = chart.getChartDescriptor();
    this.baseScale = chart.getTickSize();
    // Scaling needs a descriptor amount that is non-zero and not NaN, and a chart symbol other
    // than a blank.
    this.scalable = ((this.currencyScale != null) &&
        (this.currencyScale.getAmount() != 0.0D) &&
        (!Double.isNaN(this.currencyScale.getAmount())) &&
        (chart.getSymbol() != ' '));
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
    this.currencyScale = null;
    this.scaleBase = null;
  }

  public void setCurrency(CurrencyCode code) {
    // The conversion is skipped while the converted scale is already in the requested currency.
    if ((this.scaleBase != null) && (this.scaleBase.getCurrency() == code)) {
      return;
    }
    this.scaleBase = Currencies.convertTo(this.currencyScale, code);
  }

  @Override
  public boolean isReady() {
    return this.scaleBase != null;
  }

  @Override
  public boolean isScalable() {
    return this.scalable;
  }

  @Override
  public String format(double value, char unit) {
    if (Double.isNaN(value)) {
      return "N/A";
    }
    // A blank unit falls back to the chart's tick size, and PriceCodec resolves any other unit
    // character.
    return formatScaled(value, unit == ' ' ? this.baseScale : PriceCodec.getUnit(unit));
  }

  @Override
  public String format(double value) {
    if (Double.isNaN(value)) {
      return "N/A";
    }
    return formatScaled(value, this.baseScale);
  }

  private String formatScaled(double value, double unit) {
    if ((!Double.isNaN(value)) && (!Double.isNaN(unit))) {
      // Requires isReady. Example: value 10.27, unit 0.05 and scale amount 2 give round(205.4) =
      // 205 units, times a step of 0.1, so 20.5 is formatted.
      double step = this.scaleBase.getAmount() * unit;
      double roundedValue = Math.round(value / unit) * step;
      return this.scaleBase.format(roundedValue);
    }
    return "N/A";
  }
}
