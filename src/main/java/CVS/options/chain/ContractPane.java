package CVS.options.chain;

import CVS.quotes.QuoteModel;
import CVS.quotes.OptionChainCache;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractField;
import CVS.contract.Maturity;
import CVS.contract.TimeBasis;
import CVS.contract.UnderlyingResolver;
import CVS.contract.ContractFactory;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.IconLoader;
import CVS.GeneralSettings;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;
import CVS.workspace.AbstractContentPane;
import CVS.M.undo.StringKeyUndoAction;
import CVS.undo2.UndoLoadContract;
import CVS.ui.options.OptionChainDescriptor;
import CVS.ui.options.LoadMode;
import CVS.print.Printer;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Swing panel for the basic option chain: a contract field with refresh and scroll buttons above
 * the price table, and the chain panel below. It handles string actions from the field and the
 * refresh button.
 */
public class ContractPane extends JPanel implements StringActionListener
{
    private KeyNavigationHandler keyHandler;

    private ContractSelectionListener tablePanelListener = new ContractSelectionListener(this);

    ContractField contractField;
    /**
     * Held for the whole body of loadContract, so two loads never update the field, model and
     * header at the same time.
     */
    private Object lock = new Object();
    OptionsChainTabs contractPanel;

    private AbstractContentPane parentPane; // reference to the parent content pane
    private CellListener cellListener; // listener passed to the table and the chains panel

    private OptionsSettings settings; // settings for the table model
    private RendererSettings rendererSettings; // settings for the table renderer
    private IconButton refreshButton; // the refresh button
    StyledScrollPane scrollPane; // the scroll pane with the price panel
    private HorizontalWheelScroller wheelListener; // wheel listener
    private IconButton endButton;
    private IconButton leftUnitButton;
    private IconButton rightHomeButton;
    private IconButton rightUnitButton;
    private ComponentPanel instrumentPanel; // the panel with the label and the field
    FuturesTableModel rowModel; // table model
    private PriceTable table; // the price table
    private JPanel tablePanel; // the price panel (headers + price table)
    private ComponentPanel headerPanel; // the panel with the instrument & scroll buttons
    private JPanel buttonPanel; // the panel with the buttons

    private Font font; // current font

    /**
     * toString of the last loaded descriptor, used as the undo "before" state. It is null at start
     * and after close; loadContract treats null as "".
     */
    private String lastContractKey;

    /**
     * settings, the wheel listener and the font must exist before buildComponents, which reads all
     * three.
     */
    public ContractPane (AbstractContentPane parent, CellListener cellListener)
    {
    	this.parentPane = parent;
    	this.cellListener = cellListener;
        setLayout (new BorderLayout ());

        settings = new OptionsSettings ();
        rendererSettings = new RendererSettings ();
        wheelListener = new HorizontalWheelScroller (this);

        font = FontFactory.deriveFont(FontFactory.createFont(FontStyle.STYLE_PLAIN), 12.0F);

        buildComponents ();
        setDropTarget (new ContractDropHandler (this));
        this.validate ();
    }

    /**
     * The listener is detached first so clearing the chain panel raises no selection events on
     * this panel. Resetting lastContractKey makes the next load record its undo from "".
     */
    public void close ()
    {
        contractPanel.removeSelectionListener(tablePanelListener);

        // clear the table model
        rowModel.reset();

        // clear table data
        contractPanel.clearTables();

        lastContractKey = null;
    }

    private void buildComponents ()
    {
        ScrollButtonsLayout layout = settings.getSettings();

        // create the contract field
        contractField = new ContractField ("Contract Field", 2, true, false);
        contractField.setFont (font);
        contractField.addActionListener (this);
        contractField.setLookupEnabled(true);
        keyHandler = new KeyNavigationHandler (this);
        contractField.addKeyListener (keyHandler); 

        // create the refresh button
        refreshButton = new IconButton ("Refresh Button", IconLoader.loadIcon("Refresh"));
        refreshButton.addStringActionListener (this);
        refreshButton.setVisible (false);
        refreshButton.setButtonSize(20, 20);

        // set the same size for the text field
        FontMetrics fm = FallbackFont.getMetrics(font);
        int fMaxWidth = fm.charWidth ('W');
        // Field width is ten 'W' widths plus padding. For example, an 11 px 'W' gives 10 * 11 + 25
        // = 135. updateLayout below sets the width again.
        int width = 10 * fMaxWidth + 25;
        contractField.setFixedWidth(width);

        // create the left, middle for all data and right buttons
        ScrollCommandHandler scrollHandler = new ScrollCommandHandler (this);
        endButton = new IconButton ("End", IconLoader.loadIcon(">>"));
        endButton.setIconSize (20, 15);
        endButton.setToolTipText ("Scroll to end");
        endButton.addStringActionListener (scrollHandler);
        endButton.setFocusable (true);
        rightHomeButton = new IconButton ("Right", IconLoader.loadIcon("<<"));
        rightHomeButton.setIconSize (20, 15);
        rightHomeButton.setToolTipText ("Scroll to home");
        rightHomeButton.addStringActionListener (scrollHandler);
        rightHomeButton.setFocusable (true);
        leftUnitButton = new IconButton ("Unit Left", IconLoader.loadIcon("<"));
        leftUnitButton.setIconSize (20, 15);
        leftUnitButton.setToolTipText ("Scroll to leftUnit");
        leftUnitButton.addStringActionListener (scrollHandler);
        leftUnitButton.setFocusable (true);
        rightUnitButton = new IconButton ("Unit Right", IconLoader.loadIcon(">"));
        rightUnitButton.setIconSize (20, 15);
        rightUnitButton.setToolTipText ("Scroll to rightUnit");
        rightUnitButton.addStringActionListener (scrollHandler);
        rightUnitButton.setFocusable (true);

        // create the table model
        rowModel = new FuturesTableModel (settings);

        // create the price table
        table = new PriceTable (parentPane, cellListener, rowModel, rendererSettings);
        table.addMouseWheelListener (wheelListener);
        // Columns come only from rebuildColumns, which is called again after every settings
        // change.
        table.setAutoCreateColumnsFromModel (false);
        table.rebuildColumns();

        // create the price panel with the table header and the table
        tablePanel = new JPanel ();
        tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
        tablePanel.add (Box.createVerticalStrut (0));
        tablePanel.add (table.getTableHeader ());
        tablePanel.add (Box.createVerticalStrut (0));
        tablePanel.add (table);
        tablePanel.add (Box.createVerticalStrut (0));

        // create the scroll pane
        scrollPane = new StyledScrollPane (tablePanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                  	 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // create the panel with the contract field and the buttons
        this.updateLayout (layout);

        // create the north panel
        JPanel t = new JPanel ();
        t.setBorder (BorderFactory.createEtchedBorder ());
        t.setLayout (new BoxLayout (t, BoxLayout.X_AXIS));

        t.add (headerPanel);
        t.add (scrollPane);

        // add headers
        this.add (t, BorderLayout.NORTH);

        // create the panel with the chains and add it to the center
        contractPanel = new OptionsChainTabs (parentPane, cellListener, settings, contractField);
        contractPanel.addSelectionListener(tablePanelListener);
        this.add (contractPanel, BorderLayout.CENTER);
    }

    /**
     * Called again from every font change. Panels are reused and emptied first so their children
     * are not added twice. Square layout gives 10 * 'W' + 25, the other gives + 35. With an 11 px
     * 'W' that is 135 or 145.
     */
    private void updateLayout (ScrollButtonsLayout layout)
    {
        if (headerPanel == null)
        {
            headerPanel = new ComponentPanel ();
        }

        int width;
        headerPanel.removeAll ();

        if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
        {
            headerPanel.setLayout (new BoxLayout (headerPanel, BoxLayout.X_AXIS));
            headerPanel.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 0));

            width = 10 * FallbackFont.getMetrics(font).charWidth ('W') + 25;
        }
        else
        {
            headerPanel.setLayout (new BoxLayout (headerPanel, BoxLayout.Y_AXIS));
            headerPanel.setBorder (BorderFactory.createEmptyBorder (5, 5, 0, 5));

            width = 10 * FallbackFont.getMetrics(font).charWidth ('W') + 35;
        }
        contractField.setFixedWidth(width);

        // build the middle panel
        this.buildInstrumentPanel (layout);

        // build the panel with the buttons
        this.buildButtonPanel (layout);

        // add instrument panel
        headerPanel.add (instrumentPanel);
        if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
        {
            headerPanel.add (Box.createHorizontalStrut (2));
        }

        // add button panel
        headerPanel.add (buttonPanel);
        if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
        {
            headerPanel.add (Box.createHorizontalStrut (2));
        }
    }

    /**
     * contractField and refreshButton are moved into whichever panel this builds. A Swing
     * component has only one parent, so adding them here takes them out of the previous layout.
     */
    private void buildInstrumentPanel (ScrollButtonsLayout layout)
    {
        if (instrumentPanel == null)
        {
            instrumentPanel = new ComponentPanel ();
        }

        instrumentPanel.removeAll ();

        // Square layout: the label sits in grid row 0, with field and refresh button in row 1,
        // both anchored top-left.
        if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
        {
            // create the label for the field
            AutoSizeLabel contractLabel = new AutoSizeLabel ("Instrument", font);
            ComponentPanel t = new ComponentPanel ();
            t.setLayout (new BoxLayout (t, BoxLayout.X_AXIS));
            t.add (contractLabel);

            // update the panel with the contract field
            ComponentPanel p = new ComponentPanel ();
            p.setLayout (new BoxLayout (p, BoxLayout.X_AXIS));
            p.setBorder (BorderFactory.createEmptyBorder (0, 0, 5, 0));
            p.add (contractField);
            p.add (refreshButton);

            // add both panels vertically
            instrumentPanel.setLayout (new GridBagLayout ());
            GridBagConstraints gbc = new GridBagConstraints ();
            gbc.gridx  = 0;
            gbc.gridy  = 0;
            gbc.weighty = 0f;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            instrumentPanel.add (t, gbc);
            gbc.gridy = 1;
            instrumentPanel.add (p, gbc);
        }
        else
        {
            instrumentPanel.setLayout (new BoxLayout (instrumentPanel, BoxLayout.Y_AXIS));

            // add the field
            instrumentPanel.add (contractField);
            instrumentPanel.add (Box.createVerticalStrut (5));
            instrumentPanel.add (refreshButton);
        }
    }

    private void buildButtonPanel (ScrollButtonsLayout layout)
    {
        if (buttonPanel == null)
        {
            buttonPanel = new JPanel ();
        }

        buttonPanel.removeAll ();

        // Cell order follows add order in the 2x2 GridLayout: home and end on top, unit left and
        // unit right below. The GridLayout ignores the GridBag constraints. The panel is capped at
        // one button plus 10 wide and plus 13 high.
        if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
        {
            int w = rightHomeButton.getButtonWidth () + 10;
            int h = rightHomeButton.getButtonHeight () + 13;

            // build the constraints for the grid layout
            GridBagConstraints gbc = new GridBagConstraints ();
            buttonPanel.setLayout (new GridLayout (2, 2));

            // build the first two buttons
            gbc.gridx = 0;
            gbc.gridy = 0;
            buttonPanel.add (rightHomeButton, gbc);
            gbc.gridx = 1;
            buttonPanel.add (endButton, gbc);

            // build the second two buttons
            gbc.gridx = 0;
            gbc.gridy = 1;
            buttonPanel.add (leftUnitButton, gbc);
            gbc.gridx = 1;
            buttonPanel.add (rightUnitButton, gbc);

            // set the maximum size for the button panel
            buttonPanel.setMaximumSize (new Dimension (w, h));
        }
        else
        {
            buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.X_AXIS));

            // add all buttons
            buttonPanel.add (Box.createHorizontalGlue ());
            buttonPanel.add (rightHomeButton);
            buttonPanel.add (leftUnitButton);
            buttonPanel.add (rightUnitButton);
            buttonPanel.add (endButton);
            // Clears the cap left by an earlier square layout.
            buttonPanel.setMaximumSize (null);
        }
    }

    private void clearContract ()
    {
        contractPanel.clearContract();

        // clear the model
        rowModel.reset();
    }

    public Contract getContract ()
    {
        return contractField.getContract();
    }

    /**
     * Increase the font.
     */
    public void increaseFontSize ()
    {
        // get the property
        FontSettings props = settings.getOptionsStore().getViewHelper();

        // try to increase the font
        if (!FontUtils.increaseFontSize (props))
        {
            return;
        }

        contractPanel.increaseFontSize();
        table.increaseFontSize();

        font = FontFactory.deriveFont(font, props.getSize());
        updateFont (font);
    }

    /**
     * Decrease the font.
     */
    public void decreaseFontSize ()
    {
        // get the property
        FontSettings props = settings.getOptionsStore().getViewHelper();

        // try to decrease the font
        if (!FontUtils.decreaseFontSize (props))
        {
            return;
        }

        contractPanel.decreaseFontSize();
        table.decreaseFontSize();

        font = FontFactory.deriveFont(font, props.getSize());
        updateFont (font);
    }

    public void refreshTable ()
    {
        table.refresh();
    }

    /**
     * Reset the contract settings and the font to the default values
     */
    public void resetContract ()
    {
        // reset the contract settings
        settings.resetOptionsFileName ();

        // remove the contract from the contract model
        settings.setContract((Contract) null);

        // reset the font size for all components, based on the default settings
        font = FontUtils.getEffectiveFont(settings.getOptionsStore().getViewHelper());
        updateFont (font);
    }

    /**
     * Set the key that identifies the settings for this option chain .
     */
    public void setContractKey (String key)
    {
        settings.setContractDescriptor(new OptionChainDescriptor (contractField.getContracts ()));
        settings.setSetting(key);
    }

    /**
     * Set the name for the settings for this option chain .
     */
    public void setDisplayName (String name)
    {
        settings.setOptionsFileName (name);

        // reset the font size for all components, based on the default settings
        font = FontUtils.getEffectiveFont(settings.getOptionsStore().getViewHelper());
        updateFont (font);
    }

    public void reloadContract ()
    {
        // reset the degraded strikes background to the configured color
        settings.getColorCache ().fillShades(settings.getColor ("Strikes_Degardee_Background"));

        // check if there are any valid contract and load the contract
        OptionChainDescriptor oldSymbol = settings.getContract ();
        if (oldSymbol != null)
        {
            // openContract always queues the load, so the row and column updates below can run
            // before it finishes.
            openContract (oldSymbol, true);
        }

        // update the rows
        contractPanel.updateRows();

        // update the table
        table.rebuildColumns();
    }

    /**
     * Set the settings for this panel and reload the rows and the table.
     * @param settings the settings to apply
     */
    public void setModel (OptionsSettings settings)
    {
        // set the model values
        this.settings.copyFrom(settings);

        // update the rows (reload the model)
        contractPanel.updateRows();

        // update table
        table.rebuildColumns();
    }

    /**
     * Unlike applyConfig, this does not reload rows or columns.
     */
    public ModuleConfig newContractEntry (String text)
    {
        // create the entry
        OptionsBasicTheme field = new OptionsBasicTheme (text);

        // fill the entry from the settings
        settings.writeThemeTo(field);

        return field;
    }

    public void applyConfig (ModuleConfig elem)
    {
        settings.applyTheme(elem);

        // update the rows (reload the model)
        contractPanel.updateRows();

        // update table
        table.rebuildColumns();
    }

    public void removeEntry (ModuleConfig elem)
    {
        settings.loadThemeColors(elem);
    }

    public void showProperties ()
    {
        PreferencesDialog dialog = new PreferencesDialog (settings);

        // build the dialog title
        HashMap<String, Object> params = new HashMap<> (1);
        params.put ("frame", parentPane.getTitle2 ());
        dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", params));
        dialog.showAtComponent(this, true);

        if (dialog.isApplied ())
        {
            // create the undo object before updating
            StringKeyUndoAction undo1 = new StringKeyUndoAction (parentPane.getFrameName ());

            // apply settings back to the model
            dialog.applySettings ();

            // update table
            table.rebuildColumns();

            // update the rows
            contractPanel.updateRows();

            // update the settings for this pane
            font = FontUtils.getEffectiveFont(settings.getOptionsStore().getViewHelper());
            contractPanel.applyFont(font);

            updateFont (font);

            // create the undo object after updating
            StringKeyUndoAction undo2 = new StringKeyUndoAction (parentPane.getFrameName ());
            UndoManager.ensureInstance ().addUndoable (undo1, undo2);
        }

        // release the dialog
        dialog.release ();
    }

    public void copySelection ()
    {
        // only if the panel has contracts
        if (contractPanel.getContractCount() > 0)
        {
            // pass the selection to the printer
             Printer.getInstance ().printDefault (new TablePrinter (contractPanel.getSelectedTab ()),
                                          Printer.portrait);
        }
    }

    /**
     * The field's state is added first, then the chain panel's.
     */
    public ObjectListView getSelectionState ()
    {
        // create a new list
        ObjectList list = new ObjectList (1);

        // save the selection of the field and of the chains panel
        list.addAll(SwingUtils2.getSelectionState (contractField));
        list.addAll(SwingUtils2.getSelectionState (contractPanel));

        return list.getView();
    }

    /**
     * Sources are the action names given to the components, such as "Contract Field" and "Refresh
     * Button". Field contracts of null clear the chain instead of loading.
     */
    @Override
    public void actionPerformed (String source)
    {
        // check if contracts have been changed
        if (source.equals ("Contract Field") || source.equals ("Chains Type"))
        {
            // get the contract descriptor
            OptionChainDescriptor descriptor;

            // get the current selection
            ObjectListView contracts = contractField.getContracts ();

            if (contracts != null)
            {
                descriptor = new OptionChainDescriptor (contracts);
                openContract (descriptor, false);
            }
            else
            {
                clearContract ();
            }

            // no matter what, always repaint the panel
            this.repaint ();
        }
        else if (source.equals ("Refresh Button"))
        {
            // look up the contract again from the field text if a contract is selected
            Contract ctr = contractField.getContract();
            if (ctr != null)
            {
                ctr = ContractFactory.getInstance ().findContract(contractField.getText ());
                contractField.setContract (ctr);

                // reload the contract as if the field changed
                actionPerformed ("Contract Field");
            }
        }
    }

    private ColorRole displayMode = ColorRole.FORE;
    /**
     *  Set the display mode for this component
     */  
    public void setDisplayMode (ColorRole mode)
    {
        // Null or an unchanged mode does nothing. The field starts as FORE, so setting FORE first
        // has no effect.
        if (mode == null || this.displayMode == mode)
        {
            return;
        }

        // save the reference locally
        this.displayMode = mode;

        // table model special
        rowModel.setViewMode(mode);

        // symbol panel
        contractPanel.setActiveView(mode);
    }

    public void applyProperties (TimeBasis basis)
    {
        // Failures are printed and not passed to the caller.
        try
        {
            // update each component of the pane - the table model
            if (rowModel != null)
            {
                rowModel.setTimeFormat(basis);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    public void resizeFont (int oldSize, int resizedSize, Font newFont)
    {
        try
        {
            // get the display settings
            FontSettings props = settings.getOptionsStore().getViewHelper();

            // try to resize the font
            if (!FontUtils.isFontModifiedBy (props, font, newFont, resizedSize - oldSize))
            {
                return;
            }

            font = FontUtils.scaleFont (props, newFont, oldSize, resizedSize);

            // now update the contract panel and all it's components (including the table)
            contractPanel.setFont (font);
            contractPanel.updateTableFont (font);
            contractPanel.applyFont (font);
            table.setFontSize (font.getSize ());
            table.applyFont(font);
            updateFont (font);
        }
        catch (Throwable ex)
        {
        	CVS.util.ErrorReporter.report(ex, this.getClass(), "Options - Basic - ContentPane - update font size");
        }
    }

    /**
     * Field width is 10 * 'W' + 35 less 11, and height is line height + 6. For example, an 11 px
     * 'W' and a 16 px line give 134 and 22. Buttons become 21 x 16. updateLayout then sets the
     * field width again.
     */
    private void updateFont (Font newFont)
    {
        try
        {
            ScrollButtonsLayout layout = settings.getSettings();

            // resize the instrument field
            FontMetrics fm = FallbackFont.getMetrics(newFont);
            int fMaxWidth = fm.charWidth ('W');
            int width = 10 * fMaxWidth + 35;
            int height = FallbackFont.getMetrics(newFont).getHeight () + 6;

            // set the font for the field and change the size
            contractField.setFont (newFont);
            contractField.setFixedWidth (width - 11);
            contractField.revalidate ();

            // update the buttons
            rightHomeButton.setButtonSize (height - 1, height - 6);
            endButton.setButtonSize (height - 1, height - 6);
            rightUnitButton.setButtonSize (height - 1, height - 6);
            leftUnitButton.setButtonSize (height - 1, height - 6);

            // update the layout
            this.updateLayout (layout);
            // Square layout adds one button width plus 15 and doubles the height. The other
            // multiplies by 2.5 and truncates to int, so 21 becomes 52.
            if (layout == ScrollButtonsLayout.SQUARE_LAYOUT)
            {
                width += rightHomeButton.getButtonWidth () + 15;
                height *= 2;
            }
            else
            {
                height *= 2.5;
            }
            headerPanel.setFixedSize(width, height);
            headerPanel.repaint();
        }
        catch (Throwable ex)
        {
        	CVS.util.ErrorReporter.report(ex, this.getClass(), "Options - Basic - ContentPane - update font to contract pane");
        }
    }

    public XmlNode getSettingsElement ()
    {
        return settings.getProperties();
    }

    public void applySettingsElement (XmlNode settings)
    {
        this.settings.getOptionsStore().load(settings);
    }


    /**
     * Undo is recorded only when skipUndo is false and the descriptor text differs from the last
     * load. The before state is the old key string; the after state is the descriptor itself.
     */
    final void loadContract (OptionChainDescriptor contract, boolean notify, boolean keepSelection, boolean skipUndo)
    {
        synchronized (lock)
        {
            if (!skipUndo)
            {
                if (lastContractKey == null)
                {
                    lastContractKey = "";
                }

                // create the undo object before updating
                if (!lastContractKey.equals(contract.toString()))
                {
                    UndoLoadContract undo1 = new UndoLoadContract (parentPane.getFrameName (), lastContractKey, notify, keepSelection);
                    UndoLoadContract undo2 = new UndoLoadContract (parentPane.getFrameName (), contract, notify, keepSelection);
                    UndoManager.ensureInstance ().addUndoable (undo1, undo2);
                }
            }
            // update last contract key
            lastContractKey = contract.toString();

            ObjectListView contracts = contract.getDescriptorList();
            ObjectList patchedContracts = null;

            try
            {
                // use the contract details unless the selection is kept
                if (!keepSelection && GeneralSettings.getInstance().isLoadAllOptionTypes())
                {
                    ObjectListView listOfContactDetails = contract.getPopulatedList();
                    ObjectList cds = new ObjectList(listOfContactDetails.size());

                    for (int i = 0; i < listOfContactDetails.size(); i++)
                    {
                        cds.add((Contract)((ContractDetails)listOfContactDetails.get(i)));
                    }
                    contracts = cds.getView();
                }

                //get the real contract if one is detail contract
                if (contracts.size() ==1)
                {
                    Contract c = (Contract) contracts.first();

                    Contract com = c;
                    ContractFactory cf = ContractFactory.getInstance();
                    // for a future contract use the contract returned by the server
                    if(cf.isFuture(com))
                    {
                        Contract futureContract = ServerAPI.getInstance().getContractsHandler().getMappedMargin(com);
                        if(futureContract!=null)
                            com =  futureContract;
                    }

                    if(com instanceof ContractDetails)
                    {
                        ContractDetails details = (ContractDetails) com;
                        if(details.getUnderlying()!=null || details.getContract2()!=null)
                        {
                            Contract ctr = details.getUnderlying();
                            if(ctr==null)
                                ctr = ((ContractDetails) com).getContract2();
                            com = ctr;
                        }

                    }
                    com = cf.normalize(com);
                    if(!com.equals(c))
                    {
                        ObjectList l = new ObjectList(1);
                        l.add(com);
                        contracts = l.getView();
                    }
                }

                // replace generic contracts without maturity by the ones from the option chain cache
                OptionChainCache cache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();

                ContractFactory cf = ContractFactory.getInstance();

                for (int i = 0; i < contracts.size (); i++) 
                {
                    Contract underlying = (Contract) contracts.get (i);

                    // get the maturity
                    Maturity level = ContractUtil.getSeries (underlying);
                    if (cf.isContinuation (underlying))
                    {
                    	if (level == null)
                        {
                        	underlying = cache.resolve(underlying);
                        	if (underlying != null)
                        	{
                        		// we have the patched contract
                                if (patchedContracts == null)
                                {
                                    // we are building for the first time
                                    patchedContracts = new ObjectList (contracts.size ());
                                    patchedContracts.addAll(contracts);
                                }

                                // replace the contract
                                patchedContracts.set(underlying, i);
                        	}
                        }
                    }
                }

                // check if the we have to change the contracts
                if (patchedContracts != null)
                {
                    contracts = patchedContracts.getView();
                }

                // don't continue if one of the dropped contracts is already in the field
                if(contract.getLoadMode()==LoadMode.LOAD_DROPPED)
                {
                    int found = 0;
                    ObjectListView current = contractField.getContracts();
                    for (int i = 0; i < current.size(); i++)
                    {
                        Contract cont = (Contract) current.get(i);
                        for (int j = 0; j < contracts.size(); j++)
                        {
                            if(((Contract) contracts.get(j)).equals(cont))
                            {
                                found = 1;
                                break;
                            }
                        }
                    }
                    if(found==1)
                        return;
                }
            }
            catch (Throwable e)
            {
            	CVS.util.ErrorReporter.report(e, this.getClass(), "OC - load contract, check if already exists");
            }

            // add the contracts and create the model elements
            clearContract ();

            // contract field
            try
            {
                // The field is disabled on the event thread while its contracts and the model are
                // replaced. EnableFieldTask below turns it back on.
                SwingUtils.runInEventThread (new DisableFieldTask(this));
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
            contractField.setContracts(contracts);
            rowModel.updateSelection(contracts);
            rowModel.setContracts(contracts);

            // refresh the header
            for (int i = 0; i < contracts.size (); i++)
            {
                Contract underlying = (Contract) contracts.get (i);
                underlying = UnderlyingResolver.resolveUnderlying (underlying);

                QuoteModel model;
                if (underlying != null) 
                {
                	model = getRowInfo (underlying);
                }
                else 
                {
                	model = getRowInfo ((Contract) contracts.get (i));
                }
                if (model != null) 
                {
                	contractPanel.handleTabsChange(contracts, model);
                    break;
                }
            }

            if (patchedContracts != null)
            {
                // Released once the field and model have been given its view.
                patchedContracts.release ();
            }
        }

        // contract field
        try
        {
            SwingUtils.runInEventThread (new EnableFieldTask(this, notify));
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Opens provided contract in option chain. If some contracts were previously open they will be removed.
     * @param contract contract descriptor to be open
     * @param keepSelection should re-selection be done
     */
    public void openContract (OptionChainDescriptor contract, boolean keepSelection)
    {
        // notify is true
        dispatchLoad (contract, true, false, keepSelection, false);
    }

    /**
     * With no parent pane nothing loads, and the descriptor is not released. On the event thread
     * the load is always queued. An inline load releases the descriptor itself. Queued loads go to
     * the "OC" queue, as a LoadingContractRow while the parent pane is loading and as a
     * LoadContractTask otherwise.
     */
    public void dispatchLoad (OptionChainDescriptor contract, boolean notify, boolean synchronous, boolean keepSelection, boolean skipUndo)
    {
        // sanity check
        if (parentPane == null)
        {
            return;
        }
        boolean loadInEventThread = synchronous;

        // never load synchronously in the events thread
        if (SwingUtils.isEventThread())
        {
            try
            {
                loadInEventThread = false;
            }
            catch (Throwable e)
            {
            	CVS.util.ErrorReporter.report(e, this.getClass (), "OC - trying to execute loading in events thread for " + contract.toString());
            }
        }
        if (loadInEventThread)
        {
            loadContract (contract, notify, keepSelection, skipUndo);

            // release the loaded descriptor
            contract.release ();
        }
        else if (!parentPane.isInteractive ())
        {
            LoadingContractRow worker = new LoadingContractRow (this, contract, notify, keepSelection, skipUndo);

            // add it to the "OC" queue
            ContextRegistry.getInstance().getQueue("OC").execute(worker);
        }
        else
        {
            LoadContractTask worker = new LoadContractTask (this, contract, notify, keepSelection, skipUndo);

            // add it to the "OC" queue
            ContextRegistry.getInstance().getQueue("OC").execute(worker);
        }
    }

    /**
     * Removes the selected options contracts.
     */
    public void deleteSelection ()
    {
        // With no selection nothing is reset.
        OptionChainTable selection = contractPanel.getSelectedTab ();
        
        if (selection == null)
            return;

        selection.clearSelection ();
        table.clearSelection ();
        this.updateSelectionMode ();
    }

    void updateSelectionMode ()
    {
        // update the selection mode via model
        OptionChainTable selection = contractPanel.getSelectedTab ();
        if (selection != null && selection.isMultiSelectEnabled ())
        {
        	if (FeatureGate.isOneClickTrading()) {
        		parentPane.getActionModel().setActionIcons("Selection mode", "One click trading mode", "One click trading mode large");
        	}
        	else {
        		parentPane.getActionModel().setActionIcons("Selection mode", "Deselect mode", "Deselect mode large");
        	}
        }
        else
        {
            parentPane.getActionModel().setActionIcons("Selection mode", "Copy Paste mode", "Copy Paste mode large");
        }
    }

    public QuoteModel getRowInfo (Contract contract)
    {
        if (rowModel == null)
        {
            return null;
        }

        return rowModel.findSnapshot(contract);
    }

    public void exportSelection ()
    {
        // get the quote
        QuoteModel exchangeInfo = rowModel.getSnapshotOrNull ();
        if (exchangeInfo == null)
        {
          return;
        }

        // get the selection
        OptionChainTable table = contractPanel.getSelectedTab ();
        if (table == null)
        {
          return;
        }

        // get the model of the table whose cells are exported
        OptionsTableModel contract = table.getTableModel();
        if (contract == null)
        {
          return;
        }

        // get the table where the data is stored
        int line = contractPanel.getSelectedIndex ();
        String id = contractPanel.getTitleAt(line);

        // get the array of selected cells on the column model
        int[] rows = null;
        int[] columns = null;

        // Rows and columns are passed only in selection mode. Otherwise both are null and the
        // whole table is exported.
        if (table.isMultiSelectEnabled ())
        {
          rows = table.getSelectedRows ();
          columns = table.getSelectedColumns ();
        }

        // create the object that extracts and exports the information
        TableClipboardAction export = new TableClipboardAction (exchangeInfo, id, contract, rows, columns);

        // check if not the selection total mode
        if (!table.isMultiSelectEnabled ())
        {
          export.release();
          export = new TableClipboardAction (exchangeInfo, id, contract, null, null);
        }

        // call the copy method
        export.copyToClipboard ();
        export.release();
    }

    protected void showPopup (Component invoker, int x, int y)
    {
    	table.showPopupMenu(invoker, x, y);
    }

    public OptionsSettings getContractModel() {
    	return settings;
    }

	public void setContractName(String contractName) {
		if (contractPanel != null) {
			contractField.setText(contractName);
		}
		
	}

	/**
	 * Only reloads when the renamed contract is the one selected in the field.
	 */
	public void contractRenamed(Contract originalContract, Contract renamedContract) {
		if (originalContract.equals(contractField.getContract())) {
			openContract(new OptionChainDescriptor(renamedContract), false);
		}
	}

	/**
	 * The map must have exactly as many entries as the field has contracts, and every field
	 * contract must be a key. Otherwise nothing changes. The new list follows the Hashtable's
	 * enumeration order, not the field's order.
	 */
	public void replaceContracts(Hashtable conversionMap) {
		// get list of contracts
        final ObjectListView contracts = contractField.getContracts();

        // return if the map does not cover the current contracts
        if (conversionMap.size() != contracts.size())
        {
            return;
        }

        // check the equality
        for (int i = 0; i < contracts.size(); i++)
        {
            Contract c = (Contract) contracts.get(i);

            if (!conversionMap.containsKey(c))
            {
                return;
            }
        }

        // collect the replacement contracts in the order of the current contracts
        ObjectList list = new ObjectList(conversionMap.size());

        for (int i = 0; i < contracts.size(); i++)
        {
            Contract entry = (Contract) conversionMap.get(contracts.get(i));

            // add the entry to be replaced
            list.add(entry);
        }

        // get the descriptor and load it
        OptionChainDescriptor descriptor = new OptionChainDescriptor(list.getView());

        // replace this contract
        openContract(descriptor, false);
        list.release();
	}

	public Contract getCurrentContract(){
		return contractField.getContract();
	}


    /**
     * Returns the selection only when it has more than one contract and all share the first
     * contract's expiry year and month value. Otherwise it returns null. soleExpiry is set when
     * one of them differs.
     */
    public ObjectListView getSoleSelection()
    {
        ObjectListView contractSelection = contractField.getContracts();
        if (contractSelection != null && contractSelection.size() > 1)
        {
            boolean soleExpiry = false;
            Contract firstContract = (Contract) contractSelection.first();
            int firstYear=firstContract.getTickTable().getYear();
            int firstMonth=firstContract.getMonthCode().getMonthNumber();
            for(int i=1;i<contractSelection.size();i++){
                Contract contract = (Contract) contractSelection.get(i);
                int year=contract.getTickTable().getYear();
                int month=contract.getMonthCode().getMonthNumber();
                if(firstYear!=year||firstMonth!=month){
                    soleExpiry=true;
                    break;
                }
            }
            if(soleExpiry){
                return null;
            }
            return contractSelection;

        }
        return null;

    }

    /**
     * True only for exactly one contract in the field.
     */
    public boolean hasSingleContract(){
        ObjectListView contractSelection = contractField.getContracts();
        if(contractSelection!=null&&contractSelection.size()==1){
            return true;
        }
        return false;
    }

    /**
     * Selects the expiration tab with this title.
     */
    public void setRowLabel(String title) {
        contractPanel.selectTab(title);
    }
}
