/*
 * Builds a panel of per-module window settings items and saves or restores their state as XML.
 * Eight WindowSettingsPanel items are created once in buildLayout; options gets the
 * OptionsMenuItem subclass, which adds its own type choice. Charts, price ladder and depth of
 * market go in a left column, and time and sales and options go in a right one. The orders
 * monitor, web pages and hub items are not placed in the layout, but they are still saved,
 * restored, looked up and cleaned up like the rest. getItem maps a window key to its item.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel holding the window settings items of all modules.
 */
public class MenuPanel extends ComponentPanel {

	/**
	 * Components
	 */
	private WindowSettingsPanel chartsItem;
	private WindowSettingsPanel priceLadderItem;
	private WindowSettingsPanel domItem;
	private WindowSettingsPanel optionsItem;
	private WindowSettingsPanel timeSalesItem;
	private WindowSettingsPanel opmItem;
	private WindowSettingsPanel webPagesItem;
	private WindowSettingsPanel qstHubItem;

	/**
	 * Every item is built with this same context, which the constructor rejects if it is null.
	 */
	final TriggeringManager context;

	/**
	 * Creates a new MenuPanel.
	 * 
	 */
	public MenuPanel(TriggeringManager context) {

		super();

		this.context = Objects.requireNonNull(context);

		// Every other method dereferences the item fields, so buildLayout has to run here, before
		// any of them can be called.
		buildLayout();

	}

	@Override
	public void dispose() {

		// All eight items are cleaned up, including the three that were never added to the layout,
		// before the panel itself is disposed.
		chartsItem.cleanup();
		priceLadderItem.cleanup();
		domItem.cleanup();
		optionsItem.cleanup();
		timeSalesItem.cleanup();
		opmItem.cleanup();
		webPagesItem.cleanup();
		qstHubItem.cleanup();

		super.dispose();
	}

	private void buildLayout() {

		chartsItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Charts"));
		priceLadderItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Price Ladder"));
		domItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Depth Of Market"));
		// Declared as a WindowSettingsPanel, but its toElement and applyElement are the
		// OptionsMenuItem versions, which also handle the optionsType attribute.
		optionsItem = new OptionsMenuItem(context, Messages.getMessage("MenuItems", "Options"));
		timeSalesItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Time & Sales"));
		opmItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Orders & Positions Monitor"));
		webPagesItem = new WindowSettingsPanel(context, Messages.getMessage("MenuItems", "Web Pages"), true);
		qstHubItem = new WindowSettingsPanel(context, "QST Hub", true);

		priceLadderItem.setDefaultSize(250, 400);
		domItem.setDefaultSize(250, 400);
		chartsItem.setDefaultSize(765, 465);
		optionsItem.setDefaultSize(765, 465);
		// "true".equals also accepts a null setting, so only the exact string "true" gives a
		// 323x350 default; null or any other value gives 817x350.
		int width = "true".equals(TriggeringManager.getVerticalLayout()) ? 323 : 817;
		timeSalesItem.setDefaultSize(width, 350);
		opmItem.setDefaultSize(765, 465);
		webPagesItem.setDefaultSize(765, 465);
		qstHubItem.setDefaultSize(1090, 770);

		ComponentPanel moduleItemsLeft = new ComponentPanel();
		moduleItemsLeft.setLayout(new BoxLayout(moduleItemsLeft, BoxLayout.Y_AXIS));

		moduleItemsLeft.add(chartsItem);
		moduleItemsLeft.add(Box.createVerticalStrut(5));
		moduleItemsLeft.add(priceLadderItem);
		moduleItemsLeft.add(Box.createVerticalStrut(5));
		moduleItemsLeft.add(domItem);
		// The glue takes up the spare height, so the items stay packed at the top of the column.
		moduleItemsLeft.add(Box.createVerticalGlue());

		ComponentPanel moduleItemsRight = new ComponentPanel();
		moduleItemsRight.setLayout(new BoxLayout(moduleItemsRight, BoxLayout.Y_AXIS));

		moduleItemsRight.add(timeSalesItem);
		moduleItemsRight.add(Box.createVerticalStrut(5));
		moduleItemsRight.add(optionsItem);
		moduleItemsRight.add(Box.createVerticalGlue());

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(moduleItemsLeft);
		add(Box.createHorizontalStrut(5));
		add(moduleItemsRight);

	}

	/**
	 * Collects the settings of all items under a node with the given tag name.
	 * 
	 * @return the settings
	 */
	public XmlNode getSettings(String tagName) {

		XmlNode positionalEntryNode = new XmlNode(tagName);

		// These tag names must match the ones read in setSettings, or the item will not find its
		// settings when they are loaded again.
		positionalEntryNode.addChild(chartsItem.toElement("charts"));
		positionalEntryNode.addChild(priceLadderItem.toElement("pl"));
		positionalEntryNode.addChild(domItem.toElement("dom"));
		positionalEntryNode.addChild(optionsItem.toElement("options"));
		positionalEntryNode.addChild(timeSalesItem.toElement("timeAndSales"));
		positionalEntryNode.addChild(opmItem.toElement("opm"));
		positionalEntryNode.addChild(webPagesItem.toElement("webPages"));
		positionalEntryNode.addChild(qstHubItem.toElement("qstHub"));

		return positionalEntryNode;
	}

	/**
	 * Applies the stored settings to all items.
	 * 
	 * @param settings
	 *            the settings to set
	 */
	public void setSettings(XmlNode settings) {

		// A null node leaves every item as it is, but a missing child tag still reaches
		// applyElement as null, so each item has to cope with null itself.
		if (settings == null) {
			return;
		}

		chartsItem.applyElement(settings.getChild("charts"));
		priceLadderItem.applyElement(settings.getChild("pl"));
		domItem.applyElement(settings.getChild("dom"));
		optionsItem.applyElement(settings.getChild("options"));
		timeSalesItem.applyElement(settings.getChild("timeAndSales"));
		opmItem.applyElement(settings.getChild("opm"));
		webPagesItem.applyElement(settings.getChild("webPages"));
		qstHubItem.applyElement(settings.getChild("qstHub"));

	}

	/**
	 * Returns the settings item for the given window key, or null if none matches.
	 * 
	 * @param key
	 * @return the matching item
	 */
	public WindowSettingsPanel getItem(String key) {

		// Keys are compared by content, and several keys can lead to one item: "Charts", "Spread
		// Charts" and "P&F Charts" all return chartsItem. A null key throws here.
		if (key.equals("Charts") || key.equals("Spread Charts") || key.equals("P&F Charts")) {
			return chartsItem;
		} else if (key.equals("Price Ladder")) {
			return priceLadderItem;
		} else if (key.equals("Depth Of Market")) {
			return domItem;
		} else if (key.equals("Options") || key.equals("Options Chain")) {
			return optionsItem;
		} else if (key.equals("Time & Sales")) {
			return timeSalesItem;
		} else if (key.equals("Orders & Positions Monitor")) {
			return opmItem;
		} else if (key.equals("Launch DJ News")) {
			return webPagesItem;
		} else if (key.equals("QST Hub")) {
			return qstHubItem;
		} else {
			// For any other key, the factory's preferred names are scanned one by one, and a match
			// returns webPagesItem; each element is cast to String.
			Enumeration preferredNames = CVSModulesFactory.getInstance().getPreferredNames();
			while (preferredNames.hasMoreElements()) {
				if (key.equals((String) preferredNames.nextElement())) {
					return webPagesItem;
				}
			}
		}

		// No key matched and no preferred name matched either.
		return null;

	}

}
