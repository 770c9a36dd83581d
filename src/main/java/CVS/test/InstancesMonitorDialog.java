/*
 * Shows live per-class instance counts from the given Hashtable in a ClassStatsTable, together
 * with memory figures, a text filter and buttons for saving settings, marking a baseline, running
 * GC and closing. A StatsUpdateTask is attached to the default timer group as a repeating task
 * during construction. The filter is passed on through filterDirty: the constructor, setFilterText
 * and FilterKeyListener set it, and clients read it with isFilterDirty and may reset it with
 * setFilterDirty. All four buttons share one LegQuote fire listener, and onButton dispatches on
 * the button id. The filter text and non-zero column sort states are saved to, and restored from,
 * an XML settings file under the working folder.
 */
package CVS.test;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.util.GcInvoker;
import CVS.util.MemoryTool;
import CVS.util.TimerRegistry;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * This class is an interactive instances counter.
 */
class InstancesMonitorDialog extends PopupContent {

	/**
	 * Settings file path.
	 */
	private static final String settingsFile = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "instances_monitor.xml";
	
	/**
	 * Instances table.
	 */
	ClassStatsTable instanceTable;
	
	/**
	 * Instances (source data).
	 */
	private Hashtable instances;
	
	/**
	 * Filter field.
	 */
	private JTextField filterField;
	
	/**
	 * Dirty flag. Clients poll it to pick up
	 * filter changes.
	 */
	private boolean filterDirty;
	
	/**
	 * Memory used panel.
	 */
	KiloCountLabel memUsedPanel;
	
	/**
	 * Memory allocated panel.
	 */
	KiloCountLabel memAllocatedPanel;
	
	/**
	 * Diff used panel.
	 */
	KiloCountLabel diffUsedPanel;
	
	/**
	 * Diff allocated panel.
	 */
	KiloCountLabel diffAllocatedPanel;
	
	/**
	 * Total memory recorded by the last Mark; it stays zero until Mark is first pressed.
	 */
	long markUsed;
	
	/**
	 * Free memory recorded by the last Mark; it stays zero until Mark is first pressed.
	 */
	long markAllocated;
	
	/**
	 * The repeating refresh task, attached to the default timer group in the constructor.
	 */
	private StatsUpdateTask refreshTask;
	
	private LegQuote actionListener3;
	
	/**
	 * Creates this panel.
	 * @param instances source data.
	 */
	public InstancesMonitorDialog (Hashtable instances) {
		markUsed = 0;
		markAllocated = 0;
		try {
			// Switches the process-wide Swing look and feel to the system one; any failure is
			// swallowed and the current look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Throwable tex) {}
		this.instances = instances;
		// Starts dirty so the first poll applies the initial filter text.
		filterDirty = true;
		// "cvs." is the default filter; loadSettings replaces it when a saved filter exists.
		filterField = new JTextField ("cvs.");
		actionListener3 = new LegQuote(this);
		memUsedPanel = new KiloCountLabel ("mem. used");
		memAllocatedPanel = new KiloCountLabel ("mem. allocated");
		diffUsedPanel = new KiloCountLabel ("diff used");
		diffAllocatedPanel = new KiloCountLabel ("diff allocated");
		// buildUi must run before loadSettings, because loadSettings writes into the filter field
		// and into the sort states of the table that buildUi creates.
		buildUi ();
		loadSettings ();
		refreshTask = new StatsUpdateTask (this);
		// Refreshing starts only once the UI and settings are in place; 0 and 1500 are the start
		// and repeat values given to attachRepeating.
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, 0L, 1500L);
		setResizable(true);
	}
	
	private void buildUi () {
		// The table receives the same Hashtable kept in instances, plus this dialog.
		instanceTable = new ClassStatsTable (instances, this);
		Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 12f, FontStyle.STYLE_PLAIN);
		instanceTable.setFont(font);
		instanceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane pane = new JScrollPane (instanceTable);
		// Fixes the table's preferred viewport at 450 by 250 pixels so the dialog opens at a
		// usable size.
		pane.setPreferredSize(new Dimension (450, 250));
		// create buttons
		JPanel buttons = new JPanel ();
		buttons.setLayout(new BoxLayout (buttons, BoxLayout.X_AXIS));
		BevelButton saveButton = new BevelButton ("Save");
		saveButton.setText("Save");
		saveButton.setToolTipText("save settings");
		saveButton.addFireListener(actionListener3);
		BevelButton markButton = new BevelButton ("Mark");
		markButton.setText("Mark");
		markButton.setToolTipText("mark current instance count");
		markButton.addFireListener(actionListener3);
		BevelButton gcButton = new BevelButton ("Run GC");
		gcButton.setText("Run GC");
		gcButton.setToolTipText("run garbage collector");
		gcButton.addFireListener(actionListener3);
		BevelButton closeButton = new BevelButton ("Close");
		closeButton.setText("Close");
		closeButton.setToolTipText("close dialog");
		closeButton.addFireListener(actionListener3);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(saveButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(markButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(gcButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(closeButton);
		buttons.add(Box.createHorizontalGlue());
		// add filter component
		Dimension labelSize = new Dimension (60, 25);
		filterField.setToolTipText("type here a filter for the instances");
		// The filter field's preferred, minimum and maximum sizes all share its preferred height,
		// so the vertical BoxLayout cannot stretch it; widths keep their defaults.
		int w = filterField.getPreferredSize().width;
		int h = filterField.getPreferredSize().height;
		filterField.setPreferredSize(new Dimension (w, h));
		w = filterField.getMinimumSize().width;
		filterField.setMinimumSize(new Dimension (w, h));
		w = filterField.getMaximumSize().width;
		filterField.setMaximumSize(new Dimension (w, h));
		filterField.addKeyListener(new FilterKeyListener(this));
		JLabel fLabel = new JLabel ("Filter :");
		fLabel.setMinimumSize(labelSize);
		fLabel.setMaximumSize(labelSize);
		fLabel.setPreferredSize(labelSize);
		JPanel container = new JPanel ();
		// The filter row container gets the same height lock, based on the field's height, so the
		// row stays a single line tall when the dialog is resized.
		w = container.getPreferredSize().width;
		h = filterField.getPreferredSize().height;
		container.setPreferredSize(new Dimension (w, h));
		w = container.getMinimumSize().width;
		container.setMinimumSize(new Dimension (w, h));
		w = container.getMaximumSize().width;
		container.setMaximumSize(new Dimension (w, h));
		container.setLayout(new BoxLayout (container, BoxLayout.X_AXIS));
		container.add(Box.createHorizontalStrut(2));
		container.add(fLabel);
		container.add(Box.createHorizontalStrut(2));
		container.add(filterField);
		container.add(Box.createHorizontalGlue());
		// create memory panel
		JPanel memPanel = new JPanel ();
		memPanel.setBorder(BorderFactory.createTitledBorder("Memory"));
		memPanel.setLayout(new GridLayout (2, 2));
		memPanel.add(memUsedPanel);
		memPanel.add(memAllocatedPanel);
		memPanel.add(diffUsedPanel);
		memPanel.add(diffAllocatedPanel);
		// The memory panel is pinned to 60 pixels high in all three sizes, so only the table
		// absorbs extra vertical space.
		memPanel.setPreferredSize(new Dimension (memPanel.getPreferredSize().width, 60));
		memPanel.setMinimumSize(new Dimension (memPanel.getMinimumSize().width, 60));
		memPanel.setMaximumSize(new Dimension (memPanel.getMaximumSize().width, 60));
		// Components stack top to bottom: table, memory panel, filter row, then buttons, separated
		// by struts.
		setLayout(new BoxLayout (this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(0));
		add(pane);
		add(Box.createVerticalStrut(0));
		add(memPanel);
		add(Box.createVerticalStrut(0));
		add(container);
		add(Box.createVerticalStrut(5));
		add(buttons);
		add(Box.createVerticalStrut(5));
	}
	
	/**
	 * Handles button clicks.
	 * @param id button ID.
	 */
	void onButton (String id) {
		// The ids compared here are the strings passed to the BevelButton constructors.
		if (id.equals("Save")) {
			saveSettings ();
		}
		else
		if (id.equals("Run GC")) {
			GcInvoker.runGc();
		}
		else
		if (id.equals("Mark")) {
			// Mark runs GC first so the recorded memory figures and per-class counts leave out
			// collectable objects, then stores total and free memory and saves the current counts
			// as the baseline.
			GcInvoker.runGc();
			long mem = MemoryTool.getTotalMemory();
			markUsed = mem;
			mem = MemoryTool.getFreeMemory();
			markAllocated = mem;
			((ClassStatsTableModel) instanceTable.getModel()).savePreviousCounts(instances);
		}
		else
		if (id.equals("Close")) {
			// Close goes through handleClose instead of disposing directly.
			handleClose();
		}
	}
	
	/**
	 * Sets the filter text.
	 * @param text filter text.
	 */
	private void setFilterText (String text) {
		filterField.setText(text);
		// setText from code fires no key events, so FilterKeyListener would miss the change; the
		// flag is set here instead.
		filterDirty = true;
	}
	
	/**
	 * Returns the filter text. This is a shortcut to 
	 * {@link JTextComponent#getText()} method.
	 * @return filter text.
	 */
	protected String getFilter () {
		return filterField.getText();
	}
	
	/**
	 * Returns the dirty state of the filter. This is a client
	 * polling method.
	 * @return true if the filter has changed, false otherwise.
	 */
	protected boolean isFilterDirty () {
		return filterDirty;
	}
	
	/**
	 * Sets the dirty flag for the filter.
	 * @param dirty new flag.
	 */
	protected void setFilterDirty (boolean dirty) {
		filterDirty = dirty;
	}
	
	/**
	 * Saves the panel settings.
	 */
	private void saveSettings () {
		// The filter is always written, but a sort state is written only when it is non-zero, so
		// an absent attribute means zero on load.
		XmlNode root = new XmlNode ("settings");
		String filter = getFilter();
		root.setAttribute("filter", filter);
		if (instanceTable.getNameSortState() != 0) {
			root.setAttribute("class name sort strategy", "" + instanceTable.getNameSortState());
		}
		if (instanceTable.getInstancesSortState() != 0) {
			root.setAttribute("instances sort strategy", "" + instanceTable.getInstancesSortState());
		}
		if (instanceTable.getDiffSortState() != 0) {
			root.setAttribute("diff sort strategy", "" + instanceTable.getDiffSortState());
		}
		XmlFile file = new XmlFile (settingsFile);
		file.save(root);
	}
	
	/**
	 * Loads this panel settings (if any).
	 */
	private void loadSettings () {
		// When load returns null, the defaults set in the constructor stay in place.
		XmlFile file = new XmlFile (settingsFile);
		XmlNode root = file.load();
		if (root == null) {
			return;
		}
		String key = "filter";
		String value = root.getAttribute(key);
		if (value != null) {
			setFilterText (value);
		}
		key = "class name sort strategy";
		value = root.getAttribute(key);
		if (value != null) {
			// Sort values must be integer text: Integer.parseInt throws on anything else, and the
			// exception escapes loadSettings and the constructor.
			int strategy = Integer.parseInt(value);
			instanceTable.setNameSortState(strategy);
		}
		key = "instances sort strategy";
		value = root.getAttribute(key);
		if (value != null) {
			int strategy = Integer.parseInt(value);
			instanceTable.setInstancesSortState(strategy);
		}
		key = "diff sort strategy";
		value = root.getAttribute(key);
		if (value != null) {
			int strategy = Integer.parseInt(value);
			instanceTable.setDiffSortState(strategy);
		}
	}
}
