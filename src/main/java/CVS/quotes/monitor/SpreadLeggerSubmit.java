package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.SpreadDefaults;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.order.algo.AbstractOrder;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Finishes a spread legger order built by SpreadLeggerOrder.submitOrder. prepare may show a
 * confirmation window and records whether to send, doWork sends the contingency to the server only
 * if that flag was set, and complete does nothing. With preview on, the order returned by the
 * window replaces the built one in the submitter. With remembered quantities, the confirmed
 * per-level quantities are also saved per contract in SpreadDefaults, where submitOrder reads them
 * back the next time. Without preview the order is sent as built and nothing is saved.
 */
class SpreadLeggerSubmit extends LargeOperation
{
    /**
     * Starts false, so doWork sends nothing unless prepare has run and set it.
     */
    private boolean submitted;

    final OrderContingency orderSubmitter;
    final AbstractOrder order;
    final boolean preview;
    final boolean rememberQuantities;
    final AccountDescription placement;
    final Contract contract;

    SpreadLeggerSubmit(final SpreadLeggerOrder owner, final boolean preview, final AbstractOrder order,
        final AccountDescription placement, final OrderContingency orderSubmitter, final boolean rememberQuantities,
        final Contract contract)
    {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.preview = preview;
        this.order = order;
        this.placement = placement;
        this.orderSubmitter = orderSubmitter;
        this.rememberQuantities = rememberQuantities;
        this.contract = contract;
    }

    @Override
    public void prepare()
    {
        if(preview)
        {
            final OrderState state = new OrderState();
            state.setFinished(true);
            final ContingencyEntryPanel orderHandler = OrderHandlerFactory.createOrderHandler(order, false, state);
            final ContingencyEditorWindow previewWindow = new ContingencyEditorWindow(placement.getDescriptor(), orderHandler, false);
            previewWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), OrderType.SPREAD_LEGGER.getDescription(), true);
            // Any outcome other than confirmation leaves submitted false and the order unsent.
            this.submitted = previewWindow.isConfirmed();

            if(this.submitted)
            {
                final AbstractOrder submittedOrder = previewWindow.getOrder();
                // The window's order may carry the user's edits, so it replaces the built order in
                // the submitter.
                orderSubmitter.applyEdit(submittedOrder);

                // If remember quantities, then get the quantities and store them.
                if(rememberQuantities)
                {
                    final ObjectList quantities = new ObjectList();
                    final ObjectList incrementalQuantities = new ObjectList();
                    final ObjectList minQuantities = new ObjectList();

                    // Levels are numbered from 1 in the order fields, so loop index i maps to
                    // level i + 1; with 3 levels, fields 1, 2 and 3 are read.
                    final int numberOfLevels = ((Integer) submittedOrder.getField(OrderParameter.NUMBER_OF_LEVELS)).intValue();

                    for(int i = 0; i < numberOfLevels; ++i)
                    {
                        final int levelIndex = i + 1;
                        quantities.add(((Integer) submittedOrder.getField(OrderParameter.withIndex(OrderParameter.QUANTITY, levelIndex))).intValue());
                        incrementalQuantities.add(((Integer) submittedOrder.getField(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, levelIndex))).intValue());
                        minQuantities.add(((Integer) submittedOrder.getField(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, levelIndex))).intValue());
                    }

                    // Stored per contract; submitOrder uses entry i of each list for level i + 1
                    // when a list has at least i + 1 entries.
                    final SpreadDefaults spreadDefaults = SpreadDefaults.getInstance();
                    spreadDefaults.setQuantities(contract, quantities.getView());
                    spreadDefaults.setIncrementalQuantities(contract, incrementalQuantities.getView());
                    spreadDefaults.setMinQuantities(contract, minQuantities.getView());
                }
            }
        }
        else
        {
            // Without preview the built order goes out as it is and no quantities are remembered.
            this.submitted = true;
        }
    }

    @Override
    public void doWork()
    {
        if(!submitted)
            return;

        final OrderEntryAPI server = OrderEntryAPI.getInstance();
        // Sends with the trading mode current at send time, tagged with the origin text.
        server.updateOrder(orderSubmitter, OrderEntryController.getInstance().getTradingMode(), "created from QM-SpreadLegger");
    }

    @Override
    public void complete()
    {
    }
}
