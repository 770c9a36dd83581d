/*
 * Turns user input into a TimeWeightedOrder that splits a total quantity into orders spaced over a
 * time window, and shows a live HTML summary of the result. getModel() is the hub: it reads the
 * editors, moves local times into the contract's basis, lets the order recalculate its derived
 * values, and writes those back into the editors. While it writes, the updating flag is cleared so
 * onTextChanged ignores the echoed events. User edits go through onTextChanged, which adjusts
 * widths, default times and enabled states, then rebuilds the description from a fresh model and
 * the session schedule. validateEntry() runs its checks in a fixed order, and
 * buildSettings/applySettings save and restore defaults as XML attributes.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.ExchangesData;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.contingency.SplitStatistics;
import CVS.contingency.TimeSelectionType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.TimeWeightedOrder;
import CVS.orderentry2.ContingencyValidator;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SuspensionPeriod;
import CVS.schedule.TradingState;
import CVS.accounts.combo.EnumKey;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Forms a TimeWeightedOrder given user input
 */
public class TwapContingencyEditor extends ContingencyEntryPanel {

	/** text input field */
	private ContractField contractField;
	/**
	 * Holds the buy and sell choices as EnumKey wrappers around Side; callers cast
	 * getSelectedItem() back to EnumKey.
	 */
	private TextComboBox sideField;
	/**
	 * The total quantity to be split; read and written with getRowHeight/setRowHeight as an
	 * integer in the contract's scaled quantity units.
	 */
	private OrderEditorPanel totalQtyField;
	/**
	 * Number of child orders, from 1 to Integer.MAX_VALUE; editable only while noOfOrdersRadio is
	 * selected.
	 */
	private IntegerEditor noOfOrdersField;
	/**
	 * Quantity per child order; editable only while chunkQtyRadio is selected, otherwise filled in
	 * from the recalculated model.
	 */
	private OrderEditorPanel chunkQtyField;
	/**
	 * Selects splitting by order count; grouped with chunkQtyRadio so exactly one of the two modes
	 * drives the split.
	 */
	private RadioButton noOfOrdersRadio;
	private RadioButton chunkQtyRadio;
	/**
	 * Start, stop, duration and delay editor; its times are shown in the basis given by timeBase.
	 */
	private OrderTimingPanel timeField;
	/**
	 * Shows the HTML text from buildDescription(); it is null until layoutComponents creates it,
	 * which updateQuoteSubscription checks for.
	 */
	private JLabel descriptionLabel;

    //used to determine if fields in UI should get updated
    //after text input.
    volatile boolean updating = true;

	/**
	 * Kept in a field so destroy() can remove the same listener instance from sideField.
	 */
	private ChangeForwarder sideListener;
	/**
	 * Kept in a field so destroy() can remove the same listener instance from timeField.
	 */
	private FlagGatedForwarder timeListener;
	/** time basis (execution market or local) */
	private TimeBasis timeBase;

	/**
	 * One plain font is shared by every editor and by both titled borders, so all rows measure
	 * alike.
	 */
	private final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	/**
	 * Metrics for the shared font, used to size fields from text widths.
	 */
	private final FontMetrics metrics = FallbackFont.getMetrics(font);
	/**
	 * Common row height: the font's line height plus 6 pixels of padding; the description panel is
	 * six of these rows tall.
	 */
	private final int rowHeight = metrics.getHeight()+6;

	/**
	 * The order supplies the contract and side, plus every value when loadExisting is true;
	 * security and orderState are not used in this constructor.
	 */
	public TwapContingencyEditor(TimeWeightedOrder order, boolean loadExisting,
								 SecurityBundle security, OrderState orderState){
		super();
		// Read before layout, because layoutComponents picks the time title and default times from
		// it.
		timeBase = GeneralSettings.getInstance().getTimestampMode();
		layoutComponents(order, loadExisting);
        // The contract is set inside layoutComponents, so the pending contract is taken only after
        // layout.
        setPendingContract(contractField.getContract());		
		// Builds the description a second time, now that the contract and default values are in
		// place.
		updateQuoteSubscription();
	}

	/**
	 * Returns at once when canClose() is true; otherwise it detaches the listeners registered in
	 * layoutComponents from each editor, disposes the editors, and finally calls the superclass.
	 */
	@Override
	public void destroy(){
      if(canClose()) return;      
      
      // One shared value handler was registered on several editors, so it is fetched once and used
      // for every removal.
      StringActionListener valueListener = getValueHandler();
      contractField.removeActionListener(valueListener);
      contractField.removeFocusListener(getFocusListener());
      contractField.destroy();      
      
      sideField.removeComboListener(sideListener);
      sideField.dispose();      
      sideListener = null;
            
      totalQtyField.setTitleStyle(valueListener);
      totalQtyField.destroy();
      
      timeField.removeListener(timeListener);
      timeField.destroy();      
      timeListener = null;
      
      noOfOrdersField.removeListener(valueListener);
      noOfOrdersField.destroy();
      
      noOfOrdersRadio.removeActionListener(valueListener);      
      noOfOrdersRadio.dispose();      

      chunkQtyField.setTitleStyle(valueListener);
      chunkQtyField.destroy();
      
      chunkQtyRadio.removeActionListener(valueListener);      
      chunkQtyRadio.dispose();  

      timeBase = null;
      super.destroy();
	}

	/** Creates and lays out the components, loading the values of the given order
	 * 	when an existing order is edited.
	 */
	private void layoutComponents(TimeWeightedOrder order, boolean loadExisting){
		// Holds the title for the time panel; it is reassigned in both branches below.
		String s;
		//width for order size field, time editors and others
		int twidth = Math.max(metrics.stringWidth("W") * 9, 123) + 10;

		//start-stop time
		timeField = new OrderTimingPanel();
		// Width shared by the contract and side rows. Example: if "W" is 12 pixels wide, twidth =
		// max(108, 123) + 10 = 133, and tWidth is the larger of 133 and the timing panel's
		// preferred start-time width.
		int tWidth = Math.max(timeField.getStartTimePreferredSize().width, twidth);

		//Contract
		contractField = new ContractField("contract");
		// Limits the contracts the field accepts to those passed by InstrumentRights.
		contractField.setFilter(new InstrumentRights());
		contractField.addFocusListener(getFocusListener());

		// Created before sideField but only registered at the end of layout, after the initial
		// side has been selected.
		sideListener = new ChangeForwarder(this);
		sideField = new TextComboBox("buy_sell");
		sideField.addItem(new EnumKey(Side.BUY));
		sideField.addItem(new EnumKey(Side.SELL));
		// Fixed to rowHeight so the combo lines up with the other rows.
		sideField.setFixedHeight(rowHeight);

		// Total Quantity
		int minQty = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0);
        // Starts read-only; quantities are set in code from the order, the contract default or the
        // settings.
        totalQtyField = new OrderEditorPanel(
				"total_qty", minQty,
				1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
        totalQtyField.setFont(font);
        totalQtyField.setFieldWidth(rowHeight);
        totalQtyField.setWidth2(twidth);
        totalQtyField.setEditable(false);

        // Starts at 1, with a range of 1 to Integer.MAX_VALUE.
        noOfOrdersField = new IntegerEditor("no_of_orders", 1,1 ,Integer.MAX_VALUE);
        noOfOrdersField.setFont(font);
        noOfOrdersField.setHeight2(rowHeight);
        noOfOrdersField.setWidth2(twidth);

        // The radio name is the string onTextChanged compares against to toggle which quantity
        // editor is enabled.
        noOfOrdersRadio = new RadioButton("noOfOrdersRadio", Messages.getMessage("OrderEntry", "id_no_of_orders"));
        noOfOrdersRadio.setFont(font);
        noOfOrdersRadio.setHeight(rowHeight);

        // Row with a 3-pixel strut, the radio, glue and the editor; the glue pushes the editor to
        // the right edge.
        ComponentPanel noOfOrdersPanel = new ComponentPanel();
        noOfOrdersPanel.setLayout(new BoxLayout(noOfOrdersPanel, BoxLayout.X_AXIS));
        noOfOrdersPanel.add(Box.createHorizontalStrut(3));
        noOfOrdersPanel.add(noOfOrdersRadio);
        noOfOrdersPanel.add(Box.createHorizontalGlue());
        noOfOrdersPanel.add(noOfOrdersField);
        noOfOrdersPanel.add(Box.createHorizontalStrut(1));

		// Chunk Quantity
        chunkQtyField = new OrderEditorPanel(
				"chunk_qty", minQty,
				1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
        chunkQtyField.setFont(font);
        chunkQtyField.setFieldWidth(rowHeight);
        chunkQtyField.setWidth2(twidth);
        chunkQtyField.setEditable(false);

		chunkQtyRadio = new RadioButton("chunkQtyRadio", Messages.getMessage("OrderEntry", "id_chunk_qty"));
        chunkQtyRadio.setFont(font);
        chunkQtyRadio.setHeight(rowHeight);

        ComponentPanel chunkQtyPanel = new ComponentPanel();
        chunkQtyPanel.setLayout(new BoxLayout(chunkQtyPanel, BoxLayout.X_AXIS));
        chunkQtyPanel.add(Box.createHorizontalStrut(3));
        chunkQtyPanel.add(chunkQtyRadio);
        chunkQtyPanel.add(Box.createHorizontalGlue());
        chunkQtyPanel.add(chunkQtyField);
        chunkQtyPanel.add(Box.createHorizontalStrut(1));

        // Grouping makes the two radios mutually exclusive.
        RadioGroup rbattonGroup = new RadioGroup();
        rbattonGroup.addRadio(noOfOrdersRadio);
        rbattonGroup.addRadio(chunkQtyRadio);

        // number of orders is the default mode
        noOfOrdersRadio.setSelected(true);
        // Matches the default radio: with order count selected, the chunk size is derived and not
        // typed.
        chunkQtyField.setEnabled(false);
        
        // The timing panel gets this listener and not the shared value handler; it is added at the
        // end of layout.
        timeListener = new FlagGatedForwarder(this);
	    s = "Time Interval";
		// Titles the time panel with the basis the times are shown in, local or exchange.
		if(timeBase == TimeBasis.LOCAL){
			s = Messages.getMessage("OrderEntry", "id_local_time");
		}else{
			s=Messages.getMessage("OrderEntry", "id_exchange_time");
	     }
	    
		timeField.setDurationTitle(s);
		timeField.setFont(font);

        // Stacks the total, count and chunk rows vertically inside a titled border.
        ComponentPanel quantityPanel = new ComponentPanel();
        quantityPanel.setLayout(new BoxLayout(quantityPanel, BoxLayout.Y_AXIS));

        ComponentPanel totalPanel = new ComponentPanel();
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.X_AXIS));
        totalPanel.add(Box.createHorizontalStrut(3));
        totalPanel.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_total_quantity")));
        totalPanel.add(Box.createHorizontalGlue());        
        totalPanel.add(totalQtyField);
        totalPanel.add(Box.createHorizontalStrut(1));

        // Titled border around the quantity rows; its title font is set to the shared plain font.
        TitledBorder blackLine = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Quantity"));
        blackLine.setTitleFont(font);
        quantityPanel.setBorder(blackLine);
        quantityPanel.add(Box.createVerticalStrut(5));
        quantityPanel.add(totalPanel);
        quantityPanel.add(Box.createVerticalStrut(10));
        quantityPanel.add(noOfOrdersPanel);
        quantityPanel.add(Box.createVerticalStrut(10));
        quantityPanel.add(chunkQtyPanel);
        quantityPanel.add(Box.createVerticalStrut(5));
        
		//layout the panel
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Fields are stacked top to bottom: contract, side, quantities, timing, then the
		// description.
		add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));
		add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), sideField));
		add(quantityPanel);
		add(Box.createVerticalStrut(5));
		add(timeField);
		add(Box.createVerticalStrut(5));

		// buildDescription() calls getModel(), which reads every editor created above, so the
		// label must be built after them. At this point the contract has not yet been placed in
		// contractField.
		descriptionLabel = new JLabel(buildDescription());
		descriptionLabel.setFont(font);
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(2, 10,2, 10));

		ComponentPanel descPanel = new ComponentPanel();
		blackLine = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Execution description"));
		descPanel.setBorder(blackLine);
		blackLine.setTitleFont(font);
		descPanel.setLayout(new BorderLayout());
		// The HTML description can exceed six rows or the panel width, so both scrollbars appear
		// as needed.
		JScrollPane sp = new JScrollPane(descriptionLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder());
		// Scrollbars are stepped 10 pixels per unit when present.
		if( sp.getVerticalScrollBar() != null){
			sp.getVerticalScrollBar().setUnitIncrement(10);
		}
		if( sp.getHorizontalScrollBar() != null){
			sp.getHorizontalScrollBar().setUnitIncrement(10);
		}
		descPanel.add(sp, BorderLayout.CENTER);
		// Six rows tall whatever the description's length; the scroll pane absorbs the overflow.
		descPanel.setHeight2(rowHeight*6);
		add(descPanel);

		// The contract and side are taken from the order in both the new and the existing case.
		Contract contract = order.getContract();
		contractField.setContract(contract);
		contractField.setWidth2(tWidth*2);
		contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		
		//sidefield
		sideField.setSelectedItem(new EnumKey(order.getBuySell()));
		sideField.applyWidth(tWidth);				
		
		// For an existing order, its values are loaded and every editor is disabled, so the panel
		// only displays it.
		if(loadExisting){
			contractField.setEnabled(false);
			
			// Total Quantity
			totalQtyField.setRowHeight(order.getTotalQuantity());
			
			// No of orders
			noOfOrdersRadio.setSelected(order.isNoOfOrdersSelected());
			// Both radio states are derived from the one boolean, so exactly one is selected after
			// loading.
			noOfOrdersField.setValue(order.getNoOfOrders());
			
			// chunk quantity
			chunkQtyRadio.setSelected(!order.isNoOfOrdersSelected());
			chunkQtyField.setRowHeight(order.getChunkQuantity());
			
			//start time
			long startTime = order.getStartTimestamp();
			// Raw timestamps are set first; for the local basis they are replaced just below by
			// offset versions.
			timeField.setStartTime(startTime);
			timeField.setTimeMode(order.getTimeSelectionType());
			
			//stop time
			long stopTime = order.getStopTimestamp();
			timeField.setStopTime(stopTime);
			
			// In local mode the stored exchange-basis times are moved to local time for display,
			// the reverse of what getModel() does on the way back.
			if(timeBase == TimeBasis.LOCAL){
				timeField.setStartTime(TimeOffsets.applyBasisOffset(startTime,TimeBasis.LOCAL, contract));
				timeField.setStopTime(TimeOffsets.applyBasisOffset(stopTime, TimeBasis.LOCAL, contract));
			}
			
			// Duration and delay come straight from the order, with no basis conversion, since
			// they are lengths of time.
			timeField.setDuration(order.getDuration());
			timeField.setDelay(order.getDelayTime());
			
			// disable fields when existing instance
			contractField.setEnabled(false);	
			// Disabled after loading so the user cannot change any part of the existing order.
			sideField.setEnabled(false);
			totalQtyField.setEnabled(false);
			noOfOrdersField.setEnabled(false);
			noOfOrdersRadio.setEnabled(false);
			chunkQtyField.setEnabled(false);
			chunkQtyRadio.setEnabled(false);
			timeField.setEnabled(false);
			
		}else{
			// default quantity configured for the contract
			int markSize = OrderEntrySettings.getInstance().getQuantityForSymbol(contract);
			if(markSize <= 0) markSize = 1; // ensure greater than 0
			totalQtyField.setRowHeight(markSize);
			
			// default start, stop time
			long startTime = 0;
			long stopTime = 0;
			// Anchor for the default times: the contract's elapsed time, or the wall clock when
			// there is no contract or the basis is local.
			long anchor = (contract!=null)?contract.getElapsed():System.currentTimeMillis();
			if(timeBase == TimeBasis.LOCAL){
				anchor = System.currentTimeMillis();
			}
			// Truncates to the whole minute and adds one minute. Example: anchor 125,500 ms gives
			// 125500/60000 = 2, so 120,000 + 60,000 = 180,000 (the next full minute).
			long elpsed = anchor/60000 * 60 * 1000 + 60000;
			startTime = elpsed;
			// The default window is ten minutes (600,000 ms) after the start.
			stopTime = elpsed+10*60000;
			timeField.setStartTime(startTime);
			timeField.setTimeMode(TimeSelectionType.STOP_TIME);
			timeField.setStopTime(stopTime);
			// Times cannot be edited until a contract is chosen, because the defaults and offsets
			// depend on it.
			timeField.setEnabled(contract!=null);
		}	

		//register listeners
		contractField.addActionListener(getValueHandler());
		// All initial values are set above before these listeners are attached, so the setup
		// itself is not routed to the handlers.
		sideField.addComboListener(sideListener);
		totalQtyField.setBorderStyle(getValueHandler());
		noOfOrdersField.addListener(getValueHandler());
		noOfOrdersRadio.addActionListener(getValueHandler());
		chunkQtyField.setBorderStyle(getValueHandler());
		chunkQtyRadio.addActionListener(getValueHandler());
		timeField.addListener(timeListener);
	}
	

	/** Refreshes the execution description text and its colour. */
	final void updateQuoteSubscription(){
        // Guards calls that arrive before layoutComponents has created the label.
        if(descriptionLabel == null) return;
        // Failures while building the text are reported and swallowed, so an edit never fails
        // because the summary could not be drawn.
        try{
        	descriptionLabel.setText(buildDescription());
        	// The text colour follows the side: dark blue for BUY, dark red for anything else.
        	EnumKey b = (EnumKey) sideField.getSelectedItem();
        	if( b.getValue() == Side.BUY){
        		descriptionLabel.setForeground(Color.BLUE.darker());
        	}else{
        		descriptionLabel.setForeground(Color.RED.darker());
        	}
        }catch(Throwable t){
         	ErrorReporter.report(t, getClass(), "TWAP - update description");
        }
	}

	/**
	 * Builds HTML from a freshly computed model: the order count and start or interval, a line per
	 * distinct slice, then, for more than one order, the delay and a timed list of every order.
	 * Any order whose time falls outside trading is shown in bold with the session state.
	 */
	private String buildDescription(){
		// Taken from a pool and returned after toString() at the end; it must not be used after
		// recycle.
		StringBuilder s = StringBuilderPool.borrow();

		// Calling getModel() here also writes recalculated values back into the editors.
		TimeWeightedOrder order = (TimeWeightedOrder) getModel();
		// Stays null without a contract, and then every session-state note below is skipped.
		SessionSchedule schedule = null;
		Contract contract = order.getContract();
		if(contract != null){
			// A strategy gets a schedule combined from its legs; a single instrument uses its
			// exchange's schedule.
			if(contract instanceof Strategy){
				schedule = ((Strategy) contract).buildCombinedPrice();
			} else{
				schedule = ExchangesData.getInstance().getIconFor(contract.getInstrument());
			}
		}

		//placing
		s.append("<html>");
		s.append(Messages.getMessage("OrderEntry", "Placing"));
		s.append(" <b>");
		s.append(order.getNoOfOrders());
		s.append("</b> ");

		//time_interval
		long startTime = 0;
		// The raw timestamp is kept for schedule lookups, which are in exchange basis; startTime
		// gets the local offset only for display.
		long intervalStartTimestamp = order.getStartTimestamp();
		startTime = intervalStartTimestamp;

		if(timeBase == TimeBasis.LOCAL){
			startTime = TimeOffsets.applyContractOffset(startTime, order.getContract());
		}
		// A single order is described by its start time; several orders are described by the
		// length of their interval.
		if(order.getNoOfOrders() == 1){
			//order
			s.append(Messages.getMessage("OrderEntry", "order at start time"));
			s.append(" ");
			s.append(new DateTime(startTime));
			//session state at the start time
			String timeString = null;
			// The note is added only when the start falls in a known, non-trading state.
			if(schedule != null){
				TradingState tStatus= schedule.stateAt(intervalStartTimestamp);
				if(tStatus != null && tStatus != TradingState.TRADING){
					long ts = -1;
					// SETTLED reports a closed session; the time of the previous close is added
					// when one greater than 0 is found.
					if(tStatus == TradingState.SETTLED){
						timeString = Messages.getMessage("OrderEntry", "id_session_closed");
						ts = schedule.previousSessionTime(intervalStartTimestamp, SessionEvent.CLOSE);
						if(ts > 0){
							timeString  = Messages.getMessage("OrderEntry", "id_session_closed_at");
						}
					}else if(tStatus == TradingState.SUSPENDED){
						// SUSPENDED scans the day's breaks for the one whose suspend-to-resume
						// span contains the start time, and reports that suspend time.
						timeString = Messages.getMessage("OrderEntry", "id_session_suspended");
						CalendarTime t = new CalendarTime(intervalStartTimestamp);
						SessionHours n1 = schedule.scheduleFor(t);
						for(int i1=0; i1<n1.breakCount(); i1++){
							SuspensionPeriod p1 = n1.getBreak(i1);
							long sus = schedule.nextSessionTime(t, n1, p1.getSuspend());
							long res = schedule.nextSessionTime(t, n1, p1.getResume());
							if(t.getMillis() >= sus && t.getMillis() <= res){
								ts = sus;
								break;
							}
						}
						// The message key with a time is used only when a matching break was
						// found.
						if(ts > 0){
							timeString  = Messages.getMessage("OrderEntry", "id_session_suspended_at");
						}
					}
					// A state other than SETTLED or SUSPENDED leaves timeString null, so no note
					// is written.
					if(timeString != null){
						s.append("<b>");
						s.append(" (");
						s.append(timeString);
						if(ts > 0){
							// Session times come back in exchange basis, so they are shifted for
							// display in local mode.
							if(timeBase == TimeBasis.LOCAL){
								ts = TimeOffsets.applyContractOffset(ts, contract);
							}
							s.append(" ");
							s.append(new DateTime(ts));
						}
						s.append(")");
						s.append("</b>");
					}
				}
			}
			s.append(" <br/>");
		} else{
			//interval
			s.append(Messages.getMessage("OrderEntry", "orders in an interval of"));
			s.append(Timestamps.formatInterval(
				order.getStartTimestamp(),
				order.getStopTimestamp()
				));
			s.append(" <br/>");
		}

		//time slices
		SplitStatistics splits = order.getSliceSchedule();
		// The slice schedule groups identical child orders; each key gives a count and the index
		// of a representative order.
		int nm = splits.getSize();
		// With one group, order 0 represents every slice.
		if( nm == 1){
			String t = OrderTextFormatter.describeTicket(order.createOrder(0));
			// Ticket text is cut to 63 characters plus "..." to keep lines short.
			if(t!=null && t.length() > 63){
				t = t.substring(0, 63)+"...";
			}
			s.append(t);
			s.append("<br/>");
		}else{
			// Groups with a count of zero, or with an index outside 0 to noOfOrders-1, are
			// skipped.
			for(int i=0; i<nm; i++){
				int key = splits.getKeyAt(i);
				int m = splits.getCount(key);
				int ix = splits.getIndex(key);
				if(m > 0 && ix >= 0 && ix < order.getNoOfOrders()){
					String t = OrderTextFormatter.describeTicket(order.createOrder(ix));
					if(t!=null && t.length() > 63){
						t = t.substring(0, 63)+"...";
					}
					// Writes the group count with the singular or plural phrase. Example: 3 slices
					// of the same ticket give " 3 orders as <ticket>".
					s.append(" ").append(m).append(" ");
					if(m == 1){
						s.append(Messages.getMessage("OrderEntry", "order as"));
					}else{
						s.append(Messages.getMessage("OrderEntry", "orders as"));
					}
					s.append(" ");
					s.append(t).append("<br/>");
				}
			}
		}
		
		// The delay and the per-order list are shown only when there is more than one order.
		if(order.getNoOfOrders() > 1){
			//delay
			s.append(Messages.getMessage("OrderEntry", "Interval between orders"));
			s.append(" ");
			s.append(Timestamps.formatDuration(order.getDelayTime()));
			s.append("<br/>");
			//interval orders times
			s.append("<br/>");
			// The list goes into its own pooled builder so that a failure part way through drops
			// the whole list, not leaving half of it in s.
			StringBuilder n = StringBuilderPool.borrow();
			boolean catchError = false;
			try{
				// One line per order: its time, the ticket text, and a bold state note when the
				// order falls outside trading.
				for(int i=0; i < order.getNoOfOrders(); i++){
					MultiLegOrder va = order.createOrder(i);
					if(va != null){
						String opt = OrderTextFormatter.describeTicket(va);
						if(opt !=null){
							if(opt.length() > 63){
								opt = opt.substring(0, 63)+"...";
							}
							//session state at the time of this order
							long tktHour = order.getStartTimestamp() + i*order.getDelayTime();
							String txt =null;
							if(schedule != null){
								TradingState tktStatus = schedule.stateAt(tktHour);
								if(tktStatus != null && tktStatus != TradingState.TRADING){
									long tktTs = -1;
									String tag = null;
									
									if(tktStatus == TradingState.SETTLED){
										tag = Messages.getMessage("OrderEntry", "id_session_closed");
										tktTs = schedule.previousSessionTime(tktHour, SessionEvent.CLOSE);
										if(tktTs > 0){									
											tag  = Messages.getMessage("OrderEntry", "id_session_closed_at");
										}
									}else if(tktStatus == TradingState.SUSPENDED){
										tag= Messages.getMessage("OrderEntry", "id_session_suspended");
										CalendarTime ct = new CalendarTime(tktHour);
										SessionHours sh = schedule.scheduleFor(ct);
										for (int j = 0; j < sh.breakCount(); j++) {
											SuspensionPeriod sp = sh.getBreak(j);
											long s1 = schedule.nextSessionTime(ct, sh, sp.getSuspend());
											long e1 = schedule.nextSessionTime(ct, sh, sp.getResume());
											if (ct.getMillis() >= s1 && ct.getMillis() <= e1) {
												tktTs = s1;
												break;
											}
										}
										if(tktTs > 0){
											tag  = Messages.getMessage("OrderEntry", "id_session_suspended_at");
										}
									}
									txt = tag;
									if(tktTs > 0 && tag != null){
										if(timeBase == TimeBasis.LOCAL){
											tktTs = TimeOffsets.applyContractOffset(tktTs, contract);
										}
										txt = tag+" "+(new DateTime(tktTs));
									}
								}
							}
							if(txt != null){
								n.append("<b>");
							}							
							// The displayed time uses startTime, which already carries the local
							// offset in local mode.
							long o = startTime + i*order.getDelayTime();
							n.append((new DateTime(o)).getTimeString());
							n.append(" ").append(opt);
							if(txt != null){
								n.append(" (").append(txt).append(")");
								n.append("</b>");
							}
							n.append("<br/>");
						}
					}
				}
			}catch(Throwable t){
				catchError  = true;
				ErrorReporter.report(t, getClass(), "TWAPContingencyEditor.getDescriptionText() - build orders list text");
			}
				
			//don't show order list if catch error!
			if(!catchError){
				s.append(n.toString());
			}
			// Returned to the pool whether or not the list was used.
			StringBuilderPool.recycle(n);
		}

		//finish
		s.append("</html>");
		// The string is taken before the builder goes back to the pool.
		String t = s.toString();
		StringBuilderPool.recycle(s);
		return t;		
	}
	

	/**
	 * Each call builds a new order from the editors, has it recalculate, and pushes the derived
	 * chunk quantity, order count, stop time, duration and delay back into the editors. Callers
	 * should expect those editors to change.
	 */
	@Override
    public AbstractOrder getModel() {
		TimeWeightedOrder twapOrder = null;
		//build model misc infomation
		twapOrder = new TimeWeightedOrder();
		// The selected side is cast from EnumKey to Side.
		EnumKey obj = (EnumKey) sideField.getSelectedItem();
        twapOrder.setBuySell((Side) obj.getValue());
        twapOrder.setContract(contractField.getContract());
        twapOrder.setTotalQuantity(totalQtyField.getRowHeight());
        twapOrder.setNoOfOrders(noOfOrdersField.getValue());
        twapOrder.setChunkQuantity(chunkQtyField.getRowHeight());
        // If neither radio were selected, setNoOfOrdersSelected is not called at all.
        if(noOfOrdersRadio.isSelected()){
        	twapOrder.setNoOfOrdersSelected(true);
        }else if(chunkQtyRadio.isSelected()){
        	twapOrder.setNoOfOrdersSelected(false);
        }
        
        // The timing panel holds display-basis times; in local mode the contract offset is removed
        // so the order stores exchange-basis times.
        long tmpStartTime = timeField.getStartTime();
		if(timeBase == TimeBasis.LOCAL){
			tmpStartTime = TimeOffsets.removeContractOffset(tmpStartTime, contractField.getContract());
		}
        twapOrder.setStartTimestamp(tmpStartTime);
        
        long tmpStopTime = timeField.getStopTime();
		// A stop time of 0 or less is passed through unconverted.
		if(timeBase == TimeBasis.LOCAL && tmpStopTime > 0){
			tmpStopTime = TimeOffsets.removeContractOffset(tmpStopTime, contractField.getContract());
		}        
        twapOrder.setStopTimestamp(tmpStopTime);
        
        //duration/delay
		twapOrder.setDuration(timeField.getDuration());
		twapOrder.setDelayTime(timeField.getDelay());
        // The time mode tells recalculate() which of stop, duration or delay to derive from the
        // others.
        twapOrder.setTimeSelectionType(timeField.getTimeMode());        
        
        //recompute the derived values of the order
        twapOrder.recalculate();
        
        //some fields are changed by the model
        try{
        	// Cleared so the change events from the setters below are ignored by onTextChanged;
        	// the finally block restores it even if a setter throws.
        	updating = false;
        	//chunckQty && noOfOrders fields
        	chunkQtyField.setRowHeight(twapOrder.getChunkQuantity());
        	noOfOrdersField.setValue(twapOrder.getNoOfOrders());
			// Refreshes the timing panel's countdown against the current contract.
			timeField.updateCountdown(contractField.getContract());
			
        	//stopTime powerEditor
			long tmpStopTime1 = twapOrder.getStopTimestamp();
			if(timeBase == TimeBasis.LOCAL && tmpStopTime1 > 0){
				tmpStopTime1 = TimeOffsets.applyContractOffset(tmpStopTime1, contractField.getContract());
			}
        	timeField.setStopTime(tmpStopTime1);
        	
        	//duration start interval field
        	timeField.setDuration(twapOrder.getDuration());
        	
        	//delay start interval field
        	timeField.setDelay(twapOrder.getDelayTime());
        }catch(Throwable t){
           	// Errors while writing back are reported, and the model is still returned.
           	ErrorReporter.report(t, getClass(), "TWAPContingencyEditor.getDescriptor() - update fields after compute()");
        }finally{
        	updating = true;        	
        }
        // The returned order is fresh each time; no reference to it is kept by the editor.
        return twapOrder;
    }

	/**
	 * Reacts to a change in the field named pn: the contract resizes the field and resets default
	 * times, a radio switches the editable quantity editor, and other names go to the superclass.
	 * Every case then refreshes the description.
	 */
	@Override
	protected void onTextChanged(String pn){
		// Set to false only while getModel() writes back values, so those echoes do not trigger
		// another round.
		if( updating == false) return;

		// The name matches the one given to the ContractField in layoutComponents.
		if( pn.equals("contract")){
			setPendingContract(contractField.getContract());
			Contract contract = contractField.getContract();
			int tw = timeField.getStartTimePreferredSize().width;
			if(contract != null){
				// Width is the contract text plus four "W" widths plus 10 pixels. For text over 60
				// characters, only the width of its first 60 characters is used, with no padding.
				int ww = metrics.stringWidth(contract.toString())
							+ metrics.stringWidth("WWWW")
							+ 10;
				if(contractField.getContract().toString().length() > 60){
					String tmp = contractField.getContract().toString().substring(0, 60);
					ww = metrics.stringWidth(tmp);
				}
				// Never narrower than the timing panel's start editor.
				ww = Math.max(tw, ww);
				// Resized only when the width actually changes.
				if(contractField.getPreferredSize().getWidth() != ww){
					contractField.setWidth2(ww);
				}
				// default start, stop time
				long ts = contract.getElapsed()/60000 * 60 * 1000 + 60000;
				if(timeBase == TimeBasis.LOCAL){
					ts = TimeOffsets.applyBasisOffset(ts, TimeBasis.LOCAL, contract);
				}
				timeField.setStartTime(ts);
				timeField.setStopTime(ts + 10*60000);
			}else{
				// With no contract, the field falls back to the start editor's width.
				contractField.setWidth2(tw);
			}
			contractField.revalidate();
			propagateSubscription(contractField);
			contractField.getTextField().setCaretPosition(0);
			timeField.setEnabled(contract != null);
			// Both quantity editors are rebound to the new contract.
			totalQtyField.setOrder(contract);
			chunkQtyField.setOrder(contract);
			// Rate contracts get quantity editors two rows tall; others get one row.
			int base = rowHeight; 
			if(ContractFactory.getInstance().isRate(contract)){
				base = 2 * rowHeight;
			}
			totalQtyField.setHeight2(base);
			chunkQtyField.setHeight2(base);
		}else if ( pn.equals("noOfOrdersRadio") || pn.equals("chunkQtyRadio") ){
	           // Whichever radio fired, the selected one decides: the count editor or the chunk
	           // editor is enabled, never both.
	           if(noOfOrdersRadio.isSelected()){
	        	   noOfOrdersField.setEnabled(true);
	        	   chunkQtyField.setEnabled(false);
	           }else{
	        	   noOfOrdersField.setEnabled(false);
	        	   chunkQtyField.setEnabled(true);
	           }				
		} else{
			// Fields not handled here fall through to the base panel's handling.
			super.onTextChanged(pn);
		}	

		// Reached after every handled change, so the summary always reflects the latest input.
		updateQuoteSubscription();
	}

	/**
	 * Leaving the contract field re-reads the contract as the pending one, as the constructor
	 * does.
	 */
	@Override
	protected void onFocusLost(FocusEvent evt){
		setPendingContract(contractField.getContract());
	}

	/**
	 * Delegates directly to the base class.
	 */
	@Override
	protected void onPriceUpdated(double minOffer){
		super.onPriceUpdated(minOffer);
	}

	/**
	 * Saves the side, total quantity, the active split (count or chunk size) and the time mode's
	 * value as attributes. Start and stop times are not saved.
	 */
	@Override
	protected XmlNode buildSettings(String name){
		XmlNode node = new XmlNode(name);
		//buySell
		EnumKey obj = (EnumKey) sideField.getSelectedItem();
		node.setAttribute("buySell", OeDefaults.BuySellCodec.toCode((Side) obj.getValue()));
		//qty
		Contract contract = contractField.getContract();
		// Rate products store quantities scaled down to their display value; others store the raw
		// integer.
		boolean isRateProduct = ContractFactory.getInstance().isRate(contract);
		if(isRateProduct){
			// Whole values are written without a fraction. Example: scaled 2.0 is written "2",
			// while 2.5 is written "2.5".
			double tmp = OrderEntryUtilities.scaleDownQuantity(contract, totalQtyField.getRowHeight());
			int intVal = (int) tmp;
			if (Double.compare(tmp, intVal) == 0) {
				node.setAttribute("totalQuantity", String.valueOf(intVal));
			} else {
				node.setAttribute("totalQuantity", String.valueOf(tmp));
			}
		}else{
			node.setAttribute("totalQuantity", String.valueOf(totalQtyField.getRowHeight()));
		}
		// Only the active mode's value is written, so applySettings can tell the mode from which
		// attribute is present.
		if(noOfOrdersRadio.isSelected()){
			node.setAttribute("noOfOrders", String.valueOf(noOfOrdersField.getValue()));
		} else if(isRateProduct){
			double tmp = OrderEntryUtilities.scaleDownQuantity(contract, chunkQtyField.getRowHeight());
			int intVal = (int) tmp;
			if(Double.compare(tmp, intVal) == 0){
				node.setAttribute("chunkQty", String.valueOf(intVal));
			}else{
				node.setAttribute("chunkQty", String.valueOf(tmp));
			}
		}else{
			node.setAttribute("chunkQty", String.valueOf(chunkQtyField.getRowHeight()));
		}
        //time select type
        TimeSelectionType timeSelect = timeField.getTimeMode();
        // Stop-time mode writes neither duration nor delay.
        if(timeSelect == TimeSelectionType.DURATION_TIME){
        	node.setAttribute("duration", String.valueOf(timeField.getDuration()));
        }else if(timeSelect == TimeSelectionType.DELAY_TIME){
        	node.setAttribute("delay", String.valueOf(timeField.getDelay()));
        }
		return node;
	}

	/**
	 * Reverses buildSettings: restores the side, scales quantities back up to integers, and picks
	 * the split mode and time mode from whichever attributes are present. The totalQuantity
	 * attribute is parsed with no null check, so it must be present.
	 */
	@Override
	protected void applySettings(XmlNode config){
		//Buy/ sell
		Side type = OeDefaults.BuySellCodec.fromCode(config.getAttribute("buySell"));
        sideField.setSelectedItem(new EnumKey(type));
        //qty
        Contract contract = contractField.getContract();
		// Scaling uses the contract currently in the field, so the contract must be set before
		// settings are applied.
		int tmp = OrderEntryUtilities.scaleUpQuantity(contract, Double.parseDouble(config.getAttribute("totalQuantity")));
		// A value that scales to 0 is replaced by one unit in scaled form.
		if (tmp == 0) tmp = OrderEntryUtilities.scaleUpQuantity(contract, 1.0);
        totalQtyField.setRowHeight(tmp);
        // noOfOrders wins if both attributes exist; if neither exists, the radios are left as they
        // are.
        if(config.getAttribute("noOfOrders") != null){
			noOfOrdersRadio.setSelected(true);
			noOfOrdersField.setValue(Integer.parseInt(config.getAttribute("noOfOrders")));
		}else if(config.getAttribute("chunkQty") != null){
			chunkQtyRadio.setSelected(true);
			tmp = OrderEntryUtilities.scaleUpQuantity(contract, (Double.parseDouble(config.getAttribute("chunkQty"))));
			if(tmp == 0) tmp = OrderEntryUtilities.scaleUpQuantity(contract, 1.0);
			chunkQtyField.setRowHeight(tmp);
		}
		//time
		if(config.getAttribute("duration") != null){
			// Duration wins over delay; with neither, the time mode is left as it is.
			timeField.setTimeMode(TimeSelectionType.DURATION_TIME);
			timeField.setDuration(Long.parseLong(config.getAttribute("duration")));
		}else if(config.getAttribute("delay") != null){
			timeField.setTimeMode(TimeSelectionType.DELAY_TIME);
			timeField.setDelay(Long.parseLong(config.getAttribute("delay")));
		}
	}

	/** @return true if valid */
	@Override
	public boolean validateEntry(){
		// Runs the checks in order and stops at the first failure: timing panel errors, those
		// errors again after a recalculation, the contract, a start in the past, a stop before the
		// start, the weekend logout, the minimum interval, and finally session hours. Each failure
		// shows a popup and returns false.
		String errorTitle = Messages.getMessage("OrderEntry", "Error");
		String warningTitle = Messages.getMessage("OrderEntry", "Warning");

		//time
		String msg = timeField.getValidationError();
		// Checked before getModel() so that input errors are shown before the model overwrites the
		// editors.
		if (msg != null) {
			new MessageWindow(msg, true, MessageWindow.errorLevel).showPopupTitled(TwapContingencyEditor.this, errorTitle, true);
			return false;
		}
		//recompute the model, then check the updated time fields again
		getModel();
	    // getModel() has just rewritten the stop, duration and delay, so the timing panel is
	    // checked again.
	    msg =  timeField.getValidationError();
		if(msg != null){
			new MessageWindow(msg, true, MessageWindow.errorLevel).showPopupTitled(TwapContingencyEditor.this, errorTitle, true);
			return false;
		}

		//start time must be after current time
		Contract original = contractField.getContract();
		Contract contract = resolveContract(original);
		if(original != contract){
			contractField.setContract(contract);
		}
		if( !checkContract(contract) ) return false;
 	    //throw an error, if the contract wasn't entered
 	  	if( contract == null){
 	  		StringBuffer buff = new StringBuffer();
 	        buff.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(buff.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, errorTitle, true);  	  		
 	  		return false;
 	  	}
 	  	// Current time in the same basis as the start editor: wall clock for local, the contract's
 	  	// elapsed time for exchange.
 	  	long now;
 	  	if(timeBase == TimeBasis.LOCAL){
 	  		now = System.currentTimeMillis();
 	  	}else{
 	  		now = contract.getElapsed();
 	  	}
		long startTime = timeField.getStartTime();
		String st = Messages.getMessage("OrderEntry", "Start Time set in contingency:");
		String ontimes = Messages.getMessage("OrderEntry", "Current time:");
		/// get the longest width label
		FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int stW = fm.stringWidth(st);
		int onW = fm.stringWidth(ontimes);
		while(onW < stW){
			ontimes = ontimes +" ";
			onW = fm.stringWidth(ontimes);
		}
		int cmtLen = 10;
		// Builds the pattern "%-10s %-20s": a label left-aligned to at least 10 characters, then a
		// time to at least 20.
		String minWStr = "%-"+cmtLen+"s";
		String maxWStr = minWStr + " " +"%-20s";
		// Start and now are compared in the same display basis.
		if(startTime < now){			
			StringBuilder s = StringBuilderPool.borrow();
            s.append(Messages.getMessage("OrderEntry", "Timed contingencies placed in the past are not allowed."));
			s.append("\n");
            s.append(String.format(maxWStr, st, new DateTime(startTime)));
			s.append("\n");
            s.append(String.format(maxWStr, ontimes, new DateTime(now)));
			s.append("\n");
            s.append(Messages.getMessage("OrderEntry", "Please set the contingency start time ahead of the current time."));
			new MessageWindow(s.toString()).showPopupTitled(TwapContingencyEditor.this, warningTitle, true);
			StringBuilderPool.recycle(s);
			return false;
		}
		long stopTime = timeField.getStopTime();
		// A stop equal to the start is allowed; only a strictly earlier stop is rejected.
		if(stopTime < startTime){
			StringBuilder s = StringBuilderPool.borrow();
               s.append(Messages.getMessage("OrderEntry", "Stop time must be in the future from the Start time."));
			s.append("\n");
			s.append(String.format("%-25s",st));
			s.append(String.format("%-25s", new DateTime(startTime)));
			s.append("\n");
            s.append(String.format("%-25s",Messages.getMessage("OrderEntry", "Stop Time set in contingency:")));
			s.append(String.format("%-25s", new DateTime(stopTime)));
			s.append("\n");
            s.append(Messages.getMessage("OrderEntry", "Please set the contingency Stop time ahead of the Start time."));
			new MessageWindow(s.toString()).showPopupTitled(TwapContingencyEditor.this, warningTitle, true);
			StringBuilderPool.recycle(s);
			return false;
		}
		//weekend logout
		DateTime ll = CVSApplication.getInstance().getWeekendLogout();
		// The logout time is compared with the start in display basis; in exchange mode the
		// contract offset is removed from it first.
		if(ll != null){
			long var = ll.getMillis();
			if(timeBase == TimeBasis.EXCHANGE){
				var = TimeOffsets.removeContractOffset(var, contract);
			}
			if( startTime >= var){
				ContingencyValidator.showTimedWeekendLogoutError(getModel(), "editor ts past logout", ll);
				return false;
			}
		}

        // With more than one order, the delay between them must be at least 5,000 ms. Example: a
        // delay of 4,000 ms is rejected.
        long delay = timeField.getDelay();
        if(noOfOrdersField.getValue() > 1 && delay < 5000){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("separator", "\n");
            String content = Messages.getMessage("OrderEntry", "id_twap_interval_min_value", map);
            new MessageWindow(content).showPopupTitled(TwapContingencyEditor.this, warningTitle, true);
            map.clear();
            return false;
        }	  	

        //place order in suspended or closed period ?        
        String msg1 = getSessionWarning(contract, startTime, stopTime);
        // Any session-hours warning blocks the entry.
        if(msg1 != null){
			new MessageWindow(msg1).showPopupTitled(TwapContingencyEditor.this, warningTitle, true);
			return false;
        }        
		// Reached only when every check has passed.
		return true;
	}
	
	/**
	 * Returns a warning when the order starts, ends or places slices outside
	 * trading hours, otherwise null.
	 */
	private String getSessionWarning(Contract contract, long startTime, long stopTime){
        // Returns the first warning found for the start, then the stop, then each order time.
        // SETTLED reports the previous close, and SUSPENDED reports the break span. A thrown
        // exception is reported, and null is returned as if there were no warning.
        boolean isStrategy = contract instanceof Strategy;
        // Times arrive in display basis and are moved to exchange basis for the schedule lookups
        // when the basis is local.
        long etWarnStartTime = startTime;
        long etWarnStopTime = stopTime;
        // A null contract or schedule raises an exception here, which the catch reports, returning
        // null.
        try{
			SessionSchedule schedule;
			if(isStrategy){
				schedule = ((Strategy) contract).buildCombinedPrice();
			} else{				
				schedule = ExchangesData.getInstance().getIconFor(contract.getInstrument());
			}
			if(timeBase == TimeBasis.LOCAL){
				etWarnStartTime = TimeOffsets.removeContractOffset(startTime, contract);
				etWarnStopTime = TimeOffsets.removeContractOffset(stopTime, contract);
			}			
			
			//order placed while schedule is close status ?
			String msg = null;
			// The start is checked first; a closed or suspended start returns at once.
			TradingState tStatus = schedule.stateAt(etWarnStartTime);
			if( tStatus != null && tStatus != TradingState.TRADING){
				long ts;
				// A closed start reports the last close before it, shown in display basis.
				if(tStatus == TradingState.SETTLED) {
					ts = schedule.previousSessionTime(etWarnStartTime, SessionEvent.CLOSE);
					if(timeBase == TimeBasis.LOCAL){
						ts = TimeOffsets.applyContractOffset(ts, contract);
					}
					msg = Messages.getMessage("OrderEntry", "Starts after the closing time");
					msg = msg + " "+ new DateTime(ts);
					return msg;
				} else if ( tStatus == TradingState.SUSPENDED){
					// Finds the break containing the start. If none matches, s1 and e1 keep the
					// last break's times, or 0 when the day has no breaks.
					CalendarTime ct = new CalendarTime(etWarnStartTime);
					SessionHours sh = schedule.scheduleFor(ct);
					long s1 = 0;
					long e1 = 0;
					// Each break's suspend and resume are resolved to timestamps relative to the
					// day of ct before the containment test.
					for(int i=0; i<sh.breakCount(); i++){
						SuspensionPeriod p1 = sh.getBreak(i);
						s1 = schedule.nextSessionTime(ct, sh, p1.getSuspend());
						e1 = schedule.nextSessionTime(ct, sh, p1.getResume());
						if( ct.getMillis() >= s1 && ct.getMillis() <= e1){
							break;
						}
					}
					// Break times are moved to local time for display only after the search, so
					// the comparison stays in exchange basis.
					if(timeBase == TimeBasis.LOCAL){
						s1 = TimeOffsets.applyContractOffset(s1, contract);
						e1 = TimeOffsets.applyContractOffset(e1, contract);
					}
					
					msg = Messages.getMessage("OrderEntry", "Starts in the suspended period");
					msg += " " + new DateTime(s1) + " - " +new DateTime(e1);		
					return msg;
				}
			}
			//order completed while schedule is closed?
			tStatus = schedule.stateAt(etWarnStopTime);
			// The stop is checked with the same rules as the start.
			if(tStatus != null && tStatus != TradingState.TRADING){
				long ts;
				if(tStatus == TradingState.SETTLED){
					ts = schedule.previousSessionTime(etWarnStopTime, SessionEvent.CLOSE);
					if(timeBase == TimeBasis.LOCAL){
						ts = TimeOffsets.applyContractOffset(ts , contract);
					}
					
					msg = Messages.getMessage("OrderEntry", "Passes the closing time");
					msg += " " + new DateTime(ts);
					return msg;
				} else if (tStatus== TradingState.SUSPENDED){
					CalendarTime ct = new CalendarTime(etWarnStopTime);
					SessionHours sh = schedule.scheduleFor(ct);
					long s1 = 0;
					long e1 = 0;
					for(int i=0; i<sh.breakCount(); i++){
						SuspensionPeriod p1 = sh.getBreak(i);
						s1 = schedule.nextSessionTime(ct, sh, p1.getSuspend());
						e1 = schedule.nextSessionTime(ct, sh, p1.getResume());
						if( ct.getMillis() >= s1 && ct.getMillis() <= e1){
							break;
						}
					}
					if(timeBase == TimeBasis.LOCAL){
						s1 = TimeOffsets.applyContractOffset(s1, contract);
						e1 = TimeOffsets.applyContractOffset(e1, contract);
					}					
					msg = Messages.getMessage("OrderEntry", "Ends in the suspended period");
					msg += " " + new DateTime(s1) + " - " +new DateTime(e1);
					return msg;
				}
			}
			//order place between suspend period?
			TimeWeightedOrder order = (TimeWeightedOrder) getModel();
			//estimated order through out date
			long delayTime = order.getDelayTime();
			// Uses a fresh model's delay and order count to test each order time, start + i ×
			// delay. Example: a 60,000 ms delay with 3 orders tests start, start+60,000 and
			// start+120,000.
			for(int i=0; i<order.getNoOfOrders(); i++){
				long ts = etWarnStartTime + delayTime*i;
				tStatus = schedule.stateAt(ts);
				if(tStatus != null && tStatus != TradingState.TRADING){					
					msg = null;
					String mk = null;
					long e1 = 0;
					if(tStatus == TradingState.SUSPENDED){
						mk = "suspended";
						CalendarTime ct = new CalendarTime(ts);
						SessionHours sh = schedule.scheduleFor(ct);
						long s1 = 0;
						e1 = 0;
						for(int i1=0; i1<sh.breakCount(); i1++){
							SuspensionPeriod p1 = sh.getBreak(i1);
							s1 = schedule.nextSessionTime(ct, sh, p1.getSuspend());
							e1 = schedule.nextSessionTime(ct, sh, p1.getResume());
							if( ct.getMillis() >= s1 && ct.getMillis() <= e1){
								break;
							}
						}			
						if(timeBase == TimeBasis.LOCAL){
							s1 = TimeOffsets.applyContractOffset(s1, contract);
							e1 = TimeOffsets.applyContractOffset(e1, contract);
						}			
						msg =  Messages.getMessage("OrderEntry", "id_some_orders_placed_while_session_suspended");
						msg += " ("+new DateTime(s1) + " - " +new DateTime(e1)+")";
					}else if(tStatus == TradingState.SETTLED){
						mk = "closed";
						// A closed slice reports the last close time before the slice.
						e1 = schedule.previousSessionTime(ts, SessionEvent.CLOSE);
						// Only the message time is converted; the state test above used the
						// exchange-basis ts.
						if(timeBase == TimeBasis.LOCAL){
							e1 = TimeOffsets.applyContractOffset(e1, contract);
						}				
						msg = Messages.getMessage("OrderEntry", "id_some_orders_placed_after_session_closed");			
						msg += " ( "+new DateTime(e1) +")";
					}
					// The first order outside trading ends the scan; later ones are not reported.
					if(msg != null){
						return msg;
					}
				}
			}			
			
		}catch(Throwable t){
			// Errors are reported and treated as no warning, so validateEntry then returns true.
			ErrorReporter.report(t, getClass(), "TWAPContingency Editor - orders placed outside trading hours?");
		}		
		// null means every tested time falls in trading, or the schedule has no state for it.
		return null;
	}

	@Override
	public void setOffset(int offset){
	}
}
