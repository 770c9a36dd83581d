/*
 * Accepts bond instruments whose underlying carries the SHC flag in its extras;
 * GlobalFilterComponent uses it for the shariah-only filter.
 */
package CVS.content.pane.filter;

import CVS.contract.Instrument2;

import java.util.function.Predicate;

public class ShcPredicate implements Predicate {

  public ShcPredicate() { }

  public boolean isShc(final Instrument2 instrument) {
    return instrument.getUnderlying().getExtras().hasFlag("SHC");
  }

  @Override
  public boolean test(final Object o) {
    return isShc((Instrument2) o);
  }
}
