/*
 * Cancels working orders and replaces them with new versions, asking the user to confirm as the
 * preview mode and settings require. Each of the four constructors records one way of naming the
 * orders: a single old/new pair, a list of old/new pairs, an account plus order id for headless
 * submission, or a list of orders to reprice together. perform reads which fields are set and
 * picks the matching path. It runs checks in a fixed order: entire-book restriction, error labels,
 * server connection, warning notes, then give-up validation. It then goes through confirmOrders,
 * which opens dialogs on the UI thread with invokeAndWait before handing ReplaceOrderInfo lists to
 * OrderUtils. resultStatus is shared state that many steps set to 2, and perform reports it to the
 * listener at the end.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.OrderFilters;
import CVS.clearing.firms.GiveUpManager;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import app.order.text.OrderStatusHelper;
import CVS.orderentry.watermark.FrameManager;
import CVS.quotes.ServiceLocator;
import CVS.util.CollectionFilter;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.ThreadSupport;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.awt.Component;

/**
 * Cancels and replaces one or more orders, asking for confirmation as configured.
 */
class CancelReplaceOrderAction extends OrderAction {    
    /**
     * Source of the parent component for every dialog and of the account used by the entire-book
     * restriction; the dialog paths call eventSource.getParent() without a null check.
     */
    private OrderEvent eventSource;
    /**
     * Chooses the path in perform and passesGiveUpCheck: NO_GUI means headless submission. In
     * confirmOrders, PREVIEW always confirms, CUSTOM defers to a setting, and null is treated as
     * CUSTOM.
     */
    private PreviewMode confirmationType;
    private CVSOrder oldOrder;
    private MultiLegOrder newOrder;
    private boolean applyToEntireGroup;
    /**
     * List of CVSOrder objects, set only by the repricing constructor and read by previewOrders
     * and passesGiveUpCheck.
     */
    private ObjectListView ordersCursor;  
    /**
     * When true, and the mode is not NO_GUI, perform sends ordersCursor through previewOrders
     * instead of the pair-based confirmation.
     */
    private boolean ordersAtTheSamePriceFlag;
    /**
     * List of Pair2 whose key is the existing CVSOrder and whose value is the replacement
     * MultiLegOrder; each value is checked for errors and warnings in confirmAll.
     */
    private ObjectListView ordersAndEntriesPairs;  
    /**
     * account, orderIdStr and traderId are set only by the headless constructor and are read by
     * submitNoGui and by the NO_GUI branch of passesGiveUpCheck.
     */
    private AccountDescription account;
    private String orderIdStr;
    private String traderId;   
    /**
     * Starts true, so confirmConnected passes when no connection warning is shown; this class
     * reads it after ConnectionDownWarningTask runs but never writes it itself.
     */
    volatile boolean approved = true;

    /**
     * Replaces one known order. A null newOrder is allowed, because confirmSingle then rebuilds it
     * from the old order's state.
     */
    public CancelReplaceOrderAction(PreviewMode orderConfirmationType, CVSOrder oldOrder,
        MultiLegOrder newOrder, boolean applyToEntireGroup, OrderEvent sourceEvent)
    {
    	super("CancelReplaceOrder");
        this.confirmationType = orderConfirmationType;
        this.oldOrder = oldOrder;
        this.newOrder = newOrder;
        this.applyToEntireGroup = applyToEntireGroup;
               
        eventSource = sourceEvent;
        // The caller's mode is stored first so that enforceOrderPreview gets it as input; the
        // returned mode, which may differ, is the one every later branch uses.
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "CancelReplaceOrderAction");
        
    }

    /**
     * @param contextPairsCursor ObjectListView of Pair2 of Order and MultiLegOrder
     */
    public CancelReplaceOrderAction(PreviewMode orderConfirmationType, ObjectListView contextPairsCursor,
        OrderEvent sourceEvent)
    {
    	// No single order or group flag is set here, so perform reaches confirmOrders through the
    	// ordersAndEntriesPairs branch with applyToEntireGroup false.
    	super("CancelReplaceOrder");
        this.confirmationType = orderConfirmationType;
        ordersAndEntriesPairs = contextPairsCursor;

        eventSource = sourceEvent;
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "CancelReplaceOrderAction");
    }

    /**
     * Identifies the order to replace by its account and order id.
     */
    public CancelReplaceOrderAction(PreviewMode orderConfirmationType,  AccountDescription  accountRef ,
    		String orderIdStr, MultiLegOrder newOrder, String traderId, OrderEvent  sourceEvent)
    {
        // The order is looked up by account and id only at submit time, in submitNoGui and
        // passesGiveUpCheck, rather than held as an object.
        super("CancelReplaceOrder");
        this.confirmationType = orderConfirmationType;
        this.account = accountRef;
        this.orderIdStr = orderIdStr;
        this.newOrder = newOrder;
        this.traderId = traderId;
        
        eventSource = sourceEvent;
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "CancelReplaceOrderAction");
    }
    
    /**
     * @param contextObjectsCursor ObjectListView of orders
     */
    public CancelReplaceOrderAction(ObjectListView contextObjectsCursor, boolean allAtTheSamePrice,
        OrderEvent sourceEvent)
    {
    	super("CancelReplaceOrder");
        ordersCursor = contextObjectsCursor;
        ordersAtTheSamePriceFlag = allAtTheSamePrice;

        eventSource = sourceEvent;
        // Starting from null leaves the mode entirely to enforceOrderPreview. If it stays null,
        // perform does not take the NO_GUI branch, and the repricing flag decides the path.
        confirmationType = null;
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "CancelReplaceOrderAction");
    }

    /**
     * Runs every error check, for newOrder and then for each pair value, before any warning
     * dialog, so the user never confirms a warning for a batch that would then stop on an error.
     * The frame permission check and the connection check return false without notifying the
     * listener.
     */
    private boolean confirmAll(ResultListener resultListener) {
        if(!FrameManager.getInstance().canReplaceOrders()){
            return false;
        }

        if(!checkErrorMessages(newOrder, resultListener)){
            return false;
        }        

        if(ordersAndEntriesPairs != null){
            for(Pair2 entry : (Iterable<Pair2>) ordersAndEntriesPairs){
                if(!checkErrorMessages((MultiLegOrder)entry.getValue(), resultListener)){
                    return false;
                }                
            }    
        }

        if(!confirmConnected()){
            return false;
        }

        if(!checkWarnings(newOrder, resultListener)){
            return false;
        }      

        if(ordersAndEntriesPairs != null){
            for(Pair2 entry : (Iterable<Pair2>) ordersAndEntriesPairs){
                if(!checkWarnings((MultiLegOrder)entry.getValue(), resultListener)){
                    return false;
                }                
            }    
        }

        return true;
    }

    /**
     * A null order has nothing to report and passes. Otherwise every label is shown as its own
     * modal error window, one after another, and any label at all makes the check fail.
     */
    private boolean checkErrorMessages(MultiLegOrder order, ResultListener resultListener){    
        if(order == null){
            return true;
        }

        if(order.hasLabels()){
            for(String label : (Iterable<String>) order.getLabels()){           
                MessageWindow window = new MessageWindow(Messages.getMessage("OrderEntry", label));
                window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Error"), true);
                EventReporter.report("Warning: \"" + label + "\" message was shown", getClass());
            }

            if(resultListener != null){                    
                // Status 2 with progress 0 tells the listener the action stopped before any order
                // was sent.
                resultListener.onResult( new ActionResult( this, 2, 0f, null ) );  
            }

            return false;
        }

        return true;
    }

    /**
     * Each note is shown as a modal confirmation. The first note the user declines stops the loop,
     * so later notes are never shown. If the user confirms all notes, or there are none, the check
     * passes.
     */
    private boolean checkWarnings(MultiLegOrder order, ResultListener resultListener){
        if(order == null){
            return true;
        }

        if(order.hasNotes()){
            for(String note : (Iterable<String>) order.getNotes()){           
                ConfirmationDialog window = new ConfirmationDialog(Messages.getMessage("OrderEntry", note));
                window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
                EventReporter.report("Warning: \"" + note + "\" message was shown" + " - windowApproved: " + window.wasConfirmed(), getClass());
                if (!window.wasConfirmed()) 
                {
                    if(resultListener != null){                    
                        resultListener.onResult( new ActionResult( this, 2, 0f, null ) );  
                    }

                    return false;            
                }  
            }
        }

        return true;
    }
    
    // 1 on success, 2 on failure
    int resultStatus = 1;

    /**
     * Returns the view produced by OrderUtils when orders are sent. It returns null when nothing
     * is sent or the restriction check blocks, and Boolean false when confirmAll or the give-up
     * check stops the action.
     */
    @Override
    public Object perform(ResultListener resultListener)
    {
        ObjectListView ordersArray = null;
        
        // Counts as a batch only with more than one order; a list of three gives true, and a list
        // of one gives false unless applyToEntireGroup is set.
        boolean isMultipleCxlR = (ordersCursor != null && ordersCursor.size() > 1) ||
            (ordersAndEntriesPairs  != null && ordersAndEntriesPairs.size() > 1);     


        // The entire-book restriction is checked only when there is an event source to take the
        // account from, and only for group or multi-order requests.
        if( eventSource != null && (applyToEntireGroup || isMultipleCxlR) && (!OrderUtils.checkEntireBookRestriction(eventSource.getAccount())) ){
            if(resultListener != null){            	
                resultListener.onResult( new ActionResult( this, 2, 0f, null ) );  
            }
            return null;
        }       

        // Failures in the error and warning checks have already sent status 2; failures in the
        // frame and connection checks reach the listener with no result at all.
        if(!confirmAll(resultListener)){
            return false;
        }

        // An exception thrown during give-up validation is only reported, and the action continues
        // as though the check had passed.
        try{
            if(GiveUpManager.getInstance().isEnabled() && !passesGiveUpCheck() ){
                if(resultListener != null){                    
                    resultListener.onResult(new ActionResult(this, 2, 0f, null));
                }
                return false;
            }
        }catch(Throwable e){
            ErrorReporter.report(e, getClass(), "exception at give-up validation for CXL/R action");
        }

        // Branch precedence: NO_GUI comes first, then the same-price flag, then a single old
        // order, then the pair list. An instance with none of these set sends nothing but still
        // reports success.
        if(confirmationType == PreviewMode.NO_GUI){
            try{ 
                ordersArray = submitNoGui(account, orderIdStr, newOrder,eventSource, traderId);
            }catch(Exception e){
            	resultStatus = 2;
                ErrorReporter.report(e, getClass());
            }           
        }
        else if(ordersAtTheSamePriceFlag){
            try{            
                ordersArray = previewOrders(ordersCursor, eventSource);
            }catch(Exception e){
            	resultStatus = 2;
                ErrorReporter.report(e, getClass());
            }
        }
        else{
            try{
               if(oldOrder != null){                   
                    ordersArray = confirmSingle( confirmationType, oldOrder, newOrder, applyToEntireGroup,
                        eventSource);
                }else if(ordersAndEntriesPairs != null){
                    ordersArray = confirmOrders( confirmationType, ordersAndEntriesPairs, applyToEntireGroup, 
                        eventSource);
                }
            }catch(Exception e){
            	resultStatus = 2;
                ErrorReporter.report(e, getClass());
            }
        }
        // Progress 1.0 is reported even when a dialog was declined and nothing was sent, because
        // several declines in confirmOrders return null without setting resultStatus to 2.
        if(resultListener != null){
            resultListener.onResult( new ActionResult( this, resultStatus, 1.0f, null ) );  
        }

       return ordersArray;
    }

    /**
     * Fetches the current order by id in the account's trading mode. It wraps it in one
     * ReplaceOrderInfo, together with a snapshot of its present state from OrderFactory.fromState,
     * and submits it with no dialogs. A null account reference throws here, and perform catches
     * the exception and sets status 2.
     */
    private ObjectListView submitNoGui(AccountDescription accRef,
        String orderId, MultiLegOrder newOrder, OrderEvent eventSource, String traderId)
    {        
        ObjectList list = new ObjectList(1);        
        OrderEntryAPI oae = OrderEntryAPI.getInstance();

        // This local MessageView named account shadows the AccountDescription field of the same
        // name.
        MessageView account = accRef.getDescriptor();
        TradingMode mode = account.getOrder();
        
        CVSOrder oldOrder = oae.getOrderEntry(account, mode, orderId);
        ReplaceOrderInfo orderInfo = new ReplaceOrderInfo(oldOrder, OrderFactory.fromState(oldOrder), newOrder,
            accRef);
        list.add(orderInfo);

        return OrderUtils.replaceOrders(list.getView() , null, eventSource, traderId , false);
    }

    /**
     * An empty list returns null without any dialog. Otherwise one of two dialog tasks collects
     * the approved replacements, and confirmOrders then runs them with NO_PREVIEW. That mode skips
     * the per-order confirmation step but still applies the review, fat-finger and cross-warning
     * steps.
     */
    private ObjectListView previewOrders(ObjectListView contextOrdersCursor,
        OrderEvent eventSource)        
    {
        ObjectListView result = null;
        if(contextOrdersCursor.size() == 0){
            return result;
        }

        try{
            ObjectListView confirmed = null; 

            final CrossActionState status = new CrossActionState(this);
            
            ObjectListView ordersCursor = contextOrdersCursor;
            Component container = eventSource.getParent();
            // Orders that all match the first one and are workable get CancelReplaceAction; mixed
            // lists get CancelReplaceTask. Either task must fill ordersToReplace with Pair2
            // entries, since confirmOrders reads them that way.
            if(allSameInstrument(contextOrdersCursor)){
                ThreadSupport.invokeAndWait(
                    new CancelReplaceAction(this,                                        
                        ordersCursor, container, status
                    )
                );
                if(status.approved){
                    confirmed = status.ordersToReplace;                
                }   
            }else{
                ThreadSupport.invokeAndWait(                   
                    new CancelReplaceTask(this, ordersCursor, container, status)
                );
                if(status.approved){
                    confirmed = status.ordersToReplace;                
                }
            }

            if(confirmed != null && confirmed.size() > 0){
                result = confirmOrders(PreviewMode.NO_PREVIEW, confirmed, false, eventSource);
            }
            
        }catch( Throwable ex ){
            resultStatus = 2;
            ErrorReporter.report( ex, getClass());           
        }

        return result;
    }

    /**
     * A null newOrder is rebuilt from the old order's current state, so the dialogs open with the
     * unchanged order as the starting point for edits.
     */
    private ObjectListView confirmSingle(PreviewMode confirmationType,
        CVSOrder oldOrder, MultiLegOrder newOrder, boolean applyToEntireGroup, OrderEvent eventSource)
    {
        if(oldOrder == null){
            return null;
        }

        if(newOrder == null){
            newOrder = OrderFactory.fromState(oldOrder);
        }
        
        ObjectList pairList = new ObjectList();
        pairList.add( new Pair2(oldOrder, newOrder) );

        return confirmOrders(confirmationType, pairList.getView(), applyToEntireGroup, eventSource);
    }

    /**
     * Narrows the pairs to workable or pending orders, confirms them one at a time or as a list,
     * runs review, fat-finger and cross-warning checks, and submits. When review, fat-finger or
     * the warning check declines while confirmation is on, it calls itself again with the edited
     * pairs so the user returns to the dialog instead of losing the edits.
     */
    private ObjectListView confirmOrders(PreviewMode confirmationType,
        ObjectListView contextPairs, boolean applyToEntireGroup, OrderEvent eventSource)    
    {
        ObjectListView result = null;

        if (confirmationType == null){ 
            confirmationType = PreviewMode.CUSTOM; 
        }        
        // True for every mode except NO_GUI. It is passed to OrderUtils when the orders are
        // submitted.
        boolean isPreviewMode = (confirmationType != PreviewMode.NO_GUI);        
        
        if(contextPairs == null){
            return result;
        }

        final OrderEntrySettings oes = OrderEntrySettings.getInstance();

        ObjectList pendingOrders = new ObjectList();            
        // Drops null keys and orders that are neither workable nor pending. For example, three
        // pairs where one order is neither leave two pending orders.
        for(Pair2 pair : (Iterable<Pair2>) contextPairs){
            CVSOrder order = (CVSOrder)pair.getKey();	
            if( (order == null)  ||
            	(!OrderStatusHelper.isWorkableOrPending(order))) 
            	{continue;}

            pendingOrders.add(order);
        }
        if(pendingOrders.size() == 0){
            return result;
        }

        // PREVIEW always asks, CUSTOM reads the "Show confirmation for Cancel/Replace" setting,
        // and any other mode, NO_PREVIEW for example, goes straight to review.
        boolean previewMessage4Custom = false;
        if(confirmationType == PreviewMode.PREVIEW){
            previewMessage4Custom = true;
        }else if(confirmationType ==  PreviewMode.CUSTOM){
            previewMessage4Custom =  
            	((Boolean)oes.getSettings()
            	.getProperty("Show confirmation for Cancel/Replace")
            	.getValue()).booleanValue();
        }                   

        ObjectList filteredOrders = new ObjectList();
        if(previewMessage4Custom){
            //one order confirmation dialog vs. a list of orders confirmation dialog  
            if(pendingOrders.size() <= 1) {                    
                // The pending order came from contextPairs, so findEntry finds its pair by
                // equality on the key.
                Pair2 pair = findEntry(contextPairs, (CVSOrder)pendingOrders.first());
                CVSOrder oldOrder = (CVSOrder)pair.getKey();
                MultiLegOrder newOrder = (MultiLegOrder)pair.getValue();  

                if ( applyToEntireGroup )
                {
                    // The ORDER_GROUP tag value is used as the key both for the prefetched book
                    // line and for the list of orders fetched in the group.
                    String groupId = oldOrder.getTag(OrderLinkType.ORDER_GROUP);
                
                    OrderEntryAPI oae = OrderEntryAPI.getInstance();
                    MessageView account = oldOrder.getAccount();
                    OrderRecord prefetched = oae.getOrderBookLine(groupId, account.getOrder());
                    ObjectListView ordersInGroup = oae.getOrdersBySymbol(groupId, account.getOrder());

                    // When the prefetched record holds more tags than the orders found, the group
                    // is only partly present. For example, five tags against three orders shows
                    // the partial-cancel warning, and declining it returns null.
                    if (prefetched.getTags().size() > ordersInGroup.size())
                    {
                        // initiate the Groups Partial Cancel Warning Dialog...
                        CrossActionState status = new CrossActionState(this); 
                        ThreadSupport.invokeAndWait(
                            new PartialCancelWarningTask(this, status)
                        );           
                        if(!status.approved){ 
                            return result;
                        }
                    }

                    // Only orders that pass the active-status filter are offered in the group
                    // dialog.
                    ObjectListView pendingOrders2  = CollectionFilter.filter(ordersInGroup, OrderFilters.getActiveStatusFilter()).getView();
                    try{
                        boolean acceptedOrders = false;
                        
                        final CrossActionState status = new CrossActionState(this);                        
                        ObjectListView ordersInGroup2 = pendingOrders2;
                        String groupId2 = groupId;                       
                        // Orders that all match the first and are workable get the dialog task;
                        // otherwise the confirm task runs. Either way, an approval replaces
                        // contextPairs with the pairs the dialog returns.
                        if(allSameInstrument(pendingOrders2)){
                            ThreadSupport.invokeAndWait(   
                                new GroupCancelReplaceDialogTask(this, 
                                    ordersInGroup2,    
                                    eventSource,
                                    groupId2,
                                    status 
                                )
                            );
                            if(status.approved){
                                acceptedOrders = true;       
                                contextPairs = status.ordersToReplace; 
                            }
                        }else{                           
                            ThreadSupport.invokeAndWait(
                                new GroupCancelReplaceConfirmTask(this, 
                                    ordersInGroup2,    
                                    eventSource,
                                    groupId2,
                                    status 
                                )
                            );
                            if(status.approved){
                                acceptedOrders = true;
                                contextPairs = status.ordersToReplace;                               
                            }      
                        }                     

                        if(!acceptedOrders){
                            return result;
                        }

                        if(pendingOrders2.size() == 0){
                            return result;
                        }
                     
                        ObjectList ordersInfo = new ObjectList(pendingOrders2.size());
                        TradingMode mode = null;
                        // Builds the submission from the dialog's pairs, not from pendingOrders2.
                        // The trading mode comes from the first order that has an account.
                        for(Pair2 orderInfo : (Iterable<Pair2>) contextPairs){
                            CVSOrder order = (CVSOrder)orderInfo.getKey();
                            MultiLegOrder currentMLOrder = (MultiLegOrder)orderInfo.getValue();
                            ordersInfo.add(new ReplaceOrderInfo(
                                order, OrderFactory.fromState(order), currentMLOrder, order.getAccountRef())
                            );

                             if( mode == null && order != null && order.getAccount() != null){
                				 mode = order.getAccount().getOrder();
                			 }
                        }

                        if( mode == null ) {
                			mode = OrderEntryController.getInstance().getTradingMode();
                		}

                        // Fat-finger checks every pair in the group at once; declining ends the
                        // group path with null.
                        CrossActionState status1 = checkFatFingerAll(eventSource.getParent(), contextPairs, true);
                        if(!status1.approved){
                            return result;
                        }

                        // Cross warnings are checked only in LIVE mode; any other mode submits
                        // directly. A LIVE decline sets status 2.
                        if( mode != TradingMode.LIVE 
                        	|| CrossWarningsUtility.checkCrossWarningsForOrders(contextPairs, this.confirmationType)) {
                        	return OrderUtils
                        		.replaceOrdersWithOptions(ordersInfo.getView(),  null, eventSource, null,isPreviewMode, applyToEntireGroup);
                        }else {
                        	resultStatus = 2;
                        	return result;
                        }
                    }catch(Throwable t){
                        resultStatus = 2;
                        ErrorReporter.report(t, getClass());
                        newOrder = null;
                    }
                }
                else
                {
                    // Non-group path: a selection dialog returns the order to use. If it returns
                    // none, the action is marked failed and ends at the null check below.
                    CrossActionState status = confirmCancel(eventSource.getParent(), oldOrder, newOrder);
                    if (status.hasOrder()){   
                        newOrder = status.order;
                    	resultStatus = 1;
                    }else{ 
                        newOrder = null;
                    	resultStatus = 2;
                    }
                }

                if(newOrder == null){
                    return result;
                }
                              
                OrderEntryAPI oae = OrderEntryAPI.getInstance();                
                // For a single-leg order, stores the quantity divided by the account level as the
                // most recent quantity, using integer division: 500 with level 100 stores 5, and
                // 250 stores 2.
                if(newOrder.getLegCount() == 1){
                    AccountDescription accRef = oldOrder.getAccountRef();

                    //Latest quantity 
                    MessageView oldAccount = accRef.getDescriptor();
                    int level = oae.getAccountLevel(accRef, oldAccount.getOrder());
                    int minQty = newOrder.getCurrentLegQuantity();
                    oes.setValue("Most recent quantity", Integer.valueOf(minQty/level));
                   
                }
                
                // The review dialog may edit the one-element list in place, so the first entry's
                // new order is read back only after approval.
                AccountDescription accountRef = oldOrder.getAccountRef();
                ReplaceOrderInfo orderInfo = new ReplaceOrderInfo(oldOrder, newOrder, accountRef);
                ObjectList mutableInfoList = new ObjectList(1);
                mutableInfoList.add(orderInfo);    

                
                CrossActionState status = null;           
                status = showReviewDialog(eventSource.getParent(), mutableInfoList);
            
                if(status.approved){                 
                    if (mutableInfoList.size() > 0){
                    	orderInfo = (ReplaceOrderInfo)mutableInfoList.first();
                    	newOrder = orderInfo.getNewOrder();
                    }
                    // Fat-finger runs only after review approval. A declined review keeps the
                    // unapproved status and leads to the re-entry branch below.
                    status = checkFatFinger(eventSource.getParent(), orderInfo.getAccount(), newOrder, true);     
                }
                mutableInfoList.release();

                // Unplaced blank orders skip shouldWarnOnOrder and count as shown.
                boolean shouldShow = true;   
                if (!OrderStatusHelper.isUnplacedBlank(oldOrder)) 
                	shouldShow = OrderUtils.shouldWarnOnOrder(eventSource.getParent(), newOrder, confirmationType);    
               
                if(status.approved && shouldShow){
                	// In LIVE mode the cross-warning check must pass, or the action fails with
                	// status 2. The mode falls back to the controller's mode when the account has
                	// none.
                	if ( oldOrder != null && oldOrder.getAccount() != null ) {
                		TradingMode  mode = oldOrder.getAccount().getOrder() ;
                		if( mode == null ) {
                			mode = OrderEntryController.getInstance().getTradingMode();
                		}
                		if( mode == TradingMode.LIVE 
                			&& !CrossWarningsUtility.checkCrossWarnings(accountRef, newOrder, oldOrder, this.confirmationType)) {
                			resultStatus = 2;
                			return result;
                		}
                	}
                    
                    // Every order returned gets the same newOrder, each paired with its own state
                    // snapshot and account. An empty expansion sends nothing.
                    ObjectListView modifiedOrdersArray = OrderUtils.expandOrderGroup(oldOrder, applyToEntireGroup);
                    if(modifiedOrdersArray.size() == 0){
                        return result;
                    }

                    ObjectList ordersInfo = new ObjectList(modifiedOrdersArray.size());
                    for(int i = 0; i < modifiedOrdersArray.size(); i++){
                        CVSOrder order = (CVSOrder)modifiedOrdersArray.get(i);
                        ordersInfo.add(new ReplaceOrderInfo(order, 
                            OrderFactory.fromState(order), newOrder, order.getAccountRef()
                        ));
                    }

                    result = OrderUtils.replaceOrders(ordersInfo.getView(), null, eventSource, null,
                        isPreviewMode);
                }
                else{
                    // Stores the edited order back into the pair before starting over, so the
                    // repeated confirmation shows the user's changes.
                    pair.setValue(newOrder);

                    result = confirmOrders(confirmationType,
                        contextPairs, applyToEntireGroup, eventSource);
                }

                return result;
            }
            else{                    
                // For several orders, one list dialog chooses which to replace; declining returns
                // null, and status.orders holds the chosen subset.
                final CrossActionState status = new CrossActionState(this);  
                ThreadSupport.invokeAndWait(new GroupCancelReplaceTask(this, contextPairs, applyToEntireGroup,
                    pendingOrders, eventSource, status));
                if(!status.approved){ 
                    return null;
                }
                filteredOrders.addAll(status.orders);
            }            
        }else{
            filteredOrders = pendingOrders; 
        }        

        // Every filtered order must be a key in contextPairs, because the result of findEntry is
        // dereferenced directly.
        ObjectList mutableOrdersInfoList = new ObjectList(filteredOrders.size());
        for(int i = 0; i < filteredOrders.size(); i++){
            CVSOrder order = (CVSOrder)filteredOrders.get(i);
            Pair2 orderEntry = findEntry(contextPairs, order);
            MultiLegOrder newOrder = (MultiLegOrder)orderEntry.getValue();

            mutableOrdersInfoList.add(new ReplaceOrderInfo(order, newOrder, order.getAccountRef()));
        }

        CrossActionState status = null;           
        // The review dialog may drop or edit entries. The lists below are rebuilt from its output,
        // so filteredOrders ends up holding only the orders the review kept.
        status = showReviewDialog(eventSource.getParent(), mutableOrdersInfoList);

        ObjectList approvedOrdersInfo = mutableOrdersInfoList;
        ObjectList approvedOrdersList = new ObjectList();
        filteredOrders.clear();
        TradingMode mode = null;
        for(int i = 0; i < approvedOrdersInfo.size(); i++){                
            ReplaceOrderInfo tmpObj = (ReplaceOrderInfo)approvedOrdersInfo.get(i);
            CVSOrder currentOrder = tmpObj.getOriginalOrder();
            filteredOrders.add(currentOrder);
            approvedOrdersList.add(
                new Pair2(currentOrder, tmpObj.getNewOrder())
            );

            if( mode == null && currentOrder != null && currentOrder.getAccount() != null){
				 mode = currentOrder.getAccount().getOrder();
			 }
        }
        ObjectListView approvedOrdersArray = approvedOrdersList.getView();        
        // The list is released only after its contents have been copied into approvedOrdersList,
        // which approvedOrdersArray views.
        approvedOrdersInfo.release();     
        
        if(status.approved){
            status = checkFatFingerAll(eventSource.getParent(), approvedOrdersArray, true);     
        }

        // A decline returns to confirmation with the edited pairs when confirmation is on;
        // otherwise it returns null. Re-entry always passes applyToEntireGroup as false.
        if(!status.approved){
            if(previewMessage4Custom){
                result = confirmOrders(confirmationType, approvedOrdersArray, false, eventSource); 
            }
            return result;
        }

        boolean shouldShow = true;          
        // A single order that fails shouldWarnOnOrder sends back the whole batch. For example, of
        // three orders, a failure on the second makes shouldShow false.
        for(Pair2 pair : (Iterable<Pair2>) approvedOrdersArray){    
            CVSOrder order = (CVSOrder)pair.getKey();
            MultiLegOrder newOrder = (MultiLegOrder)pair.getValue();

            if (!OrderStatusHelper.isUnplacedBlank(order) 
            		&& !OrderUtils.shouldWarnOnOrder(eventSource.getParent(), newOrder, confirmationType)) 
            	shouldShow = false;                
        }      
        if(!shouldShow){
            if(previewMessage4Custom){
                result = confirmOrders(confirmationType, approvedOrdersArray, false, eventSource); 
            }
            return result;
        }

        if( mode == null ) {
			mode = OrderEntryController.getInstance().getTradingMode();
		}
        // A LIVE cross-warning decline marks failure and returns null for the whole batch.
        if( mode == TradingMode.LIVE) {
        	if(!CrossWarningsUtility.checkCrossWarningsForOrders(approvedOrdersArray, this.confirmationType))  {
        		resultStatus = 2;
        		return null;
        	}
        }

        ObjectListView ordersInfo;
        ObjectList replaceOrderInfo = new ObjectList(filteredOrders.size());
        // Status is checked again, so an order that stopped being workable or pending while the
        // dialogs were open is left out of the submission.
        for(CVSOrder ordersEntry : (Iterable<CVSOrder>) filteredOrders){
            if(ordersEntry != null && OrderStatusHelper.isWorkableOrPending( ordersEntry) ) {
                AccountDescription accountRef = ordersEntry.getAccountRef();
                MultiLegOrder newOrder = (MultiLegOrder)findEntry(
                    approvedOrdersArray, ordersEntry).getValue();

                replaceOrderInfo.add(new ReplaceOrderInfo(ordersEntry,                     
                    OrderFactory.fromState(ordersEntry), newOrder, accountRef));
            }       
        }
        ordersInfo = replaceOrderInfo.getView();

        
        result = OrderUtils.replaceOrders(ordersInfo, null, eventSource, null, isPreviewMode);

        return result;
    }

    /**
     * A linear search that compares the order with each key by equals; a null order or no match
     * gives null.
     */
    private Pair2 findEntry(ObjectListView entryList, CVSOrder order){
        if(order == null){
            return null;
        }

        for(Pair2 entry : (Iterable<Pair2>) entryList){
            if( order.equals(entry.getKey()) ){        
                return entry;
            }
        }

        return null;
    }

    /**
     * With "Show order review dialog" off, the status is approved at once and the list is left
     * unchanged. Otherwise OrderReplaceTask runs on the UI thread and may edit the list.
     */
    private CrossActionState showReviewDialog(Component container, ObjectList contextOrders){
        final CrossActionState status = new CrossActionState(this);
        boolean showReviewDialog = ((Boolean)OrderEntrySettings.getInstance().getValue("Show order review dialog")
            ).booleanValue();
    
        if (!showReviewDialog)
        {
            status.approved = true;   
            return status;            
        }

        ThreadSupport.invokeAndWait(
            new OrderReplaceTask(this, contextOrders, container, status)
        );
        return status;
    }

    // true when every order matches the first one and is workable
    private boolean allSameInstrument( ObjectListView ordersArray){
        // An empty list is never treated as one instrument. The loop starts at index 0, so the
        // first order is also checked for workability.
        if(ordersArray.size() == 0){
            return false;
        }
        
        CVSOrder firstOrder = (CVSOrder)ordersArray.first();
        
        for(int i = 0; i < ordersArray.size(); i++){
            CVSOrder order = (CVSOrder)ordersArray.get(i);
            if(!firstOrder.matches((Object) order)){
                return false;
            }

            if(!OrderStatusHelper.isWorkable(order)){
                return false;
            }
        }
       
        return true;
    }

    /**
     * The warning shows only when nextId reports no service and the warning is not hidden by
     * settings. Whatever the path, the result is the approved field. An exception from the task is
     * reported and leaves approved as it was.
     */
    private boolean confirmConnected(){
        if(!nextId() 
        	&& !isConnectionWarningHidden()){
            try{
                ThreadSupport.invokeAndWait(                
                    new ConnectionDownWarningTask(this)
                );
            }catch(Exception e){
                ErrorReporter.report(e, getClass());
            }
        }     

        return approved;   
    }

    /**
     * With no ServiceLocator instance the result is false, which confirmConnected treats like a
     * disabled service.
     */
    private boolean nextId() {
        ServiceLocator instance = ServiceLocator.getInstance();        
        if (instance != null){
            return instance.isEnabled();
        }       
        return false;
    }

    /**
     * Reads the "hideNotConnectedToServerWarning" setting; when it is true, confirmConnected skips
     * the dialog even when there is no service.
     */
    final boolean isConnectionWarningHidden() {
        return ((Boolean)OrderEntrySettings.getInstance().getValue("hideNotConnectedToServerWarning")
            ).booleanValue();
    }
   
    /**
     * Runs the selection dialog on the UI thread and returns its status. Its order, if any,
     * becomes the new order in confirmOrders.
     */
    private CrossActionState confirmCancel(Component container, CVSOrder cancelOrder, MultiLegOrder sourceOrder) {
        CrossActionState status = new CrossActionState(this);
        ThreadSupport.invokeAndWait(
            new CrossOrderSelectTask(this,                                        
                cancelOrder, sourceOrder, container, status
            )
        );

        return status;
    }
    
    /**
     * Approval is set before any check, so an unavailable feature, disabled protection, a null
     * order or account, or an exception inside the try all leave the order approved.
     */
    private CrossActionState checkFatFinger(Component container, AccountDescription accRef, 
    		MultiLegOrder order, boolean isNew)
    {    	
        CrossActionState status = new CrossActionState(this);
        status.approved = true;

        try{
        	if(!OrderEntrySettings.getInstance().isFatFingerAvailable()){
                return status;
            }
        	
        	OrderEntrySettings oes = OrderEntrySettings.getInstance();
            boolean enabled = ((Boolean)oes.getValue("Fat Finger protection")).booleanValue();
            if(!enabled){
                return status;
            }

            if(order == null || accRef == null){
                return status;
            }

            ObjectList ordersArray = new ObjectList(1);
            // The account descriptor is paired with the order, because OrderUtils.confirmFatFinger
            // takes pairs of account and order.
            ordersArray.add(new Pair2(accRef.getDescriptor(), order));            
            status.approved =  OrderUtils.confirmFatFinger(container, this, ordersArray, isNew);            
        }catch (Throwable ex){            
            ErrorReporter.report(ex, getClass(), "exception for Fat Finger check in CancelReplaceOrderAction");
        }

        return status;
    }

    /**
     * Like checkFatFinger but for a batch. It defaults to approved and skips null entries, null
     * orders, null new orders and orders with no account. The account here comes from
     * order.getAccount(), not from an account reference.
     */
    private CrossActionState checkFatFingerAll(Component container, ObjectListView contextOrders, boolean isNew){
        CrossActionState status = new CrossActionState(this);
        status.approved = true;

        try{
        	if(!OrderEntrySettings.getInstance().isFatFingerAvailable()){
                return status;
            }
        	
        	OrderEntrySettings oes = OrderEntrySettings.getInstance();
            boolean enabled = ((Boolean)oes.getValue("Fat Finger protection")).booleanValue();
            if(!enabled){
                return status;
            }
            
            if(contextOrders == null || contextOrders.size() == 0){
                return status;
            }

            ObjectList ordersArray = new ObjectList(contextOrders.size());
            for(Pair2 entry : (Iterable<Pair2>) contextOrders){
            	if ( entry == null ) continue;
                CVSOrder order = (CVSOrder)entry.getKey();
                MultiLegOrder currentMLOrder = (MultiLegOrder)entry.getValue(); 
                if ( currentMLOrder == null || order == null || order.getAccount() == null)
            			continue;
                ordersArray.add(new Pair2(order.getAccount(), currentMLOrder));
            }
            status.approved = OrderUtils.confirmFatFinger(container, this, ordersArray, isNew);
        }catch (Throwable ex){            
            ErrorReporter.report(ex, getClass(), "exception for Fat Finger check in CancelReplaceOrderAction");
        }

        return status;
    }

     /**
      * Follows the same branch precedence as perform, so the orders checked are the ones that path
      * would send. The loops check every order but keep only the last failing status. An exception
      * here propagates to perform's catch, which reports it and continues.
      */
     private boolean passesGiveUpCheck(){        
        if(!GiveUpManager.getInstance().isEnabled()){
            return true;
        }

        ActionStatus failedStatus = null;      
        if(confirmationType == PreviewMode.NO_GUI){
            OrderEntryAPI oae = OrderEntryAPI.getInstance();            
            CVSOrder order = 
            	oae.getOrderEntry(account.getDescriptor(), account.getDescriptor().getOrder(), orderIdStr);
            ActionStatus status = GiveUpFills.createGiveUpForOrder("CancelReplace", order);
            if(!status.getReady()){
                failedStatus = status;
            }
        }else if(ordersAtTheSamePriceFlag && ordersCursor != null){            
            for(CVSOrder order : (Iterable<CVSOrder>) ordersCursor){
                ActionStatus status = GiveUpFills.createGiveUpForOrder("CancelReplace", order);
                if(!status.getReady()){
                    failedStatus = status;
                }
            }
            
        }else if(oldOrder != null){
            ActionStatus status = GiveUpFills.createGiveUpForOrder("CancelReplace", oldOrder);
            if(!status.getReady()){
                failedStatus = status;
            }
        }else if(ordersAndEntriesPairs != null){
            for(Pair2 entry : (Iterable<Pair2>) ordersAndEntriesPairs){
                ActionStatus status = GiveUpFills.createGiveUpForOrder("CancelReplace", (CVSOrder)entry.getKey());
                if(!status.getReady()){
                    failedStatus = status;
                }
            }            
        }

        if(failedStatus != null && !failedStatus.getReady()){
            // The failure name is shown only when a GUI is in use; headless runs fail silently
            // apart from the status.
            if(PreviewMode.NO_GUI != confirmationType && failedStatus.getName() != null){
                showMessage(failedStatus.getName());                
            }
            return false;    
        }

        return true;
    }

    /**
     * invokeNowOrLater does not wait for the error window, so the give-up failure returns straight
     * away.
     */
    private void showMessage(String message){
        if( message == null ) {
            return;
        }

        ThreadSupport.invokeNowOrLater(
            new OrderEntryErrorTask(this, message)
        );
    }

	@Override
	public String toString(){
		// Only fields that are set are listed. applyToEntireGroup is printed only alongside
		// oldOrder, and the same-price flag only alongside ordersCursor.
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append("[actionNr= ");
		sb.append(getActionId());
		sb.append("; ");
		
		if(eventSource != null){
			sb.append("eventSource= ");
			sb.append(eventSource);
			sb.append("; ");
		}
		
		if(confirmationType != null){
			sb.append("confirmationType= ");
			sb.append(confirmationType);
			sb.append("; ");
		}		

		if(oldOrder != null){
			sb.append("oldOrder= ");
			sb.append(oldOrder);
			sb.append("; ");
			
			sb.append("applyToEntireGroup= ");
			sb.append(applyToEntireGroup);
			sb.append("; ");
		}		

		if(newOrder != null){
			sb.append("newOrder= ");
			sb.append(newOrder);
			sb.append("; ");
		}

		if(ordersCursor != null){
			sb.append("ordersCursor= ");
			sb.append(ordersCursor);
			sb.append("; ");
			
			sb.append("ordersAtTheSamePriceFlag= ");
			sb.append(ordersAtTheSamePriceFlag);
			sb.append("; ");
		}

		if(ordersAndEntriesPairs != null){
			sb.append("ordersAndEntriesPairs= ");
			sb.append(ordersAndEntriesPairs);
			sb.append("; ");
		}

		if(account != null){
			sb.append("account= ");
			sb.append(account);
			sb.append("; ");
		}

		if(orderIdStr != null){
			sb.append("orderIdStr= ");
			sb.append(orderIdStr);
			sb.append("; ");
		}
		
		if(traderId != null){
			sb.append("traderId= ");
			sb.append(traderId);
			sb.append("; ");
		}
		
		sb.append("]");
		return sb.toString();
	}
}
