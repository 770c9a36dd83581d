/*
 * Hosts an option chain table (a ContractPane held in optionsChain) inside a workspace content
 * pane and forwards workspace events to it. Load descriptors that arrive through register or
 * onAddAction become OptionChainDescriptor requests for the pane, and each accepted descriptor is
 * then stored on the frame. Commands, themes, fonts, XML settings and contract replacements are
 * passed to the same pane. When the pane reports a changed cell, onCellChanged builds chart
 * descriptors for the one or two contracts it names and opens a single chart window or a pair. Few
 * methods check optionsChain for null; the rest assume createContentPanel has already run.
 */
package CVS.options.chain;

import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.HelpModel;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.ui.options.OptionChainDescriptor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.GeneralSettings;
import CVS.VideoHelp;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import load.descriptors.TargetDescriptor;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.dialogs.HelpWindowLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Content pane that hosts a ContractPane as its option chain view. It passes itself to that pane
 * as registrar and as CellListener, and it opens charts when a cell changes.
 */
public class OptionsBasicPanel extends AbstractContentPane implements ComponentRegistrar, CellListener
{
    public OptionsBasicPanel(final ResourceDescriptor rFrame, final SettingsStore settings)
    {
        super(rFrame, settings);
        // The default size is looked up by the localized "Options" menu label, so it is whatever
        // TriggeringManager holds under that label.
        final Dimension default_size = TriggeringManager.getInstance().getDefaultSize(Messages.getMessage("MenuItems", "Options"));
        setDefaultSize(default_size.width, default_size.height);
    }

    @Override
    public void destroy()
    {
        // Teardown runs only when canClose() returns false; otherwise neither the base class nor
        // the pane is touched.
        if (canClose())
        {
            return;
        }
        super.destroy();
        try
        {
            // Closing once and clearing the field keeps a second destroy from closing the pane
            // again. Only createDefaultAction, getDefaultSelection and onContractEvent check for the
            // cleared field.
            if (optionsChain != null)
            {
                optionsChain.close();
                optionsChain = null;
            }
        }
        catch(final Throwable t)
        {
            // Errors are reported rather than rethrown, since super.destroy() has already run.
            ErrorReporter.report(t, getClass());
        }
    }

    public ContractPane getOptionsChain()
    {
        return optionsChain;
    }

    @Override
    protected JComponent createContentPanel()
    {
        optionsChain = new ContractPane(this, this);
        // The returned component is the same object the field holds, so the base class lays out
        // the pane this class forwards to.
        return optionsChain;
    }

    @Override
    public Descriptor createDefaultAction()
    {
        if (optionsChain != null)
        {
            // An option is turned into its contract through asOption(..).getContract2() before
            // loading. With no pane or no contract, the base default applies.
            Contract symbol = optionsChain.getContract();
            if (symbol != null)
            {
                final ContractFactory inst = ContractFactory.getInstance();
                if (inst.isOption(symbol))
                {
                    symbol = inst.asOption(symbol).getContract2();
                }
                return new ContractLoadDescriptor(symbol);
            }
        }
        return super.createDefaultAction();
    }

    @Override
    protected void onAddAction(final Descriptor action)
    {
        // A null action is ignored. When canClose() is true the action is dropped and is not
        // recorded on the frame.
        if (action == null)
        {
            return;
        }
        if (canClose())
        {
            return;
        }

        try
        {
            if (action instanceof ContractLoadDescriptor)
            {
                final Contract c = ((ContractLoadDescriptor) action).getContract();
                final OptionChainDescriptor m = new OptionChainDescriptor(c);
                // These load flags differ from the contract branch of register (false,
                // true, true, false); each path keeps its own set.
                optionsChain.dispatchLoad(m, true, true, false, false);
            }
            else
            {
                // An unsupported type is reported but does not stop the method, so the frame
                // descriptor below is still set.
                ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + action);
            }

            // This step is inside the try, so a dispatchLoad failure skips the frame update and
            // goes straight to the report.
            WorkspaceFrame frame = getFrame();
            if (frame != null)
            {
                frame.setDescriptor(action);
            }
            
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "loadDescriptor:" + action);
        }
         
    }

    @Override
    public void register(final Descriptor action)
    {
        if (action == null)
        {
            return;
        }
        if (canClose())
        {
            return;
        }

        try
        {
            // This contract branch loads with (false, true, true, false), while the model branch
            // below uses the same flags as onAddAction.
            if (action instanceof ContractLoadDescriptor)
            {
                final Contract c = ((ContractLoadDescriptor) action).getContract();
                final OptionChainDescriptor m = new OptionChainDescriptor(c);
                optionsChain.dispatchLoad(m, false, true, true, false);
            }
            else if(action instanceof AccountLoadDescriptor)
            {
                // Account loads return here, so they are neither dispatched nor stored on the
                // frame.
                return;
            }
            else if (action instanceof ModelDescriptor)
            {
                // A model descriptor is reduced to its model's contract; a model without a
                // contract fails inside the try and is reported.
                final Contract c = ((ModelDescriptor) action).getModel().getContract();
                final OptionChainDescriptor m = new OptionChainDescriptor(c);
                optionsChain.dispatchLoad(m, true, true, false, false);
            }
            else
            {
                ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + action);
            }

            // Only contract, model and unsupported descriptors reach this step; account loads have
            // already returned.
            WorkspaceFrame frame = getFrame();
            if (frame != null)
            {
                frame.setDescriptor(action);
            }
            
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "loadDescriptor: " + action);
        }
 
    }
    
    @Override
    protected void handleCommand(final String cmd)
    {
        // cmd is compared with equals on the receiver, so a null command throws
        // NullPointerException.
        if (cmd.equals("Increase font size"))
        {
            // The undo entry pairs a before-state built with false and an after-state built with
            // true; the decrease branch records the opposite pair.
            final FrameVisibilityTask lastStateObj = new FrameVisibilityTask(getFrameName(), false);

            onPrepare();

            final FrameVisibilityTask newStateObj = new FrameVisibilityTask(getFrameName(), true);

            UndoManager.ensureInstance().addUndoable(lastStateObj,
                    newStateObj);
        }
        else if (cmd.equals("Decrease font size"))
        {
            final FrameVisibilityTask lastStateObj = new FrameVisibilityTask(getFrameName(), true);

            onUpdate();

            final FrameVisibilityTask newStateObj = new FrameVisibilityTask(getFrameName(), false);

            UndoManager.ensureInstance().addUndoable(lastStateObj,
                    newStateObj);
        }
        else if (cmd.equals("Contract Details"))
        {
            optionsChain.refreshTable();
        }
        else if (cmd.equals("Preferences"))
        {
            optionsChain.showProperties();
        }
        else if (cmd.equals("Print"))
        {
            optionsChain.copySelection();
        }
        else if (cmd.equals("Help"))
        {
            // The help model is named from the display name of "Options Chain" and must be
            // initialised with startInit before it is launched.
            final String helpUrlName = HelpModel.toDisplayName("Options Chain");
            final HelpModel model = new HelpModel(helpUrlName);
            model.startInit();
            new HelpWindowLauncher(model).launch();
        }
        else if (cmd.equals("Video Help"))
        {
           // The topic name is the display name with spaces removed, '/' and '&' turned into '_',
           // and then lowercased. Example: "A/B & C" becomes "A/B&C", then "A_B_C", then "a_b_c".
           VideoHelp.openTopic(CVSModulesFactory.toDisplayName("Options").replaceAll(" ", "").replaceAll("/", "_").replaceAll("&", "_").toLowerCase());
        }
        else if (cmd.equals("Selection mode"))
        {
            optionsChain.deleteSelection();
        }
        else if (cmd.equals("Copy to clipboard"))
        {
            optionsChain.exportSelection();
        }
        else if (cmd.equals("Publish"))
        {
            dispatchFrameEvent();
        }
        else
        {
            // Any command not matched above goes to the base class.
            super.handleCommand(cmd);
        }

    }

    @Override
    public void updateContent()
    {
        // The pane's options are kept under its settings name, as the all-months pane keeps its own.
        optionsChain.setDisplayName(getSettings().getName());
    }

    @Override
    public void saveContent()
    {
        // The settings name becomes the contract key. Properties are then reapplied with the
        // global timestamp mode through onContractEvent, which skips a missing pane.
        optionsChain.setContractKey(getSettings().getName());
        onContractEvent(GeneralSettings.getInstance().getTimestampMode());
    }

    public void setProperties(final OptionsSettings settings)
    {
        optionsChain.setModel(settings);
    }

    @Override
    public void loadContent()
    {
        // Resetting the contract comes before the properties are reapplied, so they apply to the
        // reset pane.
        optionsChain.resetContract();
        onContractEvent(GeneralSettings.getInstance().getTimestampMode());
    }

    @Override
    protected void refreshContent()
    {
        // A refresh only renames the pane; reloading the contract is left to setupContent.
        updateContent();
    }

    @Override
    protected void setupContent()
    {
        optionsChain.reloadContract();
    }

    @Override
    protected void onActiveEvent(ModuleConfig theme)
    {
        optionsChain.applyConfig(theme);
    }

    @Override
    protected void onInactiveEvent(ModuleConfig theme)
    {
        optionsChain.removeEntry(theme);
    }

    @Override
    public ModuleConfig createContentFor(final String name)
    {
        return optionsChain.newContractEntry(name);
    }

    @Override
    public ObjectListView getDefaultSelection()
    {
        return optionsChain == null ? null : optionsChain.getSelectionState();
    }
    
    @Override
    public void onContractEvent(TimeBasis tb)
    {
        try
        {
            // Errors here are printed to standard error and not passed to ErrorReporter, and they
            // are never rethrown.
            if (optionsChain != null)
            {
                optionsChain.applyProperties(tb);
            }
        }
        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void applyMenuFont(int new_size, int height, Font font)
    {
        // The base class gets the new font first, then the pane resizes its own font with the same
        // size, height and font.
        super.applyMenuFont(new_size, height, font);
        optionsChain.resizeFont(new_size, height, font);
    }
    
    @Override
    public XmlNode createPublishData()
    {
        return optionsChain.getSettingsElement();
    }

    @Override
    public void onActiveEvent(final XmlNode state)
    {
        optionsChain.applySettingsElement(state);
    }

    public void copyToClipboard()
    {
        optionsChain.exportSelection();
    }

    @Override
    public LinkRole getStatus()
    {
        return LinkRole.SLAVE;
    }

    @Override
    protected void showPopup(Component invoker, int x, int y)
    {
        optionsChain.showPopup(invoker, x, y);
    }

    @Override
    protected XmlNode createSubject()
    {
        // The published subject is the property set of the pane's current model.
        return optionsChain.getContractModel().getProperties();
    }

    @Override
    protected void onInactiveEvent(XmlNode state)
    {
        // The state is loaded into the store of the pane's current model. setModel is then called
        // with that same object so the pane applies it.
        final OptionsSettings model = optionsChain.getContractModel();
        model.getOptionsStore().load(state);
        optionsChain.setModel(model);
    }

    @Override
    protected void onPrepare()
    {
        optionsChain.decreaseFontSize();
    }

    @Override
    protected void onUpdate()
    {
        optionsChain.increaseFontSize();
    }

    @Override
    public void onMessage(final OptionChainDescriptor msg)
    {
        optionsChain.openContract(msg, false);
    }

    @Override
    public byte getFocusMode()
    {
        return 1;
    }

    @Override
    public void initSize(final int change)
    {
        try
        {
            // This works on the cached OptionsBasic.xml defaults and not on this pane's model.
            // When no cached copy exists, the change is dropped.
            final XmlNode base = ServerAPI.getInstance().getCachedSetting("OptionsBasic.xml");
            if(base == null)
            {
                return ;
            }
            final OptionsSettings value = new OptionsSettings();
            value.loadFromXml(base);
            // new default font size is clamped to 9..36
            value.setValue("Font_Size", Integer.valueOf(Math.max(Math.min(((Integer)value.getProperty("Font_Size").getValue()).intValue() + change, 36), 9)));
            value.saveFontSize();
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Basic Options content pane - save new default font size");
        }
    }
    
    @Override
    public void onContractReplaced(final Contract oldContract, final Contract newContract)
    {
        try
        {
            optionsChain.contractRenamed(oldContract, newContract);
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Basic Options content pane - replace active contract");
        }
    }

    @Override
    public void replaceContracts(final Hashtable contractMap)
    {
        try
        {
            optionsChain.replaceContracts(contractMap);
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Basic Options content pane - replace active contracts");
        }
        
    }
    
    @Override
    public Contract getCurrentContract()
    {
        try
        {
            // A contract is returned only when the pane holds a single contract. Otherwise null is
            // returned, and an error also yields null after it is reported.
            if (!optionsChain.hasSingleContract())
            {
                return null;
            }
            return optionsChain.getCurrentContract();
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Basic Options content pane - get active contract");
            return null;
        }
    }
    
    @Override
    public ObjectListView getContractList()
    {
        try
        {
            // Errors are reported and turned into a null list, so callers must handle null.
            return optionsChain.getSoleSelection();
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Basic Options content pane - get active contracts");
            return null;
        }
    }
    
    /**
     * c must be non-null, and both callers check this. A null from toString yields no descriptor,
     * which onCellChanged treats like a missing contract.
     */
    private ChartDescriptor createChartData(final Contract c, final byte period, final int frequency)
    {
        String cName = c.toString();
        if (cName == null)
        {
            return null;
        }
        String periodStr = "";
        // Period codes 0 through 8 map to the names below, so code 2 with frequency 1 builds a
        // "day" chart. Codes outside 0..8 match no case and pass the initial value on unchanged.
        switch (period)
        {
            case 0:
                periodStr = "tick";
                break;

            case 1:
                periodStr = "intraday";
                break;

            case 2:
                periodStr = "day";
                break;

            case 3:
                periodStr = "week";
                break;

            case 4:
                periodStr = "month";
                break;

            case 5:
                periodStr = "quarterly";
                break;

            case 6:
                periodStr = "volume";
                break;

            case 7:
                periodStr = "pchange";
                break;

            case 8:
                periodStr = "prange";
                break;

        }
        // The lookback limit is derived from the period name and frequency, and both values are
        // also stored on the descriptor.
        LookbackLimit lookbackPeriod = ChartFactory.buildPeriod(periodStr, frequency);
        return new ChartDescriptor(cName, periodStr, frequency, lookbackPeriod);
    }

    @Override
    public void onCellChanged(final Contract oc, final Contract uc, final byte period, final int frequency)
    {
        try
        {
            // A contract counts only if it is non-null and createChartData returns a descriptor.
            // With neither, no window opens and nothing is reported.
            ChartDescriptor ocChartData = null;
            ChartDescriptor ucChartData = null;
            if (oc != null)
            {
                ocChartData = createChartData(oc, period, frequency);
            }
            if (uc != null)
            {
                ucChartData = createChartData(uc, period, frequency);
            }
            if (ucChartData != null && ocChartData != null)
            {
                TargetDescriptor descriptor1 = new TargetDescriptor(ucChartData);
                TargetDescriptor descriptor2 = new TargetDescriptor(ocChartData);
                // Both charts open as a pair, with the uc chart passed first and the oc chart
                // second.
                TriggeringManager.getInstance().openPairedWindows("Charts", descriptor1, "Charts", descriptor2);
            }
            else if (ucChartData != null)
            {
                TargetDescriptor descriptor = new TargetDescriptor(ucChartData);
                TriggeringManager.getInstance().openWindowWith("Charts", descriptor);
                
            }
            else if (ocChartData != null)
            {
                TargetDescriptor descriptor = new TargetDescriptor(ocChartData);
                TriggeringManager.getInstance().openWindowWith("Charts", descriptor);
            }
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Trigger chart");
        }
    }
    
    @Override
    public void setGround(final ColorRole role)
    {
        // The glass pane is shown before any recoloring, unless one is already active.
        if (!isGlassActive())
        {
            showGlassPane();
        }
        
        super.setGround(role);
        
        // The workspace role maps to the chain's own ColorRole: BACK stays BACK and every other
        // role becomes FORE.
        CVS.options.chain.ColorRole newRole = (role == ColorRole.BACK) ? CVS.options.chain.ColorRole.BACK : CVS.options.chain.ColorRole.FORE;
        optionsChain.setDisplayMode(newRole);
        
        // The glass pane is hidden again only when isInteractive() is true; otherwise it stays up.
        if (isInteractive())
        {
            hideGlassPane();
        }
    }

    /**
     * Set by createContentPanel and cleared by destroy.
     */
    private ContractPane optionsChain;

}
