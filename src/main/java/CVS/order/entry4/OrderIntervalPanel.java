/*
 * Swing panel for entering the time window of a series of orders. It holds a start date and time
 * with a countdown, a stop date and time or a duration in minutes chosen by two radio buttons, and
 * a delay between orders. Child editors report their changes to the panel. The panel switches
 * which stop inputs are enabled, and then forwards each command string to the registered
 * IntervalActionListener objects. Before each forward it raises the stop to the start when needed.
 * Callers read and write the values in milliseconds through the package methods, check the text
 * with validateInput, restart the countdown with updateCountdown, and unhook everything with
 * destroy.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.Alignment;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Countdown;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeEditorBuilder;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.GeneralSettings;
import CVS.i18n.Messages;
import CVS.contract.TimeOffsets;
import CVS.contract.TimeBasis;
import CVS.contract.Contract;
import CVS.contingency.TimeSelectionType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class OrderIntervalPanel extends ComponentPanel implements StringActionListener, ValueListener
{
	// <start date>
	// <countdown label>
	// <stop date>
	// <delay combo>

	private AutoSizeLabel startLabel = new AutoSizeLabel(Messages.getMessage("General", "Start"));
	private DateEditor startDatePicker;
	private TimeEditor startTimePicker;

	/**
	 * Counts down to the start time; updateCountdown restarts it.
	 */
	private Countdown countdownLabel;

	private DateEditor stopDatePicker;
	private TimeEditor stopTimePicker;

	/**
	 * Duration in whole minutes; it is enabled in place of the stop pickers when durationRadio is
	 * selected.
	 */
	private IntegerEditor durationSpinner;

	/**
	 * getIntervalType and setIntervalType map these two radios to TimeSelectionType.
	 */
	private RadioButton stopRadio;
	private RadioButton durationRadio;

	private AutoSizeLabel intervalLabel;

	private TextComboBox delayCombo;

	/**
	 * Title of the titled border; it stays null until setDurationTitle is called, so
	 * layoutComponents builds a border with no title text.
	 */
	private String borderTitle;

	/**
	 * Raw list of IntervalActionListener entries walked by notifyListeners; destroy clears it and
	 * sets it to null.
	 */
	private List listeners;


	/**
	 * Builds all editors, subscribes the panel to each of them and lays them out; the delay combo
	 * starts at MIN_1.
	 */
	public OrderIntervalPanel()
	{
		// start date, stop date base editor
		StyleOptions styleOptions = new StyleOptions();
		// The two date editors share this one options object and the two time editors share one
		// builder, so the start and stop pairs are configured alike.
		styleOptions.setOpaque(true);
		styleOptions.setVisible(false);
		styleOptions.setSide(Side.RIGHT);

		// start, stop time base editor
		TimeEditorBuilder timeBuilder = new TimeEditorBuilder();
		timeBuilder.setClockMode(ClockPosition.RIGHT);
		timeBuilder.setFormat(TimeFormat2.TIME_HH_MM);
		timeBuilder.setAlignment(Alignment2.RIGHT);


		// All four date and time pickers use the same name, so their changes reach listeners as
		// the same command.
		startDatePicker = new DateEditor("time_interval_action", styleOptions);
		startTimePicker = new TimeEditor("time_interval_action", timeBuilder);

		stopDatePicker = new DateEditor("time_interval_action", styleOptions);
		stopTimePicker = new TimeEditor("time_interval_action", timeBuilder);

		countdownLabel = new Countdown(Alignment.TO_LEFT);

		durationSpinner = new IntegerEditor("duration", 1, 1, 24 * 60);

		intervalLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Interval between orders"));
		delayCombo = new TextComboBox("delay_value_editor");
		// The combo items are the enum constants themselves, so getDelayMillis can cast the
		// selection back to IntervalDelay.
		for(IntervalDelay delayValue : IntervalDelay.values())
			delayCombo.addItem(delayValue);
		delayCombo.setSelectedItem(IntervalDelay.MIN_1);


		stopRadio = new RadioButton("stopRadio", Messages.getMessage("General", "Stop"));
		durationRadio = new RadioButton("durationRadio", Messages.getMessage("General", "Duration (minutes)"));

		// init
		listeners = new ArrayList(1);

		// events
		startDatePicker.addListener(this);
		startTimePicker.addListener(this);

		stopDatePicker.addListener(this);
		stopTimePicker.addListener(this);
		stopRadio.addActionListener(this);

		durationSpinner.addListener(this);
		durationRadio.addActionListener(this);

		// delays
		delayCombo.addComboListener((ValueListener) this);

		// style
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		layoutComponents();
	}



	/**
	 * Unhooks the panel from every child editor and radio, disposes them and drops the listener
	 * list before the superclass teardown; it returns early when canClose() is true.
	 */
	@Override
	public void destroy()
	{
		if(canClose()) return;

		// start
		startDatePicker.removeListener(this);
		startTimePicker.removeListener(this);
		startDatePicker.destroy();
		startTimePicker.destroy();
		countdownLabel.destroy();

		// stop
		stopDatePicker.removeListener(this);
		stopTimePicker.removeListener(this);
		stopDatePicker.destroy();
		stopTimePicker.destroy();

		stopRadio.removeActionListener(this);
		stopRadio.dispose();

		// duration
		durationSpinner.removeListener(this);
		durationSpinner.destroy();

		durationRadio.removeActionListener(this);
		durationRadio.dispose();

		// delays
		delayCombo.removeComboListener((ValueListener) this);
		delayCombo.dispose();

		// end
		if (listeners != null)
		{
			listeners.clear();
			listeners = null;
		}
		super.destroy();
	}


	/**
	 * Sizes every child from the default plain font and stacks five rows vertically: start,
	 * countdown, stop, duration and delay.
	 */
	private void layoutComponents()
	{
		// -- font --
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fontMetrics = FallbackFont.getMetrics(font);
		// One row height for all editors, the font height plus 6 pixels, so the rows match.
		int height = fontMetrics.getHeight() + 6;

		// -- border --
		TitledBorder titledBorder = BorderFactory.createTitledBorder(borderTitle);
		this.setBorder(titledBorder);
		titledBorder.setTitleFont(font);

		// -- dynamic widths --
		int labelCalendarWidth, labelClockEditorWidth;
		final int EXPECTED_TEXT_WIDTH = 123;
		final int DESIRED_MIN_WIDTH1 = fontMetrics.stringWidth("W") * 9;

		// Date column width is at least nine "W" widths or 123 pixels, plus 10, and is widened to
		// fit the current date string plus 20. Example: if "W" is 11 pixels wide, max(99, 123) +
		// 10 = 133.
		labelCalendarWidth = Math.max(DESIRED_MIN_WIDTH1, EXPECTED_TEXT_WIDTH) + /*calendar indent*/10;
		labelCalendarWidth = Math.max(fontMetrics.stringWidth(startDatePicker.getValue().getDateString() + "W" /*indent*/) + 20, labelCalendarWidth);

		labelClockEditorWidth = Math.max(DESIRED_MIN_WIDTH1, EXPECTED_TEXT_WIDTH) + /*possible indents*/10;
		// Time column width grows to the current time text plus 35 pixels when that is wider.
		labelClockEditorWidth = Math.max(labelClockEditorWidth, fontMetrics.stringWidth(startTimePicker.getTimeText()) + 35);

		// -- components --
		// start
		startLabel.setFont(font);
		stopRadio.setFont(font);
		stopRadio.setHeight(height);


		durationRadio.setFont(font);
		durationRadio.setHeight(height);

		startDatePicker.setFont(font);
		startDatePicker.setHeight2(height);
		startDatePicker.setWidth2(labelCalendarWidth);

		// countdown
		if(font != null)
		{
			// The countdown value is shown bold whenever a font is available.
			Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
			countdownLabel.setFont(boldFont);
		}
		else
			countdownLabel.setFont(font);

		countdownLabel.setHeight2(height);
		// The countdown is 20 pixels narrower than the time editors.
		countdownLabel.setWidth2(labelClockEditorWidth - 20);

		// stop date picker
		stopDatePicker.setFont(font);
		stopDatePicker.setHeight2(height);
		stopDatePicker.setWidth2(labelCalendarWidth);

		startTimePicker.setFont(font);
		startTimePicker.setHeight2(height);
		startTimePicker.setWidth2(labelClockEditorWidth);

		stopTimePicker.setFont(font);
		stopTimePicker.setHeight2(height);
		stopTimePicker.setWidth2(labelClockEditorWidth);

		// delay
		intervalLabel.setFont(font);
		delayCombo.setFont(font);
		delayCombo.setFixedHeight(height);
		// The delay combo takes the date column width rather than the time column width.
		delayCombo.applyWidth(labelCalendarWidth);
		
		// duration
		durationSpinner.setFont(font);
		durationSpinner.setHeight2(height);
		durationSpinner.setWidth2(labelClockEditorWidth);


		// -- layout --
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// start
		ComponentPanel startDate = new ComponentPanel(); 
		{
			startDate.setLayout(new BoxLayout(startDate, BoxLayout.X_AXIS));
			// Label rows start with a 24-pixel strut, while the radio rows start with 3 pixels;
			// the glue pushes the editors to the right edge.
			startDate.add(Box.createHorizontalStrut(24));
			startDate.add(startLabel);
			startDate.add(Box.createHorizontalGlue());
			startDate.add(startDatePicker);
			startDate.add(Box.createHorizontalStrut(3));
			startDate.add(startTimePicker);
			startDate.add(Box.createHorizontalStrut(1));
		}

		// countdown
		ComponentPanel countdownPanel = new ComponentPanel(); 
		{
			countdownPanel.setLayout(new BoxLayout(countdownPanel, BoxLayout.X_AXIS));
			// This local label shadows the field, so the Countdown component itself is added as
			// this.countdownLabel.
			AutoSizeLabel countdownLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Countdown"));
			countdownLabel.setFont(font);
			countdownPanel.add(Box.createHorizontalStrut(24));
			countdownPanel.add(countdownLabel);
			countdownPanel.add(Box.createHorizontalStrut(24));
			countdownPanel.add(this.countdownLabel);
			countdownPanel.add(Box.createHorizontalGlue());
			countdownPanel.add(Box.createHorizontalStrut(21));
		}

		// stop date 
		ComponentPanel stopPanel = new ComponentPanel(); 
		{
			stopPanel.setLayout(new BoxLayout(stopPanel, BoxLayout.X_AXIS));

			stopPanel.add(Box.createHorizontalStrut(3));
			stopPanel.add(stopRadio);
			stopPanel.add(Box.createHorizontalGlue());
			stopPanel.add(stopDatePicker);
			stopPanel.add(Box.createHorizontalStrut(3));
			stopPanel.add(stopTimePicker);
			stopPanel.add(Box.createHorizontalStrut(1));
		}

		// duration spinner
		ComponentPanel durationPanel = new ComponentPanel(); 
		{
			durationPanel.setLayout(new BoxLayout(durationPanel, BoxLayout.X_AXIS));

			durationPanel.add(Box.createHorizontalStrut(3));
			durationPanel.add(durationRadio);
			durationPanel.add(Box.createHorizontalGlue());
			durationPanel.add(durationSpinner);
			durationPanel.add(Box.createHorizontalStrut(1));
		}

		// delay
		ComponentPanel intervalDelayPanel = new ComponentPanel(); 
		{
			intervalDelayPanel.setLayout(new BoxLayout(intervalDelayPanel, BoxLayout.X_AXIS));

			intervalDelayPanel.add(Box.createHorizontalStrut(24));
			intervalDelayPanel.add(intervalLabel);
			intervalDelayPanel.add(Box.createHorizontalGlue());
			intervalDelayPanel.add(delayCombo);
			intervalDelayPanel.add(Box.createHorizontalStrut(1));
		}

		// Rows are separated by 10-pixel vertical struts, with 5 pixels below the last row.
		add(startDate);
		add(Box.createVerticalStrut(10));
		add(countdownPanel);
		add(Box.createVerticalStrut(10));
		add(stopPanel);
		add(Box.createVerticalStrut(10));
		add(durationPanel);
		add(Box.createVerticalStrut(10));
		add(intervalDelayPanel);
		add(Box.createVerticalStrut(5));



		// radios
		RadioGroup radioGroup = new RadioGroup();
		// Stop is selected here, so getIntervalType reports STOP_TIME until the user or
		// setIntervalType changes it.
		radioGroup.addRadio(stopRadio);
		radioGroup.addRadio(durationRadio);
		stopRadio.setSelected(true);

		validate();
		this.repaint();
	}


	// -------------------------------
	// StringActionListener
	// -------------------------------
	@Override
	public void actionPerformed(String command)
	{
		// Radio commands switch which stop input is enabled: the stop pickers for Stop, the
		// duration spinner for Duration. Every command, including editor and combo changes, is
		// then forwarded to listeners.
		if (command.equals("stopRadio") || command.equals("durationRadio"))
		{
			if (stopRadio.isSelected())
			{
				stopDatePicker.setEnabled(true);
				stopTimePicker.setEnabled(true);

				durationSpinner.setEnabled(false);
			}
			else if (durationRadio.isSelected())
			{
				stopDatePicker.setEnabled(false);
				stopTimePicker.setEnabled(false);

				durationSpinner.setEnabled(true);
			}
		}
		notifyListeners(command);
	}


	// ---------------------------------
	// ValueListener
	// ---------------------------------
	@Override
	public void putObject(String name, Object value)
	{
		// A value change is treated as a command named after its source, for example
		// "delay_value_editor" for the combo. The value itself is ignored, because the getters
		// read the editors directly.
		actionPerformed(name);
	}



	/**
	 * String notifications are ignored; only putObject forwards changes.
	 */
	@Override
	public void putString(String name, String value)
	{
	}


	@Override
	public void putBoolean(String s, boolean b)
	{
	}

	/**
	 * Enables or disables every input. When enabling, the radio selection decides whether the stop
	 * pickers or the duration spinner become active, the same split as in actionPerformed;
	 * disabling turns all of them off.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// start section
		startDatePicker.setEnabled(enabled);
		startTimePicker.setEnabled(enabled);
		countdownLabel.setEnabled(enabled);

		// stop section
		if (enabled)
		{
			// determine what is selected
			if(durationRadio.isSelected())
			{
				stopDatePicker.setEnabled(false);
				stopTimePicker.setEnabled(false);
				durationSpinner.setEnabled(true);
			}
			else
			{
				stopDatePicker.setEnabled(true);
				stopTimePicker.setEnabled(true);
				durationSpinner.setEnabled(false);
			}
		}
		else
		{
			stopDatePicker.setEnabled(enabled);
			stopTimePicker.setEnabled(enabled);
			durationSpinner.setEnabled(enabled);		
		}
		stopRadio.setEnabled(enabled);
		durationRadio.setEnabled(enabled);

		// delays
		delayCombo.setEnabled(enabled);
	}	


	// =======================
	// listener
	// =======================

	void addListener(IntervalActionListener listener)
	{
		// Listeners are kept in registration order; the same one may be added twice and is then
		// notified twice.
		listeners.add(listener);
	}

	void removeListener(IntervalActionListener listener)
	{
		listeners.remove(listener);
	}

	void notifyListeners(String command)
	{
		// Before each non-null listener is told, the stop time is raised to the start time when
		// needed, so in stop mode listeners read a stop that is not before the start.
		for(Iterator it = listeners.iterator(); it.hasNext(); )
		{
			IntervalActionListener l = (IntervalActionListener)it.next();
			if (l != null)
			{
				enforceStopAfterStart();
				l.onIntervalAction(command);
			}
		}
	}


	// =======================
	// methods
	// =======================

	void setDurationTitle(String orderDuration)
	{
		// Builds a title such as the localized "Duration" followed by " (GTC)" for orderDuration
		// "GTC", and replaces the border with a new one that carries it.
		this.borderTitle = Messages.getMessage("OrderEntry", "Duration") + " (" + orderDuration + ")";

		TitledBorder titledBorder = BorderFactory.createTitledBorder(borderTitle);
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		this.setBorder(titledBorder);

	}

	// get/set selected interval type based on user choice of radio button
	TimeSelectionType getIntervalType()
	{
		// Falls back to STOP_TIME when neither radio is selected.
		if (stopRadio.isSelected())
			return TimeSelectionType.STOP_TIME;
		else if (durationRadio.isSelected())
			return TimeSelectionType.DURATION_TIME;
		else
			return TimeSelectionType.STOP_TIME;
	}

	void setIntervalType(TimeSelectionType type)
	{
		// Any other value, including null, selects Stop.
		if (type == TimeSelectionType.STOP_TIME)
			stopRadio.setSelected(true);
		else if (type == TimeSelectionType.DURATION_TIME)
			durationRadio.setSelected(true);
		else
			stopRadio.setSelected(true); // default
	}


	// timestamps
	void setStartMillis(long millis)
	{
		// The same millis go to both pickers; getStartMillis joins them back through
		// Timestamps.combineDateAndTime.
		startDatePicker.setMillis(millis);
		startTimePicker.setTimeMillis(millis);
	}


	void updateCountdown(Contract contract)
	{
		// The countdown target is the entered start; in EXCHANGE timestamp mode it is first
		// shifted by the contract's offset.
		long startMs = getStartMillis();

		// timestamp mode - convert to exchange time if necessary
		if (GeneralSettings.getInstance().getTimestampMode() == TimeBasis.EXCHANGE)
			startMs = TimeOffsets.applyContractOffset(startMs, contract);
		
		countdownLabel.start(startMs);
	}


	long getStartMillis()
	{
		return CVS.util.Timestamps.combineDateAndTime(startDatePicker, startTimePicker);
	}


	void setStopMillis(long millis)
	{
		stopDatePicker.setMillis(millis);
		stopTimePicker.setTimeMillis(millis);
	}


	long getStopMillis()
	{
		return CVS.util.Timestamps.combineDateAndTime(stopDatePicker, stopTimePicker);
	}


	void setDurationMillis(long millis)
	{
		// Truncates to whole minutes: 90,500 ms gives 1 minute.
		int minutes = (int)(millis / 1000 / 60);
		durationSpinner.setValue(minutes);
	}


	/**
	 * The int minutes times 60 is widened to long by 1000L: 90 minutes gives 5,400,000 ms.
	 */
	long getDurationMillis()
	{
		// millis = minutes * 60 * 1000
		return durationSpinner.getValue() * 60 * 1000L;
	}


	void setDelayMillis(long millis)
	{
		// Millis that match no listed delay after truncation to minutes, such as 120,000, fall
		// back to MIN_1.
		IntervalDelay base = IntervalDelay.fromMillis(millis);
		if (base == null)
			base = IntervalDelay.MIN_1; // default value to minute
		
		delayCombo.setSelectedItem(base);
	}


	long getDelayMillis()
	{
		// A null selection returns the MIN_1 value, 60,000 ms.
		IntervalDelay selectedItem = (IntervalDelay)delayCombo.getSelectedItem();
		
		// get millis
		if (selectedItem != null)
			return selectedItem.toMillis();
		else
			return IntervalDelay.MIN_1.toMillis(); // default value to minute
	}


	/**
	 * Returns a message for the first invalid text, checked in the order start date, start time,
	 * stop date, stop time, or null when there is none. Disabled editors are skipped, so the stop
	 * pickers are not checked in duration mode or while the panel is disabled.
	 */
	String validateInput()
	{
		// start date
		if(startDatePicker.isEnabled()) {
			String s = startDatePicker.getDateField().getLastInvalidText();
			if (s != null)
				return Messages.getMessage("OrderEntry", "Wrong start date") + s;
		}

		// start time
		if(startTimePicker.isEnabled()) {
			String s = startTimePicker.getEditor().getLastInvalidText();
			if (s != null)
				return Messages.getMessage("OrderEntry", "Wrong start time") + s;
		}

		// stop date
		if(stopDatePicker.isEnabled()) {
			String s = stopDatePicker.getDateField().getLastInvalidText();
			if (s != null)
				return Messages.getMessage("OrderEntry", "Wrong stop date") + s;
		}

		// stop time
		if(stopTimePicker.isEnabled()) {
			String s = stopTimePicker.getEditor().getLastInvalidText();
			if (s != null)
				return Messages.getMessage("OrderEntry", "Wrong stop time") + s;
		}

		// if OK
		return null;
	}


	// -----------------------------------
	// package methods
	// -----------------------------------

	Dimension getStartTimePreferredSize()
	{
		return startTimePicker.getPreferredSize();
	}

	
	// ---------------------------------------
	// private
	// ---------------------------------------

	private void enforceStopAfterStart()
	{
		// In stop mode, a stop earlier than the start is moved to the start; in duration mode the
		// stop pickers are left as they are.
		if (stopRadio.isSelected() && getStartMillis() > getStopMillis())
			setStopMillis(getStartMillis());
	}
}
