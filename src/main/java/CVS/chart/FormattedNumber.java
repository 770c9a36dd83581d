/*
 * Produces display text for a number and caches it. Changing the value, number format or suffix
 * clears the cached text, and getText rebuilds it on demand. The text comes from the
 * ValueFormatter when CurrencyManager accepts it and formatting is on; otherwise a space pad
 * character gives a precision-limited decimal and any other gives PriceConverter output.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.quotes.PriceConverter;
import CVS.util.DoubleStrings;
import CVS.util.MathUtil;

class FormattedNumber extends TextHolder {

  private double value = Double.NaN;

  /**
   * Until a setter clears it, getText returns "N/A", not the constructor argument.
   */
  private String text = "N/A";

  private String suffix;

  private char padChar = ' ';

  private CharMapper formatter;

  private ValueFormatter numberFormat;

  private boolean formatEnabled = true;

  public FormattedNumber(String text) {
    super(text);
  }

  public void setNumberFormat(ValueFormatter newValue) {
    this.numberFormat = newValue;
    text = null;
  }

  public String getText() {
    updateText();
    return text;
  }

  public void setValue(double value) {
    // Setting NaN always clears the cache, since NaN never equals itself.
    if (value != this.value) {
      this.value = value;
      this.text = null;
    }
  }

  private void updateText() {
    if (text == null) {
      if (CurrencyManager.isAvailable(numberFormat) && formatEnabled) {
        char pc = padChar;
        if (formatter != null) {
          pc = formatter.mapChar(pc);
        }
        this.text = numberFormat.format(value, pc);
      }
      else if (padChar == ' '){
        int precision = MathUtil.decimalPlaces(value);
        // Precision is capped at 2 for magnitudes of 1 or more and at 4 otherwise: 12.3456 gets 2
        // places, 0.123456 gets 4.
        if (Double.compare(Math.abs(value), 1) >= 0 && precision > 2) {
          precision = 2;
        }

        if (precision > 4) {
          precision = 4;
        }
        this.text = DoubleStrings.formatDecimal(value, precision);
      }
      else {
        this.text = formatValue(value);
      }
      if (suffix != null) {
        this.text += " " + suffix;
      }
    }
  }

  public void reset() {
    // The text is set to ready "N/A" rather than null; the number format and mapper are kept.
    text = "N/A";
    suffix = null;
    this.value = Double.NaN;
    this.padChar = ' ';
  }

  public void setFormatter(CharMapper formatter) {
    this.formatter = formatter;
  }

  public void setPadChar(char padChar) {
    // padChar, formatter and formatEnabled do not clear the cached text, so a change applies at
    // the next rebuild.
    this.padChar = padChar;
  }

  public char getPadChar() {
    return padChar;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
    this.text = null;
  }

  private String formatValue(double d) {
    char pc = padChar;
    if (formatter != null) {
      pc = formatter.mapChar(pc);
    }
    return PriceConverter.formatValue(d, pc);
  }

  public void setFormatEnabled(boolean flag) {
    this.formatEnabled = flag;
  }
}
