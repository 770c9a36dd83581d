/*
 * Sells 12, fills 7, reprices the order and attaches a stop, target and timed-exit descriptor with
 * a 10-second window. It then fills the remaining 5 and waits for the window to pass, expecting
 * entry and exit fills of 5 and a COMPLETE_FILLED state. The counts are checked twice: the set
 * ending in 0 before the second fill and the set ending in 1 after it. The values ending in c are
 * checked after the wait. Any null or false helper result returns early without succeed.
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
 * AttachReplacedCompleteFillTest
 * - Place Sell 12 and fill 7, then replace price
 * - Attach OCO + TIMED and completely fill source, then allow TIMED to trigger
 */
public class AttachReplacedCompleteFillTest extends BracketExitScenario {

    public AttachReplacedCompleteFillTest() {
        super("LMT - E - attach to replaced partial filled order, completelly fill source, activate timed");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +7");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        addStep("Verify: Buy 20 unplaced (10 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 5 unplaced");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 10 seconds");
        addStep("Timed filled: +5");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String c="ECL1-"; Contract pc=OrderSlotRegistry.getInstance().getPrimary(); if(pc!=null)c=pc.getName();
        Side s=Side.SELL;
        int q=12;
        int qf=7;
        int sf=5;
        int p=50;
        int pr=55;
        int sp=70;
        int tp=50;
        int t=10;
        // Before the second fill, 12 − 7 = 5 lots are open, so sq0 and st0 are 5 and xu0 is twice
        // that, 10.
        int sq0=5;
        int ef0=0;
        int xf0=0;
        int pl0=0;
        int xu0=10;
        int st0=5;
        // sf equals the 5 open lots. After the second fill the entry is expected to show 5 filled,
        // 5 placed and 5 unplaced, with the stop count still at 5.
        int sq1=5;
        int ef1=5;
        int xf1=0;
        int pl1=5;
        int xu1=5;
        int st1=5;
        int efc=5;
        int exc=5;
        if(loadAccount(cc,lg)==null)return;
        Contract contract=loadContract(c,cc,lg);
        if(contract==null)return;
        PriceSnapshot snap=loadRange(s,contract,cc,lg);
        if(snap==null)return;
        CVSOrder order=placeOrder(s,q,contract,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*p:snap.getDisplayAsk()+contract.getTickSize()*p,cc,lg);
        if(order==null)return;
        // pause runs before the null check, so the scenario still waits when the fill helper
        // returns null.
        order=fillOrder(order,qf,cc,lg); pause(); if(order==null)return;
        order=replaceOrderPrice(order,s==Side.BUY?snap.getDisplayBid()-contract.getTickSize()*pr:snap.getDisplayAsk()+contract.getTickSize()*pr,cc,lg);
        if(order==null)return; pause();
        OcoTimedBracketExit desc=createStandardDescriptor(order,s==Side.BUY?snap.getDisplayAsk()-contract.getTickSize()*sp:snap.getDisplayBid()+contract.getTickSize()*sp,s==Side.BUY?snap.getDisplayAsk()+contract.getTickSize()*tp:snap.getDisplayBid()-contract.getTickSize()*tp,t);
        if(desc==null)return;
        OrderContingency contingency=attachContingency(desc,order,cc,lg);
        if(contingency==null)return;
        if(!verifyEntryAndExit(contingency,sq0,ef0,xf0,pl0+st0,xu0,cc,lg))return;
        order=fillOrder(order,sf,cc,lg);
        pause();
        if(order==null)return;
        if(!verifyEntryAndExit(contingency,sq1,ef1,xf1,pl1+st1,xu1,cc,lg))return;
        // t is both the descriptor's last argument and the wait length, so changing it moves the
        // timed window and the wait together. No margin is added beyond t seconds.
        waitSeconds(t,cc,lg);
        if(!verifyEntryFilled(contingency,efc,cc,lg))return; if(!verifyExitFilled(contingency,exc,cc,lg))return; if(!verifyStatus(contingency,OrderState2.COMPLETE_FILLED,cc,lg))return;
        succeed("passed");
    }
}
