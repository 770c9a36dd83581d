/*
 * Hosts the trade ticket panel inside a linked workspace window and keeps its settings, keyboard
 * shortcuts, override account and size in step. Settings travel as XML: loadContent and
 * saveContent read cached XML and merge it into the panel's current settings, while updateContent
 * writes them back and then saves the override account. Keyboard shortcuts are TradeShortcut
 * objects held in keyboardOverrides; onRefresh2 unregisters and rebuilds them when content is set
 * up, when the ground changes and when preferences are accepted, and destroy tears them down. Font
 * changes go through updateComponentSizes, which clamps a size and hands it to setFrameBounds on
 * the event thread.
 */
package CVS.trade.ticket;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.r.order.MessageView;
import CVS.theme.ThemeRules;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.LinkRole;
import CVS.workspace.LinkedWindowBase;
import CVS.workspace.PlaceOrderRequest;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.GroupChange;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Implementation of Trade Ticket Frame.
 *
 */
public class TradeTicketFrame extends LinkedWindowBase implements ComponentRegistrar {

	// Min default size for 12 font size
	private static int MIN_WIDTH = 550;
	/**
	 * Minimum frame size at font size 12; updateComponentSizes scales both values linearly with
	 * the font size and also uses them as the lower bound.
	 */
	private static int MIN_HEIGHT = 540;
	private TradeTicket panel;
	/**
	 * TradeShortcut objects whose keystrokes are currently registered; the list's own monitor is
	 * held while it is rebuilt or torn down.
	 */
	private ObjectList keyboardOverrides;  //TradeShortcut[]
	/**
	 * Loads, saves and clears the account that replaces the main combo box account for this
	 * module.
	 */
	private OverrideAccountManager accountOverride;

	public TradeTicketFrame(ResourceDescriptor rd, SettingsStore settings) {
		super(rd, settings);
		// The frame is sized for the default font right away; loadContent repeats this once the
		// settings have been applied.
		int fontSize = FontFactory.getInstance().resolveDefaultSize();
		updateComponentSizes(fontSize);
	}

	@Override
	protected void beforeLayout() {
		super.beforeLayout();
		// onRefresh2 and destroy both lock on and iterate this list, so it has to exist before
		// either of them runs.
		keyboardOverrides = new ObjectList(1);
		accountOverride = new OverrideAccountManager();
	}

	@Override
	protected JComponent createContentPanel() {
		panel = new TradeTicket();
		return panel;
	}

	@Override
	public byte getFocusMode() {
		return 1;
	}

	@Override
	public void destroy() {
		if (canClose())// SAFETY
			return;

		try {
			// Reset override account
			accountOverride.clearOverrideAccount();

			// For each shortcut, the buy and sell keystrokes are unregistered only if they are
			// still enabled; the shortcut is released before the list itself is.
			synchronized (keyboardOverrides) {
				for (TradeShortcut ts : (Iterable<TradeShortcut>)keyboardOverrides) {
					String keyRep = ts.getBuyRep();
					if (isKeyEnabled(keyRep))
						unregisterKeyStroke(keyRep, ts.getBuyKey());

					keyRep = ts.getSellRep();
					if (isKeyEnabled(keyRep))
						unregisterKeyStroke(keyRep, ts.getSellKey());

					ts.release();
				}
				keyboardOverrides.release();
			}

			// The panel is destroyed and dropped, so getPanel returns null afterwards; errors are
			// reported, and super.destroy still runs.
			if (panel != null) {
				panel.destroy();
				panel = null;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		super.destroy();
	}

	/**
	 * @return TradeTicket GUI
	 */
	public TradeTicket getPanel() {
		return panel;
	}

	@Override
	protected void setupContent() {
		onRefresh2();
	}

	@Override
	protected void loadContent() {
		try {
			// Load default settings from cache
			XmlNode node = ServiceLocator.getInstance().getCachedResponse("Trade_Ticket_default.xml");
			// The current panel settings are collected first and the cached XML is layered over
			// them with fromXml, then the merged result is applied back.
			if (node != null) {
				TradeSettings ts = panel.collectSettings();
				ts.fromXml(node);
				panel.applySettings(ts);
			}

			// Load override account
			onShow2();

			// Apply font settings
			int fontSize = FontFactory.getInstance().resolveDefaultSize();
			// Resized after the settings are applied, because updateComponentSizes reads the
			// panel's layout style.
			updateComponentSizes(fontSize);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - load default settings");
		}
	}

	@Override
	protected void saveContent() {

		try {
			// Reads cached XML stored under this window's settings file name, merges it into the
			// panel settings the same way loadContent does, then reloads the override account.
			XmlNode node = ServiceLocator.getInstance().getCachedResponse(getSettings().getFileName());
			if (node != null)
			{
				TradeSettings ts = panel.collectSettings();
				ts.fromXml(node);
				panel.applySettings(ts);
			}
			onShow2();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - load settings");
		}
	}

	@Override
	protected void updateContent() {

		try {
			// Serializes the panel's current settings and sends them to the cache under the
			// settings file name; refresh then stores the override account.
			XmlNode ts = panel.collectSettings().toXml();
			String fileName = getSettings().getFileName();
			ServiceLocator.getInstance().sendCachedRequest(fileName, ts);
			refresh();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - save settings");
		}
	}

	@Override
	protected void refreshContent() {
		updateContent();
	}

	/**
	 * Called to save TradeTicket data(like Override Account) when frame is
	 * closing.
	 */
	@Override
	protected void onBeforeClose() {
		try {
			refresh();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - run when frame is closing");
		}
	}

	/**
	 * Save Override Account if "Override Default Account" is enabled from Trade Ticket Preferences window.
	 */
	private void refresh() {
		try {
			// Skipped when the override feature is off or the panel is gone; a null account from
			// the panel leaves the stored override untouched.
			if (canUseOverrideDefaultAccount() && panel != null) {
				MessageView mv = panel.getAccount();
				if (mv != null) {
					if (accountOverride != null) {
						// The account is set in memory first and then persisted.
						accountOverride.setOverrideAccount(mv);
						accountOverride.saveOverrideAccount();
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - save override account");
		}
	}

	/**
	 * Override default account (from main combo boxes) with last set account for TradeTicket module.
	 * Set last set account for TradeTicket (if exists)
	 */
	private void onShow2() {

		try {
			if (canUseOverrideDefaultAccount()) {
				if (accountOverride != null) {
					// The account is loaded from storage before it is read, so getOverrideAccount
					// returns the freshly loaded value; nothing is applied if there is no account.
					accountOverride.loadOverrideAccount();

					MessageView mv = accountOverride.getOverrideAccount();
					if (mv != null && panel != null) {
						panel.setAccountFromSettings(mv);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - load override account");
		}

	}

	/**
	 * Check if Trade Ticket panel can override default main combo boxes account.
	 *
	 * @return true if Trade Ticket panel can override default main combo boxes account or false otherwise
	 */
	private boolean canUseOverrideDefaultAccount() {
		// The default follows trial mode, so the override is allowed outside trial mode. A
		// readable settings object replaces this default with its own flag, and any failure while
		// reading the settings keeps the default.
		boolean lRet = ThemeRules.isNotTrialMode();

		try {
			if (panel != null) {
				TradeSettings settings = panel.collectSettings();
				if (settings != null)
					lRet = settings.isOverrideDefaultAccount();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - can use override default account");
		}

		return lRet;
	}

	@Override
	public XmlNode createPublishData() {

		// Stays null when the settings cannot be serialized, for example once the panel has been
		// destroyed.
		XmlNode ret = null;
		try {
			TradeSettings ts = panel.collectSettings();
			ret = ts.toXml();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - load settings from xml");
		}

		return ret;
	}

	@Override
	protected XmlNode createSubject() {
		return createPublishData();
	}

	@Override
	public void onActiveEvent(XmlNode e) {
		try {
			// Incoming linked XML is merged into the current settings rather than replacing them.
			TradeSettings ts = panel.collectSettings();
			ts.fromXml(e);
			panel.applySettings(ts);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - load settings from xml");
		}
	}

	@Override
	protected void onInactiveEvent(XmlNode e) {
		// Inactive linked XML is handled exactly like active XML.
		this.onActiveEvent(e);
	}

	@Override
	protected void onInactiveEvent(ModuleConfig e) {
	}

	@Override
	protected void onActiveEvent(ModuleConfig e) {
	}

	@Override
	public LinkRole getStatus() {
		return LinkRole.SLAVE;
	}

	@Override
	protected void onAddAction(Descriptor info) {
		register(info);
	}

	/**
	 * Loads the given descriptor into the trade ticket.
	 */
	@Override
	public void register(Descriptor descriptor) {

		// Ignored when the descriptor is null or when canClose reports true.
		if ((descriptor == null) || canClose()) {
			return;
		}

		try {

			//If Recognized contract descriptor
			if (descriptor instanceof ContractLoadDescriptor) {
				ContractLoadDescriptor cld = (ContractLoadDescriptor) descriptor;
				Contract contract = cld.getContract();
				panel.updateQuote(contract);
			}
			//If Recognized Account descriptor only
			else if (descriptor instanceof AccountLoadDescriptor) {
				// Account descriptors return here, so they are never recorded as the frame's
				// descriptor.
				return;
			}
			//If Recognized Place Order Request descriptor only
			else if (descriptor instanceof ModelDescriptor) {
				ModelDescriptor md = (ModelDescriptor)descriptor;

				//Get place order request
				PlaceOrderRequest orderRequest = md.getModel();
				this.panel.loadOrder(orderRequest);
			}
			//If UnRecognized descriptor
			else {
				// An unrecognized descriptor is reported but still falls through and is recorded
				// on the frame.
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + descriptor);
			}

			// Reached by contract, model and unrecognized descriptors, each of which becomes the
			// workspace frame's current descriptor.
			WorkspaceFrame frame = this.getFrame();
			if (frame != null) {
				frame.setDescriptor(descriptor);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - loadDescriptor: " + descriptor);
		}
	}

	/**
	 * 
	 * Call super implementation to share standard actions or listen to own via this
	 */
	@Override
	protected void performAction(String actionName) {

		try {
			// Looks up actionName among the buy and sell names of the configured shortcut keys;
			// the loop visits every key, and for each key a buy match skips the sell check.
			TradeSettings settings = panel.collectSettings();
			ObjectListView view = settings.getKeys();

			boolean buyFound = false, sellFound = false;

			synchronized (view.getList()) {
				for (ShortcutKey key : (Iterable<ShortcutKey>)view) {
					if (key.getBuyRep().equals(actionName)) {
						buyFound = true;
						continue;
					}

					if (key.getSellRep().equals(actionName)) {
						sellFound = true;
						continue;
					}
				}
			}

			// Preferences takes precedence over any shortcut match, and a buy match wins over a
			// sell match; unmatched names go to the base class's shared actions.
			if (actionName.equals("Preferences")) {
				onHide2();
			} else if (buyFound) {

				this.panel.setMode(Side.BUY, true);
				this.panel.applyMode();
			} else if (sellFound) {
				this.panel.setMode(Side.SELL, true);
				this.panel.applyMode();
			} else {
				super.performAction(actionName);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - action performed: " + actionName);
		}
	}

	private void onHide2() {//preferences

		// Opens the preferences dialog with the current settings, titled with this frame's title.
		TradeSettings settings = panel.collectSettings();
		TradeTicketPreferencesDialog dialog = new TradeTicketPreferencesDialog(settings);
		HashMap hashmap = new HashMap(1);
		hashmap.put("frame", getFrameReference().getTitle());
		dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", hashmap));

		dialog.showAtComponent(this, true);

		if (dialog.isAccepted()) {

			boolean redraw;

			// Undo snapshots are taken before and after the change and registered as one undoable
			// pair.
			StringKeyUndoAction before = new StringKeyUndoAction(getFrameName());

			TradeSettings newSettings = dialog.getSettings();
			// Compared before applySettings, while the panel still holds the old column layout.
			redraw = panel.collectSettings().getColumnLayout() != newSettings.getColumnLayout();

			panel.applySettings(newSettings);
			// Shortcut keys may have changed, so the keystroke registrations are rebuilt.
			onRefresh2();

			applyLayout(newSettings.getColumnLayout());

			if (redraw) {
				// The frame is resized only when the column layout changes, using the plain
				// default font size, so that switching to two columns doubles the width.
				this.updateComponentSizes(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize());
			}

			// Turning the override option off clears the stored override on the server.
			if (!newSettings.isOverrideDefaultAccount()) {
				if (accountOverride != null) {
					accountOverride.resetOverrideAccountOnServer();
				}
			}
			StringKeyUndoAction after = new StringKeyUndoAction(getFrameName());
			UndoManager.ensureInstance().addUndoable(before, after);
		}

		// The dialog is destroyed whether or not it was accepted.
		dialog.destroy();
	}

	/**
	 * Apply column layout settings
	 */
	private void applyLayout(LayoutStyle layout) {
		panel.setLayoutStyle(layout);
	}

	/**
	 * Updates the keyboard overrides after the ground changes.
	 */
	@Override
	public void setGround(ColorRole ground) {
		// Keystrokes are rebuilt after the ground changes, since onRefresh2 registers shortcuts
		// only while the ground is FORE.
		super.setGround(ground);
		onRefresh2();
	}

	/**
	 * Update TradeTicket keyboard managment(overrides).
	 */
	private synchronized void onRefresh2() {
		try {
			// Every existing shortcut is unregistered and released first, so old bindings are
			// removed before new ones are added.
			synchronized (keyboardOverrides) {
				for (TradeShortcut ts : (Iterable<TradeShortcut>) keyboardOverrides) {
					String keyRep = ts.getBuyRep();
					if (isKeyEnabled(keyRep))
						unregisterKeyStroke(keyRep, ts.getBuyKey());

					keyRep = ts.getSellRep();
					if (isKeyEnabled(keyRep))
						unregisterKeyStroke(keyRep, ts.getSellKey());

					ts.release();
				}
				keyboardOverrides.clear();
			}

			// New shortcuts are created only while the window stays open and the ground is FORE;
			// otherwise the list stays empty and no keys are bound.
			if (!canClose() && (getGround() == ColorRole.FORE)) {
				// Create new overrides
				TradeSettings settings = panel.collectSettings();
				ObjectListView view = settings.getKeys();

				synchronized (view.getList()) {
					for (ShortcutKey key : (Iterable<ShortcutKey>)view) {
						// Each configured key becomes a TradeShortcut bound to the panel; its buy
						// and sell keystrokes are registered only when handleKeyStroke returns
						// false.
						TradeShortcut ts = new TradeShortcut(panel, key);
						keyboardOverrides.add(ts);

						String keyRep = ts.getBuyRep();
						if (!this.handleKeyStroke(keyRep, ts.getBuyKey()))
							registerKeyStroke(keyRep, ts.getBuyKey());

						keyRep = ts.getSellRep();
						if (!this.handleKeyStroke(keyRep, ts.getSellKey()))
							registerKeyStroke(keyRep, ts.getSellKey());

					}
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - update keyboard overrides");
		}
	}

	@Override
	public void applyMenuFont(int menuFontSize, int fontSize, Font font) {

		try {
			super.applyMenuFont(menuFontSize, fontSize, font);

			// The panel update and resize are skipped when the menu and content sizes match and
			// the font family matches the panel's.
			if (menuFontSize == fontSize && FontFactory.isSameFamily(font, panel.getFont()))
				return;

			panel.updateFontSize(menuFontSize, fontSize, font);
			updateComponentSizes(fontSize);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - update font size");
		}
	}

	/**
	 * Update components size depending of Font size. This method must be called when font size change.
	 */
	private void updateComponentSizes(int fontSize) {
		try {
			// Calculare default frame size
			int frameWidth = fontSize * TradeTicketFrame.MIN_WIDTH / 12;
			int frameHeight = fontSize * TradeTicketFrame.MIN_HEIGHT / 12;

			int maxWidth = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).width;
			int maxHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;

			// A two-column layout doubles the width, so 733 becomes 1466.
			if (panel.getLayoutStyle() == LayoutStyle.TWO_COLUMNS) {
				frameWidth *= 2;
			}

			// The size is clamped to the usable screen area less 300 pixels of width and 350 of
			// height, then raised back to the minimum, so the minimum wins on small screens; on a
			// 1920 by 1040 usable area, 1466 by 720 becomes 1466 by 690.
			if (frameWidth > (maxWidth - 300))
				frameWidth = maxWidth - 300;
			if (frameHeight > (maxHeight - 350))
				frameHeight = maxHeight - 350;

			if (frameWidth < TradeTicketFrame.MIN_WIDTH)
				frameWidth = TradeTicketFrame.MIN_WIDTH;
			if (frameHeight < TradeTicketFrame.MIN_HEIGHT)
				frameHeight = TradeTicketFrame.MIN_HEIGHT;

			// update component size
			this.setFrameBounds(frameWidth, frameHeight);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Ticket - update component sizes");
		}
	}

	final void setFrameBounds(int width, int height) {
		// Swing bounds may only change on the event thread; on any other thread the same call is
		// queued as a FrameBoundsTask, which re-enters this method.
		if (SwingUtils.isOnEventThread()) {
			try {
				// The default size is recorded first, even when there is no workspace frame yet to
				// resize.
				setDefaultSize(width, height);

				WorkspaceFrame frame = this.getFrame();
				if (frame == null)
					return;

				Component comp = frame.getComponent();
				if (comp == null)
					return;

				Point point = comp.getLocation();
				int w = width;
				int h = height;
				// Insets are added so that the requested size applies to the area inside the
				// borders, and the component's current location is kept.
				if (comp instanceof Container) {
					Insets insets = ((Container) comp).getInsets();
					w += insets.left + insets.right;
					h += insets.bottom + insets.top;
				}
				frame.setBounds(point.x, point.y, w, h);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "CVSTradeTicket.setFrameBounds() - ");
			}
		} else // run in AWT thread
		{
			SwingUtils.invokeLater(new FrameBoundsTask(this, width, height));
		}
	}

	@Override
	public void subscribeChange(GroupChange arg0) {
	}

	/**
	 * No initial size
	 */
	@Override
	protected void initSize(int fontSize) {

	}
}
