/*
 * Maps between an order ticket view and one MultiLegOrder that the binder owns and reuses.
 * populateView writes an order's legs and order-level settings into the view's text fields while
 * notifications are off, then fires one change event. loadOrderFromView reads those fields back
 * and parses them into the same internal order that getOrder and getEditedOrder return, so callers
 * holding it see each reload. The constructor loads from the view at once, so the order starts in
 * step with the ticket. After release the view reference is null, and populateView, reset and
 * loadOrderFromView return early.
 */
package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.clearing.firms.GiveUpManager;
import CVS.clearing.firms.OrderItem;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderpreview.disclaimer.AccountControlType;
import CVS.q.u.orderpreview.disclaimer.StrategyType;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.r.order.AccountControl;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.StrategyCombination;
import CVS.order.ExecutionMode;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;

/**
 * Populates and extracts order entry data in an order ticket view.
 */
public class OrderTicketBinder extends LifecycleObject {
    /**
     * Ticket whose fields are read and written; set to null on release, which is why the public
     * methods check isReleased2 first.
     */
    private OrderTicket view;
    /**
     * Single order instance that loadOrderFromView mutates in place; both getters hand out this
     * same object.
     */
    private MultiLegOrder order;

    /**
     * Constructor.
     * @param view the order ticket view to bind to
     */
    public OrderTicketBinder( OrderTicket view ) {
        this.view = view;
        order = new MultiLegOrder();
        // Loads right away so the order reflects the ticket's current text before any caller reads
        // it.
        loadOrderFromView();
    }
    
    @Override
    public void release() {
        // A second release does nothing; the view is dropped once, before the base class release
        // runs.
        if (isReleased2()) return;
        view = null;
        super.release();
    }

    /**
     * Sets the editable view data using the specified order (if not null).
     * @param orderToEdit the order to apply to this view, or null
     */
    public void populateView( MultiLegOrder orderToEdit ) {

        // After release the view is null, so the method leaves without touching anything.
        if (isReleased2()) return;
        
        try {

            // Notifications stay off while many fields change; the empty-order return, the normal
            // end and the catch block each re-enable them and fire a single change event.
            view.disableNotify();

            // An order that is null or has zero legs only blanks the ticket text and fires the
            // change; none of the field mapping below runs.
            if (orderToEdit == null || orderToEdit.getLegCount() == 0) {
                view.setText( "" );
                view.enableNotify();
                view.fireChanged();
                return;
            } 

            if (orderToEdit != null && orderToEdit.getPricing() != null) {
                // Written only when the order has a pricing reference; otherwise the account field
                // keeps its current text.
                view.setField( OrderTicketField.ACCOUNT, orderToEdit.getPricing().getDescription() ); // the ref's description is the account number
            }

            // Sizes the ticket to the leg count and selects the order's current leg before the
            // per-leg fields are written.
            view.setEntryCount( orderToEdit.getLegCount() );
            view.setSelectedIndex( orderToEdit.getCurrentLeg() );

            // populate ALL instrument fields
            for (int cnt = 0; cnt < orderToEdit.getLegCount(); cnt++) {

                // buysell
                String buysell = (orderToEdit.getLegInstrument( cnt ) == Side.BUY) ? "B" : "S";
                // Any side other than BUY, including null, is shown as S.
                view.setEntryField( cnt, OrderTicketField.BUY_SELL, buysell );

                // quantity
                String quantity = String.valueOf( orderToEdit.getLegQuantity( cnt ) );
                view.setEntryField( cnt, OrderTicketField.QUANTITY, quantity );

                // contract
                char pfi = ' ';
                // A leg without a security leaves the contract field with whatever text it already
                // had.
                if (orderToEdit.getLegSecurity( cnt ) != null) {
                    String contract = orderToEdit.getLegSecurity( cnt ).toString();
                    view.setEntryField( cnt, OrderTicketField.CONTRACT, contract );
                }

                // strike
                if (!Double.isNaN( OrderEntryUtilities.getOptionStrike( orderToEdit.getLegSecurity( cnt ) ) )) {

                    // Reached only when the strike is a number; pfi, the spread code that selects
                    // the price format, stays a blank char if the security has no instrument.
                    if (orderToEdit.getLegSecurity( cnt ).getInstrument() != null) {
                        pfi = orderToEdit.getLegSecurity( cnt ).getInstrument().getSpreadCode();
                    }
                    String strikeString = PriceCodec.formatValue( pfi, OrderEntryUtilities.getOptionStrike( orderToEdit.getLegSecurity( cnt ) ) );
                    view.setEntryField( cnt, OrderTicketField.STRIKE, strikeString );

                    // Any option right other than PUT is shown as C.
                    String right = "C";
                    if (OrderEntryUtilities.getOptionType( orderToEdit.getLegSecurity( cnt ) ) == OptionRight.PUT) {
                        right = "P";
                    }
                    view.setEntryField( cnt, OrderTicketField.PUT_CALL, right );

                    // expiration date for Equity Options
                    long expiry = OrderEntryUtilities.getFrontExpiry( orderToEdit.getLegSecurity( cnt ) );
                    // An expiry of 0 is written as an empty field rather than the text 0.
                    String expirationDate = (expiry != 0) ? String.valueOf( expiry ) : "";
                    view.setEntryField( cnt, OrderTicketField.EXPIRATION_DATE_FOR_OPTION_STOCKS, expirationDate );

                } else {
                    // Legs whose strike is NaN get blank strike and put/call fields, so option
                    // text from an earlier order does not remain on them.
                    view.setEntryField( cnt, OrderTicketField.STRIKE, "" );
                    view.setEntryField( cnt, OrderTicketField.PUT_CALL, "" );
                }

                // open/close position
                String openclose = OrderTicket.formatOpenClose( orderToEdit.getLegPrice( cnt ) );
                // The open/close value is read from getLegPrice and formatted by
                // OrderTicket.formatOpenClose.
                view.setEntryField( cnt, OrderTicketField.OPEN_CLOSE_POSITION, openclose );
            }

            // fill in the price
            char pfi = OrderEntryUtil.getLegPfi( view.getSelectedIndex(), view );

            // The price uses the selected leg's spread code and goes to the current leg's entry;
            // since the selected index was set to the current leg above, both refer to the same
            // leg. A NaN price blanks the ticket-level price field instead.
            if (!Double.isNaN( orderToEdit.getPrice() )) {
                String priceString = PriceCodec.formatValue( pfi, orderToEdit.getPrice() );
                view.setEntryField( orderToEdit.getCurrentLeg(), OrderTicketField.PRICE, priceString );
            } else {
                view.setField( OrderTicketField.PRICE, "" );
            }

            // session (trade type)
            TradeType tradeType = OrderEntryUtilities.resolveSessionType( orderToEdit.getCurrentLegSecurity() );

            // An EFP, EFR or ENLT feature overrides the session resolved from the security; the
            // checks run in that order, so EFP wins if several features are present.
            if (orderToEdit.hasFeature( OrderFeature.EFP )) {
                tradeType = TradeType.EFP;
            } else if (orderToEdit.hasFeature( OrderFeature.EFR )) {
                tradeType = TradeType.EFR;
            } else if (orderToEdit.hasFeature( OrderFeature.ENLT )) {
                tradeType = TradeType.ENLT;
            }

            view.setField( OrderTicketField.SESSION,
                    OeDefaults.BuySellCodec.encodeTradeType( tradeType ) );

            // set event counter party fields
            if (tradeType == TradeType.EFP || tradeType == TradeType.EFR || tradeType == TradeType.ENLT) {

                // For these sessions the order's reference, memo and route code carry the contra
                // firm, contra account and contract number; loadOrderFromView maps them back the
                // same way.
                view.setField( OrderTicketField.CONTRA_FIRM_ID, orderToEdit.getReference() );
                view.setField( OrderTicketField.CONTRA_ACCOUNT, orderToEdit.getMemo() );
                view.setField( OrderTicketField.CONTRACT_NO, orderToEdit.getRouteCode() );

                // enlt
                view.setField( OrderTicketField.ENLT_OMNIBUS, orderToEdit.getNote() );

                AccountControl accountControl = orderToEdit.getAccountControl();
                // Only the two known account-control values write the disclaimer field; any other
                // value, including null, leaves its previous text.
                if (accountControl == AccountControl.ACCOUNT_DIFFERENT_OWNER) {
                    view.setField( OrderTicketField.ENLT_DISCLAIMER_ACCOUNT,
                            AccountControlType.ACCOUNT_DIFFERENT_OWNERS.toString() );
                } else if (accountControl
                        == AccountControl.ACCOUNT_SEPARATE_CONTROL) {
                    view.setField( OrderTicketField.ENLT_DISCLAIMER_ACCOUNT,
                            AccountControlType.ACCOUNT_UNDER_SEPARATE_CONTROL.toString() );
                }

                StrategyCombination strategyCombination = orderToEdit.getStrategyCombination();
                // Only the two known strategy-combination values write the strategy disclaimer;
                // any other value leaves the field as it was.
                if (strategyCombination
                        == StrategyCombination.A_STRATEGY_COMBINATION) {
                    view.setField( OrderTicketField.ENLT_DISCLAIMER_STRATEGY,
                            StrategyType.A_STRATEGY_COMBINATION.toString() );
                } else if (strategyCombination
                        == StrategyCombination.NOT_A_STRATEGY_COMBINATION) {
                    view.setField( OrderTicketField.ENLT_DISCLAIMER_STRATEGY,
                            StrategyType.NOT_A_STRATEGY_COMBINATION.toString() );
                }
            }

            if (orderToEdit.hasFeature( OrderFeature.GIVE_UP )) {
                Contract security = orderToEdit.getCurrentLegSecurity();

                String clearingFirmID = orderToEdit.getStagingId();
                String clearingAccountRef = orderToEdit.getExternalRef();

                // Looks up the give-up item from the external ref, staging id and current leg
                // security; with no match, or without the GIVE_UP feature, the give-up field keeps
                // its previous text.
                OrderItem item = GiveUpManager.getInstance().findItem( clearingAccountRef, clearingFirmID, security );

                if (item != null) {
                    view.setField( OrderTicketField.GIVEUP_ITEM, item.getText() );
                }
            }

            // set lifetime field
            String lifeTime = OeDefaults.BuySellCodec.encodeTimeInForce( orderToEdit.getTimeInForce() );
            view.setField( OrderTicketField.LIFETIME, lifeTime );

            boolean isParked = orderToEdit.hasFeature( OrderFeature.PARKED );
            // Park and care flags are written as the text true or false, which loadOrderFromView
            // reads back with Boolean.parseBoolean.
            view.setField( OrderTicketField.PARK, isParked ? "true" : "false" );

            // Care means execution mode MANUAL_ORDER; any other mode, including null, is shown as
            // false.
            boolean isCared = (orderToEdit.getExecutionMode() == ExecutionMode.MANUAL_ORDER);
            view.setField( OrderTicketField.CARE, isCared ? "true" : "false" );

            String careId = orderToEdit.getComment();
            // The care id is taken from the order's comment.
            view.setField( OrderTicketField.CARE_ID, careId );

            // secondary lifetime fields
            if (orderToEdit.getTimeInForce() == TimeInForce.GTD) {
                // GTD shows the expire time as a number string; FAK shows the sequence as minimum
                // quantity only when it is above 0; other lifetimes leave both fields untouched.
                String expirationTime = String.valueOf( orderToEdit.getExpireTime() );
                view.setField( OrderTicketField.EXPIRATION_DATE, expirationTime );
            } else if (orderToEdit.getTimeInForce() == TimeInForce.FAK && orderToEdit.getSequence() > 0) {
                view.setField( OrderTicketField.MIN_QTY, "" + orderToEdit.getSequence() );
            }

            // order type
            OrderType orderType = orderToEdit.getRouting(); // routing is order type

            // LIMIT is shown as an empty order type; a null type writes null into the field.
            if (orderType != null) {

                // limit orders display a blank order type
                String orderTypeString = (orderType == OrderType.LIMIT) ? "" : OeDefaults.BuySellCodec.encodeOrderType( orderType );

                view.setField( OrderTicketField.ORDER_TYPE, orderTypeString );
            } else {
                view.setField( OrderTicketField.ORDER_TYPE, null );
            }

            // the price field is cleared for order types without a limit price
            if (!OrderEntryUtilities.isLimitType( orderType )) {
                // Runs after the price step on purpose: a price written above is cleared again
                // when the order type carries no limit price.
                view.setField( OrderTicketField.PRICE, "" );
            }

            // limit price: only shown if the order type permits it
            if (OrderEntryUtilities.isStopWithLimitType( orderType )
                    || OrderEntryUtilities.isHodLodOrQorMoc( orderType, OrderEntryAPI.getInstance().getAccountForRef( orderToEdit.getPricing() ) )) {

                // The limit field shows the stop price for types accepted by isStopWithLimitType
                // or by isHodLodOrQorMoc for the order's account; a NaN stop price or any other
                // type gives an empty field.
                if (!Double.isNaN( orderToEdit.getStopPrice() )) {
                    String limitString = PriceCodec.formatValue( pfi, orderToEdit.getStopPrice() );
                    view.setField( OrderTicketField.LIMIT, limitString );
                } else {
                    view.setField( OrderTicketField.LIMIT, "" );
                }
            } else {
                view.setField( OrderTicketField.LIMIT, "" );
            }

            // offset: shown for HOD/LOD only
            if (OrderEntryUtilities.isHodLodOrQorMoc( orderType, OrderEntryAPI.getInstance().getAccountForRef( orderToEdit.getPricing() ) )) {

                // The offset is taken from the max floor and is shown only when isHodLodOrQorMoc
                // accepts the type for the order's account.
                if (!Double.isNaN( orderToEdit.getMaxFloor() )) {
                    String offsetString = PriceCodec.formatValue( pfi, orderToEdit.getMaxFloor() );
                    view.setField( OrderTicketField.OFFSET, offsetString );
                } else {
                    view.setField( OrderTicketField.OFFSET, "" );
                }
            } else {
                view.setField( OrderTicketField.OFFSET, "" );
            }

            try {
                // Special instructions come from getExchange; a failure here is swallowed so
                // notifications are still restored below.
                view.setField( OrderTicketField.SPECIAL_INSTRUCTIONS, orderToEdit.getExchange() );
            } catch (Throwable t) {
            }

            view.enableNotify();
            view.fireChanged();

        } catch (Throwable e) {
            // On any failure the error is reported and notifications are still restored; fields
            // written before the failure keep their new text.
            ErrorReporter.report( e, getClass(), "set order" );
            view.enableNotify();
            view.fireChanged();
        }
    }

    /**
     * Empties the internal order (no legs). The ticket's own fields stay; the next change of the
     * ticket loads the order from them again.
     */
    public void reset() {
        if (isReleased2()) return;
        // Works on the same instance the getters return, so holders of it see zero legs at once.
        order.setLegCount( 0 );
    }

    /**
     * Gets the internal order. The same object is returned each time
     * this method is called.
     * @return the order
     */
    public MultiLegOrder getOrder() {
        // Has no release check, so it still returns the order after release.
        return order;
    }

    /**
     * Returns the internal edited order. The same instance is returned
     * each time this method is called.<br><br>
     * Note that this order only contains the current editable data
     * if loadOrderFromView() was just called.
     * @return the order
     */
    public MultiLegOrder getEditedOrder() {
        return order;
    }

    /**
     * Updates the internal order with the current data in the order ticket.
     * The user must call getEditedOrder() to access this data.
     */
    public void loadOrderFromView() {

        // After release the view is null, so nothing is loaded and the order keeps its last
        // values.
        if (isReleased2()) return;
        
        try {

            // The selected leg's spread code formats the order price, limit and offset; per-leg
            // ratios use each leg's own code.
            char pfi = OrderEntryUtil.getLegPfi( view.getSelectedIndex(), view );

            // set the series count
            order.setLegCount( view.entryCount() );

            // Starts as the selection but is moved below to the last leg whose price text is
            // non-null; e.g. with three legs where legs 0 and 2 have price text, the current leg
            // ends at 2.
            order.setCurrentLeg( view.getSelectedIndex() );

            // Each leg is read in its own try, so a failure in one leg is reported with its index
            // and the later legs are still loaded.
            for (int leg = 0; leg < order.getLegCount(); leg++) {

                try {

                    // buy/sell
                    String buysell = view.getEntryField( leg, OrderTicketField.BUY_SELL );
                    // Any non-null text other than B, such as S or b, becomes SELL; null leaves
                    // the leg's side unchanged.
                    if (buysell != null) {
                        if (buysell.equals( "B" )) {
                            order.setLegInstrument( leg, Side.BUY );
                        } else {
                            order.setLegInstrument( leg, Side.SELL );
                        }
                    }


                    // quantity
                    String quantity = view.getEntryField( leg, OrderTicketField.QUANTITY );
                    try {
                        // Quantity text that is null or not an integer is ignored, leaving the
                        // leg's previous quantity.
                        order.setLegQuantity( leg, Integer.parseInt( quantity ) );
                    } catch (Throwable t) {
                    }

                    // contract: set first, since the strike below needs the
                    // security's spread code.
                    Contract security = null;

                    String contractString = view.getEntryField( leg, OrderTicketField.CONTRACT );

                    if (contractString != null) {
                        // Non-null contract text is resolved through SecurityCache and the result
                        // is set on the leg as returned; null text leaves the leg's security
                        // unchanged.
                        security = SecurityCache.getInstance().getSecurity( contractString );

                        order.setLegSecurity( leg, security );
                    }


                    String tradeTypeStr = view.getField( OrderTicketField.SESSION );
                    // The session is a ticket-level field but is read for every leg; the branches
                    // keep exactly one of EFP, EFR and ENLT set.
                    TradeType tradeType = OeDefaults.BuySellCodec.decodeTradeType( tradeTypeStr );

                    if (tradeType == TradeType.EFP || tradeType == TradeType.EFR || tradeType == TradeType.ENLT) {
                        // order features
                        if (tradeType == TradeType.EFP) {
                            order.addFeature( OrderFeature.EFP );
                            order.removeFeature( OrderFeature.EFR );
                            order.removeFeature( OrderFeature.ENLT );
                        } else if (tradeType == TradeType.EFR) {
                            order.addFeature( OrderFeature.EFR );
                            order.removeFeature( OrderFeature.EFP );
                            order.removeFeature( OrderFeature.ENLT );
                        } else if (tradeType == TradeType.ENLT) {
                            order.addFeature( OrderFeature.ENLT );
                            order.removeFeature( OrderFeature.EFP );
                            order.removeFeature( OrderFeature.EFR );
                        }

                        // event-counterparty fields
                        order.setReference( view.getField( OrderTicketField.CONTRA_FIRM_ID ) );
                        order.setMemo( view.getField( OrderTicketField.CONTRA_ACCOUNT ) );
                        order.setRouteCode( view.getField( OrderTicketField.CONTRACT_NO ) );

                        // enlt
                        order.setNote( view.getField( OrderTicketField.ENLT_OMNIBUS ) );

                        // A disclaimer code that decodes to neither known type leaves the order's
                        // account control unchanged; the strategy disclaimer below behaves the
                        // same way.
                        AccountControlType accountControlType = AccountControlType.fromCode( view.getField( OrderTicketField.ENLT_DISCLAIMER_ACCOUNT ) );

                        if (accountControlType == AccountControlType.ACCOUNT_DIFFERENT_OWNERS) {
                            order.setAccountControl( AccountControl.ACCOUNT_DIFFERENT_OWNER );
                        } else if (accountControlType == AccountControlType.ACCOUNT_UNDER_SEPARATE_CONTROL) {
                            order.setAccountControl( AccountControl.ACCOUNT_SEPARATE_CONTROL );
                        }

                        StrategyType strategyCombinationType = StrategyType.fromCode( view.getField( OrderTicketField.ENLT_DISCLAIMER_STRATEGY ) );

                        if (strategyCombinationType == StrategyType.A_STRATEGY_COMBINATION) {
                            order.setStrategyCombination( StrategyCombination.A_STRATEGY_COMBINATION );
                        } else if (strategyCombinationType == StrategyType.NOT_A_STRATEGY_COMBINATION) {
                            order.setStrategyCombination( StrategyCombination.NOT_A_STRATEGY_COMBINATION );
                        }
                    } else {
                        // Any other session clears all three features and every contra and ENLT
                        // value, so switching away from EFP, EFR or ENLT drops that data.
                        order.removeFeature( OrderFeature.EFP );
                        order.removeFeature( OrderFeature.EFR );
                        order.removeFeature( OrderFeature.ENLT );
                        order.setReference( null );
                        order.setMemo( null );
                        order.setRouteCode( null );
                        order.setNote( null );
                        order.setAccountControl( (AccountControl) null );
                        order.setStrategyCombination( (StrategyCombination) null );
                    }

                    // this is done here since it does not depend on tradeType.
                    String giveUpItemNotion = view.getField( OrderTicketField.GIVEUP_ITEM );
                    // The give-up item is found by its label text; a match adds GIVE_UP and copies
                    // the item's account into the staging id and its firm id into the external
                    // ref.
                    OrderItem item = GiveUpManager.getInstance().findItemByLabel( giveUpItemNotion );
                    if (item != null) {
                        order.addFeature( OrderFeature.GIVE_UP );
                        order.setStagingId( item.getAccount() );
                        order.setExternalRef( item.getFirmId() );
                    }

                    // Only null text clears give-up; non-null text with no matching item leaves
                    // any earlier give-up data on the order.
                    if (giveUpItemNotion == null) {
                        order.removeFeature( OrderFeature.GIVE_UP );
                        order.setStagingId( null );
                        order.setExternalRef( null );
                    }

                    char securityType = ' ';
                    Security instrument;
                    // securityType, the spread code used to parse the strike, stays a blank char
                    // when there is no contract or instrument.
                    if (security != null && (instrument = security.getInstrument()) != null) {
                        securityType = instrument.getSpreadCode();
                    }

                    // strike: the existing leg security supplies the data
                    // that is not entered in the view (root and series).

                    String strike1 = view.getEntryField( leg, OrderTicketField.STRIKE );
                    String expiry1 = view.getEntryField( leg, OrderTicketField.EXPIRATION_DATE_FOR_OPTION_STOCKS );

                    long expiry = 0;
                    if (expiry1 != null && expiry1.trim().length() > 0) {
                        // Non-blank expiry text must parse as a long; otherwise the exception ends
                        // this leg in the per-leg catch below.
                        expiry = Long.parseLong( expiry1 );
                    }

                    String putcall = view.getEntryField( leg, OrderTicketField.PUT_CALL );

                    // A new option security is built only when both strike and put/call are
                    // non-blank; any put/call text other than C means PUT.
                    if (strike1 != null && strike1.trim().length() > 0 && putcall != null && putcall.trim().length() > 0) {

                        double strike = PriceCodec.parseValue( securityType, strike1 );
                        OptionRight right = putcall.equals( "C" ) ? OptionRight.CALL : OptionRight.PUT;

                        // get the root and series from the existing security
                        OptionRoot root = null;
                        Maturity series = null;

                        // Root and series come from the current contract only when it is a
                        // ContractDetails; otherwise null is passed for both.
                        if (security instanceof ContractDetails) {
                            root = ((ContractDetails) security).getSettlement();
                            series = ContractUtil.getSeries( (ContractDetails) security );
                        }

                        // The result also replaces the local security, so the open/close check
                        // below sees the newly priced option.
                        security = ContractUtil.priceOrder( security, root, series, expiry, right, strike );

                        order.setLegSecurity( leg, security );
                    }


                    String priceStr = view.getEntryField( leg, OrderTicketField.PRICE );

                    // Each leg with price text overwrites the order price and current leg, so the
                    // last such leg wins; its text is parsed with the selected leg's pfi, not its
                    // own.
                    if (priceStr != null) {
                        order.setPrice( PriceCodec.parseValue( pfi, priceStr ) );
                        order.setCurrentLeg( leg );
                        
                        // set leg ratio if per-leg price and per-entry price on
                        if (view.entryCount() > 1 && view.isPerEntryPrice()) {
                            // With more than one entry and per-entry pricing on, the leg's price
                            // text also sets its ratio, parsed with that leg's own spread code.
                            char pfiLeg = OrderEntryUtil.getLegPfi( leg, view );

                            order.setLegRatio( leg, PriceCodec.parseValue( pfiLeg, priceStr ) );
                            
                        }
                        
                    } else if (leg == view.getSelectedIndex()) {
                        // Null price text on the selected leg sets NaN, which populateView shows
                        // as an empty price; null text on other legs changes nothing.
                        order.setPrice( Double.NaN );
                    }

                    // Open/close is read only when isOpenCloseSupported agrees for this leg's
                    // contract and session; otherwise the leg's value is set to null.
                    if (isOpenCloseSupported( security, tradeType )) {
                        String openclose = view.getEntryField( leg, OrderTicketField.OPEN_CLOSE_POSITION );
                        order.setLegPrice( leg, OrderTicket.parseOpenClose( openclose ) );
                    } else {
                        // When open/close is not supported, this leg's open/close is cleared (no
                        // leg is current while no entry is selected).
                        order.setLegPrice( leg, (OpenClose) null );
                    }

                } catch (Throwable t) {
                    // Reported with the leg index; the loop goes on with the next leg.
                    ErrorReporter.report( t, getClass(), "update order entry at: legIndex=" + leg );
                }
            }


            String timeInForceStr = view.getField( OrderTicketField.LIFETIME );
            // Null lifetime text keeps the previous time in force, and the GTD and FAK checks
            // below use whatever value the order already holds.
            if (timeInForceStr != null) {
                order.setTimeInForce( OeDefaults.BuySellCodec.decodeTimeInForce( timeInForceStr ) );
            }

            // parseBoolean gives false for null or any text other than true in any case, so a
            // missing park field removes PARKED.
            boolean isParked = Boolean.parseBoolean( view.getField( OrderTicketField.PARK ) );
            if (isParked) {
                order.addFeature( OrderFeature.PARKED );
            } else {
                order.removeFeature( OrderFeature.PARKED );
            }

            boolean isCared = Boolean.parseBoolean( view.getField( OrderTicketField.CARE ) );
            if (isCared) {
                // Care maps to MANUAL_ORDER; anything else sets the execution mode to null.
                order.setExecutionMode( ExecutionMode.MANUAL_ORDER );
            } else {
                order.setExecutionMode( null );
            }

            String careId = view.getField( OrderTicketField.CARE_ID );
            // The care id is stored in the order's comment, null included.
            order.setComment( careId );



            // secondary lifetime fields
            if (order.getTimeInForce() == TimeInForce.GTD) {
                String expiry1 = view.getField( OrderTicketField.EXPIRATION_DATE );
                if (expiry1 != null && expiry1.trim().length() > 0) {
                    // Non-blank expiration text must be numeric; a parse failure escapes to the
                    // outer catch, which skips order type, limit, offset and special instructions.
                    order.setExpireTime( Long.parseLong( expiry1 ) );
                }
            } else if (order.getTimeInForce() == TimeInForce.FAK) {

                // Minimum quantity sets the sequence only when it parses to an int above 0; zero,
                // negative or bad text keeps the previous sequence.
                String minqty = view.getField( OrderTicketField.MIN_QTY );
                if (minqty != null && minqty.length() > 0) {
                    try {
                        int minqtyValue = Integer.parseInt( minqty );
                        if (minqtyValue > 0) {
                            order.setSequence( minqtyValue );
                        }
                    } catch (Throwable t) {
                    }
                }
            }

            // order type
            String orderTypeStr = view.getField( OrderTicketField.ORDER_TYPE );
            // Null order-type text leaves the routing as it was.
            if (orderTypeStr != null) {

                OrderType orderType = OeDefaults.BuySellCodec.decodeOrderType( orderTypeStr );

                // an order type that is not in the configured list is reset
                // to null; the text in the view is kept as-is
                if (OrderTypeSettings.getInstance().getOrderTypes().indexOf( orderType ) < 0) {
                    orderType = null;
                }

                // routing is order type
                order.setRouting( orderType );
            }

            try {
                // Parse failures are ignored, keeping the previous stop price; the offset below
                // works the same way for max floor, both in the selected leg's format.
                double limitPrice = PriceCodec.parseValue( pfi, view.getField( OrderTicketField.LIMIT ) );
                order.setStopPrice( limitPrice );
            } catch (Throwable t) {
            }

            try {
                double offset = PriceCodec.parseValue( pfi, view.getField( OrderTicketField.OFFSET ) );
                order.setMaxFloor( offset );
            } catch (Throwable t) {
            }

            try {
                // Special instructions are stored through setExchange; a failure is ignored since
                // this is the last step.
                order.setExchange( view.getField( OrderTicketField.SPECIAL_INSTRUCTIONS ) );
            } catch (Throwable t) {
            }

        } catch (Throwable e) {
            // A failure outside the per-leg loop is reported and the remaining steps are skipped,
            // so the order keeps a mix of new and old values.
            ErrorReporter.report( e, getClass(), "update order entry" );
        }
    }

    /**
     * Returns false, without asking OrderEntryAPI, when the contract or session is missing, no
     * account prototype is found, or any lookup throws.
     */
    private boolean isOpenCloseSupported( Contract security, TradeType tradeType ) {
        if (security == null) {
            return false;
        }

        if (tradeType == null) {
            return false;
        }

        try {

            String account = null;
            AccountDescription prototype = null;

            // Non-blank account text is resolved through findOrderById and OrderEntrySettings;
            // blank or null text falls back to the view's snapshot.
            account = view.getField( OrderTicketField.ACCOUNT );

            if (account != null && account.trim().length() != 0) {
                prototype = OrderEntrySettings.getInstance().resolveAccount( OrderEntryUtilities.findOrderById( account ) );
            } else {
                prototype = view.getSnapshot();
            }

            if (prototype == null) {
                return false;
            }

            // The final answer comes from OrderEntryAPI for the account prototype, contract and
            // session.
            return OrderEntryAPI.getInstance().isOpenCloseSupported( prototype, security, tradeType );

        } catch (Throwable e) {
            ErrorReporter.report( e, getClass(), "is open close supported" );
            return false;
        }
    }
}
