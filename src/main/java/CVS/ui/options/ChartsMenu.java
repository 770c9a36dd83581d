/*
 * Builds the chart submenu for one side of the strikes table, titled for calls or puts by the call
 * flag. Each item shows a translated label but carries a fixed untranslated action command. This
 * lets the one ChartItemListener, built from the owner and the same flag, tell the items apart in
 * any display language. The items are added in a fixed order with one separator, and the price
 * range item is added only when its provisioning check passes.
 */
package CVS.ui.options;

import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Translations;

import java.awt.Font;
import java.util.Objects;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class ChartsMenu extends JMenu {

	JMenuItem dailyChartItem;
	JMenuItem weeklyChartItem;
	JMenuItem monthlyChartItem;
	JMenuItem quarterlyChartItem;

	JMenuItem tickChartItem;
	JMenuItem volumeChartItem;
	JMenuItem priceChangeChartItem;
	JMenuItem priceRangeChartItem;

	JMenuItem oneMinuteItem;
	JMenuItem fiveMinuteItem;
	JMenuItem fifteenMinuteItem;
	JMenuItem thirtyMinuteItem;
	JMenuItem sixtyMinuteItem;

	/**
	 * The table this menu acts for; it is checked for null right after the title is set, before
	 * any item is built.
	 */
	final StrikesTable owner;

	public ChartsMenu(final StrikesTable owner, final boolean call) {
		super(call ? Translations.getMessage("Options", "Call Charts") : Translations.getMessage("Options", "Put Charts"));
        Objects.requireNonNull(owner);
		this.owner = owner;

		dailyChartItem = new JMenuItem(Translations.getMessage("Charts", "Daily Chart"));
		dailyChartItem.setActionCommand("Daily Chart");
		weeklyChartItem = new JMenuItem(Translations.getMessage("Charts", "Weekly Chart"));
		weeklyChartItem.setActionCommand("Weekly Chart");
		monthlyChartItem = new JMenuItem(Translations.getMessage("Charts", "Monthly Chart"));
		monthlyChartItem.setActionCommand("Monthly Chart");
		quarterlyChartItem = new JMenuItem(Translations.getMessage("Charts", "Quarterly Chart"));
		quarterlyChartItem.setActionCommand("Quarterly Chart");

		tickChartItem = new JMenuItem(Translations.getMessage("Charts", "Tick Chart"));
		tickChartItem.setActionCommand("Tick Chart");
		volumeChartItem = new JMenuItem(Translations.getMessage("Charts", "Volume Chart"));
		volumeChartItem.setActionCommand("Volume Chart");
		priceChangeChartItem = new JMenuItem(Translations.getMessage("Charts", "Price Change Chart"));
		priceChangeChartItem.setActionCommand("Price Change Chart");
		priceRangeChartItem = new JMenuItem(Translations.getMessage("Charts", "Price Range Chart"));
		priceRangeChartItem.setActionCommand("Price Range Chart");

		oneMinuteItem = new JMenuItem(Translations.getMessage("Charts", "1 Minute"));
		oneMinuteItem.setActionCommand("1 Minute");
		fiveMinuteItem = new JMenuItem(Translations.getMessage("Charts", "5 Minute"));
		fiveMinuteItem.setActionCommand("5 Minute");
		fifteenMinuteItem = new JMenuItem(Translations.getMessage("Charts", "15 Minute"));
		fifteenMinuteItem.setActionCommand("15 Minute");
		thirtyMinuteItem = new JMenuItem(Translations.getMessage("Charts", "30 Minute"));
		thirtyMinuteItem.setActionCommand("30 Minute");
		sixtyMinuteItem = new JMenuItem(Translations.getMessage("Charts", "60 Minute"));
		sixtyMinuteItem.setActionCommand("60 Minute");

		// One plain default font is shared by every item and set on each one as it is added.
		final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		add(dailyChartItem).setFont(font);
		add(weeklyChartItem).setFont(font);
		add(monthlyChartItem).setFont(font);
		add(quarterlyChartItem).setFont(font);
		add(tickChartItem).setFont(font);
		add(volumeChartItem).setFont(font);
		add(priceChangeChartItem).setFont(font);
		// The price range item appears only when both the feature check and the limit check pass,
		// or in a development or test build; otherwise it is built but left out of the menu.
		if ( (Provisioning.getInstance().hasFeature(6917529031936049152L) && Provisioning.getInstance().hasLimit(0)) || ProductConfig.isDevelOrTest() )
			add(priceRangeChartItem).setFont(font);
		// The separator sets the minute-interval items apart from the chart types above it.
		addSeparator();
		add(oneMinuteItem).setFont(font);
		add(fiveMinuteItem).setFont(font);
		add(fifteenMinuteItem).setFont(font);
		add(thirtyMinuteItem).setFont(font);
		add(sixtyMinuteItem).setFont(font);

		// A single listener serves all thirteen items and is built with the same call flag as the
		// title, so every choice from this menu is handled for the same side.
		final ChartItemListener itemListener = new ChartItemListener(owner, call);

		dailyChartItem.addActionListener(itemListener);
		weeklyChartItem.addActionListener(itemListener);
		monthlyChartItem.addActionListener(itemListener);
		quarterlyChartItem.addActionListener(itemListener);
		tickChartItem.addActionListener(itemListener);
		volumeChartItem.addActionListener(itemListener);
		priceChangeChartItem.addActionListener(itemListener);
		// The price range item gets the listener even when it was not added, so it is wired either
		// way.
		priceRangeChartItem.addActionListener(itemListener);

		oneMinuteItem.addActionListener(itemListener);
		fiveMinuteItem.addActionListener(itemListener);
		fifteenMinuteItem.addActionListener(itemListener);
		thirtyMinuteItem.addActionListener(itemListener);
		sixtyMinuteItem.addActionListener(itemListener);
	}

}
