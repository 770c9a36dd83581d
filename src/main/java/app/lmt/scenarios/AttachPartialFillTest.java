/*
 * Runs a sell-side limit-order scenario. It places a sell of 10 well above the ask and fills 2 of
 * it. It then attaches a descriptor combining a stop, a profit target and a timed exit to the
 * partly filled order, and checks the contingency's counts once. Each helper result is checked in
 * turn, and a null or false return ends execute early without calling succeed, so the scenario
 * passes only when every step returns a usable value.
 */
package app.lmt.scenarios;

import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * AttachPartialFillTest
 * - Place Sell 10 and fill 2
 * - Attach OCO + TIMED to partially filled order
 */
public class AttachPartialFillTest extends BracketExitScenario {

    public AttachPartialFillTest() {
        super("LMT - A - attach to partial filled order");
        addStep("Order: Sell 10 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 60 sec");
        addStep("Verify: Buy 16 unplaced (8 + 8)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
    }
    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        // The contract name defaults to ECL1- and is replaced by the registry's primary contract
        // name when one is set.
        String c="ECL1-"; Contract pc=OrderSlotRegistry.getInstance().getPrimary(); if(pc!=null)c=pc.getName();
        Side s=Side.SELL;
        int q=10;
        int qf=2;
        int p=50;
        int sp=70;
        int pr=50;
        int t=60;
        int sq=8;
        int ef=0;
        int xf=0;
        int pl=0;
        int eu=16;
        int st=8;
        if(loadAccount(cc,lg)==null)return;
        Contract contract=loadContract(c,cc,lg);
        if(contract==null)return;
        PriceSnapshot snap=loadRange(s,contract,cc,lg);
        if(snap==null)return;
        // For SELL the limit price is the displayed ask plus p ticks: ask 80.00, tick 0.01 and p
        // 50 give 80.50. A BUY would use the bid minus p ticks.
        CVSOrder order=placeOrder(s,q,contract,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*p:snap.getDisplayAsk()+contract.getTickSize()*p,cc,lg);
        if(order==null)return;
        order=fillOrder(order,qf,cc,lg);
        pause();
        if(order==null)return;
        // For SELL the stop is the bid plus sp ticks and the target is the bid minus pr ticks,
        // both taken from the snapshot read before placing.
        OcoTimedBracketExit desc=createStandardDescriptor(order,s==Side.BUY?snap.getDisplayAsk()-contract.getTickSize()*sp:snap.getDisplayBid()+contract.getTickSize()*sp,s==Side.BUY?snap.getDisplayAsk()+contract.getTickSize()*pr:snap.getDisplayBid()-contract.getTickSize()*pr,t);
        if(desc==null)return;
        OrderContingency contingency=attachContingency(desc,order,cc,lg);
        if(contingency==null)return;
        // After the fill, q minus qf leaves 10 − 2 = 8 lots open, so sq is 8 and eu is twice that,
        // 16. The fifth argument is pl + st, 0 + 8.
        if(!verifyEntryAndExit(contingency,sq,ef,xf,pl+st,eu,cc,lg))return;
        succeed("passed");
    }
}
