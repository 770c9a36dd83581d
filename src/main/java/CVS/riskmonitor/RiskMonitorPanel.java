/*
 * Hosts the positions risk monitor view and keeps its display settings in step with the workspace.
 * A PrmSettings instance holds the live settings, and a RiskPanel shows them. settings22 holds XML
 * that was loaded or built but not yet applied; setupContent applies it and clears it. Settings
 * move as XML through ServiceLocator's cached request and response, keyed by the descriptor's file
 * name. Themes arrive as a ModuleConfig and are applied through RiskMonitorSettings. beforeLayout
 * must run first, because most hooks dereference the view and settings it creates.
 */
package CVS.riskmonitor;

import CVS.look.settings2.FontKey;
import CVS.look.settings2.FontSizeSetting;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.PrmSettings;
import CVS.pricing.binding.SettingsDialogPanel;
import CVS.q.v.table.RiskPanel;
import CVS.q.v.table.Side;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class RiskMonitorPanel extends ObservableBase {

	/**
	 * Created in beforeLayout, returned as the content panel, and set to null in cleanup.
	 */
	private RiskPanel themeView;
	private PrmSettings displayState;
	/**
	 * Pending settings XML, set by loadContent or saveContent and cleared by setupContent. While
	 * it is non-null the view does not show it yet.
	 */
	private XmlNode settings22;
	
	public RiskMonitorPanel(ResourceDescriptor descriptor, SettingsStore settingsStore) {
		super(descriptor, settingsStore);
	}

	@Override
	protected void beforeLayout() {
		try {
			super.beforeLayout();

			this.displayState = new PrmSettings();
			ColorRole theme = this.getGround();
			
			// The view's side follows the frame's ColorRole: FORE maps to Side.FORE, and any other
			// value maps to Side.BACK.
			this.themeView = new RiskPanel(displayState, (theme == ColorRole.FORE) ? Side.FORE : Side.BACK);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - init");
		}
	}
	
	@Override
	public void cleanup() {
		if (this.canClose()) return;
		
		try {
			// The null checks cover a beforeLayout that failed partway. Setting the fields to null
			// makes a second cleanup skip them.
			if (this.themeView != null) {
				this.themeView.cleanup();
				this.themeView = null;
			}
			
			if (this.displayState != null) {
				displayState.release();
				displayState = null;
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - release");
		}
		super.cleanup();
	}

	@Override
	protected void setupContent() {
		try {
			XmlNode settings = this.settings22;
			if (settings != null) {
				this.displayState.loadFromXml(settings);
				// Cleared once applied, so later saves serialize the live settings instead of this
				// stale XML.
				this.settings22 = null;
				this.themeView.setSource(this.displayState);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - apply settings");
		}
	}
	
	public void setLookSettings(LookSettings lookSettings) {
		PrmSettings displayState = this.displayState;
		// Before beforeLayout or after cleanup displayState is null, and the look is ignored.
		if (displayState != null) {
			displayState.getPricingSettings().copyFrom(lookSettings);
			this.themeView.setSource(displayState);
		}
	}
	
	@Override
	protected void loadContent() {
		try {
			// Defaults are built in a throwaway PrmSettings and stored as pending XML. They reach
			// the view only when setupContent runs.
			PrmSettings defaultSettings = new PrmSettings();
			PrmSettings.loadDefaults(defaultSettings.getPricingSettings());
			this.settings22 = new XmlNode("settings");
			defaultSettings.saveToXml(this.settings22);
			defaultSettings.release();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - load default settings");
		}
	}
	
	@Override
	protected void saveContent() {
		try {
			String id = this.getSettings().getFileName();
			// The descriptor's file name is the cache key. updateContent and refreshContent
			// send under the same key.
			this.settings22 = ServiceLocator.getInstance().getCachedResponse(id);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - load settings");
		}
	}
	
	@Override
	protected void updateContent() {
		try {
			XmlNode settings = this.settings22;
			// With nothing pending, onSourceChanged is called on the view and displayState is
			// serialized. Pending XML is sent as it is, unapplied.
			if (settings == null) {
				this.themeView.onSourceChanged(this.displayState);
				settings = new XmlNode("settings");
				this.displayState.saveToXml(settings);
			}
			
			String id = this.getSettings().getFileName();
			ServiceLocator.getInstance().sendCachedRequest(id, settings);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - save settings");
		}
	}
	
	@Override
	protected void refreshContent() {
		try {
			// Sends only pending XML; with none pending, nothing is sent.
			XmlNode settings = this.settings22;
			if (settings != null) {
				String id = this.getSettings().getFileName();
				ServiceLocator.getInstance().sendCachedRequest(id, settings);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - save unapplied settings");
		}
	}
	
	@Override
	protected XmlNode createPublishData() {
		XmlNode settings = new XmlNode("settings");
		try {
			// onSourceChanged runs on the view before the settings are serialized, in the same
			// order updateContent uses. On failure the XML may come back empty or half filled.
			this.themeView.onSourceChanged(this.displayState);
			this.displayState.saveToXml(settings);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - load settings from xml");
		}
		return settings;
	}
	
	@Override
	protected void onActiveEvent(XmlNode settings) {
		// Null input is ignored. Otherwise the XML replaces the live settings and the view is
		// refreshed.
		if (settings == null) return;
		try {
			this.displayState.loadFromXml(settings);
			this.themeView.setSource(this.displayState);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - load settings from xml");
		}
	}
	
	@Override
	protected void onInactiveEvent(XmlNode settings) {
		// Inactive and active XML events are handled in the same way.
		this.onActiveEvent(settings);
	}
	
	@Override
	protected XmlNode createSubject() {
		return this.createPublishData();
	}
	
	@Override
	protected void onInactiveEvent(ModuleConfig settings) {
		if (settings == null) return;
		try {
			// Only pending XML gets the theme. It is parsed into a scratch PrmSettings, the theme
			// is applied, and saveToXml writes the result into the same node, which setupContent
			// later applies. With no pending XML nothing happens.
			XmlNode s = this.settings22;
			if (s == null) return;
			
			PrmSettings ms = new PrmSettings();
			ms.loadFromXml(s);
			((RiskMonitorSettings)settings).applyTheme(ms.getPricingSettings());
			
			ms.saveToXml(s);
			ms.release();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - apply theme to xml");
		}
	}
	
	@Override
	protected void onActiveEvent(ModuleConfig settings) {
		if (settings == null) return;
		try {
			// While XML is pending, the theme goes into it, because setupContent would overwrite
			// the live settings with that XML anyway. Otherwise the theme is applied to the live
			// settings, shown, and saved as the new defaults.
			if (this.settings22 != null) {
				this.onInactiveEvent(settings);
			}
			else {
				((RiskMonitorSettings)settings).applyTheme(this.displayState.getPricingSettings());
				this.themeView.setSource(this.displayState);
				PrmSettings.saveDefaults(this.displayState.getPricingSettings());
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - apply theme");
		}
	}
	
	@Override
	protected JComponent createContentPanel() {
		return this.themeView;
	}
	
	@Override
	protected void initSize(int i) {
		try {
			
			LookSettings ps = new LookSettings();
			
			PrmSettings.loadDefaults(ps);
			// The argument is a change (DefaultFontSizeSaver). Only a size set for the PRM moves, kept
			// within 9..36; without one the frame font already follows the default font.
			FontSizeSetting size = ps.getFrameFontSettings().getSize();
			if (size.isEnabled())
				ps.getFrameFontSettings().setSize(new FontSizeSetting(true, Math.max(Math.min(size.getSizeDelta() + i, 36), 9)));
			
			// Defaults are written back even when the size is not enabled, unchanged in that case.
			PrmSettings.saveDefaults(ps);
			
			ps.release();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - save new default font size");
		}
	}

	@Override
	protected void onUpdate() {
		try {
			this.themeView.onSourceChanged(this.displayState);
			
			Font font = this.displayState.getPricingSettings().getFont(FontKey.FRAME);
			// Lowers the frame font by one point and stores it as an enabled FontSizeSetting; a
			// 12-point font becomes 11, while 9 or smaller returns with nothing changed.
			if (font.getSize() <= 9) return;
			
			this.displayState.getPricingSettings().getFrameFontSettings().setSize(new FontSizeSetting(true, font.getSize() - 1));
			this.displayState.getPricingSettings().updateFonts();
			
			this.themeView.setSource(this.displayState);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - decrease font size");
		}
	}

	@Override
	protected void onPrepare() {
		try {
			this.themeView.onSourceChanged(this.displayState);
			
			Font font = this.displayState.getPricingSettings().getFont(FontKey.FRAME);
			// Raises the frame font by one point in the same way as onUpdate lowers it; 35 becomes
			// 36, while 36 or larger returns unchanged.
			if (font.getSize() >= 36) return;
			
			this.displayState.getPricingSettings().getFrameFontSettings().setSize(new FontSizeSetting(true, font.getSize() + 1));
			this.displayState.getPricingSettings().updateFonts();
			
			this.themeView.setSource(this.displayState);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PRM - increase font size");
		}
	}
	
	@Override
	protected void handleCommand(String command) {
		// Opens a settings dialog on displayState, titled with this frame's title. Only when the
		// dialog reports it was applied are its settings copied back and shown. The dialog is
		// cleaned up in both cases.
		if (command.equals("Preferences")) {
			this.themeView.onSourceChanged(this.displayState);
			
			HashMap map = new HashMap(1);
			map.put("frame", this.getTitle2());
			String title = Messages.getMessage("Properties", "id_frame_properties", map);
			SettingsDialogPanel dialog = new SettingsDialogPanel(this.displayState);
			dialog.showPopupTitled(this, title, true);
			if (dialog.isApplied()) {
				this.displayState.copyFrom(dialog.prepareSettings());
				this.themeView.setSource(displayState);
			}
			dialog.cleanup();
		}
		else if (command.equals("Increase Font")) {
			// The font change goes to UndoManager as a pair of FrameVisibilityTask objects for
			// this frame: one built with false before the change and one with true after it.
			FrameVisibilityTask task1 = new FrameVisibilityTask(this.getFrameName(), false);
			this.onPrepare();	
			FrameVisibilityTask task2 = new FrameVisibilityTask(this.getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(task1, task2);
		}
		else if (command.equals("Decrease Font")) {
			FrameVisibilityTask task1 = new FrameVisibilityTask(this.getFrameName(), false);
			this.onUpdate();	
			FrameVisibilityTask task2 = new FrameVisibilityTask(this.getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(task1, task2);
		}
	}
	
	@Override
	public void setGround(ColorRole theme) {
		super.setGround(theme);
		// Keeps the view's side in step with the new ground, using the same mapping as
		// beforeLayout.
		this.themeView.setSide((theme == ColorRole.FORE) ? Side.FORE : Side.BACK);
	}

}
