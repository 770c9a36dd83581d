/*
 * Hosts an EpxContentPane2 view inside a workspace content pane and passes lifecycle, theme,
 * command, font and contract events on to it. createContentPanel creates the view and stores it in
 * toolbarView, which most other methods use without a null check, so it must run first. Colors and
 * settings move between the view's state object and theme objects, property containers or XML
 * nodes. Font-size and preference changes are recorded in UndoManager as a pair of objects built
 * before and after the change. initSize writes a new default font size, kept within 9..36, into
 * the default settings without touching the open view.
 */
package CVS.q.epx;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EpxContentPane extends AbstractContentPane {

	/**
	 * Set by createContentPanel and cleared by destroy; before creation or after destroy, most
	 * methods here would throw a NullPointerException.
	 */
	private EpxContentPane2 toolbarView;

	public EpxContentPane(ResourceDescriptor resourceClasses,
			SettingsStore settingsStore) {

		super(resourceClasses, settingsStore);
		setDefaultSize(1000, 100);
		setMaximumSize(new Dimension(1000, 100));
	}

	@Override
	public void destroy() {
		// When canClose() returns true, the method returns before super.destroy runs and before
		// the view is released.
		if (canClose()) {
			return;
		}

		super.destroy();

		// Errors raised while the view is torn down are reported rather than thrown, so the
		// caller's shutdown goes on.
		try {

			if (toolbarView != null) {
				toolbarView.destroy();
				toolbarView = null;
			}

		}

		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	@Override
	protected JComponent createContentPanel() {
		toolbarView = new EpxContentPane2(this);

		return toolbarView;
	}

	protected void applySettings(AppearanceSettings settings) {

		// Only the property values are copied into the view's existing settings object;
		// syncControls then pushes them to the controls.
		toolbarView.getState().getSettings().copyFrom(settings.getSettings());
		toolbarView.syncControls();
	}

	@Override
	protected void setupContent() {
		toolbarView.syncControls();
	}

	@Override
	protected void loadContent() {
		toolbarView.reload();

	}

	@Override
	protected void saveContent() {
		toolbarView.restoreState(getSettings().getFileName());
	}

	@Override
	protected void updateContent() {
		toolbarView.saveState(getSettings().getFileName());
	}

	@Override
	protected void refreshContent() {
	}

	@Override
	public ModuleConfig createContentFor(String userName) {
		// The new theme gets the view's current cell colors, so it captures this pane's present
		// look for the given user.
		EpxModuleTheme pane = new EpxModuleTheme(userName);
		toolbarView.getState().exportCellColors(pane);
		return pane;
	}

	@Override
	protected void onActiveEvent(ModuleConfig newConfiguration) {
		// Assumes the configuration is an EpxModuleTheme; any other ModuleConfig type throws
		// ClassCastException here.
		EpxModuleTheme config = (EpxModuleTheme) newConfiguration;
		toolbarView.getState().copyHighlightColors(config.getHighlightColors());
		setupContent();
	}

	@Override
	protected void onInactiveEvent(ModuleConfig newConfiguration) {
	}

	@Override
	protected void handleCommand(String actionName) {

		if (actionName.equals("Increase font size")) {

			// The undo pair is a false-flag task made before the increase and a true-flag task
			// made after it; the decrease branch uses the reverse flags.
			FrameVisibilityTask from = new FrameVisibilityTask(getFrameName(),
					false);

			// If the font is already at its limit, onPrepare returns without changing anything,
			// but the undo pair below is still recorded.
			onPrepare();

			FrameVisibilityTask to = new FrameVisibilityTask(getFrameName(),
					true);

			UndoManager um = UndoManager.ensureInstance();
			um.addUndoable(from, to);

		}

		else if (actionName.equals("Decrease font size")) {

			FrameVisibilityTask from = new FrameVisibilityTask(getFrameName(),
					true);

			onUpdate();

			FrameVisibilityTask to = new FrameVisibilityTask(getFrameName(),
					false);

			UndoManager um = UndoManager.ensureInstance();
			um.addUndoable(from, to);

		}

		else if (actionName.equals("Preferences")) {

			ColorSettingsPanel p = new ColorSettingsPanel(toolbarView.getState());
			// The frame title is passed under the key frame to the localized title lookup.
			HashMap map = new HashMap(1);
			map.put("frame", this.getFrameReference().getTitle());

			p.setTitle(Messages.getMessage("Properties", "id_frame_properties",
					map));
			p.showModal(this, true);

			// Properties are copied and an undo pair recorded only when the dialog was applied;
			// from is built before the copy and to after it.
			if (p.isApplied()) {

				StringKeyUndoAction from = new StringKeyUndoAction(
						getFrameName());

				PropertyContainer pc = p.getProperties();
				toolbarView.getState().getSettings().copyFrom(pc);
				toolbarView.syncControls();
				StringKeyUndoAction to = new StringKeyUndoAction(
						getFrameName());
				UndoManager um = UndoManager.ensureInstance();
				um.addUndoable(from, to);
			}

			// The dialog is destroyed whether or not it was applied.
			p.destroy();
		}

		else if (actionName.equals("Print epx")) {
			toolbarView.subscribe();
		}

		else if (actionName.equals("As Image")) {
			ClipboardHelper.copyComponentImage(toolbarView);
		}

		else if (actionName.equals("As Text")) {
			ClipboardHelper.setString(toolbarView.getSymbol());
		}

		else {
			// Any action name not matched above is handled by the base class.
			super.handleCommand(actionName);
		}
	}

	@Override
	public void onContractEvent(TimeBasis c) {
		toolbarView.setData(c);
	}

	@Override
	public XmlNode createPublishData() {
		return null;
	}

	@Override
	public void onActiveEvent(XmlNode element) {
	}

	@Override
	public void applyMenuFont(int componentType, int fontType, Font font) {
		super.applyMenuFont(componentType, fontType, font);
		toolbarView.changeFont(componentType, fontType, font);
		refresh();
	}

	private void refresh() {

		JPopupMenu menu = getPopupMenu();
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		if (menu == null)
			return;

		if (font == null)
			return;

		// Only direct JMenu and JMenuItem children get the plain default font; items nested inside
		// submenus are not visited.
		for (int i = 0; i < menu.getComponentCount(); i++) {
			Component c = menu.getComponent(i);

			if (c instanceof JMenu || c instanceof JMenuItem)
				c.setFont(font);
		}
	}

	@Override
	protected XmlNode createSubject() {
		// The view state is serialized here, and onInactiveEvent(XmlNode) reads the same form back
		// from the first child of its root.
		return toolbarView.getState().toElement();
	}

	@Override
	protected void onInactiveEvent(XmlNode root) {
		// Expects root to have at least one child, which must be the state element written by
		// createSubject.
		XmlNode document = (XmlNode) root.getChildren().firstElement();
		toolbarView.getState().fromElement(document);
		setupContent();
	}

	@Override
	protected void onPrepare() {
		FontSettings f = toolbarView.getState().getFontAdapter();

		// Returns early when FontUtils reports no change, so tables and font are refreshed only
		// after a real size step.
		if (!FontUtils.increaseFontSize(f))
			return;

		toolbarView.refreshTables();
		toolbarView.applyFont(FontUtils.getEffectiveFont(f));
	}

	@Override
	protected void onUpdate() {
		FontSettings f = toolbarView.getState().getFontAdapter();

		if (!FontUtils.decreaseFontSize(f))
			return;

		toolbarView.refreshTables();
		toolbarView.applyFont(FontUtils.getEffectiveFont(f));
	}

	@Override
	public void initSize(int delta) {

		try {

			// Builds fresh settings from the cached default XML, so only the saved defaults change
			// and not the view's current font.
			AppearanceSettings settings = new AppearanceSettings();
			XmlNode xml = ServiceLocator.getInstance().getCachedResponse(
					"epx_settings_default.xml");

			// With no cached defaults, nothing is saved.
			if (xml == null) {
				return;
			}

			PropertyContainer pc = settings.getSettings();
			pc.setPropertyKind(xml);
			// The value plus delta is clamped, so a default of 12 with delta 30 becomes min(42,36)
			// = 36, and with delta -5 it becomes max(7,9) = 9.
			Property p = pc.getProperty("font size");
			// keep the default font size within 9..36
			p.setValue(Integer.valueOf(Math.max(Math.min(((Integer) p.getValue())
					.intValue()
					+ delta, 36), 9)));
			pc.setProperty("font size", p);
			settings.setSettings(pc);
			settings.saveDefaultSettings();
		}

		catch (Throwable t) {
			// Any exception, such as a font size value that is not an Integer, is reported with
			// this context message and no defaults are saved.
			ErrorReporter
					.report(t, this.getClass(),
							"Epx content pane - save new default font size");
		}
	}
}
