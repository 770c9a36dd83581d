/*
 * Pairs a numeric quote value with its display text. toString returns the text, which is null
 * until setText is called.
 */
package CVS.q.f.c.c.a.quotes;

public class QuoteValue {

  private double value;

  private String text;

  public QuoteValue() {
    // empty
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

}
