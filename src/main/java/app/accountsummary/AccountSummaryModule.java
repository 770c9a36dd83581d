/*
 * Hosts an AccountSummaryPanel inside a workspace content pane and keeps that panel's settings
 * model (theme) in step with the workspace. beforeLayout creates the registry, the settings and
 * the panel, and createContentPanel only returns the panel, so beforeLayout has to run first.
 * Settings travel as XML through ServiceLocator's cache, keyed by the settings file name. Toolbar
 * commands reach performAction and become a preferences dialog or font changes. Account
 * descriptors are forwarded to the panel, and colour configs are passed on as AccountSummaryTheme.
 */
package app.accountsummary;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.OrderEntryAPI;
import CVS.accountsummary.model.AccountSummaryLookSettings;
import CVS.accountsummary.model.AccountSummarySettings;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.accountsummary.ui.AccountSummaryPrefsDialog;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.Descriptor;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Main AccountSummaryModule class
 */
public class AccountSummaryModule extends AbstractContentPane 
	implements ComponentRegistrar {

    /**
     * All three fields are set in beforeLayout. They are null before it runs, and destroy clears
     * them.
     */
    private TemplateRegistry settingsStore;
	private AccountSummarySettings theme;
	private AccountSummaryPanel contentPanel;

	public AccountSummaryModule(ResourceDescriptor desc, SettingsStore settings ) {
		super(desc, settings);
		// Default pane size is 1300 by 700.
		setDefaultSize( 1300, 700);
	}

	@Override
	public void destroy() {
		// Teardown is skipped entirely when canClose() is true. Otherwise super.destroy runs
		// first, then the panel and the settings are released.
		if (canClose()) {
			return;
		}
		super.destroy();
		try {
			if (contentPanel != null) {
				contentPanel.destroy();
				contentPanel = null;
			}

			if (theme != null) {
				theme.release();
				theme = null;
			}
            settingsStore = null;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	@Override
	protected void beforeLayout() {
		super.beforeLayout();

        settingsStore = TemplateRegistry.getInstance();
		// The settings object must exist before the panel is built, because the panel receives
		// this same instance.
		theme = new AccountSummarySettings();
		// The OrderEntryAPI singleton is what the panel gets as its data source.
		OrderEntryAPI feedSource = OrderEntryAPI.getInstance();
		contentPanel = new AccountSummaryPanel(this, feedSource, theme);
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		contentPanel.setFont(font);

	}

	@Override
	protected JComponent createContentPanel() {
		// Returns the panel built in beforeLayout, or null if that has not run yet.
		return contentPanel;
	}

	@Override
	public LinkRole getStatus() {
		return LinkRole.SLAVE;
	}

	@Override
	protected void onShow() {
		super.onShow();
		if (contentPanel != null) {
			contentPanel.refreshHeader();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (contentPanel != null) {
			contentPanel.resetHeader();
		}
	}

	@Override
	protected void onAddAction(Descriptor descriptor) {
		register(descriptor);
	}

	@Override
	public void register(Descriptor descriptor) {
		// Null descriptors are ignored, and so is everything when canClose() is true. Only
		// AccountLoadDescriptor has any effect; other descriptor types are dropped silently.
		if (descriptor != null && !canClose()) {
			if (descriptor instanceof AccountLoadDescriptor) {
				AccountLoadDescriptor accDesc = (AccountLoadDescriptor) descriptor;
				contentPanel.showAccount(accDesc.getAccount());
			}
		}
	}

	@Override
	protected void setupContent() {
		contentPanel.rebuildModel();
	}

	@Override
	protected void saveContent() {
		// Unlike updateContent, this reads the cached XML for the settings file and loads it into
		// the model rather than sending it.
		String name = getSettings().getFileName();
		XmlNode tree = ServiceLocator.getInstance().getCachedResponse(name);
		theme.loadFromXml(tree);
	}

	public void setTheme(AccountSummarySettings m) {
		// Values are copied into the existing settings object instead of replacing it, so the
		// panel's reference stays valid.
		theme.copyFrom(m);
		contentPanel.rebuildModel();
	}

	@Override
	protected void updateContent() {
		String name = getSettings().getFileName();
		// Serialises the current settings and sends them under the settings file name, exactly as
		// refreshContent does.
		XmlNode modelToSend = theme.toXml();
		ServiceLocator.getInstance().sendCachedRequest(name, modelToSend);
	}

	@Override
	protected void refreshContent() {
		XmlNode tree = theme.toXml();
		String fileName = getSettings().getFileName();
		ServiceLocator.getInstance().sendCachedRequest(fileName, tree);
	}

	@Override
	protected XmlNode createPublishData() {
		return theme.toXml();
	}

	@Override
	protected XmlNode createSubject() {
		// The subject is the same XML as the publish data; each call builds a fresh tree through
		// toXml.
		return createPublishData();
	}

	@Override
	protected void loadContent() {
		theme.loadDefaultFile();
	}

	@Override
	protected void performAction(String action) {

		// These strings match the keys in AccountSummaryActions. Note that "Increase font size"
		// goes through onPrepare and "Decrease font size" through onUpdate.
		if ("Preferences".equals(action)) {
			refresh();
		} else if ("Increase font size".equals(action)) {
			onPrepare();
		} else if ("Decrease font size".equals(action)) {
			onUpdate();
		} else {
			super.performAction(action);
		}
	}

	/**
	 * Displays the preferences dialog and applies the chosen settings.
	 */
	private void refresh() {
		try {
			FeedSource feedSource = contentPanel.getAccountSummary();
			AccountSummaryPrefsDialog sd = 
					new AccountSummaryPrefsDialog(settingsStore, theme, feedSource);
			
			// The map fills the "frame" placeholder in the localised dialog title with the frame's
			// title.
			HashMap<String, String> sIds = new HashMap<String, String>(1);
            sIds.put("frame", getFrameReference().getTitle());
            sd.setTitle(Messages.getMessage("Properties", "id_frame_properties", sIds));
			sd.showDialog(this, true);

			if (sd.isOkPressed()) {
				// The undo entry is built before the new settings are applied and the redo entry
				// after setupContent. The two are registered as a pair only when OK was pressed.
				StringKeyUndoAction undoState = new StringKeyUndoAction(getFrameName());

				AccountSummarySettings tset = sd.getResult();
				theme.copyFrom(tset);
				setupContent();

				StringKeyUndoAction redoState = new StringKeyUndoAction(getFrameName());
				UndoManager.ensureInstance().addUndoable(undoState, redoState);
			}

			// Reached after both OK and cancel, but skipped if anything above throws.
			sd.destroy();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Account Summary - Preferences dialog");
		}
	}

	@Override
	protected void onPrepare() {
		contentPanel.increaseFontSize();
	}

	@Override
	protected void onUpdate() {
		contentPanel.decreaseFontSize();
	}

	@Override
	public void applyMenuFont(final int key,
							  final int ticks,
							  final Font newFont) {
		super.applyMenuFont(key, ticks, newFont);
		try {
			// super has already applied the font, so a failure in the panel is reported without
			// undoing it.
			contentPanel.applyFontSize(key, ticks, newFont);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Account Summary - Update font size");
		}
	}

	@Override
	protected void onActiveEvent(XmlNode xn) {
		theme.loadFromXml(xn);
	}

	@Override
	protected void onInactiveEvent(XmlNode xn) {
		// Loads the XML exactly as the active event does and then also rebuilds the panel; the
		// active variant only loads.
		onActiveEvent(xn);
		setupContent();
	}

	@Override
	protected void onInactiveEvent(ModuleConfig inactiveTheme) {
		// The cast requires the config to be an AccountSummaryTheme; anything else throws
		// ClassCastException.
		contentPanel.applyColorSettings((AccountSummaryTheme) inactiveTheme);
	}

	@Override
	protected void onActiveEvent(ModuleConfig activeTheme) {
		contentPanel.applyColorSettings((AccountSummaryTheme) activeTheme);
	}

	@Override
	protected ModuleConfig createContentFor(String activeKey) {
		return contentPanel.getColorSettings(activeKey);
	}
	
	@Override
	public byte getFocusMode() {
		return 1;
	}

	@Override
    public void initSize(int delta) {
		try{
			// Changes the saved default font size, not this pane's live one. Nothing happens if no
			// default file is cached.
			XmlNode curr = ServiceLocator.getInstance().getCachedResponse("Account_Summary_default.xml");
			if(curr == null){
				return;
			}
            // This local shadows the theme field, so the live settings are left untouched.
            AccountSummarySettings theme = new AccountSummarySettings();
            theme.loadFromXml(curr);
            AccountSummaryLookSettings las = theme.getLookSettings();
            int currSize = las.getFontSize();
            // The result is clamped to the range 9..36. For example, 34 with delta +4 gives
            // min(38, 36) = 36, and 10 with delta -3 gives 7, which is raised to 9.
            currSize = Math.min(currSize + delta, 36);
            currSize = Math.max(currSize, 9);
            las.setFontSize(currSize);
            theme.setLookSettings(las);
            theme.saveAsDefault();
		} catch (Throwable cause) {
			ErrorReporter.report(cause, this.getClass(), "Account Summary content pane - save new default font size");
		}
	}
}
