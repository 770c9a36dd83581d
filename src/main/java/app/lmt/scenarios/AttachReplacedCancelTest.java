/*
 * Sells 12 at the ask plus 50 ticks, fills 2, then moves the limit to the ask plus 55 ticks. It
 * attaches the stop, target and timed-exit descriptor and checks the counts. It then cancels the
 * order and expects the contingency to report DELETED. Every helper call is followed by a null or
 * false check that ends execute without succeed, so a failure at any step stops the chain before
 * later orders or checks run.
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
 * AttachReplacedCancelTest
 * - Place Sell 12 and fill 2, then replace price
 * - Attach OCO + TIMED, then cancel replaced order
 */
public class AttachReplacedCancelTest extends BracketExitScenario {

    public AttachReplacedCancelTest() {
        super("LMT - C - attach to replaced partial filled order, then cancel order");
        addStep("Order: Sell 10 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 60 sec");
        addStep("Verify: Buy 20 unplaced (10 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String c="ECL1-"; Contract pc=OrderSlotRegistry.getInstance().getPrimary(); if(pc!=null)c=pc.getName();
        Side s=Side.SELL;
        int q=12;
        int qf=2;
        int p=50;
        int pr=55;
        int sp=70;
        int tp=50;
        int t=60;
        // The expected values follow from the 10 lots left open after the fill, 12 − 2. That gives
        // sq 10, eu twice that at 20 and st 10, with nothing placed or filled yet.
        int sq=10;
        int ef=0;
        int xf=0;
        int pl=0;
        int eu=20;
        int st=10;
        if(loadAccount(cc,lg)==null)return;
        Contract contract=loadContract(c,cc,lg);
        if(contract==null)return;
        PriceSnapshot snap=loadRange(s,contract,cc,lg);
        if(snap==null)return;
        CVSOrder order=placeOrder(s,q,contract,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*p:snap.getDisplayAsk()+contract.getTickSize()*p,cc,lg);
        if(order==null)return;
        order=fillOrder(order,qf,cc,lg); pause(); if(order==null)return;
        // The replacement price reuses the original snapshot rather than a fresh quote, so for
        // SELL it lands 5 ticks above the first limit: 55 ticks against 50.
        order=replaceOrderPrice(order,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*pr:snap.getDisplayAsk()+contract.getTickSize()*pr,cc,lg);
        if(order==null)return; pause();
        OcoTimedBracketExit desc=createStandardDescriptor(order,s==Side.BUY?snap.getDisplayAsk()-contract.getTickSize()*sp:snap.getDisplayBid()+contract.getTickSize()*sp,s==Side.BUY?snap.getDisplayAsk()+contract.getTickSize()*tp:snap.getDisplayBid()-contract.getTickSize()*tp,t);
        if(desc==null)return;
        OrderContingency contingency=attachContingency(desc,order,cc,lg);
        if(contingency==null)return;
        if(!verifyEntryAndExit(contingency,sq,ef,xf,pl+st,eu,cc,lg))return;
        // The cancel acts on the source order, and the DELETED check then reads the state back
        // through the contingency rather than from the order.
        if(!cancelOrder(order,cc,lg))return;
        if(!verifyStatus(contingency,OrderState2.DELETED,cc,lg))return; succeed("passed");
    }
}
