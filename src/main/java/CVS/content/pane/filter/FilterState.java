/*
 * Mutable holder of the global filter choices: the shariah-only flag, the instrument name text and
 * the description key that GlobalFilterComponent turns into a sort. Unset strings come back as
 * empty Optionals.
 */
package CVS.content.pane.filter;

import java.util.Optional;

public class FilterState {

  private boolean shariahOnly;

  private String instrumentFilter;

  private String descriptionFilter;

  public FilterState(
      final boolean shariahOnly,
      final String instrumentFilter,
      final String descriptionFilter) {
    this.shariahOnly = shariahOnly;
    this.instrumentFilter = instrumentFilter;
    this.descriptionFilter = descriptionFilter;
  }

  /**
   * Leaves shariahOnly false and both strings null, so both getters return empty.
   */
  public FilterState() {

  }

  public void setShariahOnly(final boolean shariahOnly) {
    this.shariahOnly = shariahOnly;
  }

  public void setInstrumentFilter(final String instrumentFilter) {
    this.instrumentFilter = instrumentFilter;
  }


  public void setDescriptionFilter(final String descriptionFilter) {
    this.descriptionFilter = descriptionFilter;
  }

  public boolean isShariahOnly() {
    return shariahOnly;
  }

  public Optional<String> getInstrumentFilter() {
    return Optional.ofNullable(instrumentFilter);
  }

  public Optional<String> getDescriptionFilter() {
    return Optional.ofNullable(descriptionFilter);
  }
}
