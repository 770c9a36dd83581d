/*
 * Builds a call or put charts submenu, chosen by the OptionSide given, with daily, weekly, monthly
 * and quarterly items below a leading separator. Each item's action command is its untranslated
 * name, while its label is localized. One shared MouseHandler listens to all four items, so the
 * command is what tells them apart, and setChartEnabled matches on that same name.
 */
package CVS.options.chain;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;
import java.util.Objects;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class ChartsMenu extends JMenu {

	JMenuItem dailyChartItem;
	JMenuItem weeklyChartItem;
	JMenuItem monthlyChartItem;
	JMenuItem quarterlyChartItem;
	final OptionChainTable table;

	public ChartsMenu(OptionChainTable outer, OptionSide type) {
		// Only Call picks the call title; every other side value gets the put title.
		super(type == OptionSide.Call ? Messages.getMessage("Options", "Call Charts") : Messages.getMessage("Options", "Put Charts"));
		table = Objects.requireNonNull(outer);
		dailyChartItem = new JMenuItem(Messages.getMessage("Charts", "Daily Chart"));
		dailyChartItem.setActionCommand("Daily Chart");
		weeklyChartItem = new JMenuItem(Messages.getMessage("Charts", "Weekly Chart"));
		weeklyChartItem.setActionCommand("Weekly Chart");
		monthlyChartItem = new JMenuItem(Messages.getMessage("Charts", "Monthly Chart"));
		monthlyChartItem.setActionCommand("Monthly Chart");
		quarterlyChartItem = new JMenuItem(Messages.getMessage("Charts", "Quarterly Chart"));
		quarterlyChartItem.setActionCommand("Quarterly Chart");

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The separator comes first, above all four items.
		addSeparator();

		add(dailyChartItem).setFont(font);
		add(weeklyChartItem).setFont(font);
		add(monthlyChartItem).setFont(font);
		add(quarterlyChartItem).setFont(font);

		// The listener is built from the table and side alone, so the clicked item is known only
		// through its action command.
		MouseHandler ml = new MouseHandler(outer, type);

		dailyChartItem.addActionListener(ml);
		weeklyChartItem.addActionListener(ml);
		monthlyChartItem.addActionListener(ml);
		quarterlyChartItem.addActionListener(ml);

	}

	/**
	 * Matches the English command names set in the constructor, not the localized labels; an
	 * unknown name changes nothing, and a null name throws NullPointerException.
	 */
	public void setChartEnabled(String name, boolean enabled) {
		if (name.equals("Daily Chart")) {
			dailyChartItem.setEnabled(enabled);
		} else if (name.equals("Weekly Chart")) {
			weeklyChartItem.setEnabled(enabled);
		} else if (name.equals("Monthly Chart")) {
			monthlyChartItem.setEnabled(enabled);
		} else if (name.equals("Quarterly Chart")) {
			quarterlyChartItem.setEnabled(enabled);
		}
	}
}
