/*
 * Lets a user pick a commodity contract, compose an XML quote update from editable properties,
 * inject that update into the contract's live quote watcher, and log the resulting quote state in
 * a table. setContract resolves the quote through the ServerAPI quote handler, creates a watcher,
 * and rebuilds the three price editors in the contract's price format. Any property change reaches
 * updateCommandText through QuoteListener, and updateCommandText rewrites the command field.
 * Inject parses that field, appends a row of the raw attributes, stages each present value on the
 * watcher, flushes it, and then appends a snapshot row read back from the subscription. destroy
 * undoes the subscription and every listener registration.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.SymbolField;
import CVS.contract.Tagged;
import CVS.contract.lookup.SingleContractPickerDialog;
import CVS.util.ConsoleLogger;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CommodityUpdateTestPanel extends PopupContent {

	/**
	 * Bottom row of command buttons; their names come back to onCommand as the command source
	 * through getActionListener.
	 */
	private ControlPane toolBar;
	/**
	 * Owns the editable properties built by createUpdateModel; buildUi, updateCommandText and
	 * setContract all look them up by name in its model.
	 */
	private PropertyGroup updateSchema;
	/**
	 * Quote resolved for the current contract, or null when no contract is subscribed; used for
	 * price formatting, timestamps and table snapshots.
	 */
	private QuoteModel quoteSubscription;
	/**
	 * Watcher created from quoteSubscription; injected values are staged on it and take effect
	 * only when flush is called.
	 */
	SyncSession quoteRecord;
	/**
	 * Assigned only after resolveQuote returns a quote, so while it is null updateCommandText does
	 * nothing and no subscription is held.
	 */
	private Contract contract;
	
	JTextField contractField;
    /**
     * Holds the XML command; updateCommandText overwrites it on every property or radio change, so
     * hand edits last only until the next such change.
     */
    private JTextField commandText;
    /**
     * Its events arrive with the source "symbols_field", which makes onCommand print each selected
     * security.
     */
    private SymbolField symbolList;
    private TextComboBox tagTypeCombo;
    BevelButton autoInjectButton;
    private RadioButton settlementRadio;
    private RadioButton tradingRadio;
    /**
     * The trailing struts of the price rows are kept so setContract can take them out and put them
     * back after the replaced value editor.
     */
    private Component price1Spacer;
    private Component price2Spacer;
    private Component price3Spacer;
    /**
     * Kept as fields because setContract swaps the value editor inside each of these rows.
     */
    private ComponentPanel price1Panel;
    private ComponentPanel price2Panel;
    private ComponentPanel price3Panel;
    
    private ResultLoader handler = new ResultLoader( this );
    Contract pendingContract;
    
    /**
     * The listeners are held in fields so they are created once, before buildUi attaches them to
     * components.
     */
    private InstrumentSearchKeyListener keyHandler;
    private RefreshListener comboHandler;
    private FocusHandler focusHandler;
    private QuoteListener quoteListener;
    QuoteTable2 updateTable;
    
	/**
	 * The order matters: the listeners and the table must exist before buildUi uses them, and
	 * updateSchema and quoteListener must both exist before attachListeners, otherwise a null
	 * listener would be registered on every property.
	 */
	public CommodityUpdateTestPanel() {
		
		setTitle("Test Commodities Updates");
		setWindowType( 2 );

        keyHandler = new InstrumentSearchKeyListener( this );
        focusHandler = new FocusHandler( this );
        comboHandler = new RefreshListener( this );

        toolBar = new ControlPane( 0 );
		QuoteTableModel tableModel = new QuoteTableModel( this );
		updateTable = new QuoteTable2( this, tableModel );
		updateSchema = createUpdateModel();
		quoteListener = new QuoteListener( this );
		attachListeners();
		symbolList = new SymbolField( "symbols_field", true, 2 );
		symbolList.addAction( getActionListener() );
		buildUi();
		
	}

	@Override
	public void destroy() {
		
		// When canClose reports true, destroy returns here before any cleanup.
		if ( canClose() ) {
			return;
		}
		
		// Releases with the same BidAskMode that setContract used to resolve the quote.
		if ( contract != null ) {
			ServerAPI.getInstance().getQuoteHandler().releaseQuote( contract, BidAskMode.TOP_BID_ASK );
			contract = null;
		}
		
		if ( quoteSubscription != null ) {
			quoteSubscription.removeWatcher( quoteRecord );
			quoteRecord = null;
			quoteSubscription = null;
		}
		// Runs while quoteListener is still set, because removeChangeListener has to be given the
		// same instance that attachListeners added.
		detachListeners();
		quoteListener = null;
		updateTable.release();
		toolBar.destroy();
		// Removes the same action listener instance that the constructor added to the symbol
		// field.
		symbolList.removeAction( getActionListener() );
		symbolList.destroy();
		super.destroy();
	}

	private void buildUi() {
		
		// Every editor below is the component of a schema property, obtained through
		// getOrCreateComponent, so editing it changes that property and fires quoteListener.
		PropertyContainer properties = updateSchema.getModel();
        ComponentPanel rootPanel = new ComponentPanel();
		rootPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        
        ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setBorder( BorderFactory.createTitledBorder("Update") );
		
        ComponentPanel contractRow = new ComponentPanel();
        
        ComponentPanel tagTypePanel = new ComponentPanel();
        tagTypeCombo = new TextComboBox( "combo" );
        // updateCommandText compares the selected item against these exact strings, so renaming an
        // item changes which tag name the command gets.
        Vector vector = new Vector();
        vector.addElement( "Quote" );
        vector.addElement( "Delete" );
        vector.addElement( "Revise" );
        vector.addElement( "Insert" );
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel( vector );
        tagTypeCombo.setModel( comboModel );
        tagTypeCombo.addComboListener( comboHandler );
        tagTypeCombo.applySize( 135, 20 );
        tagTypePanel.setLayout( new BoxLayout( tagTypePanel, BoxLayout.X_AXIS ) );
        tagTypePanel.setBorder( BorderFactory.createTitledBorder( "Tag Type" ) );
        tagTypePanel.add( Box.createHorizontalStrut( 10 ) );
        tagTypePanel.add( tagTypeCombo );
        tagTypePanel.add( Box.createHorizontalGlue() );
        
        ComponentPanel contractPanel  = new ComponentPanel();
        contractField = new JTextField();        
        contractField.addKeyListener( keyHandler );
        contractField.addFocusListener( focusHandler );
        // Minimum, maximum and preferred sizes are all the same, so the X-axis BoxLayout keeps the
        // field at exactly 135 by 20.
        Dimension comboSize = new Dimension( 135, 20 );
        contractField.setMinimumSize( comboSize );
        contractField.setMaximumSize( comboSize );
        contractField.setPreferredSize( comboSize );
    	// The button name "Contract Lookup" is the source onCommand matches to open the contract
    	// picker.
    	IconButton contractLookupButton = new IconButton( "Contract Lookup", IconLoader.loadIcon( "Contract Lookup" ) );
    	contractLookupButton.addListener( getActionListener() );
        contractPanel.setLayout( new BoxLayout( contractPanel, BoxLayout.X_AXIS ) );
        contractPanel.setBorder( BorderFactory.createTitledBorder( "Contract" ) );
        contractPanel.add( contractField );
        contractPanel.add( contractLookupButton );
        
        ComponentPanel autoPanel = new ComponentPanel();
        autoPanel.setBorder( BorderFactory.createTitledBorder( "Automatize" ) );
        autoInjectButton = new BevelButton( "AutoInjector" );
        autoInjectButton.setText( "AutoInjector" );
        autoInjectButton.setFixedWidth( 90 );
        autoPanel.setLayout( new BoxLayout( autoPanel, BoxLayout.X_AXIS ) );
        autoInjectButton.addClickListener( new LookupSubmitHandler( this ) );
        // Starts disabled; nothing in this class enables it.
        autoInjectButton.setEnabled( false );
        autoPanel.add( autoInjectButton );
        
        contractRow.setLayout( new BoxLayout( contractRow, BoxLayout.X_AXIS ) );
        contractRow.add( tagTypePanel );
        contractRow.add( contractPanel );
        contractRow.add( autoPanel );
		
        ComponentPanel infoPanel = new ComponentPanel();
        infoPanel.setLayout( new BoxLayout( infoPanel, BoxLayout.X_AXIS ) );
        // Settlement is selected by default, and the ButtonGroup keeps exactly one of the two
        // radios selected.
        settlementRadio = new RadioButton( "Settlement", "Settlement" );
        settlementRadio.setSelected( true );
        settlementRadio.addActionListener( getActionListener() );
        tradingRadio = new RadioButton( "Trading", "Trading" );
        tradingRadio.addActionListener( getActionListener() );
        ButtonGroup group = new ButtonGroup();
        group.add( settlementRadio );
        group.add( tradingRadio );
        // Property names used here must match the names registered in createUpdateModel exactly.
        Property addInfoProp = properties.getProperty( "Add Info" );
        infoPanel.setBorder( BorderFactory.createTitledBorder( "Info" ) );
        infoPanel.add( Box.createHorizontalStrut( 10 ) );
        infoPanel.add( addInfoProp.getOrCreateComponent() );
        infoPanel.add( Box.createHorizontalStrut( 50 ) );
        infoPanel.add( settlementRadio );
        infoPanel.add( Box.createHorizontalStrut( 20 ) );
        infoPanel.add( tradingRadio );        
        infoPanel.add( Box.createHorizontalGlue() );
        
        price1Panel = new ComponentPanel();
        Property price1TypeProp = properties.getProperty( "Price 1 type" );
        Property price1ValueProp = properties.getProperty( "Price 1 value" );
        price1Panel.setLayout( new BoxLayout( price1Panel, BoxLayout.X_AXIS ) );
        price1Panel.setBorder( BorderFactory.createTitledBorder( "Price 1" ) );
        price1Panel.add( Box.createHorizontalStrut( 10 ) );
        price1Panel.add( properties.getProperty( "Add Price 1" ).getOrCreateComponent() );
        price1Panel.add( Box.createHorizontalGlue() );
        price1Panel.add( new JLabel( "Type: " ) );
        price1Panel.add( Box.createHorizontalStrut( 10 ) );
        price1Panel.add( price1TypeProp.getOrCreateComponent() );
        price1Panel.add( Box.createHorizontalGlue() );
        price1Panel.add( new JLabel( "Value: " ) );
        price1Panel.add( Box.createHorizontalStrut( 10 ) );
        price1Panel.add( price1ValueProp.getOrCreateComponent() );
        // The value editor has to stay before this strut; setContract keeps that order when it
        // swaps the editor.
        price1Spacer = Box.createHorizontalStrut( 24 );
        price1Panel.add( price1Spacer );
        
        price2Panel = new ComponentPanel();
        Property price2TypeProp = properties.getProperty( "Price 2 type" );
        Property price2ValueProp = properties.getProperty( "Price 2 value" );
        price2Panel.setLayout( new BoxLayout( price2Panel, BoxLayout.X_AXIS ) );
        price2Panel.setBorder( BorderFactory.createTitledBorder( "Price 2" ) );
        price2Panel.add( Box.createHorizontalStrut( 10 ) );
        price2Panel.add( properties.getProperty( "Add Price 2" ).getOrCreateComponent() );
        price2Panel.add( Box.createHorizontalGlue() );
        price2Panel.add( new JLabel( "Type: " ) );
        price2Panel.add( Box.createHorizontalStrut( 10 ) );
        price2Panel.add( price2TypeProp.getOrCreateComponent() );
        price2Panel.add( Box.createHorizontalGlue() );
        price2Panel.add( new JLabel( "Value: " ) );
        price2Panel.add( Box.createHorizontalStrut( 10 ) );
        price2Panel.add( price2ValueProp.getOrCreateComponent() );
        price2Spacer = Box.createHorizontalStrut( 24 );
        price2Panel.add( price2Spacer );
        
        price3Panel = new ComponentPanel();
        Property price3TypeProp = properties.getProperty( "Price 3 type" );
        Property price3ValueProp = properties.getProperty( "Price 3 value" );
        price3Panel.setLayout( new BoxLayout( price3Panel, BoxLayout.X_AXIS ) );
        price3Panel.setBorder( BorderFactory.createTitledBorder( "Price 3" ) );
        price3Panel.add( Box.createHorizontalStrut( 10 ) );
        price3Panel.add( properties.getProperty( "Add Price 3" ).getOrCreateComponent() );
        price3Panel.add( Box.createHorizontalGlue() );
        price3Panel.add( new JLabel( "Type: " ) );
        price3Panel.add( Box.createHorizontalStrut( 10 ) );
        price3Panel.add( price3TypeProp.getOrCreateComponent() );
        price3Panel.add( Box.createHorizontalGlue() );
        price3Panel.add( new JLabel( "Value: " ) );
        price3Panel.add( Box.createHorizontalStrut( 10 ) );
        price3Panel.add( price3ValueProp.getOrCreateComponent() );
        price3Spacer = Box.createHorizontalStrut( 24 );
        price3Panel.add( price3Spacer );
        
        ComponentPanel tradingDayPanel = new ComponentPanel();
        tradingDayPanel.setLayout( new BoxLayout( tradingDayPanel, BoxLayout.X_AXIS ) );
        tradingDayPanel.setBorder( BorderFactory.createTitledBorder( "Trading Day" ) );
        Property tradingDayProp = properties.getProperty( "Trading Day" );
        tradingDayPanel.add( Box.createHorizontalStrut( 10 ) );
        JComponent tradingDayAddButton = properties.getProperty( "Add Trading Day" ).getOrCreateComponent();
        // The checkbox component gets a fixed 145 by 20 size so the glue, not the checkbox, takes
        // the spare width.
        setFixedSize( tradingDayAddButton, 145, 20 );
        tradingDayPanel.add( tradingDayAddButton );
        tradingDayPanel.add( Box.createHorizontalGlue() );
        tradingDayPanel.add( new JLabel( tradingDayProp.getName() ) );
        tradingDayPanel.add( Box.createHorizontalStrut( 10 ) );
        tradingDayPanel.add( tradingDayProp.getOrCreateComponent() );
        tradingDayPanel.add( Box.createHorizontalStrut( 24 ) );
        
        ComponentPanel timestampPanel = new ComponentPanel();
        // Unit label shown after the Seconds editor, fixed at 30 by 10.
        JLabel label = new JLabel( "s" );
        Dimension labelSize = new Dimension( 30, 10 );
        label.setMinimumSize( labelSize );
        label.setMaximumSize( labelSize );
        label.setPreferredSize( labelSize );
        timestampPanel.setLayout( new BoxLayout( timestampPanel, BoxLayout.X_AXIS ) );
        timestampPanel.setBorder( BorderFactory.createTitledBorder( "Timestamp" ) );
        Property secondsProp = properties.getProperty( "Seconds" );
        timestampPanel.add( Box.createHorizontalStrut( 10 ) );
        JComponent timestampAddButton = properties.getProperty( "Add Timestamp" ).getOrCreateComponent();
        setFixedSize( timestampAddButton, 125, 20 );
        timestampPanel.add( timestampAddButton );
        timestampPanel.add( Box.createHorizontalStrut( 50 ) );
        timestampPanel.add( Box.createHorizontalGlue() );
        timestampPanel.add( new JLabel( "Add to the last update timestamp" ) );        
        timestampPanel.add( Box.createHorizontalStrut( 10 ) );
        timestampPanel.add( secondsProp.getOrCreateComponent() );
        timestampPanel.add( label );
        
        mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.Y_AXIS ) );
        mainPanel.add( contractRow );
        mainPanel.add( infoPanel );
        mainPanel.add( price1Panel );
        mainPanel.add( price2Panel );
        mainPanel.add( price3Panel );
        mainPanel.add( tradingDayPanel );
        mainPanel.add( timestampPanel );
       
        JScrollPane tableScroll = new JScrollPane( updateTable );
        tableScroll.setPreferredSize( new Dimension( 550, 100 ) );
        
        rootPanel.setLayout( new BoxLayout( rootPanel, BoxLayout.Y_AXIS ) );
        // Wrapped in a scroll pane fixed at 550 by 20, so the command shows as a single line that
        // scrolls sideways.
        commandText = new JTextField();
        Dimension textSize = new Dimension( 550, 20 );
        JScrollPane textScroll = new JScrollPane( commandText );
        textScroll.setMinimumSize( textSize );
        textScroll.setMaximumSize( textSize );
        textScroll.setPreferredSize( textSize );
        rootPanel.add( mainPanel );
        rootPanel.add( Box.createVerticalStrut( 10 ) );
        rootPanel.add( Box.createVerticalGlue() );
        rootPanel.add( textScroll );
        rootPanel.add( Box.createVerticalStrut( 10 ) );
        rootPanel.add( Box.createVerticalGlue() );
        rootPanel.add( tableScroll );
        rootPanel.add( Box.createVerticalStrut( 10 ) );
        rootPanel.add( Box.createVerticalGlue() );
        
    	// Each button's name is both the command source matched in onCommand and the key
    	// setControlWidth uses to widen the status button to 170.
    	toolBar.addTextButton( "Inject", "Inject" );
		toolBar.addTextButton( "End Test", "End Test" );
		toolBar.addTextButton( "Print ServerAPI Status", "Print ServerAPI Status" );
		toolBar.setControlWidth( "Print ServerAPI Status", 170 );
		toolBar.addListener(getActionListener() );
		toolBar.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
        
		setLayout( new BorderLayout() );
		add( rootPanel, BorderLayout.CENTER);
		add( toolBar, BorderLayout.SOUTH );
		
	}

	@Override
	protected void onCommand( String source ) {

		// This check is separate from the chain below, so a "symbols_field" event also reaches the
		// final else branch, which rebuilds the command text and calls super.onCommand.
		if ( source.equals("symbols_field") ) {
			for( Security security : (Iterable<Security>) symbolList.getSecurities()) {
				ConsoleLogger.println( security );
			}
		}
		
		if ( source.equals( "Ok" ) ) {
			handleClose();
		}
		else if ( source.equals( "Inject" ) ) {
			injectFromCommandText();
		}
		else if ( source == "Contract Lookup" ) {
			// The picker opens with the current contract; the panel's contract changes only when
			// the picker reports Ok, and the picker is destroyed in both cases.
			SingleContractPickerDialog picker = new SingleContractPickerDialog( contract );
			picker.show( CVSApplication.getInstance().getActiveWindow2(), true );
            if ( picker.isOk() ) {
        		Contract contract = picker.getContract();
        		setContract( contract );
            }
            picker.destroy();
		}
		else if ( source.equals( "End Test" ) ) {
			// Hides the window before destroy tears down the subscription and listeners.
			hide();
			destroy();
		}
		else if ( source.equals( "Print ServerAPI Status" ) ) {
			ServerAPI.getInstance().printStatus();
		}
		else if ( source.equals( "Settlement" ) || source.equals( "Trading" ) ) {
			updateCommandText();
		}
		else {
			updateCommandText();
			super.onCommand( source );
		}
		
	}

	/**
	 * The changed property is ignored; the whole command is rebuilt from the current values of all
	 * properties.
	 */
	private void onPropertyChanged( Property property ) {
		updateCommandText();
	}

	/**
	 * Refreshes the command text of the panel whenever a schema property changes.
	 */
	private static class QuoteListener implements PropertyListener {
		/**
		 * A static nested class with an explicit panel reference, so the listener reaches the
		 * panel only through this field.
		 */
		private final CommodityUpdateTestPanel panel;

		QuoteListener( CommodityUpdateTestPanel panel ) {
			this.panel = panel;
		}

		@Override
		public void propertyChanged( Property property ) {
			panel.onPropertyChanged( property );
		}
	}

	private PropertyGroup createUpdateModel() {
		
		// Each property is registered through the group's change listener visitor; setContract
		// later uses the same visitor to register replacement price properties.
		PropertyGroup group = new PropertyGroup();
		PropertyVisitor visitor = group.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();
		
		// Default state: prices 1 and 2 and the timestamp are included, while info, price 3 and
		// the trading day start excluded.
		visitor.visit( factory.boolProperty( "Add Info", false ) );
		
		visitor.visit( factory.boolProperty( "Add Price 1", true ) );
		// Price editors start with the format character ' ' and its unit; setContract replaces
		// them with the contract's format while keeping their values.
		visitor.visit( factory.priceProperty( "Price 1 value", ' ', PriceCodec.getUnit( ' ' ), 1.00 ) );
		// One Vector serves all three type properties; elements() returns a fresh enumeration on
		// each call, so each property receives the full list.
		Vector typeNames = getPriceTypeNames();
		visitor.visit( factory.stringProperty( "Price 1 type", "Last", typeNames.elements() ) );
		
		visitor.visit( factory.boolProperty( "Add Price 2", true ) );
		visitor.visit( factory.priceProperty( "Price 2 value", ' ', PriceCodec.getUnit( ' ' ), 1.00 ) );
		visitor.visit( factory.stringProperty( "Price 2 type", "High", typeNames.elements() ) );
		
		visitor.visit( factory.boolProperty( "Add Price 3", false ) );
		visitor.visit( factory.priceProperty( "Price 3 value", ' ', PriceCodec.getUnit( ' ' ), 1.00 ) );
		visitor.visit( factory.stringProperty( "Price 3 type", "Net Change", typeNames.elements() ) );
		
		visitor.visit( factory.boolProperty( "Add Trading Day", false ) );
		visitor.visit( factory.intProperty( "Trading Day", 1, 1, 31 ) );
		
		visitor.visit( factory.boolProperty( "Add Timestamp", true ) );
		visitor.visit( factory.intProperty( "Seconds", 1 ) );
		
	    return group;
		
	}

	/**
	 * Adds quoteListener to every property, checkboxes included, so toggling any checkbox also
	 * rebuilds the command; names without a property are skipped.
	 */
	private void attachListeners() {
		PropertyContainer properties = updateSchema.getModel();
		Enumeration names = properties.propertyNames();
		while ( names.hasMoreElements() ) {
			Object name = names.nextElement();
			Property prop = properties.getProperty( name.toString() );
			if ( prop == null )
				continue;
			prop.addChangeListener( quoteListener );
		}
	}

	/**
	 * Mirrors attachListeners over the current property names, removing the same listener
	 * instance.
	 */
	private void detachListeners() {
		PropertyContainer properties = updateSchema.getModel();
		Enumeration names = properties.propertyNames();
		while ( names.hasMoreElements() ) {
			Object name = names.nextElement();
			Property prop = properties.getProperty( name.toString() );
			if ( prop == null )
				continue;
			prop.removeChangeListener( quoteListener );
		}
	}
	
	/**
	 * Appends a snapshot of the subscription's current values; nothing happens when no contract is
	 * subscribed. The table model needs at least 19 columns in this order, since indices 0 to 18
	 * are written directly.
	 */
	final void addTableRow() {
		
		if ( quoteSubscription == null )
			return;
		int columnCount = updateTable.getColumnCount();
		Object[] row = new Object[columnCount];
		row[0] = quoteSubscription.getText("ls");
		row[1] = quoteSubscription.getText("st");
		row[2] = quoteSubscription.getText("hg");
		row[3] = quoteSubscription.getText("lw");
		row[4] = quoteSubscription.getText("nc");
		// The timestamp column takes the trading or the settlement timestamp key depending on
		// isTrading, the same choice updateCommandText makes for the TS offset.
		if ( quoteSubscription.isTrading() ) {
			row[5] = quoteSubscription.getFormattedTimestamp( "lsts" );
		}
		else {
			row[5] = quoteSubscription.getFormattedTimestamp( "stts" );
		}
		row[6] = quoteSubscription.getInt("td");
		// Shows the same T or S letter that the info attribute uses.
		row[7] = quoteSubscription.isTrading() ? "T" : "S";
		row[8] = quoteSubscription.getText("ak");
		row[9] = quoteSubscription.getText("bd");
		row[10] = quoteSubscription.getText("ps");
		row[11] = quoteSubscription.getText("op");
		row[12] = quoteSubscription.getText("op1");
		row[13] = quoteSubscription.getText("op2");
		row[14] = quoteSubscription.getText("cl");
		row[15] = quoteSubscription.getText("cl1");
		row[16] = quoteSubscription.getText("cl2");
		row[17] = quoteSubscription.getSizeText("vl");
		row[18] = quoteSubscription.getSizeText("oi");
		BaseTableModel rowModel = (BaseTableModel) updateTable.getModel();
		rowModel.addRow( row );
		// Scrolls the table so the row just appended is visible.
		int lastIndex = rowModel.getRowCount() - 1;
		updateTable.scrollRectToVisible( updateTable.getCellRect( lastIndex, 0, false ) );
		
	}

	/**
	 * Requires a non-empty command field and a subscribed contract; it appends two rows, the typed
	 * attributes first and then the state read back after the flush.
	 */
	private void injectFromCommandText() {
		
		String source = commandText.getText();
		// An empty field does nothing.
		if ( source.equals( "" ) )
			return;

		// The parser is released right after parsing; when parsing yields no node, nothing is
		// injected.
		XmlParser2 parser = new XmlParser2();
		XmlNode node = parser.parse( source );
		parser.release();
		if ( node == null ) {
			return;
		}
		
		// Checked after parsing, so without a contract the command is parsed and then dropped.
		if ( quoteSubscription == null || quoteRecord == null ) {
			return;
		}
		
		// Raw attribute strings in the column order of addTableRow, so the typed command lines up
		// with the snapshot row added at the end; absent attributes leave null cells.
		int columnCount = updateTable.getColumnCount();
		Object[] row = new Object[columnCount];
		row[0] = node.getAttribute("LS");
		row[1] = node.getAttribute("ST");
		row[2] = node.getAttribute("HG");
		row[3] = node.getAttribute("LW");
		row[4] = node.getAttribute("NC");
		row[5] = node.getAttribute("TS");
		row[6] = node.getAttribute("TD");
		row[7] = node.getAttribute( "info" );
		row[8] = node.getAttribute("AK");
		row[9] = node.getAttribute("BD");
		row[10] = node.getAttribute("PS");
		row[11] = node.getAttribute("OP");
		row[12] = node.getAttribute("O1");
		row[13] = node.getAttribute("O2");
		row[14] = node.getAttribute("CL");
		row[15] = node.getAttribute("C1");
		row[16] = node.getAttribute("C2");
		row[17] = node.getAttribute("TV");
		row[18] = node.getAttribute("OI");
		BaseTableModel rowModel = (BaseTableModel) updateTable.getModel();
		rowModel.addRow( row );
		
		// Each price attribute that is present is parsed with PriceCodec and staged under the
		// watcher's own field name, for example O1 becomes op1 and C2 becomes cl2; absent
		// attributes leave their fields untouched.
		String lastValue = node.getAttribute( "LS" );
		if ( lastValue != null) {
        	double numeric = PriceCodec.parsePrice( lastValue );
        	quoteRecord.addNumeric( "ls", numeric );
		}

		String settleValue = node.getAttribute( "ST" );
		if ( settleValue != null) {
        	double numeric = PriceCodec.parsePrice( settleValue );
        	quoteRecord.addNumeric( "st", numeric );
		}

		String highValue = node.getAttribute( "HG" );
		if ( highValue != null) {
        	double numeric = PriceCodec.parsePrice( highValue );
        	quoteRecord.addNumeric( "hg", numeric );
		}
		
		String lowValue = node.getAttribute( "LW" );
		if ( lowValue != null) {
        	double numeric = PriceCodec.parsePrice( lowValue );
        	quoteRecord.addNumeric( "lw", numeric );
		}
		
		String netChangeValue = node.getAttribute( "NC" );
		if ( netChangeValue != null) {
        	double numeric = PriceCodec.parsePrice( netChangeValue );
        	quoteRecord.addNumeric( "nc", numeric );
		}
		
		String askValue = node.getAttribute( "AK" );
		if ( askValue != null) {
        	double numeric = PriceCodec.parsePrice( askValue );
        	quoteRecord.addNumeric( "ak", numeric );
		}
		
		String bidValue = node.getAttribute( "BD" );
		if ( bidValue != null) {
        	double numeric = PriceCodec.parsePrice( bidValue );
        	quoteRecord.addNumeric( "bd", numeric );
		}
		
		String prevSettleValue = node.getAttribute( "PS" );
		if ( prevSettleValue != null) {
        	double numeric = PriceCodec.parsePrice( prevSettleValue );
        	quoteRecord.addNumeric( "ps", numeric );
		}
		
		String openValue = node.getAttribute( "OP" );
		if ( openValue != null) {
        	double numeric = PriceCodec.parsePrice( openValue );
        	quoteRecord.addNumeric( "op", numeric );
		}
		
		String open1Value = node.getAttribute( "O1" );
		if ( open1Value != null) {
			double numeric = PriceCodec.parsePrice( open1Value );
			quoteRecord.addNumeric( "op1", numeric );
		}

		String open2Value = node.getAttribute( "O2" );
		if ( open2Value != null) {
			double numeric = PriceCodec.parsePrice( open2Value );
			quoteRecord.addNumeric( "op2", numeric );
		}

		String closeValue = node.getAttribute( "CL" );
		if ( closeValue != null) {
        	double numeric = PriceCodec.parsePrice( closeValue );
        	quoteRecord.addNumeric( "cl", numeric );
		}

		String close1Value = node.getAttribute( "C1" );
		if ( close1Value != null) {
        	double numeric = PriceCodec.parsePrice( close1Value );
        	quoteRecord.addNumeric( "cl1", numeric );
		}

		String close2Value = node.getAttribute( "C2" );
		if ( close2Value != null) {
        	double numeric = PriceCodec.parsePrice( close2Value );
        	quoteRecord.addNumeric( "cl2", numeric );
		}

		// TS carries server seconds and is converted to GMT milliseconds before it is staged. A
		// non-numeric value makes Long.parseLong throw, so nothing is flushed and no rows besides
		// the raw one are added.
		String tsValue = node.getAttribute( "TS" );
		if ( tsValue != null) {
        	long serverSeconds = Long.parseLong( tsValue );
        	long time = ServerTime.getInstance().toGmtMillis( serverSeconds );
            quoteRecord.addTimestamp( "ts", time );
		}

		String tdValue = node.getAttribute( "TD" );
		if ( tdValue != null) {
        	// TD is parsed as an int and TV and OI as longs; each is staged with addRange rather
        	// than addNumeric.
        	int tradingDay = Integer.parseInt( tdValue );
        	quoteRecord.addRange( "td", tradingDay );
		}

		String volumeValue = node.getAttribute( "TV" );
		if ( volumeValue != null) {
        	long volume = Long.parseLong( volumeValue );
        	quoteRecord.addRange( "vl", volume );
		}

		String oiValue = node.getAttribute( "OI" );
		if ( oiValue != null) {
			long oi = Long.parseLong( oiValue );
			quoteRecord.addRange( "oi", oi );
		}

		String infoValue = node.getAttribute("info" );
		if ( infoValue != null ) {
			// Only the exact value "T" marks trading; "S" or any other value stages false.
			boolean trading = infoValue.equals( "T" );
			quoteRecord.setPendingFlag( trading );
		}

        // Flushing before addTableRow lets the snapshot row show the applied values, and
        // updateCommandText recomputes TS from the subscription's timestamp as it stands after the
        // flush.
        quoteRecord.flush();
        
		updateCommandText();
		addTableRow();
		
	}

	/**
	 * Every name in this list has a matching case in toFieldCode, which turns the chosen type into
	 * the attribute name.
	 */
	private Vector getPriceTypeNames() {
		Vector v = new Vector();
		v.addElement( "Last" );
		v.addElement( "Settlement" );
		v.addElement( "Net Change" );
		v.addElement( "High" );
		v.addElement( "Low" );
		v.addElement( "Prev. settlement" );
		v.addElement( "Ask" );
		v.addElement( "Bid" );
		v.addElement( "Volume" );
		v.addElement( "Open" );
		v.addElement( "Open 1" );
		v.addElement( "Open 2" );
		v.addElement( "Close" );
		v.addElement( "Close 1" );
		v.addElement( "Close 2" );
		v.addElement( "Open Interest" );
		return v;
	}

	void setContract( Contract contract ) {
		
		// Re-selecting a contract with the same string form does nothing, so the quote is not
		// released and resolved again and the table is not cleared.
		if ( contract != null && this.contract != null ) {
			if ( contract.toString().equals( this.contract.toString() ) ) {
				return;
			}
		}
		
		ServerAPI api = ServerAPI.getInstance();

		// The old quote and watcher are dropped before anything new is resolved, so at most one
		// subscription is held at a time.
		if ( this.contract != null ) {
			api.getQuoteHandler().releaseQuote( this.contract, BidAskMode.TOP_BID_ASK );
			this.contract = null;
		}
		
		if ( this.quoteSubscription != null ) {
			this.quoteSubscription.removeWatcher( quoteRecord );
			this.quoteSubscription = null;
		}
		
		// Rows are removed from index 0 until the model is empty, then the command is cleared.
		BaseTableModel model = (BaseTableModel) updateTable.getModel();
		while ( model.getRowCount() > 0 ) model.removeRow( 0 );
		commandText.setText( "" );

		if ( contract != null ) {
			String text = contract.toString();
			// The field is written only when its text differs, so text that already matches is
			// left as it is.
			if ( !contractField.getText().equals( text ) ) {
				contractField.setText( text );
			}
		}
		else {
			// A null contract clears the field and leaves the panel with no subscription.
			if ( !contractField.getText().equals( "" ) ) {
				contractField.setText( "" );
			}
			return;
		}
		
		// When no quote can be resolved, the panel stays without a contract even though the field
		// shows its text.
		QuoteModel quote = api.getQuoteHandler().resolveQuote( contract, BidAskMode.TOP_BID_ASK );
		if ( quote == null ) {
			return;
		}
		
		this.contract = contract;
		try {
			quoteSubscription = quote;
			quoteRecord = quoteSubscription.createWatcher();
			PropertyContainer properties = updateSchema.getModel();
			PropertyVisitor visitor = updateSchema.getChangeListener();
			PropertyFactory factory = PropertyFactory.getInstance();
			// The subscription's format character decides how the rebuilt price editors parse and
			// display prices.
			char field = quoteSubscription.getFormatChar();
			Property property;
			Double price1Value;
			Double price2Value;
			Double price3Value;
			
			// the price editors are rebuilt with the contract's price format
			property = properties.getProperty( "Price 1 value" );
			// The current value is kept so the rebuilt editor starts with the same price; the old
			// component is removed and quoteListener is moved off the old property.
			price1Value = (Double) property.getValue();
			price1Panel.remove( property.getOrCreateComponent() );
			property.removeChangeListener( quoteListener );

			property = properties.getProperty( "Price 2 value" );
			price2Value = (Double) property.getValue();
			price2Panel.remove( property.getOrCreateComponent() );
			property.removeChangeListener( quoteListener );
			
			property = properties.getProperty( "Price 3 value" );
			price3Value = (Double) property.getValue();
			price3Panel.remove( property.getOrCreateComponent() );
			property.removeChangeListener( quoteListener );
			
			// The spacers come out first so that re-adding them after the new editors keeps each
			// row ordered as editor, then spacer.
			price1Panel.remove( price1Spacer );
			price2Panel.remove( price2Spacer );
			price3Panel.remove( price3Spacer );

			// Replacement properties keep the same names and are registered through the schema's
			// visitor, so later lookups by name in updateCommandText get them; each one receives
			// quoteListener.
			Property newProperty = factory.priceProperty( "Price 1 value", field, PriceCodec.getUnit( field ), price1Value.doubleValue() );
			visitor.visit( newProperty );
			price1Panel.add( newProperty.getOrCreateComponent() );
			newProperty.addChangeListener( quoteListener );

			newProperty = factory.priceProperty( "Price 2 value", field, PriceCodec.getUnit( field ), price2Value.doubleValue() );
			visitor.visit( newProperty );
			price2Panel.add( newProperty.getOrCreateComponent() );
			newProperty.addChangeListener( quoteListener );
			
			newProperty = factory.priceProperty( "Price 3 value", field, PriceCodec.getUnit( field ), price3Value.doubleValue() );
			visitor.visit( newProperty );
			price3Panel.add( newProperty.getOrCreateComponent() );
			newProperty.addChangeListener( quoteListener );
			
			price1Panel.add( price1Spacer );
			price2Panel.add( price2Spacer );
			price3Panel.add( price3Spacer );
			
			// Validation lays the rows out again after components were removed and added.
			price1Panel.validate();
			price2Panel.validate();
			price3Panel.validate();
			
			// Adds the first snapshot row for the new contract, then builds its command.
			addTableRow();
			updateCommandText();
		}
		catch ( ClassCastException e ) {}

	}

	/**
	 * Builds the XML command from the current property values and writes it to the command field.
	 * Example: with the defaults, Price 1 "Last" and Price 2 "High" become attributes LS and HG,
	 * and Add Timestamp adds TS.
	 */
	final void updateCommandText() {
		
		if ( contract == null )
			return;
		// "F" is the tag name whenever "Quote" is chosen and the contract is neither
		// ContractDetails nor Tagged; ContractDetails is checked first, so it wins when both
		// apply.
		String tagType = "F";
		String str = tagTypeCombo.getSelectedItem().toString();
		if ( str.equals( "Quote" ) ) {
			if ( contract instanceof ContractDetails ) {
				tagType = "O";
			}
			else if ( contract instanceof Tagged ) {
				tagType = "D";
			}
		}
		else if ( str.equals( "Delete" ) ) {
			tagType = "E";
		}
		else if ( str.equals( "Insert" ) ) {
			tagType = "I";
		}
		else if ( str.equals( "Revise" ) ) {
			tagType = "R";
		}
		
		XmlNode node = new XmlNode( tagType );
		PropertyContainer properties = updateSchema.getModel();
		
		// Each Add checkbox decides whether its attribute is written; a price slot uses its chosen
		// type's code as the attribute name and its value formatted in the subscription's price
		// format.
		boolean value = ((Boolean) properties.getProperty( "Add Price 1" ).getValue()).booleanValue();
		if ( value ) {
			String field = toFieldCode( (String) properties.getProperty( "Price 1 type" ).getValue() );
			Double price = (Double) properties.getProperty( "Price 1 value" ).getValue();
			node.setAttribute( field, PriceCodec.formatPrice( quoteSubscription.getFormatChar(), price.doubleValue() ) );
		}
		
		value = ((Boolean) properties.getProperty( "Add Price 2" ).getValue()).booleanValue();
		if ( value ) {
			String field = toFieldCode( (String) properties.getProperty( "Price 2 type" ).getValue() );
			Double price = (Double) properties.getProperty( "Price 2 value" ).getValue();
			node.setAttribute( field, PriceCodec.formatPrice( quoteSubscription.getFormatChar(), price.doubleValue() ) );
		}
		
		value = ((Boolean) properties.getProperty( "Add Price 3" ).getValue()).booleanValue();
		if ( value ) {
			String field = toFieldCode( (String) properties.getProperty( "Price 3 type" ).getValue() );
			Double price = (Double) properties.getProperty( "Price 3 value" ).getValue();
			node.setAttribute( field, PriceCodec.formatPrice( quoteSubscription.getFormatChar(), price.doubleValue() ) );
		}
		
		value = ((Boolean) properties.getProperty( "Add Trading Day" ).getValue()).booleanValue();
		if ( value ) {
			Integer day = (Integer) properties.getProperty( "Trading Day" ).getValue();
			node.setAttribute( "TD", day.toString() );
		}

		value = ((Boolean) properties.getProperty( "Add Timestamp" ).getValue()).booleanValue();
		if ( value ) {
			Integer seconds = (Integer) properties.getProperty( "Seconds" ).getValue();
			// Example: if the current timestamp converts to server seconds N and Seconds is 1, TS
			// becomes N plus 1; when the quote is not trading, the settlement timestamp is used
			// instead.
			long ts = quoteSubscription.getTimestamp( "lsts" );
			if( !quoteSubscription.isTrading() ) {
				ts = quoteSubscription.getTimestamp( "stts" );
			}
			String serverSeconds = String.valueOf( ServerTime.getInstance().toServerSeconds( ts ) + seconds.intValue() );
			node.setAttribute( "TS", serverSeconds );
		}

		value = ((Boolean) properties.getProperty( "Add Info" ).getValue()).booleanValue();
		if ( value ) {
			// Written only when Add Info is on: T when Trading is selected, otherwise S.
			if ( tradingRadio.isSelected() ) {
				node.setAttribute( "info", "T" );
			}
			else {
				node.setAttribute( "info", "S" );
			}
		}
				
		// For a ComContract the symbol attribute holds the ContractConverter server string; any
		// other contract uses its toString form.
		if ( contract instanceof ComContract ) {
			ComContract com = (ComContract) contract;
			String symbol = ContractConverter.toServerString( com );
			node.setAttribute( "irasymbol", symbol );
		}
		else {
			node.setAttribute( "irasymbol", contract.toString() );
		}
		commandText.setText( node.toString() );
		
	}
	
	/**
	 * Maps a price type name to its attribute name. The name comes back unchanged when there is no
	 * subscription, and null is returned for a name with no case.
	 */
	private String toFieldCode( String name ) {
		
		if ( quoteSubscription == null )
			return name;
		
		if ( name.equals( "Ask" ) ) {
			return "AK";
		}
		if ( name.equals( "Bid" ) ) {
			return "BD";
		}
		if ( name.equals( "Last" ) ) {
			return "LS";
		}
		if ( name.equals( "Settlement" ) ) {
			return "ST";
		}
		if ( name.equals( "High" ) ) {
			return "HG";
		}
		if ( name.equals( "Low" ) ) {
			return "LW";
		}
		if ( name.equals( "Net Change" ) ) {
			return "NC";
		}
		if ( name.equals( "Prev. settlement" ) ) {
			return "PS";
		}
		if ( name.equals( "Volume" ) ) {
			return "TV";
		}
		if ( name.equals( "Open Interest" ) ) {
			return "OI";
		}
		if ( name.equals( "Open" ) ) {
			return "OP";
		}
		if ( name.equals( "Open 1" ) ) {
			return "O1";
		}
		if ( name.equals( "Open 2" ) ) {
			return "O2";
		}
		if ( name.equals( "Close" ) ) {
			return "CL";
		}
		if ( name.equals( "Close 1" ) ) {
			return "C1";
		}
		if ( name.equals( "Close 2" ) ) {
			return "C2";
		}
		return null;
	}

	/**
	 * Setting minimum, maximum and preferred to the same size keeps BoxLayout from stretching or
	 * shrinking the component.
	 */
	private static void setFixedSize( JComponent component, int x, int y ) {
		Dimension size = new Dimension( x, y );
        component.setMinimumSize( size );
        component.setMaximumSize( size );
        component.setPreferredSize( size );
	}
	
	/**
	 * Returns the ResultLoader that was created with this panel when the object was built.
	 */
	public ResultLoader getHandler() {
		return handler;
	}

	private static String timestampKey = "TS";
	static String timestampField = "ts";
	static String valueKey = "value";
	private static String lastKey = "LS";
	static int counter = 0;
	
}
