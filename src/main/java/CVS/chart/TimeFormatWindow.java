/*
 * Preview panel that hosts a SettingsPanel and formats time strings in the product language,
 * active only when provisioning reports limit 0.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Language;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.DateTime;

import java.text.DateFormat;
import java.util.Date;

public class TimeFormatWindow extends LayeredPreviewPanel {

	SettingsPanel panel;
	
	public TimeFormatWindow(ModuleConfig config) {
		super(config);		
	}

	@Override
	protected ComponentPanel createContent() {
		panel = new SettingsPanel(this);
		panel.moveBy(400, 150);
		return panel;
	}
	
	/**
	 * Parses the string into a DateTime and formats its milliseconds as a Date in the locale of
	 * the current product language.
	 */
	final String formatTime(String time) {
		DateTime date = new DateTime(time);
		
		long mSec = date.getMillis();
		
		String ans = "";
		
		// Japanese uses the locale's FULL time format with its last four characters cut off; every
		// other language uses the MEDIUM time format.
		if (ProductConfig.getLanguage().toString().equals(Language.LANGUAGE_JP.toString())) 
		{
			DateFormat df = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
			Date date2 = new Date(mSec);
			ans = df.format(date2).substring(0, df.format(date2).length() - 4);
		}
		else
		{
			DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, ProductConfig.getLanguage().getLocale());			
			ans = df.format(new Date(mSec));
		}
		
		return ans;
	}
	
	@Override
	public boolean isActive() {
		return Provisioning.getInstance().hasLimit(0);
	}
	
	

}
