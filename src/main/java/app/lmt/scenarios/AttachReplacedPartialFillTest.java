/*
 * Sells 12, fills 2, reprices and attaches a stop, target and timed-exit descriptor with a
 * 10-second window. It then fills 3 more of the source order and waits out the window, expecting 3
 * filled on both entry and exit and a COMPLETE_FILLED state. The flow matches the complete-fill
 * variant, except that the second fill leaves 7 lots unfilled, so the expected exit fill is 3
 * rather than the 10 open before it. Each helper result is checked, and a failure returns before
 * succeed.
 */
package app.lmt.scenarios;

import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * AttachReplacedPartialFillTest
 * - Place Sell 12 and fill 2, replace price
 * - Attach OCO + TIMED with short timed window
 * - Partially fill source order and let TIMED fire
 */
public class AttachReplacedPartialFillTest extends BracketExitScenario {

    public AttachReplacedPartialFillTest() {
        super("LMT - D - attach to replaced partial filled order, then partial fill source and activate timed");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        addStep("Verify: Buy 20 unplaced (10 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 17 unplaced (7 + 10)");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 10 seconds");
        addStep("Timed filled: +3");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 3 filled");
        addStep("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        // The contract name falls back to ECL1- unless the registry returns a primary contract, in
        // which case that contract's name is used.
        String c="ECL1-";
        Contract pc=OrderSlotRegistry.getInstance().getPrimary();
        if(pc!=null)c=pc.getName();

        Side s=Side.SELL;
        int q=12;
        int qf=2;
        int sf=3;
        int p=50;
        int pr=55;
        int sp=70;
        int tp=50;
        int t=10;
        // After the first fill, 10 of 12 lots are open. So sq0 and st0 are 10 and xu0 is 20, with
        // nothing placed or filled.
        int sq0=10;
        int ef0=0;
        int xf0=0;
        int pl0=0;
        int xu0=20;
        int st0=10;
        int sq1=10;
        // After filling sf = 3 more, ef1 and pl1 become 3 and xu1 drops by 3, from 20 to 17. The
        // stop count st1 stays at 10.
        int ef1=3;
        int xf1=0;
        int pl1=3;
        int xu1=17;
        int st1=10;
        int efc=3;
        int exc=3;
        if(loadAccount(cc,lg)==null)return;

        Contract contract=loadContract(c,cc,lg);
        if(contract==null)return;
        PriceSnapshot snap=loadRange(s,contract,cc,lg);
        if(snap==null)return;
        CVSOrder order=placeOrder(s,q,contract,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*p:snap.getDisplayAsk()+contract.getTickSize()*p,cc,lg);
        if(order==null)return;
        order=fillOrder(order,qf,cc,lg); pause(); if(order==null)return;
        // Both prices come from the same snapshot, so for SELL the new limit sits 5 ticks above
        // the first: ask + 55 ticks against ask + 50.
        order=replaceOrderPrice(order,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*pr:snap.getDisplayAsk()+contract.getTickSize()*pr,cc,lg);
        if(order==null)return;
        pause();

        OcoTimedBracketExit desc=createStandardDescriptor(order,s==Side.BUY?snap.getDisplayAsk()-contract.getTickSize()*sp:snap.getDisplayBid()+contract.getTickSize()*sp,s==Side.BUY?snap.getDisplayAsk()+contract.getTickSize()*tp:snap.getDisplayBid()-contract.getTickSize()*tp,t);
        if(desc==null)return;
        OrderContingency contingency=attachContingency(desc,order,cc,lg);
        if(contingency==null)return;
        // The fifth argument adds the placed count to the stop count, 0 + 10 here and 3 + 10 in
        // the second check.
        if(!verifyEntryAndExit(contingency,sq0,ef0,xf0,pl0+st0,xu0,cc,lg))return;
        order=fillOrder(order,sf,cc,lg);
        pause();
        if(order==null)return;
        if(!verifyEntryAndExit(contingency,sq1,ef1,xf1,pl1+st1,xu1,cc,lg))return;
        // Only t seconds pass before the final checks, the same value given to the descriptor as
        // its window.
        waitSeconds(t,cc,lg);
        if(!verifyEntryFilled(contingency,efc,cc,lg))return; if(!verifyExitFilled(contingency,exc,cc,lg))return; if(!verifyStatus(contingency,OrderState2.COMPLETE_FILLED,cc,lg))return;
        succeed("passed");
    }
}
