/*
 * Sells 12, fills 7, reprices the remaining order and attaches a stop, target and timed-exit
 * descriptor with a 10-second window. Without any further fill, it waits out that window and
 * expects the contingency to be DELETED. It differs from the complete-fill variant only in
 * skipping the second fill and its checks. Each helper's null or false result ends execute before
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
 * AttachReplacedTimedTest
 * - Place Sell 12 and fill 7, then replace price
 * - Attach OCO + TIMED to replaced order and allow TIMED to trigger
 */
public class AttachReplacedTimedTest extends BracketExitScenario {

    public AttachReplacedTimedTest() {
        super("LMT - B - attach to replaced partial filled order, activate timed");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +7");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        addStep("Verify: Buy 10 unplaced (5 + 5)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 10 seconds");
        addStep("Status: DELETED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String c="ECL1-"; Contract pc=OrderSlotRegistry.getInstance().getPrimary(); if(pc!=null)c=pc.getName();
        Side s=Side.SELL;
        int q=12;
        int qf=7;
        int p=50;
        int pr=55;
        int sp=70;
        int tp=50;
        int t=10;
        // With 7 of 12 lots filled, 5 remain. So sq and st are 5, and eu is twice the open
        // quantity, 10.
        int sq=5;
        int ef=0;
        int xf=0;
        int pl=0;
        int eu=10;
        int st=5;
        if(loadAccount(cc,lg)==null)return;
        Contract contract=loadContract(c,cc,lg);
        if(contract==null)return;
        PriceSnapshot snap=loadRange(s,contract,cc,lg);
        if(snap==null)return;
        CVSOrder order=placeOrder(s,q,contract,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*p:snap.getDisplayAsk()+contract.getTickSize()*p,cc,lg);
        if(order==null)return;
        order=fillOrder(order,qf,cc,lg); pause(); if(order==null)return;
        // The new price is computed from the snapshot taken before placement, not from a fresh
        // quote, so for SELL it is 5 ticks above the first limit.
        order=replaceOrderPrice(order,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*pr:snap.getDisplayAsk()+contract.getTickSize()*pr,cc,lg);
        if(order==null)return; pause();
        OcoTimedBracketExit desc=createStandardDescriptor(order,s==Side.BUY?snap.getDisplayAsk()-contract.getTickSize()*sp:snap.getDisplayBid()+contract.getTickSize()*sp,s==Side.BUY?snap.getDisplayAsk()+contract.getTickSize()*tp:snap.getDisplayBid()-contract.getTickSize()*tp,t);
        if(desc==null)return;
        OrderContingency contingency=attachContingency(desc,order,cc,lg);
        if(contingency==null)return;
        // The fifth argument adds the placed count pl to the stop count st, 0 + 5 here.
        if(!verifyEntryAndExit(contingency,sq,ef,xf,pl+st,eu,cc,lg))return;
        waitSeconds(t,cc,lg);
        // The wait is exactly t seconds, the value also passed to the descriptor as its window,
        // before DELETED is expected.
        if(!verifyStatus(contingency,OrderState2.DELETED,cc,lg))return; succeed("passed");
    }
}
