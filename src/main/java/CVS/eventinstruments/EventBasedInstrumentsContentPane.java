/*
 * Hosts the event-based instruments panel in a workspace frame and keeps its settings in a
 * Settings store. beforeLayout creates the store and the panel. loadContent turns the application
 * defaults into XML held in pendingSettings, and setupContent loads that XML into the store and
 * clears it. A non-null pendingSettings means XML not yet applied: save, refresh and publish send
 * it unchanged, and otherwise serialize the store. Persistence goes through ServiceLocator cached
 * requests and responses keyed by the frame's settings file name.
 */
package CVS.eventinstruments;

import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.contentpanes.CVSModulesFactory;
import CVS.look.settings.EventBasedSettingsPanel;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class EventBasedInstrumentsContentPane extends AbstractContentPane
{
	/**
	 * XML waiting to be loaded into settingsStore, or null once it has been applied.
	 */
	private XmlNode pendingSettings;
	private EventBasedInstrumentsPanel contentView;
	private Settings settingsStore;

	public EventBasedInstrumentsContentPane(ResourceDescriptor parent, SettingsStore handler)
	{
		super(parent, handler);
	}

	@Override
	public void destroy()
	{
		// When canClose() reports true, nothing is released and super.destroy() is not called.
		if(canClose()) return;

		try
		{
			if(contentView != null)
			{
				contentView.release();
				// Fields are set to null after release so that a repeated destroy skips them.
				contentView = null;
			}

			if(settingsStore != null)
			{
				settingsStore.release();
				settingsStore = null;
			}
		}
		catch(Throwable error)
		{
			ErrorReporter.report(error, getClass(),
				"CVSEventBasedInstrumentsContentPane.release() - ");
		}
			
		// Reached even when a release threw, because the catch above reports and continues.
		super.destroy();
	}

	@Override
	protected void beforeLayout()
	{
		super.beforeLayout();

		// createContentPanel returns contentView, so it gets null unless this has already run.
		settingsStore = new Settings();
		contentView = new EventBasedInstrumentsPanel(settingsStore);
	}

	@Override
	protected JComponent createContentPanel()
	{
		return contentView;
	}
	
	@Override
	protected void setupContent()
	{
		try {
			final XmlNode data = pendingSettings;
			if(data != null)
			{
				settingsStore.load(data);
				// Cleared only after load succeeds; if load throws, the XML stays pending and
				// refreshContent will still send it.
				pendingSettings = null;
				contentView.applySettings(settingsStore);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.applySettings() - ");
		}
	}

	public void applyEntry(final LookSettings settings)
	{
		contentView.applyDisplaySettings(settings);
	}

	@Override
	protected void loadContent()
	{
		try {
			// generates data from default app settings
			Settings defaultSettings = new Settings();
			Settings.loadDefault(defaultSettings);
			
			// The defaults are kept only as XML, so the Settings object can be released right
			// after it is serialized.
			pendingSettings = new XmlNode("settings");
			
			defaultSettings.save(pendingSettings);
			defaultSettings.release();
			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.loadDefaultSettings() - ");
		}		
	}

	@Override
	protected void saveContent()
	{
		try
		{
			String id = getSettings().getFileName();
			// The cached response may be null, as initSize checks; then updateContent and
			// createPublishData serialize the store instead.
			pendingSettings = ServiceLocator.getInstance().getCachedResponse(id);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.loadSettings() - ");
		}
	}

	@Override
	protected void updateContent()
	{
		try {
			XmlNode data = pendingSettings;

			if(data == null)
			{
				// With nothing pending, the store's instrument entry is first passed to the symbol
				// list's exportSelection, then the store is serialized.
				contentView.removeSettings(settingsStore);

				data = new XmlNode("settings");
				settingsStore.save(data);
			}

			String id = getSettings().getFileName();
			ServiceLocator.getInstance().sendCachedRequest(id, data);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.saveSettings() - ");
		}
	}

	@Override
	protected void refreshContent()
	{
		// stores the settings that were not applied yet
		try {
			// Sends nothing when no XML is pending.
			final XmlNode data = pendingSettings;
			if(data != null)
			{
				String id = getSettings().getFileName();
				ServiceLocator.getInstance().sendCachedRequest(id, data);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.saveUnappliedSettings() - ");
		}
	}

	@Override
	protected XmlNode createPublishData()
	{
		XmlNode data = pendingSettings;
		// If removeSettings throws, null is returned; if save throws, a partly filled node is
		// returned.
		if(data == null) {
			try
			{
				contentView.removeSettings(settingsStore);

				data = new XmlNode("settings");
				settingsStore.save(data);
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(),
					"CVSEventBasedInstrumentsContentPane.saveSettingsToXML() - ");
			}
		}
		
		return data;
	}

	@Override
	protected XmlNode createSubject()
	{
		return createPublishData();
	}

	@Override
	protected void onActiveEvent(XmlNode data)
	{
		// Null data leaves the store and the view unchanged.
		if(data == null) return;
		
		try
		{
			settingsStore.load(data);
			contentView.applySettings(settingsStore);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsContentPane.loadSettingsFromXML() - ");
		}
	}

	@Override
	protected void onInactiveEvent(XmlNode data)
	{
		// treating in-active data the same as active
		onActiveEvent(data);
	}

	@Override
	protected void onInactiveEvent(ModuleConfig data)
	{
		// The inactive case updates only the store; the active case below also saves and pushes
		// the palette to the view.
		settingsStore.applyTo(data, pendingSettings);
	}

	@Override
	protected void onActiveEvent(ModuleConfig data)
	{
		settingsStore.applyAndSave(data, pendingSettings);
		contentView.applyDisplaySettings(settingsStore.getPalette());
	}

	@Override
	protected void performAction(String name)
	{
		// The two FrameVisibilityTask objects, created before and after the font change, form one
		// undo pair; Decrease Font builds them in the opposite order (true, then false).
		if(name.equals("Increase Font"))
		{
			FrameVisibilityTask frameUndoable = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask frameUndoable2 = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(frameUndoable, frameUndoable2);
		}
		else if(name.equals("Decrease Font"))
		{
			FrameVisibilityTask frameUndoable = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask frameUndoable2 = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(frameUndoable, frameUndoable2);
		}
		else if(name.equals("Preferences"))
			showPreferences();
		else if(name.equals("Test"))
			contentView.reset();
		else
			super.performAction(name);
	}

	private void showPreferences()
	{
		EventBasedSettingsPanel settingsPanel = new EventBasedSettingsPanel(settingsStore);
		// The only map entry, "frame", supplies the frame title to the properties title message.
		HashMap h = new HashMap(1);
		h.put("frame", getFrameReference().getTitle());
		settingsPanel.setTitle(Messages.getMessage("Properties", "id_frame_properties", h));
		settingsPanel.showModal(this, true);
		// The store and view change only when the dialog was applied. Undo objects are built
		// before and after the copy, and the dialog is released in every case.
		if(settingsPanel.isApplied())
		{
			StringKeyUndoAction undoable = new StringKeyUndoAction(getFrameName());
			Settings settings = settingsPanel.getSettings();
			settingsStore.copyFrom(settings);
			contentView.applyDisplaySettings(settingsStore.getPalette());
			StringKeyUndoAction undoable2 = new StringKeyUndoAction(getFrameName());
			UndoManager.ensureInstance().addUndoable(undoable, undoable2);
		}
		settingsPanel.release();
	}

	@Override
	protected void onPrepare()
	{
		FontSettings fontSettings =
			settingsStore.getPalette().getLookProvider();
			
		// The view font is updated only when increaseFontSize reports a change, for example when
		// the size is not already at its limit.
		if(FontUtils.increaseFontSize(fontSettings))
		{
			Font font = FontUtils.getEffectiveFont(fontSettings);
			contentView.setFont(font);
		}
	}

	@Override
	protected void onUpdate()
	{
		FontSettings fontSettings =
			settingsStore.getPalette().getLookProvider();
			
		if(FontUtils.decreaseFontSize(fontSettings))
		{
			Font font = FontUtils.getEffectiveFont(fontSettings);
			contentView.setFont(font);
		}
	}

	@Override
	public void applyMenuFont(final int oldSize, final int newSize, final Font font)
	{
		super.applyMenuFont(oldSize, newSize, font);

		final FontSettings modSettings =
			settingsStore.getPalette().getLookProvider();

		// If the view font already differs from the menu font by this size change, it is left
		// alone; otherwise it is scaled from oldSize to newSize.
		if(FontUtils.isFontModifiedBy(modSettings, contentView.getFont(), font, newSize - oldSize))
		{
			return;
		}

		Font scaledFont = FontUtils.scaleFont(modSettings, font, oldSize, newSize);
		
		contentView.setFont(scaledFont);
	}

	@Override
	protected void initSize(int defaultSize)
	{
		try {
			XmlNode data = ServiceLocator.getInstance().getCachedResponse(
				"Event_Based_Instruments_default.xml");
			// Without a cached default file, the default font size stays as it is.
			if(data == null) return;

			// updates the default font size, kept between 9 and 36
			Settings webSettings = new Settings();
			webSettings.load(data);
			LookSettings palette = webSettings.getPalette();
			// The size is clamped to 9..36: 12 + 30 = 42 becomes 36, and 12 - 5 = 7 becomes 9.
			palette.setFontSize(
				Math.max(Math.min(palette.getFontSize() + defaultSize,
					36), 9));
			Settings.saveDefault(webSettings);
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(),
				"CVSEventBasedInstrumentsContentPane.saveNewDefaultFontSize() - ");
		}
	}
}
