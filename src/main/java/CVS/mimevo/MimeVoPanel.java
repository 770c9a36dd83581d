/*
 * Workspace frame that hosts one spread matrix grid next to a UDS builder panel. beforeLayout
 * creates the builder and subscribes to price-mode changes. createContentPanel places the builder
 * west and the matrix center and attaches a PanelListener. Most other methods act on the matrix's
 * settings object, moving it to and from XML in the ServiceLocator cache under the frame's
 * settings file name. That order is required, since createContentPanel reads the toolbar and
 * nearly every later method reads matrixControl; destroy stops the updater, disposes the models
 * and drops each subscription.
 */
package CVS.mimevo;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectListView;
import CVS.modules.spreadmatrix.ui.SpreadMatrixContentPanel;
import CVS.mimevo2.MimeVoPage;
import CVS.app.spreadmatrix.view.refresh.BlotterRefreshListener;
import CVS.modules.spreadmatrix.runtime.update.Updater;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.contract.Contract;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;

public class MimeVoPanel extends ObservableBase implements PriceModeListener, SettingsListener, UdsCallbacks {
	/**
	 * Last contract reported through onSettingsChanged; it starts null and is what getContract
	 * returns.
	 */
	private Contract settingsSource;
	private SpreadMatrixManager matrixControl;
	private UdsBuilder toolbar;
	private PanelListener listener;
	public MimeVoPanel(ResourceDescriptor descriptor, SettingsStore paramSettingsStore) {
		super(descriptor, paramSettingsStore);
	}
	@Override
	protected void beforeLayout() {
		super.beforeLayout();
		try {
			toolbar = new UdsBuilder();
			toolbar.addListener(this);
			PriceConverter.getState().addListener(this);			
		} catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "SM - init local members");
		}
	}

	@Override
	protected JComponent createContentPanel() {
		ComponentPanel result = new ComponentPanel();
		result.setLayout(new BorderLayout());
		result.add(toolbar.getPanel(), BorderLayout.WEST);
		// The matrix is created only once, so a repeated layout pass reuses it and only re-binds
		// the builder as its client settings.
		if(this.matrixControl == null) {
			this.matrixControl = SpreadMatrixManager.create();
			this.matrixControl.setParentWindow(this);
			this.matrixControl.setSettingsListener(this);
		}
		this.matrixControl.setClientSettings(toolbar);
		result.add(this.matrixControl.getGridModel().getRootPane(), BorderLayout.CENTER);
		// The listener is kept in a field so destroy can remove the same instance.
		this.listener = new PanelListener(this);
		addListener(this.listener);
		return result;
	}
	
	
	@Override
	public void destroy() {
		if(this.canClose()) {
			return;
		}
		super.destroy();
		// Teardown is wrapped so a failing step is reported instead of thrown; steps after the
		// failure are skipped.
		try {
			if(this.matrixControl != null) {
				Updater updater = this.matrixControl.getUpdater();		
				if(updater != null) {
					updater.stop();
				}			
				BlotterRefreshListener refresher = this.matrixControl.getContentHelper();
				if(refresher != null) {
					refresher.unregister();
				}
				this.matrixControl.getMatrixViewModel().dispose();
				this.matrixControl.getGridModel().dispose();
			}
			this.removeListener(this.listener);
			this.listener = null;
			this.toolbar.removeListener(this);
			this.toolbar.release();
			PriceConverter.getState().removeListener(this);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	public SpreadMatrixContentPanel getMatrixView() {
		return this.matrixControl.getContentPane();
	}
	public void applySettings(MimeVoSettings settings) {			
		// These four values belong to this frame, not to the incoming settings. They are saved
		// before copyFrom and written back after it, so applying a default with other symbols
		// keeps this grid's vertical and horizontal symbols.
		String horzSymbol = this.matrixControl.getSettings().getHorizontalSymbol();
		String vertSymbol = this.matrixControl.getSettings().getVerticalSymbol();
		boolean arithmetical = this.matrixControl.getSettings().isArithmetical();
		boolean exTraded = this.matrixControl.getSettings().isExchangeTraded();
		this.matrixControl.getSettings().copyFrom(settings);
		this.matrixControl.getSettings().setHorizontalSymbol(horzSymbol);
		this.matrixControl.getSettings().setVerticalSymbol(vertSymbol);
		this.matrixControl.getSettings().setArithmetical(arithmetical);
		this.matrixControl.getSettings().setExchangeTraded(exTraded);
		this.setupContent();
	}
	/**
	 * Create or refresh the GUI of the display.  Will be invoked either 
	 * as a result of loading the settings or updating them.
	 * **/
	@Override
	protected void setupContent() {
		try {
			// Font size is applied before refreshGui, and setProperty takes the vertical symbol
			// first, then the horizontal one.
			this.matrixControl.setBaseFontSize((float) this.matrixControl.getSettings().getFontSize());
			this.matrixControl.refreshGui();
			this.matrixControl.setProperty(this.matrixControl.getSettings().getVerticalSymbol(), this.matrixControl.getSettings().getHorizontalSymbol());
		} catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "SM - apply settings");
		}
		
	}	
	@Override
	protected void onActiveEvent(ModuleConfig cfg) {
		// Only a ColorScheme is accepted here; any other ModuleConfig throws ClassCastException.
		ColorScheme cs = (ColorScheme) cfg;
		this.matrixControl.applySnapshot(cs);
	}
	@Override
	protected void onInactiveEvent(ModuleConfig cfg) {
	}
	
	@Override
	protected void loadContent() {
		this.matrixControl.loadSettings();
	}

	final void reapplySettings() {
		try {
			// matrixControl is null until createContentPanel has run, so a frame attach before
			// layout does nothing.
			if(this.matrixControl != null) {
				this.setupContent();
			}
		} catch(Exception e) {
			ErrorReporter.report(e, this.getClass());
		}
	}
	@Override
	public ModuleConfig createContentFor(String themeName) {
		// Themes for this frame are snapshots taken from the matrix under the given name.
		return this.matrixControl.createSnapshot(themeName);
	}

    @Override
    protected void saveContent() {    	
    	ResourceDescriptor rd = this.getSettings();        
    	// Reads the cached XML stored under the settings file name into the matrix settings, the
    	// opposite direction to updateContent.
    	XmlNode settingsXml = ServiceLocator.getInstance().getCachedResponse(rd.getFileName());
    	this.matrixControl.getSettings().loadFromXml(settingsXml);
	}
	@Override
	protected void updateContent() {
		String contentID = this.getSettings().getFileName();
		// Publishes the current matrix settings as XML to the cache under the same file name that
		// saveContent reads.
		XmlNode settings = this.createPublishData();		
		ServiceLocator.getInstance().sendCachedRequest(contentID, settings);
	}


    @Override
    protected void refreshContent() {
        try {            
            XmlNode settings = this.createPublishData();
            // Unlike updateContent, this skips a null XML and reports any failure instead of
            // throwing.
            if(settings != null) {
                String id = this.getSettings().getFileName();
                ServiceLocator.getInstance().sendCachedRequest(id, settings);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Spread Matrix - Save unapplied settings");
        }   
	}


	@Override
	protected void handleCommand(String actionId) {
		if(actionId.equals("Increase font size")) {
			// Each font change is recorded in the undo manager as a pair of frame visibility tasks
			// for this frame, with the flags swapped between increase and decrease.
			FrameVisibilityTask oldStateTask = new FrameVisibilityTask(this.getFrameName(), false);
			this.onPrepare();
			FrameVisibilityTask newStateTask = new FrameVisibilityTask(this.getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(oldStateTask, newStateTask);
		} else if(actionId.equals("Decrease font size")) {
			FrameVisibilityTask oldStateTask = new FrameVisibilityTask(this.getFrameName(), true);
			this.onUpdate();
			FrameVisibilityTask newStateTask = new FrameVisibilityTask(this.getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(oldStateTask, newStateTask);
		} else if(actionId.endsWith("Preferences")) {
			this.matrixControl.showProperties();
		} else if(actionId.equals("Copy to clipboard")) {
			this.matrixControl.copySelection();
		} else if(actionId.equals("Selection mode")) {
			this.matrixControl.refreshContentPane();
		} else if(actionId.equals("Publish")) {
            this.dispatchFrameEvent(); 
        } else {
			super.handleCommand(actionId);
		}
	}
	@Override
	public void applyMenuFont(int style, int size, Font font) {
		super.applyMenuFont(style, size, font);
		this.matrixControl.adjustFont(style, size, font);
	}

	@Override
	public void setGround(ColorRole colorRole) {
		super.setGround(colorRole);
		// Only a foreground change rebuilds the matrix GUI; other roles are left to the
		// superclass.
		if(colorRole == ColorRole.FORE) {
			this.matrixControl.refreshGui();
		}
	}
	@Override
	public ObjectListView getDefaultSelection() {
		// Assumes the grid model is a MimeVoPage; any other model throws ClassCastException.
		return ((MimeVoPage) this.matrixControl.getGridModel()).getContentView();
	}
	
	@Override
	public XmlNode createPublishData() {	
		// The publish data, the createSubject output and the XML sent by updateContent are all the
		// same matrix settings XML.
		return this.matrixControl.getSettings().toXml();
	}
	@Override
	protected void onActiveEvent(XmlNode node) {
		try {
			// Loads the XML without calling setupContent, so the grid is not refreshed here;
			// onInactiveEvent does both.
			this.matrixControl.getSettings().loadFromXml(node);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Load settings from XML");
		}
	}

	@Override
	public void onSettingsChanged(Contract tc) {
		// Reference comparison: only a different Contract object, or the first non-null one,
		// triggers the notification.
		if(this.settingsSource == tc) {
			return;
		}
		this.settingsSource = tc;
		this.notifyContractChangedNoMessage(tc);
	}
	@Override
	public Contract getContract() {
		return this.settingsSource;
	}
	@Override
	protected XmlNode createSubject() {
		return this.matrixControl.getSettings().toXml();
	}
	@Override
	protected void onInactiveEvent(XmlNode node) {
		this.matrixControl.getSettings().loadFromXml(node);
		this.setupContent();
	}

	@Override
	protected void onPrepare() {
		this.matrixControl.increaseFontSize();
	}
	@Override
	protected void onUpdate() {
		this.matrixControl.decreaseFontSize();
	}

	@Override
	public void onReset2() {
		// onReset2 and onStart mirror the builder state onto the Build UDS action's checked flag.
		this.getActionModel().setActionChecked("Build UDS", true);
	}
	@Override
	public void onStart() {
		this.getActionModel().setActionChecked("Build UDS", false);
	}
	@Override
	public void onStop() {
		this.matrixControl.getGridModel().getRootPane().repaint();
	}
	@Override
	protected void onSelectionChanged(String command, boolean selected) {
		if(command.equals("Build UDS")) {
			// Returns when the builder already matches the requested state, so a repeated
			// selection does not toggle it back.
			if (this.toolbar.isActive() == selected) {
				return;
			}
			if (selected) {
				this.toolbar.toggle();
			} else {
				this.toolbar.deactivate();
			}			
		} else {
			super.onSelectionChanged(command, selected);
		}
	}
	@Override
	public void modeChanged(boolean b) {
		// Any price display mode change resets the whole matrix view model, whatever the flag.
		this.matrixControl.getMatrixViewModel().resetAll();
	}
	@Override
	public void initSize(int scale) {
		try {
			// Adjusts the stored default font size, not this frame's; nothing happens when no
			// cached default exists.
			XmlNode xml = ServiceLocator.getInstance().getCachedResponse("MimeVo_default.xml");
			if (xml == null) {
				return;
			}
			MimeVoSettings settings = new MimeVoSettings();
			settings.loadFromXml(xml);			
			// now update the font size
			PropertyContainer content = settings.getSettings();
			Property prop = content.getProperty("Font Size");
			// Adds scale and clamps to 9..36, so 34 + 4 gives 36 and 10 - 3 gives 9. A non-Integer
			// value throws and is reported below.
			prop.setValue(Integer.valueOf(Math.max(Math.min(((Integer) prop.getValue()).intValue() + scale, 36),9)));
			content.setProperty("Font Size", prop);
			settings.setSettings(content);
			MimeVoSettings.saveDefault(settings);
		} catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Spread Matrix content pane - save new default font size");
		}		
	}

}
