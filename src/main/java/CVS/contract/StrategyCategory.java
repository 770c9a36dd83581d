/*
 * Groups strategy types into four fixed categories, each built once from the array passed to its
 * constant when the enum loads. The constructor copies that array into a member list sized to its
 * length, and getMembers hands callers a view of that list. Membership is therefore decided
 * entirely by the arrays written here, in the order they are listed. The groups may overlap, so
 * one type can belong to more than one category.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * The strategies category belongs to any number of strategies types, or defines one or more
 * strategies within gross groups.
 */

public enum StrategyCategory {
  // groups
  FUTURES(
    // types for this group
    new StrategyType[] {
      StrategyType.AVERAGED_PRICE_BUNDLE,
      StrategyType.FIXED_PRICE_RATIO_INTER_COMMODITY,
      StrategyType.BUY_BUY_COMBO,
      StrategyType.BUTTERFLY_BF,
      StrategyType.BUNDLE_SPREAD,
      StrategyType.SOUTH_AMERICAN_CBOT_SOYBEAN,
      StrategyType.BUTTERFLY_BU,
      StrategyType.CONDOR_CF,
      StrategyType.SOYBEANS_CRUSH,
      StrategyType.CRACK_1_1,
      StrategyType.DOUBLE_BUTTERFLY,
      StrategyType.INTER_EXCHANGE_REDUCED_TICK_RATIO,
      StrategyType.EQUITY_CALENDAR,
      StrategyType.FUTURE_BUNDLE,
      StrategyType.FLEXIBLE_STRIP,
      StrategyType.FUTURE_CALENDAR_SPREAD,
      StrategyType.ENERGY_INTER_COMMODITY,
      StrategyType.INTER_COMMODITY_SPREAD,
      StrategyType.TREASURY_SPREAD,
      StrategyType.CRUDE_OIL_CRACK,
      StrategyType.MONTH_PACKS,
      StrategyType.BMD_STRIP,
      StrategyType.PACK_BUTTERFLY,
      StrategyType.PACKS,
      StrategyType.PACK_SPREAD,
      StrategyType.REDUCED_TICK_INTER_COMMODITY_SPREAD,
      StrategyType.REDUCED_TICK,
      StrategyType.AVERAGE_PRICE_STRIP,
      StrategyType.BALANCED_STRIP,
      StrategyType.SPREAD_CALENDAR,
      StrategyType.UNBALANCED_STRIP,
      StrategyType.INTER_COMMODITY_STRIP,
    }
  ),

  /**
   * Option strategy types. None of these also appears under FUTURES or PACKS_AND_BUNDLES, even
   * where the names look alike, such as STRIP beside FLEXIBLE_STRIP.
   */
  OPTIONS(
    // types for this group
    new StrategyType[] {
      StrategyType.BOOMERANG,
      StrategyType.BUTTERFLY_BO,
      StrategyType.BOX,
      StrategyType.CONDITIONAL_CURVE,
      StrategyType.CONDOR_CO,
      StrategyType.CONVERSION_OR_REVERSAL,
      StrategyType.TWO_WAY_CONVERSION,
      StrategyType.THREE_WAY_CONVERSION,
      StrategyType.DOUBLE,
      StrategyType.DIAGONAL,
      StrategyType.DIAGONAL_STRADDLE,
      StrategyType.FUTURE_VS_OPTION,
      StrategyType.GENERIC,
      StrategyType.GUT,
      StrategyType.HORIZONTAL_STRANGLE,
      StrategyType.HORIZONTAL_HO,
      StrategyType.HORIZONTAL_STRADDLE,
      StrategyType.HORIZONTAL_HZ,
      StrategyType.IRON_BUTTERFLY,
      StrategyType.IRON_CONDOR,
      StrategyType.JELLY_ROLL,
      StrategyType.RATIO_5X3,
      StrategyType.RATIO_SPREAD,
      StrategyType.RISK_REVERSAL,
      StrategyType.RATIO_1X2,
      StrategyType.RATIO_1X3,
      StrategyType.RATIO_2X3,
      StrategyType.STRANGLE,
      StrategyType.SPARKS,
      StrategyType.STRIP,
      StrategyType.STRADDLE_STRIPS,
      StrategyType.STRADDLE,
      StrategyType.SYNTHETIC,
      StrategyType.TANDEM,
      StrategyType.STUBS,
      StrategyType.EQUITY_CALL,
      StrategyType.EQUITY_PUT,
      StrategyType.VERTICAL_STRADDLE,
      StrategyType.VERTICAL,
      StrategyType.THREE_WAY,
      StrategyType.THREE_WAY_STRADDLE_VS_CALL,
      StrategyType.THREE_WAY_STRADDLE_VS_PUT,
      StrategyType.XMAS_TREE,
    }
  ),

  /**
   * Every type here, such as PACKS or BUNDLE_SPREAD, is also listed under FUTURES, so each of them
   * belongs to two categories at once.
   */
  PACKS_AND_BUNDLES(
    // types in the group
    new StrategyType[] {
      StrategyType.BUNDLE_SPREAD,
      StrategyType.MONTH_PACKS,
      StrategyType.PACK_BUTTERFLY,
      StrategyType.PACKS,
      StrategyType.PACK_SPREAD
    }
  ),

  /**
   * The only group with a single member, DELTA_NEUTRAL. The semicolon after it ends the constant
   * list before the fields and constructor.
   */
  COMBINATION(
    // types
    new StrategyType[] {
      StrategyType.DELTA_NEUTRAL
    }
  );

  // member types
  private ObjectList members;

  /**
   * Constructs a <code>StrategyCategory</code> instance.
   */
  StrategyCategory(StrategyType[] types) {
    // set
    this.members = new ObjectList(types.length);
    // The list is allocated with exactly types.length slots before the whole array is added. For
    // example, PACKS_AND_BUNDLES gets five.
    this.members.addAll(types);
  } // the constructor

  /**
   * Returns the specified member list.
   */
  public ObjectListView getMembers() {
    // Returns a view of the member list rather than the list itself, so every caller reads the
    // same members of this constant.
    return this.members.getView();
  } // getMembers()

}
