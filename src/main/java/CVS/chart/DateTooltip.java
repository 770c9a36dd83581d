/*
 * A popup that shows the time of a price bar in a single label with five-pixel padding on each
 * side. showTime first moves the time to a resolved day of month, then applies the optional zone
 * converter, and then formats it. Japanese uses a full date-time format in that language's locale;
 * every other language uses DateTime's text. applyTheme and setFontScale restyle the popup after
 * it is built.
 */
package CVS.chart;

import CVS.ProductConfig;
import CVS.Language;
import CVS.ComponentsV2.PopupContent;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.q.c.timezone.ZoneConverter;
import CVS.order.tooltip.TooltipSettings;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class DateTooltip extends PopupContent {
	private Font font = FontSizeController.defaultFont();
	private TooltipLabel label = new TooltipLabel(this); 
	/**
	 * Empty constructor.
	 */
	public DateTooltip() {
		super();
		buildLayout();
	}
	
	/**
	 * @see CVS.ComponentsV2.PopupContent#dispose()
	 */
	@Override
	public void dispose() {
		// The popup is disposed only when canClose() reports false; otherwise it stays open.
		if (canClose())
			return;

		super.dispose();
	}
	
	private void buildLayout() {
		label.setForeground(Color.BLACK);
		label.setFont(font);
	
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(Box.createHorizontalStrut(5));
		add(label);
		add(Box.createHorizontalStrut(5));
		
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		setBackground(Color.ORANGE);
	}
	
	
	public void showTime(final PriceBar pb, final ZoneConverter converter) {
		// The bar's openInterest field is used as the timestamp in milliseconds.
		long time = adjustTime(pb.openInterest, pb.status);
		
		if (converter != null)
			time = converter.convertTime(time);
		
		DateTime d = new DateTime(time);	
		String str = "";
		if(ProductConfig.getLanguage() == Language.LANGUAGE_JP){
			str = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, ProductConfig.getLanguage().getLocale()).format(new java.util.Date(time));
		}		
		String text = ProductConfig.getLanguage() == Language.LANGUAGE_JP ? str : d.toString();
		label.setText(text);
	
	}
	
	/**
	 * Moves the time to the day of month resolved for the given time and status.
	 * 
	 * @return adjusted time in milliseconds
	 */
	private long adjustTime(long time, int status) {
		// The shared server calendar is borrowed here and handed back before returning, whether or
		// not the time was adjusted.
		final CalendarClock cal = CalendarClock.getServerCalendar();
		cal.setTimeInMillis(time);
		
		int day = CalendarDayResolver.getInstance().resolveDay(time, status);
		
		// A resolved day of zero or less means no adjustment.
		if (day > 0) {
			try {
				int current = cal.getField(Calendar.DAY_OF_MONTH);
				if (current != day) {
					// If the target day has already passed in this month, the month moves forward
					// first; for example, current day 28 and resolved day 3 give the 3rd of the
					// next month.
					if (current > day)
						cal.addToField(Calendar.MONTH, 1);
					cal.setField(Calendar.DAY_OF_MONTH, day);
					time = cal.getTimeInMillis();
				}
			} catch (Throwable t) {
				// keep the unadjusted time
			}
		}

		CalendarClock.setServerCalendar(cal);
		return time;
	}
	
	public void setFontScale(float fontScale) {
		label.setFontScale(fontScale);
		
	}
	
	public void applyTheme(TooltipSettings settings) {
		// The border reuses the foreground color, so text and frame always match.
		Color bg = settings.getColor("Tooltip BG");
		Color fg = settings.getColor("Tooltip FG");
		
		setBackground(bg);
		label.setForeground(fg);
		setBorder(BorderFactory.createLineBorder(fg));
	}
}
