package CVS.contractview;

import CVS.themes.ModuleConfig;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Data Suite content panel.
 * Contains a {@link StrategiesPanel} as the main component and persists its colors and layout.
 */
@SuppressWarnings("serial")
public class DataSuitePanel extends ObservableBase implements UdsCallbacks, InstrumentListener2 {
	/** The wrapped detail panel. */
	StrategiesPanel pane;
	/** Last loaded settings. */
	private XmlNode settings;
	/** Current colors. */
	private DataSuite colors;
	/** Data model. */
	private InstrumentListenerList dataModel;
	/** Listener. */
	private ChainListener2 listener;
	
	/**
	 * @return the wrapped detail pane
	*/
	public StrategiesPanel getPane() {
		return pane;
	}
	
	/**
	 * Constructs a data suite for the given context.
	 * @param descr context descriptor
	*/
	public DataSuitePanel(ResourceDescriptor descr, SettingsStore ower) {
		super(descr, ower);		
	}
	
	/**
	 * Initializes components.
	*/
	@Override
	protected void beforeLayout() {
		super.beforeLayout();
		//listeners
		listener = new ChainListener2(this);
		addFrameListener(listener);
		//model and detail pane
		dataModel = new InstrumentListenerList(); 
		dataModel.addListener(this);
		colors = new DataSuite();
		pane = new StrategiesPanel(this, colors, ColorRole.BACK, dataModel);
		pane.getLeftPanel().addListener(this);
	}
	
	/**
	 * Frees component and model resources.
	*/
	@Override
	public void destroy() {
		//in release, we clear all major references we own
		if(canClose()) return;
		try {
			removeFrameListener(listener);
			if(pane != null) {
				pane.getLeftPanel().removeListener(this);
				pane.destroy();
				pane = null;
			}
			if(colors != null) {
				colors.release(); colors = null;
			}
			if(dataModel != null) {
				dataModel.removeListener(this);
				dataModel.release(); dataModel = null;
			}
		} catch(Throwable t) { ErrorReporter.report(t, getClass()); }
		super.destroy();
	}
	
	/**
	 * Returns the component to display content in
	 * @return the pane
	*/
	@Override
	protected JComponent createContentPanel() {
		return pane;
	}
	
	/**
	 * Saves the last loaded settings to the settings file.
	*/
	@Override
	protected void setupContent() {
		// Nothing is written until settings have been loaded or set; with null settings the save
		// is skipped.
		if(settings != null) {
			String file = getSettings().getFileName();
			ServiceLocator.getInstance().sendCachedRequest(file, settings);
		}
	}
	
	/**
	 * Saves the current colors, the descriptor and the layout of the pane to the settings file.
	*/
	@Override
	protected void saveContent() {
		// Pull the pane's current colors into colors first, so the XML below reflects what is on
		// screen.
		pane.copySettingsTo(colors);
		String file = getSettings().getFileName();
		XmlNode node = colors.toXml();
	      XmlNode descrNode = pane.getSelectionXml();
	      if(descrNode != null) {
		      // updateContent finds the descriptor by this id, so both must use "descr".
		      descrNode.setAttribute("id","descr");
		      node.addChild(descrNode);
	      }
		 XmlNode splitNode = pane.toStrategiesXml();
    	 // The layout node is added only here; createSubject does not include it.
    	 if(splitNode != null) node.addChild(splitNode);
		ServiceLocator.getInstance().sendCachedRequest(file, node);
	}
	
	/**
	 * Returns object settings to persist in a workspace file.
	 * @return settings of the frame content, in XML format
	*/
	@Override
	protected XmlNode createPublishData() {
		return createSubject();
	}
	
	/**
	 *  Loads settings from XML, given by <code>args</code> object, and restores them.
	 *  @param args XML to apply
	*/
	@Override
	protected void onActiveEvent(final XmlNode args) {
		try {
			// Assigned before updateContent, which reads this field.
			settings = args;
			colors.loadXml(args);
			updateContent();
		} catch(Exception e) { ErrorReporter.report(e, getClass()); }
	}
	
	/**
	 * Loads settings from the settings file.
	*/
	@Override
	protected void loadContent() {
		String fileName = getSettings().getFileName();
		settings = ServiceLocator.getInstance().getCachedResponse(fileName);
	}
	
	/**
	 * Copies the given colors into the current ones and applies them to the pane.
	 * @param colors colors to apply
	*/
	protected void setColors(final DataSuite colors) {
		this.colors.copyFrom(colors);
		pane.applySettings(this.colors);
	}
	
	/**
	 * Loads the default settings and resets the layout of the pane.
	*/
	@Override
	protected void refreshContent() {
		settings = ServiceLocator.getInstance().getCachedResponse("DataSuite_default.xml");		
		pane.resetLayout();
	}
	
	/**
	 * Restores the current settings to the pane.
	 * Note, when content pane is created <code>settings</code> are <code>null</code>.
	*/
	@Override
	protected void updateContent() {
		// Defaults are applied first and the loaded colors are applied over them at the end.
		setColors(DataSuite.loadDefault());
		if(settings != null) {
			pane.fromStrategiesXml(settings); //apply layout
			//lookup for the descriptor node
			XmlNode zoomNode = null;
			Vector nodes = settings.getChildren();
			if(nodes != null) {
				for(int i = 0; i < nodes.size(); i++) {
					XmlNode curr = (XmlNode)nodes.elementAt(i);
					String id = curr.getAttribute("id");
					// The first child with id "descr" wins; any later ones stay in settings.
					if(id != null && id.equals("descr")) {
						zoomNode = curr; break;
					}					
				}
			}
			if(zoomNode != null) {
				pane.refreshHeader();
				pane.loadFromXml(zoomNode);
				// The descriptor is removed from settings once loaded, so a later restore of the
				// same settings finds none and shows the hint.
				settings.removeChild(zoomNode);
			} else showSelectInstrumentHint();
			colors.loadXml(settings);
			pane.applySettings(colors);
		} else showSelectInstrumentHint();
	}
	
	/**
	 * Details the current visual settings (color maps) and the descriptor into XML.
	 */
	@Override
	public XmlNode createSubject() {
		// Stays null if any step throws; the error is reported, not rethrown.
		XmlNode node = null;
		try {
			pane.copySettingsTo(colors);
			node = colors.toXml();
		      XmlNode descrNode = pane.getSelectionXml();
		      if(descrNode != null) {
			      descrNode.setAttribute("id","descr");
			      node.addChild(descrNode);
		      }
		} catch(Throwable t) { ErrorReporter.report(t, getClass(), "Save settings to XML"); }
		return node;
	}
	
	/**
	 * Sets the settings.
	 * @param settings the settings to set
	*/
	@Override
	protected void onInactiveEvent(final XmlNode settings) {
		this.settings = settings;		
	}
	
	/**
	 * Applies theme colors.
	 * @param config theme configuration
	*/
	@Override
	protected void onInactiveEvent(final ModuleConfig config) {
		// demo is the same object as colors, not a copy; setColors then copies colors onto itself
		// and reapplies it to the pane.
		final DataSuite demo = colors;
		// Each of these twenty settings must hold a Color, or the cast throws.
		demo.setColor(ThemeColor.HEADER_BG, (Color)config.getSetting("header background").getValue());
		demo.setColor(ThemeColor.HEADER_LABELS, (Color)config.getSetting("header labels").getValue());
		demo.setColor(ThemeColor.HEADER_TITLE, (Color)config.getSetting("header title").getValue());
		demo.setColor(ThemeColor.HEADER_VALUES, (Color)config.getSetting("header values").getValue());
		demo.setColor(ThemeColor.VIEW_BG, (Color)config.getSetting("view background").getValue());
		demo.setColor(ThemeColor.VIEW_LABELS, (Color)config.getSetting("view labels").getValue());
		demo.setColor(ThemeColor.VIEW_NAME, (Color)config.getSetting("view name").getValue());
		demo.setColor(ThemeColor.TABLE_COLUMNS, (Color)config.getSetting("table columns").getValue());
		demo.setColor(ThemeColor.TABLE_DATA, (Color)config.getSetting("table data").getValue());
		demo.setColor(ThemeColor.TABLE_NAME, (Color)config.getSetting("table name").getValue());
		demo.setColor(ThemeColor.TABLE_EVEN_ROW_BG, (Color)config.getSetting("even row background").getValue());
		demo.setColor(ThemeColor.TABLE_ODD_ROW_BG, (Color)config.getSetting("odd row background").getValue());
		demo.setColor(ThemeColor.TABLE_GRID, (Color)config.getSetting("table grid").getValue());
		demo.setColor(ThemeColor.TABLE_STRIKES_BG, (Color)config.getSetting("table strikes").getValue());
		demo.setColor(ThemeColor.DATA_DEFAULT, (Color)config.getSetting("data default").getValue());
		demo.setColor(ThemeColor.DATA_ASK, (Color)config.getSetting("data ask").getValue());
		demo.setColor(ThemeColor.DATA_BID, (Color)config.getSetting("data bid").getValue());
		demo.setColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE, (Color)config.getSetting("data negative net change").getValue());
		demo.setColor(ThemeColor.DATA_POSITIVE_NET_CHANGE, (Color)config.getSetting("data positive net change").getValue());
		demo.setColor(ThemeColor.DATA_STRIKES, (Color)config.getSetting("data strike").getValue());
		setColors(demo);
	}
	
	/**
	 * Applies theme colors.
	 * @param config theme configuration
	*/
	@Override
	protected void onActiveEvent(final ModuleConfig config) {
		// Same twenty keys and the same order as onInactiveEvent; keep both lists in step.
		final DataSuite demo = colors;
		demo.setColor(ThemeColor.HEADER_BG, (Color)config.getSetting("header background").getValue());
		demo.setColor(ThemeColor.HEADER_LABELS, (Color)config.getSetting("header labels").getValue());
		demo.setColor(ThemeColor.HEADER_TITLE, (Color)config.getSetting("header title").getValue());
		demo.setColor(ThemeColor.HEADER_VALUES, (Color)config.getSetting("header values").getValue());
		demo.setColor(ThemeColor.VIEW_BG, (Color)config.getSetting("view background").getValue());
		demo.setColor(ThemeColor.VIEW_LABELS, (Color)config.getSetting("view labels").getValue());
		demo.setColor(ThemeColor.VIEW_NAME, (Color)config.getSetting("view name").getValue());
		demo.setColor(ThemeColor.TABLE_COLUMNS, (Color)config.getSetting("table columns").getValue());
		demo.setColor(ThemeColor.TABLE_DATA, (Color)config.getSetting("table data").getValue());
		demo.setColor(ThemeColor.TABLE_NAME, (Color)config.getSetting("table name").getValue());
		demo.setColor(ThemeColor.TABLE_EVEN_ROW_BG, (Color)config.getSetting("even row background").getValue());
		demo.setColor(ThemeColor.TABLE_ODD_ROW_BG, (Color)config.getSetting("odd row background").getValue());
		demo.setColor(ThemeColor.TABLE_GRID, (Color)config.getSetting("table grid").getValue());
		demo.setColor(ThemeColor.TABLE_STRIKES_BG, (Color)config.getSetting("table strikes").getValue());
		demo.setColor(ThemeColor.DATA_DEFAULT, (Color)config.getSetting("data default").getValue());
		demo.setColor(ThemeColor.DATA_ASK, (Color)config.getSetting("data ask").getValue());
		demo.setColor(ThemeColor.DATA_BID, (Color)config.getSetting("data bid").getValue());
		demo.setColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE, (Color)config.getSetting("data negative net change").getValue());
		demo.setColor(ThemeColor.DATA_POSITIVE_NET_CHANGE, (Color)config.getSetting("data positive net change").getValue());
		demo.setColor(ThemeColor.DATA_STRIKES, (Color)config.getSetting("data strike").getValue());
		setColors(demo);
	}
	
	/**
	 * Sets the time basis for this indicator.
	 * @param tb time basis
	*/
	@Override
	public void onContractEvent(TimeBasis tb) {
		try {
			// Failures are reported, never passed to the caller.
			pane.setDataSource(tb);
		} catch(Exception e) { ErrorReporter.report(e, getClass()); }
	}
	
	/**
	 * Refreshes the size of the pane.
	 */
	@Override
	public void onResized(int x, int y, int w, int h) {
		pane.refreshHeaderText();
	}
	
	/**
	 * Sets the ground and forwards the matching color role to the pane.
	 * @param role
	*/
	@Override
	public void setGround(CVS.workspace.ColorRole role) {
		super.setGround(role);
		// Any ground other than BACK maps to FORE.
		ColorRole outerRole = role == CVS.workspace.ColorRole.BACK ? ColorRole.BACK : ColorRole.FORE;
		pane.setExecutionMode(outerRole);
	}
	
	/**
	 * This viewer DOES react to contract changed events.
	 */
	@Override
	public void onInstrumentChanged(Contract c) {
		notifyContractChangedNoMessage(c); //routing contract messages
	}
	
	/**
	 * @return current instrument
	*/
	@Override
	public Contract getContract() {
		return dataModel.getInstrument();
	}
	
	/**
	 * Notification sent by the action-model.
	 */
	@Override
	protected void onSelectionChanged(final String id, boolean selected) {
		if(id.equals("Build UDS")) {
			UdsBuilder orderSettings = pane.getLeftPanel();
            // Already in the requested state: nothing to do.
            if(orderSettings.isActive() == selected) return;
			if(selected) {
				// Reached only while inactive, so toggling activates the builder.
				orderSettings.toggle();
				return;
			} 
			orderSettings.deactivate();
		}
	}
	
	/**
	 * Handles user actions sent by GUI.
	 * @param id identifier of action to perform
	*/
	@Override
	protected void handleCommand(final String id) {
		switch(id) {
	    	case "Increase Font": increaseFont(); break;
	    	case "Decrease Font": decreaseFont(); break;
	    	case "Preferences": pane.openProperties(); break;
	    	case "Publish": publishSubject(); break;
	    	default: super.handleCommand(id); break;
		}
	}
	
	
	/**
	 * Decreases the font size and registers the undo and redo states.
	 */
	private void decreaseFont() {
		// The undo task is built before the change and the redo task after, with opposite flags;
		// both are registered as one undoable step.
		FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
		onUpdate();
		FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
		UndoManager.ensureInstance().addUndoable(undo, redo);
	}
	
	/**
	 * Increases the font size and registers the undo and redo states.
	 */
	private void increaseFont() {
	 	// Same pattern as decreaseFont with the flags swapped.
	 	FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
		onPrepare();
		FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
		UndoManager.ensureInstance().addUndoable(undo, redo);
	}
	
	/**
	 * @return the master link role
	 */
	@Override
	public LinkRole getStatus() {
		return LinkRole.MASTER;
	}
	
	/**
	 * Selects the Build UDS action.
	*/
	@Override
	public void onReset2() {
		setItemSelected("Build UDS", true);
	}
	
	
	/**
	 * Deselects the Build UDS action.
	 */
	@Override
	public void onStart() {
		setItemSelected("Build UDS", false);
	}
	
	
	/**
	 * Repaints the pane.
	*/
	@Override
	public void onStop() {
		pane.repaint();
	}
	
	/**
	* Delegates to the pane's increaseFontSize().
	*/
	@Override
	public void onPrepare() {
		pane.increaseFontSize();
	}
	
	/**
	* Delegates to the pane's decreaseFontSize().
	*/
	@Override
	public void onUpdate() {
		pane.decreaseFontSize();
	}
	
	/**
	 * Applies specific menu font to this panel; delegates call to content panel.
	 * @param max max index
	 * @param pos current position
	 * @param f the font to apply
	*/
	@Override
	public void applyMenuFont(final int max, final int pos, final Font f) {
		super.applyMenuFont(max, pos, f);
		pane.rescaleFonts(max, pos, f);
	}
	
	/**
	* Stores new default font sizes, shifted by <code>direction</code> and kept between 9 and 36.
	*/
	@Override
	public void initSize(final int direction) {
     try {
	  	XmlNode cached = ServiceLocator.getInstance().getCachedResponse("DataSuite_default.xml");
	  	// Without a cached default nothing is saved.
	  	if(cached == null) return;
	  	DataSuite ds = new DataSuite();
	  	XmlNode look = cached.getChild("data_look"), fonts = look.getChild("data_look_fonts");
	  	if(fonts != null) {
	  		Vector nodes = fonts.getChildren();
	  		for(Iterator iter = nodes.iterator(); iter.hasNext();) {
	  			XmlNode curr = (XmlNode)iter.next();
				String lbl = curr.getAttribute("name");
				ThemeFont font = ThemeFont.fromLabel(ThemeFont.values(), lbl);
				// Font entries whose name matches no ThemeFont are skipped.
				if(font == null) continue;
				String sSize = curr.getAttribute("size");
				// Clamped to 9..36, e.g. size 35 with direction +2 gives 36, size 10 with
				// direction -3 gives 9. A non-numeric size throws and aborts the whole save.
				int size = Math.max(Math.min(Integer.parseInt(sSize) + direction, 36), 9);
				java.awt.Font mine = getFont();
				// Only the size comes from the file; the face and style come from this panel's
				// font.
				ds.setFont(font, CVS.ComponentsV2.FallbackFont.deriveSize(mine, (float)size));
	  		}
	  	}
	  	
       	// Saved even if the fonts node was absent, then with no fonts set.
       	DataSuite.saveDefault(ds);
     } catch(Throwable t) { ErrorReporter.report(t, getClass(), "Data Suite content pane - save new default font size"); }
	}
	
	/**
	 * Shows the hint to select an instrument in the pane.
	*/
	private void showSelectInstrumentHint() {
		String hint = Messages.getMessage("General","id_select_instrument_from_bar_above");
		pane.onMessage(hint);
	}
}
