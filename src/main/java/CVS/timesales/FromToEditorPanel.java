package CVS.timesales;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.matching.ComparatorFactory;
import CVS.ComponentsV2.matching.RangeController;
import CVS.ComponentsV2.matching.RangeModel;
import CVS.ComponentsV2.matching.RangeSlider;
import CVS.ComponentsV2.matching.SelectionListener;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.schedule.SessionType;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/**
 * Pair of HH:MM editors tied to a range slider: edits move the slider ends, and slider moves are
 * written back into the editors.
 */
class FromToEditorPanel extends TransparentPanel implements SelectionListener {

	private TimeEditor fromField;
	private TimeEditor toField;
	private AutoSizeLabel fromLabel;
	private AutoSizeLabel toLabel;
	private RangeSlider rangeBar;
	private RangeController rangeModel;
	private long rangeStart, rangeEnd;

	public FromToEditorPanel() {
		buildComponents();
		layoutComponents();
	}
	
	@Override
	public void dispose() {
		
		if (canClose()) return;
		
		fromField.dispose();
		toField.dispose();
		rangeBar.detachModelListener();
		rangeModel.release();
		
		super.dispose();
	}

	/**
	 * builds components
	 */
	private void buildComponents() {
		
		fromLabel = new AutoSizeLabel(Messages.getMessage("TimeSales", "id_from"));
		toLabel = new AutoSizeLabel(Messages.getMessage("TimeSales", "id_to"));
		fromField = new TimeEditor("fromMinute", TimeFormat2.TIME_HH_MM);
		toField = new TimeEditor("toMinute", TimeFormat2.TIME_HH_MM);
		
		// The slider starts with only the two editors' current times; setRange replaces them with
		// one item per minute.
		List<DateTime> items = Arrays.asList(fromField.getTime(), toField.getTime());
		RangeModel model = new RangeModel(items);
		
		rangeModel = new RangeController(model, ComparatorFactory.distanceStrategy());
		rangeBar = new RangeSlider(rangeModel);
		// Stays disabled until setRange supplies the minute items.
		rangeBar.setEnabled(false);
		
		rangeModel.addSelectionListener(this);
		
		// Enter and the editor's own change event both go to the same handler, which skips while
		// the editor is mid-change.
		fromField.getEditor().addEnterListener(e -> onFromEdited());
		toField.getEditor().addEnterListener(e -> onToEdited());

		fromField.addListener(e -> onFromEdited());
		toField.addListener(e -> onToEdited());
	}
	
	/**
	 * lays out the components
	 */
	private void layoutComponents() {
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 1;
		
		// add controls
		gbc.gridy = 1;
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 0, 20, 5);
		add(fromLabel, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, 20, 30);
		add(fromField, gbc);
		gbc.gridwidth = 1;
		gbc.gridx = 3;
		gbc.insets = new Insets(0, 0, 20, 10);
		add(toLabel, gbc);
		gbc.gridx = 4;
		add(toField, gbc);

		// add range bar
		gbc.insets = new Insets(0, 5, 3, 2);
		// The slider spans columns 2 to 4, under the from field through the to field.
		gbc.gridwidth = 3;
		gbc.weighty = 0.5;
		gbc.gridy = 2;
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		add(rangeBar, gbc);
	}

	/**
	 * Set from millis.
	 *
	 * @param millis the new from millis
	 */
	public void setFromMillis(final long millis) {
		
		// Off the event thread the call is re-posted and returns before the value is applied, so
		// the model is only touched on the event thread.
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(() -> setFromMillis(millis));
			return;
		}
		
		final DateTime date = new DateTime(millis);
		rangeModel.setLowerValue(date);
	}

	/**
	 * Set to millis.
	 *
	 * @param millis the new to millis
	 */
	public void setToMillis(final long millis) {

		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(() -> setToMillis(millis));
			return;
		}
		
		final DateTime date = new DateTime(millis);
		rangeModel.setUpperValue(date);
	}
	
	/**
	 * @return the to
	 */
	public DateTime getToTime() {
		return toField.getTime();
	}

	/**
	 * @return the from
	 */
	public DateTime getFromTime() {
		return fromField.getTime();
	}

	@Override
	public void setFont(Font font) {

		super.setFont(font);
		
		// Children are null until buildComponents has run, so only the panel font is set before
		// then.
		if (fromField == null) return;
		
		fromLabel.setFont(font);
		toLabel.setFont(font);
		fromField.updateFontLayout(font);
		toField.updateFontLayout(font);

		// The slider keeps its preferred width and takes one line of the new font as its height.
		rangeBar.setPreferredSize(new Dimension((int)rangeBar.getPreferredSize().getWidth(), 
				                                this.getFontMetrics(font).getHeight()));
	}

	/**
	 * @param from the from to set
	 */
	public void setFromTime(DateTime from) {
		this.fromField.setTime(from);
	}

	/**
	 * @param to the to to set
	 */
	public void setToTime(DateTime to) {
		this.toField.setTime(to);
	}
	
	private void onToEdited() {
		// A half-typed time is not pushed to the slider while the editor is still changing.
		if (toField.getEditor().isChanging()) return;
		// parse entered to field as a date time
		DateTime toVal = parseTypedDate(toField.getTime());
		rangeModel.setUpperValue(toVal);
	}

	private void onFromEdited() {
		if (fromField.getEditor().isChanging()) return;
		// parse entered from field as a date time
		DateTime fromVal = parseTypedDate(fromField.getTime());
		rangeModel.setLowerValue(fromVal);
	}
	
	/**
	 * Parses the typed date.
	 *
	 * @param date the date
	 * @return the date time
	 */
	private DateTime parseTypedDate(DateTime date) {
		// Only hour, minute and AM/PM come from the typed value; the day comes from the stored
		// range. Null gives null, and a failure is reported and returns the typed value unchanged.
		if (date == null)
			return null;

		try {
			DateTime start = new DateTime(rangeStart);
			DateTime end = new DateTime(rangeEnd);
			DateTime time = null;

			// The session type picks the day only when both range ends are set; otherwise the day
			// of rangeEnd is used.
			if (rangeStart != 0 && rangeEnd != 0) {
				DateTime resolved = resolveTime(date, start, end);
				
				if (resolved == null)
					return date;
				
				time = resolved;
				
			} else {
				time = end;
			}

			// obtain calendar
			CalendarClock cal = CalendarClock.getServerCalendar();

			// copy over time from edited entry
			cal.set(Calendar.HOUR, date.getHour());
			cal.set(Calendar.MINUTE, date.getMinute());
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Calendar.HOUR is the 12-hour field, so AM_PM decides the half: hour 3 with PM is
			// 15:00.
			cal.set(Calendar.AM_PM, date.getAmPm());

			// copy over day-month-year from new date
			cal.set(Calendar.YEAR, time.getYear());
			// Calendar months are zero-based while getMonth is taken as one-based, e.g. 3 becomes
			// 2 for March.
			cal.set(Calendar.MONTH, time.getMonth() - 1);
			cal.set(Calendar.DATE, time.getDay());
			
			long millis = cal.getTimeInMillis();
			// The adjusted calendar is stored back as the shared server calendar.
			CalendarClock.setServerCalendar(cal);
			DateTime newDate = new DateTime(millis);
			return newDate;

		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(),
					"FromToEditorPanel.parseTypedDate() - for " + date);
		}
		
		return date;
	}
	
	public void setRange(long startMillis, long endMillis) {
		// The range ends are stored before the list is built, so parseTypedDate uses them even if
		// building fails.
		this.rangeStart = startMillis;
		this.rangeEnd = endMillis;
		try {
			// lets break up the interval into respective minutes
			List<DateTime> range = null;
			// Whole minutes between the ends, truncated: 90 seconds gives 1, so the list holds 2
			// items, start and start plus 60 s.
			int minutes = (int) (Math.abs(endMillis - startMillis) / 60000L);
			LongStream sequence = LongStream.iterate(
					startMillis, t -> t + 60000L);
			range = sequence.limit(minutes + 1).boxed().map(
					v -> new DateTime(v.longValue())).collect(Collectors.toList());
			rangeModel.setItems(range);
			rangeBar.setEnabled(true);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "FromToEditorPanel.setRangeModel() - ");
		}
	}
	
	public void registerEditors(ObjectList focusList) {
		// register editors with focus list
		focusList.add(fromField.getEditor());
		focusList.add(toField.getEditor());
	}
	
	public void registerFields(ObjectList focusList) {
		// register fields with focus list
		focusList.add(fromField);
		focusList.add(toField);
	}
	
	/**
	 * Chooses whether a typed time belongs to the range's start day or its end day.
	 */
	private DateTime resolveTime(DateTime date, DateTime start, DateTime end) {

		DateTime resolved = null;
		SessionType session = classifyRange(start, end);
		
		if (session == null) {
			// whole current day range (by default)
			return end;
		}

		// Compares whole hours only; e.g. for 6 PM to next morning, 8 PM lands on the start day
		// and 5 PM or 2 AM on the end day.
		boolean pastOrAtStart = date.getHour() >= start.getHour();
		boolean containedInAM = date.getAmPm() == Calendar.AM;

		// determine correct day-month-year date based on session type
		if (session == SessionType.PM_TO_NEXT_DAY) {
			
			/*
			 * at or after start hour in the PM period: take start date
			 */
			if (pastOrAtStart && !containedInAM)
				resolved = start;
			
			/*
			 * AM period, or PM prior to start hour: take end date
			 */
			else if (containedInAM || (!containedInAM && !pastOrAtStart))
				resolved = end;
			
		} else if (session == SessionType.AM_TO_NEXT_DAY) {

			/*
			 * AM period prior to start hour: take end date, otherwise start date
			 */
			if (containedInAM && !(containedInAM && pastOrAtStart)) {
				if (containedInAM && !pastOrAtStart)
					resolved = end;
			} else {
				resolved = start;
			}

		} else if (session == SessionType.SAME_DAY) {
			resolved = start;
		}

		return resolved;
	}

	/**
	 * Calculate either PM or AM to next day session or same day
	 * intervals based on range defined by start and end dates. 
	 */
	private SessionType classifyRange(DateTime start, DateTime end) {

		// Every hour and AM/PM pair lands in one of the three types, e.g. 9 PM to 4 AM is
		// PM_TO_NEXT_DAY, 9 AM to 4 PM SAME_DAY.
		SessionType session = null;
		int startHour = start.getHour();
		int endHour = end.getHour();
		
		boolean startAM = start.getAmPm() == Calendar.AM;
		boolean endAM = end.getAmPm() == Calendar.AM;

		if ((!startAM && endAM) || (!startAM && startHour >= endHour)) {
			session = SessionType.PM_TO_NEXT_DAY;
		} else if (startAM && endAM && (startHour >= endHour)) {
			session = SessionType.AM_TO_NEXT_DAY;
		}

		else if ((startHour < endHour) || (startHour >= endHour && startAM && !endAM)) {
			session = SessionType.SAME_DAY;
		}

		return session;
	}

	void disableRange() {
		// setRange enables the slider again.
		rangeBar.setEnabled(false);
	}

	/**
	 * @return the fromLabel
	 */
	AutoSizeLabel getFromLabel() {
		return fromLabel;
	}

	/**
	 * @return the toLabel
	 */
	AutoSizeLabel getToLabel() {
		return toLabel;
	}

	/**
	 * @return the fromField
	 */
	TimeEditor getFromField() {
		return fromField;
	}

	/**
	 * @return the toField
	 */
	TimeEditor getToField() {
		return toField;
	}

	/**
	 * @return the rangeBar
	 */
	RangeSlider getRangeBar() {
		return rangeBar;
	}

	@Override
	public void onUpperSelected(Object value) {
		// Slider moves are mirrored into the editors: the upper value goes to the to field, the
		// lower to the from field.
		setToTime((DateTime) value);
	}

	@Override
	public void onLowerSelected(Object value) {
		setFromTime((DateTime) value);
	}
}
