/*
 * Holds one legend row (interpolated value, formatted text and series color) that
 * LegendPanel.paint fills in, sorts and draws.
 */
package CVS.whatif.plotter;

import java.awt.Color;
import java.util.Objects;

/**
 * Legend info entry
 */
class LegendEntry {

  /**
   * NaN until paint stores the curve's interpolated value.
   */
  double value;
  String text;
  Color color;

  /** Constructor */
  LegendEntry(LegendPanel owner) {
    super();
    // The owner is only checked for null, not kept.
    Objects.requireNonNull(owner);
    value=Double.NaN;
    // Placeholder text shown if the entry is drawn before paint sets it.
    text="-";
    color=null;
  }

}
