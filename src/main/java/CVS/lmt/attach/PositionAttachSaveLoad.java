/*
 * Places a sell entry far above the ask, fills all of it, and builds a split-bracket exit from the
 * same price snapshot. It then attaches that exit to the position found for the filled order. The
 * attached contingency is checked, saved to an XmlNode, reloaded against the same filled order,
 * and checked again with the same expected counts. Each helper reports failure as null or false,
 * and execute then returns at once, so succeed is reached only when every step has passed.
 */
package CVS.lmt.attach;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * This attempts to create a exit contingency and attach
 * to an filled position, then saves and reloads it.
 */
public class PositionAttachSaveLoad extends SplitBracketExitScenario {

    /**
     * Registers the scenario title and the readable step list with the base class; execute below
     * does not read these strings.
     */
    public PositionAttachSaveLoad() {
        super("POS - C - attach to a position, save, load");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +5");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (2 + 3)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Load");
        addStep("Verify: Buy 5 placed (2 + 3)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
    }

    /**
     * Each stage needs the result of an earlier one: the contract and snapshot for prices, the
     * filled order for the descriptor and the position lookup, and the saved XML for the reload.
     * The early returns keep later stages from running without that data.
     */
    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger) {
        final String SYMBOL = "ECL1-";
        final Contract CONTRACT = OrderSlotRegistry.getInstance().getPrimary();
        // Uses the registry's primary contract name when one is set, otherwise the literal symbol;
        // either name is then resolved through loadContract.
        final String contractName = CONTRACT != null ? CONTRACT.getName() : SYMBOL;
        final Side ENTRY_SIDE = Side.SELL;
        final int ENTRY_QUANTITY = 5;
        final int ENTRY_FILL_QUANTITY = 5;
        // Offset for the entry price; for a SELL it is added to the ask, so with ask 50.00 and
        // tick 0.01 the order is priced at 51.00.
        final int ENTRY_PRICE_TICKS = 100;
        
        // Exit offsets are taken from the same snapshot: for a SELL the stop is bid + 120 ticks
        // and the two profit targets are bid - 100 and bid - 120 ticks. With bid 49.99 and tick
        // 0.01 that gives 51.19, 48.99 and 48.79.
        final int STOP_LOSS_TICKS = 120;
        final int PROFITABLE_EXIT_TICKS1 = 100;
        final int PROFITABLE_EXIT_TICKS2 = 120;
        
        // These are the expected counts after the attach: nothing left to place on the entry, all
        // 5 entry units filled, and no exit fills yet.
        final int FILLED_ENTRY_PLACED = 0;
        final int FILLED_ENTRY_FILLED = ENTRY_FILL_QUANTITY;
        final int FILLED_EXIT_FILLED = 0;
        // Both verify calls add FILLED_EXIT_PLACED to FILLED_EXIT_PLACED2, so the expected
        // placed-exit total is 5 + 5 = 10.
        final int FILLED_EXIT_PLACED = ENTRY_FILL_QUANTITY;
        
        final int FILLED_ENTRY_FILLED2 = 0;
        final int FILLED_EXIT_PLACED2 = ENTRY_QUANTITY;
        
        // create
        if (loadAccount(controller, logger) == null)
            return;
        
        final Contract contract = loadContract(contractName, controller, logger);
        if (contract == null)
            return;
        
        // load range for entry, get the UNFILLED order
        final PriceSnapshot range = loadRange(ENTRY_SIDE, contract, controller, logger);
        if (range == null)
            return;
        
        // The price depends on the side: a BUY would sit ENTRY_PRICE_TICKS below the bid, while a
        // SELL sits that far above the ask.
        final CVSOrder unfilledOrder = placeOrder(ENTRY_SIDE, ENTRY_QUANTITY, contract, ENTRY_SIDE == Side.BUY ? range.getDisplayBid() - contract.getTickSize() * ENTRY_PRICE_TICKS : range.getDisplayAsk() + contract.getTickSize() * ENTRY_PRICE_TICKS, controller, logger);
        if (unfilledOrder == null)
            return;
        
        // fill the entry
        final CVSOrder filledOrder = fillOrder(unfilledOrder, ENTRY_FILL_QUANTITY, controller, logger);
        if (filledOrder == null)
            return;
        
        // generate attach
        final OcoSplitBracketExit descriptor = createStandardDescriptor(filledOrder,
                ENTRY_SIDE == Side.BUY ? range.getDisplayAsk() - contract.getTickSize() * STOP_LOSS_TICKS : range.getDisplayBid() + contract.getTickSize() * STOP_LOSS_TICKS,
                ENTRY_SIDE == Side.BUY ? range.getDisplayAsk() + contract.getTickSize() * PROFITABLE_EXIT_TICKS1 : range.getDisplayBid() - contract.getTickSize() * PROFITABLE_EXIT_TICKS1,
                ENTRY_SIDE == Side.BUY ? range.getDisplayAsk() + contract.getTickSize() * PROFITABLE_EXIT_TICKS2 : range.getDisplayBid() - contract.getTickSize() * PROFITABLE_EXIT_TICKS2);
        if (descriptor == null)
            return;
        
        pause();
        
        // Looks up positions from the filled order. The cast below assumes the first element is a
        // FilledOrder, and that element becomes the attach target.
        final ObjectList positions = fetchPositions(filledOrder, controller, logger);
        if (positions == null)
            return;
        
        final OrderContingency contingency = attachContingency(descriptor, (FilledOrder)positions.first(), controller, logger);
        if (contingency == null)
            return;
        
        // verify
        if (!verifyEntryAndExit(contingency, FILLED_ENTRY_PLACED, FILLED_ENTRY_FILLED, FILLED_EXIT_FILLED, FILLED_EXIT_PLACED + FILLED_EXIT_PLACED2, FILLED_ENTRY_FILLED2, controller, logger))
            return;
        
        // save and reload
        final XmlNode save = saveContingency(contingency, controller, logger);
        if (save == null)
            return;
        
        pause();
        pause();
        
        // Rebuilds the contingency from the saved XML and passes the original filled order, so the
        // reloaded copy is tied to the same position. It is verified with exactly the same
        // expected values as the first check.
        final OrderContingency contingency2 = loadContingencyForOrder(save, filledOrder, controller, logger);
        if (contingency2 == null)
            return;
        
        pause();
        
        // verify again
        if (!verifyEntryAndExit(contingency2, FILLED_ENTRY_PLACED, FILLED_ENTRY_FILLED, FILLED_EXIT_FILLED, FILLED_EXIT_PLACED + FILLED_EXIT_PLACED2, FILLED_ENTRY_FILLED2, controller, logger))
            return;
        
        // Reached only when every earlier step has succeeded.
        succeed("passed");
    }
}
