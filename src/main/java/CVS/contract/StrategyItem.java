package CVS.contract;

import java.util.Objects;

/**
 * A list item wrapping a strategy.
 */

class StrategyItem {
  // the wrapped strategy
  private Strategy strategy;

  /**
   * Creates a strategy item.
   */
  public StrategyItem(StrategyChooser chooser, Strategy strategy) {
    // A null chooser throws NullPointerException; the chooser is not kept. The strategy is not
    // checked, so a null strategy fails later in toString().
    super();

    // test
    Objects.requireNonNull(chooser);

    // create ...
    this.strategy = strategy;
  } // the constructor

  // public definitions

  public Strategy getStrategy() {
    // The wrapped strategy, as given to the constructor.
    return strategy;
  } // getStrategy()

  /**
   * Returns the strategy followed by its type description.
   *
   * @return a string representation of the object.
   */
  @Override
  public String toString() {
    // optionally add a strategy type
    StrategyType type = this.strategy.getCategory();

    // get the strategy type description
    String desc = type != null ? type.getDescription() : "N/A";

    // return a string rep
    return strategy.toString() + " -> " + desc;
  } // toString()

}
