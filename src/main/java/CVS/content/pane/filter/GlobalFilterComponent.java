/*
 * Narrows a contract list according to the kind of instrument being shown. The filter key, set by
 * ContentPane.showTitle, selects stock, bond or pass-through handling, and the FilterState fed by
 * the listener supplies the text and shariah criteria. MonitorFilterComponent calls filter before
 * its own column filters, and uses getSortStrategy when no column sort is set. saveTo passes the
 * state object to the view settings.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.instruments.InstrumentUtils;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.monitor.model.MonitorDataModel;
import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds the user's filter choices and the current instrument key that decides how filter treats a
 * list.
 */
public class GlobalFilterComponent extends LifecycleObject {

  /**
   * One shared predicate instance, used by filterBonds for the shariah-only case.
   */
  public static final ShcPredicate SHC_PREDICATE = new ShcPredicate();

  private final FilterState filterState = new FilterState();

  private String filterKey;

  public GlobalFilterComponent() {}

  @Override
  public void release() {

    if (isReleased2())
      return;

    super.release();
  }

  /**
   * A stock key filters by instrument name. A bond key keeps only Instrument2 items, then applies
   * the shariah and underlying-name filters. Any other key, including null, copies every element
   * unchanged.
   */
  public ObjectList filter(final List list) {

    try {
      if (InstrumentUtils.isStock(filterKey)) {
        return filterByDescription(list);
      }

      if (InstrumentUtils.isBond(filterKey)) {
        return filterBonds(selectInstrument2s(list));
      }

      final ObjectList result = new ObjectList(list.size());
      list.forEach((Consumer<Contract>) contract -> result.add(contract));
      return result;
    }
    catch (final Throwable e) {
      // Any failure is reported and yields an empty list instead of propagating.
      ErrorReporter.report(e, getClass(), "GlobalFilterComponent - filter()");
    }

    return new ObjectList(0);
  }

  /**
   * Drops every element that is not an Instrument2, so that filterBonds can safely call
   * getUnderlying.
   */
  private static List selectInstrument2s(final List list) {

    return (List)
        list.stream()
            .filter(object -> object instanceof Instrument2)
            .map(instrument -> (Instrument2) instrument)
            .collect(Collectors.toList());
  }

  /**
   * Matches the text case-insensitively anywhere in the contract's instrument name. For example
   * "ban" keeps "Bank A". An absent or empty text keeps every contract.
   */
  private ObjectList filterByDescription(final List list) {

    Stream<Contract> stream = list.stream();

    final Optional optional = filterState.getInstrumentFilter();
    if (optional.isPresent() && TextUtils.isNotEmpty((String) optional.get())) {
      stream = list.stream().filter((Predicate<Contract>) contract -> TextUtils.containsIgnoreCase(
          contract.getInstrument().getName(), (String) optional.get()));
    }

    final ObjectList result = new ObjectList(list.size());

    stream.forEach(contract -> result.add(contract));

    return result;
  }

  private ObjectList filterBonds(final List list) {

    Stream<Instrument2> stream = list.stream();

    // The shariah-only flag takes effect only when the key also has bond history; otherwise it is
    // ignored.
    if (filterState.isShariahOnly() && InstrumentUtils.hasBondHistory(filterKey)) {
      stream = stream.filter(SHC_PREDICATE);
    }

    final Optional filter = filterState.getInstrumentFilter();

    // Bonds are matched on their underlying's name, not their own.
    if (filter.isPresent() && TextUtils.isNotEmpty((String) filter.get())) {
      stream =
          stream.filter(
              instrument ->
                  TextUtils.containsIgnoreCase(
                      instrument.getUnderlying().getName(),
                      (String) filter.get()));
    }

    final ObjectList result = new ObjectList(list.size());

    stream.forEach(instrument -> result.add(instrument));
    return result;
  }

  public void setShariahOnly(final boolean shariahOnly) {
    this.filterState.setShariahOnly(shariahOnly);
  }

  public void setInstrumentFilter(final String filter) {
    this.filterState.setInstrumentFilter(filter);
  }

  public void setDescriptionFilter(final String sortBy) {
    this.filterState.setDescriptionFilter(sortBy);
  }

  /**
   * Always ascending. The result is empty when no description is set, and also for an unknown key,
   * because create returns null and Optional.map turns that into empty.
   */
  public Optional getSortStrategy(final MonitorDataModel model) {
    return filterState
        .getDescriptionFilter()
        .map(
            description ->
                SortStrategyFactory.create(description, SortOrder3.ASCENDING, model));
  }

  public void saveTo(final FilterSettings filterSettings) {
    filterSettings.setFilter(filterState);
  }

  public void setFilterKey(final String key) {
    this.filterKey = key;
  }
}
