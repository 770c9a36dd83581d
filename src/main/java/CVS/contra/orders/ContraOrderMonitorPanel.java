package CVS.contra.orders;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.ColorRole;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.cache.TextLayer;
import CVS.xml.XmlNode;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.G.filter.manager.FilterException;
import app.filter.dialog.FilterTableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Component panel for the contra order message displays
 */
public class ContraOrderMonitorPanel extends ObservableBase implements FilterHeaderVersionListener {
	private OrderTable table;
	private ContraOrdersModel tableModel;
	private OrderTableHeader filterStore;
	/**
	 * Live settings for this frame. applySettings copies into this object rather than replacing
	 * it, so the table built with it keeps seeing current values.
	 */
	private ContraTableSettings settings16;
	/**
	 * Settings XML waiting to be applied. loadContent, saveContent and applyThemeXml fill it,
	 * setupContent applies it, and refreshContent writes it back.
	 */
	private XmlNode savedSettings;
	private FilterTableHeader tableHeader;
	private JScrollPane scrollPane;

	public ContraOrderMonitorPanel(ResourceDescriptor resources, SettingsStore store) {
		super(resources, store);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();

		// Each part is null-checked and its field cleared, so parts already released, or never
		// created, are skipped. Failures are reported, not thrown.
		try {
			scrollPane = null;
			// release the table
			if (table != null) 	{
				table.dispose();
				table = null;
			}

			// release the data structure
			if (filterStore != null) {
				filterStore.clear();
				filterStore = null;
			}

			// release the table model
			if (tableModel != null) {
				tableModel.release();
				tableModel = null;
			}

			if (settings16 != null) {
				settings16.release();
				settings16 = null;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
	
	/**
	 * This method gets called just before layout is called
	 * (allows derived classes to perform special initialization)
	 */
	@Override
	protected void beforeLayout() {
		super.beforeLayout();

		// Order matters: the table needs the settings, model and filter store, and refresh()
		// installs the filter header on the finished table. All of it must exist before
		// createContentPanel wraps the table.
		settings16 = new ContraTableSettings();

		// create our table model
		filterStore = new OrderTableHeader();
		tableModel = new ContraOrdersModel(filterStore);
		table = new OrderTable(tableModel, filterStore, settings16);
		refresh();
	}

	/**
	 * Asks the derived class to create the content panel
	 *
	 * @return the subclasses content panel
	 */
	@Override
	protected JComponent createContentPanel() {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout());
		// 20 and 30 are the Swing constants for showing the vertical and horizontal scroll bars
		// only as needed.
		scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		panel.add(scrollPane, "Center");
		return panel;
	}

	/**
	 * Asks the derived class to initialize the contents.
	 */
	@Override
	protected void setupContent() {
		try {
			// With no saved settings nothing is applied, and the values created in beforeLayout
			// stay in effect.
			XmlNode node = savedSettings;
			if (node != null) {
				settings16.loadSettings(node);
	
				// load the filters
				XmlNode fnode = node.getChild("filters");
				if (fnode != null) {
					String filters = fnode.getValue();
					try {
						// A missing value and the literal "none" both mean no filter. A bad filter
						// expression is reported, and the rest of the settings are still applied.
						tableModel.getDataSet().applyExpression((filters == null) ? "" : (filters.equals("none")) ? "" : filters);
					} catch (FilterException e) {
						ErrorReporter.report(e, getClass());
					}
				}
	
				Object settings = null;
	
				applySettings(settings16);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - apply settings");
		}
	}

	/**
	 * Asks the derived class to load the content
	 */
	@Override
	protected void loadContent() {
		try {
			// load the default settings
			ContraTableSettings settings = ContraTableSettings.loadDefault();
			savedSettings = settings.toSettings();
			settings.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - load default settings");
		}
	}

	/**
	 * Loads the saved settings for this frame
	 */
	@Override
	protected void saveContent() {
		try {
			// load the settings for this frame
			String moduleName = getSettings().getFileName();
			savedSettings = ServiceLocator.getInstance().getCachedResponse(moduleName);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - load settings");
		}
	}

	/**
	 * Asks the derived class to update content
	 */
	@Override
	protected void updateContent() {
		try {
			// Harvests the on-screen column widths first, so the saved XML reflects resizing.
			table.saveSettings(settings16.getColumnWidths());
			settings16.copyFrom(settings16);

			// save settings for this frame
			String moduleName = getSettings().getFileName();
			XmlNode node = settings16.toSettings();
			// Filter text travels as a "filters" child, which setupContent reads back.
			node.addChild(getFiltersElement());
			ServiceLocator.getInstance().sendCachedRequest(moduleName, node);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - save settings");
		}
	}

	/**
	 * Assembles and returns the &lt;filters&gt; Xml element
	 *
	 * @return the &lt;filters&gt; Xml element
	 */
	public XmlNode getFiltersElement() {
		XmlNode filters = new XmlNode("filters");
		// CDATA keeps markup characters in filter expressions intact through the XML round trip.
		filters.setCdata(tableModel.getDataSet().getExpression());
		return filters;
	}

	/**
	 * Asks the derived class to refresh content
	 */
	@Override
	protected void refreshContent() {
		try {
			// Writes back settings that were loaded but not yet applied, under the same file-name
			// key that updateContent uses.
			XmlNode saved = savedSettings;
			if (saved != null) {
				// save settings for this frame
				String moduleName = getSettings().getFileName();
				ServiceLocator.getInstance().sendCachedRequest(moduleName, saved);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - save unapplied settings");
		}
	}

	/**
	 * Instructs the derived class to create the data to publish
	 *
	 * @return the data fragment to publish
	 */
	@Override
	public XmlNode createPublishData() {
		return null;
	}

	/**
	 * Called when this frame is active and has just published an event.
	 *
	 * @param node the published event
	 */
	@Override
	public void onActiveEvent(XmlNode node) {
		// nothing to handle
	}

	/**
	 * Asks the derived class to apply the given xml content to
	 * the given theme config
	 */
	@Override
	protected void onInactiveEvent(ModuleConfig config) {
		try {
			// Works on a temporary object, so only savedSettings changes and the live settings do
			// not. config must be a ContraOrderTheme, or the cast throws and is reported.
			ContraTableSettings settings = new ContraTableSettings();
	
			// load a copy of our passed in settings onto the theme table
			// (in case any other settings have been changed)
			if (savedSettings != null)
				settings.loadSettings(savedSettings);
	
			// since we're applying a theme, we only want to override
			// the colors
			settings.loadColors((ContraOrderTheme) config);
	
			// convert the settings back into xml
			savedSettings = settings.toSettings();
			settings.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - apply theme to XML");
		}
	}

	/**
	 * Asks the derived class to apply the given theme config
	 */
	@Override
	protected void onActiveEvent(ModuleConfig config) {
		try {
			ContraOrderTheme theme = (ContraOrderTheme) config;
	
			// clone copy of our current settings
			ContraTableSettings settings = (ContraTableSettings) settings16.clone();
			settings.loadColors(theme);
			applySettings(settings);
	
			// save as the default settings
			ContraTableSettings.saveDefault(settings);
	
			settings.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - apply theme");
		}
	}

	/**
	 * Create suitable theme content for the given theme name --
	 */
	@Override
	protected ModuleConfig createContentFor(String themeName) {
		ContraOrderTheme result = new ContraOrderTheme(themeName);
		settings16.saveColors(result);
		return result;
	}

	/**
	 * Increases the font size by one, up to 36
	 */
	@Override
	public void onPrepare() {
		// The value from getPreferredWidth, stored back by setRowGap, is used as the font size. At
		// exactly 36 nothing changes; otherwise it grows by one, e.g. 12 becomes 13.
		int val = settings16.getPreferredWidth();
		if (val == 36) return;
		settings16.setRowGap(val + 1);
		applyFontSize(val + 1);
	}
	
	/**
	 * Decreases the font size by one, down to 9
	 */
	@Override
	public void onUpdate() { 		
		// At exactly 9 nothing changes; otherwise it shrinks by one, e.g. 12 becomes 11.
		int val = settings16.getPreferredWidth();
		if (val == 9) 			
			return;
		
		settings16.setRowGap(val - 1);
		applyFontSize(val - 1);
	}  	
	
	private void applyFontSize(int val) {
		// Rows take the size through setFontSize. The header needs its own plain font derived from
		// the frame font.
		Font f = FontFactory.deriveFontBySizeAndStyle(getFont(), val, FontStyle.STYLE_PLAIN);
		table.setFontSize(val);
		table.getTableHeader().setFont(f);
	}

	/**
	 * Applies a new menu font
	 */
	@Override
	public void applyMenuFont(int oldSize, int newSize, Font newFont) {
		// Nothing to do when neither the size nor the family changed.
		if ((oldSize == newSize) && FontFactory.isSameFamily(newFont, getFont()))
			return;

		// Shifts the table size by the menu's change, then clamps it. For example, a table at 12
		// with the menu going from 10 to 12 gives 14.
		int rowHeight = FontFactory.clampFontSize(settings16.getPreferredWidth() + (newSize - oldSize));
		settings16.setRowGap(rowHeight);
		// Must come before applyFontSize, which derives the header font from getFont().
		setFont(newFont);
		applyFontSize(rowHeight);
	}

	/**
	 * Helper method to apply the default settings present
	 * in the table settings--will apply the settings passed
	 * to our specific table elements.
	 *
	 * @param settings the table settings to apply (cannot be null)
	 */
	protected void applySettings(ContraTableSettings settings) {
		try {
			// copy the new
			settings16.copyFrom(settings);
	
			tableModel.addColumnModelListener(settings.getColumnWidths());
	
			// reflect the settings into the table
			table.applySettings(settings.getColumnWidths());
			// Row height is the font size plus 5 pixels, e.g. 12 gives 17.
			table.setRowHeight(table.getFontSize() + 5);
	
			Color gridColor = settings.getColor("Table Grid Color");
			table.setGridColor(gridColor);
	
			int val = settings.getPreferredWidth();
			// The header here is built from the default plain font, not from the frame font as in
			// applyFontSize.
			Font f = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), val);
			table.getTableHeader().setFont(f);
	
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - load given settings");
		}
	}

	/**
	 * Helper method to harvest current settings from our table
	 * into the given settings and copy them into our settings
	 *
	 * @param settings the settings to fill
	 */
	private void saveSettings(ContraTableSettings settings) {
		try {
			// save the current column widths
			tableModel.removeColumnModelListener(settings.getColumnWidths());
			table.saveSettings(settings.getColumnWidths());
	
			settings16.copyFrom(settings);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - save to settings");
		}
	}

	/**
	 * Handles context pane menu selections
	 *
	 * @param command the command to process
	 */
	@Override
	protected void performAction(String command) {
		if (command.equals("Preferences")) {
			// ensure that we have the latest settings before we present
			saveSettings(settings16);
	
			ButtonActionListener listener = new ButtonActionListener(settings16, filterStore);
			HashMap params = new HashMap(1);
			params.put("frame", getFrameReference().getTitle());
			listener.setTitle(Messages.getMessage("Properties", "id_frame_properties", params));
			listener.show(this, true);
			// The undo snapshot is taken before applying and the redo snapshot after, so the undo
			// manager can step between the two states.
			if (listener.isConfirmed()) {
				// get the undo action for the frame's current state
				StringKeyUndoAction undo = new StringKeyUndoAction(getFrameName());
	
				// apply the new settings
				applySettings(listener.getResult());
	
				// undo block
				StringKeyUndoAction redo = new StringKeyUndoAction(getFrameName());
				UndoManager.getInstance().addUndoable(undo, redo);
			}
	
			// The dialog is destroyed whether it was confirmed or cancelled.
			listener.destroy();
		} else if (command.equals("Increase Font")) { 
			// get the undo action for the frame's current state
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
	
			// The Decrease Font branch uses the same undo/redo pair with the flags swapped.
			onPrepare();
	
			// undo block
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.getInstance().addUndoable(undo, redo);
		} else if (command.equals("Decrease Font")) { 
			// get the undo action for the frame's current state
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
	
			onUpdate();
	
			// undo block
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.getInstance().addUndoable(undo, redo);
		} else
			super.performAction(command);
	}

	/**
	 * Creates the subject to send to flipcard(s) to interact with
	 */
	@Override
	protected XmlNode createSubject() {
		// The subject is the full live settings XML, the same form that onInactiveEvent loads
		// back.
		return settings16.toSettings();
	}

	/**
	 * Occurs when a the subject has been passed to us
	 */
	@Override
	protected void onInactiveEvent(XmlNode subject) {
		settings16.loadSettings(subject);
		applySettings(settings16);
	}

	/**
	 * Sets which ground the panel is
	 *
	 * @param ici the Ground to activate
	 */
	@Override
	public void setGround(ColorRole ici) {
		try {
			super.setGround(ici);
	
			// tableModel is null until beforeLayout runs, so only the base class is updated before
			// then.
			if (tableModel != null) {
				// Any role other than FORE maps to the back text layer.
				TextLayer layer = (ici == ColorRole.FORE) ? TextLayer.FORE : TextLayer.BACK;
				tableModel.setTextLayer(layer);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - set ground");
		}
	}

	/**
	 * This method will be called once we are visible
	 */
	@Override
	protected void onFirstPaint() {
		super.onFirstPaint();
		// Reapplies the current ground now that the model exists, so the text layer matches it.
		setGround(getGround());
	}

	/**
	 * Changes the default font size by the given direction, kept between 9 and 36.
	 *
	 * @param direction +1 --&gt; increase, -1 --&gt; decrease
	 */
	@Override
	public void initSize(int direction) {
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			XmlNode default_ = locator.getCachedResponse("COM_default.xml");
			// Edits the stored defaults, not this frame. With no cached default nothing changes.
			if (default_ == null) return;
	
			ContraTableSettings settings = new ContraTableSettings();
			settings.loadSettings(default_);
	           // Clamped to 9..36: for example, 36 + 1 stays 36 and 9 - 1 stays 9.
	           settings.setRowGap(Math.max(Math.min(settings.getPreferredWidth() + direction, 36), 9));
			ContraTableSettings.saveDefault(settings);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Contra Order Monitor content pane - save new default font size");
		}
	}

	private void refresh() {
		if (tableHeader != null)
			tableHeader.clear();

		tableHeader = FilterHeaderSettings.getInstance().installTableHeader(table, tableModel.getDataSet(), this);
		table.setTableHeader(tableHeader);
		tableHeader.setFont(table.getFont());

		// Re-adding the table to its viewport makes Swing place the new header in the scroll pane.
		// Before createContentPanel there is no ancestor, so this step is skipped.
		Container parent = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
		if (parent != null) {
			parent.remove(table);
			((JScrollPane) parent).setViewportView(table);
			parent.revalidate();
		}
	}

	@Override
	public void filterTableHeaderVersionChanged() {
		// Swing components are touched only on the event thread. Off it, the call reposts itself
		// and runs refresh there.
		if (SwingUtils.isOnEventThread())
			refresh();
		else
			SwingUtils.invokeLater(new Runnable() {
				public void run() {
					filterTableHeaderVersionChanged();
				}
			});
	}
}
