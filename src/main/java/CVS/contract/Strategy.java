package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ContractValidator;
import CVS.schedule.HolidayCalendar;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.util.ErrorReporter;

/**
 * A strategy is a combination of two or more contracts (legs) traded together as a unit.
 */

public class Strategy
  extends Contract
{
  // members
  private ObjectList legs;
  /**
   * May be null; StrategyItem then shows "N/A".
   */
  private StrategyType category;

  /**
   * Constructs a <code>Strategy</code> instance.
   */
  Strategy(Instrument u, ObjectListView list, StrategyType category) {
    // A strategy has no maturity month or year of its own.
    super(u, null, null);

    // copy in
    this.legs = new ObjectList(list.size());
    // Copies the elements into a list this object owns.
    this.legs.addAll(list);

    // member
    this.category = category;
  } // the constructor

  @Override
  public void release() {
    this.legs.release();
  } // release()

  public ObjectListView getLegs() {
    return this.legs.getView();
  } // getLegs()

  /**
   * Returns the asset class shared by all legs of this object.
   *
   * @return an <code>AssetClass</code> instance, or NULL if the legs differ.
   */
  @Override
  public AssetClass getExchange() {
    // result
    AssetClass exchange = null;

    try {
      // Null when there are no legs, when leg asset classes differ by identity, or when a failure
      // was reported.
      if (this.legs.size() > 0) {
        // get the first ...
        exchange = ((Contract)this.legs.first()).getExchange();

        // compare ...
        for (int f = 1; f < this.legs.size(); f++)
          if (((Contract)this.legs.get(f)).getExchange() != exchange)
            // break and return NULL!
            return null;
      }
      // else - return NULL
    }
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "STR - determine the asset class");
    }

    // return the result ...
    return exchange;
  } // getExchange()

  /**
   * Returns a chained list of all outrights. Legs that are strategies themselves are
   * expanded into their own outrights.
   */
  public ObjectListView getOutrights() {
    // take a cache copy
    ObjectListView list = getLegs();

    // Returns the legs view unchanged when no leg is a strategy. Otherwise nested strategies are
    // expanded recursively, keeping order: legs [A, S(B, C), D] give [A, B, C, D]. On failure the
    // plain legs are returned.
    try {
      // reuse ...
      ContractFactory factory = ContractFactory.getInstance();

      // is 'outright-only' by default ... (get legs)
      boolean isOutrightsOnly = true;

      // apply the rule ...
      for (int f = 0; f < list.size(); f++)
        // check
        if (factory.isStrategy((Contract)list.get(f))) {
          // not outrights only
          isOutrightsOnly = false;

          // exit the loop
          break;
        }

      // test
      if (isOutrightsOnly)
        // return as is
        return list;

      // strategies may be composed hierarchically
      ObjectList _outrights = new ObjectList(list.size() << 1);

      // scan for strategies only
      for (int f = 0; f < list.size(); f++) {
        // get the next object
        Contract c = (Contract)list.get(f);

        // check the contract type
        if (factory.isStrategy(c))
          // express
          _outrights.addAll(factory.asStrategy(c).getOutrights());
        else
          // outright - add directly
          _outrights.add(c);
      } // for it

      // return as view
      return _outrights.getView();

    }
    catch (Throwable t) {
      // something went wrong ...
      ErrorReporter.report(t, this.getClass(), "Strategy - get outrights");
    }

    // return legs anyway
    return list;
  } // getOutrights()

  /**
   * Returns the category value.
   */
  public StrategyType getCategory() {
    return this.category;
  } // getCategory()

  @Override
  public boolean isPerpetual() {
    // True whenever the validator says this strategy cannot be traded.
    return !ContractValidator.getInstance().canTrade(this);
  } // isPerpetual()

  /**
   * This method builds a combined schedule for this strategy. The combined schedule represents
   * time ranges in which this strategy can be traded.
   */
  public SessionSchedule buildCombinedPrice() {
    // determine the default schedule
    Contract c = (Contract)this.legs.first();
    // The first leg supplies the base schedule and the holidays. A later leg breaks allSame only
    // when both its open and its close differ from the first leg's. Legs without a schedule are
    // ignored.
    SessionSchedule s = c == null ? null :
      ExchangesData.getInstance().getIconFor(c.getInstrument());

    // get current for the root
    SessionHours p = s == null ? null : s.scheduleFor(c.getElapsed());

    // uniqueness switch
    boolean allSame = true;

    // check if all is the same ...
    for (int f = 1; f < this.legs.size(); f++) {
      // get contract
      c = (Contract)this.legs.get(f);

      // get current for the root
      SessionSchedule pts = ExchangesData.getInstance().getIconFor(c.getInstrument());

      // reset
      SessionHours pt = pts == null ? null : pts.scheduleFor(c.getElapsed());

      // reset
      if ((pt != null) && ((p == null) || ((pt.getOpen().compareTo(p.getOpen()) != 0) &&
        (pt.getClose().compareTo(p.getClose()) != 0))))
      {
        // reset
        allSame = false;

        // exit
        break;
      }
    } // check

    // if same
    if (allSame)
      // return that time range
      return s;
    else {
      // declare
      SessionHours
        pOpen = p,
        pClose = s == null ? null : s.getSecondary();

      // holiday marker
      HolidayCalendar holidays = s == null ? null : s.getHolidays();

      // intersect
      for (int f = 1; f < this.legs.size(); f++) {
        // get contract
        c = (Contract)this.legs.get(f);

        // get current for the root
        SessionSchedule pts = ExchangesData.getInstance().getIconFor(c.getInstrument());

        // reset, intersect open
        SessionHours pt = pts == null ? null : pts.scheduleFor(c.getElapsed());
        // Narrows the primary hours to those shared by every scheduled leg.
        if (pt != null)
          // intersect
          pOpen = pt.intersect(pOpen);

        // reset, intersect close (only when the leg has open hours)
        pt = pt == null ? null : pts.getSecondary();
        // Secondary hours are intersected only for legs that have primary hours.
        if (pt != null)
          // intersect
          pClose = pt.intersect(pClose);

      } // check for all other contracts ...

      // return updated
      return new SessionSchedule(getInstrument().getNote(), pOpen, pClose, holidays);
    } // else - check
  } // buildCombinedPrice()

}
