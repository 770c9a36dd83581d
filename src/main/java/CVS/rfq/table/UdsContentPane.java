/*
 * Hosts the user-defined strategies table in a workspace frame and keeps its settings in step with
 * the workspace and themes. beforeLayout creates the live UdsSettings and the HistoryPane before
 * createContentPanel hands out the pane. savedTheme holds an XML snapshot: loadContent fills it
 * from defaults, saveContent and the inactive theme path replace it, and setupContent applies it
 * to the live settings. updateContent and refreshContent send state to the ServiceLocator cache
 * under the settings file name. Theme colors move between UdsTheme and the column model through
 * fillTheme and readTheme.
 */
package CVS.rfq.table;

import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.model.TableSettings;
import CVS.themes.ModuleConfig;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class UdsContentPane extends AbstractContentPane implements
		SettingsListener {

	private UdsSettings theme;
	private HistoryPane pane;

	private XmlNode savedTheme;

	public UdsContentPane(ResourceDescriptor resource, SettingsStore store) {
		super(resource, store);
	}

	@Override
	protected void beforeLayout() {
		// Both objects must exist before createContentPanel, setupContent and the other handlers
		// run, because those use them without null checks.
		theme = new UdsSettings();
		pane = new HistoryPane(this, theme);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		// A failure while releasing the pane or the settings is reported rather than thrown, so
		// super.destroy() still runs.
		try {
			if (pane != null) {
				pane.destroy();
				pane = null;
			}

			if (theme != null) {
				theme.release();
				theme = null;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		super.destroy();
	}

	@Override
	protected JComponent createContentPanel() {
		return pane;
	}

	@Override
	protected void refreshContent() {
		if (savedTheme != null) {
			String key = getSettings().getFileName();
			ServiceLocator.getInstance().sendCachedRequest(key, savedTheme);
		}
	}

	@Override
	protected void updateContent() {
		// The pane's current state is written into the settings first, so the XML sent next
		// matches what is on screen.
		pane.saveState(theme);

		String key = getSettings().getFileName();
		XmlNode rw = theme.toXml();

		ServiceLocator.getInstance().sendCachedRequest(key, rw);
	}

	@Override
	protected void saveContent() {
		String key = getSettings().getFileName();
		// Whatever the cache holds for this file name becomes the snapshot, and it may be null;
		// refreshContent and setupContent skip a null snapshot.
		savedTheme = ServiceLocator.getInstance().getCachedResponse(key);
	}

	@Override
	protected void loadContent() {
		UdsSettings u = UdsSettings.loadDefault();
		savedTheme = u.toXml();
		
		u.release();
	}

	@Override
	protected void setupContent() {
		if (savedTheme != null) {
			theme.loadFromXml(savedTheme);
			pane.applyState(theme);
		}
	}

	@Override
	protected void onInactiveEvent(XmlNode subject) {
		theme.loadFromXml(subject);
		applyTheme(theme);
	}

	@Override
	protected XmlNode createSubject() {
		return theme.toXml();
	}

	@Override
	public void onSettingsChanged(UdsSettings p) {
		UdsSettings.saveDefault(p);
	}

	// ************************************ font changes *************************************** //

	@Override
	protected void onPrepare() {
		TableSettings s = theme.getColumnModel();
		int fontSize = s.getFontSize();
		// Raises the size by one point up to 36: from 36 the new value 37 fails the check and
		// nothing changes.
		fontSize++;
		if (fontSize <= 36) {
			s.setFontSize(fontSize);
			pane.applyFontSize(fontSize);
			return;
		}
	}

	@Override
	protected void onUpdate() {
		TableSettings s = theme.getColumnModel();
		int fontSize = s.getFontSize();
		// Lowers the size by one point down to 9: from 9 the new value 8 fails the check and
		// nothing changes.
		fontSize--;
		if (fontSize >= 9) {
			s.setFontSize(fontSize);
			pane.applyFontSize(fontSize);
			return;
		}
	}

	// ************************************ menu item commands *************************************** //

	@Override
	protected void performAction(String command) {
		if (command.equals("Copy to clipboard")) {
			String s = pane.tableToText();
			ClipboardHelper.setString(s);
		} else if (command.equals("Increase font size")) {
			// The undo pair brackets the font change, with s built before it and d after, and its
			// flags are the reverse of those in the decrease branch.
			FrameVisibilityTask s = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask d = new FrameVisibilityTask(getFrameName(), true);

			UndoManager.ensureInstance().addUndoable(s, d);

		} else if (command.equals("Decrease font size")) {

			FrameVisibilityTask s = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask d = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(s, d);

		} else if (command.equals("Preferences")) {
			// Current pane state is saved into the settings before the dialog reads them.
			pane.saveState(theme);

			UdsPropertiesPanel ppp = new UdsPropertiesPanel(theme, this, pane.getHistoryStore());

			HashMap<String, String> attr = new HashMap<String, String>(1);
			attr.put("frame", getFrameReference().getTitle());
			ppp.setTitle(Messages.getMessage("Properties", "id_frame_properties", attr));

			ppp.showPopupOnTop(this, true);

			// The result is read as soon as showPopupOnTop returns, and u and r are built before
			// and after applying, so the undo pair brackets the change.
			if (ppp.isApplied()) {
				StringKeyUndoAction u = new StringKeyUndoAction(getFrameName());
				applyTheme(ppp.getSettings());
				int fl = ppp.getSettings().getColumnModel().getFontSize();
				pane.applyFontSize(fl);
				StringKeyUndoAction r = new StringKeyUndoAction(getFrameName());
				UndoManager.ensureInstance().addUndoable(u, r);
			}
			ppp.destroy();

		} else if (command.equals("Print")) {
			pane.onShown();
		} else {
			super.performAction(command);
		}

	}

	// ************************************ print & publish *************************************** //

	@Override
	public XmlNode createPublishData() {
		return null;
	}

	@Override
	public void onActiveEvent(XmlNode p) {
	}

	// ************************************ Themes interface *************************************** //

	@Override
	public void applyMenuFont(int leftPos, int maxLetters, Font fnt) {
		super.applyMenuFont(leftPos, maxLetters, fnt);
		pane.updateFontSize(leftPos, maxLetters, fnt);
	}

	@Override
	public ModuleConfig createContentFor(String productName) {
		UdsTheme t = new UdsTheme(productName);
		readTheme(t);
		return t;
	}

	@Override
	protected void onActiveEvent(ModuleConfig config) {
		// Colors go onto a clone, so the live settings change only through applyTheme, which
		// copies the clone in; the clone is released afterwards.
		UdsSettings pg = (UdsSettings) theme.clone();
		fillTheme(config, pg);

		applyTheme(pg);
		pg.release();
	}

	@Override
	protected void onInactiveEvent(ModuleConfig config) {
		// Updates only the stored snapshot and leaves the visible pane alone: colors are laid over
		// savedTheme, or over fresh settings when there is no snapshot, and the result replaces
		// savedTheme.
		UdsSettings pg = new UdsSettings();

		if (savedTheme != null)
			pg.loadFromXml(savedTheme);

		fillTheme(config, pg);

		savedTheme = pg.toXml();
		pg.release();
	}

	private void fillTheme(ModuleConfig config, UdsSettings pg) {
		UdsTheme cfg = (UdsTheme) config;
		TableSettings s = pg.getColumnModel();

		// These column model keys, "evan foreground" included, must match those in readTheme and
		// UdsTheme, or a value is written under one key and read from another.
		s.setSetting("even background",
				cfg.getSetting("Even rows Background").getValue());
		s.setSetting("evan foreground",
				cfg.getSetting("Even rows Foreground").getValue());
		s.setSetting("odd background",
				cfg.getSetting("Odd rows Background").getValue());
		s.setSetting("odd foreground",
				cfg.getSetting("Odd rows Foreground").getValue());

		pg.setGridColor((Color) cfg.getSetting("Table grid Color")
				.getValue());
	}

	private void readTheme(UdsTheme pack) {
		TableSettings s = theme.getColumnModel();

		pack.getSetting("Odd rows Background").setValue(
				s.getSetting("odd background"));
		pack.getSetting("Odd rows Foreground").setValue(
				s.getSetting("odd foreground"));
		pack.getSetting("Even rows Background").setValue(
				s.getSetting("even background"));
		pack.getSetting("Even rows Foreground").setValue(
				s.getSetting("evan foreground"));

		pack.getSetting("Table grid Color").setValue(theme.getGridColor());
	}

	protected void applyTheme(UdsSettings pg) {
		// Copies into the live settings first, then pushes them to the pane and applies the font
		// size separately.
		theme.copyFrom(pg);
		pane.applyState(theme);

		int fontSize = pg.getColumnModel().getFontSize();
		pane.applyFontSize(fontSize);
	}

	// shifts the font size stored in the default settings, kept within 9..36
	@Override
	public void initSize(int delta) {
		try {
			XmlNode defaults = ServiceLocator.getInstance().getCachedResponse("UDS_default.xml");
			if (defaults == null)
				return;

			UdsSettings u = new UdsSettings();
			u.loadFromXml(defaults);
			TableSettings s = u.getColumnModel();
			// Clamps the size to 9..36: 35 with delta 3 gives 38 and is stored as 36, and 10 with
			// delta -4 gives 6 and is stored as 9.
			s.setFontSize(Math.max(Math.min(s.getFontSize() + delta, 36), 9));
			u.setColumnModel(s);
			UdsSettings.saveDefault(u);
			u.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "UDS content pane - save new default font size");
		}
	}

}
