package CVS.priceselector;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.PriceEditor;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.cache.ContractCode;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

/**
 * Manages user interface to select a new strike by stepping up or down from
 * the previous strike value to yield a new value that matches an available
 * strike.
 *
 */
public class StrikeSelector extends LifecycleObject {
  private StrikeHost          strikeSource;  // Provides strikes for the option chain
  private PriceEditor           panel;         // The panel holding the step buttons
  /**
   * Package-private, unlike the other fields, so other classes in this package can reach the popup
   * and the enabled flag.
   */
  PriceSelectorController          popup;         // The popup strike panel
  private StrikeStepListener increaseListener;// The listener for price increment
  private StrikeStepListener decreaseListener;// The listener for price decrement
  boolean             enabled;       // True if the button is active

  /**
   * Construct a strike selector button to handle user interface behaviors.
   *
   * @param source      provides the instrument and the option side
   * @param panel       the button panel to watch for user interaction
   */
  public StrikeSelector(StrikeHost source, PriceEditor panel) {
    this.strikeSource = source;
    this.panel = panel;

    this.enabled = false;
    this.popup = new PriceSelectorController(panel, new StrikeCallback(this));

    this.increaseListener = new StrikeStepListener(this, StrikeStepDirection.INCREASE);
    this.decreaseListener = new StrikeStepListener(this, StrikeStepDirection.DECREASE);

    panel.getIncreaseButton().addMouseListener(increaseListener);
    panel.getDecreaseButton().addMouseListener(decreaseListener);
  }
  /**
   * Frees the resources used by the StrikeSelector.
   */
  @Override
  public void release() {
    // A second call returns here, before panel is read, since panel is null after the first
    // release.
    if (isReleased2()) {
      return;
    }

    // Removed before panel is cleared, because the buttons are only reachable through panel.
    panel.getIncreaseButton().removeMouseListener(increaseListener);
    panel.getDecreaseButton().removeMouseListener(decreaseListener);
    popup.release();
    panel = null;
    strikeSource = null;

    super.release();
  }

  /**
   * Set the strike selector enabled to respond to mouse events. One should
   * disable the button before releasing the button.
   */
  public void setEnabled(boolean e) {
    enabled = e;
  }

  /**
   * Retrieves the place where the button is being displayed.
   */
  public PriceEditor getPanel() {
    return panel;
  }

  /**
   * Retrieves the authority for the strike price and the option side.
   */
  public StrikeHost getStrikeSource() {
    return strikeSource;
  }

  /**
   * Gets executed when a step button is clicked. Presently, nothing is done.
   *
   */
  final void onStepClick(StrikeStepDirection direction) {
  }

  /**
   * Sets the given strike on the panel and refreshes it.
   *
   */
  final void updateStrike(double value) {
    try {
      // Local copy because release() nulls panel; a call after release returns without touching
      // the editor.
      PriceEditor editor = panel;
      if (editor == null)
        return;

      editor.setValue(value);
      editor.fire();
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "Strike Selector - update strike");
    }
  }

  /**
   * Fetch strike prices for the given instrument and option side.
   *
   */
  final double[] fetchStrikes(Contract instrument, OptionType side) {
    // Stays null when no option list is available or fetching fails; callers must check for null.
    double[] prices = null;
    try {
      ObjectList options = fetchOptions(instrument, side);
      if (options != null) {
        // One strike per option, at the same index as the sorted list, so strike order follows the
        // option order.
        prices = new double[options.size()];
        for (int o = 0; o < options.size(); o++) {
          ContractDetails detail = (ContractDetails)options.get(o);
          ContractCode code = new ContractCode(detail.getCode(), detail.getTimestamp());

          prices[o] = code.getPrice();
        }
      }
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "Strikes Selector - fetch strikes");
    }
    return prices;
  }

  /**
   * Fetch the contract details list of options that match the instrument
   * given and the option side.
   *
   */
  private ObjectList fetchOptions(Contract instrument, OptionType side)
  {
    try {
      ObjectListView options = ServerAPI.getInstance().getContractsHandler().getOptionChains().
          getOptions(instrument);
      if (options == null)
        return null;

      // The first pass only counts matches, and that count is given to the ObjectList constructor;
      // the second pass adds the matching entries.
      int count = 0;
      for (int l = 0; l < options.size(); l++)
      {
        ContractDetails detail = (ContractDetails)options.get(l);
        if (detail.getOptionType() == side)
          count++;
      }
      ObjectList filter = new ObjectList(count);
      for (int l = 0; l < options.size(); l++)
      {
        ContractDetails detail = (ContractDetails)options.get(l);
        if (detail.getOptionType() == side)
          filter.add(detail);
      }
      // findNearestStrike takes the first strike at or above the price, so it relies on the
      // resulting strikes rising with the index.
      Sorter.sort(filter, new InstrumentComparator(this));
      return filter;
    }
    catch (Throwable x)
    {
      ErrorReporter.report(x, getClass(), "Strikes Selector - fetch options");
    }
    return null;
  }

  /**
   * Find the near strike from the list of strikes prices and the quotes
   * for the given instrument.
   *
   */
  final double findNearestStrike(double[] strikes, Contract instrument) {
    // Stays -1 when the price is NaN or above every strike, which selects the middle fallback
    // below.
    int index = -1;

    // Get the quote price for the instrument.
    double price = getQuotePrice(instrument);

    // Go through each strike to look for the nearest strike.
    if (!Double.isNaN(price)) {
      for (int s = 0; s < strikes.length; s++) {
        // Example: strikes 90, 100, 110 and price 93 stop at 100 (index 1); 93-90=3 is less than
        // 100-93=7, so 90 is returned. A tie keeps the higher strike.
        if (strikes[s] >= price) {
          index = s;

          // Take the lower strike if it is nearer.
          if (index > 0) {
            if (Double.compare(price-strikes[index-1], strikes[index]-price) < 0)
              index--;
          }
          break;
        }
      }
    }

    // Fall back to the middle strike.
    if (index < 0)
      index = strikes.length / 2;

    // The strikes array must hold at least one entry: with length 0 the middle fallback is index
    // 0.
    return strikes[index];
  }

  /**
   * Fetch a price from the quote of the given instrument, choosing the field
   * by the trading state and falling back to another field when the value is
   * not a number.
   *
   */
  private double getQuotePrice(Contract instrument)
  {
    double price = Double.NaN;
    QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);
    if (quote != null) {
      // Trading quotes read one field and others another; whenever the quote reports the result as
      // not a number, a third field is used. A missing quote gives NaN.
      price = quote.isTrading()? quote.getValueFor("ls") : quote.getValueFor("st");
      if (!quote.isNumber(price)) {
        price = quote.getValueFor("ps");
      }
    }
    return price;
  }
}
