/*
 * Builds a fixed two-level tree of test scenarios when the catalog is constructed and exposes it
 * read-only. The constructor calls 22 private builder methods once each and adds each returned
 * group to one shared list. Each builder creates a labelled Scenario and fills it with newly
 * constructed scenario objects. getStrategies() passes out that list's view, so callers see the
 * groups in the order the constructor added them. release() later walks the same list: it releases
 * every group, then the list, then the base LifecycleObject. The list field is the only state the
 * methods share, and the teardown runs while holding that list's lock.
 */
package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Package-private catalog of the contingency strategies under test, one Scenario per strategy.
 * The whole tree of groups and their scenario objects is built in the constructor and torn down in
 * release().
 */
class StrategyCatalog extends LifecycleObject
{
/**
 * Holds only Scenario objects. release() casts every element to Scenario, so adding anything
 * else here would make that cast throw ClassCastException during teardown. The list also serves as
 * the lock release() holds.
 */
private ObjectList               groups = new ObjectList(1);
// one group per contingency strategy, each holding that strategy's scenarios
public StrategyCatalog()
{
 // The groups go in as a fixed sequence, and getStrategies() shows that sequence unchanged. The
 // first twenty adds follow the builders' labels in alphabetical order when case is ignored, from
 // "Iceberg" through "VWAP". For example, "Trailing Stop Exit" is the eighteenth add and comes
 // before "TWAP" at the nineteenth, because r sorts before w once case is ignored. The builders
 // construct every scenario object up front, 491 across all 22 groups. An exception from any one
 // of those constructors propagates out of this constructor, so the caller gets no catalog object.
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
 // The two automated groups are added after "VWAP" rather than at their alphabetical place near
 // the front. That puts them at view indexes 20 and 21, with "Automated Best Bid" before
 // "Automated Best Ask". A new group added here lands at index 22 unless the call is placed
 // earlier in this sequence.
 groups.add(automatedBestBidGroup());
 groups.add(automatedBestAskGroup());
}
/**
 * Teardown runs in three steps, in this order: each group, then the list that held them, then the
 * LifecycleObject base. The groups are released while the list still holds them, because the loop
 * reaches each group through get(i) on that list.
 */
@Override
public void release()
{

// When isReleased2() reports true, the method returns before taking the lock or touching the list.
// A repeated call therefore does not release the groups or the list a second time, and it does not
// reach super.release() again.
if (this.isReleased2())
 {
  return;
 }
// Holding the list's monitor means any other code that synchronizes on the same list waits until
// all groups and the list itself are released.
synchronized(this.groups)
 {
  // size() is read on every pass, and each element is cast to Scenario before its release() call.
  // With the 22 groups from the constructor, i runs from 0 to 21. Any element that is not a
  // Scenario throws ClassCastException at its cast, which ends the loop early, so the list release
  // and the base release below are not reached.
  for(int i=0; i< this.groups.size();i++)
   {
    ((Scenario)this.groups.get(i)).release();
   }
  // The list is released only after the loop has used it to reach every group, so no element is
  // looked up on a list that has already been released.
  this.groups.release();
 }
// Base-class teardown runs after the synchronized block has ended, so it runs without holding the
// list's lock.
super.release();
}
/**
 * Exposes the groups through the list's view, not through the field itself. The contents are the
 * 22 Scenario objects from the constructor, in add order.
 */
public ObjectListView getStrategies()
{
return this.groups.getView();
}
/**
 * The builders are declared in a different order from the constructor's calls. Only the call order
 * decides where each group sits in the view, so moving a method here changes nothing. This builder
 * is called seventh, at view index 6, and adds 38 objects, all from CVS.q.u.J.a.a.position.
 * Classes named Limit, Attach and Lmt come first, then the Stop classes, then the Pos and Position
 * classes.
 */
private Scenario profitableExitGroup()
 {
  // The label passed to Scenario is the only text that tells this group apart from the others. It
  // matches the alphabetical order the constructor keeps for its first twenty adds, so renaming it
  // can break that order.
  Scenario            group = new Scenario("Profitable Exit");

  // Every class is written with its full package name because many simple names occur in more than
  // one package. StopScenarioA exists both here and in CVS.position.scenarios, and
  // StopAttachPartialFill exists here, in CVS.orders.lmt.scenarios and in CVS.lmt.attach.
  // Importing two classes with the same simple name is a compile error in Java, so a
  // package-qualified reference is the only unambiguous form. Moving a scenario class to another
  // package means editing its line here.
  group.addItem(new CVS.q.u.J.a.a.position.LimitAttachPartial());
  group.addItem(new CVS.q.u.J.a.a.position.LimitReplacePartial());
  group.addItem(new CVS.q.u.J.a.a.position.LimitReplaceCancel());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillPlacedScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillTwiceScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachSaveLoadScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachSaveLoadFillPlacedScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachSaveFillLoadFillPlacedScenario());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillSaveLoad());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillDisconnectReconnect());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillDisconnectFillPlaced());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillDisconnectFillPlacedRefill());
  group.addItem(new CVS.q.u.J.a.a.position.AttachFillDisconnect());
  group.addItem(new CVS.q.u.J.a.a.position.ReplaceOrderPriceTwice());
  group.addItem(new CVS.q.u.J.a.a.position.LmtAttachReplacePartialScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtAttachFillReplaceScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtReversedAttachFillScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtSaveLoadReplaceScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtAttachOrderReplaceScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtAttachReplaceSourceQtyScenario());
  group.addItem(new CVS.q.u.J.a.a.position.LmtManualAutomaticVerifyScenario());
  group.addItem(new CVS.q.u.J.a.a.position.StopScenarioA());
  group.addItem(new CVS.q.u.J.a.a.position.StopAttachScenario());
  group.addItem(new CVS.q.u.J.a.a.position.StopAttachCancelScenario());
  group.addItem(new CVS.q.u.J.a.a.position.StopAttachDoubleFillScenario());
  group.addItem(new CVS.q.u.J.a.a.position.StopAttachSaveLoadScenario());
  group.addItem(new CVS.q.u.J.a.a.position.StopAttachDisconnectScenario());
    group.addItem(new CVS.q.u.J.a.a.position.StopAttachReplaceQuantityScenario());
    group.addItem(new CVS.q.u.J.a.a.position.StopAttachReplaceFill());
    group.addItem(new CVS.q.u.J.a.a.position.StopAttachPartialFill());
    group.addItem(new CVS.q.u.J.a.a.position.StopManualVerify());
    group.addItem(new CVS.q.u.J.a.a.position.PosAttachToPositionScenario());
    group.addItem(new CVS.q.u.J.a.a.position.PosAttachReconnectScenario());
    group.addItem(new CVS.q.u.J.a.a.position.PosAttachSaveLoadScenario());
    group.addItem(new CVS.q.u.J.a.a.position.PosAttachReplaceScenario());
    group.addItem(new CVS.q.u.J.a.a.position.PositionScenarioE());
    group.addItem(new CVS.q.u.J.a.a.position.PositionManualVerificationScenario());

  // The returned group goes straight into the constructor's groups.add call, and release() is the
  // only place in this class that calls release() on it.
  return group;
 }
/**
 * Called twelfth, at view index 11, this builder adds 40 objects, all from
 * CVS.orders.lmt.scenarios. The Attach, Replace and Lmt classes come first, then the Stop classes,
 * then the Pos and Position classes.
 */
private Scenario stopLossGroup()
 {
  Scenario            group = new Scenario("Stop Loss Exit");

  // AttachToPartialFill comes first in this group. The other lines in this method each add one
  // more new instance in the same way.
  group.addItem(new CVS.orders.lmt.scenarios.AttachToPartialFill());
  group.addItem(new CVS.orders.lmt.scenarios.AttachToReplacedPartialFill());
  group.addItem(new CVS.orders.lmt.scenarios.AttachReplacedThenCancel());
  group.addItem(new CVS.orders.lmt.scenarios.AttachReplacedThenFillOrder());
  group.addItem(new CVS.orders.lmt.scenarios.AttachReplacedFillOrderAndPlaced());
  group.addItem(new CVS.orders.lmt.scenarios.AttachReplacedFillOrderAndPlacedTwice());
  group.addItem(new CVS.orders.lmt.scenarios.AttachReplacedSaveLoad());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachSaveLoadScenario());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachSaveFillLoadScenario());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachSaveFillPlacedLoadScenario());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachDisconnectReconnectScenario());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachDisconnectFillReconnectScenario());
  group.addItem(new CVS.orders.lmt.scenarios.ReplaceAttachDisconnectFillPlacedReconnectScenario());
  group.addItem(new CVS.orders.lmt.scenarios.LmtReplacePartialFillRejectTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtReplacePartialFillPriceTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtReplacePartialFillQuantityTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtFillPlacedReplaceQuantityTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtFillMostPlacedReplaceQuantityTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtReplaceAttachedQuantityPriceTest());
  group.addItem(new CVS.orders.lmt.scenarios.LmtAttachReplaceScenario());
  group.addItem(new CVS.orders.lmt.scenarios.LmtPartialFillScenario());
  group.addItem(new CVS.orders.lmt.scenarios.LmtManualAutoVerifyScenario());
  // StopAttachPartialFill from this package is a different class from the same-named classes in
  // CVS.q.u.J.a.a.position and CVS.lmt.attach. Only the package prefix here picks which one is
  // used.
  group.addItem(new CVS.orders.lmt.scenarios.StopAttachPartialFill());
  group.addItem(new CVS.orders.lmt.scenarios.StopAttachReplacedPartial());
  group.addItem(new CVS.orders.lmt.scenarios.StopAttachReplaceCancel());
  group.addItem(new CVS.orders.lmt.scenarios.StopScenarioD());
  group.addItem(new CVS.orders.lmt.scenarios.StopScenarioE());
  group.addItem(new CVS.orders.lmt.scenarios.StopScenarioF());
  group.addItem(new CVS.orders.lmt.scenarios.StopScenarioG());
  group.addItem(new CVS.orders.lmt.scenarios.StopHReversedAttachScenario());
  group.addItem(new CVS.orders.lmt.scenarios.StopIAttachSaveLoadScenario());
  group.addItem(new CVS.orders.lmt.scenarios.StopJPartialFillScenario());
  group.addItem(new CVS.orders.lmt.scenarios.StopKAutomatedVerifyScenario());
  group.addItem(new CVS.orders.lmt.scenarios.PosAttachScenario());
  group.addItem(new CVS.orders.lmt.scenarios.PosReconnectScenario());
  group.addItem(new CVS.orders.lmt.scenarios.PosSaveLoadScenario());
  group.addItem(new CVS.orders.lmt.scenarios.PositionAttachScenario());
  group.addItem(new CVS.orders.lmt.scenarios.PosAttachReplaceQty());
  group.addItem(new CVS.orders.lmt.scenarios.PosAttachCancelPartial());
  group.addItem(new CVS.orders.lmt.scenarios.PosManualAutoVerify());
  // The label "Stop Loss Exit" does not begin with this method's name, yet the group lands between
  // "Spread Legger" and "Timed Bracket Exit" in the alphabetical part of the view.
  return group;
 }
/**
 * Called fourth, at view index 3, this builder adds 45 objects, all from CVS.attachscenarios,
 * which is more than any other builder except the "OCO Split Bracket Exit" one. Both
 * AttachSaveLoadScenario and AttachSaveLoadScenario2 are added here as separate classes.
 */
private Scenario ocoStopLossOrProfitableExitGroup()
 {
    Scenario        group = new Scenario("OCO Stop Loss or Profitable Exit");

    group.addItem(new CVS.attachscenarios.LimitPartialAttachScenario());
    group.addItem(new CVS.attachscenarios.LimitReplacedAttachScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachCancelScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachPartialFillScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachFullFillScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachProfitFillScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachStopFillScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachStopPartialFillScenario());
    group.addItem(new CVS.attachscenarios.FillStopLossAfterOrderLessExitScenario());
    group.addItem(new CVS.attachscenarios.FillStopLossAfterOrderMoreExitScenario());
    group.addItem(new CVS.attachscenarios.SaveLoadFillScenario());
    group.addItem(new CVS.attachscenarios.DisconnectReconnectFillScenario());
    group.addItem(new CVS.attachscenarios.LmtAttachReplaceScenarioM());
    group.addItem(new CVS.attachscenarios.LmtAttachReplaceScenarioN());
    group.addItem(new CVS.attachscenarios.LmtReversedAttachScenarioO());
    group.addItem(new CVS.attachscenarios.AttachReplacedPartialFill());
    group.addItem(new CVS.attachscenarios.AttachSaveLoadPartialFill());
    group.addItem(new CVS.attachscenarios.AttachReplaceFillSequence());
    group.addItem(new CVS.attachscenarios.AttachSaveReplaceFillProfitable());
    group.addItem(new CVS.attachscenarios.AttachSaveLoadScenario2());
    group.addItem(new CVS.attachscenarios.SuspendResumeScenario());
    group.addItem(new CVS.attachscenarios.PartialFillSourceScenario());
    group.addItem(new CVS.attachscenarios.ReplaceLimitPriceScenario());
    group.addItem(new CVS.attachscenarios.ManualAutomaticOrderVerifyTest());
    group.addItem(new CVS.attachscenarios.StopAttachPartialFillScenario());
    group.addItem(new CVS.attachscenarios.StopAttachReplacedPartialFillScenario());
    group.addItem(new CVS.attachscenarios.StopAttachReplacedCancelScenario());
    group.addItem(new CVS.attachscenarios.StopAttachPartialFillAgainScenario());
    group.addItem(new CVS.attachscenarios.StopAttachCompleteFillScenario());
    group.addItem(new CVS.attachscenarios.StopProfitableFillScenario());
    group.addItem(new CVS.attachscenarios.StopLossFillScenario());
    group.addItem(new CVS.attachscenarios.StopSaveReplaceLoadScenario());
    group.addItem(new CVS.attachscenarios.StopPartialFillScenario());
    group.addItem(new CVS.attachscenarios.StopAttachJScenario());
    group.addItem(new CVS.attachscenarios.StopManualAutoScenario());
    group.addItem(new CVS.attachscenarios.StopAttachKScenario());
    group.addItem(new CVS.attachscenarios.AttachToPositionTest());
    group.addItem(new CVS.attachscenarios.AttachReconnectTest());
    // AttachSaveLoadScenario is distinct from AttachSaveLoadScenario2 added above, so both run as
    // separate entries in this group.
    group.addItem(new CVS.attachscenarios.AttachSaveLoadScenario());
    group.addItem(new CVS.attachscenarios.ReplaceStopProfitableScenario());
    group.addItem(new CVS.attachscenarios.PartialFillReplaceScenario());   
    group.addItem(new CVS.attachscenarios.ReverseAttachReplaceScenario());
    group.addItem(new CVS.attachscenarios.ReverseOppositeCancelScenario()); 
    group.addItem(new CVS.attachscenarios.PositionReverseAttachScenario());  
    group.addItem(new CVS.attachscenarios.ManualOrderVerificationScenario());

  return group;
 }
/**
 * Called fifteenth, at view index 14, this builder adds 9 objects from CVS.q.u.J.a.a.timedexit.
 * Six of the nine class names start with LmtAttach or PartialFillAttach, and the group ends with
 * ManualAutomaticVerification.
 */
private Scenario timedExitGroup()
 {
  Scenario            group = new Scenario("Timed Exit");

  // This LmtAttachPartialFillScenario is a different class from the same-named one in
  // CVS.attachscenarios, which is added to the OCO stop loss exit group.
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachPartialFillScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachPartialFillThenPartialScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachPartialFillThenFullScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachDisconnectFillBeforeActivationScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachDisconnectFillAfterActivationScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.LmtAttachSaveLoadScenario());
  group.addItem(new CVS.q.u.J.a.a.timedexit.PartialFillAttachSaveLoad());
  group.addItem(new CVS.q.u.J.a.a.timedexit.AttachActivationWeekend());
  group.addItem(new CVS.q.u.J.a.a.timedexit.ManualAutomaticVerification());

  return group;
 }
/**
 * Called fourteenth, at view index 13, this builder adds 7 objects from app.scenarios.contingency.
 * ContingencyDisconnectScenario from this package is separate from the same-named classes in
 * CVS.scenarios.contingency and CVS.bestbid.scenario.
 */
private Scenario timedEntryGroup()
 {
  Scenario            group = new Scenario("Timed Entry");

  group.addItem(new app.scenarios.contingency.CreateContingencyScenario());
  group.addItem(new app.scenarios.contingency.ContingencyReconnectScenario());
  group.addItem(new app.scenarios.contingency.ContingencyDisconnectScenario());
  group.addItem(new app.scenarios.contingency.ContingencySaveLoadScenario());
  group.addItem(new app.scenarios.contingency.ContingencySaveLoadDeleteScenario());
  group.addItem(new app.scenarios.contingency.ContingencyWeekendScenario());
  group.addItem(new app.scenarios.contingency.AutomatedOrderVerification());

  return group;
 }
/**
 * Called eighteenth, at view index 17, this builder adds 29 objects from CVS.position.scenarios.
 * StopScenarioA and StopScenarioD here are different classes from the same-named ones used in the
 * "Profitable Exit" and "Stop Loss Exit" groups.
 */
private Scenario trailingStopExitGroup()
 {
  Scenario            group = new Scenario("Trailing Stop Exit");

  group.addItem(new CVS.position.scenarios.AttachPartialFillTest());
  group.addItem(new CVS.position.scenarios.AttachReplacedPartialFillTest());
  group.addItem(new CVS.position.scenarios.AttachReplacedCancelTest());
  group.addItem(new CVS.position.scenarios.AttachFillMoveMarketTest());
  group.addItem(new CVS.position.scenarios.AttachFillPlacedMoveMarketTest());
  group.addItem(new CVS.position.scenarios.AttachFillMoveMarket());
  group.addItem(new CVS.position.scenarios.AttachFillMoveMarketReconnect());
  group.addItem(new CVS.position.scenarios.AttachFillSaveLoadMoveMarket());
  group.addItem(new CVS.position.scenarios.ReplacedAttachFillDisconnectMoveMarket());
  group.addItem(new CVS.position.scenarios.ReplacedAttachFillSaveLoadMoveMarket());
  group.addItem(new CVS.position.scenarios.AttachReplaceFillScenario());
  group.addItem(new CVS.position.scenarios.AttachPartialFillScenario());
  group.addItem(new CVS.position.scenarios.ManualOrdersScenario());
  // This StopScenarioA belongs to CVS.position.scenarios, not CVS.q.u.J.a.a.position, even though
  // both are written with the same simple name.
  group.addItem(new CVS.position.scenarios.StopScenarioA());
  group.addItem(new CVS.position.scenarios.StopScenarioB());
  group.addItem(new CVS.position.scenarios.StopScenarioC());
  group.addItem(new CVS.position.scenarios.StopScenarioD());
  group.addItem(new CVS.position.scenarios.StopAttachDisconnectScenario());
  group.addItem(new CVS.position.scenarios.StopAttachReplaceScenario());
  group.addItem(new CVS.position.scenarios.StopReversedAttachScenario());
  group.addItem(new CVS.position.scenarios.StopAttachReplaceFillTest());
  group.addItem(new CVS.position.scenarios.StopAttachPartialFillTest());
  group.addItem(new CVS.position.scenarios.StopManualAutoVerifyTest());
  group.addItem(new CVS.position.scenarios.PositionAttachScenario());
  group.addItem(new CVS.position.scenarios.PositionAttachReconnectScenario());
  group.addItem(new CVS.position.scenarios.PositionAttachSaveLoadScenario());
  group.addItem(new CVS.position.scenarios.PositionReplaceSaveLoadScenario());
  group.addItem(new CVS.position.scenarios.PositionPartialFillScenario());
  group.addItem(new CVS.position.scenarios.ManualAutomaticOrderScenario());

  return group;
 }
/**
 * Called first, at view index 0, this builder adds 13 objects from CVS.icebergtests. The first add
 * in the constructor puts "Iceberg" at the top of the view.
 */
private Scenario icebergGroup()
 {
  Scenario            group = new Scenario("Iceberg");

  group.addItem(new CVS.icebergtests.LastQuantityEqualsIncrementScenario());
  group.addItem(new CVS.icebergtests.LastQuantityNotEqualIncrementScenario());
  group.addItem(new CVS.icebergtests.FillThenCancelScenario());
  group.addItem(new CVS.icebergtests.PartialFillScenario());
  // DisconnectReconnectScenario exists here, in CVS.contingency.tests and in
  // app.iceberg.scenarios. The package prefix picks this package's class.
  group.addItem(new CVS.icebergtests.DisconnectReconnectScenario());
  group.addItem(new CVS.icebergtests.DisconnectFillReconnectTest());
  group.addItem(new CVS.icebergtests.DisconnectPartialFillTest());
  group.addItem(new CVS.icebergtests.SaveLoadTest());
  group.addItem(new CVS.icebergtests.SaveFillLoadTest());
  group.addItem(new CVS.icebergtests.SavePartialFillLoadTest());
  group.addItem(new CVS.icebergtests.IcebergManualAutoVerification());
  group.addItem(new CVS.icebergtests.IcebergCancelReplaceThirdOrder());
  group.addItem(new CVS.icebergtests.IcebergCancelReplaceSecondOrder());

  return group;
 }
/**
 * Called eighth, at view index 7, this builder adds 21 objects from CVS.q.u.J.a.a.increment. The
 * eleven Increment classes come first, then the ten Level and ScaleInLevel classes.
 */
private Scenario scaleInGroup()
 {
  Scenario            group = new Scenario("Scale-in");

  group.addItem(new CVS.q.u.J.a.a.increment.IncrementLastQtyEqualScenario());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementLastQtyNotEqualScenario());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementCancelLastScenario());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementPartialFillsScenario());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementDisconnectReconnect());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementDisconnectFillReconnect());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementPartialFillReconnect());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementSaveLoad());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementSaveFillLoad());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementSaveLoadTest());
  group.addItem(new CVS.q.u.J.a.a.increment.IncrementManualAutoTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelStandardScaleInTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelFillCancelTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelPartialFillTest());
  group.addItem(new CVS.q.u.J.a.a.increment.ScaleInLevelDTest());
  group.addItem(new CVS.q.u.J.a.a.increment.ScaleInLevelETest());
  group.addItem(new CVS.q.u.J.a.a.increment.ScaleInLevelFTest());
  group.addItem(new CVS.q.u.J.a.a.increment.ScaleInLevelGTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelHSaveLoadTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelIPartialSaveLoadTest());
  group.addItem(new CVS.q.u.J.a.a.increment.LevelJManualOrdersTest());

  return group;
 }
/**
 * Called seventeenth, at view index 16, this builder adds 9 objects from
 * CVS.scenarios.contingency. SaveLoadTest here is separate from the same-named class in
 * CVS.icebergtests.
 */
private Scenario trailingStopEntryGroup()
 {
  Scenario            group = new Scenario("Trailing Stop Entry");

  group.addItem(new CVS.scenarios.contingency.ContingencyMoveMarketScenario());
  group.addItem(new CVS.scenarios.contingency.ContingencyCancelScenario());
  group.addItem(new CVS.scenarios.contingency.ContingencyDisconnectScenario());
  group.addItem(new CVS.scenarios.contingency.DisconnectReconnectTest());
  group.addItem(new CVS.scenarios.contingency.SaveLoadTest());
  group.addItem(new CVS.scenarios.contingency.PartialFillCancelTest());
  group.addItem(new CVS.scenarios.contingency.PartialFillSaveLoadTest());
  group.addItem(new CVS.scenarios.contingency.ManualAutomatedOrderTest());
  group.addItem(new CVS.scenarios.contingency.ContingencyChaseTest());

  return group;
 }
/**
 * Called sixteenth, at view index 15, this builder adds 13 objects from app.scenarios.replace.
 * CancelContingency and DisconnectReconnect here do not clash with the longer, similar names in
 * other packages because each reference carries its package.
 */
private Scenario trailingLimitEntryGroup()
 {
  Scenario            group = new Scenario("Trailing Limit Entry");

  group.addItem(new app.scenarios.replace.MoveMarketFollow());
  group.addItem(new app.scenarios.replace.CancelContingency());
  group.addItem(new app.scenarios.replace.DisconnectReconnect());
  group.addItem(new app.scenarios.replace.FillPlacedReconnect());
  group.addItem(new app.scenarios.replace.ContingencyScenario());
  group.addItem(new app.scenarios.replace.PartialFillCancelScenario());
  group.addItem(new app.scenarios.replace.PartialFillSaveLoadScenario());
  group.addItem(new app.scenarios.replace.ManualOrderScenario());
  group.addItem(new app.scenarios.replace.SaveFillLoadScenario());
  group.addItem(new app.scenarios.replace.ReplaceQuantityScenario());
  group.addItem(new app.scenarios.replace.ReplacePartialFillScenario());
  group.addItem(new app.scenarios.replace.DisconnectReplaceScenario());
  group.addItem(new app.scenarios.replace.ContingencyChaseScenario());

  return group;
 }
/**
 * Called twenty-first, at view index 20, this builder adds 13 objects from CVS.bestbid.scenario.
 * Three of them are Replace tests that vary quantity or price.
 */
private Scenario automatedBestBidGroup()
 {
  Scenario            group = new Scenario("Automated Best Bid");

  group.addItem(new CVS.bestbid.scenario.ContingencyMoveBidScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyCancelScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyFillScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyDisconnectScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyDisconnectFillScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyDisconnectReconnectScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencySaveLoadScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencySaveFillLoadScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencySavePartialFillLoadScenario());
  group.addItem(new CVS.bestbid.scenario.ContingencyReplaceHigherQtyTest());
  group.addItem(new CVS.bestbid.scenario.ContingencyReplaceLowerQtyTest());
  group.addItem(new CVS.bestbid.scenario.ContingencyReplaceLowerPriceTest());
  group.addItem(new CVS.bestbid.scenario.ManualAutomatedOrdersTest());

  return group;
 }
/**
 * Called last, at view index 21, this builder adds 13 objects from CVS.contingency.tests. It
 * mirrors the best-bid group's count, but its classes come from a separate package.
 */
private Scenario automatedBestAskGroup()
 {
  Scenario            group = new Scenario("Automated Best Ask");

  group.addItem(new CVS.contingency.tests.CreateMoveAskTest());
  group.addItem(new CVS.contingency.tests.CreateMoveAskCancelTest());
  group.addItem(new CVS.contingency.tests.CreateMoveAskFillTest());
  group.addItem(new CVS.contingency.tests.CreateMoveAskReconnectTest());
  group.addItem(new CVS.contingency.tests.CreateMoveAskReconnectFillTest());
  group.addItem(new CVS.contingency.tests.DisconnectReconnectScenario());
  group.addItem(new CVS.contingency.tests.SaveLoadScenario());
  group.addItem(new CVS.contingency.tests.SaveFillLoadScenario());
  group.addItem(new CVS.contingency.tests.SavePartialFillLoadScenario());
  group.addItem(new CVS.contingency.tests.ReplaceHigherQtyTest());
  group.addItem(new CVS.contingency.tests.ReplaceLowerQtyTest());
  group.addItem(new CVS.contingency.tests.ReplaceHigherPriceTest());
  group.addItem(new CVS.contingency.tests.ManualOrderVerificationTest());

  return group;
 }
/**
 * Called eleventh, at view index 10, this builder adds 22 objects from app.iceberg.scenarios under
 * the label "Spread Legger". The 11 classes whose names start with Iceberg come first, then 11
 * more, including SaveLoadFillScenario and SaveLoadFillScenario2 as two separate entries.
 */
private Scenario spreadLeggerGroup()
 {
  Scenario            group = new Scenario("Spread Legger");

  group.addItem(new app.iceberg.scenarios.IcebergLegRatioTest());
  group.addItem(new app.iceberg.scenarios.IcebergNegativeCoefficientTest());
  group.addItem(new app.iceberg.scenarios.IcebergCancelTest());
  group.addItem(new app.iceberg.scenarios.IcebergDPartialFills());
  group.addItem(new app.iceberg.scenarios.IcebergETriggerReconnect());
  group.addItem(new app.iceberg.scenarios.IcebergFDisconnectFillReconnect());
  group.addItem(new app.iceberg.scenarios.IcebergDisconnectReconnectTest());
  group.addItem(new app.iceberg.scenarios.IcebergSaveLoadTest());
  group.addItem(new app.iceberg.scenarios.IcebergSaveFillLoadTest());
  group.addItem(new app.iceberg.scenarios.IcebergSaveLoadScenario());
  group.addItem(new app.iceberg.scenarios.IcebergManualAutoScenario());
  group.addItem(new app.iceberg.scenarios.ButterflyScenario());
  group.addItem(new app.iceberg.scenarios.NegativeCoefficientScenario());
  group.addItem(new app.iceberg.scenarios.CancelLastScenario());
  group.addItem(new app.iceberg.scenarios.PartialFillCancelScenario());
  group.addItem(new app.iceberg.scenarios.DisconnectReconnectScenario());
  group.addItem(new app.iceberg.scenarios.DisconnectFillScenario());
  group.addItem(new app.iceberg.scenarios.PartialFillDisconnectScenario());
  group.addItem(new app.iceberg.scenarios.SaveLoadFillScenario());
  group.addItem(new app.iceberg.scenarios.SaveLoadFillScenario2());
  group.addItem(new app.iceberg.scenarios.PartialFillSaveLoadScenario());
  group.addItem(new app.iceberg.scenarios.ManualAutomaticOrdersScenario());

  return group;
 }
/**
 * Called fifth, at view index 4, this builder adds 37 objects from trading.scenarios.lmt. It is
 * the only builder that draws from the trading package tree.
 */
private Scenario ocoTrailingStopOrProfitableExitGroup()
{
  Scenario group = new Scenario("OCO Trailing Stop or Profitable Exit");

  group.addItem(new trading.scenarios.lmt.LimitAttachReplaceScenario());
  group.addItem(new trading.scenarios.lmt.LmtAttachCancelScenario());
  group.addItem(new trading.scenarios.lmt.LmtAttachFillCompleteScenario());
  group.addItem(new trading.scenarios.lmt.LmtAttachFillProfitableScenario());
  group.addItem(new trading.scenarios.lmt.LmtAttachFillTrailingStopScenario());
  group.addItem(new trading.scenarios.lmt.LmtAttachMoveTrailingPlaced());
  group.addItem(new trading.scenarios.lmt.LmtAttachMoveTrailingOrderBelowExit());
  group.addItem(new trading.scenarios.lmt.LmtAttachMoveTrailingOrderAboveExit());
  group.addItem(new trading.scenarios.lmt.LmtSaveLoadAttachScenario());
  group.addItem(new trading.scenarios.lmt.ReplacedOrderReconnect());
  group.addItem(new trading.scenarios.lmt.ReplacedOrderReconnectFill());
  group.addItem(new trading.scenarios.lmt.ReplacedOrderReconnectFillPlaced());
  group.addItem(new trading.scenarios.lmt.ReversedAttachReplaceScenario());
  group.addItem(new trading.scenarios.lmt.AttachReplaceMoveScenario());
  group.addItem(new trading.scenarios.lmt.SaveReplaceLoadScenario());
  group.addItem(new trading.scenarios.lmt.AttachSaveLoadScenario());
  group.addItem(new trading.scenarios.lmt.SuspendResumeScenario());
  group.addItem(new trading.scenarios.lmt.PartialFillSourceScenario());
  group.addItem(new trading.scenarios.lmt.ManualAutomaticVerificationScenario());
  group.addItem(new trading.scenarios.lmt.StopReplaceAttachScenario());
  group.addItem(new trading.scenarios.lmt.StopAttachMoveMarketCancelTest());
  group.addItem(new trading.scenarios.lmt.StopAttachMoveMarketFillTest());
  group.addItem(new trading.scenarios.lmt.StopProfitableExitScenario());
  group.addItem(new trading.scenarios.lmt.StopTrailingExitScenario());
  group.addItem(new trading.scenarios.lmt.StopSaveLoadScenario());
  group.addItem(new trading.scenarios.lmt.StopDisconnectScenario());
  group.addItem(new trading.scenarios.lmt.StopReversedAttachScenario());
  group.addItem(new trading.scenarios.lmt.StopAttachReplaceScenario());
  group.addItem(new trading.scenarios.lmt.StopAttachPartialFillScenario());
  group.addItem(new trading.scenarios.lmt.StopAttachFillScenario());
  group.addItem(new trading.scenarios.lmt.StopManualAutoScenario());
  group.addItem(new trading.scenarios.lmt.PositionAttachMoveScenario());
  group.addItem(new trading.scenarios.lmt.PositionAttachMoveReconnectScenario());
  group.addItem(new trading.scenarios.lmt.PositionAttachMoveSaveLoadScenario());
  group.addItem(new trading.scenarios.lmt.PositionReplaceFillSaveLoadScenario());
  group.addItem(new trading.scenarios.lmt.PositionAttachScenario());
  group.addItem(new trading.scenarios.lmt.ManualOrderVerificationScenario());

  return group;
}
/**
 * Called third, at view index 2, this builder adds 12 objects from CVS.q.u.J.a.a.contingency.
 * SaveLoadContingency and SaveLoadContingency2 are both added as separate classes.
 */
private Scenario ocoStopLossOrProfitableEntryGroup()
{
  Scenario group = new Scenario("OCO Stop Loss or Profitable Entry");

  group.addItem(new CVS.q.u.J.a.a.contingency.CreateContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.CancelContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.DisconnectReconnectContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.FillProfitableDisconnectContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.FillStopLossDisconnectContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.SaveLoadContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.ProfitableFillContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.StopLossFillContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.ReversedContingencyScenario());
  group.addItem(new CVS.q.u.J.a.a.contingency.SaveLoadContingency2());
  group.addItem(new CVS.q.u.J.a.a.contingency.PartialFillContingency());
  group.addItem(new CVS.q.u.J.a.a.contingency.ManualOrderVerification());

  return group;
}
/**
 * Called tenth, at view index 9, this builder adds 32 objects from CVS.order.lmt.attach. Note the
 * package is CVS.order, singular, not CVS.orders as in the "Stop Loss Exit" group, so these are
 * different classes.
 */
private Scenario splitProfitableExitGroup()
{
  Scenario group = new Scenario("Split Profitable Exit");

  group.addItem(new CVS.order.lmt.attach.LimitAttachPartialFill());
  group.addItem(new CVS.order.lmt.attach.LimitAttachReplacedPartialFill());
  group.addItem(new CVS.order.lmt.attach.LimitAttachReplacedCancel());
  group.addItem(new CVS.order.lmt.attach.LmtAttachFillOrder());
  group.addItem(new CVS.order.lmt.attach.LmtAttachFillPlaced());
  group.addItem(new CVS.order.lmt.attach.LmtAttachFillOrderAndPlacedTwice());
  group.addItem(new CVS.order.lmt.attach.LmtAttachSaveLoad());
  group.addItem(new CVS.order.lmt.attach.LmtAttachSaveLoadFillPlaced());
  group.addItem(new CVS.order.lmt.attach.AttachSaveLoadScenario());
  group.addItem(new CVS.order.lmt.attach.AttachSaveFillPlacedLoadScenario());
  group.addItem(new CVS.order.lmt.attach.AttachDisconnectReconnectScenario());
  group.addItem(new CVS.order.lmt.attach.AttachDisconnectFillPlacedReconnectScenario());
  group.addItem(new CVS.order.lmt.attach.AttachDisconnectFillPlacedReconnectFillScenario());
  group.addItem(new CVS.order.lmt.attach.AttachFillDisconnectTest());
  group.addItem(new CVS.order.lmt.attach.AttachReplacePriceTest());
  group.addItem(new CVS.order.lmt.attach.AttachReplaceQuantityTest());
  group.addItem(new CVS.order.lmt.attach.AttachFillPlacedReplaceTest());
  group.addItem(new CVS.order.lmt.attach.AttachReversedDepletionTest());
  group.addItem(new CVS.order.lmt.attach.LmtManualAutomaticOrdersTest());
  group.addItem(new CVS.order.lmt.attach.StopAttachPartialFilledTest());
  group.addItem(new CVS.order.lmt.attach.StopAttachReplacedPartialFilledTest());
  group.addItem(new CVS.order.lmt.attach.StopAttachReplacedCancelTest());
  group.addItem(new CVS.order.lmt.attach.StopDoubleFillScenario());
  group.addItem(new CVS.order.lmt.attach.StopSaveLoadScenario());
  group.addItem(new CVS.order.lmt.attach.StopDisconnectScenario());
  group.addItem(new CVS.order.lmt.attach.SplitProfitableStopG());
  group.addItem(new CVS.order.lmt.attach.SplitProfitableStopH());
  group.addItem(new CVS.order.lmt.attach.SplitProfitableManualAutoVerify());
  group.addItem(new CVS.order.lmt.attach.PosAttachToPositionTest());
  group.addItem(new CVS.order.lmt.attach.PosAttachDisconnectReconnectTest());
  group.addItem(new CVS.order.lmt.attach.PosAttachSaveLoadTest());
  group.addItem(new CVS.order.lmt.attach.PosManualAutomaticOrdersTest());

  return group;
}
/**
 * Called second, at view index 1, this builder adds 47 objects from CVS.lmt.attach, the largest
 * group in the catalog. AttachReplacedFillStopLossTest and AttachReplacedFillStopLossScenario are
 * two different classes, and both are added.
 */
private Scenario ocoSplitBracketExitGroup()
{
  Scenario group = new Scenario("OCO Split Bracket Exit");

  group.addItem(new CVS.lmt.attach.LimitPartialAttachScenario());
  group.addItem(new CVS.lmt.attach.LimitReplacedAttachScenario());
  group.addItem(new CVS.lmt.attach.AttachReplacedCancelTest());
  group.addItem(new CVS.lmt.attach.AttachReplacedPartialFillTest());
  group.addItem(new CVS.lmt.attach.AttachReplacedFullFillTest());
  group.addItem(new CVS.lmt.attach.AttachReplacedFillProfitableTest());
  group.addItem(new CVS.lmt.attach.AttachReplacedFillStopLossTest());
  group.addItem(new CVS.lmt.attach.AttachReplacedFillStopLossScenario());
  group.addItem(new CVS.lmt.attach.AttachReplacedFillOrderBelowExitScenario());
  group.addItem(new CVS.lmt.attach.AttachReplacedFillOrderAboveExitScenario());
  group.addItem(new CVS.lmt.attach.SaveLoadReplacedFillScenario());
  group.addItem(new CVS.lmt.attach.ReplacedPartialFillScenarioL());
  group.addItem(new CVS.lmt.attach.ReplacedPartialFillScenarioM());
  group.addItem(new CVS.lmt.attach.ReplacedPartialFillScenarioN());
  group.addItem(new CVS.lmt.attach.ReversedAttachScenario());
  group.addItem(new CVS.lmt.attach.ReplaceAttachScenario());
  group.addItem(new CVS.lmt.attach.SaveLoadSplitScenario());
  group.addItem(new CVS.lmt.attach.LmtReplaceFillScenario());
  group.addItem(new CVS.lmt.attach.LmtSplitSaveScenario());
  group.addItem(new CVS.lmt.attach.LmtSplitPartialScenario());
  group.addItem(new CVS.lmt.attach.AttachSplitScenario());
  group.addItem(new CVS.lmt.attach.AttachReverseSplitScenario());
  group.addItem(new CVS.lmt.attach.ManualAutomaticOrdersScenario());
  // This StopAttachPartialFill is the CVS.lmt.attach class, the third class with this simple name
  // in the catalog.
  group.addItem(new CVS.lmt.attach.StopAttachPartialFill());
  group.addItem(new CVS.lmt.attach.StopAttachReplacedPartialFill());
  group.addItem(new CVS.lmt.attach.StopAttachReplacedCancel());
  group.addItem(new CVS.lmt.attach.StopAttachReplacedPartialFillThenFill());
  group.addItem(new CVS.lmt.attach.StopAttachReplacedFullFill());
  group.addItem(new CVS.lmt.attach.StopAttachReplacedFillProfitable());
  group.addItem(new CVS.lmt.attach.AttachReplaceFillScenario());
  group.addItem(new CVS.lmt.attach.SaveLoadAttachScenario());
  group.addItem(new CVS.lmt.attach.DisconnectReconnectAttachScenario());
  group.addItem(new CVS.lmt.attach.SplitReplaceSaveLoadScenario());
  group.addItem(new CVS.lmt.attach.StopBracketKScenario());
  group.addItem(new CVS.lmt.attach.StopBracketLScenario());
  group.addItem(new CVS.lmt.attach.AttachToPositionScenario());
  group.addItem(new CVS.lmt.attach.AttachToPositionReconnectScenario());
  group.addItem(new CVS.lmt.attach.PositionAttachSaveLoad());
  group.addItem(new CVS.lmt.attach.SplitReplaceFillScenario());
  group.addItem(new CVS.lmt.attach.SplitPartialFillScenario());
  group.addItem(new CVS.lmt.attach.StopAndSplitPartialFillScenario());
  group.addItem(new CVS.lmt.attach.SplitReplaceLoadScenario());
  group.addItem(new CVS.lmt.attach.PositionAttachReplaceSplitScenario());
  group.addItem(new CVS.lmt.attach.PositionReverseAttachReplaceSplitScenario());
  group.addItem(new CVS.lmt.attach.PositionPartialFillReplaceSplitScenario());
  group.addItem(new CVS.lmt.attach.PositionReversePartialFillReplaceScenario());
  group.addItem(new CVS.lmt.attach.ManualAutomaticOrderVerificationScenario());

  return group;
}
/**
 * Called sixth, at view index 5, this builder adds 34 objects from CVS.order.scenarios.
 * ReversedAttachScenario2 and ReversedAttachScenario are both added, and ReversedAttachScenario
 * here is separate from the same-named class in CVS.lmt.attach.
 */
private Scenario ocoTrailingStopOrSplitProfitableExitGroup()
{
  Scenario group = new Scenario("OCO Trailing Stop or Split Profitable Exit");

  group.addItem(new CVS.order.scenarios.LimitAttachMarketMoveStrategy());
  group.addItem(new CVS.order.scenarios.LimitAttachCancelStrategy());
  group.addItem(new CVS.order.scenarios.ReplacedPartialFillMoveCompleteFill());
  group.addItem(new CVS.order.scenarios.ReplacedPartialFillMoveProfitableFill());
  group.addItem(new CVS.order.scenarios.ReplacedPartialFillMoveTrailingStopFill());
  group.addItem(new CVS.order.scenarios.ReplacedPartialFillMoveTrailingStopPlacedFill());
  group.addItem(new CVS.order.scenarios.LmtReplacedFillTrailingStopPlacedScenario());
  group.addItem(new CVS.order.scenarios.LmtReplacedFillTrailingStopFilledScenario());
  group.addItem(new CVS.order.scenarios.LmtReplacedSaveLoadScenario());
  group.addItem(new CVS.order.scenarios.PartialReplaceAttachScenario());
  group.addItem(new CVS.order.scenarios.PartialReplaceAttachExtendedScenario());
  group.addItem(new CVS.order.scenarios.PartialReplaceAttachDoubleFillScenario());
  group.addItem(new CVS.order.scenarios.ReversedAttachScenario2());
  group.addItem(new CVS.order.scenarios.AttachReplaceScenario());
  group.addItem(new CVS.order.scenarios.AttachSplitFillScenario());
  group.addItem(new CVS.order.scenarios.AttachPartialFillScenario());
  group.addItem(new CVS.order.scenarios.ManualAutomaticVerifyScenario());
  group.addItem(new CVS.order.scenarios.StopAttachReplacedPartialScenario());
  group.addItem(new CVS.order.scenarios.StopScenarioB());
  group.addItem(new CVS.order.scenarios.StopScenarioC());
  group.addItem(new CVS.order.scenarios.StopAttachProfitableExitScenario());
  group.addItem(new CVS.order.scenarios.StopAttachTrailingExitScenario());
  group.addItem(new CVS.order.scenarios.StopSaveLoadScenario());
  group.addItem(new CVS.order.scenarios.StopDisconnectReconnectScenario());
  group.addItem(new CVS.order.scenarios.ReversedAttachScenario());
  group.addItem(new CVS.order.scenarios.SplitReplaceScenario());
  group.addItem(new CVS.order.scenarios.PartialFillSplitScenario());
  group.addItem(new CVS.order.scenarios.StopManualVerificationStrategy());
  group.addItem(new CVS.order.scenarios.PosAttachMove());
  group.addItem(new CVS.order.scenarios.PosAttachMoveDisconnect());
  group.addItem(new CVS.order.scenarios.PosAttachMoveSaveLoad());
  group.addItem(new CVS.order.scenarios.PosSplitFillSaveLoad());
  group.addItem(new CVS.order.scenarios.PosAttachMoveMarketScenario());
  group.addItem(new CVS.order.scenarios.PosManualAutoVerifyScenario());

  return group;
}
/**
 * Called nineteenth, at view index 18, this builder adds 7 objects from app.scenario.twap. Its
 * label "TWAP" sorts after the "Trailing" labels only when case is ignored.
 */
private Scenario twapGroup()
{
  Scenario group = new Scenario("TWAP");

  group.addItem(new app.scenario.twap.StandardTwapScenario());
  group.addItem(new app.scenario.twap.TwapActivationDelayScenario());
  group.addItem(new app.scenario.twap.TwapDisconnectReconnectScenario());
  group.addItem(new app.scenario.twap.TwapDisconnectActivateScenario());
  group.addItem(new app.scenario.twap.TwapSaveLoadScenario());
  group.addItem(new app.scenario.twap.TwapSaveActivateLoadScenario());
  group.addItem(new app.scenario.twap.ManualAutoOrdersTest());

  return group;
}
/**
 * Called twentieth, at view index 19, this builder adds 9 objects from CVS.test.scenarios. It is
 * the last group before the two automated groups.
 */
private Scenario vwapGroup()
{
  Scenario group = new Scenario("VWAP");

  group.addItem(new CVS.test.scenarios.VwapStandardTest());
  group.addItem(new CVS.test.scenarios.VwapActivationAfterWeekendTest());
  group.addItem(new CVS.test.scenarios.VwapDisconnectReconnectTest());
  group.addItem(new CVS.test.scenarios.VwapDisconnectAfterFillTest());
  group.addItem(new CVS.test.scenarios.VwapDisconnectBeforeFillTest());
  group.addItem(new CVS.test.scenarios.VwapSaveLoadTest());
  group.addItem(new CVS.test.scenarios.VwapSaveAfterFirstTest());
  group.addItem(new CVS.test.scenarios.VwapSaveBeforeFirstTest());
  group.addItem(new CVS.test.scenarios.ManualAutomaticOrdersTest());

  return group;
}
/**
 * Called ninth, at view index 8, this builder adds 26 objects. It is the only builder that draws
 * from two packages: 17 from CVS.orderflow.tests, then 9 from a deeper package under
 * CVS.orderflow.
 */
private Scenario scaleOutGroup()
{
  Scenario group = new Scenario("Scale-out");

  group.addItem(new CVS.orderflow.tests.AttachToPartialFillTest());
  group.addItem(new CVS.orderflow.tests.AttachToReplacedPartialFillTest());
  group.addItem(new CVS.orderflow.tests.AttachReplacedThenCancelTest());
  group.addItem(new CVS.orderflow.tests.AttachReplacedThenFillOrderTest());
  group.addItem(new CVS.orderflow.tests.AttachReplacedThenFillPlacedTest());
  group.addItem(new CVS.orderflow.tests.AttachReplacedThenFillTwiceTest());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillSaveLoad());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillSaveLoadFillPlaced());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillSaveFillLoadFillPlaced());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillSaveFillPlacedLoad());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillDisconnectReconnect());
  group.addItem(new CVS.orderflow.tests.LmtAttachReplaceFillDisconnect());
  group.addItem(new CVS.orderflow.tests.LmtAttachReplaceFillPlacedReconnect());
  group.addItem(new CVS.orderflow.tests.LmtAttachFillPlacedReplaceQuantity());
  group.addItem(new CVS.orderflow.tests.LmtManualAutomaticVerify());
  group.addItem(new CVS.orderflow.tests.PosAttachToPosition());
  group.addItem(new CVS.orderflow.tests.PosAttachDisconnectFillPlaced());
  // The remaining entries come from the longer package and are written with its full prefix like
  // every other reference. They count toward this group's 26 items.
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.AskChaseContingency());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.ColumnDef());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.OrderEntry());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.BidChaseContingency());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.Indicator2());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.DrawerListener());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.AlgoDescriptor());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.StopReplaceAttachScenario());
  group.addItem(new CVS.orderflow.orderentry.testing.contingencies.suites.tests.StopManualVerifyScenario());

  return group;
}
/**
 * Called thirteenth, at view index 12, this builder adds 15 objects from app.lmt.scenarios.
 * AttachPartialFillTest and AttachReplacedCancelTest here are separate from the same-named classes
 * in CVS.position.scenarios and CVS.order.lmt.attach.
 */
private Scenario timedBracketExitGroup()
{
  Scenario group = new Scenario("Timed Bracket Exit");

  group.addItem(new app.lmt.scenarios.AttachPartialFillTest());
  group.addItem(new app.lmt.scenarios.AttachReplacedTimedTest());
  group.addItem(new app.lmt.scenarios.AttachReplacedCancelTest());
  group.addItem(new app.lmt.scenarios.AttachReplacedPartialFillTest());
  group.addItem(new app.lmt.scenarios.AttachReplacedCompleteFillTest());
  group.addItem(new app.lmt.scenarios.ProfitableExitScenario());
  group.addItem(new app.lmt.scenarios.StopLossExitScenario());
  group.addItem(new app.lmt.scenarios.PartialSourceTimedScenario());
  group.addItem(new app.lmt.scenarios.SaveLoadScenario());
  group.addItem(new app.lmt.scenarios.ReplacedPartialFillSaveLoadBefore());
  group.addItem(new app.lmt.scenarios.ReplacedPartialFillSaveLoadAfter());
  group.addItem(new app.lmt.scenarios.ReplacedPartialDisconnectTimedExit());
  group.addItem(new app.lmt.scenarios.ReplacedPartialDisconnectReconnectBefore());
  group.addItem(new app.lmt.scenarios.ReplacedDisconnectReconnectAfter());
  // ManualOrderVerification closes this group, and it is a different class from the same-named one
  // in CVS.q.u.J.a.a.contingency.
  group.addItem(new app.lmt.scenarios.ManualOrderVerification());

  return group;
}
}
