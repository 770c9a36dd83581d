/*
 * Builds and runs the Quote Monitor preferences popup over one TableProperties object. The
 * constructor creates the column pickers, print options, look, advanced, order-entry, override and
 * spread-ledger panels, and buildContentPane wraps them in tabs above a row of dialog buttons.
 * Commands arrive through onCommand, which edits the shared properties, writes the column lists
 * back into the settings, and then closes the popup, saves defaults or pushes the settings to
 * every open quote monitor. Two listener sets ride on the properties: the OverridePropertyListener
 * added in the constructor and removed on Apply or Cancel, and a LanguageStrings adapter attached
 * in beforeShow and detached in beforeHide. syncColours derives matching text, highlight, title
 * and grid colours when a background changes.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.orderentry.settings.OrderEntrySettingsPane;
import CVS.quantity.spread.SpreadLeggerPanel;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.property.pane.PropertiesPane;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Popup whose controls edit the TableProperties passed to the constructor in place; isApplied
 * reports whether Apply ended the session, and collectSettings returns the look model merged with
 * the print options.
 */
class QuotesMonitorPreferences extends PopupContent
{
    /**
     * Displayed/available picker for the live table columns; the contract column is registered as
     * a required item in it.
     */
    private DualListPanel quoteTable;
    /**
     * Pickers for print and Excel output; the contract column is taken out of their displayed
     * lists before they are built and put back at the front on save.
     */
    private DualListPanel printTable;
    private DualListPanel excelTable;
    private FramePrefsPane controlsPanel;
    private LabeledControlPanel dialogButtons;
    /**
     * Set true only by the Apply command and false by Cancel; every other command leaves it
     * unchanged.
     */
    private boolean applied;
    /**
     * Shared settings object that the panels and commands edit live; cleanup clears it.
     */
    private TableProperties settings;
    /**
     * Fresh CellData used as the equality key for the contract column in every Vector remove and
     * indexOf call, and as the item inserted at position 0 on save.
     */
    private CellData contractColumn;
    private PrintOptionsPanel printPanel;
    private Font font;
    private FontMetrics fontMetrics;
    private TitledBorder printBorder;
    private SpreadLeggerPanel spreadLedgerPanel;
    private OrderEntrySettingsPane schemePanel;
    private ComponentPanel overridePanel;
    private CloseAndMaxTabbedPane tabbedPane;
    /**
     * Added in the constructor and removed on Apply and Cancel with this same instance.
     */
    private OverridePropertyListener panelListener;
    /**
     * Non-null only between registerPropertiesAdapter and unregisterPropertiesAdapter, which is
     * how unregister tells whether there is anything to detach.
     */
    private LanguageStrings propertiesAdapter;
    private EnterEscapeKeyListener tabListener;
    private MonitorPropertiesPanel lookPanel;
    private AdvancedPanel advancedPanel;

    public QuotesMonitorPreferences(TableProperties settings)
    {
        super();
        this.settings = settings;
        this.applied = false;

        // Created before buildContentPane so it exists when it is attached recursively over the
        // tabs after the build.
        this.tabListener = new EnterEscapeKeyListener(this);

        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);

        Vector columns = settings.getVisibleColumns();
        this.contractColumn = new CellData(QuoteField.CONTRACT, 70);
        // List width from font metrics: 15 widths of 'W' plus 25 pixels of padding, so with a
        // 10-pixel 'W' each list is 175 pixels wide; all three pickers share this width and a
        // fixed 350 height.
        int columnWidth = (fontMetrics.charWidth('W') * 15) + 25;
        quoteTable = new DualListPanel(columns, settings.getInvisibleColumns(), columnWidth, 350);

        //do not allow the user to remove symbol
        Vector unremovableVector = new Vector(1);
        unremovableVector.add(contractColumn);
        quoteTable.requireItems(unremovableVector,
            Messages.getMessage("Properties", "if_column_cannot_remove"), Messages.getMessage("MenuItems", "Quote Monitor"));
        // The renderer receives the same single-item vector given to requireItems, so both work
        // from one list of required items.
        ColoredListCellRenderer listRenderer = new ColoredListCellRenderer(this, unremovableVector, new Color(26, 35, 126));
        quoteTable.setDisplayedRenderer(listRenderer);

        //print columns
        Vector printColumns = settings.getVisiblePrintColumns();
        // Vector.remove and indexOf compare with equals, so this fresh contractColumn matches a
        // stored entry only as far as CellData.equals allows. The contract column is kept out of
        // the print list the user edits, and Apply puts it back at position 0.
        printColumns.remove(contractColumn);
        printTable = new DualListPanel(printColumns, settings.getInvisiblePrintColumns(), columnWidth, 350);

        //Excel columns
        Vector xlsColumns = settings.getVisibleXlsColumns();
        xlsColumns.remove(contractColumn);
        excelTable = new DualListPanel(xlsColumns, settings.getInvisibleXlsColumns(), columnWidth, 350);

        // Print options start from the three stored flags; collectSettings reads them back,
        // mapping the invert-colours option to the print filter flag.
        printPanel = new PrintOptionsPanel(settings.isPrintFilter(), settings.isPrintPageNumber(), settings.isPrintDialog());
        printBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Print"));
        printBorder.setTitleFont(font);

        //initialize panels
        lookPanel = new MonitorPropertiesPanel(this, settings, getActionListener());
        advancedPanel = new AdvancedPanel(settings, getActionListener());

        printPanel.setBorder(printBorder);
        spreadLedgerPanel = new SpreadLeggerPanel(settings.getOrderEntry(), false, false);

        schemePanel = new OrderEntrySettingsPane();
        // The scheme pane is filled from the stored order-entry settings now; Apply writes it back
        // with saveToSettings into the same object.
        schemePanel.loadFromSettings(settings.getOrderEntrySettings());

        // Built ahead of the tabs because createOrderEntryPane places this instance; a failure
        // inside yields an empty panel instead of stopping the constructor.
        overridePanel = createOverridePanel();

        // Any Throwable from building the layout is reported and swallowed, so the popup is still
        // constructed, possibly with some tabs or buttons missing.
        try
        {
            buildContentPane();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "QM:Pref - build content pane");
        }

        // The override listener is attached only after the panels exist, and Apply or Cancel
        // detach it again through removePropertyListener.
        panelListener = new OverridePropertyListener(this);
        addPropertyListener(panelListener);
        SwingUtils2.addKeyListenerRecursively(this.tabbedPane, this.tabListener);
        SwingUtils2.findFocusableComponent(this.tabbedPane);

        // Runs after buildContentPane, which sets resizable to true, so the popup ends up
        // fixed-size.
        this.setResizable(false);
    }

    @Override
    public void cleanup()
    {
        if (canClose())
            return;

        super.cleanup();

        dialogButtons.cleanup();

        // The action listener registered in initControls is unhooked before controlsPanel is
        // cleaned up.
        controlsPanel.removeActionListener(getActionListener());
        controlsPanel.cleanup();

        // Mirrors addKeyListenerRecursively from the constructor, using the same tabListener
        // instance.
        SwingUtils2.removeKeyListenerRecursively(this.tabbedPane, this.tabListener);

        // lets clear those panels created in constructor
        lookPanel.cleanup();
        spreadLedgerPanel.cleanup();
        schemePanel.cleanup();
        overridePanel.cleanup();
        advancedPanel.cleanup();
        // settings is cleared last, after every panel built from it has been cleaned up.
        settings.clear();
    }

    /**
     * Nested tab strip holding the Table, Print and optional Excel pickers, padded by 10 pixels on
     * each side and wrapped in a scroll pane with the shared scroll speed.
     */
    private JScrollPane createColumnsTab()
    {
        final CloseAndMaxTabbedPane columnTabbedPane = new CloseAndMaxTabbedPane(3);
        columnTabbedPane.setScrollButtonsVisible(false);
        columnTabbedPane.setFont(this.font);
        columnTabbedPane.addTab(Messages.getMessage("Properties", "Table"), tablePanel());
        columnTabbedPane.addTab(Messages.getMessage("Properties", "Print"), printPanel());
        // feature bit gating the Excel columns tab
        if (Provisioning.getInstance().hasFeature(4611686018427387912L))
            columnTabbedPane.addTab(Messages.getMessage("Properties", "Excel"), excelPanel());

        final ComponentPanel container = new ComponentPanel();
        container.setLayout(new BorderLayout());
        container.add(columnTabbedPane, BorderLayout.CENTER);
        container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final JScrollPane scrollPane = new JScrollPane(container);
        setScrollSpeed(scrollPane);

        return scrollPane;
    }

    /**
     * Order matters here: initControls must create controlsPanel before LabeledControlPanel wraps
     * it, then the tabbed pane goes to CENTER and the buttons to SOUTH.
     */
    private void buildContentPane()
    {
        try
        {
            setLayout(new BorderLayout(10, 0));
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            initControls();

            dialogButtons =
                    new LabeledControlPanel(controlsPanel, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);

            tabbedPane = createTabbedPane();

            this.add(tabbedPane, BorderLayout.CENTER);
            //add dialog control buttons
            this.add(dialogButtons, BorderLayout.SOUTH);
            setResizable(true);
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, getClass(), "Building content pane");
        }
    }

    /**
     * Tabs are added as Look, Advanced, Columns, then Order Entry and Spread Ledger only when
     * FeatureGate reports an active account, the last one also needing its feature bit. An
     * exception stops further tabs, but the pane is still returned with whatever tabs were added
     * before it.
     */
    private CloseAndMaxTabbedPane createTabbedPane()
    {
        CloseAndMaxTabbedPane tabbedPane = new CloseAndMaxTabbedPane(1);
        tabbedPane.setScrollButtonsVisible(false);

        try
        {
            tabbedPane.setFont(this.font);
            tabbedPane.addTab(Messages.getMessage("Properties", "Look"), createLookPane());
            tabbedPane.addTab(Messages.getMessage("General", "Advanced"), createAdvancedPane());
            tabbedPane.addTab(Messages.getMessage("Properties", "Columns"), createColumnsTab());

            if (FeatureGate.hasActiveAccount())
                tabbedPane.addTab(Messages.getMessage("Properties", "Order Entry"), createOrderEntryPane());

            // feature bit gating the spread ledger tab
            if (FeatureGate.hasActiveAccount() && Provisioning.getInstance().hasFeature(3458764513820542976L))
            {
                JScrollPane scrollPane = new JScrollPane(spreadLedgerPanel);
                setScrollSpeed(scrollPane);
                tabbedPane.addTab(Messages.getMessage("Properties", "id_Spread_Legger"), scrollPane);
            }
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, getClass(), "Creating tabbed pane");
        }

        return tabbedPane;
    }

    private JComponent createLookPane()
    {
        JScrollPane scrollPane = new JScrollPane(lookPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        setScrollSpeed(scrollPane);
        return scrollPane;
    }

    /**
     * Stacks the scheme pane above a one-row, two-column grid whose right cell is an empty panel,
     * so the override pane takes half the width; the trailing vertical glue takes spare height so
     * the content stays at the top.
     */
    private JComponent createOrderEntryPane()
    {
        ComponentPanel container;
        ComponentPanel compound;
        JScrollPane scrollPane;

        container = new ComponentPanel();
        container.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        container.setLayout(new GridLayout(1, 2, 5, 5));

        container.add(overridePanel);
        container.add(new ComponentPanel());

        compound = new ComponentPanel();
        compound.setLayout(new BoxLayout(compound, BoxLayout.Y_AXIS));
        compound.add(schemePanel);
        compound.add(container);
        compound.add(Box.createVerticalGlue());
        compound.add(Box.createVerticalGlue());
        compound.add(Box.createVerticalGlue());

        scrollPane = new JScrollPane(compound);
        setScrollSpeed(scrollPane);
        return scrollPane;
    }

    /**
     * Every button gets the same size: the widest of four label widths plus 25 pixels, and the
     * font height plus 10. If 'Default for New' measures 90 pixels and is widest, each button is
     * 115 pixels wide. The 'Themes' label is not measured; it simply takes that width.
     */
    private void initControls()
    {
        try
        {
            controlsPanel = FramePrefsPane.createWithTheme("Monitor");
            controlsPanel.addActionListener(getActionListener());

            int width1 = fontMetrics.stringWidth("Apply");
            int width2 = fontMetrics.stringWidth("Apply to All");
            int width3 = fontMetrics.stringWidth("Default for New");
            int width4 = fontMetrics.stringWidth("Cancel");
             int height = fontMetrics.getHeight() + 10;

            int w = Math.max(width1, Math.max(width2, Math.max(width3, width4)));
            // These labels match the literal strings tested in onCommand; the two must stay in
            // step.
            controlsPanel.addButton("Apply", w + 25, height);
            controlsPanel.addButton("Default for New", w + 25, height);
            controlsPanel.addButton("Apply to All", w + 25, height);
            controlsPanel.addButton("Cancel", w + 25, height);
            controlsPanel.addButton("Themes", w + 25, height);
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, getClass(), "Initializing controls panel");
        }
    }

    private JComponent createAdvancedPane()
    {
        JScrollPane scrollPane = new JScrollPane(advancedPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        setScrollSpeed(scrollPane);
        return scrollPane;
    }


    /**
     * Each picker sits in a plain BorderLayout panel so it fills its tab; the three helpers differ
     * only in which picker they wrap.
     */
    private Component tablePanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(quoteTable);

        return panel;
    }

    private Component printPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(printTable);

        return panel;
    }

    private Component excelPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(excelTable);

        return panel;
    }

    /**
     * False from construction until Apply runs; Cancel sets it back to false.
     */
    public boolean isApplied()
    {
        return applied;
    }

    private void propagateSettings(TableProperties settings)
    {
        // Walks every open workspace pane. Only QuotesMonitorPanel instances get the new table
        // settings, and the monitor that owns this dialog is included if it is open.
        ObjectListView contents = CVSModulesFactory.getInstance().getWorkspaceInfo();

        for(int i = 0; i < contents.size(); i++)
        {
            // The cast expects every workspace entry to be an AbstractContentPane; the instanceof
            // test then picks only quote monitors.
            AbstractContentPane ac = (AbstractContentPane) contents.get(i);
            if(ac instanceof QuotesMonitorPanel)
            {
                ((QuotesMonitorPanel) ac).setTableProperties(settings);
            }
        }
    }

    @Override
    public void onCommand(String command)
    {
        if(command == null)
            return;

        if(command.equals("Apply"))
        {
            // Apply runs updateHeading first, then lets adjustColorIfSame fix each of five
            // background/text pairs it finds equal, before storing the column lists.
            advancedPanel.updateHeading();
            settings.adjustColorIfSame("Highlight_Background", "Highlight_Text");
            settings.adjustColorIfSame("Highlight_Last_Background", "Highlight_Last_Text");
            settings.adjustColorIfSame("Odd_Background", "Odd_Text");
            settings.adjustColorIfSame("Even_Background", "Even_Text");
            settings.adjustColorIfSame("Title_Background", "Title_Text");

            //save quote table columns
            Vector visible = new Vector(quoteTable.getDisplayedItems());
            if (visible.indexOf(contractColumn) == -1)            
                visible.insertElementAt(contractColumn, 0);
            
            settings.setVisibleColumns(visible);
            settings.setInvisibleColumns(quoteTable.getAvailableItems());

            //save print table columns
            Vector printColumns = new Vector(printTable.getDisplayedItems());
            if (printColumns.indexOf(contractColumn) == -1)             
                printColumns.insertElementAt(contractColumn, 0);
            
            settings.setVisiblePrintColumns(printColumns);
            settings.setInvisiblePrintColumns(printTable.getAvailableItems());

            //save excel table columns
            Vector xlsColumns = new Vector(excelTable.getDisplayedItems());
            if (xlsColumns.indexOf(contractColumn) == -1)               
                xlsColumns.insertElementAt(contractColumn, 0);
            
            settings.setVisibleXlsColumns(xlsColumns);
            settings.setInvisibleXlsColumns(excelTable.getAvailableItems());

            // Order-entry choices are written into the object that settings returns; nothing sets
            // it back afterwards.
            OrderEntrySettings oesettings = settings.getOrderEntrySettings();
            schemePanel.saveToSettings(oesettings);

            // Detached before requestClose; Cancel does the same, so both closing paths leave the
            // properties without panelListener.
            removePropertyListener(panelListener);

            applied = true;
            requestClose();
        }
        else if(command.equals("Cancel"))
        {
            // Cancel does not undo values already written into settings by the other command
            // branches; it only detaches the listener and marks the popup not applied.
            removePropertyListener(panelListener);

            applied = false;
            requestClose();
        }
             else if (command.equals("Default for New"))
        {
     
        	 // Default for New asks for confirmation, then stores the column lists into settings
        	 // and saves settings.save() through QuoteMonitorStore. It skips the updateHeading and
        	 // colour adjustment that Apply does, and it neither closes the popup nor sets
        	 // applied.
        	 ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
        	 dlg.show(this,
                     Messages.getMessage("General", "Acknowledge"),
                     true);

          if (dlg.wasConfirmed())
          {
              //save quote table columns
              Vector visible = new Vector(quoteTable.getDisplayedItems());
              if (visible.indexOf(contractColumn) == -1)                
                  visible.insertElementAt(contractColumn, 0);
              
              settings.setVisibleColumns(visible);
              settings.setInvisibleColumns(quoteTable.getAvailableItems());

              //save print table columns
              Vector printColumns = new Vector(printTable.getDisplayedItems());
              if (printColumns.indexOf(contractColumn) == -1)              
                  printColumns.insertElementAt(contractColumn, 0);
              
              settings.setVisiblePrintColumns(printColumns);
              settings.setInvisiblePrintColumns(printTable.getAvailableItems());

              //save excel table columns
              Vector xlsColumns = new Vector(excelTable.getDisplayedItems());
              if (xlsColumns.indexOf(contractColumn) == -1)                 
                  xlsColumns.insertElementAt(contractColumn, 0);
              
              settings.setVisibleXlsColumns(xlsColumns);
              settings.setInvisibleXlsColumns(excelTable.getAvailableItems());
              
              QuoteMonitorStore.saveSettings(new QuoteMonitorSettings(settings.save()), "Quotes_Monitor.xml");
          }

          // The confirmation dialog is cleaned up whether or not it was confirmed.
          dlg.cleanup();
      }
      else if (command.equals("Apply to All"))
      {
        	 // Apply to All writes the same column lists after confirmation and then hands
        	 // settings to every open quote monitor; it runs updateHeading but not the colour
        	 // adjustment, and the popup stays open.
        	 ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
         dlg.show(this,
                    Messages.getMessage("General", "Acknowledge"),
                    true);

         if (dlg.wasConfirmed())
         {
             advancedPanel.updateHeading();
             
             //save quote table columns
             Vector visible = new Vector(quoteTable.getDisplayedItems());
             if (visible.indexOf(contractColumn) == -1)                 
                 visible.insertElementAt(contractColumn, 0);
             
             settings.setVisibleColumns(visible);
             settings.setInvisibleColumns(quoteTable.getAvailableItems());

             //save print table columns
             Vector printColumns = new Vector(printTable.getDisplayedItems());
             if (printColumns.indexOf(contractColumn) == -1)                
                 printColumns.insertElementAt(contractColumn, 0);
             
             settings.setVisiblePrintColumns(printColumns);
             settings.setInvisiblePrintColumns(printTable.getAvailableItems());

             //save excel table columns
             Vector xlsColumns = new Vector(excelTable.getDisplayedItems());
             if (xlsColumns.indexOf(contractColumn) == -1)
                 xlsColumns.insertElementAt(contractColumn, 0);
             
             settings.setVisibleXlsColumns(xlsColumns);
             settings.setInvisibleXlsColumns(excelTable.getAvailableItems());

             propagateSettings(settings);
         }

         dlg.cleanup();
     }
     else if (command.equals("Themes"))
         showThemes();
     else if (command.equals("DEFAULT"))
     {
         // DEFAULT turns value-change colouring off and clears both source flags, then disables
         // the two source radio buttons so neither can be picked while it is off.
         Property as_value_change_property =
                 settings.getProperties().getProperty("As Value Change");

         as_value_change_property.setValue(Boolean.FALSE);
         settings.getProperties().getProperty("NC_Color_For_Last").setValue(Boolean.FALSE);
         settings.getProperties().getProperty("PREV_Color_For_Last").setValue(Boolean.FALSE);

         RadioButton fromPrevSettlement = advancedPanel.getFromPrevSettlementButton();
         RadioButton fromPrevLast = advancedPanel.getFromPrevLastButton();
         fromPrevSettlement.setEnabled(false);
         fromPrevLast.setEnabled(false);
     }
     else if (command.equals("AS_VALUE_CHANGE"))
     {
         // AS_VALUE_CHANGE turns colouring on, re-enables the source buttons and selects one from
         // NC_Color_For_Last: TRUE selects the settlement button and clears the last button, FALSE
         // the reverse. The property value must be a Boolean for the cast.
         Property as_value_change_property =
                 settings.getProperties().getProperty("As Value Change");

         as_value_change_property.setValue(Boolean.TRUE);

         Property changePropert = settings.getProperties().getProperty("NC_Color_For_Last");

         RadioButton fromPrevLast = advancedPanel.getFromPrevLastButton();
         RadioButton fromPrevSettlement = advancedPanel.getFromPrevSettlementButton();
            fromPrevSettlement.setEnabled(true);
            fromPrevLast.setEnabled(true);

            fromPrevSettlement.setSelected(((Boolean) changePropert.getValue()).booleanValue());
            fromPrevLast.setSelected(!fromPrevSettlement.isSelected());
        }
        else if (command.equals("FROM_PREV_SETTLEMENT"))
        {
            // The two source commands both set As Value Change and keep NC_Color_For_Last and
            // PREV_Color_For_Last exclusive: settlement gives NC true and PREV false, previous
            // last gives the opposite.
            settings.getProperties().getProperty("As Value Change").setValue(Boolean.TRUE);
            settings.getProperties().getProperty("PREV_Color_For_Last").setValue(Boolean.FALSE);
            settings.getProperties().getProperty("NC_Color_For_Last").setValue(Boolean.TRUE);
        }
        else if (command.equals("FROM_PREV_LAST"))
        {
            settings.getProperties().getProperty("As Value Change").setValue(Boolean.TRUE);
            settings.getProperties().getProperty("NC_Color_For_Last").setValue(Boolean.FALSE);
            settings.getProperties().getProperty("PREV_Color_For_Last").setValue(Boolean.TRUE);
        }

        else //perform generic action
        if(  command.equals("Use frame font")
                || command.equals("Use application font")
                || command.equals("Left")
                || command.equals("Right")
               || command.equals("Center"))
        {
            // These five look commands go to the look panel; anything not matched above goes to
            // the base class.
            lookPanel.handleAction(command);
        }
        else
            super.onCommand(command);

        lookPanel.refresh();
    }

    /**
     * The theme chooser starts from the current odd-row background; a null result leaves the
     * properties untouched, otherwise the chosen config is cast to QuotesMonitorModuleTheme and
     * written into the shared properties.
     */
    private void showThemes()
    {
        ThemesManager themesMan = ThemesManager.getInstance();
        PropertyContainer props = settings.getProperties();
        Color bkg = (Color) props.getProperty("Odd_Background").getValue();
        String user = "Monitor";

        ModuleConfig config = themesMan.showThemeChooser(this, user, bkg);

        if(config != null)
            ((QuotesMonitorModuleTheme) config).saveTo(props);

    }

    public TableProperties collectSettings()
    {
        // Starts from the look panel's model and overlays the three print flags read from
        // printPanel.
        TableProperties result = lookPanel.getModel();
        result.setPrintFilter(printPanel.isInvertColors());
        result.setPrintPageNumber(printPanel.isPageNumber());
        result.setPrintDialog(printPanel.isDialogEnabled());

        return result;
    }

    /**
     * Attaches one listener to a fixed list of property names; removePropertyListener names the
     * same properties, and the two lists must stay identical so no registration is left behind.
     * Each lookup is used without a null check, so every name must exist in the container, spelled
     * exactly as here.
     */
    private void addPropertyListener(PropertyListener l)
    {
        PropertyContainer props = settings.getProperties();

        props.getProperty("Odd_Background").addChangeListener(l);
        props.getProperty("Odd_Text").addChangeListener(l);
        props.getProperty("Odd_NC_Negative").addChangeListener(l);
        props.getProperty("Odd_NC_Positive").addChangeListener(l);
        props.getProperty("Highlight in Sync with NC").addChangeListener(l);
        props.getProperty("Enable_Highlight").addChangeListener(l);
        props.getProperty("Highlight_Background").addChangeListener(l);
        props.getProperty("Highlight_Text").addChangeListener(l);
        props.getProperty("Highlight Last in Sync with NC").addChangeListener(l);
        props.getProperty("Enable_Highlight_Last").addChangeListener(l);
        props.getProperty("Highlight_Last_Background").addChangeListener(l);
        props.getProperty("Highlight_Last_Text").addChangeListener(l);
        props.getProperty("Title_Background").addChangeListener(l);
        props.getProperty("Title_Text").addChangeListener(l);
        props.getProperty("Even_Background").addChangeListener(l);
        props.getProperty("Even_Text").addChangeListener(l);
        props.getProperty("Even_NC_Negative").addChangeListener(l);
        props.getProperty("Even_NC_Positive").addChangeListener(l);
        props.getProperty("Tick_Length").addChangeListener(l);
        props.getProperty("Bold_Quote").addChangeListener(l);
        props.getProperty("Override_Font_Size_Quote").addChangeListener(l);
        props.getProperty("Font_Size_Quote").addChangeListener(l);
        props.getProperty("Override_Font_Family_Quote").addChangeListener(l);
        props.getProperty("Font_Family_Quote").addChangeListener(l);
        props.getProperty("Bold_Title").addChangeListener(l);
        props.getProperty("Override_Font_Size_Title").addChangeListener(l);
        props.getProperty("Font_Size_Title").addChangeListener(l);
        props.getProperty("OVerride_Font_Family_Title").addChangeListener(l);
        props.getProperty("Font_Family_Title").addChangeListener(l);

        props.getProperty("NC_Color_For_Last").addChangeListener(l);

        props.getProperty("Estimations Foreground Color").addChangeListener(l);

        props.getProperty("Show_Trading_Size").addChangeListener(l);

        props.getProperty("Disable_rows_drag_and_drop").addChangeListener(l);

        props.getProperty("Highlight_Quoted_Instrument").addChangeListener(l);

        props.getProperty("confirmRowRemoval").addChangeListener(l);

        props.getProperty("table grid color").addChangeListener(l);
        props.getProperty("Row Insets").addChangeListener(l);
    }

    private void removePropertyListener(PropertyListener l)
    {
        PropertyContainer props = settings.getProperties();

        props.getProperty("Odd_Background").removeChangeListener(l);
        props.getProperty("Odd_Text").removeChangeListener(l);
        props.getProperty("Odd_NC_Negative").removeChangeListener(l);
        props.getProperty("Odd_NC_Positive").removeChangeListener(l);
        props.getProperty("Highlight in Sync with NC").removeChangeListener(l);
        props.getProperty("Enable_Highlight").removeChangeListener(l);
        props.getProperty("Highlight_Background").removeChangeListener(l);
        props.getProperty("Highlight_Text").removeChangeListener(l);
        props.getProperty("Highlight Last in Sync with NC").removeChangeListener(l);
        props.getProperty("Enable_Highlight_Last").removeChangeListener(l);
        props.getProperty("Highlight_Last_Background").removeChangeListener(l);
        props.getProperty("Highlight_Last_Text").removeChangeListener(l);
        props.getProperty("Title_Background").removeChangeListener(l);
        props.getProperty("Title_Text").removeChangeListener(l);
        props.getProperty("Even_Background").removeChangeListener(l);
        props.getProperty("Even_Text").removeChangeListener(l);
        props.getProperty("Even_NC_Negative").removeChangeListener(l);
        props.getProperty("Even_NC_Positive").removeChangeListener(l);
        props.getProperty("Tick_Length").removeChangeListener(l);
        props.getProperty("Bold_Quote").removeChangeListener(l);
        props.getProperty("Override_Font_Size_Quote").removeChangeListener(l);
        props.getProperty("Font_Size_Quote").removeChangeListener(l);
        props.getProperty("Override_Font_Family_Quote").removeChangeListener(l);
        props.getProperty("Font_Family_Quote").removeChangeListener(l);
        props.getProperty("Bold_Title").removeChangeListener(l);
        props.getProperty("Override_Font_Size_Title").removeChangeListener(l);
        props.getProperty("Font_Size_Title").removeChangeListener(l);
        props.getProperty("OVerride_Font_Family_Title").removeChangeListener(l);
        props.getProperty("Font_Family_Title").removeChangeListener(l);

        props.getProperty("NC_Color_For_Last").removeChangeListener(l);
        props.getProperty("Estimations Foreground Color").removeChangeListener(l);
        props.getProperty("Show_Trading_Size").removeChangeListener(l);

        props.getProperty("Disable_rows_drag_and_drop").removeChangeListener(l);
        props.getProperty("Highlight_Quoted_Instrument").removeChangeListener(l);

        props.getProperty("confirmRowRemoval").removeChangeListener(l);

        props.getProperty("table grid color").removeChangeListener(l);
        props.getProperty("Row Insets").removeChangeListener(l);
    }

    /**
     * Recomputes colours that depend on a changed background, acting on only five property names.
     * An odd-background change derives the even, highlight, highlight-last and title backgrounds
     * plus the grid colour and all matching text colours; an even change recomputes its text and
     * the grid colour; title, highlight and highlight-last changes recompute only their own text
     * colour. asOdd stays true for every call.
     */
    final void syncColours(Property colour)
    {
        PropertyContainer props = settings.getProperties();
        boolean asOdd = true;

        if(colour.getName().equals("Odd_Background"))
        {
            Color odd_bk = (Color) colour.getValue();

            Color evenBk = ColorUtils.adjustForBackground(odd_bk);

            Color highLightBk = ColorUtils.pickHighlight(odd_bk);

            Color titleBk;
            Color lighter = ColorUtil.lighten(ColorUtil.lighten(ColorUtils.darken(odd_bk)));
            Color brighter = ColorUtil.brighten(ColorUtil.brighten(ColorUtils.adjustBrightness(odd_bk)));

            //title background: brighter if dark, lighter if bright
            titleBk = ColorUtil.isDark(odd_bk) ? brighter : lighter;

            //grid color should contrast backgrounds
            Color gridColor = ThemeColors.computeGridColorAgainst(odd_bk, evenBk);

            //set text colors for odd, even, highlight and title
            //only if background is "similar" to text color
            applyOddColours(odd_bk, props, asOdd);
            // Text colours are computed from the derived backgrounds before those backgrounds are
            // stored; both highlight kinds share one derived background.
            applyEvenColours(evenBk, props, asOdd);
            applyTitleColours(titleBk, props, asOdd);
            applyHighlightColours(highLightBk, props, asOdd);
            applyHighlightLastColours(highLightBk, props, asOdd);

            // By the time each derived background is stored, its text colour has already been set.
            props.getProperty("Even_Background").setValue(evenBk);
            props.getProperty("Highlight_Background").setValue(highLightBk);
            props.getProperty("Highlight_Last_Background").setValue(highLightBk);
            props.getProperty("Title_Background").setValue(titleBk);

            props.getProperty("table grid color").setValue(gridColor);
        }
        else if(colour.getName().equals("Even_Background"))
        {
            Color evenBk = (Color) colour.getValue();
            // The grid colour is recomputed against the current odd background so it contrasts
            // with both row colours.
            Color gridColor = ThemeColors.computeGridColorAgainst((Color) props.getProperty("Odd_Background").getValue(), evenBk);

            applyEvenColours(evenBk, props, asOdd);
            props.getProperty("table grid color").setValue(gridColor);
        }
        else if(colour.getName().equals("Title_Background"))
            applyTitleColours((Color) colour.getValue(), props, asOdd);
        else if(colour.getName().equals("Highlight_Background"))
            applyHighlightColours((Color) colour.getValue(), props, asOdd);
        else if(colour.getName().equals("Highlight_Last_Background"))
            applyHighlightLastColours((Color) colour.getValue(), props, asOdd);
    }

    /**
     * Creates a fresh LanguageStrings on each show and listens with it on every property; a
     * failure part-way is reported, and the field stays set so unregisterPropertiesAdapter still
     * tries to detach it from all properties.
     */
    private void registerPropertiesAdapter()
    {
        propertiesAdapter = new LanguageStrings(this);

        try
        {
            addAdapter(settings.getProperties(), propertiesAdapter);
        }
        catch(Throwable tx)
        {
            ErrorReporter.report(tx, getClass(), "register properties adapter");
        }
    }

    private void unregisterPropertiesAdapter()
    {
        if(propertiesAdapter == null)//not yet registered
            return;

        try
        {
            removeAdapter(settings.getProperties(), propertiesAdapter);
        }
        catch(Throwable tx)
        {
            ErrorReporter.report(tx, getClass(), "unregister properties adapter");
        }

        // Clearing the field lets the next beforeShow register a new adapter and turns a second
        // unregister into a no-op.
        propertiesAdapter = null;//unregister
    }

    /**
     * Walks every name the container enumerates, casting each to String, and skips names whose
     * lookup returns null.
     */
    private void addAdapter(PropertyContainer props, LanguageStrings adapter)
    {
        Property property;

        Enumeration enumeration = props.propertyNames();
        Object nextElement;
        while(enumeration.hasMoreElements())
        {
            nextElement = enumeration.nextElement();
            property = props.getProperty(((String) nextElement).toString());
            if(property != null)
            {
                property.addChangeListener(adapter);
            }
        }
    }

    /**
     * Same walk as addAdapter; a null container or adapter returns at once.
     */
    private void removeAdapter(PropertyContainer props, LanguageStrings adapter)
    {
        if(props == null || adapter == null)
        {
            return;
        }

        Property property;

        Enumeration enumeration = props.propertyNames();

        Object nextElement;
        while(enumeration.hasMoreElements())
        {
            nextElement = enumeration.nextElement();
            property = props.getProperty(((String) nextElement).toString());
            if(property != null)
            {
                property.removeChangeListener(adapter);
            }
        }
    }

    @Override
    protected void beforeShow()
    {
        // The adapter is attached before the base class prepares the popup, and the popup is
        // fitted to the screen afterwards.
        registerPropertiesAdapter();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide()
    {
        // Detaching before super.beforeHide mirrors beforeShow, so attach and detach pair up once
        // per show.
        unregisterPropertiesAdapter();
        super.beforeHide();
    }

    /**
     * Sets a 20-pixel step for both scroll bars; a null pane is ignored.
     */
    private void setScrollSpeed(JScrollPane scrollPane)
    {
        if(scrollPane != null)
        {
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Returns the foreground unchanged unless ColorUtils judges it too close to the background, in
     * which case a mix of the two is used.
     */
    private Color pickContrast(Color background, Color foreground)
    {
        Color result = foreground;

        if(ColorUtils.isTooSimilar(background, foreground))
            result = ColorUtil.mix(background, foreground); //compromise

        return result;
    }

    /**
     * Sets the odd-row change colours from green and red, the odd text colour, and the loading and
     * unknown quote colours derived from red and blue, all against the odd background.
     */
    private void applyOddColours(Color oddColor, PropertyContainer props, boolean asOdd)
    {
        Color NC_Positive = pickContrast(oddColor, Color.GREEN);
        Color NC_Negative = pickContrast(oddColor, Color.RED);
        Color oddText = ColorUtils.getAdjustedColor(oddColor, null, asOdd);
        Color loadingText = ColorUtils.getAdjustedColor(oddColor, Color.RED, asOdd);
        Color unknownText = ColorUtils.getAdjustedColor(oddColor, Color.BLUE, asOdd);

        props.getProperty("Odd_NC_Positive").setValue(NC_Positive);
        props.getProperty("Odd_NC_Negative").setValue(NC_Negative);
        props.getProperty("Odd_Text").setValue(oddText);
        props.getProperty("loadingQuoteColor").setValue(loadingText);
        props.getProperty("unknownQuoteColor").setValue(unknownText);
    }

    /**
     * Same as the odd case for even rows, without the loading and unknown quote colours.
     */
    private void applyEvenColours(Color evenColor, PropertyContainer props, boolean asOdd)
    {
        Color NC_Positive = pickContrast(evenColor, Color.GREEN);
        Color NC_Negative = pickContrast(evenColor, Color.RED);
        Color evenText = ColorUtils.getAdjustedColor(evenColor, null, asOdd);

        props.getProperty("Even_NC_Positive").setValue(NC_Positive);
        props.getProperty("Even_NC_Negative").setValue(NC_Negative);
        props.getProperty("Even_Text").setValue(evenText);
    }

    /**
     * Highlight, highlight-last and title each carry only a text colour derived against their
     * background.
     */
    private void applyHighlightColours(Color highlightColor, PropertyContainer props, boolean asOdd)
    {
        Color highlightText = ColorUtils.getAdjustedColor(highlightColor, null, asOdd);

        props.getProperty("Highlight_Text").setValue(highlightText);
    }

    private void applyHighlightLastColours(Color highlightLastColor, PropertyContainer props, boolean asOdd)
    {
        Color highlightLastText = ColorUtils.getAdjustedColor(highlightLastColor, null, asOdd);

        props.getProperty("Highlight_Last_Text").setValue(highlightLastText);
    }

    private void applyTitleColours(Color titleColor, PropertyContainer props, boolean asOdd)
    {
        Color titleText = ColorUtils.getAdjustedColor(titleColor, null, asOdd);

        props.getProperty("Title_Text").setValue(titleText);
    }

    /**
     * Builds a pane with a boolean toggle and two rows for the override background and foreground
     * colours. Any Throwable is reported; if the pane was never created an empty ComponentPanel is
     * returned, but a pane that failed after construction is returned as far as it was built.
     */
    private ComponentPanel createOverridePanel()
    {
        PropertiesPane overridePane = null;

        try
        {
            PropertyContainer props = settings.getProperties();

            overridePane =
                    new PropertiesPane(
                            Messages.getMessage("Properties", "id_override_bid_ask_at_order_price"),
                            (BoolProperty) props.getProperty("Override_Bid_Ask_At_Order_Price"));

            overridePane.addRow(Messages.getMessage("Properties", "Background"),
                                props.getProperty("Override_Background_Bid_Ask_At_Order_Price"));

            overridePane.addRow(Messages.getMessage("Properties", "Foreground"),
                                props.getProperty("Override_Foreground_Bid_Ask_At_Order_Price"));

            overridePane.rebuild();

            overridePane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "QM - preferences - create override bid ask color at order price pane");
        }

        if(overridePane == null)
        {
            return new ComponentPanel();
        }

        return overridePane;
    }

    public Vector getQuoteColumns()
    {
        return quoteTable.getDisplayedItems();
    }

    /**
     * Returns the available, not displayed, items of the quote picker: the list Apply saves as
     * invisible columns.
     */
    public Vector getQuoteColumnOrder()
    {
        return quoteTable.getAvailableItems();
    }

    /**
     * Returns the same key instance used in the pickers and in every save branch.
     */
    public CellData getContractColumn()
    {
        return contractColumn;
    }

}
