/*
 * Hosts a block-trades window that owns a BlockTradesSettings model and a FilterPanel view,
 * copying values between them with view.saveSettings and view.setSettings. Persisted state travels
 * as XML: createPublishData serializes the settings plus the view's description, filters and
 * macros, savedNode keeps that XML between lifecycle steps, and setupContent unpacks it again,
 * rewriting legacy column names in filter text. Theme colors flow both ways through
 * applyThemeColors and applyColorsToSettings. performAction dispatches menu actions and records
 * undo steps around font and preference changes.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.model.TableSettings;
import CVS.M.undo.StringKeyUndoAction;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class BlockTradesModule extends AbstractContentPane implements BlockTradesCallback {

	private BlockTradesSettings settings;
	/**
	 * Last XML snapshot of this window; filled by saveContent, loadContent, onInactiveEvent and
	 * onActiveEvent(XmlNode), and read by refreshContent, setupContent and onInactiveEvent.
	 */
	private XmlNode savedNode;
	private FilterPanel view;

	public BlockTradesModule(ResourceDescriptor resource, SettingsStore store) {
		super(resource, store);
		// view is created in beforeLayout, so this line depends on the superclass constructor
		// having already called it; since the field has no initializer, Java does not reset it
		// after super returns.
		view.attach();
	}

	@Override
	protected void beforeLayout() {
		settings = new BlockTradesSettings();
		view = new FilterPanel(this, settings);
	}

	@Override
	public void dispose() {
		// When canClose() returns true the method returns before any teardown, and the view and
		// settings stay alive.
		if (canClose())
			return;

		super.dispose();

		// The view is detached before it is disposed, and each field is nulled so that a second
		// call skips objects already released; any failure is reported rather than thrown.
		try {
			if (view != null) {
				view.detach();
				view.dispose();
				view = null;
			}

			if (settings != null) {
				settings.release();
				settings = null;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	@Override
	protected JComponent createContentPanel() {
		return view;
	}

	@Override
	protected void refreshContent() {
		// Sends the stored snapshot back to the server cache under this window's file name; with
		// no snapshot, nothing is sent.
		XmlNode savedSettings = savedNode;
		if (null != savedSettings) {
			String fileName = getSettings().getFileName();
			ServerAPI.getInstance().sendCachedRequest(fileName, savedSettings);
		}
	}

	@Override
	protected void updateContent() {
		String fileName = getSettings().getFileName();
		ServerAPI.getInstance().sendCachedRequest(fileName, createPublishData());
	}

	@Override
	protected void saveContent() {
		String fileName = getSettings().getFileName();
		savedNode = ServerAPI.getInstance().getCachedSetting(fileName);
	}

	protected void applySettings(BlockTradesSettings settings) {
		// Values are copied into the owned settings object, so the caller keeps ownership of its
		// argument and may release it afterwards.
		this.settings.copyFrom(settings);
		view.setSettings(this.settings);
	}

	@Override
	protected void loadContent() {
		BlockTradesSettings w = BlockTradesSettings.loadDefault();

		savedNode = w.toXml();
		w.release();
	}

	@Override
	protected void setupContent() {
		XmlNode savedNode = this.savedNode;
		if (null != savedNode) {
			XmlNode descriptionNode = null;
			// Searches for the child with id "descr" that createPublishData attaches; only the
			// first match is used.
			Vector list = savedNode.getChildren();
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					XmlNode node = (XmlNode) list.elementAt(i);
					String attr = node.getAttribute("id");

					if (null != attr && attr.equals("descr")) {
						// Restore description, remove this node
						descriptionNode = node;
						break;
					}
				}
			}

			if (null != descriptionNode) {
				view.setState(descriptionNode);
				// The description is removed before loadFromXml so the settings model never sees
				// it; this changes savedNode itself.
				savedNode.removeChild(descriptionNode);
			}

			settings.loadFromXml(savedNode);

			// Presets for macros
			XmlNode macroSet = savedNode.getChild("filter_macros");
			if (null != macroSet) {
				// Legacy files store the old column names, so each macro value is rewritten before
				// the shortcuts reach the view.
				if (settings.isLegacy()) {
					handleEvent(macroSet);
				}

				view.setShortcuts(macroSet);
			}

			// Filters
			XmlNode filterSet = savedNode.getChild("filters");
			if (null != filterSet) {

				// Old filter settings: replace the "Contract" column names with "Instrument"
				if (settings.isLegacy()) {
					String ff = filterSet.getValue();
					// For example, "[Contract] > 5" becomes "[Instrument] > 5"; a null or empty
					// filter becomes null.
					String newStr = isToggleAction(ff);
					filterSet.setCdata(newStr);
				}

				view.setFilterText(filterSet.getValue());
			}

			Object nextUid = null;
			view.setSettings(settings);
		}
	}

	private void handleEvent(XmlNode macroSet) {
		try {
			XmlNode filterShortcutNode = macroSet.getChild("filter_shortcuts");
			// If filter_shortcuts or a child's value node is missing, the exception is caught
			// below and reported, and values not yet visited stay unchanged.
			Vector<XmlNode> nodes = filterShortcutNode.getChildren();
			nodes.forEach((XmlNode n) -> {
				XmlNode val = n.getChild("value");
				String newStr = isToggleAction(val.getValue());
				val.setCdata(newStr);
			});
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "BT - Patch the old column names in XML node for macro filters");
		}
	}

	// Replaces old column names with the new ones in a filter string.
	private String isToggleAction(String filterStr) {
		// Null or empty input yields null rather than the input itself.
		if (null == filterStr || filterStr.isEmpty()) {
			return null;
		}
		if (hasNoBrackets(filterStr)) {
			return filterStr;
		}
		String newFilerString = "";
		try {
			// Each pass copies everything up to the next '[' after the current ']' and trims that
			// prefix away. For "[Contract] > 5 and [Price] < 3", the first pass emits
			// "[Instrument] > 5 and " and leaves "[Price] < 3"; the second pass keeps that text as
			// it is, giving "[Instrument] > 5 and [Price] < 3".
			while (filterStr.indexOf("[") >= 0) {
				int startTag = filterStr.indexOf("[") + 1;
				int endTag = filterStr.indexOf("]", startTag);
				// nextTag is -1 when no further bracket follows; that selects copying to the end
				// and sets filterStr to "", which ends the loop.
				int nextTag = filterStr.indexOf("[", endTag);
				String nameStr = filterStr.substring(startTag, endTag);
				if (isOldColumnName(nameStr)) {
					String iconStr = updateActionIcon(nameStr);
					newFilerString += filterStr.substring(0, startTag) + iconStr + (nextTag > 0 ? filterStr.substring(endTag, nextTag) : filterStr.substring(endTag, filterStr.length()));
				} else {
					// keep this segment unchanged
					newFilerString += (nextTag > 0 ? filterStr.substring(0, nextTag) : filterStr.substring(0, filterStr.length()));
				}
				filterStr = (nextTag > 0 ? filterStr.substring(nextTag, filterStr.length()) : "");
			}
		} catch (Throwable e) {
			// An unmatched '[' makes endTag -1 and substring throw; the error is reported and only
			// the text rebuilt up to that point is returned.
			ErrorReporter.report(e, getClass(), "BT - Patch old column names in filterStr");
		}
		return newFilerString;
	}

	private boolean isOldColumnName(String nameTag) {
		if (null == nameTag) {
			return false;
		}
		// Matching is exact and case-sensitive, so a name such as "contract" is left alone.
		return nameTag.equals("Contract") || nameTag.equals("contract description");
	}

	private boolean hasNoBrackets(String filterStr) {
		if (null == filterStr) {
			return false;
		}
		return filterStr.indexOf("[") < 0;
	}

	private String updateActionIcon(String nameStr) {
		if (null == nameStr || nameStr.isEmpty()) {
			return null;
		}
		switch (nameStr) {
			case "Contract":
				return "Instrument";
			case "contract description":
				return "Instrument Description";
			default:
				return nameStr;
		}
	}

	@Override
	public void applyToAll(BlockTradesSettings newSettings) {

		// Every window of frame type "Block Trades", this one included, receives the same
		// settings; a failure in one window is reported and the loop goes on.
		ObjectListView windows = CVSModulesFactory.getInstance().getWorkspaceInfo();
		for (int i = 0; i < windows.size(); i++) {
			AbstractContentPane bar = (AbstractContentPane) windows.get(i);
			if (bar.getFrameType().equals("Block Trades")) {
				try {
					((BlockTradesModule) bar).applySettings(newSettings);
				} catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "apply settings to all BT contents");
				}
			}
		}

	}

	@Override
	public void saveAsDefault(BlockTradesSettings newSettings) {
		BlockTradesSettings.saveDefault(newSettings);
	}

	@Override
	protected void onActiveEvent(ModuleConfig themeSettings) {
		// Works on a clone so the theme colors are merged before applySettings copies them into
		// the owned settings; the clone is then released.
		BlockTradesSettings settings = (BlockTradesSettings) this.settings.clone();

		applyThemeColors(themeSettings, settings);
		applySettings(settings);

		settings.release();
	}

	@Override
	protected void onInactiveEvent(ModuleConfig themeSettings) {
		// An inactive window leaves its view alone: the colors are merged into the stored snapshot
		// instead, starting from defaults when there is no snapshot.
		BlockTradesSettings settings = new BlockTradesSettings();

		// Start from the saved configuration if available
		if (savedNode != null) {
			settings.loadFromXml(savedNode);
		}

		applyThemeColors(themeSettings, settings);

		// Store the result as the saved node
		savedNode = settings.toXml();
		settings.release();
	}

	private void applyThemeColors(ModuleConfig themeSettings, BlockTradesSettings settings) {
		BlockTradesTheme theme = (BlockTradesTheme) themeSettings;
		// These column keys must match applyColorsToSettings and BlockTradesTheme.save and saveTo
		// exactly, or the colors will not round-trip.
		TableSettings col = settings.getColumns();

		// Set colors on the column settings
		col.setSetting("even background", theme.getSetting("Even rows Background").getValue());
		col.setSetting("evan foreground", theme.getSetting("Even rows Foreground").getValue());
		col.setSetting("odd background", theme.getSetting("Odd rows Background").getValue());
		col.setSetting("odd foreground", theme.getSetting("Odd rows Foreground").getValue());

		// Set grid color
		settings.getTableSettings().getGridColor().setValue(theme.getSetting("Table grid color").getValue());
	}

	@Override
	public ModuleConfig createContentFor(String category) {
		// The new theme is seeded from this window's current colors, the inverse of
		// applyThemeColors.
		BlockTradesTheme theme = new BlockTradesTheme(category);
		applyColorsToSettings(theme);
		return theme;
	}

	private void applyColorsToSettings(BlockTradesTheme theme) {
		TableSettings col = settings.getColumns();

		theme.getSetting("Odd rows Background").setValue(col.getSetting("odd background"));
		theme.getSetting("Odd rows Foreground").setValue(col.getSetting("odd foreground"));
		theme.getSetting("Even rows Background").setValue(col.getSetting("even background"));
		theme.getSetting("Even rows Foreground").setValue(col.getSetting("evan foreground"));
		theme.getSetting("Table grid color").setValue(settings.getTableSettings().getGridColor().getValue());
	}

	@Override
	protected void performAction(String action) {
		if (action.equals("Copy to clipboard")) {
			view.copySelection();
		} else if (action.equals("Increase font size")) {
			// The undo state is captured before the font change and the redo state after it, and
			// both go to the shared UndoManager as one step.
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(undo, redo);
		} else if (action.equals("Decrease font size")) {
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(undo, redo);
		} else if (action.equals("Preferences")) {
			// The on-screen state is flushed into settings first, so the dialog opens with what is
			// shown.
			view.saveSettings(settings);

			BlockTradesPanel panel = new BlockTradesPanel(settings, this, view.getHeaderModel());
			HashMap map = new HashMap(1);
			map.put("frame", getFrameReference().getTitle());
			panel.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
			panel.showAtComponent(this, true);

			// Only an applied dialog changes settings, with undo captured before applySettings and
			// redo after it; the dialog is disposed either way.
			if (panel.isApplied()) {
				StringKeyUndoAction undo = new StringKeyUndoAction(getFrameName());
				applySettings(panel.getSettings());

				StringKeyUndoAction redo = new StringKeyUndoAction(getFrameName());
				UndoManager.ensureInstance().addUndoable(undo, redo);
			}

			panel.dispose();
		} else if (action.equals("Print")) {
			view.refresh();
		} else if (action.equals("Live Link to Excel")) {
			view.startExport();
		} else if (action.equals("Publish")) {
			dispatchFrameEvent();
		} else {
			super.performAction(action);
		}
	}

	@Override
	public void onContractEvent(TimeBasis e) {
		if (null != view) {
			view.update(e);
		}
	}

	@Override
	public XmlNode createPublishData() {
		// Returns null if the failure happens before toXml, or a partly filled node if it happens
		// later.
		XmlNode node = null;
		try {
			view.saveSettings(settings);

			node = settings.toXml();
			XmlNode descriptionNode = view.getState();

			if (null != descriptionNode) {
				// The "descr" id is what lets setupContent find this node and strip it again.
				descriptionNode.setAttribute("id", "descr");
				node.addChild(descriptionNode);
			}

			node.addChild(view.getFilters());
			node.addChild(view.getMacros());

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Save settings to XML");
		}
		return node;
	}

	@Override
	public void onActiveEvent(XmlNode oNode) {
		savedNode = oNode;
	}

	@Override
	public void applyMenuFont(int style, int size, Font font) {
		super.applyMenuFont(style, size, font);
		view.updateFont(style, size, font);
	}

	@Override
	protected XmlNode createSubject() {
		return settings.toXml();
	}

	@Override
	protected void onInactiveEvent(XmlNode oNode) {
		// applySettings here copies settings onto itself, so what it actually does is push the
		// loaded values to the view.
		settings.loadFromXml(oNode);
		applySettings(settings);
	}

	@Override
	protected void onPrepare() {
		// The view is flushed into settings first, and it is refreshed only when FontUtils returns
		// true.
		view.saveSettings(settings);
		if (!FontUtils.increaseFontSize(settings.getTablePeer())) {
			return;
		}

		view.setSettings(settings);
	}

	@Override
	protected void onUpdate() {
		view.saveSettings(settings);
		if (!FontUtils.decreaseFontSize(settings.getTablePeer())) {
			return;
		}

		view.setSettings(settings);
	}

	@Override
	public void initSize(int deltaSize) {
		try {
			// Changes the stored default, not this window; when no default is cached, nothing
			// happens.
			XmlNode node = ServerAPI.getInstance().getCachedSetting("BT_default.xml");
			if (node == null) {
				return;
			}
			BlockTradesSettings settings = new BlockTradesSettings();
			settings.loadFromXml(node);
			TableSettings col = settings.getColumns();
			// Clamp the default font size to 9..36
			col.setFontSize(Integer.valueOf(Math.max(Math.min(col.getFontSize() + deltaSize, 36), 9)));
			settings.setColumns(col);
			BlockTradesSettings.saveDefault(settings);
			settings.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "BT content pane - save new default font size");
		}
	}

}
