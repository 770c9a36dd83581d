package CVS.contentpanes.positions.monitor;

import CVS.colors.ColorSettings;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.contentpanes.CVSModulesFactory;
import CVS.order.columns.OrderSnapshot;
import CVS.positions.monitor.OpmContentPane;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Workspace content pane of the orders and positions monitor: it owns the monitor settings, hosts
 * the OpmContentPane built on them, loads and saves them under the frame's file name, and passes
 * frame actions, themes and font changes to the content.
 */
public class OrdersPositionsFrame extends AbstractContentPane
{
	/**
	 * Created lazily in createContentPanel, which the base constructor calls before the field
	 * initialisers of this class run, so neither field has an initialiser.
	 */
	protected OrdersAndPositionsMonitorSettings monitorSettings;
	protected OpmContentPane content;

	/**
	 * True when the loaded settings predate the V5 format, whose user filter still holds column
	 * names instead of column ids.
	 */
	private boolean translatedFilters;

	public OrdersPositionsFrame(ResourceDescriptor rd, CVSModulesFactory factory)
	{
		super(rd, factory);
	}

	@Override
	protected JComponent createContentPanel()
	{
		// Settings are created once and reused; the content pane is rebuilt on every call.
		if (monitorSettings == null)
		{
			monitorSettings = new OrdersAndPositionsMonitorSettings();
		}
		content = new OpmContentPane(this, monitorSettings, false);
		return content;
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		super.destroy();

		try
		{
			if (content != null)
			{
				content.destroy();
				content = null;
			}
			if (monitorSettings != null)
			{
				monitorSettings.release();
				monitorSettings = null;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - release frame");
		}
	}

	public OrdersAndPositionsMonitorSettings getMonitorSettings()
	{
		return monitorSettings;
	}

	public OpmContentPane getContent()
	{
		return content;
	}

	/**
	 * The title the workspace shows for this frame, or the pane title while it has no frame.
	 */
	public String getFrameTitle()
	{
		if (getFrameReference() != null)
			return getFrameReference().getTitle();
		return getTitle2();
	}

	public boolean hasTranslatedFilters()
	{
		return translatedFilters;
	}

	/**
	 * Snapshot of the monitor's rows and column filters, for the cache dump.
	 */
	public OrderSnapshot getToolbarModel()
	{
		return content == null ? null : content.createSnapshot();
	}

	public void setMenuActionEnabled(String key, boolean enabled)
	{
		updateActionEnabled(key, enabled);
	}

	public void setToolbarActionEnabled(String key, boolean enabled)
	{
		updateToolBarState(key, enabled);
	}

	/**
	 * Adds the frame's own menu items to the content's popup and shows it at the mouse pointer.
	 */
	public void showPopup(JPopupMenu popup)
	{
		contributePopupMenu(popup);
		PointerInfo pointer = MouseInfo.getPointerInfo();
		Point p = pointer == null ? new Point(0, 0) : pointer.getLocation();
		if (pointer != null)
			SwingUtilities.convertPointFromScreen(p, this);
		popup.show(this, p.x, p.y);
	}

	/**
	 * Settings applied from the properties dialog of another frame ("Apply to All").
	 */
	public void onActiveEvent(OrdersAndPositionsMonitorSettings settings)
	{
		try
		{
			if (content != null)
				content.applyFrom(settings);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - apply settings of another frame");
		}
	}

	/**
	 * Loads the default settings for a new frame.
	 */
	@Override
	protected void loadContent()
	{
		try
		{
			monitorSettings.reloadSettings();
			translatedFilters = monitorSettings.needsV5Upgrade();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - load default settings");
		}
	}

	/**
	 * Loads the saved settings for this frame.
	 */
	@Override
	protected void saveContent()
	{
		try
		{
			monitorSettings.loadSettings(getSettings().getFileName());
			translatedFilters = monitorSettings.needsV5Upgrade();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - load settings");
		}
	}

	/**
	 * Applies the loaded settings to the content.
	 */
	@Override
	protected void setupContent()
	{
		try
		{
			content.applySettings();
			// From here on the settings hold the filter in the current form.
			translatedFilters = false;
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - apply settings");
		}
	}

	/**
	 * Harvests the view state into the settings and saves them for this frame.
	 */
	@Override
	protected void updateContent()
	{
		try
		{
			content.saveSettings();
			monitorSettings.saveSettings(getSettings().getFileName());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - save settings");
		}
	}

	/**
	 * Writes the settings as they are held, without reading the view, for this frame.
	 */
	@Override
	protected void refreshContent()
	{
		try
		{
			monitorSettings.saveSettings(getSettings().getFileName());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - save unapplied settings");
		}
	}

	@Override
	protected XmlNode createPublishData()
	{
		// the monitor publishes nothing
		return null;
	}

	@Override
	protected void onActiveEvent(XmlNode subject)
	{
		// nothing to handle
	}

	/**
	 * Lays the theme over the held settings without touching the view.
	 */
	@Override
	protected void onInactiveEvent(ModuleConfig config)
	{
		try
		{
			monitorSettings.applyTheme((ColorSettings) config);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - apply theme to settings");
		}
	}

	@Override
	protected void onActiveEvent(ModuleConfig config)
	{
		content.applyTheme((ColorSettings) config);
	}

	@Override
	protected ModuleConfig createContentFor(String themeName)
	{
		return content.createThemeProperties(themeName);
	}

	@Override
	public void setGround(ColorRole ground)
	{
		super.setGround(ground);
		// null until createContentPanel has run
		if (content != null && ground != null)
			content.setColorRole(ground);
	}

	@Override
	protected void handleCommand(String key)
	{
		try
		{
			if (key.equals("Preferences"))
			{
				content.editProperties();
			}
			else if (key.equals("Increase Font"))
			{
				FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
				content.increaseFontSize();
				FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
				UndoManager.getInstance().addUndoable(undo, redo);
			}
			else if (key.equals("Decrease Font"))
			{
				FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
				content.decreaseFontSize();
				FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
				UndoManager.getInstance().addUndoable(undo, redo);
			}
			else if (key.equals("Export to Excel File"))
			{
				content.exportToExcel();
			}
			else if (key.equals("Copy to clipboard"))
			{
				content.copyToClipboard();
			}
			else if (key.equals("Contract Details"))
			{
				content.viewContractDetails();
			}
			else if (key.equals("Trades summary for the current account"))
			{
				content.showTradesSummary(null);
			}
			else if (key.equals("Trades recap for the current account"))
			{
				content.showTradesRecap(null);
			}
			else if (key.equals("Open positions for the current account"))
			{
				content.showOpenPositions(null);
			}
			else
			{
				super.handleCommand(key);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - action " + key);
		}
	}

	/**
	 * Changes the stored default font size by the given step, kept between 9 and 36.
	 *
	 * @param step the height increase / decrease in pts
	 */
	@Override
	public void initSize(int step)
	{
		try
		{
			OrdersAndPositionsMonitorSettings config = new OrdersAndPositionsMonitorSettings();

			// Edits the stored defaults, not this frame; with no default file nothing changes.
			if (ServiceLocator.getInstance().getCachedResponse(config.getDefaultSettingsFileName()) == null)
				return;

			config.reloadSettings();

			PropertyContainer pc = config.getSettings();
			Property property = pc.getProperty("Font Size");
			int size = ((Integer) property.getValue()).intValue() + step;
			property.setValue(Integer.valueOf(Math.max(Math.min(size, 36), 9)));

			config.saveCurrentSettings();
			config.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM content pane - save new default font size");
		}
	}
}
