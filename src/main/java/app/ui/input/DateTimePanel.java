/*
 * Combines a date editor and a time editor side by side into one InputField whose text is a
 * locale-formatted date and time. Edits in either editor arrive through actionPerformed, which
 * notifies every registered ChangeListener2. getText formats the two editor values separately,
 * while setText parses one string and pushes the same DateTime into both editors.
 */
package app.ui.input;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ProductConfig;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;

import java.awt.Font;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DateTimePanel extends JPanel implements StringActionListener, InputField{

	/**
	 * Holds only ChangeListener2 objects, because addListener skips null; this lets fireChanged
	 * cast each entry without a check.
	 */
	private Vector listeners;
	private DateEditor dateField;
	private TimeEditor timeField;

	public DateTimePanel() {
		Font f = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		
		dateField = new DateEditor("");
		dateField.updateFont(f);
		timeField = new TimeEditor("");
		timeField.updateFontLayout(f);
		
		dateField.addListener(this);
		timeField.addListener(this);

		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.add(dateField);
		this.add(timeField);

		listeners = new Vector();
	}	


	public void addListener(ChangeListener2 cl) {
		if (cl != null) {
			listeners.add(cl);
		}
	}

	private void fireChanged() {
		for (int i = 0 ; i < listeners.size() ; i++) {
			((ChangeListener2)listeners.get(i)).changed();
		}
	}	

	public JComponent asComponent() {
		return this;
	}

	public String getText() {
		Locale locale = ProductConfig.getLanguage().getLocale();
		String result = "";
		String pattern = PatternDateFormat.getDateFormat().getLocalPattern();
		// Date and time are read from separate editor values, each formatted with its own local
		// pattern and the configured locale, then joined by one space.
		java.util.Date aDate = new java.util.Date(dateField.getValue().getMillis());
		SimpleDateFormat sdf = new SimpleDateFormat( pattern , locale);
		String s = sdf.format(aDate);
		
		timeField.getTimeText();
		pattern = PatternDateFormat.getTimeFormat().getLocalPattern();
		aDate = new java.util.Date(timeField.getTime().getMillis());
		sdf = new SimpleDateFormat( pattern , locale);
		s+= " "+sdf.format(aDate);

		return s;
	}

	/**
	 * Parses with the combined date-time pattern, not the two separate patterns getText uses. For
	 * null, empty or unparsable text, both editors receive the DateTime from the no-argument
	 * constructor unchanged.
	 */
	public void setText(String txt) {
		DateTime aDate = new DateTime();
		try {
			String pattern = PatternDateFormat.getDateTimeFormat().getLocalPattern();
			Locale locale = ProductConfig.getLanguage().getLocale();
			SimpleDateFormat sdf =new SimpleDateFormat(pattern,locale);
			if ((txt != null) && (!txt.equals(""))) {
				Date d = sdf.parse(txt);
				long time = d.getTime();
				aDate.setMillis(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		dateField.setDate(aDate);
		timeField.setTime(aDate);
	}
	
	/**
	 * Either editor calls this; the string is ignored and every listener is notified.
	 */
	public void actionPerformed(String s) {
		fireChanged();
	}



}
