/*
 * Hosts the tabbed quote pages view: a CloseAndMaxTabbedPane of QuotesPanel pages looked up by tab
 * title, with a UDS toolbar on the west side of a content panel. beforeLayout creates the
 * settings, listeners and helpers, and createContentPanel builds the components. setupContent
 * queues the page build onto the event thread. Preference, theme, font and price mode changes all
 * go through applyPreferences, which pushes one font to the toolbar and tabs and the settings to
 * each open panel. saveTabState writes tab order and the active page back into the settings before
 * they are saved, published or edited.
 */
package CVS.quotes.ui;

import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.themes.ModuleConfig;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.uds.ui.UdsCallbacks;
import CVS.util.ClipboardHelper;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.KeyStrokes;
import CVS.workspace.LinkRole;
import CVS.workspace.ObservableBase;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Registers with the PriceConverter state for price mode changes and with the toolbar for UDS
 * callbacks; dispose undoes both registrations.
 */
public class QuotesPagesPane extends ObservableBase implements PriceModeListener, UdsCallbacks {

	/**
	 * Owner of the page settings; preferences is the property container it returns, held as a live
	 * reference and overwritten by copyFrom in applyPreferences.
	 */
	QuotesPageSettings settings;
	CVS.properties.PropertyContainer preferences;

	CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane tabbedPane;
	
	CVS.uds.ui.UdsBuilder toolbar;
	
	private javax.swing.JPanel contentPanel;
	
	
    /**
     * Quote provider whose subscriptions follow the selected tab; dispose releases it and sets it
     * to null.
     */
    FrontQuoteProvider painter;
    
    /**
     * Table font source; its font is compared with the table font model to detect whether a change
     * altered the font.
     */
    TextMetrics fontSource;
    
    /**
     * Switched on or off from the "Enable Highlight" preference on every applyPreferences; dispose
     * cancels it.
     */
    RepaintScheduler highlighter;
    
    /** true while setting up/selecting tabs */
    boolean updatingSelection;
    
    /**
     * Maps each tab title to its QuotesPanel; every lookup goes through getTitleAt, so each tab
     * title is expected to have an entry here.
     */
    Hashtable tabsByName;
    
    /**
     * Last seen value of the "Use alternate layout" preference; onPropertyChanged compares against
     * it so a rebuild is queued only on a real change.
     */
    private boolean alternateLayout;
    
    ModelListener modelListener; 
    
    private TabChangeListener tabChangeListener;
    
    private PreferencesListener settingsListener;
    
    public QuotesPagesPane(CVS.workspace.ResourceDescriptor descriptor,
			SettingsStore settingsStore) {
		super(descriptor, settingsStore);
	}

	@Override
	public void beforeLayout() {
		// Every helper used later is created here, so dispose, applyPreferences and the command
		// handlers rely on this method having run first.
		super.beforeLayout();
		
		this.settingsListener = new PreferencesListener(this);
		this.tabChangeListener = new TabChangeListener(this);
		this.tabsByName = new Hashtable();
		this.settings = new QuotesPageSettings();
		this.preferences = this.settings.getSettings();
		// Throws if the property is missing or is not a Boolean; later changes to it arrive
		// through onPropertyChanged.
		this.alternateLayout = ((Boolean)this.preferences.getProperty("Use alternate layout").getValue()).booleanValue();
		this.painter = new FrontQuoteProvider();
		this.highlighter = new RepaintScheduler();
		this.fontSource = new TextMetrics(this.settings);
		
		this.contentPanel = new javax.swing.JPanel();
		this.tabbedPane = new CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane(true,3);
		// The listener is removed again in dispose so the settings stop calling back into a
		// disposed pane.
		this.preferences.addChangeListener(this.settingsListener);
		
		this.modelListener = new ModelListener(this);
		// Price mode changes are then delivered to modeChanged; dispose removes this listener
		// first.
		PriceConverter.getState().addListener(this); 
	}

	@Override
	public void dispose() {
		// When canClose returns true the pane counts as already closed, so a repeated dispose does
		// nothing.
		if (canClose()) { //already closed
			return;
		}
		// Teardown order: external callbacks first, then panels, tabs, toolbar and settings; any
		// failure is reported and super.dispose still runs.
		try {
			PriceConverter.getState().removeListener(this);
			this.modelListener = null;
			
			this.highlighter.cancelSafely();
			if (this.painter!=null) {
				this.painter.release();
				this.painter = null;
			}

			// Each panel is disposed before the map is cleared; clearing first would drop the
			// panels without releasing them.
			Enumeration enumeration = this.tabsByName.elements();
			while (enumeration.hasMoreElements()) {
				QuotesPanel panel = (QuotesPanel)enumeration.nextElement();
				panel.dispose();
			}
			this.tabsByName.clear();
			
			if (this.tabbedPane!=null) {
				this.tabbedPane.removeChangeListener(this.tabChangeListener);
				this.tabbedPane.removeAll();
				this.tabbedPane = null;
			}
			
			this.toolbar.removeListener(this);
			this.toolbar.release();

			if (this.contentPanel!=null) {
				this.contentPanel.removeAll();
			}
			
			this.preferences.removeChangeListener(this.settingsListener);
			this.settings.release();
			
			this.fontSource = null;
		} catch (Throwable error) {
			CVS.util.ErrorReporter.report(error, this.getClass());
		}
		super.dispose();
	}
	
	@Override
	protected JComponent createContentPanel() {
		// Fills contentPanel before handing it to the framework.
		refresh();
		return contentPanel;
	}
	
	/**
	 * Tabs go in the centre and a new UDS toolbar at the west. The tabs use the plain-style
	 * variant of the table font, while the toolbar keeps the effective font with its style. The
	 * tab change listener is attached last, after the tabs are configured.
	 */
	private void refresh() {
		tabbedPane.setScrollButtonsVisible(false);
		tabbedPane.setTabLayoutVisible(false);

		java.awt.Font font = CVS.ComponentsV2.font.FontUtils.getEffectiveFont(settings.getTableModel());
		java.awt.Font tabFont = FontFactory.deriveFontByStyle(font,FontStyle.STYLE_PLAIN); //tabs use the plain variant
		
		tabbedPane.setFont(tabFont);
		tabbedPane.setTabFont(tabFont);
		
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tabbedPane,BorderLayout.CENTER);
		toolbar = new CVS.uds.ui.UdsBuilder();
		toolbar.addListener(this);
		toolbar.setFont(font);
		contentPanel.add(toolbar.getPanel(),BorderLayout.WEST);
		tabbedPane.addChangeListener(tabChangeListener);
	}

	@Override
	protected void handleCommand(String command) {
		// Commands are matched by exact string. "Go to tab 1" to "Go to tab 10" map to zero-based
		// indices, so "Go to tab 10" (bound to Alt+0) selects index 9.
		if (command.equals("Go to next tab")) {
		    tabbedPane.selectNextTab();
		} else if (command.equals("Go to previous tab")) {
		    tabbedPane.selectPreviousTab();
		} else if (command.equals("Go to tab 1")) {
		    tabbedPane.setSelectedIndex(0);	
		} else if (command.equals("Go to tab 2")) {
		    tabbedPane.setSelectedIndex(1);
		} else if (command.equals("Go to tab 3")) {
		    tabbedPane.setSelectedIndex(2);
		} else if (command.equals("Go to tab 4")) {
		    tabbedPane.setSelectedIndex(3);
		} else if (command.equals("Go to tab 5")) {
		    tabbedPane.setSelectedIndex(4);
		} else if (command.equals("Go to tab 6")) {
		    tabbedPane.setSelectedIndex(5);
		} else if (command.equals("Go to tab 7")) {
		    tabbedPane.setSelectedIndex(6);
		} else if (command.equals("Go to tab 8")) {
		    tabbedPane.setSelectedIndex(7);
		} else if (command.equals("Go to tab 9")) {
		    tabbedPane.setSelectedIndex(8);
		} else if (command.equals("Go to tab 10")) {
		    tabbedPane.setSelectedIndex(9);		
		} else if (command.equals("Increase font size")) {
			// Each font size step is recorded as one undoable pair of FrameVisibilityTask states
			// taken before and after the change; increase and decrease use opposite flags.
			FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(),false);
			onPrepare();
			FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(),true);
			UndoManager.ensureInstance().addUndoable(before,after);
		        		        
		} else if (command.equals("Decrease font size")) {
			FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(),true);
			onUpdate();
			FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(),false);
			UndoManager.ensureInstance().addUndoable(before,after);
		        	                        
        } else if (command.equals("Preferences")) {
		        	
            // Tab order and the active page are stored first so the dialog works on current
            // settings.
            saveTabState();
            
			QuotesPreferencesPanel dialog = new QuotesPreferencesPanel(this.settings);
			HashMap map = new HashMap(1);
			map.put("frame", getFrameReference().getTitle()); 
			dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", map)); //$NON-NLS-1$
			dialog.showPopupOnTop(this,true);
			// Nothing is applied or recorded for undo unless the dialog reports changes.
			if (dialog.isDirty()) {
				// Snapshots keyed by frame name are taken before and after applying, giving one
				// undo step per confirmed dialog.
				StringKeyUndoAction undoBefore = new StringKeyUndoAction(getFrameName());
				CVS.properties.PropertyContainer prefs = dialog.getProperties();
				// The font in use before applying is captured so the tabs and toolbar are reset
				// only if the new preferences changed the table font.
				Font current = null;
				if (this.fontSource!=null) {
					current = this.fontSource.getFont(); 
				}
				applyPreferences(prefs);	
				if ((current!=null) && CVS.ComponentsV2.font.FontUtils.isFontModified(settings.getTableModel(),current)) {
					Font font = CVS.ComponentsV2.font.FontUtils.getEffectiveFont(settings.getTableModel());
					Font tabFont = FontFactory.deriveFontByStyle(font,FontStyle.STYLE_PLAIN); //tabs use the plain variant
					tabbedPane.setFont(tabFont);
					tabbedPane.setTabFont(tabFont);
					toolbar.setFont(font);					
				}
				StringKeyUndoAction undoAfter = new StringKeyUndoAction(getFrameName());
				UndoManager.ensureInstance().addUndoable(undoBefore,undoAfter);
			}
			dialog.dispose();
		} else if (command.equals("Print")) {
			// Print finds the panel in the selected tab by its title and prints it in landscape.
			String name = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
			QuotesPanel panel = (QuotesPanel)this.tabsByName.get(name);
			Printer.getInstance().printDefault(panel,Printer.landscape);
		} else if (command.equals("Refresh")) {
			// Refresh calls setTabHighlight(false), which passes the selected page's data to the
			// provider's subscribe with enable false.
			setTabHighlight(false);
		}
		// A second, separate if chain: every command is tested against the clipboard commands as
		// well, after the first chain.
		if (command.equals("As Image")) {
			ClipboardHelper.copyComponentImage(this.contentPanel);
		} else if (command.equals("As Text")) {
			String name = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
			QuotesPanel panel = (QuotesPanel)this.tabsByName.get(name);
			// Writes one line per Section by walking every SectionList of the panel's table in
			// order and appending each section's text.
			StringBuilder builder = new StringBuilder();
			for (int i=0;i<panel.getTable().getSections().size();i++) {
				Iterator iterator = ((SectionList)panel.getTable().getSections().get(i)).getSections().iterator();
				while (iterator.hasNext()) {
					Section section = (Section)iterator.next();
					builder.append(section.toText()+"\n");
				}
			}
			ClipboardHelper.setString(builder.toString());
		}
		// Every command except Publish is also passed to the base class, including those handled
		// above.
		if (command.equals("Publish")) {
			dispatchFrameEvent();
		} else {
			super.handleCommand(command);	
		}
		
	}

	@Override
	protected void onSelectionChanged(String id, boolean isSelected) {
		// Only the UDS build action is handled. Nothing happens when the toolbar is already in the
		// requested state, and activating it also sets the toolbar to the effective table font.
		if (id=="id_build_uds") {
			if (this.toolbar.isActive()==isSelected) {
				return;
			}
			if (isSelected) {
				this.toolbar.toggle();
				java.awt.Font font = CVS.ComponentsV2.font.FontUtils.getEffectiveFont(settings.getTableModel());
				this.toolbar.setFont(font);
			} else {
				this.toolbar.deactivate();
			}
		}
	}

	@Override
	public ModuleConfig createContentFor(String theme) {
		// A new theme object is filled with the current colours and returned to the theme
		// framework.
		QuotePagesTheme t = new QuotePagesTheme(theme);
		settings.applyThemeColors(t);
		return t;
	}

	@Override
	public void onActiveEvent(ModuleConfig module) {
		// On activation the theme colours are saved into settings, preferences are reapplied, and
		// then each panel receives the theme.
		QuotePagesTheme theme = (QuotePagesTheme)module;
		settings.saveThemeColors(theme);
		applyPreferences(settings.getSettings());
		Enumeration enumeration = tabsByName.elements();
		while (enumeration.hasMoreElements()) {
			QuotesPanel panel = (QuotesPanel)enumeration.nextElement();
			panel.applyTheme(theme);
		}
	}

	@Override
	protected void onInactiveEvent(ModuleConfig module) {
		// On deactivation only the colours are saved; panels are not touched.
		QuotePagesTheme t = (QuotePagesTheme)module;
		settings.saveThemeColors(t);
	}

	@Override
	public void saveContent() {
		// Reads settings from the file named by the store; loadContent resets them to defaults,
		// and refreshContent and updateContent write them back.
		settings.loadSettings(getSettings().getFileName());
	}

	@Override
	public void loadContent() {
		settings.loadDefault();
	}

	@Override
	protected void setupContent() {
		// Holds lock while updatingSelection is set, so TabChangeListener ignores tab events
		// raised meanwhile. Errors are caught, so the flag is always cleared again.
		synchronized(this.lock) {
            updatingSelection = true;
			try {
			    refreshOnEdt();
			    
			} catch (Throwable error) {
				CVS.util.ErrorReporter.report(error, this.getClass());
			}
			updatingSelection = false;
		}
				
	}
	
	private void refreshOnEdt() {
		// BuildPagesTask runs later on the Swing event thread, after setupContent has returned.
		SwingUtils.invokeLater(new BuildPagesTask(this));
	}
	
	@Override
	protected void refreshContent() {
		settings.saveSettings(getSettings().getFileName());
	}

	@Override
	public void updateContent() {
		// Tab state is captured first so the saved file holds the current order and active page.
		this.saveTabState();
		this.settings.saveSettings(this.getSettings().getFileName());
	}

	/**
	 * Stores the selected page's name, then each page's position; tabs A, B, C give A=0, B=1, C=2.
	 * With no selection (index -1) no active page is written. Names come from each panel's
	 * getName, not from the tab title.
	 */
	void saveTabState() {
		//save active tab
        int selected = tabbedPane.getSelectedIndex();
        if (selected >= 0) {
        	String name = tabbedPane.getTitleAt(selected);
        	QuotesPanel page = (QuotesPanel)this.tabsByName.get(name);
            settings.setActivePage( page.getName());
        }

        //save all pages order
        for (int i=0;i<tabbedPane.getTabCount();i++) {
        	String name = tabbedPane.getTitleAt(i);
        	QuotesPanel page = (QuotesPanel)this.tabsByName.get(name);
            settings.putPageIndex(page.getName(),i);
        }
	}
	
	@Override
	public boolean isFocusable() {
		// The pane itself never takes keyboard focus.
		return false;
	}

	@Override
	public ObjectListView getDefaultSelection() {
		// Without a tab pane the cached view is cleared and null is returned. Otherwise a
		// one-element list view holding the tab pane is created once and reused.
		if (tabbedPane==null) {
			this.tabModel = null;
			return this.tabModel;
		}
		
		if (this.tabModel==null) {
			ObjectList list = new ObjectList();
			list.add(tabbedPane);
			this.tabModel = list.getView();
		}
		return this.tabModel;
	}
	
	/**
	 * Monitor used only by setupContent.
	 */
	private Object lock = new Object();
	private ObjectListView tabModel;
	/**
	 * Contract last reported through ModelListener; returned by getContract.
	 */
	private Contract currentModel;

	@Override
	protected void registerKeyActions() {
		// Alt+1 to Alt+9 select tabs 1 to 9, Alt+0 selects tab 10, and Alt+PageUp/PageDown step
		// through the tabs.
		super.registerKeyActions();
		//tab shortcuts
		registerKeyBinding(KeyStrokes.alt1.getKeyCode(), KeyStrokes.alt1.getModifiers(), "Go to tab 1");
		registerKeyBinding(KeyStrokes.alt2.getKeyCode(), KeyStrokes.alt2.getModifiers(), "Go to tab 2");
		registerKeyBinding(KeyStrokes.alt3.getKeyCode(), KeyStrokes.alt3.getModifiers(), "Go to tab 3");
		registerKeyBinding(KeyStrokes.alt4.getKeyCode(), KeyStrokes.alt4.getModifiers(), "Go to tab 4");
		registerKeyBinding(KeyStrokes.alt5.getKeyCode(), KeyStrokes.alt5.getModifiers(), "Go to tab 5");
		registerKeyBinding(KeyStrokes.alt6.getKeyCode(), KeyStrokes.alt6.getModifiers(), "Go to tab 6");
		registerKeyBinding(KeyStrokes.alt7.getKeyCode(), KeyStrokes.alt7.getModifiers(), "Go to tab 7");
		registerKeyBinding(KeyStrokes.alt8.getKeyCode(), KeyStrokes.alt8.getModifiers(), "Go to tab 8");
		registerKeyBinding(KeyStrokes.alt9.getKeyCode(), KeyStrokes.alt9.getModifiers(), "Go to tab 9");
		registerKeyBinding(KeyStrokes.alt0.getKeyCode(), KeyStrokes.alt0.getModifiers(), "Go to tab 10");

	        registerKeyBinding(KeyStrokes.altPageUp.getKeyCode(), KeyStrokes.altPageUp.getModifiers(), "Go to previous tab");
	        registerKeyBinding(KeyStrokes.altPageDown.getKeyCode(), KeyStrokes.altPageDown.getModifiers(), "Go to next tab");
	}
	
	

    public void applySettings(QuotesPageSettings settings) {
    	applyPreferences(settings.getSettings());
    }
    
    /**
     * Does nothing once the pane can close. Otherwise it builds a non-bold font from the family
     * and size in prefs and sets it on the toolbar and tabs. It then updates TextMetrics with the
     * size, bold flag and family, copies prefs into this pane's preferences, and pushes prefs to
     * each panel still open. Finally it turns highlighting on or off from "Enable Highlight".
     */
    void applyPreferences(CVS.properties.PropertyContainer prefs) {
    	if (this.canClose()) {
    		return;
    	}
    	int size = TextMetrics.getFontSize(prefs);
    	boolean bold = ((Boolean)prefs.getProperty("Bold").getValue()).booleanValue();
    	java.awt.Font font = CVS.ComponentsV2.font.FontUtils.createFont(TextMetrics.getFontFamily(prefs),false,size);
		this.toolbar.setFont(font);
		this.tabbedPane.setTabFont(font);
		this.tabbedPane.setFont(font);
    	
    	if (this.fontSource!=null) {
    		this.fontSource.setFont(size, bold,font.getFamily());
    	}
        // Copied before "Enable Highlight" is read below, so the flag comes from the newly applied
        // values.
        this.preferences.copyFrom(prefs);
	
		Enumeration enumeration = tabsByName.elements();
		while (enumeration.hasMoreElements()) {
			QuotesPanel panel = (QuotesPanel)enumeration.nextElement();
			// Panels that can close are skipped rather than updated.
			if (panel.canClose()) {
				continue;
			}
			panel.applySettings(prefs);
		}
		Boolean enable = (Boolean)this.preferences.getProperty("Enable Highlight").getValue();
		highlighter.setEnabled(enable.booleanValue());
    }

	@Override
	protected void onInit() {
		// The provider is null after dispose, so subscriptions are rebuilt only while it exists.
		if (this.painter!=null) {
			this.painter.rebuildSubscriptions();
		}
	}

	
	/**
	 * Subscribes or unsubscribes the selected page's table data with the quote provider. It
	 * returns quietly when there is no tab pane, no selection, no provider or no panel for the
	 * title. Fields are copied into locals once, so a concurrent dispose cannot change them
	 * between the check and the use.
	 */
	void setTabHighlight(boolean enable) {
		try {
			CloseAndMaxTabbedPane tabs = this.tabbedPane;
			if (tabs==null) {
				return;
			}
			int index = tabs.getSelectedIndex();
			if (index<0) {
				return;
			}
			String name = tabs.getTitleAt(index);
			QuotesPanel panel = (QuotesPanel)this.tabsByName.get(name);
			FrontQuoteProvider provider = this.painter;
			if (provider==null) {
				return;
			}
			if (panel==null) {
				return;
			}
			provider.subscribe(panel.getTableData(),enable);
		} catch (Throwable error) {
			CVS.util.ErrorReporter.report(error, this.getClass());
		}
	}

	@Override
	public XmlNode createPublishData() {
    	// Returns null, after reporting, if saving tab state or serialising fails.
    	XmlNode node = null;
		try {
			saveTabState();//update node settings 
	    	node = this.settings.toXml();//create xml
		} catch (Throwable error) {
	        String action = "Save settings to XML"; //$NON-NLS-1$
	        CVS.util.ErrorReporter.report(error, this.getClass(), action);
		}
        return node;
	}
	
	@Override
	public void onActiveEvent(CVS.xml.XmlNode node){
		try {
    		this.settings.loadFromXml(node);
		} catch (Throwable error) {
            String action = "Load settings from XML"; //$NON-NLS-1$
            CVS.util.ErrorReporter.report(error, this.getClass(),action);
        }
	}
	
	@Override
	public void applyMenuFont(int  selectionSource, int selectionType, Font f){
		super.applyMenuFont(selectionSource, selectionType,f);
		FontSettings fontModel = settings.getTableModel();
		Font currentFont = null;
		if (this.fontSource!=null) {
			currentFont = this.fontSource.getFont(); 
		}
		if (currentFont==null) {
			return;
		}
		if (!CVS.ComponentsV2.font.FontUtils.isFontModifiedBy(fontModel,currentFont,f,selectionType-selectionSource)) {
			return;
		}
		f = FontFactory.deriveFontByStyle(CVS.ComponentsV2.font.FontUtils.scaleFont(fontModel,f,selectionSource,selectionType),FontStyle.STYLE_PLAIN);
		applyPreferences(this.preferences);	
		//tabs correction
		tabbedPane.setFont(f);
		tabbedPane.setTabFont(f);	
		this.toolbar.setFont(f);		
		}
	
	void onPropertyChanged(Property property) {
		// Only the alternate layout flag is acted on. A real change queues a RefreshTask on the
		// "FQP" context, which reruns setupContent to rebuild the pages.
		String name = property.getName();
		if (name.equals("Use alternate layout")) {
			boolean old = this.alternateLayout;
			this.alternateLayout = ((Boolean)property.getValue()).booleanValue();
			if (old==this.alternateLayout) {
				return;
			}
			ContextRegistry.getOrCreateInstance().getContext("FQP").addTask(new RefreshTask(this));
		}
	}

    @Override
    public Contract getContract() {
        return this.currentModel;
    }

    /**
     * Compared by reference; setting the same contract again sends no notification.
     */
    public void setCurrentModel(Contract model) {
        if (this.currentModel!=model) {
            this.currentModel = model;
            notifyContractChangedNoMessage(model);
        }
    }
    
    @Override
    public LinkRole getStatus() {
        return LinkRole.MASTER;
    }
   
    @Override
    public void setGround(ColorRole ground) {
        super.setGround(ground);
        // FORE maps to DrawerListener.FORE, and any other ground maps to BACK.
        DrawerListener l = (ground==ColorRole.FORE) ? DrawerListener.FORE : DrawerListener.BACK;
        this.painter.setPriority(l);
    }

    @Override
    public void onReset2() {
    	 // onReset2 checks the UDS build action and onStart unchecks it; onSelectionChanged then
    	 // follows the new state.
    	 getActionModel().setActionChecked("id_build_uds", true);
    }
    

    @Override
    public void onStart() {
    	 getActionModel().setActionChecked("id_build_uds", false);
    }

    
    @Override
    public void onStop() {
    	tabbedPane.repaint();
    }

    @Override
    protected XmlNode createSubject() {
    	// The property kind node of the settings is the subject; onInactiveEvent writes it back
    	// and reapplies preferences.
    	return this.settings.getSettings().getPropertyKind();
    	
    }
    
    @Override
    protected void onInactiveEvent(XmlNode subject) {
    	this.settings.getSettings().setPropertyKind(subject);
        applyPreferences(this.preferences);
    }

    @Override
    protected void onPrepare() {
		// Acts only when increaseFontSize reports a change. Tab state is saved and preferences
		// reapplied, then the tabs and toolbar get the plain variant of the new effective font.
		// onUpdate mirrors this for decreasing.
		FontSettings fontModel = settings.getTableModel();
		if (CVS.ComponentsV2.font.FontUtils.increaseFontSize(fontModel)) {
            saveTabState();
			applyPreferences(this.preferences);	
			//tabs correction
			java.awt.Font f = CVS.ComponentsV2.font.FontUtils.getEffectiveFont(fontModel);
			f = FontFactory.deriveFontByStyle(f,FontStyle.STYLE_PLAIN);
			tabbedPane.setFont(f);
			tabbedPane.setTabFont(f);
			this.toolbar.setFont(f);
		}
    }
    
    @Override
    protected void onUpdate() {
		FontSettings fontModel = settings.getTableModel();
		if (CVS.ComponentsV2.font.FontUtils.decreaseFontSize(fontModel)) {
            saveTabState();
			applyPreferences(this.preferences);	
			//tabs correction
			java.awt.Font f = CVS.ComponentsV2.font.FontUtils.getEffectiveFont(fontModel);
			f = FontFactory.deriveFontByStyle(f,FontStyle.STYLE_PLAIN);
			tabbedPane.setFont(f);
			tabbedPane.setTabFont(f);
			this.toolbar.setFont(f);
		}
    }

	@Override
	public void modeChanged(boolean isRightMode) {
		if (this.tabbedPane==null) {
			return;
		}
		try {
			if (this.fontSource!=null) {
				this.fontSource.refreshPriceExtra();
			}
			for (int i=0;i<this.tabbedPane.getTabCount();i++) {
				String name = tabbedPane.getTitleAt(i);
				QuotesPanel panel = (QuotesPanel)this.tabsByName.get(name);
				if (panel==null) {
					continue;
				}
				for (SectionList sectionlist: (Vector<SectionList>)panel.getTable().getSections()) {
					if (sectionlist==null) {
						continue;
					}
					for (Section section: (Iterable<Section>)sectionlist.getSections()) {
						section.refresh();
					}
				}
			}
			applyPreferences(this.preferences);
			
		} catch (Throwable error) {
			CVS.util.ErrorReporter.report(error, this.getClass(),"Update prices representation");
		}
	}
	
	@Override
	public void initSize(int size) {//saving changed default 
		try {
			XmlNode xmlData = CVS.quotes.ServiceLocator.getInstance().getCachedResponse("Quotes_Pages_default.xml");
	        if (xmlData==null) {
	        	return;
	        }
			QuotesPageSettings preset = new QuotesPageSettings();
	    	preset.loadFromXml(xmlData);
	    	CVS.properties.PropertyContainer props = preset.getSettings();
			CVS.properties.Property property = props.getProperty("Font Size");
			// Unboxing throws if the value is not an Integer; the catch below reports it.
			int intSize = (Integer)property.getValue();
			intSize = intSize + size;
			int max = 36;
			int min = 9;
			intSize = Math.min(intSize, max);
			intSize = Math.max(intSize, min);
			property.setValue(intSize);
			props.setProperty("Font Size", property);
			preset.setSettings(props);
			preset.saveDefault();
		} catch (Throwable error) {
			CVS.util.ErrorReporter.report(error, this.getClass(), "Quotes Pages content pane - save new default font size"); //$NON-NLS-1$
		}
	}
	
}
