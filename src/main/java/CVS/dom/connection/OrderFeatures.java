/*
 * Builds the set of order types, time-in-force lists, instructions and flags offered for each feed
 * source. featuresFor picks a builder by source: three sources get their own fixed builders, four
 * share buildFeatures, which branches again by source, and every other source gets an
 * AdapterFeatures with nothing added. Results can differ between calls because each builder reads
 * runtime switches: ThemeRules.isUnlockedMode adds STL to the default types, and buildFeatures
 * also reads the product type and FeatureGate flags. Each call returns a new AdapterFeatures.
 */
package CVS.dom.connection;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.theme.ThemeRules;
import CVS.r.order.AdapterFeatures;
import CVS.order.ContingencyType;
import CVS.order.ExecutionMode;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderType;
import CVS.order.TimeInForce;

/**
 * Feature configuration for order entry.
 *
 * Determines which order types, instructions, time-in-force options,
 * and other features are available for each {@link FeedSource}.
 */
public class OrderFeatures
{
  /**
   * Every builder passes fields unchanged to setAccountBalanceFields; the switch is on the enum,
   * so a null source throws a NullPointerException.
   */
  public static AdapterFeatures featuresFor(FeedSource source, ObjectListView fields) {
    switch (source) 
    {
      case CQG:
        return OrderFeatures.stopFeatures(fields);
      case OAK:
        return OrderFeatures.spreadFeatures(fields);
      case TT:
        return OrderFeatures.optionFeatures(fields);
      case QST_FIX:
      case QOR:
      case PTS:
      case RTH:
        return OrderFeatures.buildFeatures(source, fields);
      // Unlisted sources fall out of the switch here and receive a blank features object rather
      // than null.
      default:
    }
    return new AdapterFeatures();
  }
  
  /**
   * The only builder that sets the broker workstation flag to true and turns both server execution
   * flags off; it is also the only one adding the OCO and OPO books.
   */
  private static AdapterFeatures stopFeatures(ObjectListView fields) {
    AdapterFeatures features = new AdapterFeatures();
    features.addDefaultOrderType(OrderType.LIMIT);
    features.addDefaultOrderType(OrderType.MKT);
    features.addDefaultOrderType(OrderType.STOP);
    // STL is offered only in unlocked mode, here and in every other non-restricted list.
    if (ThemeRules.isUnlockedMode())
      features.addDefaultOrderType(OrderType.STL);
    features.addDefaultOrderType(OrderType.STWL);
    features.addDefaultOrderType(OrderType.MIT);
    features.addDefaultOrderType(OrderType.FUNARI);
    features.setAccountBalanceFields(fields);
    features.addDefaultLifetime(TimeInForce.DAY);
    features.addDefaultLifetime(TimeInForce.GTD);
    features.addDefaultLifetime(TimeInForce.GTC);
    features.addDefaultLifetime(TimeInForce.FAK);
    features.addDefaultLifetime(TimeInForce.FOK);
    // These instructions are registered for server origin only.
    features.addInstructionPair(OrderFeature.ICEBERG, OrderOrigin.SERVER);
    features.addInstructionPair(OrderFeature.AON, OrderOrigin.SERVER);
    features.addInstructionPair(OrderFeature.QTS, OrderOrigin.SERVER);
    features.setBoolean(AdapterFeatures.brokerWorkstationApiFlag, true);
    features.addInstructionPair(OrderFeature.PARKED, OrderOrigin.SERVER);
    features.setDefaultExecutionFlag(OrderOrigin.SERVER, false);
    features.setOverrideExecutionFlag(OrderOrigin.SERVER, false);
    features.addBook(ContingencyType.OCO);
    features.addBook(ContingencyType.OPO);
    features.setBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag, true);
    features.addFlag(ExecutionMode.MANUAL_ORDER);
    features.setBoolean(AdapterFeatures.allowOpenClosePosTypeForOptionsFlag, true);
    return features;
  }
  
  private static AdapterFeatures buildFeatures(FeedSource source, ObjectListView fields) {
    AdapterFeatures features = new AdapterFeatures();
    // Read on every call, so a changed product type changes the next result.
    int productType = ProductConfig.getProductType();
    // product type 39 offers only the basic order types
    boolean restrictedProduct = (productType == 39);
    // QOR and QST_FIX share one branch, PTS and RTH each have their own, and all three branches
    // then reach the common settings at the end.
    if (FeedSource.QOR == source 
    || FeedSource.QST_FIX == source)
    {
      // In the restricted product the list is fixed at LIMIT, MKT, STOP and STWL whatever the
      // unlocked mode; otherwise STL may join and MKTLMT is added.
      if (restrictedProduct)
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        features.addDefaultOrderType(OrderType.STWL);
      }
      else
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        if (ThemeRules.isUnlockedMode())
          features.addDefaultOrderType(OrderType.STL);
        features.addDefaultOrderType(OrderType.STWL);
        features.addDefaultOrderType(OrderType.MKTLMT);
      }
      // The override types are MKT, LIMIT and STOP whether or not the product is restricted.
      features.addOverrideOrderType(OrderType.MKT);
      features.addOverrideOrderType(OrderType.LIMIT);
      features.addOverrideOrderType(OrderType.STOP);
      // MKT is always a stop override; LIMIT and STOP join only when hasFlagAV is false.
      features.addStopOrderTypeOverride(OrderType.MKT);
      if (!FeatureGate.hasFlagAV())
      {
        features.addStopOrderTypeOverride(OrderType.LIMIT);
        features.addStopOrderTypeOverride(OrderType.STOP);
      }
      // Futures accept only MKT and LIMIT here, while options also take MKTLMT, STOP and STWL.
      features.addFuturesOrderType(OrderType.MKT);
      features.addFuturesOrderType(OrderType.LIMIT);
      features.addOptionOrderType(OrderType.MKT);
      features.addOptionOrderType(OrderType.LIMIT);
      features.addOptionOrderType(OrderType.MKTLMT);
      features.addOptionOrderType(OrderType.STOP);
      features.addOptionOrderType(OrderType.STWL);
      // Default lifetimes get five entries, while broker, stop and market lifetimes are limited to
      // DAY and GTC.
      features.addDefaultLifetime(TimeInForce.DAY);
      features.addDefaultLifetime(TimeInForce.GTC);
      features.addDefaultLifetime(TimeInForce.GTD);
      features.addDefaultLifetime(TimeInForce.FAK);
      features.addDefaultLifetime(TimeInForce.FOK);
      features.addBrokerLifetime(TimeInForce.DAY);
      features.addBrokerLifetime(TimeInForce.GTC);
      features.addStopLifetime(TimeInForce.DAY);
      features.addStopLifetime(TimeInForce.GTC);
      features.addMarketLifetime(TimeInForce.DAY);
      features.addMarketLifetime(TimeInForce.GTC);
      // Both FeatureGate checks add to the same features independently, so with both true, EFP,
      // EFR and ENLT are all offered.
      if (FeatureGate.isDevOrEclipseFeatureTen())
      {
        features.addInstructionPair(OrderFeature.EFP, OrderOrigin.SERVER);
        features.addInstructionPair(OrderFeature.EFR, OrderOrigin.SERVER);
        features.addLimitOrderType(OrderType.LIMIT);
        features.addLimitOrderType(OrderType.MOC);
        features.addLimitOrderType(OrderType.LOD);
        features.addLimitOrderType(OrderType.HOD);
      }
      if (FeatureGate.isDevOrEclipseFeatureEleven())
      {
        features.addInstructionPair(OrderFeature.ENLT, OrderOrigin.SERVER);
        features.addMarketOrderType(OrderType.LIMIT);
      }
      // These four instructions are always offered in this branch, but only PARKED and TIMED also
      // get an override entry below.
      features.addInstructionPair(OrderFeature.GIVE_UP, OrderOrigin.SERVER);
      features.addInstructionPair(OrderFeature.ICEBERG, OrderOrigin.SERVER);
      features.addInstructionPair(OrderFeature.PARKED, OrderOrigin.SERVER);
      features.addInstructionPair(OrderFeature.TIMED, OrderOrigin.SERVER);
      //override capability
      features.addInstructionOverride(OrderFeature.PARKED, OrderOrigin.SERVER);
      features.addInstructionOverride(OrderFeature.TIMED, OrderOrigin.SERVER);
      features.setBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag, true);
      // Four exchange codes are collected into a list sized for them and passed as the symbols.
      ObjectList exchanges = new ObjectList(4);
      exchanges.add("DCE");
      exchanges.add("INE");
      exchanges.add("SHFE");
      exchanges.add("ZCE");
      features.setSymbols(exchanges.getView());
      // Open/close position types are allowed for both futures and options only in this branch;
      // stopFeatures allows them for options alone.
      features.setBoolean(AdapterFeatures.allowOpenClosePosTypeForFuturesFlag, true);
      features.setBoolean(AdapterFeatures.allowOpenClosePosTypeForOptionsFlag, true);
      // MANUAL_ORDER is flagged here and in stopFeatures but not for PTS or RTH.
      features.addFlag(ExecutionMode.MANUAL_ORDER);
    }
    else if (FeedSource.PTS == source)
    {
      if (restrictedProduct)
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        features.addDefaultOrderType(OrderType.STWL);
      }
      else
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        if (ThemeRules.isUnlockedMode())
          features.addDefaultOrderType(OrderType.STL);
        features.addDefaultOrderType(OrderType.STWL);
        features.addDefaultOrderType(OrderType.MKTLMT);
      }
      features.addDefaultLifetime(TimeInForce.DAY);
      features.addDefaultLifetime(TimeInForce.GTC);
      features.addDefaultLifetime(TimeInForce.GTD);
      features.addDefaultLifetime(TimeInForce.FAK);
      features.addDefaultLifetime(TimeInForce.FOK);
      
      features.addOverrideOrderType(OrderType.MKT);
      features.addOverrideOrderType(OrderType.LIMIT);
      features.addOverrideOrderType(OrderType.STOP);
      features.addFuturesOrderType(OrderType.MKT);
      features.addFuturesOrderType(OrderType.LIMIT);
      features.addOptionOrderType(OrderType.MKT);
      features.addOptionOrderType(OrderType.LIMIT);
      features.addOptionOrderType(OrderType.MKTLMT);
      features.addOptionOrderType(OrderType.STOP);
      features.addOptionOrderType(OrderType.STWL);
      // Same rule as the QOR branch: LIMIT and STOP stop overrides only when hasFlagAV is false.
      features.addStopOrderTypeOverride(OrderType.MKT);
      if (!FeatureGate.hasFlagAV())
      {
        features.addStopOrderTypeOverride(OrderType.LIMIT);
        features.addStopOrderTypeOverride(OrderType.STOP);
      }
      features.addBrokerLifetime(TimeInForce.DAY);
      features.addBrokerLifetime(TimeInForce.GTC);
      features.addStopLifetime(TimeInForce.DAY);
      features.addStopLifetime(TimeInForce.GTC);
      features.addMarketLifetime(TimeInForce.DAY);
      features.addMarketLifetime(TimeInForce.GTC);
      // Only PTS gets a limit lifetime list, with the same five values as its defaults.
      features.addLimitLifetime(TimeInForce.DAY);
      features.addLimitLifetime(TimeInForce.GTC);
      features.addLimitLifetime(TimeInForce.GTD);
      features.addLimitLifetime(TimeInForce.FAK);
      features.addLimitLifetime(TimeInForce.FOK);
    }
    else if (FeedSource.RTH == source)
    {
      if (restrictedProduct)
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        features.addDefaultOrderType(OrderType.STWL);
      }
      else
      {
        features.addDefaultOrderType(OrderType.LIMIT);
        features.addDefaultOrderType(OrderType.MKT);
        features.addDefaultOrderType(OrderType.STOP);
        if (ThemeRules.isUnlockedMode())
          features.addDefaultOrderType(OrderType.STL);
        features.addDefaultOrderType(OrderType.STWL);
      }
      features.addDefaultLifetime(TimeInForce.DAY);
      features.addDefaultLifetime(TimeInForce.GTC);
      features.addDefaultLifetime(TimeInForce.GTD);
      features.addDefaultLifetime(TimeInForce.FAK);
      features.addDefaultLifetime(TimeInForce.FOK);
    }
    // Applied to every source that reaches buildFeatures: broker API off and server execution on
    // for both default and override.
    features.setAccountBalanceFields(fields);
    features.setBoolean(AdapterFeatures.brokerWorkstationApiFlag, false);
    features.setDefaultExecutionFlag(OrderOrigin.SERVER, true);
    features.setOverrideExecutionFlag(OrderOrigin.SERVER, true);
    return features;
  } 
  
  /**
   * Sets the balance fields first and, unlike buildFeatures, adds MOC as a default type, with
   * ICEBERG as its only instruction and no override lists; server execution is on for default and
   * override.
   */
  private static AdapterFeatures spreadFeatures(ObjectListView fields) {
    AdapterFeatures features = new AdapterFeatures();
    features.setAccountBalanceFields(fields);
    features.addDefaultOrderType(OrderType.LIMIT);
    features.addDefaultOrderType(OrderType.MKT);
    features.addDefaultOrderType(OrderType.STOP);
    if (ThemeRules.isUnlockedMode())
      features.addDefaultOrderType(OrderType.STL);
    features.addDefaultOrderType(OrderType.STWL);
    features.addDefaultOrderType(OrderType.MOC);
    features.addDefaultLifetime(TimeInForce.DAY);
    features.addDefaultLifetime(TimeInForce.GTC);
    features.addDefaultLifetime(TimeInForce.GTD);
    features.addDefaultLifetime(TimeInForce.FAK);
    features.addDefaultLifetime(TimeInForce.FOK);
    features.addInstructionPair(OrderFeature.ICEBERG, OrderOrigin.SERVER);
    features.setBoolean(AdapterFeatures.brokerWorkstationApiFlag, false);
    features.setDefaultExecutionFlag(OrderOrigin.SERVER, true);
    features.setOverrideExecutionFlag(OrderOrigin.SERVER, true);
    return features;
  } 
  
  /**
   * Has the longest default order type list but only three lifetimes and no instructions, and
   * leaves the server execution flags unset.
   */
  private static AdapterFeatures optionFeatures(ObjectListView fields) {
    AdapterFeatures features = new AdapterFeatures();
    features.addDefaultOrderType(OrderType.LIMIT);
    features.addDefaultOrderType(OrderType.MKT);
    features.addDefaultOrderType(OrderType.STOP);
    if (ThemeRules.isUnlockedMode())
      features.addDefaultOrderType(OrderType.STL);
    features.addDefaultOrderType(OrderType.STWL);
    features.addDefaultOrderType(OrderType.OB);
    features.addDefaultOrderType(OrderType.MIT);
    features.addDefaultOrderType(OrderType.MOO);
    features.addDefaultOrderType(OrderType.MOC);
    features.addDefaultOrderType(OrderType.SOO);
    features.addDefaultOrderType(OrderType.SOC);
    features.addDefaultOrderType(OrderType.SCO);
    features.addDefaultOrderType(OrderType.SLCO);
    features.addDefaultOrderType(OrderType.SCOL);
    features.addDefaultOrderType(OrderType.OBOO);
    features.addDefaultOrderType(OrderType.OBOC);
    features.addDefaultOrderType(OrderType.CAB);
    features.addDefaultOrderType(OrderType.TAS);
    features.addDefaultOrderType(OrderType.FUNARI);
    features.addDefaultOrderType(OrderType.MKTLMT);
    features.setAccountBalanceFields(fields);
    // Unlike the other builders, FAK and FOK are not offered here.
    features.addDefaultLifetime(TimeInForce.DAY);
    features.addDefaultLifetime(TimeInForce.GTD);
    features.addDefaultLifetime(TimeInForce.GTC);
    features.setBoolean(AdapterFeatures.brokerWorkstationApiFlag, false);
    return features;
  } 
}
