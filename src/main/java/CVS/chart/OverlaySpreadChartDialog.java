/*
 * Builds a dialog that defines a spread chart in one of two modes: up to three contract legs, each
 * with its own multiplier, or a free-text formula. The dialog can also save and load named
 * templates. A property container holds the on/off flag and multiplier for each leg, the formula
 * flag and the formula text. Changes to these properties are turned into enabled and disabled
 * fields by applySetting, useFormula and useLegs. Every button and the template list send their
 * commands to onCommand. On OK, onCommand validates the input, copies the dialog state into the
 * static lastState, which all instances share, and builds the SpreadDescriptor that
 * getResultContract reads. The constructor must create the settings before it applies the initial
 * contract, registers listeners and lays out the panels, and dispose removes those same listener
 * instances.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.MathUtil;
import CVS.G.expression.Expression2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

//BEGIN CLASS DEFINITION
public class OverlaySpreadChartDialog extends PopupContent {

    // Object fields
    // BEGIN OBJECT FIELDS
    private ConfirmDialog buttons;
    /**
     * The save and delete buttons are kept in fields so that dispose can detach the same action
     * listener that the constructor attached to them.
     */
    private BevelButton saveButton;
    private BevelButton deleteButton;
    /**
     * Becomes true only after OK passes validation, and Cancel sets it back to false; callers read
     * it through isAccepted.
     */
    private boolean accepted;
    /**
     * One contract selector per leg. They sit outside the settings container, so their enabled
     * state is set directly by applySetting, syncLeg and disableLeg.
     */
    private ContractSelector leg1Field;
    private ContractSelector leg2Field;
    private ContractSelector leg3Field;
    private JPanel legsPanel;
    /**
     * Holds the template names produced by templateNames and is set to single selection, so
     * getSelectedValue yields at most one name.
     */
    JList templateList;
    private SpreadTemplates templateStore;
    /**
     * The settings model that every leg, multiplier and formula lookup goes through by property
     * name. The names used here must match those created in createSettings.
     */
    private PropertyContainer settings;
    /**
     * Stays null until OK succeeds. It is then built from lastState, so getResultContract returns
     * null for a cancelled dialog.
     */
    private SpreadDescriptor result;
    /**
     * Kept in fields so that dispose can remove exactly the listener instances registered in the
     * constructor.
     */
    private TemplateSelectionListener selectionListener;
    private PropertyChangeHandler fieldListener;
    private PanelClickHandler mouseListener;

    /**
     * Static, so it is shared by every dialog instance. It is created on the first captureState,
     * read by Reset to restore contract names, and read by OK to build the result.
     */
    private static IndicatorSettings lastState = null;

    private IndicatorListRefresher templateListener;

    // Object constructors
    // BEGIN CONSTRUCTOR
    public OverlaySpreadChartDialog(Contract contract) {
        // The title is localized through Messages and not fixed.
        setTitle(Messages.getMessage("Charts", "Change spread chart contract"));
        accepted = false;

        // Font and metrics used for sizing
        Font panelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(panelFont);
        
        // Read once here and passed to all three selectors, so changing the option later does not
        // affect an open dialog.
        boolean studyEnabled = ChartOptions.isStudyEnabled();

        // Contract selector fields
        leg1Field = new ContractSelector(false, studyEnabled);
        leg2Field = new ContractSelector(false, studyEnabled);
        leg3Field = new ContractSelector(false, studyEnabled);
        // Each selector lays out its own children in a horizontal row.
        leg1Field.setLayout(new BoxLayout(leg1Field, BoxLayout.X_AXIS));
        leg2Field.setLayout(new BoxLayout(leg2Field, BoxLayout.X_AXIS));
        leg3Field.setLayout(new BoxLayout(leg3Field, BoxLayout.X_AXIS));
        
        // Legs and formula panel
        legsPanel = new JPanel();
        
        // Templates list field
        templateList = new JList();
        // The store is obtained through getInstance. Loading starts before the list is filled, so
        // the list shows whatever names the store reports at this moment.
        templateStore = SpreadTemplates.getInstance();
        templateStore.startLoading();
        // Kept in a field so that dispose can remove the same listener from the store.
        templateListener = new IndicatorListRefresher(this);
        templateStore.addListener(templateListener);
        // setListData replaces the list contents with a fresh Vector copy of the store's names.
        templateList.setListData(templateNames());
        templateList.setFont(panelFont);
        // Forwards each finished, non-adjusting selection change to onCommand as "Templates List
        // Selection".
        selectionListener = new TemplateSelectionListener(this);
        templateList.addListSelectionListener(selectionListener);
        
        // Template buttons
        saveButton = new BevelButton("Save Template");
        deleteButton = new BevelButton("Delete Template");
        // Both buttons report through the dialog's action listener, so their commands reach
        // onCommand together with those of the OK, Reset and Cancel buttons.
        saveButton.addFireListener(getActionListener());
        deleteButton.addFireListener(getActionListener());

        // Build the settings and apply the proposed initial state
        settings = createSettings();
        // The settings must exist before applyContract reads them. applyContract also runs before
        // fieldListener is attached, so the initial switch to formula or leg mode is not reported
        // as a user change.
        applyContract(contract);
        fieldListener = new PropertyChangeHandler(this);
        // Listens to all eight properties from createSettings; dispose removes the listener from
        // the same eight.
        settings.getProperty("Leg 1").addChangeListener(fieldListener);
        settings.getProperty("Leg 2").addChangeListener(fieldListener);
        settings.getProperty("Leg 3").addChangeListener(fieldListener);
        settings.getProperty("Leg 1 Mult").addChangeListener(fieldListener);
        settings.getProperty("Leg 2 Mult").addChangeListener(fieldListener);
        settings.getProperty("Leg 3 Mult").addChangeListener(fieldListener);
        settings.getProperty("Advanced Formula").addChangeListener(fieldListener);
        settings.getProperty("Formula").addChangeListener(fieldListener);
        
        // Dialog buttons
        String okLabel = Messages.getMessage("General", "Ok");
        String resetLabel = Messages.getMessage("General", "Reset");
        String cancelLabel = Messages.getMessage("General", "Cancel");
        // Measures each localized label so that all three dialog buttons can share the widest
        // width.
        int okW = metrics.stringWidth(okLabel);
        int resetW = metrics.stringWidth(resetLabel);
        int cancelW = metrics.stringWidth(cancelLabel);
        // Widest label plus 50 pixels of padding. For label widths of 20, 30 and 40 this gives 90.
        int buttonW = MathUtil.maxOf(new int[] {okW, resetW, cancelW}) + 50;
        // The font height plus 10, with a floor of 20. A 12-pixel font gives 22, and an 8-pixel
        // font gives 20.
        int buttonH = Math.max(metrics.getHeight() + 10, 20);
        buttons = new ConfirmDialog(this, okLabel, resetLabel, cancelLabel);
        buttons.addListener(getActionListener());
        // The controls are addressed as "Yes", "No" and "Cancel", the same strings onCommand
        // handles for OK, Reset and Cancel.
        buttons.setControlSize("Yes", buttonW, buttonH);
        buttons.setControlSize("Cancel", buttonW, buttonH);
        buttons.setControlSize("No", buttonW, buttonH);

        // Assemble contents
        JPanel content = buildContentPanel();
        // Pads the top, left and right by 10 pixels and leaves the bottom unpadded, because the
        // button panel sits directly below.
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        // The dialog buttons sit in the south region, and the legs, formula and templates fill the
        // center.
        add(new LabeledControlPanel(buttons, "CVS.Modules.Charts.NewOverlaySpreadChartDialog"), BorderLayout.SOUTH);

        // Assign a mouse listener to the legs panel and all of its children
        mouseListener = new PanelClickHandler(this);
        // Covers only the components that exist in legsPanel at this point; a component added
        // later would not get the listener.
        this.addListenerRecursive(this.legsPanel, mouseListener);
        
    }// END CONSTRUCTOR

    // METHODS
    // BEGIN METHODS

    // BEGIN dispose
    @Override
    public void dispose() {
        if (this.canClose())
            return;

        // Detaches every listener that the constructor registered, in the same set, so the shared
        // template store and settings do not keep references to this dialog.
        templateStore.removeListener(templateListener);
        templateList.removeListSelectionListener(selectionListener);
        saveButton.removeFireListener(this.getActionListener());
        deleteButton.removeFireListener(this.getActionListener());
        settings.getProperty("Leg 1").removeChangeListener(fieldListener);
        settings.getProperty("Leg 2").removeChangeListener(fieldListener);
        settings.getProperty("Leg 3").removeChangeListener(fieldListener);
        settings.getProperty("Leg 1 Mult").removeChangeListener(fieldListener);
        settings.getProperty("Leg 2 Mult").removeChangeListener(fieldListener);
        settings.getProperty("Leg 3 Mult").removeChangeListener(fieldListener);
        settings.getProperty("Advanced Formula").removeChangeListener(fieldListener);
        settings.getProperty("Formula").removeChangeListener(fieldListener);
        buttons.removeListener(this.getActionListener());
        this.removeListenerRecursive(this.legsPanel, this.mouseListener);

        // The superclass dispose runs only after all listeners have been removed.
        super.dispose();
    } // END dispose

    
    
    
    /**
     * Assemble dialog component
     *
     */
    private JPanel buildContentPanel()   {

        //fields
        Font panelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Uses the same plain default font as the constructor, so field sizes match the button
        // metrics.
        FontMetrics metrics = FallbackFont.getMetrics(panelFont);
        JPanel dialogContentPanel = new JPanel();
        JPanel leftPanel = new JPanel();
        ComponentPanel wrapper;

        // An etched outline with 5 pixels of inner padding on every side of the legs panel.
        CompoundBorder legsPanelBorder = BorderFactory.createCompoundBorder(
                                             BorderFactory.createEtchedBorder(),
                                             BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Set the dimension of the various fields
        int fieldW = metrics.stringWidth("W") * 10;
        // Fields are ten "W" widths wide and five pixels taller than the font. With a 9-pixel W
        // and a 15-pixel font height, each field is 90 by 20.
        int fieldH = metrics.getHeight() + 5;
        // The multiplier fields use the same size as the checkboxes, so the columns line up across
        // the three leg rows.
        int multFieldW = fieldW;
        int multFieldH = fieldH;
        Dimension fieldDim = new Dimension(fieldW, fieldH);
        Dimension multFieldDim = new Dimension(multFieldW, multFieldH);

        // Contract selection panel
        JPanel leg1Panel = new JPanel();
        // getOrCreateComponent returns the editor for the property. Setting the minimum, maximum
        // and preferred size to one value pins its size inside the BoxLayout.
        JComponent leg1CheckBox = settings.getProperty("Leg 1").getOrCreateComponent();
        leg1CheckBox.setMinimumSize(fieldDim);
        leg1CheckBox.setMaximumSize(fieldDim);
        leg1CheckBox.setPreferredSize(fieldDim);
        JComponent leg1Mult = settings.getProperty("Leg 1 Mult").getOrCreateComponent();
        leg1Mult.setFont(panelFont);
        leg1Mult.setMinimumSize(multFieldDim);
        leg1Mult.setMaximumSize(multFieldDim);
        leg1Mult.setPreferredSize(multFieldDim);
        leg1Panel.setLayout(new BoxLayout(leg1Panel, BoxLayout.X_AXIS));
        leg1Panel.add(leg1CheckBox);
        leg1Panel.add(Box.createHorizontalStrut(5));
        leg1Panel.add(leg1Mult);
        leg1Panel.add(Box.createHorizontalStrut(5));
        // The contract selector follows the checkbox and the multiplier, with a 5-pixel strut
        // between each pair.
        leg1Panel.add(leg1Field);
        // Trailing glue takes up the spare width, so the row stays packed to the left.
        leg1Panel.add(Box.createHorizontalGlue());
        
        // The second leg row is built exactly like the first and uses the "Leg 2" properties and
        // leg2Field.
        JPanel leg2Panel = new JPanel();
        JComponent leg2CheckBox = settings.getProperty("Leg 2").getOrCreateComponent();
        leg2CheckBox.setMinimumSize(fieldDim);
        leg2CheckBox.setMaximumSize(fieldDim);
        leg2CheckBox.setPreferredSize(fieldDim);
        JComponent leg2Mult = settings.getProperty("Leg 2 Mult").getOrCreateComponent();
        leg2Mult.setFont(panelFont);
        leg2Mult.setMinimumSize(multFieldDim);
        leg2Mult.setMaximumSize(multFieldDim);
        leg2Mult.setPreferredSize(multFieldDim);
        leg2Panel.setLayout(new BoxLayout(leg2Panel, BoxLayout.X_AXIS));
        leg2Panel.add(leg2CheckBox);
        leg2Panel.add(Box.createHorizontalStrut(5));
        leg2Panel.add(leg2Mult);
        leg2Panel.add(Box.createHorizontalStrut(5));
        leg2Panel.add(leg2Field);
        leg2Panel.add(Box.createHorizontalGlue());

        // The third leg row is built the same way, using the "Leg 3" properties and leg3Field.
        JPanel leg3Panel = new JPanel();
        JComponent leg3CheckBox = settings.getProperty("Leg 3").getOrCreateComponent();
        leg3CheckBox.setMinimumSize(fieldDim);
        leg3CheckBox.setMaximumSize(fieldDim);
        leg3CheckBox.setPreferredSize(fieldDim);
        JComponent leg3Mult = settings.getProperty("Leg 3 Mult").getOrCreateComponent();
        leg3Mult.setFont(panelFont);
        leg3Mult.setMinimumSize(multFieldDim);
        leg3Mult.setMaximumSize(multFieldDim);
        leg3Mult.setPreferredSize(multFieldDim);
        leg3Panel.setLayout(new BoxLayout(leg3Panel, BoxLayout.X_AXIS));
        leg3Panel.add(leg3CheckBox);
        leg3Panel.add(Box.createHorizontalStrut(5));
        leg3Panel.add(leg3Mult);
        leg3Panel.add(Box.createHorizontalStrut(5));
        leg3Panel.add(leg3Field);
        leg3Panel.add(Box.createHorizontalGlue());

        // Formula selection panel       
        JPanel formulaPanel = new JPanel();
        // The formula checkbox has the same fixed size as the leg checkboxes, so the formula row
        // lines up with the legs.
        JComponent formulaCheckBox = settings.getProperty("Formula").getOrCreateComponent();
        formulaCheckBox.setMinimumSize(fieldDim);
        formulaCheckBox.setMaximumSize(fieldDim);
        formulaCheckBox.setPreferredSize(fieldDim);
        JComponent formulaText = settings.getProperty("Advanced Formula").getOrCreateComponent();
        formulaText.setFont(panelFont);
        // A BorderLayout wrapper lets the formula text field stretch across the width left over
        // after the checkbox.
        wrapper = new ComponentPanel();
        wrapper.setLayout(new BorderLayout());
        wrapper.add(formulaText);
        formulaPanel.setLayout(new BoxLayout(formulaPanel, BoxLayout.X_AXIS));
        formulaPanel.add(formulaCheckBox);
        formulaPanel.add(Box.createHorizontalStrut(5));
        formulaPanel.add(wrapper);

        // Passes the leg-row height to the wrapper so that the formula row matches the leg rows in
        // height.
        wrapper.setHeight2(multFieldDim.height);

        // Adds the leg and formula rows to the legs panel
        legsPanel.setLayout(new BoxLayout(legsPanel, BoxLayout.Y_AXIS));
        // Glue placed between the rows shares out any extra height evenly. A 5-pixel strut adds
        // extra space above the formula row.
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg1Panel);
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg2Panel);
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg3Panel);
        legsPanel.add(Box.createVerticalStrut(5));
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(formulaPanel);
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.setBorder(legsPanelBorder);

        //assembles the left panel
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        // The legs panel is stacked above a 10-pixel vertical strut.
        leftPanel.add(legsPanel);
        leftPanel.add(Box.createVerticalStrut(10));

        // Templates panel       
        wrapper = new ComponentPanel();
        this.templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        StyledScrollPane scrollPane = new StyledScrollPane(this.templateList);
        // Fixes the width at fifteen "W" widths (135 for a 9-pixel W) and keeps the scroll pane's
        // own preferred height.
        Dimension dim = new Dimension(15 * metrics.stringWidth("W")
                                      , scrollPane.getPreferredSize().height);
        scrollPane.setPreferredSize(dim);
        scrollPane.setMaximumSize(dim);
        scrollPane.setMinimumSize(dim);
        JPanel buttonPanel = new JPanel();
        // The constructor's labels are replaced here with localized text.
        this.saveButton.setText(Messages.getMessage("General", "Save"));
        this.deleteButton.setText(Messages.getMessage("General", "Delete"));
        // The buttons are five pixels taller than a field, so a 20-pixel field gives 25-pixel
        // buttons.
        this.saveButton.setFixedHeight(fieldH + 5);
        this.deleteButton.setFixedHeight(fieldH + 5);
        // A 1-by-2 grid gives the save and delete buttons equal widths.
        buttonPanel.setLayout(new GridLayout(1, 2));
        buttonPanel.add(this.saveButton);
        buttonPanel.add(this.deleteButton);
        TitledBorder border = BorderFactory.createTitledBorder(
                                  Messages.getMessage("Charts", "id_templates"));
        border.setTitleFont(panelFont);
        wrapper.setLayout(new BorderLayout());
        wrapper.add(scrollPane, BorderLayout.CENTER);
        wrapper.add(buttonPanel, BorderLayout.SOUTH);
        // A 10-pixel empty gap on the left separates the titled templates box from the legs panel.
        wrapper.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createEmptyBorder(0, 10, 0, 0),
                              border)
                         );
        
        // The templates panel is only added when ChartSupport.isShowGrid() allows it
        dialogContentPanel.setLayout(new BorderLayout());
        dialogContentPanel.add(leftPanel, BorderLayout.CENTER);
        // The templates panel is built whether or not it is shown. When it is hidden, the list,
        // the buttons and their listeners still exist.
        if (ChartOptions.isShowGrid())
            dialogContentPanel.add(wrapper, BorderLayout.EAST);

        return dialogContentPanel;
    }


    /**
     * Creates the settings model for the dialog
     *
     * @return  default values for settings model
     */
    private PropertyContainer createSettings() {
        // The group's model becomes the settings container, and each property passed to the
        // visitor is added to it.
        PropertyGroup group = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = group.getChangeListener();
        // settings is assigned before the properties are visited, and the constructor then assigns
        // the same model again from the return value.
        settings = group.getModel();
        // The defaults turn legs 1 and 2 on and leg 3 off, with multipliers 1, -1 and -1, which is
        // leg 1 minus leg 2. Reset in onCommand writes the same values, so the two places must be
        // kept in step.
        visitor.visit(factory.boolProperty("Leg 1", true));
        visitor.visit(factory.boolProperty("Leg 2", true));
        visitor.visit(factory.boolProperty("Leg 3", false));
        visitor.visit(factory.doubleProperty("Leg 1 Mult", 1.0));
        visitor.visit(factory.doubleProperty("Leg 2 Mult", -1.0));
        visitor.visit(factory.doubleProperty("Leg 3 Mult", -1.0));
        visitor.visit(factory.boolProperty("Formula", false));
        visitor.visit(factory.stringProperty("Advanced Formula", ""));
        return group.getModel();
    }

    
    /**
     * Apply initial state provided by the contract parameter of the constructor
     *
     * @param   source  proposed contract for initialization
     */
    private void applyContract(Contract source) {
        // A given contract opens the dialog in formula mode, with the contract's toString as the
        // formula text. A null contract opens it in leg mode with the default legs.
        if (source != null) {
            useFormula();
            settings.getProperty("Advanced Formula").setValue(source.toString());
        }
        else
            useLegs();
    } // END applyContract

    
    /**
     * Apply a change to the dialog settings
     *
     * @param   change  a property with the new value
     */
    void applySetting(Property change) {
        // Reacts only to the three leg flags and the formula flag; changes to multipliers and to
        // the formula text need no update here.
        String name = change.getName();
        if (name.equals("Leg 1")) {
            // Leg 1 cannot be switched off: any false value is written back as true.
            Boolean on = (Boolean)change.getValue();
            // Leg 1 item cannot be removed
            if (!on.booleanValue())
                change.setValue(Boolean.TRUE);
        }
        else if (name.equals("Leg 2")) {
            Boolean on = (Boolean)change.getValue();
            // Turning leg 2 off disables its multiplier and its contract selector, and turning it
            // on enables both again.
            settings.getProperty("Leg 2 Mult").setDisabled(!on.booleanValue());
            leg2Field.setEnabled(on.booleanValue());
        }
        else if (name.equals("Leg 3")) {
            Boolean on = (Boolean)change.getValue();
            settings.getProperty("Leg 3 Mult").setDisabled(!on.booleanValue());
            leg3Field.setEnabled(on.booleanValue());
        }
        else if (name.equals("Formula")) {
            // The formula flag decides which mode is active: true runs useFormula and false runs
            // useLegs.
            Boolean on = (Boolean)change.getValue();
            if (on.booleanValue())
                useFormula();
            else
                useLegs();
        }
    } // END applySetting


    /**
     * Copies the store's names into a Vector, because that is the form setListData accepts. The
     * order follows the store's enumeration.
     */
    final Vector templateNames() {
        Vector names = new Vector();
        Enumeration enum2 = templateStore.getTemplateNames();
        String name;
        while (enum2.hasMoreElements()) {
            name = (String)enum2.nextElement();
            names.addElement(name);
        }
        return names;
    }

    
    final void refreshTemplates() {
        if (this.templateList.getSelectedValue() != null)
            this.templateList.setListData(this.templateNames());
    }

    
    /**
     * Adds the listener to the component first and then recurses into its children, so the whole
     * subtree receives it.
     */
    private void addListenerRecursive(Component comp, MouseListener mouseListener) {
        comp.addMouseListener(mouseListener);
        // A component that is not a Container fails the cast, which ends recursion at that leaf.
        // The catch also swallows any other error raised during the walk.
        try {
            Component[] c = ((Container)comp).getComponents();
            for (int t = 0; t < c.length; t++)
                this.addListenerRecursive(c[t], mouseListener);
        }
        catch (Throwable e) {}
    }

    
    /**
     * Mirrors addListenerRecursive over the same subtree, so that every listener added there is
     * removed.
     */
    private void removeListenerRecursive(Component comp, MouseListener mouseListener) {
        comp.removeMouseListener(mouseListener);
        try {
            Component[] c = ((Container)comp).getComponents();
            for (int t = 0; t < c.length; t++)
                this.removeListenerRecursive(c[t], mouseListener);
        }
        catch (Throwable e) {}
    }

    
    @Override
    protected void onCommand(String command) {
        
        // Reset restores the same defaults as createSettings. It then reloads the contract names
        // from the last accepted state of any dialog instance, and leaves formula mode switched
        // off with empty text.
        if (command.equals("No")) {
            // Reset to the initial values
            settings.getProperty("Leg 1").setValue(Boolean.TRUE);
            settings.getProperty("Leg 2").setValue(Boolean.TRUE);
            settings.getProperty("Leg 3").setValue(Boolean.FALSE);
            settings.getProperty("Leg 1 Mult").setValue(Double.valueOf(1.0));
            settings.getProperty("Leg 2 Mult").setValue(Double.valueOf(-1.0));
            settings.getProperty("Leg 3 Mult").setValue(Double.valueOf(-1.0));
            // A failure while restoring a name leaves the remaining legs unrestored but does not
            // stop the reset.
            try {
                if (OverlaySpreadChartDialog.lastState != null) {
                    if (OverlaySpreadChartDialog.lastState.primarySettings.value != null) {
                        this.leg1Field.setContractName(OverlaySpreadChartDialog.lastState.primarySettings.value);
                    }
                    if (OverlaySpreadChartDialog.lastState.secondarySettings.value != null) {
                        this.leg2Field.setContractName(OverlaySpreadChartDialog.lastState.secondarySettings.value);
                    }
                    if (OverlaySpreadChartDialog.lastState.tertiarySettings.value != null) {
                        this.leg3Field.setContractName(OverlaySpreadChartDialog.lastState.tertiarySettings.value);
                    }
                }
            }
            catch (Throwable e) {
                // Failures restoring the last used contracts are ignored
            }
            // The formula flag is cleared only after the legs are restored, so the dialog ends in
            // leg mode with an empty formula.
            settings.getProperty("Formula").setValue(Boolean.FALSE);
            settings.getProperty("Advanced Formula").setValue("");

        // Ok pressed
        } else if (command.equals("Yes")) {
            // On invalid input the dialog stays open, because validateInput has already shown the
            // error.
            if (!validateInput()) {
                return;
            }
            accepted = true;
            // captureState creates lastState when it is missing, so the null check that follows
            // always passes at this point.
            this.captureState();
            if (OverlaySpreadChartDialog.lastState != null) {
                // In formula mode the result holds only the formula text.
                if (OverlaySpreadChartDialog.lastState.selected) {
                    result = createResult(OverlaySpreadChartDialog.lastState.text);
                }
                else {
                    // A disabled leg contributes a null name and a multiplier of 0. With leg 3
                    // off, for example, c3 is null and leg3Mult is 0 whatever the field shows.
                    String c1 = OverlaySpreadChartDialog.lastState.primarySettings.enabled ? 
                                OverlaySpreadChartDialog.lastState.primarySettings.value : null;
                    String c2 = OverlaySpreadChartDialog.lastState.secondarySettings.enabled?
                                OverlaySpreadChartDialog.lastState.secondarySettings.value : null;
                    String c3 = OverlaySpreadChartDialog.lastState.tertiarySettings.enabled ? 
                                OverlaySpreadChartDialog.lastState.tertiarySettings.value : null;
                    double leg1Mult = OverlaySpreadChartDialog.lastState.primarySettings.enabled ? 
                                      OverlaySpreadChartDialog.lastState.primarySettings.multiplier : 0;
                    double leg2Mult= OverlaySpreadChartDialog.lastState.secondarySettings.enabled?
                                     OverlaySpreadChartDialog.lastState.secondarySettings.multiplier : 0;
                    double leg3Mult = OverlaySpreadChartDialog.lastState.tertiarySettings.enabled ? 
                                      OverlaySpreadChartDialog.lastState.tertiarySettings.multiplier : 0;
                    result = createSpreadResult(c1, leg1Mult, c2, leg2Mult, c3, leg3Mult);
                }
            }
            // Closes the dialog only after the result has been built.
            requestClose();

            // Cancel pressed
        } else if (command.equals("Cancel")) {
            // Cancel is ignored while any of the three contract selectors has focus.
            if (this.leg1Field.hasFocus() || this.leg2Field.hasFocus() || this.leg3Field.hasFocus()) {
                return;
            }
            accepted = false;
            requestClose();

            // Save the current settings as a spread template
        }
        else if (command.equals("Save Template")) {
            // The name prompt is pre-filled with the selected template name, or is empty when
            // nothing is selected.
            InputWindow inputWindow = new InputWindow("Save Template", "Template Name:", (String)this.templateList.getSelectedValue());
            inputWindow.showPopupOnTop(this, true);

            if (!inputWindow.isConfirmed()) return;
            String name = inputWindow.getInputText();
            // A cancelled prompt or an empty name leaves the template store unchanged.
            if (name == null || name.length() == 0) return;

            LegValues lv = null;
            // Formula mode saves the formula text. Leg mode saves the leg names, where
            // getLeg2Contract and getLeg3Contract give null for a disabled leg, together with all
            // three current multipliers, including those of disabled legs.
            if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                String value = (String)settings.getProperty("Advanced Formula").getValue();
                lv = templateStore.addExpressionTemplate(value);
            } else {
                String leg1 = null;
                String leg2 = null;
                String leg3 = null;
                Contract contract;

                contract = this.getLeg1Contract();
                if (contract != null) {
                    leg1 = contract.toString();
                }

                contract = this.getLeg2Contract();
                if (contract != null) {
                    leg2 = contract.toString();
                }

                contract = this.getLeg3Contract();
                if (contract != null) {
                    leg3 = contract.toString();
                }

                lv = templateStore.addRegularTemplate(leg1, this.getLeg1Multiplier(), leg2, this.getLeg2Multiplier(), leg3, this.getLeg3Multiplier());
            }

            // Stores the template under the chosen name, then reloads the list and selects that
            // name. A change of selection reaches onCommand again through selectionListener.
            templateStore.putTemplate(name, lv);
            templateList.setListData(templateNames());
            templateList.setSelectedValue(name, true);

            // Delete current selected template
        }
        else if (command.equals("Delete Template")) {
            // Delete needs a selected template and asks for confirmation before removing it.
            String whichTemplate = (String)templateList.getSelectedValue();
            if (whichTemplate != null) {
                ConfirmationDialog confirm = new ConfirmationDialog("Do you really want to delete the \"" + whichTemplate + "\" template ?");
                confirm.showPopupOnTop(this, true);
                if (confirm.wasConfirmed()) {
                    templateStore.removeTemplate(whichTemplate);
                    // The list is reloaded only when the template was actually removed.
                    templateList.setListData(templateNames());
                }
            }

            // Selection on templates list changed
        }
        else if (command.equals("Templates List Selection")) {
            // Pull updated selection from the templates list
            String selectedTemplate = (String)templateList.getSelectedValue();
            // Nothing happens when the selection has been cleared or the name is not in the store.
            if (selectedTemplate != null) {
                // The store may return null for a name it no longer holds; this is checked next.
                LegValues templateState = templateStore.getTemplate(selectedTemplate);
                if (templateState != null) {
                    // The template exists and is of regular type so show the single contract
                    // components of the dialog
                    if (templateState.isValid()
                       ) {
                        // Make sure formula mode is off
                        if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                            // Formula mode is switched off before the legs are filled in.
                            settings.getProperty("Formula").setValue(Boolean.FALSE);
                        }
                        // Propagates the template to the contract selector
                        // fields and relative checkboxes and numeric gauges
                        ContractFactory fact = ContractFactory.getInstance();
                        // Leg 1
                        if (templateState.getName() == null) {
                            // A null leg name switches the leg off and leaves its multiplier
                            // untouched.
                            this.setLeg1Contract((Contract)null);
                        }
                        else {
                            // findContract may not find the name. setLeg1Contract then switches
                            // the leg off, but the multiplier from the template is still written.
                            this.setLeg1Contract(fact.findContract(templateState.getName()));
                            this.setLeg1Multiplier(templateState.getValue());
                        }
                        // Leg 2
                        if (templateState.getLabel() == null) {
                            this.setLeg2Contract(null);
                        }
                        else {
                            // The second leg is read from getLabel, and its multiplier from
                            // getLimit.
                            this.setLeg2Contract(fact.findContract(templateState.getLabel()));
                            this.setLeg2Multiplier(templateState.getLimit());
                        }
                        // Leg 3
                        if (templateState.getCode() == null) {
                            this.setLeg3Contract((Contract)null);
                        }
                        else {
                            // The third leg is read from getCode, and its multiplier from
                            // getAmount.
                            this.setLeg3Contract(fact.findContract(templateState.getCode()));
                            this.setLeg3Multiplier(templateState.getAmount());
                        }
                    }
                    // The template exists and is of expression type so show the expression
                    // editor field of the dialog
                    else {
                        // Make sure formula mode is on
                        if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.FALSE)) {
                            // An expression template switches formula mode on before its text is
                            // written into the formula field.
                            settings.getProperty("Formula").setValue(Boolean.TRUE);
                        }
                        settings.getProperty("Advanced Formula").setValue(templateState.getText());
                    }
                }
            }
            
        }
        else
            super.onCommand(command);
    }// END onCommand

    /**
     * Turns formula mode on, enables the advanced formula field and disables the legs
     *
     */
    private void useFormula() {
        // Make sure the formula property of the dialog is on
        if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.FALSE)) {
            // The flag is written only when it is false, which avoids a redundant change when
            // formula mode is already on.
            settings.getProperty("Formula").setValue(Boolean.TRUE);
        }
        // Enable the advanced formula field
        settings.getProperty("Advanced Formula").setDisabled(false);
        // Disable contract choosers
        this.disableLeg("Leg 1", "Leg 1 Mult", this.leg1Field);
        // In formula mode all three legs are disabled, including their on/off checkboxes, but
        // their values are kept.
        this.disableLeg("Leg 2", "Leg 2 Mult", this.leg2Field);
        this.disableLeg("Leg 3", "Leg 3 Mult", this.leg3Field);
        
    } // end useFormula

    /**
     * Enables each single contract panel and disables the advanced formula field
     *
     */
    private void useLegs() {
        // The flag is written only when it is true, the mirror of useFormula.
        if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
            settings.getProperty("Formula").setValue(Boolean.FALSE);
        }
        settings.getProperty("Advanced Formula").setDisabled(true);
        // Each leg's checkbox is re-enabled, and its multiplier and selector follow that
        // checkbox's current value.
        this.syncLeg("Leg 1", "Leg 1 Mult", this.leg1Field);
        this.syncLeg("Leg 2", "Leg 2 Mult", this.leg2Field);
        this.syncLeg("Leg 3", "Leg 3 Mult", this.leg3Field);
    } // END useLegs

    /**
     * Synchronizes the state vector for the indicated leg
     *
     * @param   propName        state vector property name for the leg on/off setting
     * @param   multPropName    state vector property name for the leg multiplier value
     * @param   field           contract selection field
     */
    private void syncLeg(String propName
                         , String multPropName
                         , ContractSelector field) {
        // The checkbox is enabled even when the leg is off, so the user can switch the leg back
        // on.
        Property prop = settings.getProperty(propName);
        prop.setDisabled(false);
        Boolean on = (Boolean)prop.getValue();
        if (on.equals(Boolean.TRUE)) {
            settings.getProperty(multPropName).setDisabled(false);
            field.setEnabled(true);
        }
        else { 
            settings.getProperty(multPropName).setDisabled(true);
            field.setEnabled(false);
        }
    }

    /**
     * Disables the indicated leg from the state vector
     *
     * @param   propName        state vector property name for the leg on/off setting
     * @param   multPropName    state vector property name for the leg multiplier value
     * @param   field           contract selection field
     */
    private void disableLeg(String propName
                            , String multPropName
                            , ContractSelector field) {
        // Disables the checkbox, the multiplier and the selector but keeps their values, so
        // useLegs can bring them back unchanged.
        settings.getProperty(propName).setDisabled(true);
        settings.getProperty(multPropName).setDisabled(true);
        field.setEnabled(false);
    }

    
    /**
     * Copies the dialog into the shared lastState. The formula flag, the formula text, each
     * multiplier and each enabled flag are always overwritten. A leg name is overwritten only when
     * that leg has a contract, so an earlier name survives a leg that is now empty or disabled.
     */
    private void captureState() {
        if (lastState == null) {
            lastState = new IndicatorSettings(this);
        }
        if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
            lastState.selected = true;
        }
        else {
            lastState.selected = false;
        }
        // Advanced spread formula
        String value = (String)settings.getProperty("Advanced Formula").getValue();
        lastState.text = value;
        Contract contract;
        // Leg 1
        contract = this.getLeg1Contract();
        if (contract != null) {
            // Stores the name as a string, which OK and Reset later read back.
            lastState.primarySettings.value = contract.toString();
        }
        lastState.primarySettings.multiplier = this.getLeg1Multiplier();
        lastState.primarySettings.enabled = this.isLeg1Enabled();
        // Leg 2
        contract = this.getLeg2Contract();
        if (contract != null) {
            lastState.secondarySettings.value = contract.toString();
        }
        lastState.secondarySettings.multiplier = this.getLeg2Multiplier();
        lastState.secondarySettings.enabled = this.isLeg2Enabled();
        // Leg 3
        contract = this.getLeg3Contract();
        if (contract != null) {
            lastState.tertiarySettings.value = contract.toString();
        }
        lastState.tertiarySettings.multiplier = this.getLeg3Multiplier();
        lastState.tertiarySettings.enabled = this.isLeg3Enabled();
    }

    
    /**
     * Unlike legs 2 and 3, this ignores the leg's enabled flag and always asks the selector.
     */
    private Contract getLeg1Contract() {
        return this.leg1Field.getContract();
    }

    
    private Contract getLeg2Contract() {
        // Returns null when the leg is off, so a disabled leg is saved and captured as having no
        // contract.
        if (this.isLeg2Enabled())
            return this.leg2Field.getContract();
        else
            return null;
    }

    
    private Contract getLeg3Contract() {
        if (this.isLeg3Enabled())
            return this.leg3Field.getContract();
        else
            return null;
    }

    
    private boolean isLeg1Enabled() {
        // The property holds a Boolean, which is unboxed to the primitive return type.
        return (Boolean)settings.getProperty("Leg 1").getValue();
    }

    
    private boolean isLeg2Enabled() {
        return (Boolean)settings.getProperty("Leg 2").getValue();
    }

    
    private boolean isLeg3Enabled() {
        return (Boolean)settings.getProperty("Leg 3").getValue();
    }

    
    private double getLeg1Multiplier() {
        // The multiplier properties hold Double values, as created by doubleProperty and written
        // by setLeg1Multiplier.
        return (Double)settings.getProperty("Leg 1 Mult").getValue();
    }

    private double getLeg2Multiplier() {
        return (Double)settings.getProperty("Leg 2 Mult").getValue();
    }

    private double getLeg3Multiplier() {
        return (Double)settings.getProperty("Leg 3 Mult").getValue();
    }

    
    private void setLeg1Contract(Contract contract) {
        // A null contract switches the leg off and leaves the selector's current contract in
        // place.
        settings.getProperty("Leg 1").setValue(contract == null? Boolean.FALSE : Boolean.TRUE);
        if (contract != null)
            this.leg1Field.setContract(contract);
    }

    
    private void setLeg2Contract(Contract contract) {
        settings.getProperty("Leg 2").setValue(contract == null? Boolean.FALSE : Boolean.TRUE);
        if (contract != null)
            this.leg2Field.setContract(contract);
    }

    private void setLeg3Contract(Contract contract) {
        settings.getProperty("Leg 3").setValue(contract == null? Boolean.FALSE : Boolean.TRUE);
        if (contract != null)
            this.leg3Field.setContract(contract);
    }

    /**
     * Boxes the value, because the property stores a Double.
     */
    private void setLeg1Multiplier(double value) {
        settings.getProperty("Leg 1 Mult").setValue(Double.valueOf(value));
    }

    private void setLeg2Multiplier(double value) {
        settings.getProperty("Leg 2 Mult").setValue(Double.valueOf(value));
    }

    private void setLeg3Multiplier(double value) {
        settings.getProperty("Leg 3 Mult").setValue(Double.valueOf(value));
    }


    /**
     * Validates user input data
     *
     * @return      false if the input is invalid
     */
    private boolean validateInput() {
        // Any exception raised while parsing or looking up contracts is reported as a generic
        // error and rejects the input.
        try {
            // Formula mode: every contract named in the formula must exist
            if (((Boolean)settings.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                // Check the advanced formula field
                String advancedFormula = (String)settings.getProperty("Advanced Formula").getValue();
                // Parses the formula. A formula that cannot be parsed throws and ends in the catch
                // below.
                Expression2 e = new Expression2(advancedFormula);
                ContractFactory factory = ContractFactory.getInstance();
                Enumeration enum2 = e.getNames();
                String value;
                while (enum2.hasMoreElements()) {
                    value = (String)enum2.nextElement();
                    // Every name in the formula must resolve to a contract. The first unknown name
                    // is reported and ends the check.
                    if (factory.findContract(value) == null) {
                        this.showError("Error", "Invalid contract: " + value);
                        return false;
                    }
                }
            }
            // Check the single contract fields; each enabled leg needs a valid contract
            else {
                // Legs are checked in order 1, 2, 3, and only the first invalid enabled leg is
                // reported. A disabled leg is never checked.
                if (this.isLeg1Enabled() && this.leg1Field.getContract() == null) {
                    this.showError("Error", "Invalid contract: " + this.leg1Field.getContractName());
                    return false;
                }
                if (this.isLeg2Enabled() && this.leg2Field.getContract() == null) {
                    this.showError("Error", "Invalid contract: " + this.leg2Field.getContractName());
                    return false;
                }
                if (this.isLeg3Enabled() && this.leg3Field.getContract() == null) {
                    this.showError("Error", "Invalid contract: " + this.leg3Field.getContractName());
                    return false;
                }
            }
            return true;
        }
        catch (Throwable t) {
            this.showError("Error", "Invalid spread description.");
            return false;
        }
    }

    
    /**
     * Callers check this after the dialog closes to learn whether OK was pressed with valid input.
     */
    public boolean isAccepted() { 
        return accepted; 
    }

    
    private void showError(String title, String desc) {
        // Shows the text at error level with the given title, on top of this dialog.
        new MessageWindow(desc, MessageWindow.errorLevel)
            .showPopupTitled(this, title, true);
    }

    
    public Contract getResultContract() {
        // Returns null when no result was built, for example after Cancel or when OK was never
        // pressed.
        if (result == null) {
            return null;
        }

        ContractFactory factory = ContractFactory.getInstance();
        // Resolves the descriptor's leg label through the contract factory and returns whatever
        // contract, if any, it finds.
        return factory.findContract(result.getLegLabel());

    }

    
    private SpreadDescriptor createResult(String expr) {
        // Both result builders use a period of one "day".
        LookbackLimit limit = ChartFactory.buildPeriod("day", 1);
        return new SpreadDescriptor(expr, "day", 1, limit);
    }

    
    private SpreadDescriptor createSpreadResult(String leg1
                            , double leg1Multiplier
                            , String leg2
                            , double leg2Multiplier
                            , String leg3
                            , double leg3Multiplier) {

        LookbackLimit limit = ChartFactory.buildPeriod("day", 1);
        // All three legs are always added, even a disabled one with a null name and a multiplier
        // of 0.
        SpreadDescriptor desc = new SpreadDescriptor("day", 1, limit);
        desc.addLeg(leg1, leg1Multiplier);
        desc.addLeg(leg2, leg2Multiplier);
        desc.addLeg(leg3, leg3Multiplier);
        return desc;
    }

} //END CLASS DEFINITION
