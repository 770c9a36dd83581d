package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Legs are kept in five owned lists. Constructor arguments arrive in the order first, fourth,
 * second, third, all.
 */
public class CompoundStrategy extends Contract
  implements Referenceable
{
  // the type of this compound strategy ...
  private Maturity type;

  // my legs ...
  private ObjectList
    allLegs,
    firstLegs,
    secondLegs,
    thirdLegs,
    fourthLegs;

  /**
   * Instantiate a CompoundStrategy object.
   *
   * @param instrument an underlying instrument.
   * @param month a maturity month.
   * @param year a maturity year.
   */
  public CompoundStrategy(Security instrument, FutureMonthCode month, YearCode year,
    Maturity type, ObjectListView firstLegs, ObjectListView fourthLegs,
    ObjectListView secondLegs, ObjectListView thirdLegs, ObjectListView allLegs)
  {
    // super
    super(instrument, month, year);

    // the type ...
    this.type = type;

    // copy legs to my storage
    this.allLegs = new ObjectList(allLegs.size());
    // Copies the elements of each view into a list this object owns and later releases.
    this.allLegs.addAll(allLegs);

    // first legs
    this.firstLegs = new ObjectList(firstLegs.size());
    this.firstLegs.addAll(firstLegs);

    // second legs
    this.secondLegs = new ObjectList(secondLegs.size());
    this.secondLegs.addAll(secondLegs);

    // add third legs
    this.thirdLegs = new ObjectList(thirdLegs.size());
    this.thirdLegs.addAll(thirdLegs);

    // fourth legs ...
    this.fourthLegs = new ObjectList(fourthLegs.size());
    this.fourthLegs.addAll(fourthLegs);
  } // the constructor

  @Override
  public void release() {
    // A repeated release() returns here, so each leg list is released once.
    if (isReleased2())
      return;

    // release my references
    this.firstLegs.release();
    this.secondLegs.release();
    this.thirdLegs.release();
    this.allLegs.release();
    this.fourthLegs.release();

    super.release();
  } // release()

  // Referenceable implementation

  @Override
  public Maturity getReference() {
    // The maturity type given to the constructor.
    return type;
  } // getReference()

  /**
   * Returns the asset class shared by all legs of this object.
   *
   * @return an <code>AssetClass</code> instance, or NULL if the legs differ.
   */
  @Override
  public AssetClass getExchange() {
    // Null when there are no legs, when any leg's asset class is a different instance (compared
    // with !=), or when a failure was reported.
    AssetClass exchange = null;
    try {
      if (this.allLegs.size() > 0) {
        // get the first ...
        exchange = ((Contract)this.allLegs.first()).getExchange();

        // compare ...
        for (int f = 1; f < this.allLegs.size(); f++)
          if (((Contract)this.allLegs.get(f)).getExchange() != exchange)
            // break and return NULL!
            return null;
      }
      // else - return NULL
    }
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "COMPOUND - determine the asset class");
      exchange = null;
    }

    // return the result ...
    return exchange;
  } // getExchange()

  public ObjectListView getAllLegs() {
    return this.allLegs.getView();
  } // getAllLegs()

  public ObjectListView getFirstLegs() {
    return this.firstLegs.getView();
  } // getFirstLegs()

  /**
   * Returns a view of the second legs, despite the method name.
   */
  public ObjectListView loadPriceRecord() {
    return this.secondLegs.getView();
  } // loadPriceRecord()

  public ObjectListView getThirdLegs() {
    return this.thirdLegs.getView();
  } // getThirdLegs()

  /**
   * Returns fourth legs.
   */
  public ObjectListView getFourthLegs() {
    return this.fourthLegs.getView();
  } // getFourthLegs()

  /**
   * Returns the fully formatted string.
   */
  @Override
  protected String buildFullName() {
    // Full name, name, display name and short name all come from the same formatter, so they are
    // always equal.
    return CompoundContractUtil.formatCompoundContract(this);
  } // buildFullName()

  /**
   * Returns the name.
   */
  @Override
  protected String buildName() {
    return CompoundContractUtil.formatCompoundContract(this);
  } // buildName()

  /**
   * Returns the display name for this compound strategy.
   */
  @Override
  protected String buildDisplayName() {
    return CompoundContractUtil.formatCompoundContract(this);
  } // buildDisplayName()

  /**
   * Returns the short name of this compound strategy.
   */
  @Override
  protected String buildShortName() {
    return CompoundContractUtil.formatCompoundContract(this);
  } // buildShortName()

}
