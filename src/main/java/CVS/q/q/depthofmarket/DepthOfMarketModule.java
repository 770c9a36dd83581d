package CVS.q.q.depthofmarket;

import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.test.InstanceMonitor;
import CVS.themes.ModuleConfig;
import CVS.ladder.view.BooleanObserver;
import CVS.ladder.view.LinkedQuantityAdapter;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.orderentry.OrderEntryLegendDialog;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectListView;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.LinkedWindowBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.GroupChange;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;

// DoM module
public class DepthOfMarketModule
  extends LinkedWindowBase
  implements ComponentRegistrar, BooleanObserver
{
    // -------------------------------------------
    // data members

    // panel
    private DepthOfMarketPanel view;

    // module settings
    private LadderSettings moduleSettings;
    
    // linking worker
    private LinkedQuantityAdapter pageBinding;

    // -------------------------------------------
    // constructors / destructor

    public DepthOfMarketModule(ResourceDescriptor descriptor, SettingsStore settings)
    {
        // moduleSettings is only assigned in beforeLayout. The adapter created below reads it, so
        // it must be set by the time the superclass constructor returns.
        super(descriptor, settings);

        // apply default size
        Dimension size = TriggeringManager.getInstance().getDefaultSize(Messages.getMessage("MenuItems","Depth Of Market"));
        // The default size is looked up by the localized menu item name.
        setDefaultSize(size.width, size.height);

        // add to Test monitor
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        
        // add linking worker
        this.pageBinding = new LinkedQuantityAdapter(this, moduleSettings.getPreferences());
    }

    /**
     * Nothing is released while canClose() returns true. Runs when the frame is destroyed (close()
     * is the hook a frame calls when it shows its content).
     */
    @Override
    public void destroy()
    {
        // not close
        if (canClose()) return;

        // Release order is adapter, depth listener, view, then settings. A failure skips the
        // remaining steps, but super.destroy still runs.
        try
        {
            // remove listener
            pageBinding.release();

            // remove listener
            this.view.getDepthHandler().removeListener(this);

            // close view
            view.close();

            // stop settings
            moduleSettings.release();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }

        // super destroy
        super.destroy();
    }
    
    /**
     * Pairs with onInstanceCreated in the constructor; this runs only if the collector finalizes
     * the module.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // remove from test monitor
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        
        // super finalize
        super.finalize();
    }

    // -------------------------------------------
    // overrides

    @Override
    public void beforeLayout()
    {
        // call super
        super.beforeLayout();

        // sync settings
        this.moduleSettings = new LadderSettings(getSettings());
        
        // create view
        this.view = new DepthOfMarketPanel(this, this.moduleSettings);
        
        // add listener for gaps
        this.view.getDepthHandler().addListener(this);
    }

    @Override
    public byte getTraversalMode()
    {
        return 0;
    }

    @Override
    public byte getFocusMode()
    {
        return 1;
    }

    // creates content for module view
    @Override
    protected JComponent createContentPanel()
    {
        // view is null until beforeLayout has run.
        return view;
    }
    
    public DepthOfMarketPanel getView()
    {
        return view;
    }

    // -------------------------------------------
    // handlers

    // performs action
    @Override
    public void performAction(String command)
    {
        // case if event wasn't consumed
        if (command.equals("Increase font size"))
        {
            // create quantity undo
            FrameVisibilityTask beforeQuantity = new FrameVisibilityTask(getFrameName(), false);
            
            // change quantity
            onPrepare();
            
            // after quantity undo create
            FrameVisibilityTask afterQuantity  = new FrameVisibilityTask(getFrameName(), true);
            // add quantity undo
            UndoManager.ensureInstance().addUndoable(beforeQuantity, afterQuantity);
        }
        else if (command.equals("Decrease font size"))
        {
            // create quantity undo
            FrameVisibilityTask beforeQuantity = new FrameVisibilityTask(getFrameName(), true);
            
            // change quantity
            onUpdate();
            
            // after quantity undo create
            FrameVisibilityTask afterQuantity  = new FrameVisibilityTask(getFrameName(), false);
            // add quantity undo
            UndoManager.ensureInstance().addUndoable(beforeQuantity, afterQuantity);
        }
        else if (command.equals("Preferences"))
        {
            view.showProperties();
        }
        else if (command.equals("Contract Details"))
        {
           view.showContractInfo();
        }
        else if (command.equals("Order Entry Legend"))
        {
            // A new dialog is created for each request and closed once show returns.
            OrderEntryLegendDialog legendDialog = new OrderEntryLegendDialog();

            // show
            legendDialog.show(this, true);

            // release
            legendDialog.close();
        }
        else if (command.equals("Live Link to Excel"))
        {
            // start linking
            view.startLiveLink();
        }
        else if (command.equals("Copy to clipboard"))
        {
            // start copy procedure
            view.exportTable();
        }
        else if (command.equals("Publish"))
        {
            // publish
            dispatchFrameEvent();
        }
        else // dispatch to upper
        {
           // dispatch to upper
           super.performAction(command);
        }
    }
    
    // -------------------------------------------
    // save - load
    
    @Override
    public void saveContent()
    {
        // store
        this.moduleSettings.persist();
        
        // sync fill gaps
        setItemSelected("Fill Gaps In Bids Asks", !this.moduleSettings.getPreferences()
                .getBoolean("Fill gaps in Bid/Ask"));
    }
    
    /**
     * The menu item is the inverse of the preference: selected means "Fill gaps in Bid/Ask" is
     * false.
     */
    @Override
    public void loadContent()
    {
        // load
        this.moduleSettings.load();
        
        // sync fill gaps
        setItemSelected("Fill Gaps In Bids Asks", !this.moduleSettings.getPreferences()
                .getBoolean("Fill gaps in Bid/Ask"));
    }
    
    // initializes content
    @Override
    protected void setupContent()
    {
        // apply settings
        view.refreshAll();
        
        // start with the stored contract
        if (this.moduleSettings.getContract() != null)
        {
            // With no stored contract, no feed is started.
            view.startRtdTask(this.moduleSettings.getContract());
        }
    }
    
    // copies settings and refreshes the view
    public void setSettings(LadderSettings moduleSettings)
    {
        // apply
        this.moduleSettings.copySettingsFrom(moduleSettings);
        
        // update appearance
        view.refreshAll();
    }
    
    // refreshes content
    @Override
    protected void refreshContent()
    {
        // update properties
        moduleSettings.flush();
    }
    
    // updated content
    @Override
    public void updateContent()
    {
        // update fill gaps
        syncFillGaps();
        
        // clear view
        view.clearTable();
        
        // flush
        moduleSettings.flush();
    }
    
    /**
     * Copies the menu state into the preference, inverted. For example, the item selected stores
     * false.
     */
    private void syncFillGaps()
    {
        // update fill gaps
        boolean fillGaps = !isSelected("Fill Gaps In Bids Asks");
        
        // update fill gaps
        this.moduleSettings.getPreferences().setBoolean("Fill gaps in Bid/Ask", fillGaps);
    }
    
    // -------------------------------------------
    // uniform
    
    // updates theme
    @Override
    public void onActiveEvent(ModuleConfig preferences)
    {
        // cast
        DomTheme theme = (DomTheme)preferences;

        // apply color scheme
        moduleSettings.getPreferences().importColors(theme);
        
        // repaint
        repaint();
    }
    
    // applies settings
    @Override
    protected void onInactiveEvent(ModuleConfig preferences)
    {
        // cast
        DomTheme theme = (DomTheme)preferences;

        // apply color scheme
        moduleSettings.getPreferences().importColors(theme);
    }
    
    // creates content for theme
    @Override
    public ModuleConfig createContentFor(String themeName)
    {
        // create subject
        DomTheme theme = new DomTheme(themeName);
        
        // populate
        this.moduleSettings.getPreferences().exportColors(theme);
        
        // return
        return theme;
    }

    // -------------------------------------------
    // linking

    // sends notifications to linked parties
    @Override
    public void onAddAction(Descriptor descriptor)
    {
        // check
        if (descriptor != null)
        {
            // Null descriptors are ignored, as is everything while canClose() returns true.
            if (canClose())
            {
                return;
            }
        }
        else
        {
            return;
        }

        try
        {
            // Only contract descriptors start a feed. Other types are reported but still passed on
            // to the frame below.
            if (descriptor instanceof ContractLoadDescriptor)
            {
                // update liaison data
                Contract contract =
                        ((ContractLoadDescriptor)descriptor).getContract();

                // start dde task
                view.startRtdTask(contract);
            }
            else
            {
                // report unexpected
                ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."),
                                     getClass(), "loadDescriptor: " + descriptor);
            }
            
            // load to frame
            WorkspaceFrame frame = getFrame();
            // The frame may be absent; the descriptor then goes nowhere further.
            if (frame != null)
            {
                frame.setDescriptor(descriptor);
            }
        }
        catch (Throwable t)
        {
            // write error to log
            ErrorReporter.report(t, getClass(), "loadDescriptor: " + descriptor);
        }
    }

    // restores dependent windows
    @Override
    public void register(Descriptor descriptor)
    {
        // check
        if (descriptor != null)
        {
            // Same guard as loadDescriptor: null or canClose() true does nothing.
            if (canClose()) return;
        }
        else return;

        try
        {
            if (descriptor instanceof ContractLoadDescriptor)
            {
                // update liaison data
                Contract contract =
                        ((ContractLoadDescriptor)descriptor).getContract();

                // start dde task
                view.startRtdTask(contract);
            }
            else
            if (descriptor instanceof AccountLoadDescriptor)
            {
                // Account descriptors return here without a report and without reaching the frame.
                return;
            }
            else if (descriptor instanceof ModelDescriptor)
            {
                // cast order model
                Contract contract = ((ModelDescriptor)descriptor).getModel().getContract();

                // start process
                view.startRtdTask(contract);
            }
            else
            {
                // report unexpected
                ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."),
                                     getClass(), "loadDescriptor: " + descriptor);
            }

            // load to frame
            WorkspaceFrame frame = getFrame();
            if (frame != null)
            {
                frame.setDescriptor(descriptor);
            }
        }
        catch(Throwable t)
        {
            // write error to log
            ErrorReporter.report(t, getClass(), "loadDescriptor: " + descriptor);
        }
    }
    

    // creates linking and default actions
    @Override
    public Descriptor createDefaultAction()
    {
        // retrieve contract
        Contract contract = view.getContract();
        
        // Without a current contract, the superclass default action is used.
        return contract != null ?
               new ContractLoadDescriptor(contract) :
               super.createDefaultAction();
    }

    // retrieve active contract to allow linking.
    @Override
    public Contract getCurrentContract()
    {
        try
        {
            // Returns null when reading the contract fails.
            return view.getContract();
        }
        catch(Throwable t)
        {
            // write error to log
            ErrorReporter.report(t, getClass(), "get active contract");
        }

        return null;
    }

    // set contract
    @Override
    public void onContractReplaced(Contract prevContract, Contract newContract)
    {
        try
        {
            // Only the new contract is used; the feed is restarted for it.
            view.startRtdTask(newContract);
        }
        catch(Throwable t)
        {
            // write error to log
            ErrorReporter.report(t, getClass(), "replace active contract");
        }
    }
    
    // -------------------------------------------
    // uniform

    // specifies selected state of items
    @Override
    public ObjectListView getDefaultSelection()
    {
        // Returns null before the view exists.
        return view != null ? view.collectComponents() : null;
    }

    // handles selected state changes
    @Override
    public void onSelectionChanged(String name, boolean selected)
    {
        // check new name
        if ("Fill Gaps In Bids Asks".equals(name) && view.getDepthHandler().isFillGaps() == selected)
        {
            // apply
            view.setFillGaps(!selected);
        }
    }
    
    // -------------------------------------------
    // handlers
    
    // shows popup
    @Override
    protected void showPopup(Component invoker,
                             int x, int y)
    {
        // delegate
        view.showPopupAt(invoker, x, y);
    }
    
    // popup showing for component
    @Override
    protected void onShowPopup(Component invoker, int x, int y)
    {
        view.showContextMenu(invoker, x, y);
    }
    
    // destination request
    @Override
    public void setGround(ColorRole role)
    {
        // start matching
        if (!isGlassActive())
        {
            // The glass pane is shown around the role change. It is hidden afterwards only in
            // interactive mode.
            showGlassPane();
        }

        // super call
        super.setGround(role);

        // set mode
        DrawLayer handler = role == ColorRole.BACK ? DrawLayer.BACK : DrawLayer.FORE;

        // set mode
        this.view.setTextMode(handler);

        // finish matching
        if (isInteractive())
        {
            hideGlassPane();
        }
    }

    // -------------------------------------------
    // import/export

    @Override
    public XmlNode createPublishData()
    {
        // Stays null if building fails, and null is returned.
        XmlNode xmlNode = null;

        // Order matters: the menu state goes into the preferences before the XML is built, so the
        // published data carries the current fill-gaps choice.
        try
        {
            // apply fill gaps
            syncFillGaps();
            
            // clean table
            view.clearTable();

            // build settings
            xmlNode = moduleSettings.buildSettings();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Save settings to XML");
        }

        return xmlNode;
    }

    /**
     * syncFillGaps runs after applySettings, so the imported fill-gaps value is replaced by the
     * current menu state.
     */
    @Override
    public void onActiveEvent(XmlNode data)
    {
        try
        {
            // sync changes
            moduleSettings.applySettings(data);
            
            // apply fill gaps
            syncFillGaps();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Load settings from XML");
        }
    }
    
    // applies font
    @Override
    public void applyMenuFont(int menuHeight, int menuWidth, Font font)
    {
        // super
        super.applyMenuFont(menuHeight, menuWidth, font);
        
        // apply to order entry
        view.updateFontSize(menuHeight, menuWidth, font);
    }

    // -----------------------------------------
    // interposer
    
    @Override
    public LinkRole getStatus()
    {
        // This module always takes the slave role in linking.
        return LinkRole.SLAVE;
    }
    
    @Override
    protected XmlNode createSubject()
    {
        // The linked subject is the full preference set as XML.
        return this.moduleSettings.getPreferences().exportSettings();
    }
    
    @Override
    protected void onInactiveEvent(XmlNode content)
    {
        // The view is refreshed so imported preferences take effect at once.
        this.moduleSettings.getPreferences().importSettings(content);
        
        // update content
        view.refreshAll();
    }
    
    // preparations stage
    @Override
    protected void onPrepare()
    {
        // delegate to view
        view.applyFontSize();
    }
    
    // final stage
    @Override
    protected void onUpdate()
    {
        // delegate to view
        view.resetFont();
    }
    
    // -------------------------------------------
    // quantity adapter
    
    @Override
    public void subscribeChange(GroupChange change)
    {
        // apply changes
        this.pageBinding.applyChange(change);
    }

    // -------------------------------------------
    // boolean observer
    
    @Override
    public void onChanged(boolean value)
    {
        // apply
        setItemSelected("Fill Gaps In Bids Asks", !value);
    }
    
    // -------------------------------------------
    // textual adapter
    
    @Override
    public void initSize(int size)
    {
        // Works on a fresh LadderSettings, not moduleSettings. Only the stored defaults change,
        // and the open view is not refreshed.
        try
        {
            LadderSettings settings = new LadderSettings(getSettings());
            
            // locate stored default settings
            ServiceLocator locator = ServiceLocator.getInstance();
            // Without cached default settings, nothing is changed or saved.
            XmlNode xmlNode = locator.getCachedResponse(settings.getDefaultFileName());
            // if no settings
            if(xmlNode == null)
            {
                return;
            }
            
            // restore preferences
            MarketDepthPreferences prefs = settings.getPreferences();
            // Defaults are loaded first, so the size step applies to the stored values.
            prefs.importSettings(xmlNode);

            // update theme settings
            prefs.setFontSize(Math.max(Math.min(prefs.getFontSize()+size, 36), 9));

            // update model settings
            PropertyContainer settingProperties = prefs.getSettings();
            // Both font sizes are shifted by size and clamped to 9..36. For example, 34 + 4 gives
            // 36 and 10 - 3 gives 9. A non-Integer value throws and is reported.
            Property model = settingProperties.getProperty("Fields Font Size");
            model.setValue(Math.max(Math.min((Integer)model.getValue()+size, 36), 9));
            // properties
            settingProperties.setProperty("Fields Font Size", model);
            // The container is written back so the preferences hold the clamped value.
            prefs.setSettings(settingProperties);
            
            // apply preferences
            settings.setPreferences(prefs);
            // save to
            settings.save();
        }
        catch (Throwable t)
        {
            // Failures are reported only; the stored defaults may then stay unchanged.
            ErrorReporter.report(t, getClass(), "Depth of Market - save new default font size");
        }
    }
    // -------------------------------------------

} // end of class
