/*
 * Hosts the time and sales view inside a workspace frame, creating a TimeSalesPane as its content
 * and passing workspace callbacks on to it. Contracts arrive as descriptors; each is loaded and
 * set on the content, and the descriptor is then recorded on the frame. Settings travel as XML
 * through the server cache: loadContent and saveContent stage XML as pending settings,
 * setupContent applies them, and updateContent sends the content's current settings back. The
 * frame size comes from the default font size and the scroll orientation, is clamped to the usable
 * screen, and is applied on the event thread. Most overrides use content without a null check, so
 * they rely on createContentPanel having run first.
 */
package CVS.timesales;

import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.LinkRole;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;

public class TimeAndSalesPane extends AbstractContentPane implements ComponentRegistrar
{
    /**
     * Set by createContentPanel and cleared by dispose, so it is null before creation and after
     * disposal.
     */
    private TimeSalesPane content;
    
    /**
     * Sizes the frame from the default font size at construction; updateSizes does not touch
     * content, so it can run before createContentPanel.
     */
    public TimeAndSalesPane(ResourceDescriptor descriptor, SettingsStore store)
    {
        super(descriptor, store);
        setFocusable(true);
        int fontSize = FontFactory.getInstance().resolveDefaultSize();
        updateSizes(fontSize);
    }

    @Override
    public void dispose()
    {
        // Returns without releasing content or calling super.dispose when canClose reports true.
        if(canClose())
            return;
        try
        {
            if(content != null)
            {
                content.dispose();
                content = null; //can not dispose it twice.
            }
        }
        catch(Throwable _t)
        {
            // A failure in content.dispose is reported and does not stop super.dispose from
            // running.
            ErrorReporter.report(_t, getClass());
        }
        super.dispose();
    }//dispose

    @Override
    protected JComponent createContentPanel()
    {
        // Each call replaces the content field, and other methods use whichever instance was
        // created last.
        content = new TimeSalesPane(this);
        return content;
    }

    public TimeSalesPane getContent()
    {
        return content;
    }

    private void refresh()
    {
        // Looks up the default size by the localized Time & Sales menu label, so the key depends
        // on the current message bundle.
        Dimension size = TriggeringManager.getInstance().getDefaultSize(Messages.getMessage("MenuItems", "Time & Sales"));
        this.setDefaultSize(size.width, size.height);
    }

    @Override
    public byte getFocusMode()
    {
        return 1;
    }

    @Override
    public byte getTraversalMode()
    {
        // Vertical scroll gives mode 2 and anything else gives 0; this reads the content's
        // preferences, so content must exist.
        if(content.getPreferences().isVerticalScroll())
            return 2;
        else
            return 0;
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Reports no minimum, so layouts may shrink this pane to nothing.
        return new Dimension(0, 0);
    }

    @Override
    public void saveContent()
    {
        // Reads the cached XML for this pane's own settings file and stages it on the content;
        // nothing is written here.
        String fileName = getSettings().getFileName();
        XmlNode settings = ServerAPI.getInstance().getCachedSetting(fileName);
        content.setPendingSettings(settings);
    }

    @Override
    public void loadContent()
    {
        // Always loads from the fixed default file name, unlike saveContent and updateContent,
        // which use getSettings().getFileName().
        String defaultFileName = "Time_and_Sales.xml";
        String fileName = defaultFileName;
        XmlNode settings = ServerAPI.getInstance().getCachedSetting(fileName);
        content.setPendingSettings(settings);

        // The font size may have changed since construction, so the frame size is computed again
        // after the settings are staged.
        int fontSize = FontFactory.getInstance().resolveDefaultSize();
        updateSizes(fontSize);
    }

    @Override
    protected void setupContent()
    {
        // Applies the staged settings first, then resets the default size from TriggeringManager.
        content.applySettings();
        refresh();
    }

    @Override
    protected void refreshContent()
    {
        // The returned settings are discarded; only the call itself has an effect.
        content.getPendingSettings();
    }

    @Override
    public void updateContent()
    {
        // Serializes the content's current settings and sends them to the server cache under this
        // pane's settings file name.
        XmlNode settings = content.saveSettings();
        ServerAPI.getInstance().sendCachedRequest(getSettings().getFileName(), settings);
    }

    @Override
    public Descriptor createDefaultAction()
    {
        // With no contract loaded, falls back to the superclass's default action.
        Contract contract = content.getContract();
        if(contract != null)
            return new ContractLoadDescriptor(contract);
        return super.createDefaultAction();
    }

    @Override
    protected void onAddAction(Descriptor info)
    {
        // Passes addAction true; register below passes false, and both go through applyDescriptor.
        applyDescriptor(info, true);
    }

    @Override
    public void register(Descriptor info)
    {
        applyDescriptor(info, false);
    }

    private void applyDescriptor(Descriptor info, boolean addAction)
    {
        // Null descriptors are ignored, and nothing is loaded when canClose reports true.
        if(info == null || canClose())
            return;
        try
        {
            if(info instanceof ContractLoadDescriptor)
            {
                ContractLoadDescriptor descriptor = (ContractLoadDescriptor)info;
                Contract contract = descriptor.getContract();
                // The contract is loaded before it is set, and addAction is forwarded only to
                // setContract.
                content.loadContract(contract, true);
                content.setContract(contract, addAction, true);

            }
            else if(info instanceof ModelDescriptor)
            {
                ModelDescriptor descriptor = (ModelDescriptor)info;
                // A model descriptor is unwrapped to its contract and then handled the same way as
                // a contract descriptor.
                Contract contract = descriptor.getModel().getContract();
                content.loadContract(contract, true);
                content.setContract(contract, addAction, true);
            }
            else
            {
                // Other descriptor types are reported but not rethrown, and execution still
                // reaches the frame update below.
                ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."),
                        getClass(), "loadDescriptor: " + info);
            }
            // The frame records the descriptor even when its type was unsupported.
            WorkspaceFrame frame = getFrame();
            if(frame != null)
                frame.setDescriptor(info);
        }
        catch(Throwable _t)
        {
            // Any failure, including one from loading the contract, is reported and swallowed, so
            // callers never see it.
            ErrorReporter.report(_t, getClass(), "loadDescriptor: " + info);
        }
    }

    @Override
    protected void handleCommand(String action)
    {
        // A null action does nothing; every other path starts by reading the content's contract
        // and the shared trigger.
        if(action == null)
            return;
        Contract contract = content.getContract();
        ModuleTrigger trigger = ModuleTrigger.getInstance();
        // Most branches call applyPending before acting; Publish and Copy to clipboard do not.
        if(action.equals("Chart for the current contract"))
        {
            content.getTableModel().applyPending();
            // No chart is triggered when no contract is loaded.
            if(contract != null)
                trigger.triggerWithDataFlag("Daily Chart", contract, true);
        }
        else if(action.equals("Contract Details"))
        {
            content.getTableModel().applyPending();
            // A null result skips the dialog, and returning here also skips the
            // super.handleCommand call and the final applyPending below.
            Contract normalized = ContractFactory.getInstance().normalize(contract);
            if(normalized == null)
                return;
            ContractDetailsDialog cdd = new ContractDetailsDialog(normalized);
            cdd.showPopupTitled(this, normalized.getName(), true);
            cdd.dispose();
        }
        else if(action.equals("find"))
        {
            content.getTableModel().applyPending();
            String text = content.getContractText();
            // The contract is looked up from the content's contract text, not taken from the
            // loaded contract.
            Contract _contract = ContractFactory.getInstance().findContract(text);
            // No match returns early, which also skips super.handleCommand and the final
            // applyPending.
            if(_contract == null)
                return;
            char formatChar = PriceConverter.getPriceFormatChar(_contract);
            // The dialog gets the found contract's price format and tick size along with the
            // content's own tick size.
            PriceFindDialog dlg = new PriceFindDialog(formatChar, _contract.getTickSize(), content.getTickSize());
            dlg.showPopupTitled(this, Messages.getMessage( "OrderEntry", "Find"), true);
            if(dlg.isAccepted())
            {
                // An index of 0 is treated as no match and brings up a warning; any other index
                // redraws the rows.
                int index = content.findRowForPrice(dlg.getPrice(), false);
                if(index == 0)
                {
                    MessageWindow mw = new MessageWindow(Messages.getMessage("TimeSales", "price_not_found_within_timeframe"), MessageWindow.warningLevel);
                    mw.showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
                    mw.dispose();
                }
                else
                    content.redrawRows();
            }
            // The dialog is disposed whether or not the user accepted.
            dlg.dispose();
        }
        else if(action.equals("Preferences"))
        {
            content.getTableModel().applyPending();
            content.editFrameProperties();
        }
        else if(action.equals("Print"))
        {
            content.getTableModel().applyPending();
            content.refreshView();
        }
        else if(action.equals("Publish"))
        {
            dispatchFrameEvent();
        }
        else if(action.equals("bind to XLS"))
        {
            content.getTableModel().applyPending();
            content.exportToExcel();
        }
        else if(action.equals("Copy to clipboard"))
            content.getTableModel().getDataSource().resetTable();

        // This is separate from the chain above, so every action except Selection mode also goes
        // to super.handleCommand, whether or not it was handled above.
        if(action.equals("Selection mode"))
        {
            content.getTableModel().applyPending();
            content.clearSelection();
        }
        else
        {
            content.getTableModel().applyPending();
            super.handleCommand(action);
        }
        // applyPending runs once more after any command that did not return early.
        content.getTableModel().applyPending();
    }//executeAction

    @Override
    protected void beforeLayout()
    {
    }

    @Override
    public void onActiveEvent(ModuleConfig config)
    {
        // The cast throws ClassCastException for any config that is not a TimeAndSalesTheme.
        TimeAndSalesTheme theme = (TimeAndSalesTheme)config;
        content.fillColorScheme(theme);
    }

    @Override
    protected void onInactiveEvent(ModuleConfig theme)
    {
        TimeAndSalesTheme mytheme = (TimeAndSalesTheme)theme;
        content.fillColorScheme(mytheme);
        // Unlike onActiveEvent, this also sends the content's settings to the server cache.
        updateContent();
    }

    @Override
    public ModuleConfig createContentFor(String name)
    {
        // Creation of the named color scheme is left to the content.
        return content.createColorScheme(name);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
    }

    @Override
    public boolean isDirty()
    {
        // Always reports that there are no unsaved changes.
        return false;
    }

    @Override
    public void applyMenuFont(int fontStyle, int fontSize, Font font)
    {
        super.applyMenuFont(fontStyle, fontSize, font);
        // The superclass applies the menu font first, then the content updates its own font.
        content.updateFontSize(fontStyle, fontSize, font);
    }

    @Override
    public void onActiveChanged(boolean isFocused)
    {
    }

    @Override
    public ObjectListView getDefaultSelection()
    {
        // Returns null until the content exists.
        if(content != null)
            return content.getFocusableComponents();
        return null;
    }

    public TimeSalesPreferences findToolBar()
    {
        return content.getPreferences();
    }

    @Override
    protected void onPreShow()
    {
        // Charts are redrawn only when the content reports a pending load.
        if (content.isPendingLoad())
            content.redrawCharts();
    }

    @Override
    public void onContractEvent(TimeBasis timeBasis)
    {
        // Ignored before the content exists.
        if (content != null) {
            content.setTimestampReference(timeBasis);
        }

    }

    @Override
    public XmlNode createPublishData()
    {
        // Published data is the same XML that updateContent sends to the server cache.
        return content.saveSettings();
    }

    @Override
    public void onActiveEvent(XmlNode settings)
    {
        try
        {
            // Errors while staging the XML are reported instead of propagating.
            content.setPendingSettings(settings);
        }
        catch (Throwable _t)
        {
            ErrorReporter.report(_t, getClass(), "Load settings from XML");
        }
    }

    @Override
    public void setGround(ColorRole ground)
    {
        super.setGround(ground);
        // Any role other than FORE, including null, maps to BACK.
        ColorTarget mode = ground == ColorRole.FORE ? ColorTarget.FORE : ColorTarget.BACK;
        if(content != null)
            content.setMode(mode);
    }

    @Override
    protected void showPopup(Component popup, int x, int y)
    {
        // Popups are placed inside the content at the given coordinates.
        content.addComponent(popup, x, y);   
    }

    @Override
    protected XmlNode createSubject()
    {
        // The subject XML is the content's preferences, which onInactiveEvent(XmlNode) reads back.
        return content.getPreferences().save();
    }

    @Override
    protected void onInactiveEvent(XmlNode node)
    {
        // Preferences are loaded first, then setupContent applies the staged settings and resets
        // the default size.
        content.getPreferences().loadFrom(node);
        setupContent();
    }

    @Override
    public LinkRole getStatus()
    {
        // Always reports the SLAVE link role.
        return LinkRole.SLAVE;
    }

    @Override
    public Contract getCurrentContract()
    {
        return content.getContract();
    }

    @Override
    public void onContractReplaced(Contract src, Contract dst)
    {
        // A null src throws inside the try and is reported rather than propagating; the
        // replacement is set with addAction false.
        try
        {
            // replace only if already loaded
            if(src.equals(content.getContract()))
                content.setContract(dst, false, true);
        }
        catch(Throwable _t)
        {
            ErrorReporter.report(_t, getClass(), "CVSTimeAndSalesContentPane - replace active contract");
        }

    }

    @Override
    protected void initSize(int size)
    {
        // no-op
    }

    private void updateSizes(int fontSize)
    {
        try
        {
            // Base sizes are for font size 12, and scaling is linear in the font size with integer
            // division.
            final int BASE_VERT_WIDTH       = 750;
            final int BASE_VERT_HEIGHT      = 700;
            final int BASE_HOR_WIDTH        = 1100;
            final int BASE_HOR_HEIGHT       = 550;
            VerticalScrollSettings settings = VerticalScrollSettings.getInstance();

            int sized_vert_width = 0;
            int sized_vert_height = 0;
            int sized_hor_width = 0;
            int sized_hor_height = 0;

            int newWidth = 0;
            int newHeight = 0;

            // Only the pair for the current orientation is filled in; the other pair stays 0 and
            // scales to 0.
            boolean verticalScroll = settings.isVerticalScroll();
            int min_width;
            int min_height;
            if (verticalScroll)
            {
                min_width = sized_vert_width = BASE_VERT_WIDTH;
                min_height = sized_vert_height = BASE_VERT_HEIGHT;
            }
            else
            {
                min_width = sized_hor_width = BASE_HOR_WIDTH;
                min_height = sized_hor_height = BASE_HOR_HEIGHT;
            }

            // For vertical scroll at font size 16, width is 750*16/12 = 1000 and height is
            // 700*16/12 = 933 after truncation.
            sized_vert_width = (sized_vert_width * fontSize) / 12;
            sized_vert_height = (sized_vert_height * fontSize) / 12;
            sized_hor_width = (sized_hor_width * fontSize) / 12;
            sized_hor_height = (sized_hor_height * fontSize) / 12;

            newWidth = (verticalScroll) ? sized_vert_width : sized_hor_width;
            newHeight = (verticalScroll) ? sized_vert_height : sized_hor_height;

            // Both dimensions come from the usable bounds of this pane's current graphics
            // configuration.
            int screen_width = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).width;
            int screen_height = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;
            // The margins are 300 wide and 250 high in both orientations, so the two selections
            // below yield the same values.
            final int min_vert_width_dist = 50 + 250;
            final int min_vert_height_dist = 50 + 200;
            final int min_hor_width_dist = 50 + 250;
            final int min_hor_height_dist = 50 + 200;
            final int min_width_dist = verticalScroll ? min_vert_width_dist : min_hor_width_dist;
            final int min_height_dist = verticalScroll ? min_vert_height_dist : min_hor_height_dist;
            // Continuing the example on a 1920x1080 usable area, width stays 1000 (limit 1620) and
            // height is cut from 933 to 830.
            if (newWidth > screen_width - min_width_dist)
                newWidth = screen_width - min_width_dist;
            if (newHeight > screen_height - min_height_dist)
                newHeight = screen_height - min_height_dist;

            // never go below the unscaled base size
            if (verticalScroll)
            {
                // The base size wins over the screen limit: a horizontal layout on a 1280-wide
                // area is cut to 980 above, then raised back to 1100 here.
                if (newWidth < min_width)
                    newWidth = min_width;
                if (newHeight < min_height)
                    newHeight = min_height;
            }
            else
            {
                // At font size 10, horizontal sizes scale to 916x458 and are raised here to
                // 1100x550, so smaller fonts never shrink the frame below the base.
                if (newWidth < min_width)
                    newWidth = min_width;
                if (newHeight < min_height)
                    newHeight = min_height;
            }

            // This may run on any thread; setFrameBounds moves the work to the event thread when
            // needed.
            setFrameBounds(newWidth, newHeight);
        }
        catch (Throwable _t)
        {
            // Any failure while sizing is reported and not rethrown.
            ErrorReporter.report(_t, this.getClass(), "CVSTimeAndSalesContentPane - updateComponentSizes()");
        }
    }

    /**
     * Package-visible so FrameBoundsTask can call it again on the event thread.
     */
    final void setFrameBounds(int newWidth, int newHeight)
    {
        if (SwingUtils.isOnEventThread())
        {
            try
            {
                // The default size is recorded before the frame check, so it is kept even when no
                // frame is attached yet.
                setDefaultSize(newWidth, newHeight);

                WorkspaceFrame frame = getFrame();
                if (frame == null)
                    return;
                Component visualizer = frame.getComponent();
                if (visualizer != null)
                {
                    // The frame keeps its current position; only the width and height change.
                    Point location = visualizer.getLocation();

                    int modifiedWidth = newWidth;
                    int modifiedHeight = newHeight;
                    if (visualizer instanceof Container)
                    {
                        Container container = (Container) visualizer;
                        // The component's insets are added so the given size is the inner area;
                        // with insets of 4 on every side, 1000x830 becomes 1008x838.
                        Insets _insets = container.getInsets();
                        modifiedWidth += _insets.left + _insets.right;
                        modifiedHeight += _insets.bottom + _insets.top;
                    }

                    frame.setBounds(location.x, location.y, modifiedWidth, modifiedHeight);
                }
            }
            catch (Throwable _t)
            {
                ErrorReporter.report(_t, this.getClass(), "CVSTimeAndSalesContentPane - setFrameBounds()");
            }
            // Returns here so that the task below is posted only from other threads.
            return;
        }
        // not on the event thread: run it there
        SwingUtils.invokeLater(new FrameBoundsTask(this, newWidth, newHeight));
    }
}
