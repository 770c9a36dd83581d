package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.PendingOperation;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.action.Action2;

/**
* OrderActionFactory
*
* Factory methods for obtaining instances of Action2 for order management.
*
*/
public class OrderActionFactory {

  /**
   * Factory method which creates an Action2 for placing an order on the
   * indicated account.
   *
   * @param       account      the AccountDescription
   * @param       order the order
   * @param       eventSource  originating event, if any
   * @return      Action2   an action which when executed will place the order
   */
  public static Action2 createAction(final AccountDescription account, final MultiLegOrder order,
        final OrderEvent eventSource)
  {
    // No preview mode and no pending operation are given; PlaceOrderAction receives null for both.
    return new PlaceOrderAction(account, order, null, null, eventSource);
  }

  /**
  * Factory method which creates an Action for placing an order on the
  * given account.
  *
  * Parameters:
  * @param       orderType    Indicates whether the order that results from
  *                           executing this action will be placed with preview,
  *                           without preview, or using custom order.
  * @param       account      the AccountDescription
  * @param       order        the order
  * @param       op           the pending operation
  * @param       eventSource  originating event, if any
  */
  public static Action2 createAction(final PreviewMode orderType,
        final AccountDescription account, final MultiLegOrder order,
        final PendingOperation op, final OrderEvent eventSource)
  {
    // Same constructor as above, with the preview mode and pending operation filled in.
    return new PlaceOrderAction(account, order, orderType, op, eventSource);
  }

  /**
  * Factory method which creates an Action for placing an order on the
  * given positions.
  *
  * Parameters:
  * @param       orderType    Indicates whether the order that results from
  *                           executing this action will be placed with preview,
  *                           without preview, or using custom order.
  * @param       positions    the positions
  * @param       op           the pending operation
  * @param       eventSource  originating event, if any
  */
  public static Action2 createAction(final PreviewMode orderType,
        final ObjectListView positions, final PendingOperation op, final OrderEvent eventSource)
  {
    // Positions take the place of the account, and the quote slot is null.
    return new PlaceOrderAction(positions, null, orderType, op, eventSource);
  }

  /**
  * Factory method which creates an Action for placing an order on the
  * given positions without preview.
  *
  * Parameters:
  * @param       positions    the positions
  * @param       quote        the quote
  * @param       eventSource  originating event, if any
  */
  public static Action2 createAction(final ObjectListView positions, final OrderEvent eventSource, final LabeledQuote quote) {
      // Preview is fixed to NO_PREVIEW and no pending operation is passed, whatever the caller
      // wants. With a literal null for both the event source and the quote, this overload and
      // createAction(ObjectListView, PreviewMode, OrderEvent) both fit, so the call needs a cast.
      return new PlaceOrderAction(positions, quote, PreviewMode.NO_PREVIEW, null, eventSource);
  }

  /**
  * Factory method which creates an Action for crossing an order with another order.
  *
  * Parameters:
  * @param       primary    the order
  * @param       secondary  the order to cross against
  * @param       quantity   the qty to cross
  */
  public static Action2 createAction(final CVSOrder primary, final CVSOrder secondary, final double quantity, final int userQuantity) {
      // quantity and userQuantity are passed through unchanged, as a double and an int.
      return new CrossOrderAction(primary, secondary, quantity, userQuantity);
  }

  /**
  * Factory method which creates a TakeAction.
  *
  * Parameters:
  * @param       positions - the positions
  * @param       quantity - the quantity
  * @param       netPrice -
  * @param       account -
  */
  public static Action2 createAction(final ObjectListView positions, final double quantity, final int netPrice,
        final AccountDescription account) {
            // netPrice is an int here, while quantity is a double.
            return new TakeAction(positions, quantity, netPrice, account);
  }

  /**
  * Factory method which creates an Action for rejecting positions.
  *
  * Parameters:
  * @param       positions    the positions to reject
  */
  public static Action2 createAction(final ObjectListView positions) {
      // Numbered names separate actions that take the same parameter types. createAction through
      // createAction5 with only an ObjectListView build reject, send, recall, exercise and
      // exercise-with-offset actions. The wrong name still compiles and builds a different action.
      return new RejectAction(positions);
  }

  /**
  * Factory method which creates an Action for sending an order to the exchange.
  *
  * Parameters:
  * @param       positions    the positions
  */
  public static Action2 createAction2(final ObjectListView positions) {
      return new SendToExchangeAction( positions );
  }

  /**
  * Factory method which creates an Action for recalling an order from the exchange.
  *
  * Parameters:
  * @param positions the positions
  */
  public static Action2 createAction3(final ObjectListView positions) {
      return new RecallFromExchangeAction( positions );
  }

  /**
  * Factory method which creates an Action for exercising an option.
  *
  * @param positions the positions
  */
  public static Action2 createAction4(final ObjectListView positions) {
      return new ExerciseOptionAction( positions );
  }

  /**
  * Factory method which creates an Action for exercising options with an offset.
  *
  * @param positions the positions
  */
  public static Action2 createAction5(final ObjectListView positions) {
      return new ExerciseOptionsAndOffsetAction( positions );
  }

  /**
  * Factory method which creates an Action for marking a fill as reported.
  *
  * @param       fill         source order
  */
  public static Action2 createAction(final FilledOrder fill, final OrderEvent eventSource) {
      return new MarkFillsAsReported( fill, eventSource );
  }

  /**
  * Factory method which creates an Action for marking fills as reported.
  *
  * @param positions - the positions
  */
  public static Action2 createAction(final ObjectListView positions, final OrderEvent eventSource) {
      // createAction, createAction2, createAction3, createAction4 and createAction5 with
      // (ObjectListView, OrderEvent) mark reported, mark unreported, cancel-replace, activate
      // parked orders and change order state. Only the name decides which.
      return new MarkFillsAsReported( positions, eventSource );
  }

  /**
  * Factory method which creates an Action for marking a fill as unreported.
  *
  * @param       fill         source order
  */
  public static Action2 createAction2(final FilledOrder fill, final OrderEvent eventSource) {
      // Same parameters as the reported form above; only the name createAction2 selects
      // unreported.
      return new MarkFillsAsUnreported( fill, eventSource );
  }

  /**
  * Factory method which creates an Action for marking fills as unreported.
  *
  * @param positions - the positions
  */
  public static Action2 createAction2(final ObjectListView positions, final OrderEvent eventSource) {
      return new MarkFillsAsUnreported( positions, eventSource );
  }

  /**
  * Factory method which creates a CancelReplaceAtMarketAction for an order.
  *
  * @param       order            source order
  * @param       ignoreProtection protection flag passed to the action
  */
  public static Action2 createAction(final CVSOrder order, final boolean ignoreProtection,
     final OrderEvent eventSource)
  {
    // ignoreProtection goes straight to the action.
    return new CancelReplaceAtMarketAction(order, ignoreProtection, eventSource);
  }

  /**
  * Factory method which creates a CancelReplaceAtMarketAction for positions.
  *
  * Parameters:
  * @param       positions       source list view of orders
  * @param       orderType       the preview mode
  * @param       eventSource     originating event, if any
  * @param       title           the title for the message window
  */
  public static Action2 createAction(final ObjectListView positions, final PreviewMode orderType, final OrderEvent eventSource, final String title) {
    // The constructor takes title before eventSource, the reverse of this method's order.
    return new CancelReplaceAtMarketAction( positions, orderType, title, eventSource );
  }

  /**
  * Factory method which creates an OffsetAction for positions.
  *
  * Parameters:
  * @param positions  the positions
  */
  public static Action2 createAction(final ObjectListView positions, final String buttonLabel,
        final PreviewMode orderType, final OrderEvent eventSource)
  {
    // The constructor takes the preview mode before the button label, the reverse of this method's
    // order.
    return new OffsetAction( positions, orderType, buttonLabel, eventSource );
  }

  public static Action2 createAction(final OrderEntry position, final String buttonLabel,
        final PreviewMode orderType, final OrderEvent eventSource)
  {
    // Single-position form, chosen by the OrderEntry parameter type.
    return new OffsetAction( position, orderType, buttonLabel, eventSource );
  }

  /**
  * Factory method which creates a ReverseAction for positions.
  *
  * Parameters:
  * @param positions  the positions to reverse
  */
  public static Action2 createAction2(final ObjectListView positions, final String buttonLabel,
        final PreviewMode orderType, final OrderEvent eventSource)
  {
    // Same parameters as the offset factory; only the name createAction2 selects reverse.
    return new ReverseAction( positions, orderType, buttonLabel, eventSource );
  }

  /**
  * Factory method which creates a ReverseAction for a position.
  *
  * Parameters:
  * @param position  the position to reverse
  */
  public static Action2 createAction2(final OrderEntry position, final String buttonLabel,
        final PreviewMode orderType, final OrderEvent eventSource)
  {
    return new ReverseAction( position, orderType, buttonLabel, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling orders.

  * Parameters:
  * @param       orders               orders to cancel
  * @param       orderType            the preview mode

  * @see PreviewMode
  */
  public static Action2 createAction(final ObjectListView orders, final PreviewMode orderType, final OrderEvent eventSource) {
    // The constructor takes the preview mode first. This overload, createAction2 (add to a single
    // position) and createAction3 (duplicate) share the same parameter types.
    return new CancelOrderAction( orderType, orders, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling an order.
  *
  * @param       order                source order
  * @param       ignoreProtection     protection flag passed to the action
  */
  public static Action2 createAction2(final CVSOrder order, final boolean ignoreProtection,
         final OrderEvent eventSource)
  {
    // With (CVSOrder, boolean, OrderEvent), createAction cancel-replaces at market, createAction2
    // cancels and createAction3 builds an order-state action.
    return new CancelOrderAction( order, ignoreProtection, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling an order without GUI.

  * Parameters:
  * @param       account              the account
  * @param       orderNo              order to cancel
  * @param       eventSource          originating event, if any
  * @param       clOrderNo            second order number passed to the action
  *
  * @see PreviewMode
  */
  public static Action2 createAction(final AccountDescription account, final String orderNo, final OrderEvent eventSource, final String clOrderNo) {
    // Always NO_GUI. The constructor takes clOrderNo before eventSource.
    return new CancelOrderAction( PreviewMode.NO_GUI, account, orderNo, clOrderNo, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling and replacing an order.

  * Parameters:
  * @param       orderType               the preview mode
  * @param       order                   order to cancel/replace
  * @param       replaceOrder            order to replace the cancelled order with
  * @param       ignoreProtection        protection flag passed to the action
  *
  * @see PreviewMode
  */
  public static Action2 createAction(final PreviewMode orderType, final CVSOrder order,
        final MultiLegOrder replaceOrder, final boolean ignoreProtection, final OrderEvent eventSource)
  {
    return new CancelReplaceOrderAction( orderType, order, replaceOrder, ignoreProtection, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling and replacing orders.
  *
  * Parameters:
  * @param       orderType               the preview mode
  * @param       positions               orders to cancel/replace
  * @param       eventSource             originating event, if any
  *
  * @see PreviewMode
  */
  public static Action2 createAction(final PreviewMode orderType, final ObjectListView positions,
        final OrderEvent eventSource)
  {
    return new CancelReplaceOrderAction( orderType, positions, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling and replacing an order without GUI.
  *
  * Parameters:
  * @param       account                 account associated with order
  * @param       orderNo                 order to cancel/replace
  * @param       replaceOrder            order to replace the cancelled order with
  * @param       eventSource             originating event, if any
  * @param       clOrderNo               second order number passed to the action
  *
  * @see PreviewMode
  */
   public static Action2 createAction(final AccountDescription account, final String orderNo,
         final MultiLegOrder replaceOrder, final OrderEvent eventSource, final String clOrderNo) {
      // Always NO_GUI, as in the cancel factory.
      return new CancelReplaceOrderAction(PreviewMode.NO_GUI, account, orderNo, replaceOrder, clOrderNo, eventSource );
  }

  /**
  * Factory method which creates an Action for canceling and replacing orders.
  *
  * Parameters:
  * @param       positions               orders to cancel/replace
  * @param       eventSource             originating event, if any
  */
  public static Action2 createAction3(final ObjectListView positions, final OrderEvent eventSource) {
    // This factory always passes true for the constructor's boolean.
    return new CancelReplaceOrderAction( positions, true, eventSource );
  }

  /**
  * Factory method which creates a SingleOrderAction; the event source is not used.
  */
  public static Action2 createAction(final CVSOrder order, final OrderEvent eventSource) {
    // With (CVSOrder, OrderEvent), createAction through createAction4 build a single-order,
    // resubmit, add-execution and accept-care action.
    return new RefreshSingleOrderAction( order );
  }

  /**
  * Factory method which creates an Action for activating parked orders.
  *
  * @param positions the orders to activate
  * @param eventSource originating event, if any
  */
  public static Action2 createAction4(final ObjectListView positions, final OrderEvent eventSource) {
    return new ActivateParkedOrderAction( positions, eventSource );
  }

  public static Action2 createAction5(final ObjectListView positions, final OrderEvent eventSource) {
    // Builds an order-state action for a list; the single-order form below also takes a flag.
    return new ParkOrdersAction( positions, eventSource );
  }

  public static Action2 createAction3(final CVSOrder order, final boolean flag, final OrderEvent eventSource) {
    return new ParkOrdersAction( order, flag, eventSource );
  }

  /**
  * Factory method which creates an Action for updating the special instructions
  * of an order.
  *
  * Parameters:
  * @param positions The order to update
  * @param specInstructions The new special instructions
  */
  public static Action2 createAction(final CVSOrder positions, final String specInstructions) {
      // The static type of the first argument picks this overload or the fill one below at compile
      // time.
      return new UpdateOrderSpecialInstruction(positions, specInstructions);
  }

  /**
  * Factory method which creates an Action for updating the special instructions
  * of a fill.
  *
  * Parameters:
  * @param position The position to update
  * @param specInstructions The new special instructions
  */
  public static Action2 createAction(final OrderEntry position, final String specInstructions) {
      return new UpdateFillSpecialInstructionAction(position, specInstructions);
  }

  /**
  * Factory method which creates an Action for adding to positions.
  * Parameters:
  * @param positions The list of positions to add to.
  * @param title     the text to display on any dialog presented as a result of this action.
  * @param orderType the preview mode, may be null.
  * @param eventSource originating event, if any
  */
  public static Action2 createAction3(final ObjectListView positions, final String title,
        final PreviewMode orderType, final OrderEvent eventSource)
  {
      // The constructor takes orderType before title, the reverse of this method's order.
      return new AddToPositionAction( positions, orderType, title, eventSource );
  }

  /**
  * Factory method which creates an Action for adding to a single position.
  */
  public static Action2 createAction2(final ObjectListView position, final PreviewMode orderType, final OrderEvent eventSource) {
      return new AddToPositionAction( position, orderType, eventSource );
  }

  /**
  * Factory method which creates an Action for resubmitting the given order.
  *
  * Parameters:
  * @param       orderEntry           The order to resubmit
  * @param       eventSource          originating event, if any
  */
  public static Action2 createAction2(final CVSOrder orderEntry, final OrderEvent eventSource) {
      return new ResubmitOrderAction( orderEntry, eventSource );
  }

  /**
   * Factory method which creates an Action to duplicate the given orders.
   */
  public static Action2 createAction3(final ObjectListView positions, final PreviewMode orderType, final OrderEvent eventSource) {
      return new DuplicateOrderAction( positions, orderType, eventSource );
  }

  /**
   * Factory method which creates an Action to duplicate the given orders.
   */
  public static Action2 createAction4(final ObjectListView positions, final String title, final PreviewMode orderType, final OrderEvent eventSource) {
      // The constructor takes orderType before title.
      return new DuplicateOrderAction( positions, orderType, title, eventSource );
  }

  /**
   * Parks (i.e. stages) orders based on the specified parameters.
   */
  public static Action2 createAction(final ObjectListView positions, final Contract itemToSelect, final String orderEntryDialogTitle,
          final PreviewMode customOrderType, final OrderEvent orderEvent)
  {
      // The constructor takes the preview mode before the dialog title, and the event last.
      return new RolloverAction( positions, itemToSelect, customOrderType, orderEntryDialogTitle, orderEvent );
  }

  /**
    * Factory for an execution order, where the new execution order will match
    * the provided parent care order
    */
  public static Action2 createAction3(final CVSOrder order, final OrderEvent eventSource) {
      return new AddExecutionOrderAction( order, eventSource );
  }

  /**
  * Factory method which creates an AcceptCareOrderAction.
  *
  * @param order - the care order
  * @param eventSource - may be null
  */
  public static Action2 createAction4(final CVSOrder order, final OrderEvent eventSource) {
      return new AcceptCareOrderAction( order, eventSource );
  }

  public static Action2 createAction(final CVSOrder order, final String orderType, final OrderEvent eventSource) {
      // Here orderType is a String, not a PreviewMode.
      return new RejectCareOrderAction( order, orderType, eventSource );
  }

}
