/*
 * Option pricer for what-if scenarios that answers each OptionPricer query from per-security
 * entries precomputed by updateSimulations. updateSimulations copies the positions into its list
 * and creates one entry per new security: a ScenarioEntry for options and a plain ModelEntry
 * otherwise. It then refills each option entry from the WhatIfPricing context, shifted by the
 * WhatIfConfig: underlying value, rate, days to expiry, pricing model, and a fair-value volatility
 * from OptionGreeks. The getters look entries up by contract through a one-entry cache in front of
 * the hashtable, both guarded by the hashtable's lock. release disposes the calculator, releases
 * the list and clears the entries.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.YearCode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PricingModelSource;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import whatif.OptionPricer;
import whatif.PricingKind;
import java.util.Hashtable;

class WhatIfModel2 extends LifecycleObject implements OptionPricer
{
  /**
   * Maps security to entry; entries are added only by updateSimulations, updated in place on later
   * calls and cleared only by release.
   */
  private Hashtable entries;
  private ModelEntry lastEntry;
  private ObjectList simulation;
  private WhatIfPricing context;
  private OptionGreeks volatilityCalculator;

  public WhatIfModel2(WhatIfPricing context)
  {
    super();
    this.context = context;
    entries = new Hashtable(1);
    simulation = new ObjectList(1);
    volatilityCalculator = new OptionGreeks("What-If");
  }

  @Override
  public void release()
  {
    // A second release returns immediately.
    if(isReleased2()) {
      return;
    }
    volatilityCalculator.dispose();
    simulation.release();
    entries.clear();
    lastEntry = null;
    context = null;
    super.release();
  }

  /**
   * Getters map to fields as updateEntry fills them: underlying price from delta, option price
   * from price, rate from gamma, time to expiry from theta, volatility from vega. A missing entry
   * gives NaN, except 0 for time and null for model.
   */
  @Override
  public double getUnderlyingPrice(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.delta;
    }
    return Double.NaN;
  }

  @Override
  public double getOptionPrice(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.price;
    }
    return Double.NaN;
  }

  @Override
  public double getRate(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.gamma;
    }
    return Double.NaN;
  }

  @Override
  public double getTimeToExpiry(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.theta;
    }
    return 0;
  }

  @Override
  public PricingModel getModel(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.model;
    }
    return null;
  }

  @Override
  public double getVolatility(ContractDetails id)
  {
    ScenarioEntry o = getEntry(id);
    if(o != null) {
      return o.vega;
    }
    return Double.NaN;
  }

  private ModelEntry findEntry(Contract security)
  {
    ModelEntry o;
    synchronized(entries) {
      // The last hit is checked first with equals, saving a table lookup for repeated queries on
      // the same contract; it is replaced only when the table finds an entry.
      if(lastEntry != null && lastEntry.security != null &&
        lastEntry.security.equals(security)) {
        return lastEntry;
      }
      o = (ModelEntry)entries.get(security);
      if(o != null) {
        lastEntry = o;
      }
      return o;
    }
  }

  private ScenarioEntry getEntry(ContractDetails id)
  {
    ModelEntry e;

    e = findEntry((Contract)id);
    // Entries made for non-option securities are plain ModelEntry objects, so callers must ask
    // only about options that were added.
    return e != null ? (ScenarioEntry)e : null;
  }

  public void updateSimulations(Contract underlying, OptionRoot settlement,
    FutureMonthCode month, YearCode year, WhatIfConfig config, ObjectListView data)
  {
    ContractFactory factory;
    ModelEntry o;
    WhatIfPosition pos = null;

    try {
      // Null or empty data leaves the previous simulation and entries untouched.
      if(data == null || data.size() == 0) {
        return;
      }

      simulation.clear();
      simulation.addAll(data);
      lastEntry = null;
      factory = ContractFactory.getInstance();

      for(int i = 0; i < data.size(); i++) {
        pos = (WhatIfPosition)data.get(i);

        o = null;

        // Lookup and creation happen together under the table lock, so each security gets one
        // entry; the update itself runs outside the lock.
        synchronized(entries) {
          o = (ModelEntry)entries.get(pos.getSecurity());
          if(o == null) {
            if(factory.isOption(pos.getSecurity())) {
              o = new ScenarioEntry(this, factory.asOption(pos.getSecurity()));
            }
            else {
              o = new ModelEntry(this);
            }
            entries.put(pos.getSecurity(), o);
          }
        }

        updateEntry(underlying, settlement, month, year, config, pos, o);
      }
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), "What-If - update the simulation data");
    }
  }

  private void updateEntry(Contract underlying, OptionRoot settlement,
    FutureMonthCode month, YearCode year, WhatIfConfig config,
    WhatIfPosition pos, ModelEntry entry)
  {
    ContractDetails id;
    ContractFactory factory;
    ScenarioEntry o;
    entry.security = pos.getSecurity();

    factory = ContractFactory.getInstance();

    // Non-option entries get only their security set.
    if(factory.isOption(pos.getSecurity())) {
      id = factory.asOption(pos.getSecurity());
      o = (ScenarioEntry)entry;
      o.price = context.getVolatility(id);
      o.delta = calculateValue(id.getUnderlying(), underlying, config);
      o.gamma = calculateRoi(id, underlying, settlement, month, year, context,
        config);
      o.theta = calculateDte(id, context, config);
      o.model = determineModel(id, underlying, settlement, config);
      // Runs after the other fields, but reads its inputs from the context rather than from this
      // entry.
      o.vega = calculateVolatility(id, o.getKey(), context, config);
    }
  }

  private double calculateValue(Contract id, Contract underlying,
    WhatIfConfig config)
  {
    double value;

    // An option on the selected underlying takes the configured value directly. Other options use
    // the context price plus the shift in ticks, so 100.0 plus 3 ticks of 0.25 gives 100.75.
    if(id.equals(underlying)) {
      return config.getUnderlyingValue();
    }

    value = context.priceFor(getSide(id, config), id);

    if(config.getUnderlyingShift() != 0) {
      value = value + config.getUnderlyingShift() * id.getTickSize();
    }
    return value;
  }

  private PricingKind getSide(Contract id, WhatIfConfig config)
  {
    // Settlement underlying prices use the ST kind; every other type uses LS.
    if(config.getUnderlyingType() == UnderlyingType.SETTLEMENT) {
      return PricingKind.ST;
    }
    return PricingKind.LS;
  }

  private double calculateVolatility(ContractDetails id, ScenarioKey key,
    whatif.PricingModel model, WhatIfConfig config)
  {
    double fv;
    double shift;
    double price;
    double optionPrice;
    double ds;
    double r;

    // NaN is returned when any pricing input throws.
    fv = Double.NaN;
    try {
      char pf = PriceConverter.getPriceFormatChar((Contract)id);
      char side = key.getSide();
      boolean put = id.getOptionType() == OptionType.PUT;
      price = model.getVolatility(id);
      optionPrice = model.getOptionPrice(id);
      ds = model.getTimeToExpiry(id);
      r = model.getRate(id);
      volatilityCalculator.setModel(model.getKind(id));
      fv = volatilityCalculator.calculateFairValue(put, key.getValue(),
        price, optionPrice, pf, side, ds, r);

      // The configured shift is in percent: 5 becomes 0.05, which the absolute mode adds to the
      // fair value.
      shift = (config.getVolatilityShift()) / 100.0;

      if(config.getVolatilityType() == VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT) {
        fv += shift;
      }
      else {
        fv += (fv * shift) / 100.0;
      }
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), "What If - determine volatility");
    }
    return fv;
  }

  private PricingModel determineModel(ContractDetails id, Contract underlying,
    OptionRoot settlement, WhatIfConfig config)
  {
    PricingModel model = null;

    try {
      Contract u = id.getUnderlying();

      // The configured model applies only to options on the selected underlying, or on the same
      // instrument with the identical settlement root. Otherwise, or when the config has none, the
      // perpetual mapper's parameters decide, and the result is null if neither gives one.
      if(u.equals(underlying) ||
        (u.getInstrument().equals(underlying.getInstrument()) &&
          id.getSettlement() == settlement)) {
        model = config.getModel();
      }
      if(model == null) {
        OptionRoot root = id.getSettlement();
        PricingModelSource pm = ServiceLocator.getInstance().
          getContractsHandler().getPerpetualMapper().getParamsFor(u, root);

        if(pm != null) {
          model = PricingModel.of(pm.getPricingModel());
        }
      }
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), "What-If - determine the "
        + "computing model for "  + id);
    }
    return model;
  }

  private double calculateDte(ContractDetails id, whatif.PricingModel model,
    WhatIfConfig config)
  {
    double dte = 0;

    try {
      dte = model.getTimeToExpiry(id);

      // Shifting subtracts days and clamps at zero: 10 days with a shift of 3 gives 7, and with a
      // shift of 15 gives 0.
      if(config.getDteShift() != 0) {
        dte -= config.getDteShift();
        if(dte < 0) {
          dte = 0;
        }
      }
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), "What-If - determine the "
        + "DTE for " + id);
    }

    return dte;
  }

  private double calculateRoi(ContractDetails id, Contract underlying,
    OptionRoot settlement, FutureMonthCode month, YearCode year,
    whatif.PricingModel model, WhatIfConfig config)
  {
    double roi = 0.0;

    try {
      // The fixed ROI is used only for options matching the selected underlying, settlement, month
      // and year. Other options get the model's rate plus the ROI shift, and any other RoiType
      // leaves 0.0.
      if(config.getRoiType() == RoiType.FUNCTION_OF_EXPIRATION_DATE) {
        roi = model.getRate(id);
      }
      else if(config.getRoiType() == RoiType.FIXED_VALUE){
        if(id.getUnderlying().equals(underlying) &&
          id.getSettlement() == settlement &&
          id.getContract2().getMonthCode().equals(month) &&
          id.getContract2().getYearCode().equals(year)) {
          roi = config.getRoi();
        }
        else {
          roi = model.getRate(id) + config.getRoiShift();
        }
      }
    }
    catch(Throwable e) {
      ErrorReporter.report(e, getClass(), "What-If - determine ROI for " + id);
    }

    return roi;
  }
}
