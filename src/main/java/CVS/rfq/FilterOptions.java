/*
 * Holds a fixed, named set of filter flags that QuoteFilter reads through AlgoStateStore. The
 * flags say which contract kinds are allowed and whether only the current user's requests show.
 * The owning panel is only checked for null and is not kept.
 */
package CVS.rfq;

import java.util.Objects;

class FilterOptions implements AlgoStateStore {
  private String name;
  private boolean allowGroups;
  private boolean allowFutures;
  private boolean allowSingles;
  private boolean allowMulti;
  private boolean allowPairs;
  private boolean ownOnly;

  public FilterOptions(RfqPanel2 owner, String name, boolean allowGroups, boolean allowFutures, boolean allowSingles, boolean allowMulti, boolean allowPairs, boolean ownOnly) {
    super();
    // A null owner throws NullPointerException. The other values are stored as given, including a
    // null name.
    Objects.requireNonNull(owner);
    this.name = name;
    this.allowGroups = allowGroups;
    this.allowFutures = allowFutures;
    this.allowSingles = allowSingles;
    this.allowMulti = allowMulti;
    this.allowPairs = allowPairs;
    this.ownOnly = ownOnly;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean allowGroups() {
    return allowGroups;
  }

  @Override
  public boolean allowFutures() {
    return allowFutures;
  }

  @Override
  public boolean allowSingles() {
    return allowSingles;
  }

  @Override
  public boolean allowMulti() {
    return allowMulti;
  }

  @Override
  public boolean allowPairs() {
    return allowPairs;
  }

  @Override
  public boolean ownOnly() {
    return ownOnly;
  }
}
