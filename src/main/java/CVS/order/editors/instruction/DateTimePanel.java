package CVS.order.editors.instruction;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeEditorBuilder;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.GeneralSettings;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * An editor panel for editing a date/time execution instruction.
 */
class DateTimePanel extends ExecutionInstructionEditor {

	/**
	 * The activation date editor.
	 */
	private DateEditor dateField;

	/**
	 * The activation time editor.
	 */
	private TimeEditor timeField;

	/**
	 * The activation label.
	 */
	private AutoSizeLabel activationLabel;

	/**
	 * Box containing the label and the editors.
	 */
	private ComponentPanel box;

	/**
	 * Constructor.
	 * 
	 * @param listener Listener which will be notified of changes to the actual execution instruction parameters.
	 */
	public DateTimePanel(EditorUpdateListener listener) {
		// Get default font and font metrics.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The sizes below derive from this line height. For example, a 15-pixel line gives
		// 23-pixel editor heights and 105-pixel widths.
		FontMetrics fm = FallbackFont.getMetrics(font);

		// Create date field label.
		activationLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_activation"));
		activationLabel.setFixedHeight(fm.getHeight() + 8);

		// Create date field style options.
		StyleOptions styleOptions = new StyleOptions();
		styleOptions.setOpaque(true);
		styleOptions.setVisible(false);
		styleOptions.setSide(Side.RIGHT);

		// Create date field.
		dateField = new DateEditor("date", styleOptions);
		dateField.setHeight2(fm.getHeight() + 8);

		// Create time field.
		TimeEditorBuilder timeEditorBuilder = new TimeEditorBuilder();
		timeEditorBuilder.setClockMode(ClockPosition.RIGHT);
		timeEditorBuilder.setFormat(TimeFormat2.TIME_HH_MM_SS);
		timeField = new TimeEditor("time", timeEditorBuilder);
		timeField.setHeight2(fm.getHeight() + 8);

		// Set date field component width.
		int componentWidth = (fm.getHeight() + 6) * 5;
		// Both editors get the same width: five times the sum of line height and 6.
		dateField.setWidth2(componentWidth);

		// Set time field component width.
		componentWidth = (fm.getHeight() + 6) * 5;
		timeField.setWidth2(componentWidth);

		// Set editor font.
		setEditorFont(font);

		// Create box.
		box = new ComponentPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(Box.createHorizontalStrut(3));
		box.add(activationLabel);
		box.add(Box.createHorizontalStrut(3));
		box.add(dateField);
		box.add(Box.createHorizontalStrut(3));
		box.add(timeField);
		box.add(Box.createHorizontalGlue());

		// Add box to editor panel.
		JComponent panel = getPanel();
		panel.setLayout(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
	}

	/**
	 * Releases this editor.
	 */
	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2())
			return;

		// Release editors.
		if (dateField != null)
			dateField.dispose();
		if (timeField != null)
			timeField.dispose();

		// Invoke superclass.
		super.release();
	}

	/**
	 * Updates the editor with contents from an order.
	 * 
	 * @param order Order to load the instruction from.
	 */
	@Override
	public void loadInstruction(MultiLegOrder order) {
		// A null order leaves the fields unchanged. A stored valid-until of 0 counts as unset, and
		// the current time is shown instead.
		if (order == null)
			return;

		// Get date/time to display.
		long millis = order.getValidUntil();
		// Check if Good To Date is empty.
		if (millis == 0)
			// Use current date.
			millis = System.currentTimeMillis();

		// handle translation from GMT to exchange time.
		if (GeneralSettings.getInstance().getTimestampMode() == TimeBasis.EXCHANGE) {
			if (order != null && order.getCurrentLegSecurity() != null) {
				// In exchange mode the shown time is shifted by the leg security's cached time
				// minus the server offset. Without a current leg security it stays in server time.
				millis += order.getCurrentLegSecurity().getCachedTime() - CalendarClock.getServerOffset();
			}
		}

		// Update editors with date/time to load.
		dateField.setMillis(millis);
		// Both editors get the same instant, and each shows only its own date or time part.
		timeField.setTimeMillis(millis);
	}

	/**
	 * Saves the contents of the editor to an order.
	 *
	 * @param order Order to save the instruction to.
	 */
	@Override
	public void saveInstruction(MultiLegOrder order) {
		if (order == null)
			return;

		// Get values to save.
		long dateTime = dateField.getTimeValue();
		// Only the date part of the first value and the time part of the second are combined
		// below.
		long time = timeField.getEditor().getTimeValue();
		// If composing fails, result stays 0 and only the offset adjustments below are applied to
		// it.
		long result = 0;
		// Create calendars for date and time.
		CalendarClock dateCal = CalendarClock.getServerCalendar();
		// Three pooled calendars are borrowed here, and all three are returned below.
		CalendarClock timeCal = CalendarClock.getServerCalendar();
		CalendarClock outputCal = CalendarClock.getServerCalendar();

		try {
			// Set for values selected.
			dateCal.setTimeInMillis(dateTime);
			timeCal.setTimeInMillis(time);
			outputCal.setField(Calendar.YEAR, dateCal.getField(Calendar.YEAR));
			outputCal.setField(Calendar.MONTH, dateCal.getField(Calendar.MONTH));
			outputCal.setField(Calendar.DAY_OF_MONTH, dateCal.getField(Calendar.DAY_OF_MONTH));
			// HOUR is the 12-hour field, so AM_PM must be copied too, or afternoon times would
			// become morning times.
			outputCal.setField(Calendar.HOUR, timeCal.getField(Calendar.HOUR));
			outputCal.setField(Calendar.MINUTE, timeCal.getField(Calendar.MINUTE));
			outputCal.setField(Calendar.SECOND, timeCal.getField(Calendar.SECOND));
			outputCal.setField(Calendar.AM_PM, timeCal.getField(Calendar.AM_PM));

			// Compose result date/time to store.
			result = outputCal.getTimeInMillis();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		// Return calendars into pool.
		CalendarClock.setServerCalendar(dateCal);
		CalendarClock.setServerCalendar(timeCal);
		CalendarClock.setServerCalendar(outputCal);

		// Get the timezone offset at the result time.
		long timeInMillis = TimeOffsets.zoneOffsetAt(result);
		// Adjust the result to the correct date/time.
		result += timeInMillis;

		// In exchange mode the zone offset stays added and the exchange-to-GMT offset is
		// subtracted. Otherwise the zone offset is removed again, leaving the composed server
		// time.
		if (GeneralSettings.getInstance().getTimestampMode() == TimeBasis.EXCHANGE) {
			// Adjust result to GMT using this mode.
			Contract security = order.getCurrentLegSecurity();
			long offset = TimeOffsets.exchangeToGmtOffset(result, TimeOffsets.basisOf(security),
					TimeOffsets.calendarOf(security));
			result -= offset;
		} else {
			// Remove the timezone offset again.
			result -= timeInMillis;
		}

		order.setValidUntil(result);
	}

	/**
	 * Sets the font of the editor.
	 *
	 * @param font Font to use for the editor.
	 */
	@Override
	public void setEditorFont(Font font) {
		// A null font leaves everything as it is.
		if (font == null)
			return;

		// The constructor calls this after all three fields are set, so these null checks only
		// matter for calls made earlier.
		if (activationLabel != null) {
			activationLabel.setFont(font);

			// Adjust fixed label dimension.
			// Get font metrics.
			FontMetrics fm = FallbackFont.getMetrics(font);

			// The label width is five "W" widths plus 10, e.g. 60 pixels when W is 10 wide. This
			// height replaces the constructor's line height plus 8 with the plain line height.
			activationLabel.setFixedWidth(fm.stringWidth("W") * 5 + 10);
			activationLabel.setFixedHeight(fm.getHeight());
		}

		if (timeField != null) {
			timeField.setFont(font);
			timeField.updateFontLayout(font);
		}

		if (dateField != null) {
			dateField.updateFont(font);
		}
	}

	/**
	 * Sets the opaque property of the editor.
	 * 
	 * @param isOpaque Indicates if the editor is opaque (<code>true</code>) or transparent (<code>false</code>).
	 */
	@Override
	public void setEditorOpaque(boolean isOpaque) {
		super.setEditorOpaque(isOpaque);
		// This guards against a call that comes before the constructor has assigned box.
		if (box != null) {
			box.setOpaque(isOpaque);
		}
	}
}
