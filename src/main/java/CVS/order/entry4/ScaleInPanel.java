/*
 * Panel for editing a scale-in order in one of two step modes. INCREMENT takes an initial
 * quantity, a per-tick offset step and a start offset. LEVEL takes up to ten rows, each a quantity
 * plus an offset or an absolute price. The constructor builds all ten rows through initLayout and
 * then anchors prices to the order state's base price. Edits return through onTextChanged, which
 * refits, relabels or converts rows. The shared orderState supplies the quantity that decides how
 * many rows show, plus the price and side behind every offset/price conversion.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceEditor;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.StepMode;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.order.algo.FixedSplitQuantity;
import CVS.order.algo.OffsetLevelOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.QuantityScaling;
import CVS.order.Side;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * UI panel for defining scale in orders.
 **/
class ScaleInPanel extends ContingencyEntryPanel
{
	/** Combo box listed the different scale in modes available */
	private TextComboBox levelCombo;
	/**
	 * Shared order state (contract, total quantity, base price, side, marked parameters) read by
	 * nearly every method; the constructor writes its price and, in ladder mode, its quantity.
	 */
	private OrderState orderState;
	private ComponentPanel incrementPanel; //The various layout panels used

	/** Initial quantity used for scaling by increment. */
	private OrderEditorPanel initialQuantityEditor;
	private IntegerEditor offsetIncrementEditor; //Offset progression used for scaling by increment
	private PriceOffsetPanelSimple startOffsetPanel; //Start offset used for scaling by increment
	/**
	 * Holds the price/offset radio buttons above levelRowsPanel; updateQuoteSubscription shows it
	 * for any mode other than INCREMENT.
	 */
	private ComponentPanel levelModePanel;
	private RadioButton priceButton; //Radio buttons for choosing whether Offset or Price are entered
	private RadioButton offsetButton;

	private ComponentPanel levelRowsPanel; //Panel containing the rows of every shown level

	/**
	 * The five lists are parallel, ten entries each, filled in initLayout: index i in every list
	 * belongs to level i+1, so a row's editors are found by the same index.
	 */
	private ObjectList quantityEditors; //Lists of quantity fields, labels, offset and price fields and rows of every level
	private ObjectList valueLabels;
	private ObjectList offsetEditors;
	private ObjectList priceEditors;
	private ObjectList levelRows;

	/**
	 * getLevelCount and rebuildLevels treat any value of zero or less as free, deriving the row
	 * count from the order quantity instead.
	 */
	private int fixedLevelCount; //Number of levels of the order being edited, -1 when free
	/**
	 * Divisor applied to every quantity in getModel; starts at 1 and is replaced by setOffset.
	 */
	private int lotSize; //Lot size of contract being displayed

	private boolean followPriceUpdates; //Base price follows price updates as no price was given

	/**
	 * Registered on levelCombo in initLayout.
	 */
	private ModelRefreshListener refreshListener;

	/**
	 * Ladder mode edits an existing order whose level count is fixed; otherwise the number of rows
	 * follows the order quantity.
	 */
	public ScaleInPanel(OffsetLevelOrder orderDef, boolean ladderMode, SecurityBundle security, OrderState state)
	{
		orderState = state;

		lotSize = 1;

		refreshListener = new ModelRefreshListener(this);

		fixedLevelCount = ladderMode ? orderDef.getNumberOfLevels() : -1;

		initLayout(orderDef, ladderMode, security, state);

		setPendingContract( state.getOrder() );

		if (state != null && state.getOrder() != null)
		{
			Contract c = state.getOrder();

			startOffsetPanel.setInstrument(c);

			// Symbol and tick size go to all ten price editors, hidden ones included, so a row
			// shown later by rebuildLevels already formats prices correctly.
			for ( int i = 0 ; i < 10 ; i++ )
			{
				PriceEditor pe = (PriceEditor) priceEditors.get(i);
				pe.setPriceAndValue(c.getPriceSymbol(), c.getTickSize(), pe.getValue() );
			}

			startOffsetPanel.setBasePrice( state.getPrice() );
			// A NaN price in the state means none was given: the last price is used now, and
			// onPriceUpdated keeps replacing it while followPriceUpdates stays true.
			followPriceUpdates = Double.isNaN( state.getPrice() );
			if ( followPriceUpdates )
			{
				double price = getLastPrice( state.getOrder() );
				startOffsetPanel.setBasePrice( price );
				state.setPrice( price );
			}
			// Buys get direction -1, so their offsets move below the base price; other sides move
			// above it.
			startOffsetPanel.setDirection( sideSign( state.getInstrument() ) );
			startOffsetPanel.applyOffset();

			// Row prices are derived only after the base price is settled, because offsetToPrice
			// reads the state's price.
			refreshPrices();
		}
	}

	/**
	 * Releases all editors and panels of this entry.
	 **/
	@Override
	public void destroy()
	{
		// Does nothing when canClose() reports true; otherwise each editor is destroyed before the
		// list holding it is released, and the superclass is torn down last.
		if ( canClose() )
		{ return; }

		levelCombo.dispose();

		incrementPanel.destroy();
		initialQuantityEditor.destroy();
		offsetIncrementEditor.destroy();
		startOffsetPanel.destroy();
		levelModePanel.destroy();
		levelRowsPanel.destroy();

		for ( int i = 0 ; i < quantityEditors.size() ; i++ )
		{
			OrderEditorPanel ef = (OrderEditorPanel) quantityEditors.get(i);
			ef.destroy();
		}
		quantityEditors.release();
		for ( int i = 0 ; i < offsetEditors.size() ; i++ )
		{
			IntegerEditor ef = (IntegerEditor) offsetEditors.get(i);
			ef.destroy();
		}
		offsetEditors.release();
		for ( int i = 0 ; i < priceEditors.size() ; i++ )
		{
			PriceEditor pe = (PriceEditor) priceEditors.get(i);
			pe.destroy();
		}
		priceEditors.release();
		valueLabels.release();
		levelRows.release();

		super.destroy();
	}

	/**
	 * priceToOffset and offsetToPrice multiply by this sign, so a positive offset lies below the
	 * base price for BUY and above it for any other side.
	 */
	private int sideSign(Side side)
	{ return side == Side.BUY ? -1 : 1; }

	private void initLayout(OffsetLevelOrder p_orderDef,
							boolean p_ladderMode,
							SecurityBundle p_security,
							OrderState state)
	{
		final Font cellFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		final FontMetrics fm = FallbackFont.getMetrics( cellFont );

		// Cells are at least 20 px tall and 133 px wide; e.g. a font whose "W" is 11 px wide gives
		// max(99, 123) + 10 = 133.
		final int fontHeight = Math.max(fm.getHeight() + 3,20);
		final int fontWidth  = Math.max(fm.stringWidth("W") * 9,123) + 10;

		final Contract subject = p_orderDef.getContract();

		int rowHeight = fontHeight;
		
		// Rate contracts with quantity scaling enabled get double-height cells, applied through
		// tableSize as the quantity editors' maximum size.
		if ( ContractFactory.getInstance().isRate(subject)
				&& QuantityScaling.getInstance().isEnabled() )
		{
			rowHeight *= 2;
		}

		final Dimension tableSize = new Dimension(fontWidth, rowHeight);

		levelCombo = new TextComboBox("combo");
		levelCombo.setFont( cellFont );
		levelCombo.applySize(fontWidth, fontHeight);
		levelCombo.addItem(StepMode.LEVEL);
		levelCombo.addItem(StepMode.INCREMENT);

		//==================================================================================================
		//Creates layout depending on selected scaling mode and order mode
		//==================================================================================================

		//Create ladder build by increment UI
		incrementPanel = new ComponentPanel();
		// Raw quantity for one unit of the contract; it seeds the initial quantity and the level
		// defaults until setOffset replaces them with one lot.
		int unitQuantity = OrderEntryUtilities.scaleUpQuantity(subject, 1.0);

		initialQuantityEditor = new OrderEditorPanel("", unitQuantity, 1, state.getQuantity(), 1, subject, OrderMode.PLACE_ORDER);
		initialQuantityEditor.setFont(cellFont);
		initialQuantityEditor.setBorderStyle(getValueHandler());
		initialQuantityEditor.setFieldWidth(fontHeight);
		initialQuantityEditor.setLabelWidth(fontWidth);
		initialQuantityEditor.setMaximumSize(tableSize);
		initialQuantityEditor.setEditable(false);
		
		offsetIncrementEditor = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
		offsetIncrementEditor.setFont(cellFont);
		offsetIncrementEditor.setFieldSize(fontWidth, fontHeight);

		startOffsetPanel = new PriceOffsetPanelSimple();
		incrementPanel.setLayout( new BoxLayout(incrementPanel, BoxLayout.Y_AXIS) );


		incrementPanel.add( createLabeledRow(Messages.getMessage("OrderEntry", "id_initial_quantity"), initialQuantityEditor) );
		incrementPanel.add( createLabeledRow(Messages.getMessage("OrderEntry", "id_per_tick_increment"), offsetIncrementEditor) );
		incrementPanel.add(startOffsetPanel);

		//Create ladder by offset and price UI
		String priceText = Messages.getMessage("OrderEntry", "Price");
		String offsetText = Messages.getMessage("OrderEntry", "Offset");

		levelModePanel = new ComponentPanel();
		priceButton = new RadioButton("priceButton", priceText);
		offsetButton = new RadioButton("offsetButton", offsetText);

		// Ladder mode opens with absolute prices shown, a new order with offsets; refreshLabels
		// reads this selection to choose which editors are visible.
		if ( p_ladderMode )
		{
			priceButton.setSelected(true);
		}
		else
		{
			offsetButton.setSelected(true);
		}

		priceButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		offsetButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// The button names "priceButton" and "offsetButton" match the onTextChanged branches that
		// call refreshLabels.
		priceButton.addActionListener( getValueHandler() );
		offsetButton.addActionListener( getValueHandler() );

		levelRowsPanel = new ComponentPanel();
		quantityEditors = new ObjectList(10);
		valueLabels = new ObjectList(10);
		offsetEditors = new ObjectList(10);
		priceEditors = new ObjectList(10);
		levelRows = new ObjectList(10);

		RadioGroup group = new RadioGroup();
		group.addRadio(priceButton);
		group.addRadio(offsetButton);

		// All ten rows are built here whatever the level count; rebuildLevels later only adds or
		// removes whole rows from levelRowsPanel. The field names "quantity", "offset" and "price"
		// are the keys onTextChanged switches on.
		for ( int i = 0 ; i < 10 ; i++ )
		{
			//Create quantity, price and offset fields for each level
			OrderEditorPanel myIvEditor = new OrderEditorPanel("quantity", unitQuantity, 1, state.getQuantity(), 1, subject, OrderMode.PLACE_ORDER);
			myIvEditor.setFont( cellFont );
			myIvEditor.setBorderStyle(getValueHandler());
			myIvEditor.setFieldWidth( fontHeight );
			myIvEditor.setLabelWidth( fontWidth );
			myIvEditor.setMaximumSize( tableSize );
			myIvEditor.setEditable(false);
			quantityEditors.add(myIvEditor);

			IntegerEditor delta = new IntegerEditor("offset", 1);
			delta.setFont( cellFont );
			delta.setFieldSize(fontWidth, fontHeight);
			delta.addListener(getValueHandler());
			offsetEditors.add(delta);

			PriceEditor myPriceEditor = new PriceEditor("price");
			myPriceEditor.setFont( cellFont );
			myPriceEditor.setSize2(new java.awt.Dimension(fontWidth, fontHeight));
			myPriceEditor.addListener( getValueHandler() );
			priceEditors.add(myPriceEditor);

			JLabel lblQuantity = new JLabel( Messages.getMessage("OrderEntry", "id_level") + ( i + 1 ) );
			lblQuantity.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			JLabel QUANTITY = new JLabel( Messages.getMessage("OrderEntry", "Quantity") );
			QUANTITY.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			//Create label used for both offset and price layouts
			JLabel lbl = new JLabel();
			lbl.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			lbl.setHorizontalAlignment(SwingConstants.RIGHT);
			FontMetrics fontMetrics = lbl.getFontMetrics(lbl.getFont());
			// The shared caption is fixed to the wider of the two texts, so switching between
			// price and offset does not shift the row.
			int maxWidth = Math.max(fontMetrics.stringWidth(priceText), fontMetrics.stringWidth(offsetText));
			lbl.setPreferredSize(new Dimension(maxWidth, lbl.getPreferredSize().height));
			
			valueLabels.add(lbl);

			// Row order: level caption, glue, quantity caption and editor, value caption, then
			// both the price and the offset editor, of which refreshLabels leaves one visible.
			ComponentPanel thisLevel = new ComponentPanel();
			thisLevel.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
			thisLevel.setLayout( new BoxLayout(thisLevel, BoxLayout.X_AXIS) );	

			thisLevel.add(lblQuantity);
			lblQuantity.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			thisLevel.add(Box.createHorizontalGlue());
			thisLevel.add(Box.createHorizontalStrut(10));
			
			thisLevel.add(QUANTITY);
			QUANTITY.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			thisLevel.add((Component) quantityEditors.get(i));
			((OrderEditorPanel)quantityEditors.get(i)).setAlignmentY(Component.BOTTOM_ALIGNMENT);
			thisLevel.add(Box.createHorizontalStrut(10));
			thisLevel.add((Component) valueLabels.get(i));
			((JLabel)valueLabels.get(i)).setAlignmentY(Component.BOTTOM_ALIGNMENT);
			thisLevel.add((Component) priceEditors.get(i));
			((PriceEditor)priceEditors.get(i)).setAlignmentY(Component.BOTTOM_ALIGNMENT);
			thisLevel.add((Component) offsetEditors.get(i));
			((IntegerEditor)offsetEditors.get(i)).setAlignmentY(Component.BOTTOM_ALIGNMENT);
			
			levelRows.add(thisLevel);
		}

		// Radio buttons sit on the left, with glue taking the rest of the row.
		ComponentPanel ParametersPanel = new ComponentPanel();
		ParametersPanel.setLayout( new BoxLayout(ParametersPanel, BoxLayout.X_AXIS) );
		ParametersPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		ParametersPanel.add(priceButton);
		ParametersPanel.add( Box.createHorizontalStrut(30) );
		ParametersPanel.add(offsetButton);
		ParametersPanel.add( Box.createHorizontalGlue() );

		levelModePanel.setLayout( new BoxLayout(levelModePanel, BoxLayout.Y_AXIS) );
		levelModePanel.add(ParametersPanel);
		levelModePanel.add(levelRowsPanel);

		levelCombo.addComboListener(refreshListener);

		int defaultQuantity = OrderEntrySettings.getInstance().getQuantityForOrder(p_security);
		// LEVEL is selected first, so the block below seeds the INCREMENT fields and the next one
		// seeds the level rows only outside ladder mode.
		levelCombo.setSelectedItem(StepMode.LEVEL);

		StepMode selectedMode = (StepMode) levelCombo.getSelectedItem();

		if ( selectedMode != StepMode.INCREMENT || !p_ladderMode ) //Incremental by ticks
		{
			startOffsetPanel.setOffsetTicks(2);
			initialQuantityEditor.setRowHeight( unitQuantity );
			offsetIncrementEditor.setValue( 1 );
		}

		if ( selectedMode != StepMode.LEVEL || !p_ladderMode ) //Incremental by index
		{
			// The first min(10, defaultQuantity) rows sum to the default: each gets one unit
			// except row mlevel-1, which takes the rest. E.g. default 25 gives mlevel 10, rows 0-8
			// one unit each and row 9 gets 25 - 9 = 16, with offsets 2 to 11. A default of zero or
			// less matches no row, so every row gets one unit.
			int mlevel = Math.min(10, defaultQuantity);

			for ( int i = 0 ; i < 10 ; i++ )
			{
				OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
				if ( i == mlevel - 1 )
				{
					otm.setRowHeight( OrderEntryUtilities.scaleUpQuantity(subject, (double) ( defaultQuantity - ( mlevel - 1 ) ) ) );
				}
				else
				{
					otm.setRowHeight( OrderEntryUtilities.scaleUpQuantity(subject, 1.0) );
				}
				IntegerEditor rm = (IntegerEditor) offsetEditors.get(i);
				rm.setValue( 2 + i );
			}
		}

		//==================================================================================================
		//Creates order entry and applies values
		//==================================================================================================

		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );

		if (!p_ladderMode)
		{ add(createLabeledRow(Messages.getMessage("OrderEntry", "id_scale_in_by"), levelCombo)); }

		add(incrementPanel);
		add(levelModePanel);

		if ( p_ladderMode )
		{

			// The existing order's total quantity is written into the shared state, which getModel
			// and rebuildLevels read.
			state.setQuantity(((Integer) p_orderDef.getField(OrderParameter.TOTAL_QUANTITY)).intValue());
			// The order's class decides the mode: an ExplicitSplitQuantity is edited per level,
			// and any other order is cast to FixedSplitQuantity and edited by increment.
			StepMode lMode = p_orderDef instanceof ExplicitSplitQuantity ? StepMode.LEVEL : StepMode.INCREMENT;

			levelCombo.setSelectedItem(lMode); //Sets selected radio button

			if ( lMode == StepMode.INCREMENT ) //Retrieves values for incremental by ticks
			{
				FixedSplitQuantity cPOrder = (FixedSplitQuantity) p_orderDef;
				startOffsetPanel.setOffsetTicks(cPOrder.getStartOffset());
				initialQuantityEditor.setRowHeight( cPOrder.getLotSize() );
				offsetIncrementEditor.setValue( cPOrder.getOffsetStep() );
			}
			if ( lMode == StepMode.LEVEL ) //Retrieves values for incremental by index
			{
				ExplicitSplitQuantity rPOrder = (ExplicitSplitQuantity) p_orderDef;

				// The order's levels are read with 1-based indices into the 0-based rows.
				for ( int i = 0 ; i < 10 ; i++ )
				{
					int index = i + 1;
					OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
					otm.setRowHeight( rPOrder.getQuantity(index) );
					IntegerEditor rm = (IntegerEditor) offsetEditors.get(i);
					rm.setValue( rPOrder.getOffset(index) );
				}
			}
		}

		// Visibility is set first, then labels, then rebuildLevels(false) adds the needed rows
		// without touching hidden rows' offsets.
		updateQuoteSubscription();
		refreshLabels();
		rebuildLevels(false);

		// Parameters the state marks, keyed by 1-based level, have their editors disabled.
		if ( state != null )
		{
			for ( int i = 0 ; i < getLevelCount() ; i++ )
			{
				int j = i + 1;
				if ( state.isMarked( OrderParameter.withIndex(OrderParameter.QUANTITY, j) ) )
				{
					OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
					otm.setEnabled( false );
				}
				if ( state.isMarked( OrderParameter.withIndex(OrderParameter.OFFSET, j) ) )
				{
					IntegerEditor rm = (IntegerEditor) offsetEditors.get(i);
					rm.setEnabled( false );
				}
			}
		}
	}

	/**
	 * Returns the container model.
	 **/
	@Override
	public OffsetLevelOrder getModel()
	{
		// Both branches return an ExplicitSplitQuantity; the increment settings go through a
		// FixedSplitQuantity that is copied into one. Quantities are divided by lotSize with
		// integer division, e.g. 250 with lotSize 100 becomes 2.
		if ( levelCombo.getSelectedItem() == StepMode.INCREMENT )
		{
			FixedSplitQuantity pOrder = new FixedSplitQuantity();
			pOrder.setContract( orderState.getOrder() );
			pOrder.setStartOffset( startOffsetPanel.getOffsetTicks() );
			// The initial quantity is capped at the total before division, so the first step never
			// exceeds the whole order.
			pOrder.setLotSize( Math.min( initialQuantityEditor.getRowHeight(), orderState.getQuantity() ) / lotSize );
			pOrder.setOffsetStep( offsetIncrementEditor.getValue() );
			pOrder.setTotalQuantity( orderState.getQuantity() / lotSize );
			ExplicitSplitQuantity vsOrder = new ExplicitSplitQuantity();
			vsOrder.copyFrom(pOrder);

			return vsOrder;
		}
		else
		{

			ExplicitSplitQuantity vsOrder = new ExplicitSplitQuantity();
			vsOrder.setContract( orderState.getOrder() );
			vsOrder.setTotalQuantity(orderState.getQuantity() / lotSize);
			// Only the shown rows are written, at 0-based level indices.
			for ( int i = 0 ; i < getLevelCount() ; i++ )
			{
				vsOrder.setLevelQuantity( i, ((OrderEditorPanel)quantityEditors.get(i)).getRowHeight() / lotSize );
				vsOrder.setLevelOffset( i, ((IntegerEditor)offsetEditors.get(i)).getValue() );
			}
			return vsOrder;
		}
	}

	/**
	 * Builds xml based on selected scaling and order mode
	 * 
	 * @param docTag
	 *          Name of the root node.
	 * @return xml document holding the current settings
	 */
	@Override
	protected XmlNode buildSettings(String docTag)
	{
		XmlNode doc = new XmlNode(docTag);
		Contract processOrder = orderState.getOrder();
		// Rate contracts store quantities scaled down to contract units, written without a decimal
		// point when whole (3.0 becomes "3", 2.5 stays "2.5"); other contracts store the raw
		// editor values.
		boolean rate = ContractFactory.getInstance().isRate(processOrder);

		// StepMode's toString is the value applySettings feeds back to StepMode.fromLabel.
		doc.setAttribute("scaleInBy" , ( (StepMode) levelCombo.getSelectedItem() ).toString() );
		if (rate)
		{
			//Stores data for incremental by ticks
			if ( levelCombo.getSelectedItem() == StepMode.INCREMENT )
			{
				doc.setAttribute("startOffset", String.valueOf( startOffsetPanel.getOffsetTicks() ) );
				double quantity = OrderEntryUtilities.scaleDownQuantity(processOrder, initialQuantityEditor.getRowHeight());
				int wholeQuantity = (int) quantity;
				if ( Double.compare(quantity, wholeQuantity) == 0 )
				{ doc.setAttribute("initialQuantity", String.valueOf( wholeQuantity ) ); }
				else
				{ doc.setAttribute("initialQuantity", String.valueOf( quantity ) ); }
				doc.setAttribute("offsetIncrement", String.valueOf( offsetIncrementEditor.getValue() ) );
				// In INCREMENT mode the price/offset choice comes from startOffsetPanel; in LEVEL
				// mode it comes from priceButton.
				doc.setAttribute( "mode", startOffsetPanel.getMode() == TriggerMode.PRICE ? "price" : "offset" );
			}
			//Stores data for incremental by index
			else if ( levelCombo.getSelectedItem() == StepMode.LEVEL )
			{
				doc.setAttribute( "mode", priceButton.isSelected() ? "price" : "offset" );
				// Each shown row becomes a "level" child carrying a 0-based id.
				for ( int i = 0 ; i < getLevelCount() ; i++ )
				{
					XmlNode level = new XmlNode("level");
					level.setAttribute("id", String.valueOf( i ) );
					double quantity = OrderEntryUtilities.scaleDownQuantity(processOrder, ((OrderEditorPanel)quantityEditors.get(i)).getRowHeight());
					int wholeQuantity = (int) quantity;
					if ( Double.compare(quantity, wholeQuantity) == 0 )
					{ level.setAttribute("quantity", String.valueOf( wholeQuantity ) ); }
					else
					{ level.setAttribute("quantity", String.valueOf( quantity ) ); }
					level.setAttribute("offset", String.valueOf( ((IntegerEditor)offsetEditors.get(i)).getValue() ) );
					doc.addChild( level );
				}
			}
		}
		else
		{
			//Stores data for incremental by ticks
			if ( levelCombo.getSelectedItem() == StepMode.INCREMENT )
			{
				doc.setAttribute("startOffset", String.valueOf( startOffsetPanel.getOffsetTicks() ) );
				doc.setAttribute("initialQuantity", String.valueOf( initialQuantityEditor.getRowHeight() ) );
				doc.setAttribute("offsetIncrement", String.valueOf( offsetIncrementEditor.getValue() ) );
				doc.setAttribute( "mode", startOffsetPanel.getMode() == TriggerMode.PRICE ? "price" : "offset" );
			}
			//Stores data for incremental by index
			else if ( levelCombo.getSelectedItem() == StepMode.LEVEL )
			{
				doc.setAttribute( "mode", priceButton.isSelected() ? "price" : "offset" );
				for ( int i = 0 ; i < getLevelCount() ; i++ )
				{
					XmlNode level = new XmlNode("level");
					level.setAttribute("id", String.valueOf( i ) );
					level.setAttribute("quantity", String.valueOf( ((OrderEditorPanel)quantityEditors.get(i)).getRowHeight() ) );
					level.setAttribute("offset", String.valueOf( ((IntegerEditor)offsetEditors.get(i)).getValue() ) );
					doc.addChild( level );
				}
			}
		}
		return doc;
	}

	@Override
	protected void applySettings(XmlNode XmlNode)
	{

		Contract processOrder = orderState.getOrder();

		//Retrieves incremental by ticks info from document
		levelCombo.setSelectedItem(StepMode.fromLabel(XmlNode.getAttribute("scaleInBy")) );
		if ( levelCombo.getSelectedItem() == StepMode.INCREMENT )
		{
			startOffsetPanel.setOffsetTicks( Integer.parseInt( XmlNode.getAttribute("startOffset") ) );
			startOffsetPanel.applyOffset();
			int quantity = OrderEntryUtilities.scaleUpQuantity(processOrder,
					 Double.parseDouble( XmlNode.getAttribute("initialQuantity") )
				);
			if (quantity == 0)
			{
				// fall back to one unit when the stored quantity rounds to zero
				quantity =  OrderEntryUtilities.scaleUpQuantity(processOrder, 1.0);
			}

			initialQuantityEditor.setRowHeight( quantity );

			offsetIncrementEditor.setValue( Integer.parseInt( XmlNode.getAttribute("offsetIncrement") ) );
			// "price" maps to TriggerMode.PRICE and any other stored value to TriggerMode.OFFSET.
			startOffsetPanel.setMode(XmlNode.getAttribute("mode").equals("price") ? TriggerMode.PRICE : TriggerMode.OFFSET);
		}
		//Retrieves incremental by index info from document
		else if ( levelCombo.getSelectedItem() == StepMode.LEVEL )
		{
			// Both buttons are set explicitly, so exactly one is selected after loading.
			boolean rPrice = XmlNode.getAttribute("mode").equals("price");
			priceButton.setSelected( rPrice );
			offsetButton.setSelected( !rPrice );
			// Only the child with id 0 is applied and the loop stops at it; the other rows keep
			// their current quantities.
			Vector ch = XmlNode.getChildren();
			//Stores info for level 0
			for ( int i = 0 ; i < ch.size() ; i++ )
			{
				XmlNode eItem = (XmlNode) ch.elementAt(i);
				int index = Integer.parseInt( eItem.getAttribute("id") );
				if ( index == 0 )
				{
					OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(index);
					int quantity = OrderEntryUtilities.scaleUpQuantity(processOrder,
							 Double.parseDouble( eItem.getAttribute("quantity") )
							 
						);
					if (quantity == 0)
					{
						// fall back to one unit when the stored quantity rounds to zero
						quantity = OrderEntryUtilities.scaleUpQuantity(processOrder, 1.0);
					}
					otm.setRowHeight( quantity );
					IntegerEditor rm = (IntegerEditor) offsetEditors.get(index);
					rm.setValue( Integer.parseInt( eItem.getAttribute("offset") ) );
					break;
				}
			}
			//Autopopulates offsets for levels 1 and above
			int offset = ((IntegerEditor)offsetEditors.get(0)).getValue();
			for ( int i = 1 ; i < getLevelCount() ; i++ )
			{
				offset++;
				((IntegerEditor)offsetEditors.get(i)).setValue( offset );
			}
			// Prices are recomputed from the restored offsets, since no price is read from the
			// document.
			refreshPrices();
		}
	}

	/**
	 * No checks are made; every entry is accepted.
	 */
	@Override
	public boolean validateEntry()
	{ return true; }

	//==================================================================================================
	//Show/Hide UI depending on selected scaling mode
	//==================================================================================================

	final void updateQuoteSubscription()
	{
		// Shows exactly one of the two mode panels: incrementPanel for INCREMENT, levelModePanel
		// for any other selection.
		boolean rIncrement = levelCombo.getSelectedItem() == StepMode.INCREMENT;
		incrementPanel.setVisible(rIncrement);
		levelModePanel.setVisible(!rIncrement);
	}

	/**
	 * Fits levelRowsPanel to getLevelCount by removing rows from the end or appending the next
	 * rows from levelRows, keeping rows 0 to count-1 in order. With a fixed level count, rows are
	 * only fitted and every quantity editor is disabled. Otherwise autoOffsets refills hidden
	 * rows' offsets, and the last shown row absorbs the remaining quantity.
	 */
	private void rebuildLevels(boolean autoOffsets)
	{
		if (fixedLevelCount > 0)
		{
			int width = 0;

			int levelCount = getLevelCount();
			int componentCount = levelRowsPanel.getComponentCount();

			if (levelCount < componentCount)
			{
				for (int component = 0; component < componentCount - levelCount; component++)
				{
					width =  levelRowsPanel.getComponentCount() - 1;
					levelRowsPanel.remove(width);
				}
			}

			else if (levelCount > componentCount)
			{
				// Appends from index componentCount on, e.g. 2 rows shown and 4 needed adds
				// levelRows entries 2 and 3.
				for (int thisLevel = 0; thisLevel < levelCount - componentCount; thisLevel++)
				{
					width =  thisLevel + componentCount;
					ComponentPanel component = (ComponentPanel)levelRows.get(width);
					levelRowsPanel.add(component);
				}
			}

			// One grid row per level keeps every row the same height.
			levelRowsPanel.setLayout( new GridLayout(levelCount, 1) );

			int totalQuantity = 0;
			for ( int i = 0 ; i < levelCount ; i++ )
			{
				OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
				totalQuantity+= otm.getRowHeight();
				// In fixed mode no level quantity is editable.
				otm.setEnabled( false );
			}
			

			return;
		}

		//===========================================================================================
		//Autopopulate offsets of the levels not shown
		//===========================================================================================

		if (autoOffsets)
		{
			// Hidden rows continue counting from the offset of the last row shown before this
			// resize. E.g. three rows shown with the third at offset 4 gives rows 3 to 9 offsets 5
			// to 11. If that lookup fails, the error is reported and counting starts from 1.
			int offset = 1;

			try
			{
				IntegerEditor offsetEditor = (IntegerEditor) offsetEditors.get(levelRowsPanel.getComponentCount() - 1);
				if ( offsetEditor != null )
				{
					offset = offsetEditor.getValue();
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass());
			}

			int i = levelRowsPanel.getComponentCount();
			while ( i < 10)
			{
				IntegerEditor offsetEditor = (IntegerEditor) offsetEditors.get(i);
				offsetEditor.setValue( ++offset );
				
				i++;
			}
		}

		//===========================================================================================
		//Show/Hide UI for levels
		//===========================================================================================

		//Obtains number of levels
		int levelCount = getLevelCount();
		int componentCount = levelRowsPanel.getComponentCount();

		//Show or Hide UI place holders
		if (levelCount < componentCount)
		{
			for (int component = 0; component < componentCount - levelCount; component++)
			{
				levelRowsPanel.remove( levelRowsPanel.getComponentCount() - 1 );
			}
		}
		else if (levelCount > componentCount)
		{
			for (int thisLevel = 0; thisLevel < levelCount - componentCount; thisLevel++)
			{
				ComponentPanel component = (ComponentPanel)levelRows.get(thisLevel + componentCount);
				levelRowsPanel.add(component);
			}
		}

		// Same row-per-level grid as the fixed branch.
		levelRowsPanel.setLayout( new GridLayout(levelCount, 1) );

		//===========================================================================================
		//Last shown level takes the remaining quantity
		//===========================================================================================

		int quantity = orderState.getQuantity();

		// Rows are re-enabled and the last one set to whatever the earlier rows leave, e.g. total
		// 10 with rows 3 and 4 gives the third row 3. Because getLevelCount stops at the first row
		// whose running sum reaches the total, the earlier rows sum to less than a positive
		// non-rate total, so the remainder stays positive.
		for ( int i = 0 ; i < levelCount ; i++ )
		{
			OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
			otm.setEnabled(true);

			if ( i == levelCount - 1 )
			{
				otm.setRowHeight( quantity );
			}

			quantity -= otm.getRowHeight();
		}
	}

	/**
	 * Returns the number of levels in this ladder order entry.
	 * 
	 * @return Number of levels to ladder out
	 * */
	private int getLevelCount()
	{
		// A positive fixed count from ladder mode wins over any quantity.
		if (fixedLevelCount > 0)
		{ return fixedLevelCount; }

		//Count the levels needed to cover the order quantity
		int quantity = orderState.getQuantity();
		// Counts rows until their running sum covers the order quantity: a non-rate total of 10
		// with rows 3, 4, 5 goes 7, 3, -2 and gives 3 levels. Rate contracts compare in
		// scaled-down units and stop once less than one unit remains; a total under one unit gives
		// a single level.
		int levels = 0;
		boolean isRate = ContractFactory.getInstance().isRate( orderState.getOrder() );

		if ( isRate )
		{
			
			double rate = OrderEntryUtilities.scaleDownQuantity(orderState.getOrder(), quantity);
			if ( rate < 1.0 )
			{ return 1; }

			for ( int i = 0 ; i < 10 ; i++ )
			{
				OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);

				if ( otm != null )
				{
					rate-= OrderEntryUtilities.scaleDownQuantity(orderState.getOrder(), otm.getRowHeight());
					levels++;
					if ( rate < 1.0 )
					{ break; }
				}
			}
		}
		else
		{
			for ( int i = 0 ; i < 10 ; i++ )
			{
				OrderEditorPanel otm = (OrderEditorPanel) quantityEditors.get(i);
				if ( otm != null )
				{
					quantity -= otm.getRowHeight();
					levels++;
					if ( quantity <= 0 )
					{ break; }
				}
			}
		}

		//Cap levels to value between 1 and 10
		return levels < 1 ? 1 : levels > 10 ? 10 : levels;
	}

	/**
	 * Adjusts price value in cells whenever corresponding offset is modified.
	 **/
	private void refreshPrices()
	{
		// Only the shown rows are converted, each offset becoming a price relative to the state's
		// base price.
		for ( int i = 0 ; i < getLevelCount() ; i++ )
		{
			IntegerEditor offsetEditor = (IntegerEditor) offsetEditors.get(i);
			PriceEditor priceEditor = (PriceEditor) priceEditors.get(i);
			if ( priceEditor != null && offsetEditor != null )
			{
				priceEditor.setValue( offsetToPrice( offsetEditor.getValue() ) );
			}
		}
	}

	/**
	 * Adjusts offset value in cells whenever corresponding price is modified.
	 **/
	private void refreshOffsets()
	{
		// Each shown price is turned back into a tick offset, rounded to the nearest tick.
		for ( int i = 0 ; i < getLevelCount() ; i++ )
		{
			IntegerEditor offsetEditor = (IntegerEditor) offsetEditors.get(i);
			PriceEditor priceEditor = (PriceEditor) priceEditors.get(i);
			if ( priceEditor != null && offsetEditor != null )
			{
				offsetEditor.setValue( priceToOffset( priceEditor.getValue() ) );
			}
		}
	}

	/**
	 * Shows either the price or the offset cells, depending on the selected radio button.
	 **/
	private void refreshLabels()
	{

		// All ten rows are switched, hidden ones included, so a row added later by rebuildLevels
		// already shows the right editor and caption.
		boolean price = priceButton.isSelected();

		for ( IntegerEditor offsetEditor : (Iterable<IntegerEditor>) offsetEditors )
		{
			offsetEditor.setVisible( !price );
		}

		for ( PriceEditor priceEditor : (Iterable<PriceEditor>) priceEditors )
		{
			priceEditor.setVisible( price );
		}

		for ( JLabel label : (Iterable<JLabel>) valueLabels )
		{
			label.setText( price ? Messages.getMessage("OrderEntry", "Price") : Messages.getMessage("OrderEntry", "Offset"));
		}

	}

	/**
	 * Converts price to number of ticks distance relative to base price.
	 * 
	 * @param dPrice
	 *          Absolute price.
	 * @return Distance to base price as number of ticks.
	 * */
	public int priceToOffset(double dPrice)
	{
		// E.g. a buy with base 100, tick 0.25 and price 99.5 gives (99.5 - 100) / 0.25 = -2, times
		// -1 = offset 2. Without a contract the tick size is NaN, and Math.round(NaN) is 0, so the
		// offset is 0.
		int sign = sideSign( orderState.getInstrument() );
		Contract contract = orderState.getOrder();
		double tickSize = Double.NaN;
		if (contract != null)
		{ tickSize = contract.getTickSize(); }
		return sign * (int) Math.round( ( dPrice - orderState.getPrice() ) / tickSize );
	}

	/**
	 * Converts offset as number of ticks relative to base price to calculate
	 * corresponding price.
	 * 
	 * @param ticks
	 *          Number of ticks difference to reference price.
	 * @return Absolute price.
	 * */
	public double offsetToPrice(int ticks)
	{
		// Inverse of priceToOffset: a buy with base 100, tick 0.25 and offset 2 gives 100 + (-1 ×
		// 0.25 × 2) = 99.5. Without a contract or a base price the result is NaN.
		int sign = sideSign( orderState.getInstrument() );
		Contract contract = orderState.getOrder();
		double tickSize = Double.NaN;
		if (contract != null)
		{ tickSize = contract.getTickSize(); }
		return orderState.getPrice() + ( sign * tickSize * ticks );
	}

	/**
	 * Reacts to a change of the named field.
	 * 
	 * @param fieldName
	 */
	@Override
	protected void onTextChanged(String fieldName)
	{
		// A quantity edit can change the row count, so rows are refitted with autoOffsets and the
		// parent repacked. Names not listed here go to the superclass, including
		// initialQuantityEditor, whose name is empty.
		if (fieldName.equals("quantity"))
		{
			rebuildLevels(true);
			repackParent();
		}
		else if (fieldName.equals("priceButton"))
		{
			refreshLabels();
		}
		else if (fieldName.equals("offsetButton"))
		{
			refreshLabels();
		}
		else if (fieldName.equals("price"))
		{
			refreshOffsets();
		}
		else if (fieldName.equals("offset"))
		{
			refreshPrices();
		}
		else
		{
			super.onTextChanged(fieldName);
		}
	}

	@Override
	protected void onFocusLost(FocusEvent event)
	{}

	/**
	 * If the order entry panel does not have a starting price yet, we use this
	 * for the price base.
	 * 
	 * @param information
	 */
	@Override
	protected void onPriceUpdated(double information)
	{
		super.onPriceUpdated(information);

		// Applies only while no initial price was given; both the start offset panel and the
		// shared state follow the feed, so later conversions use the newest price.
		if (followPriceUpdates)
		{
			startOffsetPanel.setBasePrice(information);
			orderState.setPrice(information);
		}
	}

	@Override
	public void setOffset(int lotSize)
	{
		// Stores the lot size for getModel and resets the initial quantity and all ten level
		// quantities to one lot in raw units. E.g. lotSize 5 sets each to
		// scaleUpQuantity(contract, 5.0), replacing any entered per-level quantities.
		this.lotSize = lotSize;

		int unitQuantity = OrderEntryUtilities.scaleUpQuantity(orderState.getOrder(), (double) lotSize);

		initialQuantityEditor.setIndent(lotSize);
		initialQuantityEditor.setPadding(lotSize, orderState.getQuantity());
		initialQuantityEditor.setRowHeight(unitQuantity);

		for ( int i = 0 ; i < quantityEditors.size() ; i++ )
		{
			OrderEditorPanel ef = (OrderEditorPanel) quantityEditors.get(i);
			ef.setIndent(lotSize);
			ef.setPadding(lotSize, orderState.getQuantity());
			ef.setRowHeight(unitQuantity);
		}
	}
}
