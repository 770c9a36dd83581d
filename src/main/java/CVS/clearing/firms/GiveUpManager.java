/*
 * Keeps the user's give-up order items and two give-up switches, loading them from a settings
 * document at construction and writing them back on save. Items live in three collections: a
 * working list edited through the panel, the list as last loaded or saved, and a per-exchange
 * index of that saved list, which the lookup methods read. buildPanel copies the settings into a
 * working store and resets the working list from the saved one, so edits take effect only when
 * saveItems copies them back, rebuilds the saved list and index, and stores the document.
 */
package CVS.clearing.firms;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ServerTime;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class GiveUpManager {
	
	private PropertyContainer settings;
	private PropertyGroup settingsStore;
	private PropertyVisitor settingsGroup;
	private PropertyGroup workingStore;
	/**
	 * Account gate fixed at construction; when false, loadItems reads no document and saveItems
	 * returns without saving.
	 */
	private final boolean giveUpEnabled;
	/**
	 * Exchange name to ObjectList of saved items; only loadItems and saveItems fill it, so unsaved
	 * edits in the working list do not show up in the lookups.
	 */
	private final Hashtable itemsByExchange = new Hashtable();
	/**
	 * Items as last loaded or saved; buildPanel and saveItems rebuild the working list from it.
	 */
	private final Vector savedItems = new Vector();
	/**
	 * Working list shown and reordered by the panel; its order is the order written on save.
	 */
	private final Vector items = new Vector();
	private GiveUpPanel panel;
	
	public static GiveUpManager getInstance() {
		return ConfigHolder.state;
	}
	
	public boolean isEnabled() {
		return this.giveUpEnabled;
	}
	
	public void attachSetting(String key, PropertyListener listener) {
		Property setting = this.settings.getProperty(key);
		if (setting != null && listener != null) {
			setting.addChangeListener(listener);
		}
	}
	
	public void detachSetting(String key, PropertyListener listener) {
		Property setting = this.settings.getProperty(key);
		if (setting != null && listener != null) {
			setting.removeChangeListener(listener);
		}
	}
	
	public boolean isGiveUpEnabled() {
		Object value = this.getSettingValue("Enable Give-up orders");
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return false;
	}
	
	/**
	 * Default-to-give-up counts only while give-up orders are enabled; a missing or non-Boolean
	 * value reads as false.
	 */
	public boolean isDefaultToGiveUp() {
		if (!this.isGiveUpEnabled()) {
			return false;
		}
		Object value = this.getSettingValue("Default to Give-up orders");
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return false;
	}
	
	private Object getSettingValue(String key) {
		Property setting = this.settings.getProperty(key);
		if (setting != null) {
			return setting.getValue();
		}
		return null;
	}
	
	void validateItem(OrderItem item) throws ClearingException {
		this.validateItem(item, null);
	}
	
	/**
	 * Duplicates are checked against the working list, and current is skipped by identity so an
	 * edited item does not clash with itself. Equality is tested before the label, so an item that
	 * is both equal and same-labelled reports ITEM_ALREADY_EXISTS.
	 */
	void validateItem(OrderItem item, OrderItem current) throws ClearingException {
		if (item == null) {
			throw new ClearingException(ClearingError.INVALID_ITEM);
		}
		item.validate();
		if (item.getText() == null || item.getText().length() == 0) {
			// An empty label is filled in first because label uniqueness is checked in the loop
			// below.
			item.buildDisplayText();
		}
		for (Object item1 : this.items) {
			OrderItem next = (OrderItem) item1;
			if (next == current) continue;
			if (next.equals(item)) {
				throw new ClearingException(ClearingError.ITEM_ALREADY_EXISTS);
			}
			if (next.getText().equals(item.getText())) {
				throw new ClearingException(ClearingError.ITEM_LABEL_ALREADY_EXISTS);
			}
		}
	}
	
	void addItem(OrderItem item) throws ClearingException {
		this.validateItem(item);
		if (item != null) {
			this.items.addElement(item);
		}
	}
	
	void removeItem(OrderItem item) {
		if (item != null && item.getFirm() != null) {
			this.items.remove(item);
		}
	}
	
	/**
	 * Moves the item at selected and returns its new index for the caller to reselect. With five
	 * items and selected 3, case 1 removes index 3, reinserts it at 2 and returns 2; case 1 at
	 * index 0, or case 2 at the last index, returns selected unchanged. Cases 0 and 3 need
	 * selected to be a valid index.
	 */
	int moveItem(MoveDirection movement, int selected) {
		// Cases follow the declaration order of MoveDirection: to top, up one, down one, to bottom
		switch (movement.ordinal()) {
			case 0: {
				OrderItem item = (OrderItem)this.items.remove(selected);
				this.items.add(0, item);
				return 0;
			}
			case 1: {
				if (selected <= 0) {
					return selected;
				}
				OrderItem item = (OrderItem)this.items.remove(selected);
				this.items.add(selected - 1, item);
				return selected - 1;
			}
			case 2: {
				if (selected >= this.items.size() - 1) {
					return selected;
				}
				OrderItem item = (OrderItem)this.items.remove(selected);
				this.items.add(selected + 1, item);
				return selected + 1;
			}
			case 3: {
				OrderItem item = (OrderItem)this.items.remove(selected);
				this.items.add(item);
				return this.items.size() - 1;
			}
			default:
				return selected;
		}
	}
	
	int itemCount() {
		return this.items.size();
	}
	
	Vector copyItems() {
		return new Vector(this.items);
	}
	
	public ObjectListView getItemsForExchange(String exchange) {
		ObjectList exchangeItems = (ObjectList)this.itemsByExchange.get(exchange);
		if (exchangeItems != null) {
			return exchangeItems.getView();
		}
		return null;
	}
	
	/**
	 * Searches only the saved per-exchange index, not the working list; the first label match in
	 * Hashtable iteration order is returned.
	 */
	public OrderItem findItemByLabel(String text) {
		if (text == null) {
			return null;
		}
		Set entrySet = this.itemsByExchange.entrySet();
		for (Object aSet : entrySet) {
			Map.Entry entry = (Map.Entry) aSet;
			if (entry == null) continue;
			ObjectList list = (ObjectList) entry.getValue();
			for (OrderItem item : (Iterable<OrderItem>) list) {
				if (!item.getText().equals(text)) continue;
				return item;
			}
		}
		return null;
	}
	
	/**
	 * The instrument's short code selects the exchange list, and the first item matching both firm
	 * id and account is returned. Any exception is reported and turns into null.
	 */
	public OrderItem findItem(String firmId, String account, Contract contract) {
		if (firmId == null || account == null || contract == null) {
			return null;
		}
		try {
			Security security = contract.getInstrument();
			if (security == null) {
				return null;
			}
			ObjectList firmItems = (ObjectList)this.itemsByExchange.get(security.getShortCode());
			if (firmItems != null) {
				for (Object firmItem1 : firmItems) {
					OrderItem item = (OrderItem) firmItem1;
					if (!firmId.equals(item.getFirmId()) || !account.equals(item.getAccount())) continue;
					return item;
				}
			}
			return null;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "exception for getGiveUpItem(" + firmId + ", " + account + ", " + contract + ")");
			return null;
		}
	}
	
	/**
	 * Builds a detached item that joins no list here; it must go through addItem to be kept. An
	 * unknown firm raises FIRM_NOT_FOUND, while any other exception is reported and yields null.
	 */
	public OrderItem createItem(String firmId, String account, Contract contract) throws ClearingException {
		if (firmId == null || account == null || contract == null) {
			return null;
		}
		try {
			Security security = contract.getInstrument();
			if (security == null) {
				return null;
			}
			ClearingFirms clearingFirms = ClearingFirms.getInstance();
			Firm firm = clearingFirms.findFirm(firmId, contract);
			if (firm == null) {
				throw new ClearingException(ClearingError.FIRM_NOT_FOUND, firmId, security.getShortCode());
			}
			OrderItem item = new OrderItem();
			item.setModified(true);
			item.setAccount(account);
			item.setFirm(firm);
			item.buildDisplayText();
			return item;
		} catch (ClearingException ce) {
			throw ce;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "exception for createGiveUpItem(" + firmId + ", " + account + ", " + contract + ")");
			return null;
		}
	}
	
	/**
	 * Each item element is handled on its own: one whose firm is absent from ClearingFirms, or
	 * that fails validateItem against the items loaded before it, is reported and skipped while
	 * the rest continue. Accepted items go into the saved list, the working list and the exchange
	 * index alike.
	 */
	public void loadItems() {
		XmlNode doc = null;
		if (this.giveUpEnabled) {
			// Same source order as the clearing-firm document: the local file only in development
			// or test builds, then the service loader, then the server settings.
			XmlFile xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + "oe_user_giveup_settings.xml", true);
			if (ProductConfig.isDevelOrTest() && xmlFile != null) {
				doc = xmlFile.load();
			}
			if (doc == null) {
				LoadKey loadKey = new LoadKey("oe_user_giveup_settings.xml", false, true);
				doc = ServiceLocator.getInstance().load(loadKey);
			}
			if (doc == null) {
				doc = ServerTime.getInstance().loadSettings("oe_user_giveup_settings.xml");
			}
		}
		if (doc != null) {
			XmlNode cnode = doc.getChild("container");
			this.settings.setPropertyKind(cnode);
			if ((cnode = doc.getChild("items")) != null) {
				XmlNode itemNode;
				Vector itemNodes = cnode.getChildren();
				for (Object itemNode2 : itemNodes) {
					itemNode = (XmlNode) itemNode2;
					try {
						if (itemNode != null && "item".equals(itemNode.getCode())) {
							String exchange = itemNode.getAttribute("exchange");
							if (exchange != null) {
								OrderItem item = new OrderItem(itemNode);
								ClearingFirms clearingFirms = ClearingFirms.getInstance();
								if (!clearingFirms.isFirmPresent(item.getFirm())) {
									throw new Exception("Firm not present in oe_clearing_firms.xml, give-up item ignored.");
								}
								this.validateItem(item);
								this.savedItems.addElement(item);
								this.items.addElement(item);
								ObjectList exchangeItems = (ObjectList)this.itemsByExchange.get(exchange);
								if (exchangeItems == null) {
									exchangeItems = new ObjectList();
									this.itemsByExchange.put(exchange, exchangeItems);
								}
								exchangeItems.add(item);
							}
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, this.getClass(), "exception reading give-up file for " + itemNode.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Order matters: settings first take the panel's working values, then the saved list and index
	 * are cleared and refilled from the working list. Items with an empty exchange, items equal to
	 * one already kept, and items that throw are left out, and replacing the working list with the
	 * saved list drops them from it too.
	 */
	public void saveItems() {
		if (!this.giveUpEnabled) {
			return;
		}
		XmlNode doc = new XmlNode("giveup");
		this.settings.copyFrom(this.workingStore.getModel());
		doc.addChild(this.settings.getPropertyKind());
		this.savedItems.removeAllElements();
		this.itemsByExchange.clear();
		XmlNode items = new XmlNode("items");
		for (OrderItem next : (Vector<OrderItem>) this.items) {
			try {
				String exchange = next.getFirm().getExchange();
				if (exchange.length() <= 0 || this.savedItems.indexOf(next) >= 0) continue;
				this.savedItems.addElement(next);
				ObjectList exchangeItems = (ObjectList)this.itemsByExchange.get(exchange);
				if (exchangeItems == null) {
					exchangeItems = new ObjectList();
					this.itemsByExchange.put(exchange, exchangeItems);
				}
				exchangeItems.add(next);
				items.addChild(next.toElement());
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "exception saving give-up item " + next.getDescription());
			}
		}
		this.items.removeAllElements();
		this.items.addAll(this.savedItems);
		doc.addChild(items);
		// On the event thread the save runs on a worker thread; from any other thread it runs
		// inline before this method returns.
		if (ThreadSupport.isOnEventThread()) {
			new SaveGiveUpsTask(this, "SaveGiveUps", doc).start();
			return;
		}
		LoadKey loadKey = new LoadKey("oe_user_giveup_settings.xml", false, true);
		ServiceLocator.getInstance().save(loadKey, doc);
	}
	
	/**
	 * Each call releases the previous working store and panel and resets the working list from the
	 * saved one, so unsaved edits from an earlier panel are lost. The default box starts enabled
	 * only when the enable box is ticked, and a ToggleEnabler on the enable box receives the
	 * default box and its setting.
	 */
	public ComponentPanel buildPanel() {
		ComponentPanel container = new ComponentPanel();
		container.setLayout(new BorderLayout());
		if (this.workingStore != null) {
			this.workingStore.release();
		}
		this.workingStore = new PropertyGroup(this.settings);
		ComponentPanel envelope = new ComponentPanel();
		envelope.setLayout(new BoxLayout(envelope, BoxLayout.Y_AXIS));
		Property setting = this.workingStore.getModel().getProperty("Enable Give-up orders");
		if (setting != null) {
			CVSCheckBox enabled = (CVSCheckBox) setting.getOrCreateComponent();
			enabled.setText(Messages.getMessage("OrderEntry", "enable_giveup_orders"));
			envelope.add(enabled);
			envelope.add(Box.createHorizontalStrut(3));
			Property defaultSetting = this.workingStore.getModel().getProperty("Default to Give-up orders");
			if (setting != null) {
				CVSCheckBox defaultBox = (CVSCheckBox) defaultSetting.getOrCreateComponent();
				defaultBox.setText(Messages.getMessage("OrderEntry", "default_to_giveup_orders"));
				envelope.add(defaultBox);
				envelope.add(Box.createHorizontalStrut(3));
				defaultBox.setEnabled(enabled.isSelected());
				enabled.addItemListener(new ToggleEnabler(this, defaultBox, defaultSetting));
			}
		}
		envelope.setBorder(BorderFactory.createEmptyBorder(5, 5, 20, 5));
		container.add(envelope, "North");
		// The working list must be reset before the panel is created, because the panel's
		// constructor fills its list from this manager.
		this.items.removeAllElements();
		this.items.addAll(this.savedItems);
		if (this.panel != null) {
			this.panel.cleanUp();
			this.panel = null;
		}
		this.panel = new GiveUpPanel();
		container.add(this.panel, "Center");
		return container;
	}
	
	public void closePanel() {
		if (this.panel != null) {
			this.panel.cleanUp();
			this.panel = null;
		}
	}

	/**
	 * The two properties are registered and the gate computed before loadItems, which needs both:
	 * the gate decides whether anything loads and the stored container is applied to settings. The
	 * working store is created last so it copies the loaded values.
	 */
	GiveUpManager() {
		this.settingsStore = new PropertyGroup();
		this.settings = this.settingsStore.getModel();
		this.settingsGroup = this.settingsStore.getChangeListener();
		PropertyFactory pf = PropertyFactory.getInstance();
		this.settingsGroup.visit(pf.boolProperty("Enable Give-up orders", false, false));
		this.settingsGroup.visit(pf.boolProperty("Default to Give-up orders", false, false));
		this.giveUpEnabled = FeatureGate.hasActiveAccount() && FeatureGate.canUseRestrictedProduct();
		this.loadItems();
		this.workingStore = new PropertyGroup(this.settings);
	}

	/**
	 * Whether any give-up item was loaded or saved.
	 */
	public boolean hasGiveUps() {
		return !this.savedItems.isEmpty();
	}
}
