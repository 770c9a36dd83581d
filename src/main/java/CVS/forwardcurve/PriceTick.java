/*
 * Immutable pair of a tick's price value and its preformatted label, which toString returns for
 * painting.
 */
package CVS.forwardcurve;

import java.util.Objects;

public class PriceTick {
  private double value;
  private String label;

  PriceTick(PriceTicks owner, double value, String label) { Objects.requireNonNull(owner);
    this.value = value;
    this.label = label;
  }

  public double getValue() {
    return value;
  }

  @Override
  public String toString() {
    return label;
  }
}
