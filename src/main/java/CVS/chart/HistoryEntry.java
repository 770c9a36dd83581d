/*
 * Pairs a history key with its ResolutionSet so trimHistory can sort them together; the owner is
 * only null-checked.
 */
package CVS.chart;

import java.util.Objects;

class HistoryEntry {
  public String key;
  public ResolutionSet value;

  HistoryEntry(ResolutionHistory owner) {
    Objects.requireNonNull(owner);

  }

}
