/*
 * Rolls positions over to new orders and places them, with dialogs on the way. perform settles the
 * preview mode and title, applies the entire-book and frame checks, and calls rollOver. rollOver
 * confirms give-up fills, prepares the event source and filters flagged orders, then hands over to
 * rollOverPositions. An empty list shows a message, and a single position goes through rollSingle.
 * Several positions go through an optional preview or direct ticket building, an optional review,
 * a fat-finger check, and placement split between the paper and live books. Each dialog runs
 * through ThreadSupport.invokeAndWait and reports back in a shared RolloverResult, so the calling
 * thread blocks until the user answers.
 */
package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PendingOperation;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.clearing.firms.GiveUpManager;
import CVS.orderentry.watermark.FrameManager;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.awt.Component;

/**
 * Listener result codes used here are 1 for success and 2 for failure or refusal; the float is 0.0
 * when refused before any work and 1.0 once the work has been attempted.
 */
public class RolloverAction extends OrderAction
{
	/**
	 * Message bundle component, also read by NoPositionTask and RolloverRejectedTask.
	 */
	final static String COMPONENT_NAME = "OrderEntry";

	/**
	 * The positions to roll over
	 */
	private ObjectListView positions;

	private PreviewMode rolloverMode;

	private OrderEvent eventSource;

	private String title;

	/**
	 * Read by rollSingle for OrderFactory.buildRollover and by RolloverOpenTask for the preview
	 * dialog, which is why it is package-private.
	 */
	Contract marketData;

	/**
	 * @param positions the positions to rollover
	 * @param md the market data used in dialog
	 * @param rolloverMode the rollover mode
	 * @param title for preview order dialog
	 * @param eventSource the order event source
	 */
	public RolloverAction(ObjectListView positions, Contract md, PreviewMode rolloverMode, String title,
	        OrderEvent eventSource) {
        super("Rollover");

        this.positions = positions;
		this.marketData = md;
        this.rolloverMode = rolloverMode;
        this.title = title;
        this.eventSource = eventSource;

		// The mode may be replaced here according to the event source, before perform applies its
		// own defaults.
		this.rolloverMode = OrderUtils.enforceOrderPreview(this.rolloverMode, this.eventSource, "OffsetAction");

    }

	@Override
    public Object perform(ResultListener listener) {
		// A null mode and CUSTOM both end up as the configured place-order mode, so later steps
		// never see CUSTOM unless getPlaceOrderMode returns it.
		if( rolloverMode == null )
			rolloverMode = PreviewMode.CUSTOM;

		if( rolloverMode == PreviewMode.CUSTOM )
			rolloverMode = OrderUtils.getPlaceOrderMode();


		if( title == null )
			title = Messages.getMessage( COMPONENT_NAME, "id_rollover");

		// The entire-book restriction applies only to more than one position with an event source
		// present; when it fails, the listener gets code 2 with 0.0 and nothing is built.
		boolean isMulti = positions != null && positions.size() > 1;
		if( eventSource != null && isMulti &&
				!OrderUtils.checkEntireBookRestriction(eventSource.getAccount()) )
		{
			if( listener != null )
				listener.onResult( new ActionResult( this, 2, 0.0F, null ) );
			
			return null;
		}

		// When orders may not be placed, perform returns without telling the listener.
		if (!FrameManager.getInstance().canPlaceOrders())
			return null;

		// A null positions list skips the rollover, and the listener then gets code 2 with 1.0.
		boolean success = false;
	    if( positions != null )
	    	success = rollOver(rolloverMode, positions, title, eventSource);

        if( listener != null )
		{
			ActionResult ar = new ActionResult( this, success ? 1 : 2, 1.0F, null );
			listener.onResult( ar );
		}

		return null;
    }

	/**
	 * Returns false when give-up confirmation is declined, when rollOverPositions fails, or when
	 * any Throwable is caught; a caught Throwable is reported rather than rethrown.
	 */
	private boolean rollOver(PreviewMode rolloverMode,
							 ObjectListView positions,
							 String title,
							 OrderEvent eventSource)
	{
		try
		{
			boolean isDepositRollover = false;

			// A deposit rollover is exactly one position that is a FilledOrder with both a give-up
			// firm id and a give-up account. For it the give-up confirmation is skipped; any other
			// selection must be confirmed by confirmGiveUpFills.
			if( GiveUpManager.getInstance().isEnabled() && positions != null )
			{
				if( positions.size() == 1 && positions.first() instanceof FilledOrder )
				{
					FilledOrder fill = (FilledOrder)positions.first();
					if(fill.getGiveupFirmId() != null && fill.getGiveupAccount() != null)
						isDepositRollover = true;
				}

				if( !isDepositRollover )
				{
					boolean ok =  GiveUpFills.confirmGiveUpFills("OffsetAction", rolloverMode, positions);
					if( !ok )
						return false;
				}
			}

			// When present, the event source is marked quiet and pending and given the full,
			// unfiltered list before any order is built.
			if( eventSource != null )
			{
				eventSource.setQuiet(true);
				eventSource.setPending(true);
				eventSource.setPayload(positions);
			}

			// Flagged orders are filtered out of a new list whose view is rolled. The event source
			// keeps the unfiltered list, and the new list is released once rollOverPositions
			// returns.
			ObjectList slotPositions = OrderUtils.filterFlaggedOrders(positions);
			boolean success = rollOverPositions(rolloverMode, slotPositions.getView(), eventSource, title, isDepositRollover);
			slotPositions.release();

			return success;

	    }catch( Throwable th )
	    {
		    ErrorReporter.report(th, RolloverAction.class, "exception for rollover action");
	    }

		return false;
    }

	private boolean rollOverPositions(PreviewMode rolloverMode,
									  ObjectListView positions,
									  OrderEvent eventSource,
									  String title,
									  boolean isDepositRollover)
	{
		// Nothing left after filtering: the message is queued without waiting, and false is
		// returned.
		if( positions.size() < 1 )
		{
			showNoPosition(title);
			return false;
		}

		boolean succeed = true;
        boolean reviewOrders = (Boolean) OrderEntrySettings.getInstance().getValue("Show order review dialog");
        // With several positions, a single position whose book adapter supports the open/close
        // position type for its contract rejects the whole batch. Books without features are
        // skipped. For example, with three positions where only the second book supports it, the
        // rejection dialog is shown and false is returned.
        if( positions.size() > 1 )
		{
			boolean rejectRollover = false;
			for(int i=0; i<positions.size(); i++)
			{
				OrderEntry oe = (OrderEntry)positions.get(i);

				AdapterFeatures features = OrderEntryAPI.getInstance().getBookState(oe.getAccount().getSettings()).getFeatures();
				if( features == null )
					continue;

				if( features.isOpenClosePositionTypeSupportedFor(oe.getPrice()))
					rejectRollover = true;
			}

			if( rejectRollover )
			{
				showMultipleRejected();
				return false;
			}
		}

	    // A single position is rolled with buildRollover and marketData, and skips the preview,
	    // review, fat-finger and paper/live steps below.
	    if( positions.size() == 1 )
	    {
		    boolean success = rollSingle(rolloverMode, positions, eventSource, isDepositRollover, reviewOrders);
		    return success;
	    }

        Object ticketDialog = null;

        // For ORDER_TICKET or PREVIEW, the preview dialog supplies the selected previews.
        // Otherwise each OrderEntry is turned into a ticket with buildOrder and paired with its
        // account. Either way, positions holds TicketAccountPair items from here on, and the loop
        // at 283 depends on that.
        boolean doClientProcess = rolloverMode == PreviewMode.ORDER_TICKET ||
        		rolloverMode == PreviewMode.PREVIEW;

        // Let the user preview the rollover orders in a popup before they are placed
        if( doClientProcess )
        {
            // If the preview dialog is not built, the task never writes the result, success stays
            // false and the rollover stops.
            RolloverResult res = openPositionsAsync(positions, title);
            succeed = res.success;
            if( !succeed )
                return false;

            positions = res.positions;
        }
        else
        {
        	ObjectList pairs = new ObjectList();
            for(int i=0; i<positions.size(); i++)
            {
                OrderEntry oe = (OrderEntry)positions.get(i);

                MultiLegOrder ticket = OrderFactory.buildOrder(oe, (byte) 1 );
                pairs.add(new TicketAccountPair(ticket, oe.getAccount()));
            }

            positions = pairs.getView();
        }

        // The review dialog may hand back a different list of orders, which then replaces
        // positions for the fat-finger check and placement.
        if (reviewOrders)
        {
            RolloverResult res = prepareSubmission(positions);
            succeed = res.success;
            if( !succeed )
                return false;
            
            positions = res.positions;
        }

		// The fat-finger check is skipped only in NO_GUI mode. It is cumulative across all
		// tickets, and its parent component comes from the event source when there is one.
		if( PreviewMode.NO_GUI != rolloverMode )
		{
		    RolloverResult ffRes = checkFatFinger(eventSource != null ? eventSource.getParent() : null, positions, true);
		    if( !ffRes.success )
		        return false;
		}

		// Accounts whose descriptor mode is PAPER go to the paper book; every other mode is
		// treated as live.
		ObjectList paperTicketPairs = new ObjectList();
	    ObjectList liveTicketPairs = new ObjectList();
	    for( TicketAccountPair ticketPair : (Iterable<TicketAccountPair>) positions )
		{
			if( ticketPair.getAccount().getDescriptor().getOrder() == TradingMode.PAPER )
				paperTicketPairs.add(ticketPair);
			else
				liveTicketPairs.add(ticketPair);
		}

	    // Live orders are placed before paper orders. succeed is threaded through both calls, so a
	    // failure in either leaves the overall result false.
	    if( liveTicketPairs.size() > 0 )
			succeed = rollToLive(eventSource, liveTicketPairs.getView(), succeed);

	    liveTicketPairs.release();

	    if( paperTicketPairs.size() > 0 )
			succeed = rollToPaper(eventSource, paperTicketPairs.getView(), succeed);

	    paperTicketPairs.release();

	    return succeed;
    }

    /**
     * Blocks until the review dialog closes. result.positions is filled in first because
     * RolloverSubmitTask reads its input from there and then overwrites it.
     */
    private RolloverResult prepareSubmission(ObjectListView positions)
    {
        RolloverResult result = new RolloverResult();
        result.positions = positions;
        ThreadSupport.invokeAndWait(new RolloverSubmitTask(result));

        return result;
    }

    /**
     * Blocks until the preview task finishes; success starts false, so a dialog that was not built
     * counts as a refusal.
     */
    private RolloverResult openPositionsAsync(final ObjectListView positions, final String title)
    {
        RolloverResult result = new RolloverResult();
        ThreadSupport.invokeAndWait(new RolloverOpenTask(this, positions, title, result));

        return result;
    }

    @Override
    public String toString() {
    	StringBuffer buff = new StringBuffer();

    	buff.append(getName()).append("[");
    	buff.append("actionNr= ");
    	buff.append(getActionId());
    	buff.append("; ");

    	buff.append("positions= ");
    	buff.append(positions);
    	buff.append("; ");

    	buff.append("eventSource= ");
    	buff.append(eventSource);
    	buff.append("; ");

    	buff.append("]");

    	return buff.toString();
    }

	/**
	 * With no paper book the orders are not placed and succeed is returned unchanged. When
	 * placement returns any results, succeed becomes false if showErrors reports a failure.
	 */
	private boolean rollToPaper(OrderEvent eventSource, ObjectListView ticketPairs, boolean succeed)
	{
		Account paperBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
		if( paperBook != null )
		{
			ObjectListView results = paperBook.getOrdersManager().
					placeOrderList(ticketPairs, eventSource, null);

			if( results != null && results.size() > 0 )
				succeed = showErrors(results) && succeed;
		}
		return succeed;
	}

	/**
	 * Same as rollToPaper for the live book: with no live book nothing is placed and succeed is
	 * returned unchanged.
	 */
	private boolean rollToLive(OrderEvent eventSource, ObjectListView ticketPairs, boolean succeed)
	{
		Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
		if( liveBook != null )
		{
			ObjectListView results = liveBook.getOrdersManager().
					placeOrderList(ticketPairs, eventSource, null);

			if( results != null && results.size() > 0 )
				succeed = showErrors(results) && succeed;
		}
		return succeed;
	}

	/**
	 * Waits for the rejection dialog, unlike showNoPosition, which may return before its window
	 * appears.
	 */
	private void showMultipleRejected() {
		ThreadSupport.invokeAndWait(new RolloverRejectedTask(this));
	}

	private void showNoPosition(final String msg_title) {
		ThreadSupport.invokeNowOrLater(new NoPositionTask(this, msg_title));
	}

	/**
	 * Replaces the event source payload with the single entry. Returns false only when
	 * buildRollover gives null or the give-up fill check fails. Otherwise it returns true once the
	 * orders are handed on, whatever their later outcome.
	 */
	private boolean rollSingle( PreviewMode rolloverMode, ObjectListView positions, OrderEvent eventSource,
	                         boolean isRoloverToGiveUp, boolean reviewOrders) {
		OrderEntry oe = (OrderEntry)positions.first();
		if( eventSource != null )		eventSource.setPayload(oe);

		MultiLegOrder ticket01 = OrderFactory.buildRollover( oe, marketData );
		if( ticket01 == null )
			return false;

		// With give-up enabled, a deposit rollover keeps the give-up, and is checked with
		// checkGiveUpFill only when the ticket has a give-up account and the entry is a
		// FilledOrder.
		if( GiveUpManager.getInstance().isEnabled() )
		{
			if( !isRoloverToGiveUp )
			{
				// rollover to the same firm: get rid of give up
				ticket01.removeAccount(OrderFeature.GIVE_UP);
				ticket01.setStagingId(null);
			    ticket01.setExternalRef(null);
			}
			else if( ticket01.hasAccount( OrderFeature.GIVE_UP ) && oe instanceof FilledOrder )
			{
				boolean ok =  GiveUpFills.checkGiveUpFill("RolloverAction", (FilledOrder)oe);
				if( !ok )
					return false;
			}
		}

	    // A multi-leg rollover is split into one order per leg. A single-leg ticket is wrapped in
	    // a PendingOperation and submitted as one action in the current mode.
	    if( ticket01.getLegCount() > 1 )
	    {
	    	// reviewOrders is passed as setActivate, so enabling review sends the legs through
	    	// ActivationContingency instead of direct submission.
	    	placeLegOrders(ticket01, oe.getAccount(), eventSource, reviewOrders);
	    }
	    else
	    {
	    	PendingOperation po = new PendingOperation( ticket01, (byte) 8, oe );

		    Action2 ca = OrderActionFactory.createAction(rolloverMode, oe.getAccount(), ticket01, po, eventSource);
		    OrderEntryAPI.getInstance().getSession().submit(ca, null);
	    }

	    return true;
    }

	/**
	 * success starts true and stays true when the feature is unavailable, the setting is off, the
	 * list is null or empty, or an exception is caught and reported. For example, with protection
	 * on and two valid pairs, the result is whatever confirmFatFinger returns for both tickets
	 * together.
	 */
	private RolloverResult checkFatFinger(Component parent, ObjectListView ticketPairs, boolean cumulative) {
		RolloverResult res = new RolloverResult();
		res.success = true;

		try
		{
			if (!OrderEntrySettings.getInstance().isFatFingerAvailable())
		        return res;

			boolean canConfirmFF =
					(Boolean) OrderEntrySettings.getInstance().getValue("Fat Finger protection");
			if( !canConfirmFF )
				return res;

			if( ticketPairs == null || ticketPairs.size() == 0 )
				return res;

			// Null pairs and pairs missing a ticket or account are skipped, so confirmFatFinger
			// may get fewer entries than ticketPairs holds.
			ObjectList assocArr = new ObjectList(ticketPairs.size());
			for( TicketAccountPair ticketPair : (Iterable<TicketAccountPair>) ticketPairs)
			{
				if( ticketPair == null )
					continue;

				AccountDescription ad = ticketPair.getAccount();
				MultiLegOrder ticket = ticketPair.getTicket();

				if( ticket == null || ad == null )
					continue;

				assocArr.add(new Pair2(ad.getDescriptor(), ticket));
			}

			res.success = OrderUtils.confirmFatFinger(parent, this, assocArr, cumulative);
			assocArr.release();

	    }catch( Throwable th )
	    {
		    ErrorReporter.report(th, RolloverAction.class, "exception for Fat Finger check in OffsetAction");
	    }

		return res;
    }

	/**
	 * An entry counts as an error only if it is non-null, not empty, has no order id string and
	 * has a message. For example, with one placed order carrying an id and one carrying only a
	 * message, the result is false and the text holds one error block.
	 */
	private boolean showErrors(ObjectListView orderPlacedInfos) {
    	boolean success = true;

    	try
		{
	        if (orderPlacedInfos != null && orderPlacedInfos.size()>0 )
	        {
	            // The builder comes from a pool and goes back to it after use. The error popup is
	            // shown only if at least one error block was written.
	            StringBuilder errMSG = StringBuilderPool.borrow();

				for( int i=0; i<orderPlacedInfos.size(); i++ )
	            {
					OrderPlacedInfo orderPlaced = (OrderPlacedInfo) orderPlacedInfos.get(i);
					if( orderPlaced == null ||
							orderPlaced.isEmpty() ||
							orderPlaced.getOrderIdStr() != null ||
							orderPlaced.getMessage() == null )
	                    continue;

	                success = false;
					
	                if( orderPlaced.getTicket() != null )
	                {
	                	errMSG.append( OrderTextFormatter.describeTicket( orderPlaced.getTicket()) );
	                	errMSG.append('\n');
	                }

	                if( orderPlaced.getAccountDescriptor() != null  )
	                {
	                    String acctId = orderPlaced.getAccountDescriptor().getId();
	                    String acctName = orderPlaced.getAccountDescriptor().getName();

	                    if( acctId != null )
	                    {
	                        errMSG.append(Messages.getMessage(COMPONENT_NAME, "Account"));
	                        errMSG.append(" #").append(acctId).append('\n');
	                    }

	                    if( acctName != null && acctName.trim().length() > 0 )
	                    {
	                        errMSG.append(Messages.getMessage(COMPONENT_NAME, "Account name"));
	                        errMSG.append(": ").append(acctName).append('\n');
	                    }
	                }

	                errMSG.append(Messages.getMessage("General", "Error")).append(": ");
	                errMSG.append(orderPlaced.getMessage()).append('\n').append('\n');
	            }

	            if( errMSG.length() > 0 )
	            {
	                String s = errMSG.toString();
	                OrderEntryNotificator.getInstance().showError(s);
	            }

	            StringBuilderPool.recycle(errMSG);
	        }

		}catch( Throwable th )
		{
			ErrorReporter.report(th, getClass(), "Rollover - display error if needed");
		}


    	return success;
	}

	/**
	 * Each leg becomes a day market order (NaN prices) for the leg quantity in the same account,
	 * and legs whose order comes back null are dropped. With setActivate, ActivationContingency is
	 * queued on the UI thread; otherwise the list is submitted at once in CUSTOM mode. Exceptions
	 * are reported, not rethrown.
	 */
	private void placeLegOrders(final MultiLegOrder legTicket, AccountDescription account,
	                         OrderEvent eventSource, boolean setActivate )
	{
		try
		{
		    ObjectList ticketPairs = new ObjectList( legTicket.getLegCount() );

			for( int i=0; i < legTicket.getLegCount(); i++ )
			{
				Side inst = legTicket.getLegInstrument(i);
				Contract md =  legTicket.getLegSecurity(i);

				int qty = legTicket.getLegQuantity(i);

				MultiLegOrder ticket = OrderEntryFactory.buildDayOrder(account, inst, qty, md,
				        Double.NaN, OrderType.MKT, Double.NaN);

		        if (ticket != null)
		            ticketPairs.add(new TicketAccountPair(ticket, account));
			}

		    if( setActivate )
				ThreadSupport.invokeNowOrLater( new ActivationContingency(this, ticketPairs.getView(), eventSource) );
			else
				submitOrders(PreviewMode.CUSTOM, ticketPairs.getView(), eventSource);

			
		}catch( Exception ex )
		{
			ErrorReporter.report(ex, getClass(), "Rollover - place leg orders");
		}

	}


	/**
	 * Builds a single action for the whole list with no pending operation, and submits it to the
	 * session without a listener.
	 */
	void submitOrders(PreviewMode mode, ObjectListView ticketPairs, OrderEvent eventSource) {
		OrderEntryAPI instance = OrderEntryAPI.getInstance();
        Action2 ca = OrderActionFactory.createAction(mode, ticketPairs, (PendingOperation) null, eventSource);
        instance.getSession().submit(ca, null);
	}

	/**
	 * Compares each contract name with the first one; a one-element list gives true. Any
	 * exception, such as from a null list, is reported and gives false.
	 */
	public static boolean hasSameInstrument(ObjectListView list) {
		try
		{
			OrderEntry tf01 = (OrderEntry)list.first();
			Contract md = tf01.getPrice();

			for( int i=1; i<list.size(); i++ )
			{
				OrderEntry tf02 = (OrderEntry)list.get(i);
				Contract md02 = tf02.getPrice();
                
				if( !md.getName().equals(md02.getName()) )
					return false;
			}

			return true;

		}catch( Throwable th )
		{
			ErrorReporter.report(th, RolloverAction.class, "has same instrument");
		}

		return false;
    }

}
