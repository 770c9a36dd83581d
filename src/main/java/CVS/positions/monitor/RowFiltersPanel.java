/*
 * Popup content that lets the user choose which position and order rows the monitor shows, using
 * ten checkboxes and two radio buttons that pick between a fills/start-of-day mode and an
 * open/closed-trades mode. The constructor builds the controls and then fills them from the parent
 * model's properties, so the model must already hold every filter property. Each checkbox's action
 * command doubles as the property key used when loading, applying and saving, which ties the
 * widgets to the model by string. Ok and Cancel set the accepted flag and close. applyFilters
 * writes the choices into the model's settings. "Default for New" saves them as XML through
 * SaveDefaultSettingsTask, which calls back into buildDefaultNode.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.panes.RowFiltersPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Acts as the ActionListener for every checkbox and both radio buttons; only radio events change
 * anything here.
 */
class RowFiltersPanel extends PopupContent implements ActionListener
{
    /**
     * Position filters for fills/start-of-day mode; setFilterMode enables them only while
     * fillsPositionsRadio is selected.
     */
    JCheckBox showFillsToday; 
    JCheckBox showStartOfDayPositions;
    /**
     * Position filters for open/closed mode; setFilterMode enables them only while openClosedRadio
     * is selected.
     */
    JCheckBox showOpenTrades;
    JCheckBox showClosedTrades;
    
    /**
     * Order filters, which setFilterMode never disables whatever the radio mode.
     */
    JCheckBox showWorkingOrders; 
    JCheckBox showRejectedOrders;
    JCheckBox showCanceledOrders;
    JCheckBox showCancelReplacedOrders;
    JCheckBox showSuspendedOrders;
    JCheckBox showExpiredOrders;
    
    /**
     * Exclusive through a ButtonGroup; a selected fillsPositionsRadio means the mode value
     * "fillsPositions", anything else means "openClosed".
     */
    JRadioButton fillsPositionsRadio;
    JRadioButton openClosedRadio;
    
    RowFiltersPane buttonPanel;
    OkCancelPane okCancelPanel;
    
    /**
     * Set to true only by the "Ok" command and to false by "Cancel"; it starts false, and closing
     * the popup any other way leaves the last value.
     */
    boolean accepted = false;
    
    /**
     * Owner whose model supplies the properties read by loadSettings and written by applyFilters
     * and buildDefaultNode.
     */
    final RowFilterButton parent;

    RowFiltersPanel(RowFilterButton parent)
    {
        Objects.requireNonNull(parent);
        this.parent = parent;
        
        setTitle(Messages.getMessage("PositionMonitor", "Row Filters"));
        
        // buildLayout must run first, because loadSettings dereferences the checkbox and radio
        // fields that buildLayout creates.
        buildLayout();
        loadSettings();
    }
    
    /**
     * Detaches this panel from the ten checkboxes after the base class has disposed.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        showFillsToday.removeActionListener(this);
        showStartOfDayPositions.removeActionListener(this);
        showOpenTrades.removeActionListener(this);
        showClosedTrades.removeActionListener(this);
        showWorkingOrders.removeActionListener(this);
        showRejectedOrders.removeActionListener(this);
        showCanceledOrders.removeActionListener(this);
        showCancelReplacedOrders.removeActionListener(this);
        showSuspendedOrders.removeActionListener(this);
        showExpiredOrders.removeActionListener(this);
    }
    
    /**
     * Enables only the two position checkboxes that belong to the chosen mode and sets both radio
     * buttons to match, because loadSettings calls this without any click. A disabled checkbox
     * keeps its checked state, and applyFilters still writes it. E.g. setFilterMode(false)
     * disables Show Fills Today and Show Start-of-Day Positions, enables Open and Closed Trades,
     * and selects openClosedRadio.
     */
    void setFilterMode(boolean fillsPositionsMode)
    {
        showOpenTrades.setEnabled(!fillsPositionsMode);
        showClosedTrades.setEnabled(!fillsPositionsMode);
        
        showFillsToday.setEnabled(fillsPositionsMode);
        showStartOfDayPositions.setEnabled(fillsPositionsMode);
        
        fillsPositionsRadio.setSelected(fillsPositionsMode);
        openClosedRadio.setSelected(!fillsPositionsMode);
    }
    
    /**
     * Checkbox events reach this method too but are ignored; only a click on either radio re-runs
     * setFilterMode, passing true exactly when the source is fillsPositionsRadio.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == fillsPositionsRadio ||
            ae.getSource() == openClosedRadio)
        {
            var fillsPositionsMode = ae.getSource() == fillsPositionsRadio;
            setFilterMode(fillsPositionsMode);
        }
    }
    
    /**
     * Lets the opener tell Ok from Cancel after the popup closes; it is true only if "Ok" was the
     * later of the two commands.
     */
    boolean isAccepted()
    {
        return accepted;
    }
    
    /**
     * Dispatches button commands by exact string; any command not matched here goes to
     * PopupContent.
     */
    @Override
    protected void onCommand(String command)
    {
        if (command.equals("Ok"))
        {
            accepted = true;
            requestClose();
        }
        else if (command.equals("Clear"))
        {
            // "Clear" (shown with the Reset label) discards unsaved edits by re-reading every
            // control from the model's properties.
            loadSettings();            
        }
        else if (command.equals("Default for New"))
        {
            // The user must acknowledge first; the save happens only if the dialog reports
            // confirmation, and the dialog is disposed either way.
            String rowFiltersApplied = Messages.getMessage("General", 
                    "id_these_row_filters_will_be_applied");
            var confirm = new ConfirmationDialog(rowFiltersApplied);
            confirm.addCallback(this, 
                    Messages.getMessage("General", "Acknowledge"), true);
            
            if (confirm.wasConfirmed())
                saveDefaultSettings();
            
            confirm.dispose();
        }        
        else if (command.equals("Cancel"))
        {
            accepted = false;
            requestClose();
        }        
        else
            super.onCommand(command);
    }
    
    /**
     * Builds two titled groups stacked vertically, then a button row and an Ok/Cancel row. The
     * position group is a 2x1 grid with one row per mode, and each row is a radio button without
     * text followed by its two checkboxes, which serve as the radio's label. Every checkbox starts
     * checked, is transparent and registers this panel as its listener; loadSettings replaces the
     * initial checked state right after.
     */
    void buildLayout()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        var posFilterPanel = new JPanel();
        posFilterPanel.setBorder(new TitledBorder3(Messages.getMessage("PositionMonitor", "id_positions")));
        posFilterPanel.setLayout(new GridLayout(2, 1));
        posFilterPanel.setOpaque(false);
                
        showFillsToday = new JCheckBox(Messages.getMessage("OrderEntry", "Show Fills Today"), true);
        showFillsToday.setFont(font);
        // The action command is the property key in the model's settings and properties, so it
        // must match the property name exactly; the visible label is translated separately.
        showFillsToday.setActionCommand("Show Fills Today");
        showFillsToday.setOpaque(false);
        showFillsToday.addActionListener(this);
        
        showStartOfDayPositions = new JCheckBox(Messages.getMessage("OrderEntry", "Show Start-of-Day Positions"), true);
        showStartOfDayPositions.setFont(font);
        showStartOfDayPositions.setActionCommand("Show Start-Of-Day Positions");
        showStartOfDayPositions.setOpaque(false);
        showStartOfDayPositions.addActionListener(this);
        
        var posChecks = new JPanel();
        posChecks.setOpaque(false);
        posChecks.setLayout(new GridLayout(2, 1));
        posChecks.add(showFillsToday);
        posChecks.add(showStartOfDayPositions);
        
        var rowPos = new JPanel();
        rowPos.setOpaque(false);
        rowPos.setLayout(new BoxLayout(rowPos, BoxLayout.X_AXIS));
        // Empty text: the adjacent checkboxes describe what this mode filters.
        fillsPositionsRadio = new JRadioButton("");
        fillsPositionsRadio.addActionListener(this);
        fillsPositionsRadio.setOpaque(false);
        rowPos.add(fillsPositionsRadio);
        rowPos.add(posChecks);
        posFilterPanel.add(rowPos);

        showOpenTrades = new JCheckBox(Messages.getMessage("OrderEntry", "Show Open Trades"), true);
        showOpenTrades.setActionCommand("Show Open Trades");
        showOpenTrades.setFont(font);
        showOpenTrades.setOpaque(false);
        showOpenTrades.addActionListener(this);
        
        showClosedTrades = new JCheckBox(Messages.getMessage("OrderEntry", "Show Closed Trades"), true);
        showClosedTrades.setActionCommand("Show Closed Trades");
        showClosedTrades.setFont(font);
        showClosedTrades.setOpaque(false);
        showClosedTrades.addActionListener(this);
        
        var openClosedChecks = new JPanel();
        openClosedChecks.setOpaque(false);
        openClosedChecks.setLayout(new GridLayout(2, 1));
        openClosedChecks.add(showOpenTrades);
        openClosedChecks.add(showClosedTrades);
        
        var rowOpenClosed = new JPanel();
        rowOpenClosed.setOpaque(false);
        rowOpenClosed.setLayout(new BoxLayout(rowOpenClosed, BoxLayout.X_AXIS));
        openClosedRadio = new JRadioButton("");
        openClosedRadio.addActionListener(this);
        openClosedRadio.setOpaque(false);
        rowOpenClosed.add(openClosedRadio);
        rowOpenClosed.add(openClosedChecks);
        posFilterPanel.add(rowOpenClosed);
        
        // Grouping makes the two radios exclusive when clicked; setFilterMode still sets both
        // explicitly for programmatic changes.
        var layoutGroup = new ButtonGroup();
        layoutGroup.add(fillsPositionsRadio);
        layoutGroup.add(openClosedRadio);
        add(posFilterPanel);
        
        var ordFilterPanel = new JPanel();
        ordFilterPanel.setBorder(new TitledBorder3(Messages.getMessage("PositionMonitor", "id_orders")));
        // Six rows, one for each order checkbox added below.
        ordFilterPanel.setLayout(new GridLayout(6, 1));
        ordFilterPanel.setOpaque(false);
        
        showWorkingOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Working Orders"), true);
        showWorkingOrders.setFont(font);
        showWorkingOrders.setActionCommand("Show Working Orders");
        showWorkingOrders.addActionListener(this);
        showWorkingOrders.setOpaque(false);
        ordFilterPanel.add(showWorkingOrders);
        
        showRejectedOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Rejected Orders"), true);
        showRejectedOrders.setFont(font);
        showRejectedOrders.setActionCommand("Show Rejected Orders");
        showRejectedOrders.addActionListener(this);
        showRejectedOrders.setOpaque(false);
        ordFilterPanel.add(showRejectedOrders);
        
        showCanceledOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Canceled Orders"), true);
        showCanceledOrders.setFont(font);
        showCanceledOrders.setActionCommand("Show Canceled Orders");
        showCanceledOrders.addActionListener(this);
        showCanceledOrders.setOpaque(false);
        ordFilterPanel.add(showCanceledOrders);
        
        showCancelReplacedOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Cancel/Replaced Orders"), true);
        showCancelReplacedOrders.setFont(font);
        showCancelReplacedOrders.setActionCommand("Show Cancel/Replaced Orders");
        showCancelReplacedOrders.addActionListener(this);
        showCancelReplacedOrders.setOpaque(false);
        ordFilterPanel.add(showCancelReplacedOrders);
        
        showSuspendedOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Suspended Orders"), true);
        showSuspendedOrders.setFont(font);
        showSuspendedOrders.setActionCommand("Show Suspended Orders");
        showSuspendedOrders.addActionListener(this);
        showSuspendedOrders.setOpaque(false);
        ordFilterPanel.add(showSuspendedOrders);
        
        showExpiredOrders = new JCheckBox(Messages.getMessage("OrderEntry", "Show Expired Orders"), true);
        showExpiredOrders.setFont(font);
        showExpiredOrders.setActionCommand("Show Expired Orders");
        showExpiredOrders.addActionListener(this);
        showExpiredOrders.setOpaque(false);
        ordFilterPanel.add(showExpiredOrders);
        
        add(ordFilterPanel);
        
        buttonPanel = new RowFiltersPane();        
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.updateFont(getActionListener());
        // onCommand handles this control under the command "Clear".
        buttonPanel.renameControl("Clear", Messages.getMessage("OrderEntry", "Reset"));
        
        okCancelPanel = new OkCancelPane(0, 5, "Ok", "Cancel");
        okCancelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Ok and Cancel take the RowFiltersPane's control width and height so that both button
        // rows line up.
        okCancelPanel.setButtonSize("Ok", buttonPanel.getControlWidth(), buttonPanel.getControlHeight());
        okCancelPanel.setButtonSize("Cancel", buttonPanel.getControlWidth(), buttonPanel.getControlHeight());
        okCancelPanel.updateFont(getActionListener());
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(buttonPanel);
        add(okCancelPanel);
    }
    
    /**
     * Writes the dialog state into the parent model: the mode string goes into FP_OC_FILTERS
     * through setStringProperty, then each checkbox's Boolean goes into the settings property
     * named by its action command. A checkbox whose property is absent from the settings is
     * skipped without error. Disabled checkboxes are written too, so the values of the inactive
     * mode are kept for the next switch.
     */
    void applyFilters()
    {
        // A selected fillsPositionsRadio gives "fillsPositions"; any other state, including
        // neither radio selected, gives "openClosed".
        var modeValue = fillsPositionsRadio.isSelected() ? "fillsPositions" : "openClosed";
        parent.model.setStringProperty("FP_OC_FILTERS", modeValue);
        
        Property prop = null;
        
        prop = parent.model.getSettings().getProperty(showFillsToday.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showFillsToday.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showStartOfDayPositions.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showStartOfDayPositions.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showOpenTrades.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showOpenTrades.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showClosedTrades.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showClosedTrades.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showWorkingOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showWorkingOrders.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showRejectedOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showRejectedOrders.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showCanceledOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showCanceledOrders.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showCancelReplacedOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showCancelReplacedOrders.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showSuspendedOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showSuspendedOrders.isSelected()));
        
        prop = parent.model.getSettings().getProperty(showExpiredOrders.getActionCommand());
        if (prop != null)
            prop.setValue(Boolean.valueOf(showExpiredOrders.isSelected()));        
    }
    
    /**
     * Every lookup must find a property that holds a Boolean. A missing property throws
     * NullPointerException and any other value type throws ClassCastException. Neither is caught
     * here, so such a failure during construction aborts the panel.
     */
    void loadSettings()
    {
        // The postions filter
        PropertyContainer props = parent.model.getProperties();
        showFillsToday.setSelected((Boolean) props.getProperty(showFillsToday.getActionCommand()).getValue());
        showStartOfDayPositions.setSelected((Boolean) props.getProperty(showStartOfDayPositions.getActionCommand()).getValue());
        
        showOpenTrades.setSelected((Boolean) props.getProperty(showOpenTrades.getActionCommand()).getValue());
        showClosedTrades.setSelected((Boolean) props.getProperty(showClosedTrades.getActionCommand()).getValue());
                
        // The orders filter        
        showWorkingOrders.setSelected((Boolean) props.getProperty(showWorkingOrders.getActionCommand()).getValue());
        showRejectedOrders.setSelected((Boolean) props.getProperty(showRejectedOrders.getActionCommand()).getValue());
        showCanceledOrders.setSelected((Boolean) props.getProperty(showCanceledOrders.getActionCommand()).getValue());
        showCancelReplacedOrders.setSelected((Boolean) props.getProperty(showCancelReplacedOrders.getActionCommand()).getValue());
        showSuspendedOrders.setSelected((Boolean) props.getProperty(showSuspendedOrders.getActionCommand()).getValue());
        showExpiredOrders.setSelected((Boolean) props.getProperty(showExpiredOrders.getActionCommand()).getValue());
        
        // Only the exact string "fillsPositions" selects that mode; any other value, including
        // null, selects open/closed mode, so "openClosed" gives false.
        var fillsPositionsMode = "fillsPositions".equals((String)props.getProperty("FP_OC_FILTERS").getValue());
        setFilterMode(fillsPositionsMode);
    }
    
    /**
     * Runs the save on a SaveDefaultSettingsTask named "SaveDefaultRowFiltersSettings", whose
     * doWork builds the XML through buildDefaultNode.
     */
    private void saveDefaultSettings()
    {
        var t = new SaveDefaultSettingsTask(this, "SaveDefaultRowFiltersSettings");
        t.start();
    }
    
    /**
     * Builds a "container" node with one element per filter property, the mode first and then the
     * ten checkboxes in layout order. For each one, the property is looked up in the model's
     * settings and copied through PropertyFactory. The copy gets the current control value rather
     * than src, and the copy is then converted to an element. Any failure is reported, and the
     * container is returned with whatever elements were added before it, possibly none. It is
     * called from SaveDefaultSettingsTask.doWork.
     */
    final XmlNode buildDefaultNode()
    {
        var xmlFactory = PropertyFactory.getInstance();
        var container = new XmlNode("container");
        
        try
        {
            Property src = null;
            Property clone = null;
            
            // Same rule as applyFilters: anything other than a selected fillsPositionsRadio saves
            // "openClosed".
            var modeValue = fillsPositionsRadio.isSelected() ? "fillsPositions" : "openClosed";            
            src = parent.model.getSettings().getProperty("FP_OC_FILTERS");
            clone = xmlFactory.copyProperty(src);
            clone.setValue(modeValue);
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showFillsToday.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showFillsToday.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showStartOfDayPositions.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showStartOfDayPositions.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showOpenTrades.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showOpenTrades.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showClosedTrades.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showClosedTrades.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showWorkingOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showWorkingOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showRejectedOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showRejectedOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showCanceledOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showCanceledOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showCancelReplacedOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showCancelReplacedOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showSuspendedOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showSuspendedOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
            
            src = parent.model.getSettings().getProperty(showExpiredOrders.getActionCommand());
            clone = xmlFactory.copyProperty(src);
            clone.setValue(Boolean.valueOf(showExpiredOrders.isSelected()));
            container.addChild(xmlFactory.propertyToElement(clone));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Row filters - build the node with the default settings");
        }
        
        return container;
    }
}
