/*
 * Implements a popup for creating or editing a conditional order, where the user picks an account,
 * quantity and price offset, a stack of condition panels, an expiry and a trigger action. The
 * constructor seeds every control, either from the order being edited or from defaults, and then
 * calls buildLayout, which creates the condition panels. When editing, buildLayout rebuilds those
 * panels from the stored rule tree through buildConditions. The add and remove buttons share one
 * ButtonActionListener, and addAndCondition and removeLastCondition grow and shrink the condition
 * list between one and ten entries. "Ok" in actionPerformed runs a chain of checks before hiding
 * the dialog with okPressed set, after which a caller can read isConfirmed and assemble the result
 * with getCondOrder. destroy detaches every listener exactly once.
 */
package CVS.conditionalorders;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.chartmonitor.ChartPeriod;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.CompoundRuleBuilder;
import CVS.chartmonitor.LogicalOperator;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.chartmonitor.AlgoIdRegistry;
import CVS.charts.settings.ConditionPanel;
import CVS.charts.settings.StackedPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.Side;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.chart.ContractResolver;
import CVS.chart.ChartDescriptor;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.TradingSession;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Receives string events from the OK/Cancel pane ("Ok", "Cancel") and, when it is shown, from the
 * instrument selector ("Contract Field"), all through actionPerformed.
 */
public class ConditionalOrderDialog extends PopupContent implements CVS.ComponentsV2.listener.StringActionListener {
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Set by the first destroy call so that any later call returns before releasing anything a
     * second time.
     */
    private boolean disposed;
    
    /**
     * Becomes true only after every Ok check passes; Cancel resets it to false, and a failed Ok
     * check leaves it unchanged.
     */
    private boolean okPressed;

    /** Symbol for the conditions */
    private String symbol; 

    
    /**
     * Contract code handed to every ConditionPanel; actionPerformed replaces it, and pushes the
     * new value to the panels, when the instrument selector reports a different code.
     */
    private char contractField;
    
    /**
     * Passed unchanged into each ConditionPanel constructor.
     */
    CVS.collections.ObjectListView messages;
    
    private ComponentButton addButton, removeButton;
    
    /** Common listener of the add and remove buttons */
    private ButtonActionListener buttonListener;
    
    /** Ok/Cancel buttons */
    private CVS.ComponentsV2.panes.OkCancelPane okCancelPanel;

    /**
     * Registered on each condition panel as it is added, and removed from a panel before that
     * panel is destroyed.
     */
    ConditionChangeListener conditionListener;
    

    /** Used for selecting trigger action */
    private CVS.tabs.ListenableComboBox triggerCombo;
    /**
     * Combo entries for the three trigger actions; getSelectedTrigger maps the selected entry back
     * to a TriggerAction through its key.
     */
    private ChartKey immediateItem;
    private ChartKey orderPreviewItem;
    private ChartKey useOeItem;
 
    /** Used for selecting expiry of the conditional order */
    private CVS.tabs.ListenableComboBox expiryCombo;
    /**
     * Combo entries for the three expiry choices, mapped back by getSelectedExpiry in the same
     * way.
     */
    private ChartKey neverItem;
    private ChartKey logoutItem;
    private ChartKey endOfSessionItem;
    
    /** List of the ConditionPanels (SimpleConditions), used for
     * "or-ing" an "and-ing" conditions 
     */
    private CVS.charts.settings.StackedPanel conditionPanel;
    /**
     * Condition panels in display order. The stacked panel is repopulated from this list's view
     * after every change, and CompoundRuleBuilder turns it into the rule tree.
     */
    private CVS.collections.ObjectList conditionList;
    /** Minimum width kept when the layout is refreshed */
    private int minimumWidth;
    /**
     * Lets setMinimumWidth take effect only on its first positive call.
     */
    private boolean widthRequested = false;
    
    /** Quantity and the side for the order */
    private OrderParametersPanel optionsPanel;
    
    /**
     * Panel to select the instrument, shown when no symbol
     * was given to the dialog.
     */
    private boolean showInstrument = false;
    /**
     * Exists only when showInstrument is true; otherwise it stays null.
     */
    private CVS.charts.settings.ChartSettingsPanel instrumentSelector; 
    
    /* Flag set once the first condition label has been used */
    private boolean labelApplied = false;
    
    /** Accounts combo box */
    private AccountsComboBox accountCombo;
    /** Order being edited, null for a new order */
    private ConditionalOrder originalOrder;
    /** When user sets an order (GUI-fields), it can be set as enabled or disabled.*/
    private boolean enabled;
    /** When user sets an order (GUI-fields), it can be set as active or inActive. */
    private boolean active = true;
    
    /**
     * Set by the constructor, or replaced on Ok when the instrument selector is shown;
     * getCondOrder reads its name, so it must be non-null by then.
     */
    private CVS.contract.Contract instrument;
    /**
     * Filled only on Ok with the instrument selector shown; getCondOrder then passes it on as the
     * chart resolution.
     */
    private String symbolName;
    private int contractType;
    
    
    /**
     * A null currentOrder means a new order. All widgets are created and seeded before buildLayout
     * runs, because buildLayout adds them to the dialog.
     */
    public ConditionalOrderDialog(char contractField, 
								  String nullSymbol, 
								  CVS.collections.ObjectListView messages, 
								  ConditionalOrder currentOrder, CVS.contract.Contract instrument) {
        if (currentOrder == null){
        	setTitle(CVS.i18n.Messages.getMessage("Charts", "id_title_new_conditional_order"));
        } else {
        	setTitle(CVS.i18n.Messages.getMessage("Charts", "id_title_edit_conditional_order"));
        }
        
        disposed = false;
        originalOrder = currentOrder;
        
        
        // A null symbol shows the instrument selector; symbol then stays null until Ok fills it
        // from the selector.
        if (nullSymbol == null) {
        	showInstrument = true;
        } 
        symbol          = nullSymbol;
        this.contractField = contractField;
        this.instrument = instrument;
        conditionList  = new CVS.collections.ObjectList();
        
        this.messages = messages;
        
        font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        fontMetrics  = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        
        // When no instrument is given, the options panel receives an empty name.
        optionsPanel = new OrderParametersPanel(((instrument == null)?"":instrument.getName()), 
        		                            currentOrder);
        
        //create Ok/Cancel, Add and Remove buttons
        okCancelPanel = new CVS.ComponentsV2.panes.OkCancelPane("Ok", "Cancel");
        okCancelPanel.addListener(this);
        // Button height is the font height plus 10, but at least 25. A 12px font gives max(22, 25)
        // = 25, while an 18px font gives 28.
        int height = Math.max(fontMetrics.getHeight() + 10, 25);
        // Width is the wider of the two localized labels plus 75, which leaves room for the 20px
        // icon and padding. Labels of 90 and 110 give 185, and both buttons share that size.
        int width  = Math.max(fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Charts", "id_add_condition")),
                fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Charts", "id_remove_condition")))
                + 75;
        
        Dimension preferredSize = new Dimension(width, height);
        
        // Create common listener for all buttons
        buttonListener = new ButtonActionListener(this);
        
        addButton = new ComponentButton("id_add_condition");
        
        // Add new icon for add button.
        ImageIcon icon = IconLoader.loadIcon("plus");
    	// The icon is scaled smoothly to 20x20 so that it fits inside the button height.
    	Image image = icon.getImage();  
    	Image newimg = image.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH); 
    	ImageIcon scaledIcon = new ImageIcon(newimg);
    	addButton.setIcon(scaledIcon);
    	addButton.setText(CVS.i18n.Messages.getMessage("Charts", "id_add_condition"));
        addButton.setFixedSize(preferredSize);
        addButton.addFireListener(buttonListener);
        addButton.setToolTipText("Add New Condition");
        
        removeButton = new ComponentButton("id_remove_condition");
        
        // Add new icon for remove button.
        ImageIcon icon1 = IconLoader.loadIcon("minus");
    	Image image1 = icon1.getImage();  
    	Image newimg1 = image1.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH); 
    	ImageIcon scaledIcon1 = new ImageIcon(newimg1);
    	removeButton.setIcon(scaledIcon1);
    	removeButton.setText(CVS.i18n.Messages.getMessage("Charts", "id_remove_condition"));
        removeButton.setFixedSize(preferredSize);
        removeButton.addFireListener(buttonListener);
        removeButton.setToolTipText("Remove Last Condition");
        
        triggerCombo = new CVS.tabs.ListenableComboBox();
        triggerCombo.setFont(font);
        immediateItem = new ChartKey(this, TriggerAction.IMMEDIATLY.getLabel(), TriggerAction.IMMEDIATLY.getLocalizedDescription());
        triggerCombo.addItem(immediateItem);
        orderPreviewItem = new ChartKey(this, TriggerAction.SHOW_ORDER_PREVIEW.getLabel(), TriggerAction.SHOW_ORDER_PREVIEW.getLocalizedDescription());
        triggerCombo.addItem(orderPreviewItem);
        useOeItem = new ChartKey(this, TriggerAction.USE_OE_SETTINGS.getLabel(), TriggerAction.USE_OE_SETTINGS.getLocalizedDescription());
        triggerCombo.addItem(useOeItem);
        // With the extended feature on, the trigger is locked to "Show Order Preview".
        if (CVS.FeatureGate.isExtendedFeatureOn() ) {
	        triggerCombo.setSelectedItem(orderPreviewItem);
	        triggerCombo.setEnabled(false);
        }
        // Widest localized trigger description, later compared with the expiry descriptions.
        int maxWidth = MathUtil.maxOf(new int[]  {fontMetrics.stringWidth(TriggerAction.IMMEDIATLY.getLocalizedDescription()),
		                              fontMetrics.stringWidth(TriggerAction.SHOW_ORDER_PREVIEW.getLocalizedDescription()),
		                              fontMetrics.stringWidth(TriggerAction.USE_OE_SETTINGS.getLocalizedDescription())});
        
        expiryCombo = new CVS.tabs.ListenableComboBox();
        expiryCombo.setFont(font);
        logoutItem = new ChartKey(this, ConditionalOrderExpiry.LOGOUT.getLabel(), ConditionalOrderExpiry.LOGOUT.getLocalizedDescription());
        expiryCombo.addItem(logoutItem);
        endOfSessionItem = new ChartKey(this, ConditionalOrderExpiry.END_OF_SESSION.getLabel(), ConditionalOrderExpiry.END_OF_SESSION.getLocalizedDescription());
        expiryCombo.addItem(endOfSessionItem);
        neverItem = new ChartKey(this, ConditionalOrderExpiry.NEVER.getLabel(), ConditionalOrderExpiry.NEVER.getLocalizedDescription());
        expiryCombo.addItem(neverItem);
        
       // The widest of all six descriptions makes both combos equally wide. The extra 25 is room
       // for the arrow, so a widest text of 140 gives 165.
       int maxExpiration = Math.max(maxWidth, MathUtil.maxOf(new int[]  {fontMetrics.stringWidth(ConditionalOrderExpiry.LOGOUT.getLocalizedDescription()),
		                              fontMetrics.stringWidth(ConditionalOrderExpiry.END_OF_SESSION.getLocalizedDescription()),
		                              fontMetrics.stringWidth(ConditionalOrderExpiry.NEVER.getLocalizedDescription())}));
        
       int width2      = maxExpiration + 25; 
       triggerCombo.setFixedSize(width2, height);
       expiryCombo.setFixedSize(width2, height);
       
       
       //Account combo box...
       accountCombo = createAccountCombo();
       accountCombo.setFont(font);
       accountCombo.setFixedHeight(height);
       
      // Defaults for a new order: enabled and active, the order-preview trigger, logout expiry,
      // and the quantity that OrderEntrySettings holds for the instrument.
      if (currentOrder == null){
      	enabled = true;
      	active  = true;
      	triggerCombo.setSelectedItem(orderPreviewItem);
      	expiryCombo.setSelectedItem(logoutItem);
      	optionsPanel.quantityField.setValue(lookupInstrumentId(instrument));
      }
      else {
      	// Both enabled and active are taken from the stored order's isEnabled value.
      	enabled = currentOrder.isEnabled();
      	active  = currentOrder.isEnabled();
      	TriggerAction tA = currentOrder.getTriggerAction();
      	// Any trigger action other than immediate or order preview selects the
      	// use-order-entry-settings item.
      	if (tA.equals(TriggerAction.IMMEDIATLY)){
    		triggerCombo.setSelectedItem(immediateItem);
      	}
    	else if (tA.equals(TriggerAction.SHOW_ORDER_PREVIEW)){
    		triggerCombo.setSelectedItem(orderPreviewItem);
    	}
      	else {
    		triggerCombo.setSelectedItem(useOeItem);
      	}
      	
      	optionsPanel.quantityField.setValue(currentOrder.getQuantity());
    	optionsPanel.priceOffsetField.setValue(currentOrder.getPriceOffset());
   
      	ConditionalOrderExpiry expiry = currentOrder.getExpiry();
      	// Any expiry other than logout or end of session selects the never item.
      	if (expiry.equals(ConditionalOrderExpiry.LOGOUT)) {
      		expiryCombo.setSelectedItem(logoutItem);
      	} else if(expiry.equals(ConditionalOrderExpiry.END_OF_SESSION)) {
    		expiryCombo.setSelectedItem(endOfSessionItem);
      	} else {
      		expiryCombo.setSelectedItem(neverItem);
      	}
	    // The account is selected in the combo, but buildLayout adds the combo to the dialog only
	    // for new orders.
	    accountCombo.setSelectedItem(currentOrder.getAccount());
      }

      // Stays 0 until setMinimumWidth supplies a positive width, so refreshLayout enforces no
      // minimum before then.
      minimumWidth    = 0;
      // Must exist before buildLayout, which registers it on every condition panel.
      conditionListener = new ConditionChangeListener(this);
      buildLayout(currentOrder);
    }
    
    public ConditionalOrderDialog(char contractField, 
								  String nullSymbol, 
								  CVS.collections.ObjectListView messages, CVS.contract.Contract instrument) {
        // Delegates with a null order, so this always opens the dialog for a new order.
        this(contractField, nullSymbol, messages, null, instrument);
    }

    
    @Override
    public void destroy()
    {
        // Makes destroy idempotent.
        if (disposed)
           return;
           
        disposed = true;
        // Each panel is detached and destroyed before the list is released, so no panel keeps
        // notifying this dialog afterwards.
        for(CVS.charts.settings.ConditionPanel condition: (Iterable<ConditionPanel>) conditionList){
        	condition.removeListener(conditionListener);
        	condition.destroy();  
        }
        
        conditionList.release();
        okCancelPanel.removeListener(this);
        okCancelPanel.destroy();
        addButton.removeFireListener(buttonListener);
        removeButton.removeFireListener(buttonListener);
        
        // Cleared after being detached from both buttons.
        buttonListener = null; 
        
        addButton.dispose();
        removeButton.dispose();
        
        accountCombo.dispose();
        
        // The instrument selector exists only when the dialog was opened without a symbol.
        if (instrumentSelector != null)
        {
            instrumentSelector.removeContractListener(this);
            instrumentSelector.destroy();
        }
        
        // The superclass is torn down last, after this dialog's own children.
        super.destroy();
    }
    
    
    /**
     * Stacks the rows vertically: the optional instrument selector, the order definition row, the
     * options panel, the conditions, the add/remove row, the expiry and trigger rows, and the
     * OK/Cancel pane.
     */
    private void buildLayout(ConditionalOrder currentOrder){
    	instrumentSelector = null;
    	if (showInstrument) {
    		instrumentSelector = new CVS.charts.settings.ChartSettingsPanel();
            // The dialog listens for contract changes, which arrive in actionPerformed as
            // "Contract Field".
            instrumentSelector.addContractListener(this);
    	}     
    	//buttonpanel stuff...
        ComponentPanel buttonPanel = new ComponentPanel();
        // Horizontal glue pushes both buttons to the right, with 5px gaps between them and 10px at
        // the right edge.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalStrut(5));
    	buttonPanel.add(Box.createHorizontalGlue());
    	buttonPanel.add(addButton);
    	buttonPanel.add(Box.createHorizontalStrut(5));
    	buttonPanel.add(removeButton);
    	buttonPanel.add(Box.createHorizontalStrut(5));
    	buttonPanel.add(Box.createHorizontalStrut(5));

    	// A new order starts with one condition panel carrying the base condition label.
    	if (currentOrder == null) {
    		ConditionPanel c = new ConditionPanel(CVS.i18n.Messages.getMessage("Charts", "id_condition"), symbol, contractField, messages);
    		c.addListener(conditionListener);
    		conditionList.add(c);
    	} else { // Reflect these old conditions in Dialog(SimpleConditions)
    		String labelPrefix = CVS.i18n.Messages.getMessage("Charts", "id_condition"); 
    		// The stored rule tree is flattened into panels. labelApplied gives the first leaf the
    		// base label, and later leaves get the and/or label of their parent.
    		CVS.collections.ObjectListView newPanels = buildConditions(currentOrder.getRule(), labelPrefix);
	    	conditionList.addAll(newPanels);
	    	// Listeners are attached after addAll, so every rebuilt panel gets one.
	    	for(ConditionPanel condition : (Iterable<ConditionPanel>) conditionList){
	    		condition.addListener(conditionListener);
	    	}
    	}
    	conditionPanel = new StackedPanel(conditionList.getView());
    	int conditions = conditionList.size();
    	// Ten is the same cap that addAndCondition enforces. With only one condition, remove is
    	// disabled so that at least one panel remains.
    	if (conditions == 10){
    		addButton.setEnabled(false);
    	}
    	if (conditions == 1){
    		removeButton.setEnabled(false);
    	}
    		
        // The selector is added before the BoxLayout is set; the components are only arranged when
        // the dialog is validated.
        if (instrumentSelector != null) {
        	ConditionalOrderDialog.this.add(instrumentSelector);
        	ConditionalOrderDialog.this.add(Box.createVerticalStrut(5));
        }
        ConditionalOrderDialog.this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JLabel lblAccount = new JLabel();
        ComponentPanel accountPanel = new ComponentPanel();
        accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
        // When editing, the label shows the stored message view's description and account, and no
        // combo is added, so the account cannot be changed for an existing order.
        String acc = "Account: ";
        if (currentOrder != null){
        	acc  += currentOrder.getMessageView().getDescription() + " - " + currentOrder.getMessageView().getAccount();
        }
        lblAccount.setText(acc);
        lblAccount.setFont(font);
        accountPanel.add(lblAccount);
        accountPanel.add(Box.createHorizontalStrut(5));
        if (currentOrder == null){
        	accountPanel.add(accountCombo);
        }
        
        ComponentPanel orderDefinitionPanel = new ComponentPanel();
        orderDefinitionPanel.setLayout(new BoxLayout(orderDefinitionPanel, BoxLayout.X_AXIS));
        
        JLabel lblOrderDefinition = new JLabel(CVS.i18n.Messages.getMessage("Charts", "id_order_definition") + ":");
        lblOrderDefinition.setFont(font);
        orderDefinitionPanel.add(Box.createHorizontalStrut(5));
        orderDefinitionPanel.add(lblOrderDefinition);
        orderDefinitionPanel.add(Box.createHorizontalGlue());
        orderDefinitionPanel.add(accountPanel);
        orderDefinitionPanel.add(Box.createHorizontalStrut(10));

        //add Expiry trigger panel...
        ComponentPanel expiryPanel = new ComponentPanel();
        expiryPanel.setLayout(new BoxLayout(expiryPanel, BoxLayout.X_AXIS));
        String whenOrder = CVS.i18n.Messages.getMessage("Charts", "id_when_placing_the_order"); 
        String whenExpity = CVS.i18n.Messages.getMessage("Charts", "id_auto_disable");
        // Both row labels get a fixed width of the wider localized text plus 10, so the two combos
        // line up. Texts of 120 and 150 give 160.
        int minimumSize = 10 + Math.max(fontMetrics.stringWidth(whenOrder), fontMetrics.stringWidth(whenExpity));
        AutoSizeLabel expiryLabel  = new AutoSizeLabel(whenExpity);
        expiryLabel.setFont(font);
        expiryPanel.add(Box.createHorizontalStrut(5));
    	expiryPanel.add(expiryLabel);
    	expiryPanel.add(expiryCombo);
    	expiryPanel.add(Box.createHorizontalGlue());
    	
    	//Add order trigger panel
        ComponentPanel triggerPanel = new ComponentPanel();
        triggerPanel.setLayout(new BoxLayout(triggerPanel, BoxLayout.X_AXIS));
        AutoSizeLabel triggerLabel  = new AutoSizeLabel(whenOrder);
        triggerLabel.setFont(font);
        triggerPanel.add(Box.createHorizontalStrut(5));
        triggerPanel.add(triggerLabel);
    	triggerPanel.add(triggerCombo);
        triggerLabel.add(Box.createHorizontalStrut(5));
        triggerPanel.add(Box.createHorizontalGlue());
    	
        expiryLabel.setFixedWidth(minimumSize);
        triggerLabel.setFixedWidth(minimumSize);
        
        ComponentPanel triggerActionsPanel = new ComponentPanel();
        triggerActionsPanel.setLayout(new BoxLayout(triggerActionsPanel, BoxLayout.Y_AXIS));
        triggerActionsPanel.add(expiryPanel);
        triggerActionsPanel.add(Box.createVerticalStrut(5));
        triggerActionsPanel.add(triggerPanel);
        triggerActionsPanel.add(Box.createVerticalGlue());
        
        // Vertical order of the dialog body, with struts spacing the rows.
        ConditionalOrderDialog.this.add(Box.createVerticalStrut(5));
        ConditionalOrderDialog.this.add(orderDefinitionPanel);
        ConditionalOrderDialog.this.add(Box.createVerticalStrut(10));
        ConditionalOrderDialog.this.add(optionsPanel);
        ConditionalOrderDialog.this.add(Box.createVerticalStrut(5));
    	ConditionalOrderDialog.this.add(conditionPanel);
    	ConditionalOrderDialog.this.add(Box.createVerticalStrut(5));
        ConditionalOrderDialog.this.add(buttonPanel);
        ConditionalOrderDialog.this.add(Box.createVerticalStrut(5));
        ConditionalOrderDialog.this.add(triggerActionsPanel);
    	ConditionalOrderDialog.this.add(Box.createVerticalStrut(20));
      	ConditionalOrderDialog.this.add(new CVS.ComponentsV2.LabeledControlPanel(okCancelPanel, "CVS.Modules.Charts.ConditionalOrders.CVSNewConditionalOrderDialog"));
      	ConditionalOrderDialog.this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    

    
    /**
     * Dispatches on the event string; strings other than the three handled here are ignored.
     */
    @Override
    public void actionPerformed(String event)
    {   
        // The contract code is read from the selector and pushed to each non-null condition panel
        // only when it differs from the current code.
        if(event.equals("Contract Field")){
        	char newCode = instrumentSelector.getContractCode();
        	if(newCode != contractField){
        		contractField = newCode; 
        		if(conditionList != null){
        			for(ConditionPanel condition : (Iterable<ConditionPanel>) conditionList ){
        				if(condition == null)
        					continue;
        				condition.setSymbol(contractField);
        			}
        		}
        	}
    	} else if(event.equals("Cancel")){
    		// Cancel hides the dialog and marks it unconfirmed.
    		this.setVisible(false);
            okPressed = false;
    	} else if(event.equals("Ok")){
    		// Ok runs its checks in this order: an instrument (only when the selector is shown),
    		// an account (only for a new order), a live connection, no duplicate order, and valid
    		// rules. Each failure shows a modal error, logs a line and returns with the dialog
    		// still visible.
    		if (showInstrument) {
    			String symbol = instrumentSelector.getContractText();
    			// An empty contract text means nothing was chosen in the selector.
    			if (symbol.equals("")){
    				MessageWindow mWindow = new MessageWindow(
    						CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_instrument_selected"), 
    						MessageWindow.errorLevel);
    				mWindow.show(this, CVS.i18n.Messages.getMessage("General", "Error"), true);
    				ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> actionPerformed(OK button) ->  No instrument was selected when defining conditional order. \n");
    				mWindow.destroy();
    				return;
    			}
    			// The selection is resolved into a continuation contract. The symbol becomes the
    			// descriptor's label, symbolName becomes the ChartPeriod code for the key, and
    			// contractType becomes the resolution; getCondOrder uses the last two as the chart
    			// resolution.
    			String symbolID = instrumentSelector.getSelectedKey();
    			int resolution = instrumentSelector.getResolution();
    			ChartDescriptor cd = new ChartDescriptor(symbol, symbolID, resolution, null);
    			instrument = ContractResolver.getInstance().getContinuationContract(cd);
    			this.symbol = cd.getLabel(false);
    	    	this.symbolName = ChartPeriod.fromKeyword(symbolID).getCode();
    	    	this.contractType = resolution;
    		} 
        	// The rule tree is built from the current panels and used below both for the duplicate
        	// label and for validation.
        	RuleNode root = CompoundRuleBuilder.buildCompoundRule(conditionList);
        	AccountDescription account = null;
        	MessageView forRef;
        	// The account reference comes from the combo for a new order and from the stored
        	// message view when editing.
        	if (originalOrder == null) {
        		account = (AccountDescription)accountCombo.getSelectedItem();
                if (account == null) {
                	MessageWindow mWindow = new MessageWindow(
                			CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_no_account_selected"), 
                			                    MessageWindow.errorLevel);
                    mWindow.show(this, CVS.i18n.Messages.getMessage("General", "Error"), true);
                    ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> actionPerformed(OK button) -> Conditional order cannot be created because no account was selected. Account combobox is empty. \n");
                    mWindow.destroy();
                    return;
                }
                forRef = account.getDescriptor();
            }
            else {
            	forRef = originalOrder.getMessageView();
        	}

        	// For the error text, a new order names the combo account; an edited order names its
        	// account, or its message view when that account is null.
        	boolean connectCompletedNonExpired = isConnectionActive(forRef);
        	if(!connectCompletedNonExpired) {
        		HashMap<String, String> arguments = new HashMap<String,String>(1);
        		String standardMsg = "";
        		String msg = "";
                if (originalOrder == null){
                	arguments.put("account", account.toString());
                	msg = CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_connection_lost_account", arguments);
        		} else if(originalOrder.getAccount() == null) {
        			arguments.put("account", originalOrder.getMessageView().toString());
					msg = CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_connection_lost_account", arguments);	
        		} else {
        			arguments.put("account", originalOrder.getAccount().toString());
					msg = CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_connection_lost_account", arguments);
        		}
                
        		MessageWindow mWindow = new MessageWindow(msg, MessageWindow.errorLevel);
        		mWindow.show(this, CVS.i18n.Messages.getMessage("General", "Error"), true);
                ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> actionPerformed(OK button) ->  Connection has been lost for account: "
                		                       + forRef.toString() + ". \n Conditional order was not createad/edited. \n" );
                mWindow.destroy();
                return;
        	}
        	
        	// The label combines the symbol, rule and account reference. It counts as a duplicate
        	// only if the manager already holds it and it differs from the edited order's own
        	// label. Re-saving an edit with unchanged conditions therefore passes, while a new
        	// order matching an existing setup is rejected.
        	ConditionOrderLabel label = new ConditionOrderLabel(this.symbol, root, forRef);
        	boolean isContained = ConditionalOrdersManager.getInstance().containsOrder(label);
        	ConditionOrderLabel oldLabel = null; 
        	if(originalOrder != null)
        		oldLabel = originalOrder.getOrderLabel();
        	
        	boolean isSame = (oldLabel == null)? false : oldLabel.equals(label);
        	
        	if(isContained && !isSame){
        		MessageWindow mWindow = new MessageWindow(
        				CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_identical_setup"), 
        				                    MessageWindow.errorLevel);
        		mWindow.show(this, CVS.i18n.Messages.getMessage("General", "Error"), true);
        		
        		ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> actionPerformed(OK button) -> There is defined an conditional order with the same setup(trigger descriptor, account): \n"
        				                       + " Account: " + forRef.toString() + " \n"
        				                       + " Condition: " + label.toString() + " \n"
        				                       + " Conditional order was not created/edited. \n");
        		
        		mWindow.destroy();
        		return;
        	}
        	
        	// Returns a list of error strings for the rule; any entry stops Ok and shows them all.
        	AlgoIdRegistry validator = new AlgoIdRegistry();
        	ObjectListView listErrors = validator.buildView(root); 
        	if(listErrors.size() > 0){
        		showInvalidConditions(listErrors);
        		return;
        	}
	        // Reached only when every check passed.
	        this.setVisible(false);
	        okPressed = true;
    	}
    }
    
    /**
     * Intended to be called after a confirmed Ok. It rebuilds the rule from the panels and reads
     * side, trigger, expiry, and the lifetime key, which it casts to OptionItem. For a new order
     * with an empty account combo it shows an error and returns null.
     */
    public ConditionalOrder getCondOrder(){
    	RuleNode root    = CompoundRuleBuilder.buildCompoundRule(conditionList);
    	Side side        = optionsPanel.getSide();
    	TriggerAction tA = getSelectedTrigger();
    	ConditionalOrderExpiry expiration = getSelectedExpiry();
    	String lifetime  = ((OptionItem)optionsPanel.lifetimeCombo.getSelectedItem()).getKey();
    	
    	
    	MessageView messageView;
    	AccountDescription account = null;
        if (originalOrder == null) {
        	account = (AccountDescription)accountCombo.getSelectedItem();
            if (account == null) {
            	MessageWindow mWindow = new MessageWindow(
            			CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_no_account_selected"), 
            			                    MessageWindow.errorLevel);
                mWindow.show(this, CVS.i18n.Messages.getMessage("General", "Error"), true);
                ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> getCondOrder() ->" +
                		"Conditional order cannot be created" +
                		" because no account was selected. Account combobox is empty. \n");
                mWindow.destroy();
                return null;
            }
            messageView = account.getDescriptor();
        } else {
        	// When editing, the account and message view stay those of the stored order, and
        	// enabled is re-read from it.
        	account     = originalOrder.getAccount();
        	messageView = originalOrder.getMessageView();
        	enabled = originalOrder.isEnabled();
        }
            
        
    	// Dereferences instrument, which the constructor or the Ok selector path must have set.
    	ConditionalOrder co = new ConditionalOrder(enabled, symbol, root, side, instrument.getName(), 
                optionsPanel.quantityField.getValue(), 
                optionsPanel.priceOffsetField.getValue(),
                expiration, lifetime,
                account, messageView, tA);
    	
    	// setEnabled(active) runs after the constructor, so the active flag replaces the enabled
    	// value passed to it.
    	co.setEnabled(active);
    	co.setAccount(account);

    	// An edit keeps the stored position, and it keeps the chart resolution only when that
    	// resolution is non-null and its range is positive.
    	if (originalOrder != null) {
    		co.setPosition(originalOrder.getPosition());
    		if (originalOrder.getChartResolution() != null && originalOrder.getChartResolutionRange() > 0) {
    			co.setChartResolution(originalOrder.getChartResolution(), originalOrder.getChartResolutionRange());
    		}
    	}
    	// This runs after the stored resolution is copied, so the selector's choice replaces it.
    	if (showInstrument) {
    		co.setChartResolution(symbolName, contractType);
    	}
    	
    	return co; 
    }
    
    public boolean isConfirmed() {
        return okPressed;
    }

    /**
     * Appends a panel with the "and" label, re-renders the stack, disables add once ten panels
     * exist, and always re-enables remove.
     */
    final void addAndCondition(String vendorKey) {
        ConditionPanel c  = new ConditionPanel(CVS.i18n.Messages.getMessage("Charts", "id_condition_and"), symbol, contractField, messages);
        conditionList.add(c);
        c.addListener(conditionListener);
        conditionPanel.populate(conditionList.getView());
        if (conditionList.size() == 10){
    		addButton.setEnabled(false);
    	}
        removeButton.setEnabled(true);
        refreshLayout();
    }
    
    /**
     * Removes the last panel, at index size-1, after detaching its listener. When size was 2, one
     * panel remains, so remove is disabled; add is always re-enabled. The panel is destroyed only
     * after the stack has been repopulated without it.
     */
    final void removeLastCondition(String vendorKey){
    	int size = conditionList.size();
    	ConditionPanel panel = (ConditionPanel)conditionList.get(size - 1);
    	panel.removeListener(conditionListener);
    	conditionList.removeRange(size-1, 1);
    	if (size == 2){
    		removeButton.setEnabled(false);
    	} else{
    		removeButton.setEnabled(true);
    	}
    	addButton.setEnabled(true);
    	conditionPanel.populate(conditionList.getView());
    	panel.destroy();
    	refreshLayout();
    }

    /**
     * Build a list of ConditionPanel on a basis of sent RuleNode
     */
    private CVS.collections.ObjectListView buildConditions(RuleNode root, String joinName){
    	// Walks the rule tree in order, left subtree before right, and emits one panel per SINGLE
    	// leaf. For (A AND B) OR C, A gets the base label and sets labelApplied, B gets "and" from
    	// its parent, and C gets "or". A left subtree keeps the joinName it was given, while each
    	// right subtree receives the label of its parent's operator.
    	String  labelPrefix = (!labelApplied)? CVS.i18n.Messages.getMessage("Charts", "id_condition") : joinName;
        ObjectList panels = new ObjectList();
        if(root.getType() == RuleKind.SINGLE){
        	labelApplied = true;
        	Comparison comparison = root.getSingle();
        	String function = comparison.getOperator().getLabel();
        	String compField = comparison.getLeft().toString();
        	// Both operands go through toChartKey, so upper-case price names match the keys the
        	// panel uses.
        	compField = toChartKey(compField);
        	String density = comparison.getRight().toString();
        	density = toChartKey(density);
        	panels.add(new ConditionPanel(labelPrefix, symbol, contractField, function, compField, density, messages, joinName));
        } else {
        	RuleNode left = root.getLeft();
        	ObjectList transitional = new ObjectList();
        	transitional.addAll(buildConditions(left, joinName));
        	panels.addAll(transitional.getView());
        	RuleNode right = root.getRight();
        	labelPrefix = (root.getOperator() == LogicalOperator.AND)? 
									        		CVS.i18n.Messages.getMessage("Charts", "id_condition_and"): 
										                  CVS.i18n.Messages.getMessage("Charts", "id_condition_or");
        	ObjectList transitional2 = new ObjectList();
        	transitional2.addAll(buildConditions(right, labelPrefix));
        	panels.addAll(transitional2.getView());
        }
        
        return panels.getView();
    }
    
    /**
     * Maps CLOSE, OPEN, HIGH and LOW to their capitalized forms; for example "HIGH" becomes
     * "High". Any other text is returned unchanged.
     */
    private String toChartKey(String density){
    	if(density.equals("CLOSE")){
    		return "Close";
    	} else if(density.equals("OPEN")){
    		return "Open";
    	} else if(density.equals("HIGH")){
    		return "High";
    	} else if(density.equals("LOW")){
    		return "Low";
    	}
    	
    	return density;
	}

	/**
	 * Returns the quantity that OrderEntrySettings holds for the contract; the constructor uses it
	 * as the default for a new order.
	 */
	private int lookupInstrumentId(CVS.contract.Contract contract) {
    	OrderEntrySettings settings = OrderEntrySettings.getInstance();
    	return settings.getQuantityForSymbol(contract);
    }
    

    
    /**
     * Lists the regular-order accounts for the current trading mode. It preselects the
     * controller's current account when that account is in the list, otherwise the first entry.
     */
    private AccountsComboBox createAccountCombo(){
        CVS.collections.ObjectListView accounts = OrderEntryAPI.getInstance().getRegularOrders(OrderEntryController.getInstance().getTradingMode());
        AccountDescription acc = getSelectedAccount();
        boolean contains = false;
        AccountsComboBox combo = new AccountsComboBox("");
        if (acc == null){
        	contains = false;
        } else{
			// The loop sets contains if any entry equals the current account; it does not stop
			// early, which does not change the outcome.
			for(final AccountDescription oD: (Iterable<AccountDescription>) accounts){
				if (acc.equals(oD)){
					contains = true;
				}
			}
        }
		if (contains) 
			combo.setAccountsWithMode(accounts, acc, DisplayMode.TRADING);
		else
			combo.setAccountsWithMode(accounts, (AccountDescription) accounts.first(), DisplayMode.TRADING);

        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
        
        // Width is capped at half the screen only when the screen width is known, so a computed
        // 800 on a 1280-wide screen becomes 640.
        if (screenSize.width > 0)
        {
            combo.setWidth(Math.min(combo.computeWidth(), (int)(0.5 * screenSize.width)));
        }
        
        combo.refreshLayout();

        return combo;
    }
    
    
    private AccountDescription getSelectedAccount() {
		return OrderEntryController.getInstance().getCurrentAccountState();
    }
    
    /**
     * Joins the error strings, each preceded by a newline, into one message. The box is sized from
     * the widest line plus 50 and from the line count plus two lines of height, both capped to the
     * screen; 4 lines at 20px give 120. The box is then shown later through invokeLaterWhenReady.
     */
    private void showInvalidConditions(ObjectListView listErrors){
    	HashMap<String, String> arguments = new HashMap<String, String>();
    	String rules = "";
    	for(String rule : (Iterable<String>) listErrors){
    		rules = rules + "\n";
    		rules = rules + rule;
    	}
    	
    	arguments.put("invalidRulesStr", rules);
		String msg = CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_not_valid_condition", arguments);
        String[] lines = msg.split("\n");
        int maxLength = 0;
        for (int i = 0; i < lines.length; ++i)
        {
            String line = lines[i];
            maxLength = Math.max(maxLength, fontMetrics.stringWidth(line));
        }
        
        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
        // Line height is at least 20 even for small fonts.
        int lineHeight = Math.max(fontMetrics.getHeight(), 20);
        
        int height = Math.min(lineHeight * lines.length + lineHeight * 2, screenSize.height);
        
        
        int width = Math.min(maxLength + 50, screenSize.width);
        SwingUtils.invokeLaterWhenReady(new ErrorDisplayTask(this, msg, width, height));
        ConditionalOrdersLog.writeLine("CVSNewConditionalOrderDialog -> notifyInvalidConditions() -> " + msg  + "\n");
    }
    
    /**
     * Follows API, account, settings and then session, returning false at the first null or when
     * the session is not CONNECTED. Any throwable is reported and also yields false, so Ok treats
     * it as a lost connection.
     */
    private boolean isConnectionActive(MessageView accUid) {

		try {
			OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
			if (orderEntry == null)
				return false;
			AccountDescription acctStatic = orderEntry.getAccountForRef(accUid);
			if (acctStatic == null)
				return false;
			AccountSettings acctSettings = acctStatic.getSettings();
			if (acctSettings == null)
				return false;
			TradingSession active = orderEntry.getBookState(acctSettings);

			if (active == null)
				return false;
			if (active.getConnectionState() != CVS.order.ConnectionState.CONNECTED)
				return false;

		} catch (Throwable th) {
			CVS.util.ErrorReporter.report(th, this.getClass(),
					"isConnectionActiveForAccount - exception when checking if connection for the accountUID: " + accUid + " is active.");
			return false;
		}

		return true;
	}
    
    /**
     * Returns null when the combo is missing or the selected item is not a ChartKey; otherwise it
     * looks up the action from the item's key.
     */
    public TriggerAction getSelectedTrigger(){
    	if(triggerCombo == null)
    		return null;
    	
    	TriggerAction result = null;
    	
    	Object item = triggerCombo.getSelectedItem();
    	if(item instanceof ChartKey){
    		ChartKey chartKey = (ChartKey)item;
    		result = TriggerAction.fromName(chartKey.getKey());
    	}
    	
    	return result;
    }
    
    /**
     * Converts the selected expiry item's key back to a ConditionalOrderExpiry, or returns null
     * when no ChartKey is selected.
     */
    public ConditionalOrderExpiry getSelectedExpiry(){
    	if(triggerCombo == null)
    		return null;
    	
    	ConditionalOrderExpiry result = null;
    	
    	Object item = expiryCombo.getSelectedItem();
    	if(item instanceof ChartKey){
    		ChartKey chartKey = (ChartKey)item;
    		result = ConditionalOrderExpiry.fromName(chartKey.getKey());
    	}
    	
    	return result;
    }
    
    /**
     * Invoked after a condition is added or removed. After the layout has changed the
     * width is kept from dropping below the cached minimum width.
     */
    private void refreshLayout(){
    	// After revalidating and calling onAction, the window is widened back to minimumWidth if
    	// the new bounds are narrower; the height and position are kept.
    	revalidate();
    	onAction();
    	Rectangle bounds = getWindowBounds();
    	if(bounds.width < minimumWidth){
    		setWindowBounds(bounds.x, bounds.y, minimumWidth, bounds.height);
    	}
    }
    
    /**
     * Only the first positive width is stored and applied; a call with 0 is ignored and does not
     * use up the one allowed request. After 400 then 500, minimumWidth stays 400.
     */
    final void setMinimumWidth(int width){
    	if(width > 0 && !widthRequested){
    		minimumWidth = width;
    		widthRequested = true;
    		refreshLayout();
    	}
    }
}
