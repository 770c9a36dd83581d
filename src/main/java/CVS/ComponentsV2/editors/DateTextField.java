/*
 * Text field that edits a date or time held in a calendar model, formatting and parsing through a
 * PatternDateFormat chosen from the TimeFormat. Programmatic values flow from the model through
 * updateText to the text. Reads, focus loss and stepping first run ensureValidText, which parses
 * the text back into the model only when it is consistent. Up/down keys and the wheel listener
 * step the calendar field under the caret, and each change in text schedules fireChange.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.PatternDateFormat;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

public class DateTextField extends EditorField
{
	private TimeFormat dateFormatType;
	private CalendarClock dateModel;
	private PatternDateFormat formatter;
	/**
	 * Text of the most recent failed parse; the next parse that does not throw clears it.
	 */
	private String lastInvalidText;
	
	private DateWheelListener wheelListener;

	public DateTextField(String name, TimeFormat format)
	{

		super(name);
		this.dateFormatType = format;
		// Dates use the default date format, while the two time formats use fixed 24-hour
		// patterns.
		if (format == TimeFormat.DATE)
		{
			formatter = PatternDateFormat.getDateFormat();
		}else if(format == TimeFormat.TIME_HH_MM_SS)
		{
			formatter = PatternDateFormat.forPattern("HH:mm:ss");//$NON-NLS-1$
		}else if(format==TimeFormat.TIME_HH_MM)
		{
			formatter = PatternDateFormat.forPattern("HH:mm");//$NON-NLS-1$
		}
		wheelListener = new DateWheelListener(this);
		dateModel = CalendarClock.getServerCalendar();
		addMouseWheelListener(wheelListener);
		setToolTipText(isTimeFormat() ? CVS.i18n.Messages.getMessage("General", "Enter time") : CVS.i18n.Messages.getMessage("General", "Enter date"));//$NON-NLS-2$
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}

	@Override
	public void dispose()
	{
		// Returns early on a second call, so the wheel listener is removed only once.
		if(this.isDisposed())return;
		
		removeMouseWheelListener(wheelListener);
		CalendarClock.setServerCalendar(dateModel);
		super.dispose();
	}
	
	public void setDate(DateTime aDate)
	{
		setMillis(aDate.getMillis());
	}

	public void setMillis(long millis)
	{
		// The model is written first and the text is regenerated from it, so the display always
		// shows the formatted model.
		dateModel.setTimeInMillis(millis);
		updateText();
	}

	private void parseText(String aText)
	{
		try
		{
			// Lenient parse, unlike the strict parse in isTextConsistent.
			DateTime date = formatter.parse(aText);
			if (date == null)
			{
				// A null result leaves the model unchanged but still counts as a success and
				// clears lastInvalidText.
				EventReporter.report("null when parse date in class ", getClass(), " from string: " + aText); //$NON-NLS-1$ //$NON-NLS-2$
			} else
				dateModel.setTimeInMillis(date.getMillis());
			lastInvalidText = null;
		} catch (Throwable t)
		{
			// On failure the model keeps its previous time.
			lastInvalidText = aText;
			ErrorReporter.report(t, getClass(), "Could not parse date string " + aText); //$NON-NLS-1$
		}
		// HH:mm editors zero the seconds, which their format cannot show.
		if (dateFormatType == TimeFormat.TIME_HH_MM)
		{
			dateModel.setField(Calendar.SECOND, 0);
		}
		// Re-rendering from the model replaces invalid or loosely typed text with the formatted
		// last valid value.
		updateText();
	}

	public DateTime getValue()
	{
		ensureValidText();
		return new DateTime(dateModel.getTimeInMillis());
	}

	public long getTimeValue()
	{
		ensureValidText();
		return dateModel.getTimeInMillis();
	}

	@Override
	public void focusGained(FocusEvent e)
	{
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		try
		{
			// Commits typed text to the model; listeners are notified only when commit on focus
			// loss is enabled, and errors are reported rather than thrown.
			ensureValidText();
			if (isCommitOnFocusLost())
				fireChange();
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			stepUp();
			// Consumed so that up and down step the value instead of being treated as caret
			// movement; the superclass still receives the event.
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			stepDown();
			e.consume();
		}
		super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
			e.consume();
		super.keyReleased(e);
	}

	public void stepUp()
	{
		adjustField(1);
	}

	public void stepDown()
	{
		adjustField(-1);
	}

	private void adjustField(int arrow)
	{
		// Pending text is committed first so that the step applies to what was typed.
		ensureValidText();
		int pos = getCaretPosition();

		// Default field, used when the component lacks focus or the caret matches no pattern
		// token.
		int field = dateFormatType.getWidth();
		// when focused, the calendar field under the caret is adjusted
		if (hasFocus())
		{
			if (isTimeFormat())
			{
				String timeFormat = formatter.getLocalPattern();
				// Taking the larger indexOf picks whichever of HH or hh is present, since a
				// missing one gives -1.
				int h = Math.max(timeFormat.indexOf("HH"), timeFormat.indexOf("hh")); //$NON-NLS-1$ //$NON-NLS-2$
				int m = timeFormat.indexOf("mm"); //$NON-NLS-1$
				int s = timeFormat.indexOf("ss"); //$NON-NLS-1$
				int a = timeFormat.indexOf("a"); //$NON-NLS-1$
				// A token matches from its start to two past it, and later checks override earlier
				// ones; for example pattern HH:mm:ss with caret 3 gives MINUTE (m=3), while h=0
				// fails because 0+2 is less than 3.
				if (h >= 0 && h <= pos && h + 2 >= pos)
				{
					field = Calendar.HOUR_OF_DAY;
				}
				if (m >= 0 && m <= pos && m + 2 >= pos)
				{
					field = Calendar.MINUTE;
				}
				if (s >= 0 && s <= pos && s + 2 >= pos)
				{
					field = Calendar.SECOND;
				}
				if (a >= 0 && a <= pos && a + 2 >= pos)
				{
					field = Calendar.AM_PM;
				}

			} else
			{
				String localPattern = formatter.getLocalPattern();
				int m = localPattern.indexOf("MM"); //$NON-NLS-1$
				int d = localPattern.indexOf("dd"); //$NON-NLS-1$
				int y = localPattern.indexOf("yy"); //$NON-NLS-1$
				// Same rule for dates, with a four-wide window for the year; for a pattern like
				// dd.MM.yyyy, caret 4 gives MONTH from MM at 3, while yy at 6 needs a caret from 6
				// to 10.
				if (m >= 0 && m <= pos && m + 2 >= pos)
				{
					field = Calendar.MONTH;
				}
				if (d >= 0 && d <= pos && d + 2 >= pos)
				{
					field = Calendar.DAY_OF_MONTH;
				}
				if (y >= 0 && y <= pos && y + 4 >= pos)
				{
					field = Calendar.YEAR;
				}
			}
		}
		// Applies the plus or minus one step, then puts the caret back at its earlier position
		// after the text is replaced.
		dateModel.addToField(field, arrow);
		updateText();
		setCaretPosition(pos);
	}

	/**
	 * This update only the text part
	 */
	private synchronized void updateText()
	{
		DateTime date = new DateTime(dateModel.getTimeInMillis());
		String text = formatter.format(date);
		// Equal text means no setText and no change event, so writing the same value again
		// notifies no one.
		if (!getText().equals(text))
		{
			setText(text);
			// Listeners are notified through a task handed to SwingUtils.invokeLater, not inline.
			SwingUtils.invokeLater(new RunnableTask() {
				@Override
				public void execute()
				{
					fireChange();
				}
			});
		}
	}

	/**
	 * Once this finish the textfield, parsed date and model should all be consistent
	 */
	private synchronized void ensureValidText()
	{
		try
		{
			// Text that is inconsistent mid-edit is left alone and the model keeps its last value,
			// so getValue can lag behind partial typing.
			if (!isTextConsistent())
				return;
			parseText(getText());
			if (!isChanging())
				setCaretPosition(Math.min(getCaretPosition(), getText().length()));
		} catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Unable to assure date " + getText());
		}
	}

	/**
	 * While the text is being changed, it is consistent only if it parses strictly and formats back to the same text.
	 */
	private boolean isTextConsistent()
	{
		boolean ret = false;
		try
		{
			// Outside editing, the text is taken to match the model.
			if (isChanging())
			{
				String text = getText();
				DateTime date = null;
				try
				{
					date = formatter.parseStrict(text);
				} catch (Throwable t)
				{
					// not a valid date, treated as inconsistent
				}
				// If strict parsing fails, t2 stays empty, so only an empty text then counts as
				// consistent.
				String t2 = ""; //$NON-NLS-1$
				if (date != null)
				{
					t2 = formatter.format(date);
				}
				// Round-trip check: text that parses but formats back differently, such as text
				// missing zero padding, is rejected.
				if (text.equals(t2))
					ret = true;
			} else
			{
				ret = true;
			}
		} catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "can update date? " + getText());
		}
		return ret;
	}

	private boolean isTimeFormat()
	{
		return dateFormatType == TimeFormat.TIME_HH_MM_SS || dateFormatType == TimeFormat.TIME_HH_MM;
	}

	public String getLastInvalidText()
	{
		return lastInvalidText;
	}

}
