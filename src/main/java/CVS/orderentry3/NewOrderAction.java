/*
 * Turns a menu command and a selected item into new contingency orders and sends them on for
 * creation. handleNewOrder maps the command text to a built-in order type with toOrderType, or to
 * a named template with findOrderDefinition. Net positions given an exit or OCO command go through
 * a selection dialog and the contingency editor, and are then applied by an ApplyOrdersTask
 * submitted to the "OE" context. Other selections are expanded by buildOrders and createOrder into
 * contingencies. These go straight to updateContingencies for template commands, or to an
 * EditOrdersTask with a prefilled OrderState otherwise. applyAttachments copies an edited order
 * onto contingencies and fans it out across the members of a group account.
 */
package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.orderentry.ItemsChooser;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.entry2.OrderAction;
import CVS.q.u.H.listener.Result;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.BuySellOrder;
import CVS.order.algo.OrderFactory;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.CollectionFilter;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Iterator;

/**
 * Action to create a one or more new orders and attach contingent attachments.
 * Creates an order intance of the proper type, sets the default attachment parameters
 * then invokes the edit.
 */
public class NewOrderAction extends LifecycleObject {

	/**
	 * Only the first call reaches the superclass; later calls return at once.
	 */
	@Override
	public void release() {
		if( isReleased2() )
			return;

		super.release();
	}

	/**
	 * Returns true once orders are queued or submitted. Returns false when nothing applies, the
	 * user cancels a dialog, or a template command has no account. The command must not be null,
	 * since toOrderType calls equals on it.
	 */
	public boolean handleNewOrder( String command, Result result, TradingMode context ) {
		final Object item = result.getValue();
		boolean status = true;
		StringBuffer messageText;
		OrderType type = null;

		// The result's type holds the account from the prompt or context; only the path after the
		// net-position branch uses it.
		AccountDescription account = result.getType();

		// type is null when the command names a template rather than a built-in order type.
		type = toOrderType( command );

		// A net position given an entry command skips this branch and falls through to buildOrders
		// below.
		if( item instanceof NetPosition && OrderType.isExitOrOco( type ) ) {
			NetPosition netPosition = (NetPosition)item;
			ObjectListView items;
			ObjectList selectedItems = new ObjectList();

			AccountDescription id = netPosition.getAccount();
			// The position's orders are collected only when its account is a trading account;
			// otherwise the list stays empty and the method returns false below.
			if( id != null && id.isTrading() )
				 selectedItems.addAll( netPosition.getOrders() );
			if( id instanceof AccountGroup2 ) {
				FeedSource feed = id.getProvider();
				// For a group account with no provider, or one that matches isQorOrQstFix, only
				// items whose own order account is trading are kept. For example, three orders
				// with one on a non-trading account leave two.
				if( feed==null || OrderEntryUtilities.isQorOrQstFix( feed ) ) {
					ObjectList openItems = new ObjectList( selectedItems.size() );
					for( int i=0; i<selectedItems.size(); i++) {
						OrderEntryItem orderItem = (OrderEntryItem)selectedItems.get( i );
						if( orderItem!=null && orderItem.getOrder()!=null ) {
							AccountDescription ad = orderItem.getOrder().getAccount();
							if( ad!=null && ad.isTrading() )
								openItems.add( orderItem );
						}
					}

					// The list is cleared and refilled in place so that selectedItems, which is
					// released on every exit, still owns the narrowed items; the temporary list is
					// released at once.
					selectedItems.clear();
					selectedItems.addAll( openItems.getView() );
					openItems.release();
				}
			}
			items = selectedItems.getView();
			if( items==null || items.size()==0 ) {
				selectedItems.release();
				return false;
			}

			// A single item skips the dialog and is used directly. With several items the user
			// picks a subset, and cancelling returns false.
			if( items.size()>1 ) {
				ItemsChooser dlg = new SelectContingencyDialog( this,
						"Select net open positions to apply contingency", items, true );
				dlg.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), "Attach Contingency", true );
				if( !dlg.isAccepted() ) {
					selectedItems.release();
					return false;
				}
				items = dlg.getSelectedItems();
			}

			// Accepting the dialog with nothing selected also ends here.
			if( items.size()==0 ) {
				selectedItems.release();
				return false;
			}

			// Call OrderFacotory to create a generic AbstractOrder that specifies attachment
			AbstractOrder editOrder = OrderFactory.createOrder( type );

			// Initialize the generic order with the common "template" attributes
			OrderState attachment = new OrderState();
			attachment.setPrice( netPosition.getQuantity() );
			// Prefills the editor with the side opposite the position's side and with the
			// position's order quantity.
			attachment.setInstrument( OrderEntryUtilities.getOppositeSide( netPosition.getSide() ) );
			attachment.setQuantity( netPosition.getOrderQuantity() );
			attachment.setQuantity( netPosition.getOrderQuantity() );

			// Creates the contingency editor, displays it and gets the user input back
			// as the template order.

			final ContingencyEntryPanel model = OrderHandlerFactory.createOrderHandler( editOrder, false, attachment );
			// isConfirmed is read right after showPopupTitled returns, so everything below depends
			// on the editor having been closed by then.
			ContingencyEditorWindow panel = new ContingencyEditorWindow( netPosition.getContract(), model, false );
			panel.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), type.getDescription(), true );

			// Proceed only if the user confirmed the editor
			if( !panel.isConfirmed() ) {
				selectedItems.release();
				return false;
			}

			// The order from the editor replaces the blank one from OrderFactory and becomes the
			// edit applied to each selected item.
			editOrder = panel.getOrder();
			
			// Use the generic order defined above as the base for all orders of this type. Then,
			// create contingency order for each selected item, and assign the common type
			// and updated data specified by the editor component, above.

			ObjectList contingencies = new ObjectList();
			// Each selected item is wrapped as a contingency of the chosen type. Items for which
			// wrap returns null are skipped, so the list can be shorter than the selection.
			for( OrderEntryItem nitem : (Iterable<OrderEntryItem>)items ) {
				final OrderContingency orderContainer = CVS.contingency.OrderFactory.wrap( type, nitem );
				if( orderContainer==null )
					continue;

				orderContainer.applyEdit( editOrder );
				contingencies.add( orderContainer );
			}

			// The contingencies were built above, so the task does not read the selection released
			// here.
			selectedItems.release();
			// The method returns true as soon as the task is submitted; it does not wait for
			// updateContingencies to run.
			ContextRegistry.getOrCreateInstance().getContext( "OE" ).submit(
					new ApplyOrdersTask( this, contingencies, context, result ) );
			return true;
		}

		Object entry = item;
		// A live order whose contingency has an entry type is replaced by that contingency. type
		// is overwritten here with the contingency's type, or null if there is none, and this
		// value decides doApply below.
		if( item instanceof CVSOrder ) {
			CVSOrder order = (CVSOrder)item;
			OrderContingency contingency = OrderEntryAPI.getInstance().getOrderForEntry( order, context );
			type = contingency != null
					? contingency.getOrderInfo().getOrderType() : null;
			if( OrderType.isEntry( type ) )
				entry = contingency;
		}
		// A contingency that belongs to a group is replaced by the leg that getLegForSymbol
		// returns for that group name.
		if( entry instanceof OrderContingency ) {
			OrderContingency contingency = (OrderContingency)entry;
			String symbol = contingency.getContingencyGroup();
			if( symbol!=null )
				entry =OrderEntryAPI.getInstance().getLegForSymbol( symbol, contingency.getOrderContext() );
		}
		// buildOrders derives its type from the command again, not from the type that may have
		// been overwritten above.
		ObjectListView items = buildOrders( command, entry, context );

		// status is still true here, so this returns false.
		if( items.size()==0 )
			return !status;

		AccountGroup2 group = null;
		// doApply holds only for the spread-legger type. In that case each order gets the account
		// assigned across its configured number of levels.
		boolean doApply = type == OrderType.SPREAD_LEGGER;
		AccountDescription accountDescriptor = account;  // => use account from prompt or context

		try {
			if( doApply ) {
				for( OrderContingency oc : (Iterable<OrderContingency>)items ) {
					AbstractOrder order = oc.getOrderInfo();
					// NUMBER_OF_LEVELS is cast to Integer. A missing or differently typed field
					// throws, and the catch below only reports it.
					order.assignAccounts( accountDescriptor,
							((Integer)order.getField( OrderParameter.NUMBER_OF_LEVELS )).intValue() );
				}
			} else if( OrderType.isEntry( type ) ) {
			}
		} catch( Throwable x ) {
			// A failure while assigning accounts is reported, and the orders are still sent below.
			ErrorReporter.report( x, getClass() );
		}

		// Describes the first built order: its order, the side opposite the source item's side,
		// the value from getMultiplier and the price from getPrice. Only the custom dispatch path
		// uses it.
		OrderState os = new OrderState();
		os.setOrder( ((OrderContingency)items.first()).getOrder() );
		os.setInstrument( OrderEntryUtilities.getOppositeSide( getInstrument( entry ) ) );
		os.setQuantity( getMultiplier( entry ) );
		os.setPrice( getPrice( entry ) );

		// A command that matches a template name is a predefined order. With no match, customOrder
		// is true and the orders go to the editing task.
		ContingencyTemplate2 order = findOrderDefinition( command );
		boolean customOrder = order == null;
		boolean isAttached = order != null;
		// The account check applies only to template commands that are not spread leggers. A null
		// account shows an error window and returns false before anything is created.
		boolean dispatch = !doApply && !customOrder;

		if( dispatch ) {
			if( accountDescriptor==null ) {
				messageText = new StringBuffer();
				messageText.append( "There is no account" );
				new MessageWindow( messageText.toString(), true, MessageWindow.errorLevel ).showPopupTitled(
						CVSApplication.getInstance().getActiveWindow2(), "Error", true );
				return false;
			}
			// group is assigned only when dispatch holds.
			if( AccountGroup2.isGroup( accountDescriptor ) )
				group = (AccountGroup2)accountDescriptor;
		}

		// Custom commands go to the editing task via dispatchOrders; template commands are
		// submitted straight to updateContingencies.
		if( customOrder )
			dispatchOrders( items, group, os, isAttached, context, "created from " + result.getName() );
		else
			OrderEntryAPI.getInstance().updateContingencies( items, context, false, "created from " + result.getName() );

		return status;
	}

	/**
	 * Reads the side from whichever of the three known item kinds is given; any other object,
	 * including null, yields null.
	 */
	private Side getInstrument( Object item ) {
		if( item instanceof CVSOrder ) {
			CVSOrder order = (CVSOrder)item;
			return order.getBuySell();
		} else if( item instanceof OrderEntry ) {
			OrderEntry order = (OrderEntry)item;
			return order.getSide();
		} else if( item instanceof OrderContingency ) {
			OrderContingency order = (OrderContingency)item;
			return order.getOrderType();
		}

		return null;
	}

	/**
	 * Returns 1 for any other kind of item, for example a list view of several orders.
	 */
	private int getMultiplier( Object item ) {
		if( item instanceof CVSOrder ) {
			CVSOrder order = (CVSOrder)item;
			return order.getRemainingQty();
		} else if( item instanceof OrderEntry ) {
			OrderEntry order = (OrderEntry)item;
			return order.getOrderQuantity();
		} else if( item instanceof OrderContingency ) {
			OrderContingency order = (OrderContingency)item;
			return order.getQuantityKind();
		}

		return 1;
	}

	/**
	 * NaN marks an unknown price, for a contingency without an order extension or for an item of
	 * another kind.
	 */
	private double getPrice( Object item ) {
		if( item instanceof CVSOrder ) {
			CVSOrder order = (CVSOrder)item;
			return order.getPrice();
		} else if( item instanceof OrderEntry ) {
			OrderEntry order = (OrderEntry)item;
			return order.getQuantity();
		} else if( item instanceof OrderContingency ) {
			OrderContingency order = (OrderContingency)item;
			OrderState os = order.getOrderExtension();
			return os != null ? os.getPrice() : Double.NaN;
		}

		return Double.NaN;
	}

	/**
	 * Expands the selected element into a view of new contingencies. Entry commands yield one
	 * contingency with the default account that OrderEntrySettings resolves for the element. Other
	 * commands expand records, list selections or a single item.
	 */
	private ObjectListView buildOrders( String actionCommand, Object element, TradingMode context ) {
		OrderType type = toOrderType( actionCommand );
		ObjectList items = new ObjectList();
		
		if( OrderType.isEntry( type ) ) {
			OrderContingency contingency = createOrder( actionCommand, element );
			AccountDescription ad = OrderEntrySettings.getInstance().resolveDefaultAccount( new OrderRequest( CVS.contingency.OrderFactory.extractOrder( element ) ) );
			contingency.setAccount( ad != null ? ad.getDescriptor() : null );
			items.add( contingency );

			return items.getView();
		}

		OrderEntryAPI api = OrderEntryAPI.getInstance();
		// A record expands by its scope. ORDERS wraps every order under the record's name and
		// gives each its own account. CONTINGENCIES wraps only entry contingencies that have no
		// order yet.
		if( element instanceof OrderRecord ) {
			OrderRecord rec = (OrderRecord)element;
			if( rec.getScope() == OrderScope.ORDERS )
				for( CVSOrder order : (Iterable<CVSOrder>)api.getOrdersBySymbol( rec.getName(), context ) ) {
					OrderContingency contingency = createOrder( actionCommand, order );
					contingency.setAccount( order.getAccount() );
					items.add( contingency );
				}
			if( rec.getScope() == OrderScope.CONTINGENCIES )
				for( OrderContingency any : (Iterable<OrderContingency>)api.getContingencyOrders( rec.getName(), context ) ) {
					if( OrderType.isEntry( any.getOrderInfo().getOrderType() ) && OrderEntryAPI.getInstance().getOrderForContingency( any, context )==null )
						items.add( createOrder( actionCommand, any ) );
				}
		} else if( element instanceof ObjectListView ) {
			ObjectListView listView = (ObjectListView)element;
			// The synthesize-OCO command adds one contingency over the whole list first, then
			// continues into the per-item handling below.
			if( actionCommand.equals( OrderAction.SYNTHESIZE_OCO.getLabel() ) )
				items.add( createOrder( actionCommand, listView ) );
			// Only items accepted by ContingencyFilter are kept.
			ObjectList selection = CollectionFilter.filter( listView, new ContingencyFilter( context ) );
			// multipleLegs stays true only when every filtered item is an OrderEntry that is not a
			// NetPosition. For example, two order entries give true, one net position makes it
			// false, and an empty selection gives false.
			boolean multipleLegs = selection.size()>0;
			for( int i=0; multipleLegs && i<selection.size(); i++) {
				boolean entry = selection.get( i ) instanceof OrderEntry;
				entry &= !(selection.get( i ) instanceof NetPosition);
				if( !entry )
					multipleLegs = false;
			}
			// An exit command on a multi-leg selection creates a single contingency covering all
			// of it; every other case creates one contingency per item.
			if( !multipleLegs || !OrderType.isExit( type ) )
				for( Iterator iterOrders = selection.iterator(); iterOrders.hasNext(); )
					items.add( createOrder( actionCommand, iterOrders.next() ) );
			else
				items.add( createOrder( actionCommand, selection.getView() ) );
		} else {
			// Any other single element becomes one contingency.
			OrderContingency contingency = createOrder( actionCommand, element );
			AccountDescription ad = OrderEntrySettings.getInstance().resolveDefaultAccount( new OrderRequest( CVS.contingency.OrderFactory.extractOrder( element ) ) );
			if( OrderType.isEntry( type ) )
				contingency.setAccount( ad != null ? ad.getDescriptor() : null );
			items.add( contingency );
		}

		return items.getView();
	}

	/**
	 * A built-in order type is tried first. The template list is searched only when the command
	 * maps to no type, and the result is null when neither matches.
	 */
	private static OrderContingency createOrder( String actionCommand, Object element ) {
		OrderType type = toOrderType( actionCommand );
		if( type != null )
			return CVS.contingency.OrderFactory.wrap( type, element );
		ContingencyTemplate2 template = findOrderDefinition( actionCommand );
		return template != null ? template.createCondition( element ) : null;
	}

	/**
	 * Linear search of the template table for the first template whose name equals the command,
	 * using a null-safe comparison.
	 */
	private static ContingencyTemplate2 findOrderDefinition( final String actionCommand ) {
		for( Iterator iterTemplates = ContingencyTemplateManager.getInstance().getTableModel().iterator(); iterTemplates.hasNext(); ) {
			ContingencyTemplate2 template = (ContingencyTemplate2)iterTemplates.next();
			if( SwingUtils2.equalsNullSafe( template.getName(), actionCommand ) )
				return template;
		}

		return null;
	}

	/**
	 * Matches the command against each action label by exact, case-sensitive comparison in the
	 * order listed. The first match wins, and an unknown label gives null.
	 */
	private static OrderType toOrderType(String actionCommand) {
		if( actionCommand.equals( OrderAction.NEW_LIMIT.getLabel() ) )
			return OrderType.LIMIT;
		if( actionCommand.equals( OrderAction.NEW_SYNTHETIC_STOP.getLabel() ) )
			return OrderType.SYNTHETIC_STOP_ENTRY;
		if( actionCommand.equals( OrderAction.NEW_SYNTHETIC_MIT.getLabel() ) )
			return OrderType.SYNTHETIC_MIT_ENTRY;
		if( actionCommand.equals( OrderAction.NEW_SCALE_IN.getLabel() ) )
			return OrderType.SCALE_IN;
		if( actionCommand.equals( OrderAction.NEW_TRAILING_LIMIT.getLabel() ) )
			return OrderType.TRAILING_LIMIT;
		if( actionCommand.equals( OrderAction.NEW_TRAILING_STOP.getLabel() ) )
			return OrderType.TRAILING_STOP;
		if( actionCommand.equals( OrderAction.NEW_ICEBERG.getLabel() ) )
			return OrderType.ICEBERG;
		if( actionCommand.equals( OrderAction.NEW_VARIABLE_ICEBERG.getLabel() ) )
			return OrderType.VARIABLE_ICEBERG;
		if( actionCommand.equals( OrderAction.NEW_RANDOM_ICEBERG.getLabel() ) )
			return OrderType.RANDOM_ICEBERG;
		if( actionCommand.equals( OrderAction.NEW_TIMED_ENTRY.getLabel() ) )
			return OrderType.TIMED_ENTRY;
		if( actionCommand.equals( OrderAction.NEW_SPREAD_LEGGER.getLabel() ) )
			return OrderType.SPREAD_LEGGER;
		if( actionCommand
				.equals( OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT
						.getLabel() ) )
			return OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE;

		if( actionCommand.equals( OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE.getLabel() ) )
			return OrderType.TIME_WEIGHTED_AVERAGE_PRICE;

		if( actionCommand.equals( OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE.getLabel() ) )
			return OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE;

		if( actionCommand.equals( OrderAction.NEW_AUTO_BEST_BID.getLabel() ) )
			return OrderType.AUTO_BEST_BID;

		if( actionCommand.equals( OrderAction.NEW_AUTO_BEST_ASK.getLabel() ) )
			return OrderType.AUTO_BEST_ASK;
		if( actionCommand.equals( OrderAction.ATTACH_STOP_LOSS.getLabel() ) )
			return OrderType.STOP_LOSS_EXIT;
		if( actionCommand.equals( OrderAction.ATTACH_TRAILING_STOP.getLabel() ) )
			return OrderType.TRAILING_STOP_EXIT;
		if( actionCommand.equals( OrderAction.ATTACH_PROFITABLE_EXIT.getLabel() ) )
			return OrderType.PROFITABLE_EXIT;
		if( actionCommand
				.equals( OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT
						.getLabel() ) )
			return OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT;
		if( actionCommand
				.equals( OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT
						.getLabel() ) )
			return OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT;
		if( actionCommand
				.equals( OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT
						.getLabel() ) )
			return OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT;
		if( actionCommand.equals( OrderAction.ATTACH_TIMED_EXIT.getLabel() ) )
			return OrderType.TIMED_EXIT;
		if( actionCommand.equals( OrderAction.ATTACH_BRACKET_EXIT.getLabel() ) )
			return OrderType.OCO_TIMED_BRACKET_EXIT;
		if( actionCommand
				.equals( OrderAction.ATTACH_SYNTHETIC_STOP_EXIT.getLabel() ) )
			return OrderType.SYNTHETIC_STOP_EXIT;
		if( actionCommand
				.equals( OrderAction.ATTACH_SYNTHETIC_MIT_EXIT.getLabel() ) )
			return OrderType.SYNTHETIC_MIT_EXIT;
		if( actionCommand.equals( OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT
				.getLabel() ) )
			return OrderType.OCO_SPLIT_BRACKET_EXIT;
		if( actionCommand.equals( OrderAction.SYNTHESIZE_OCO.getLabel() ) )
			return OrderType.OCO;
		if( actionCommand.equals( OrderAction.ATTACH_SCALE_OUT.getLabel() ) )
			return OrderType.SCALE_OUT;
		
		return null;
	}

	/**
	 * Wraps the arguments in an EditOrdersTask and passes it to SwingUtils.invokeLater.
	 */
	private void dispatchOrders( final ObjectListView items,
			final AccountGroup2 group, final OrderState os, boolean isAttached,
			TradingMode context, String source ) {
		SwingUtils.invokeLater( new EditOrdersTask( this, items, group, os, isAttached, context, source ) );
	}

	/**
	 * For a group account, each contingency is edited in place, but the result holds copies of the
	 * first contingency, one per trading member. Each copy gets the order scaled by that member's
	 * quantity when it is a BuySellOrder; for example, quantities 2 and 3 give two copies scaled
	 * by 2 and 3. For a single account, each contingency is edited, given the account when it is
	 * non-null, and returned.
	 */
	ObjectListView applyAttachments( AccountDescription accountDescriptor,
			AbstractOrder order, ObjectListView orders ) {
		ObjectList items = new ObjectList();

		if( AccountGroup2.isGroup( accountDescriptor ) ) {
			AccountGroup2 group = (AccountGroup2)accountDescriptor;
			// -- Apply the order to each contingency, then add a scaled copy for each trading member
			for( int i=0; i<orders.size(); i++) {
				OrderContingency contingency = (OrderContingency)orders.get( i );
				contingency.applyEdit( order );
			}
			ObjectListView members = group.getAccountList();
			for( int i=0; i<members.size(); i++) {
				AccountDescription descriptor = (AccountDescription)members.get( i );
				if( descriptor!=null && descriptor.isTrading() ) {
					OrderContingency contingency = ((OrderContingency)orders.first()).copy();
					// A fresh copy of the order for each member keeps one member's scaling from
					// carrying over to the next.
					AbstractOrder orderInfo = OrderFactory.copyOrder( order );
					if( orderInfo instanceof BuySellOrder ) {
						BuySellOrder buySell = (BuySellOrder)orderInfo;
						buySell.scale( group.getQuantity( (AccountDescription)members.get( i ) ) );
					}
					contingency.applyEdit( orderInfo );
					contingency.setAccount( ((AccountDescription)members.get( i )).getDescriptor() );

					items.add( contingency );
				}
			}
		} else {
			for( int i=0; i<orders.size(); i++) {
				OrderContingency contingency = (OrderContingency)orders.get( i );
				contingency.applyEdit( order );
				if( accountDescriptor!=null )
					contingency.setAccount( accountDescriptor.getDescriptor() );
				items.add( contingency );
			}
		}

		return items.getView();
	}
}
