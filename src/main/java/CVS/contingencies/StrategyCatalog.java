package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Package-private catalog of the contingency strategies under test, one OrderEntry per strategy.
 * The whole tree of groups and their scenario objects is built in the constructor and torn down in
 * release().
 */
class StrategyCatalog extends LifecycleObject
{
/**
 * Holds only OrderEntry objects. release() casts every element to OrderEntry, so adding anything
 * else here would make that cast throw ClassCastException during teardown. The list also serves as
 * the lock release() holds.
 */
private ObjectList               groups = new ObjectList(1);
// one group per contingency strategy, each holding that strategy's scenarios
public StrategyCatalog()
{
 // The add order fixes each group's index in groups. By label the groups run alphabetically from
 // "Iceberg" to "VWAP", with the two automated best bid/ask groups added after them.
 groups.add(icebergGroup());
 groups.add(ocoSplitBracketExitGroup());
 groups.add(ocoStopLossOrProfitableEntryGroup());
 groups.add(ocoStopLossOrProfitableExitGroup());
 groups.add(ocoTrailingStopOrProfitableExitGroup());
 groups.add(ocoTrailingStopOrSplitProfitableExitGroup());
 groups.add(profitableExitGroup());
 groups.add(scaleInGroup());
 groups.add(scaleOutGroup());
 groups.add(splitProfitableExitGroup());
 groups.add(spreadLeggerGroup());
 groups.add(stopLossGroup());
 groups.add(timedBracketExitGroup());
 groups.add(timedEntryGroup());
 groups.add(timedExitGroup());
 groups.add(trailingLimitEntryGroup());
 groups.add(trailingStopEntryGroup());
 groups.add(trailingStopExitGroup());
 groups.add(twapGroup());
 groups.add(vwapGroup());
 // These two groups come after VWAP, so alphabetical order by label does not hold at the end of
 // the list. Sorting the calls would move them to the front.
 groups.add(automatedBestBidGroup());
 groups.add(automatedBestAskGroup());
}
@Override
public void release()
{

// A repeated call returns here, so the groups and the list are never released a second time
// through this path.
if (this.isReleased2())
 {
  return;
 }
// The lock is on the list object for the whole teardown. Any other code that synchronizes on the
// same list waits until every group and the list itself are released.
synchronized(this.groups)
 {
  // size() is read on every pass, and only the constructor adds to groups. The loop therefore
  // visits exactly the 22 groups built there, in insertion order.
  for(int i=0; i< this.groups.size();i++)
   {
    ((OrderEntry)this.groups.get(i)).release();
   }
  // The list is released only after the loop, so get(i) still reaches every element while each
  // group is being released.
  this.groups.release();
 }
// The base-class release runs last, after everything this class owns has been released.
super.release();
}
/**
 * Exposes the groups through the list's view, not through the field itself. The contents are the
 * 22 OrderEntry objects from the constructor, in add order.
 */
public ObjectListView getStrategies()
{
return this.groups.getView();
}
/**
 * Label "Profitable Exit", 38 scenarios. Simple names such as StopScenarioA, StopAttachPartialFill
 * and AttachSaveLoadScenario also exist in other scenario packages. Each class is written fully
 * qualified so the package decides which one is added, and a plain import would clash with the
 * other groups.
 */
private OrderEntry profitableExitGroup()
 {
  OrderEntry            group = new OrderEntry("Profitable Exit");

  // Scenarios are added in the order written, which is their order inside the group. Each call
  // creates a fresh instance, so every catalog owns its own scenario objects.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LimitAttachPartial());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LimitReplacePartial());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LimitReplaceCancel());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillPlacedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillTwiceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachSaveLoadFillPlacedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachSaveFillLoadFillPlacedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillDisconnectReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillDisconnectFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillDisconnectFillPlacedRefill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.AttachFillDisconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.ReplaceOrderPriceTwice());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtAttachReplacePartialScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtAttachFillReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtReversedAttachFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtSaveLoadReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtAttachOrderReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtAttachReplaceSourceQtyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.LmtManualAutomaticVerifyScenario());
  // From here the group switches from the limit-attached scenarios to the stop-attached ones, and
  // at PosAttachToPositionScenario to the position-attached ones. The same limit, stop, position
  // grouping recurs in the other exit groups.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopScenarioA());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachDoubleFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachDisconnectScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachReplaceQuantityScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachReplaceFill());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopAttachPartialFill());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.StopManualVerify());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PosAttachToPositionScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PosAttachReconnectScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PosAttachSaveLoadScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PosAttachReplaceScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PositionScenarioE());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.profitableexit.PositionManualVerificationScenario());

  return group;
 }
/**
 * The label is "Stop Loss Exit", not the method name. The group has 40 scenarios.
 * StopAttachPartialFill and StopScenarioD here are the stoplossexit classes, not the same-named
 * ones in profitableexit, ocosplitbracket or trailingstopexit.
 */
private OrderEntry stopLossGroup()
 {
  OrderEntry            group = new OrderEntry("Stop Loss Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachToPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachToReplacedPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachReplacedThenCancel());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachReplacedThenFillOrder());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachReplacedFillOrderAndPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachReplacedFillOrderAndPlacedTwice());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.AttachReplacedSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachSaveFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachSaveFillPlacedLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachDisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachDisconnectFillReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.ReplaceAttachDisconnectFillPlacedReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtReplacePartialFillRejectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtReplacePartialFillPriceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtReplacePartialFillQuantityTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtFillPlacedReplaceQuantityTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtFillMostPlacedReplaceQuantityTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtReplaceAttachedQuantityPriceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtAttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.LmtManualAutoVerifyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopAttachPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopAttachReplacedPartial());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopAttachReplaceCancel());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopScenarioD());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopScenarioE());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopScenarioF());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopScenarioG());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopHReversedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopIAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopJPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.StopKAutomatedVerifyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PositionAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosAttachReplaceQty());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosAttachCancelPartial());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.stoplossexit.PosManualAutoVerify());
  return group;
 }
/**
 * Label "OCO Stop Loss or Profitable Exit", 45 scenarios.
 */
private OrderEntry ocoStopLossOrProfitableExitGroup()
 {
    OrderEntry        group = new OrderEntry("OCO Stop Loss or Profitable Exit");

    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LimitPartialAttachScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LimitReplacedAttachScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachCancelScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachPartialFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachFullFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachProfitFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachStopFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachStopPartialFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.FillStopLossAfterOrderLessExitScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.FillStopLossAfterOrderMoreExitScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.SaveLoadFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.DisconnectReconnectFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachReplaceScenarioM());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtAttachReplaceScenarioN());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.LmtReversedAttachScenarioO());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachReplacedPartialFill());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachSaveLoadPartialFill());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachReplaceFillSequence());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachSaveReplaceFillProfitable());
    // AttachSaveLoadScenario2 and AttachSaveLoadScenario (added further down) are separate classes
    // and both are registered. Removing either drops a distinct scenario, not a duplicate.
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachSaveLoadScenario2());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.SuspendResumeScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.PartialFillSourceScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ReplaceLimitPriceScenario());
    // This group registers both ManualAutomaticOrderVerifyTest here and
    // ManualOrderVerificationScenario at its end. They are two distinct classes.
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ManualAutomaticOrderVerifyTest());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachPartialFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachReplacedPartialFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachReplacedCancelScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachPartialFillAgainScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachCompleteFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopProfitableFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopLossFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopSaveReplaceLoadScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopPartialFillScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopAttachJScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopManualAutoScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.StopRecoveryScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachToPositionTest());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachReconnectTest());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.AttachSaveLoadScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ReplaceStopProfitableScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.PartialFillReplaceScenario());   
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ReverseAttachReplaceScenario());
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ReverseOppositeCancelScenario()); 
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.PositionReverseAttachScenario());  
    group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitexit.ManualOrderVerificationScenario());

  return group;
 }
/**
 * Label "Timed Exit", 9 scenarios, all from the timedexit package.
 */
private OrderEntry timedExitGroup()
 {
  OrderEntry            group = new OrderEntry("Timed Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachPartialFillThenPartialScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachPartialFillThenFullScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachDisconnectFillBeforeActivationScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachDisconnectFillAfterActivationScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.LmtAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.PartialFillAttachSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.AttachActivationWeekend());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedexit.ManualAutomaticVerification());

  return group;
 }
/**
 * Label "Timed Entry", 7 scenarios. ContingencyDisconnectScenario here is the timedentry class;
 * the trailingstopentry and bestbid packages each have their own class with that simple name.
 */
private OrderEntry timedEntryGroup()
 {
  OrderEntry            group = new OrderEntry("Timed Entry");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.CreateContingencyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.ContingencyReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.ContingencyDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.ContingencySaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.ContingencySaveLoadDeleteScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.ContingencyWeekendScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedentry.AutomatedOrderVerification());

  return group;
 }
/**
 * Label "Trailing Stop Exit", 29 scenarios.
 */
private OrderEntry trailingStopExitGroup()
 {
  OrderEntry            group = new OrderEntry("Trailing Stop Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachReplacedPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachReplacedCancelTest());
  // AttachFillMoveMarketTest and AttachFillMoveMarket two lines below are different classes, and
  // both are added.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachFillMoveMarketTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachFillPlacedMoveMarketTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachFillMoveMarket());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachFillMoveMarketReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachFillSaveLoadMoveMarket());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.ReplacedAttachFillDisconnectMoveMarket());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.ReplacedAttachFillSaveLoadMoveMarket());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachReplaceFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.AttachPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.ManualOrdersScenario());
  // StopScenarioA through StopScenarioD resolve to the trailingstopexit package. StopScenarioA and
  // StopScenarioD also exist under profitableexit and stoplossexit respectively.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopScenarioA());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopScenarioB());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopScenarioC());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopScenarioD());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopAttachDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopAttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopReversedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopAttachReplaceFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopAttachPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.StopManualAutoVerifyTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.PositionAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.PositionAttachReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.PositionAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.PositionReplaceSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.PositionPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopexit.ManualAutomaticOrderScenario());

  return group;
 }
/**
 * Label "Iceberg", 13 scenarios. This group is added first in the constructor, so it sits at index
 * 0 of groups.
 */
private OrderEntry icebergGroup()
 {
  OrderEntry            group = new OrderEntry("Iceberg");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.LastQuantityEqualsIncrementScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.LastQuantityNotEqualIncrementScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.FillThenCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.PartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.DisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.DisconnectFillReconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.DisconnectPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.SaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.SaveFillLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.SavePartialFillLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.IcebergManualAutoVerification());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.IcebergCancelReplaceThirdOrder());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.iceberg.IcebergCancelReplaceSecondOrder());

  return group;
 }
/**
 * Label "Scale-in", 21 scenarios. The label keeps the hyphen and lower-case "in"; "Scale-out"
 * follows the same form.
 */
private OrderEntry scaleInGroup()
 {
  OrderEntry            group = new OrderEntry("Scale-in");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementLastQtyEqualScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementLastQtyNotEqualScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementCancelLastScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementPartialFillsScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementDisconnectReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementDisconnectFillReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementPartialFillReconnect());
  // IncrementSaveLoad here and IncrementSaveLoadTest two lines below are distinct classes, and
  // both are registered.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementSaveFillLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.IncrementManualAutoTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelStandardScaleInTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelFillCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.ScaleInLevelDTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.ScaleInLevelETest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.ScaleInLevelFTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.ScaleInLevelGTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelHSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelIPartialSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scalein.LevelJManualOrdersTest());

  return group;
 }
/**
 * Label "Trailing Stop Entry", 9 scenarios.
 */
private OrderEntry trailingStopEntryGroup()
 {
  OrderEntry            group = new OrderEntry("Trailing Stop Entry");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.ContingencyMoveMarketScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.ContingencyCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.ContingencyDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.DisconnectReconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.SaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.PartialFillCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.PartialFillSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.ManualAutomatedOrderTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailingstopentry.ContingencyChaseTest());

  return group;
 }
/**
 * Label "Trailing Limit Entry", 13 scenarios. The simple names here carry no Test/Scenario suffix,
 * and DisconnectReconnect is the trailinglimitentry class.
 */
private OrderEntry trailingLimitEntryGroup()
 {
  OrderEntry            group = new OrderEntry("Trailing Limit Entry");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.MoveMarketFollow());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.CancelContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.DisconnectReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.FillPlacedReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.ContingencyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.PartialFillCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.PartialFillSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.ManualOrderScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.SaveFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.ReplaceQuantityScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.ReplacePartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.DisconnectReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.trailinglimitentry.ContingencyChaseScenario());

  return group;
 }
/**
 * Label "Automated Best Bid", 13 scenarios. The constructor adds it second to last, at index 20.
 */
private OrderEntry automatedBestBidGroup()
 {
  OrderEntry            group = new OrderEntry("Automated Best Bid");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyMoveBidScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyDisconnectFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyDisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencySaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencySaveFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencySavePartialFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyReplaceHigherQtyTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyReplaceLowerQtyTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ContingencyReplaceLowerPriceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestbid.ManualAutomatedOrdersTest());

  return group;
 }
/**
 * Label "Automated Best Ask", 13 scenarios. The constructor adds it last, at index 21, after the
 * best bid group.
 */
private OrderEntry automatedBestAskGroup()
 {
  OrderEntry            group = new OrderEntry("Automated Best Ask");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.CreateMoveAskTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.CreateMoveAskCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.CreateMoveAskFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.CreateMoveAskReconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.CreateMoveAskReconnectFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.DisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.SaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.SaveFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.SavePartialFillLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.ReplaceHigherQtyTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.ReplaceLowerQtyTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.ReplaceHigherPriceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.bestask.ManualAutomatedOrdersTest());

  return group;
 }
/**
 * Label "Spread Legger", 22 scenarios.
 */
private OrderEntry spreadLeggerGroup()
 {
  OrderEntry            group = new OrderEntry("Spread Legger");

  // The Iceberg-prefixed classes come from the spreadlegger package, not the iceberg package. They
  // are not part of the "Iceberg" group.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergLegRatioTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergNegativeCoefficientTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergDPartialFills());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergETriggerReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergFDisconnectFillReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergDisconnectReconnectTest());
  // IcebergSaveLoadTest and IcebergSaveLoadScenario (two lines below) are separate classes, and
  // both are added.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergSaveFillLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.IcebergManualAutoScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.ButterflyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.NegativeCoefficientScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.CancelLastScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.PartialFillCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.DisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.DisconnectFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.PartialFillDisconnectScenario());
  // SaveLoadFillScenario and SaveLoadFillScenario2 are distinct classes, and both are registered.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.SaveLoadFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.SaveLoadFillScenario2());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.PartialFillSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.spreadlegger.ManualAutomaticOrdersScenario());

  return group;
 }
/**
 * Label "OCO Trailing Stop or Profitable Exit", 37 scenarios.
 */
private OrderEntry ocoTrailingStopOrProfitableExitGroup()
{
  OrderEntry group = new OrderEntry("OCO Trailing Stop or Profitable Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LimitAttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachFillCompleteScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachFillProfitableScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachFillTrailingStopScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachMoveTrailingPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachMoveTrailingOrderBelowExit());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtAttachMoveTrailingOrderAboveExit());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.LmtSaveLoadAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ReplacedOrderReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ReplacedOrderReconnectFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ReplacedOrderReconnectFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ReversedAttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.AttachReplaceMoveScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.SaveReplaceLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.AttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.SuspendResumeScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PartialFillSourceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ManualAutomaticVerificationScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopReplaceAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopAttachMoveMarketCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopAttachMoveMarketFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopProfitableExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopTrailingExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopReversedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopAttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopAttachPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopAttachFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.StopManualAutoScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PositionAttachMoveScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PositionAttachMoveReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PositionAttachMoveSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PositionReplaceFillSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.PositionAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingprofitexit.ManualOrderVerificationScenario());

  return group;
}
/**
 * Label "OCO Stop Loss or Profitable Entry", 12 scenarios. It is added before the matching exit
 * group in the constructor.
 */
private OrderEntry ocoStopLossOrProfitableEntryGroup()
{
  OrderEntry group = new OrderEntry("OCO Stop Loss or Profitable Entry");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.CreateContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.CancelContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.DisconnectReconnectContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.FillProfitableDisconnectContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.FillStopLossDisconnectContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.SaveLoadContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.ProfitableFillContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.StopLossFillContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.ReversedContingencyScenario());
  // SaveLoadContingency2 is its own class, next to SaveLoadContingency added above; both run in
  // this group.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.SaveLoadContingency2());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.PartialFillContingency());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocostopprofitentry.ManualOrderVerification());

  return group;
}
/**
 * Label "Split Profitable Exit", 32 scenarios.
 */
private OrderEntry splitProfitableExitGroup()
{
  OrderEntry group = new OrderEntry("Split Profitable Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LimitAttachPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LimitAttachReplacedPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LimitAttachReplacedCancel());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtAttachFillOrder());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtAttachFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtAttachFillOrderAndPlacedTwice());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtAttachSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtAttachSaveLoadFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachSaveFillPlacedLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachDisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachDisconnectFillPlacedReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachDisconnectFillPlacedReconnectFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachFillDisconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachReplacePriceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachReplaceQuantityTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachFillPlacedReplaceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.AttachReversedDepletionTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.LmtManualAutomaticOrdersTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopAttachPartialFilledTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopAttachReplacedPartialFilledTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopAttachReplacedCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopDoubleFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.StopDisconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.SplitProfitableStopG());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.SplitProfitableStopH());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.SplitProfitableManualAutoVerify());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.PosAttachToPositionTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.PosAttachDisconnectReconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.PosAttachSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.splitprofitableexit.PosManualAutomaticOrdersTest());

  return group;
}
/**
 * Label "OCO Split Bracket Exit", 47 scenarios, the largest group in the catalog.
 */
private OrderEntry ocoSplitBracketExitGroup()
{
  OrderEntry group = new OrderEntry("OCO Split Bracket Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.LimitPartialAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.LimitReplacedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFullFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFillProfitableTest());
  // AttachReplacedFillStopLossTest and AttachReplacedFillStopLossScenario on the next line are
  // different classes, and both are added.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFillStopLossTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFillStopLossScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFillOrderBelowExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplacedFillOrderAboveExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SaveLoadReplacedFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReplacedPartialFillScenarioL());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReplacedPartialFillScenarioM());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReplacedPartialFillScenarioN());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReversedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReplaceAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SaveLoadSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.LmtReplaceFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.LmtSplitSaveScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.LmtSplitPartialScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ReverseAttachSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ManualAutomaticVerifyScenario());
  // StopAttachPartialFill here is the ocosplitbracket class. The profitableexit and stoplossexit
  // groups add their own classes with this simple name.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachReplacedPartialFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachReplacedCancel());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachReplacedPartialFillThenFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachReplacedFullFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAttachReplacedFillProfitable());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.AttachReplaceFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SaveLoadAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopSplitRecoveryScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopBracketJScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopBracketKScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopBracketLScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionAttachSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SplitReplaceFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SplitPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.StopAndSplitPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.SplitReplaceLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionAttachReplaceSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionReverseAttachReplaceSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionPartialFillReplaceSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.PositionReversePartialFillReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocosplitbracket.ManualAutomaticOrderVerificationScenario());

  return group;
}
/**
 * Label "OCO Trailing Stop or Split Profitable Exit", 34 scenarios.
 */
private OrderEntry ocoTrailingStopOrSplitProfitableExitGroup()
{
  OrderEntry group = new OrderEntry("OCO Trailing Stop or Split Profitable Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.LimitAttachMarketMoveStrategy());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.LimitAttachCancelStrategy());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReplacedPartialFillMoveCompleteFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReplacedPartialFillMoveProfitableFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReplacedPartialFillMoveTrailingStopFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReplacedPartialFillMoveTrailingStopPlacedFill());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.LmtReplacedFillTrailingStopPlacedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.LmtReplacedFillTrailingStopFilledScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.LmtReplacedSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PartialReplaceAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PartialReplaceAttachExtendedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PartialReplaceAttachDoubleFillScenario());
  // ReversedAttachScenario2 is added well before ReversedAttachScenario. Position in the group
  // follows the add order, not the numeric suffix.
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReversedAttachScenario2());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.AttachReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.AttachSplitFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.AttachPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ManualAutomaticVerifyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopAttachReplacedPartialScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopScenarioB());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopScenarioC());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopAttachProfitableExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopAttachTrailingExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopDisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.ReversedAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.SplitReplaceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PartialFillSplitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.StopManualVerificationStrategy());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosAttachMove());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosAttachMoveDisconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosAttachMoveSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosSplitFillSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosAttachMoveMarketScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.ocotrailingsplitexit.PosManualAutoVerifyScenario());

  return group;
}
/**
 * Label "TWAP", 7 scenarios.
 */
private OrderEntry twapGroup()
{
  OrderEntry group = new OrderEntry("TWAP");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.StandardTwapScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.TwapActivationDelayScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.TwapDisconnectReconnectScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.TwapDisconnectActivateScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.TwapSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.TwapSaveActivateLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.twap.ManualAutoOrdersTest());

  return group;
}
/**
 * Label "VWAP", 9 scenarios. In the constructor this is the last group whose label keeps the
 * alphabetical run.
 */
private OrderEntry vwapGroup()
{
  OrderEntry group = new OrderEntry("VWAP");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapStandardTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapActivationAfterWeekendTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapDisconnectReconnectTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapDisconnectAfterFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapDisconnectBeforeFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapSaveLoadTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapSaveAfterFirstTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.VwapSaveBeforeFirstTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.vwap.ManualAutomaticOrdersTest());

  return group;
}
/**
 * Label "Scale-out", 26 scenarios. Here the limit and position scenarios come before the stop
 * scenarios, the reverse of the stop-then-position order in "Profitable Exit".
 */
private OrderEntry scaleOutGroup()
{
  OrderEntry group = new OrderEntry("Scale-out");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachToPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachToReplacedPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachReplacedThenCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachReplacedThenFillOrderTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachReplacedThenFillPlacedTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.AttachReplacedThenFillTwiceTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillSaveLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillSaveLoadFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillSaveFillLoadFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillSaveFillPlacedLoad());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillDisconnectReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachReplaceFillDisconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachReplaceFillPlacedReconnect());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtAttachFillPlacedReplaceQuantity());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.LmtManualAutomaticVerify());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.PosAttachToPosition());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.PosAttachDisconnectFillPlaced());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.PosAttachSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.PosManualVerifyScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopAttachPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopAttachReplacedPartialFillScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopAttachReplacedCancelScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopReplacedFillTwiceScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopReplacedSaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopReplaceAttachScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.scaleout.StopManualVerifyScenario());

  return group;
}
/**
 * Label "Timed Bracket Exit", 15 scenarios.
 */
private OrderEntry timedBracketExitGroup()
{
  OrderEntry group = new OrderEntry("Timed Bracket Exit");

  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.AttachPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.AttachReplacedTimedTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.AttachReplacedCancelTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.AttachReplacedPartialFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.AttachReplacedCompleteFillTest());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ProfitableExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.StopLossExitScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.PartialSourceTimedScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.SaveLoadScenario());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ReplacedPartialFillSaveLoadBefore());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ReplacedPartialFillSaveLoadAfter());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ReplacedPartialDisconnectTimedExit());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ReplacedPartialDisconnectReconnectBefore());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ReplacedDisconnectReconnectAfter());
  group.addScenario(new CVS.testing.order.contingency.strategy.scenarios.timedbracketexit.ManualOrderVerification());

  return group;
}
}
