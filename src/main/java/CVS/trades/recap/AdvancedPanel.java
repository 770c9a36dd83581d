/*
 * A content pane that shows a TradesRecapView, and the pane and the view share one Settings
 * object. beforeLayout creates both, and every other hook uses them, so it has to run first.
 * Settings state moves through the XmlNode held in loadedSettings. loadContent fills it from
 * defaults, saveContent replaces it with a cached response, setupContent loads it into the live
 * settings and clears it, and updateContent, refreshContent and createPublishData send or return
 * it. Font actions step the view's font size by one point inside the range 9 to 36 and record undo
 * entries.
 */
package CVS.trades.recap;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.i18n.Messages;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.Descriptor;
import CVS.quotes.ServiceLocator;
import CVS.q.H.look.LookSettings;
import CVS.q.H.look.Settings;
import CVS.q.H.look.SettingsPanel;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class AdvancedPanel extends AbstractContentPane implements ComponentRegistrar {

	private TradesRecapView view;
	private Settings settings;
	/**
	 * A pending XML snapshot. While it is null, updateContent and createPublishData serialize the
	 * live settings instead.
	 */
	private XmlNode loadedSettings;


	public AdvancedPanel(ResourceDescriptor resDesc, SettingsStore settingsStore) {
		super(resDesc, settingsStore);
	}

	@Override
	public void dispose() {
		// When canClose() reports true, the method returns at once: nothing is released and
		// super.dispose() is not called.
		if (canClose()) {
			return;
		}
		view.dispose();
		settings.release();
		if (loadedSettings != null) {
			loadedSettings.release();
		}
		super.dispose();
	}

	@Override
	protected void beforeLayout() {
		super.beforeLayout();
		settings = new Settings();
		this.view = new TradesRecapView(settings, this);
	}

	@Override
	protected void onPrepare() {
		Font font = view.getFont();
		// Adds one point, capped at 36. For example, 35 becomes 36 and 36 stays 36. The result is
		// stored in the look settings and pushed back to the view.
		font = FontFactory.deriveFontBySize(font, Math.min(36, font.getSize() + 1));
		settings.getLookSettings().setFontSize(font.getSize());
		this.view.setSettings(settings.getLookSettings());
	}

	@Override
	protected JComponent createContentPanel() {
		return view;
	}

	@Override
	protected void performAction(String command) {
		switch (command) {
		case "Increase Font" -> {
			// The undo entry is built before the change and the redo entry after it, so the pair
			// brackets the font step.
			FrameVisibilityTask undoAction = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask redoAction = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(undoAction, redoAction);
		}
		case "Decrease Font" -> {
			// Same bracketing as Increase Font, with the visibility flags swapped and onUpdate
			// making the one-point decrease.
			FrameVisibilityTask undoAction1 = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask redoAction1 = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(undoAction1, redoAction1);
		}
		case "Preferences" -> refresh();
		// These three commands are handled by the view. Any other command, Help included, goes to
		// the superclass.
		case "Copy to Clipboard", "Print", "Save" -> view.handleAction(command);
		default -> super.performAction(command);
		}
	}

	private void refresh() {
		SettingsPanel settingsPanel = new SettingsPanel(settings);
		HashMap<String, Object> props = new HashMap<String, Object>(1);
		props.put("frame", getFrameReference().getTitle());
		// The dialog title is built from the frame's title, passed under the key "frame".
		settingsPanel.setTitle(Messages.getMessage("Properties", "id_frame_properties", props));
		settingsPanel.showPopupOnTop(this, true);
		// Changes are copied into the shared settings only when the dialog was applied. Cancelling
		// leaves them untouched, but the dialog is disposed either way.
		if (settingsPanel.isApplied()) {
			// Captured before copyFrom, while the redo entry is captured after it.
			StringKeyUndoAction undoAction = new StringKeyUndoAction(getFrameName());
			Settings newSettings = settingsPanel.getSettings();
			this.settings.copyFrom(newSettings);
			view.setModel(newSettings);
			StringKeyUndoAction redoAction = new StringKeyUndoAction(getFrameName());
			UndoManager.ensureInstance().addUndoable(undoAction, redoAction);
		}
		settingsPanel.dispose();
	}

	@Override
	protected void loadContent() {
		try {
			// Defaults are built in a temporary Settings, serialized under the root "settings" and
			// then released. If save fails, loadedSettings keeps the partly filled node.
			Settings newSettings = new Settings();
			Settings.loadDefault(newSettings);
			loadedSettings = new XmlNode("settings");
			newSettings.save(loadedSettings);
			newSettings.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.loadDefaultSettings() - ");
		}
	}

	@Override
	protected void saveContent() {
		try {
			String frameName = getSettings().getFileName(); 
			// The key is the settings file name, which is the same key that updateContent and
			// refreshContent send under.
			loadedSettings = ServiceLocator.getInstance().getCachedResponse(frameName);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.loadSettings() - ");
		}
	}

	@Override
	protected void updateContent() {
		try {
			XmlNode node = loadedSettings;
			// With no pending snapshot, the view first writes its state into settings, and that
			// state is serialized. Otherwise the pending snapshot is sent as it is.
			if (node == null) {
				view.updateContent(settings);
				node = new XmlNode("settings");
				settings.save(node);
		    }
			String frameName = getSettings().getFileName(); 
			ServiceLocator.getInstance().sendCachedRequest(frameName, node);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.saveSettings() - ");
		}		
	}

	@Override
	protected void refreshContent() {
		try {
			XmlNode node = loadedSettings;
			// Unlike updateContent, this sends only a pending snapshot and does nothing when there
			// is none.
			if (node != null) {
				String frameName = getSettings().getFileName(); 
				ServiceLocator.getInstance().sendCachedRequest(frameName, node);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.saveUnappliedSettings() - ");
		}		
	}


	@Override
	protected XmlNode createPublishData() {
		XmlNode node = loadedSettings;
		// If view.updateContent throws, null is returned. If save throws, the partly filled node
		// is returned.
		if (node == null) {
			try {
				view.updateContent(settings);
				node = new XmlNode("settings");
				settings.save(node);
		    }
			catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.saveSettingsToXML() - ");
			}
		}
		return node;
	}

	@Override
	protected XmlNode createSubject() {
		// The subject is the same XML as the published data.
		return createPublishData();
	}

	@Override
	protected void onActiveEvent(XmlNode subject) {
		// A null subject is ignored. Otherwise it replaces the shared settings and resets the view
		// model.
		if (subject == null) {
			return;
		}
		try {
			settings.load(subject);
			view.setModel(settings);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.loadSettingsFromXML() - ");
		}
	}

	@Override
	protected void onInactiveEvent(XmlNode state) {
		onActiveEvent(state);
	}

	@Override
	protected void onInactiveEvent(ModuleConfig config) {
		// Applies the config without touching the view, whereas the active variant also resets the
		// model.
		settings.applyTo(config, loadedSettings);		
	}

	@Override
	protected void onActiveEvent(ModuleConfig config) {
		settings.applyAndSave(config, loadedSettings);		
		view.setModel(settings);
	}

	@Override
	protected void setupContent() {
		try {
		XmlNode node = loadedSettings;
		// The pending snapshot is applied once and then cleared. Later updateContent and
		// createPublishData calls therefore serialize the live settings.
		if (node != null) {
			settings.load(node);
			loadedSettings = null;
			view.setModel(settings);
		}
	}
	catch (Throwable e) {
		ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.applySettings() - ");
	}	}
	
	/**
	 * The parameter shadows the field, so only the view receives these look settings and the
	 * shared Settings is not changed.
	 */
	public void applySettings(LookSettings settings) {
		this.view.setSettings(settings);
	}

	@Override
	protected void initSize(int increment) {
		try {
			// Reads the cached default file, shifts its font size by increment within 9 to 36, and
			// saves it as the new default. For example, 35 + 3 = 38 becomes 36, and 10 - 4 = 6
			// becomes 9. If nothing is cached, the method returns without change.
			XmlNode node = ServiceLocator.getInstance().getCachedResponse("Trading_Report_default.xml");
			if (node == null) {
				return;
			}
			Settings settings = new Settings();
			settings.load(node);
			LookSettings lookSettings = settings.getLookSettings();
			lookSettings.setFontSize(Math.max(Math.min(lookSettings.getFontSize() + increment, 36), 9));
			Settings.saveDefault(settings);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportContentPane.saveNewDefaultFontSize() - ");
		}
	}

	@Override
	public void applyMenuFont(int oldSize, int newSize, Font value) {
		super.applyMenuFont(oldSize, newSize, value);
		try {
			// Skips only when the size and family are both unchanged. A family change with equal
			// sizes gives a delta of 0 but still pushes the settings to the view.
			if (oldSize == newSize && FontFactory.isSameFamily(this.view.getFont(), value)) {
				return;
			}
			LookSettings look = settings.getLookSettings();
			// The menu font's change is applied as a delta to this pane's own size. For example,
			// look size 12 with the menu going from 11 to 14 gives 15.
			int fontDiff = newSize - oldSize;
			int finalSize = look.getFontSize() + fontDiff;
			if (finalSize > 36) {
				finalSize = 36;
			} else if (finalSize < 9) {
				finalSize = 9;
			}
			look.setFontSize(finalSize);
			this.view.setSettings(look);

		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "Update font");
		}

	}

	@Override
	protected void onUpdate() {
		Font font = view.getFont();
		// Removes one point, with a floor of 9. For example, 9 stays 9.
		font = FontFactory.deriveFontBySize(font, Math.max(9, font.getSize() - 1));
		settings.getLookSettings().setFontSize(font.getSize());
		this.view.setSettings(settings.getLookSettings());
	}

	@Override
	public LinkRole getStatus() {
		return LinkRole.SLAVE;
	}

	@Override
	protected void onShow() {
		super.onShow();
		// view exists only after beforeLayout, which is why these toolbar calls are null-guarded.
		if (view != null) {
			view.resetToolbar();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (view != null) {
			view.updateToolbar();
		}
	}

	@Override
	protected void onAddAction(Descriptor loadDescriptor) {
		register(loadDescriptor);
	}

	@Override
	public void register(Descriptor loadDescriptor) {
		// Null descriptors are ignored, and so are all descriptors once canClose() is true. Only
		// an AccountLoadDescriptor has an effect: it selects its account.
		if (loadDescriptor == null) {
			return;
		}
		if (canClose()) {
			return;
		}
		if (loadDescriptor instanceof AccountLoadDescriptor descriptor) {
			this.view.selectAccount(descriptor.getAccount());
		}
	}

	@Override
	public void setGround(ColorRole ground) {
		// The glass pane covers the switch if it is not already shown. It is hidden afterwards
		// only when the pane is interactive.
		if (!isGlassActive()) {
			showGlassPane();
		}
		super.setGround(ground);
		// BACK maps to the BACK display mode, and every other role maps to FORE.
		DisplayMode2 newMode = (ground == ColorRole.BACK) ? DisplayMode2.BACK : DisplayMode2.FORE;
		view.setDisplayMode(newMode);
		if (isInteractive()) {
			hideGlassPane();
		}
		ActionManager am = getActionModel();
		boolean foreground = (newMode == DisplayMode2.FORE);
		// Copy, Print and Save are enabled only in FORE mode.
		am.setActionEnabled("Copy to Clipboard", foreground);
		am.setActionEnabled("Print", foreground);
		am.setActionEnabled("Save", foreground);
	}
}
