/*
 * Builds a popup that defines an overlay spread and writes the result into the overlay descriptor.
 * The user enters the spread either as up to three legs, each a contract with a multiplier, or as
 * a free formula. The dialog also sets how the overlay's time axis is synchronized to the primary
 * chart, and it saves, loads and deletes named templates. The property container `parameters`
 * holds the leg check boxes, multipliers and formula, and it must exist before `applySpread` seeds
 * it and before `buildContent` takes its widgets. `onCommand` routes every button and list
 * command. Its Yes branch validates the input, records it in the static `savedState` and writes
 * the overlay's data source, contract or legs, and synchronization.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.G.expression.Expression2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * The result comes back through two channels: `isConfirmed()` and the mutated `overlaySpread`
 * descriptor. `overlaySpread` is only changed on a validated Yes.
 */
public class OverlaySpreadChartDialog2 extends PopupContent {

    // Parameters
    private OverlayDescriptor primarySpread, overlaySpread;

    private BevelButton saveButton;
    private BevelButton deleteButton;
    /**
     * Set true only after `isInputValid` passes in the Yes branch, and reset to false by Cancel.
     * Reset leaves it unchanged.
     */
    private boolean confirmed;
    private ContractSelector leg1Field, leg2Field, leg3Field;
    private JPanel legsPanel;

    /**
     * Shows the template names from `templateStore` in single selection, so `getSelectedValue`
     * names at most one template.
     */
    JList templateList;
    SpreadTemplates templateStore;
    /**
     * Holds the eight properties made by `createParameters`: three leg check boxes, three
     * multipliers, the Formula switch and the Advanced Formula text. Every read casts their values
     * to `Boolean`, `Double` or `String`.
     */
    PropertyContainer parameters;

    private JPanel centerPanel;

    /**
     * The one font applied to every widget. `fontMetrics`, derived from it, sizes rows, fields and
     * buttons, so a larger font widens the whole layout.
     */
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics fontMetrics;

    RadioButton synchronizeTimestampsBox;
    private RadioButton dateOffsetBox;
    private RadioButton matchByYearBox;
    RadioButton matchByWeeksBox;
    CVSCheckBox useInterpolationBox;
    CVSCheckBox useDayOfWeekBox;

    private IntegerEditor offsetField;
    /**
     * A copy of the primary's synchronization settings. The radio buttons and offset field edit
     * it, and the Yes branch hands it to the overlay after the interpolation and day-of-week check
     * boxes are folded in.
     */
    OverlaySyncSettings synchronizationOptions;

    private ModeFocusListener focusHandler;
    private YesNoCancelBar buttonPanel;
    private TemplateSelectionListener2 listSelectionHandler;
    private ParameterListener parameterListener;
    private MouseClickHandler mouseHandler;
    /**
     * Static, so it outlives each dialog instance. `saveState` creates it on the first confirmed
     * Yes, and later dialogs read it on Reset to restore the last contract names.
     */
    private static SettingsHolder savedState = null;
    private DialogKeyHandler keyHandler;
    private SynchronizationListener2 changeHandler;
    private TimeOffsets interpolationHandler;
    private DayOfWeekListener dayOfWeekHandler;
    private ListRefresher templateListener;

    /**
     * Order matters here. `parameters` is created before `applySpread` writes to it. The change
     * listeners are attached only after seeding, so the seeding `setValue` calls reach none of
     * these listeners. `buildContent` runs last because it pulls the property widgets and the
     * selectors.
     */
    public OverlaySpreadChartDialog2(OverlayDescriptor primary, OverlayDescriptor overlay, Expression2 expression) {
        overlaySpread = overlay;
        primarySpread = primary;

        setTitle(Messages.getMessage("Charts", "New Overlay Spread Chart"));
        fontMetrics = FallbackFont.getMetrics(font);

        synchronizationOptions = new OverlaySyncSettings();
        // A null primary leaves `synchronizationOptions` at its defaults.
        if (primary != null) {
            synchronizationOptions.copyFrom(primary.getSynchronization());
        }

        focusHandler = new ModeFocusListener(this, expression);
        confirmed = false;

        // The same flag is passed to each of the three selectors, so all three behave alike.
        boolean studyEnabled = ChartOptions.isStudyEnabled();

        // The selectors are not registered as window listeners: ContractSelector has no
        // open/close/resize handling, so that registration did nothing.
        leg1Field = new ContractSelector(false, studyEnabled);
        leg1Field.addFocusListener(focusHandler);

        leg2Field = new ContractSelector(false, studyEnabled);
        leg2Field.addFocusListener(focusHandler);

        leg3Field = new ContractSelector(false, studyEnabled);
        leg3Field.addFocusListener(focusHandler);

        legsPanel = new JPanel();

        templateList = new JList();
        templateStore = SpreadTemplates.getInstance();
        // Loading is started before the listener is attached and before the first `templateNames`
        // call. The list first shows whatever names the store holds at that moment, and
        // `templateListener` is kept so `dispose` can detach it.
        templateStore.startLoading();
        templateListener = new ListRefresher(this);
        templateStore.addListener(templateListener);

        templateList.setListData(templateNames());
        listSelectionHandler = new TemplateSelectionListener2(this);
        templateList.addListSelectionListener(listSelectionHandler);

        saveButton = new BevelButton("Save Template");
        deleteButton = new BevelButton("Delete Template");
        // Both buttons share one action listener. `onCommand` tells them apart by the strings
        // "Save Template" and "Delete Template", the texts these buttons are built with.
        saveButton.addFireListener(getActionListener());
        deleteButton.addFireListener(getActionListener());

        interpolationHandler = new TimeOffsets(this);
        dayOfWeekHandler = new DayOfWeekListener(this);
        changeHandler = new SynchronizationListener2(this);

        // The first argument is the string form of a synchronization mode, the same string form
        // that `OverlaySyncSettings.fromString` turns back into a mode.
        synchronizeTimestampsBox = new RadioButton(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString(), Messages.getMessage("Charts", "Use the primary scale for the overlay"));

        matchByYearBox = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString(), Messages.getMessage("Charts", "Adjust the year of the overlay to match the primary timescale"));

        matchByWeeksBox = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString(), Messages.getMessage("Charts", "weeksMatch"));

        dateOffsetBox = new RadioButton(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString(), Messages.getMessage("Charts", "Start overlay from primary index"));

        // The two check boxes change `synchronizationOptions` only on Yes, through
        // `applyInterpolation` and `applyDayOfWeek`. Until then only their own handlers see them.
        useInterpolationBox = new CVSCheckBox("useInterpolation", Messages.getMessage("Charts", "useInterpolation"));
        useInterpolationBox.setFont(font);
        useInterpolationBox.addCheckListener(interpolationHandler);
        useDayOfWeekBox = new CVSCheckBox("useDayOfWeek", Messages.getMessage("Charts", "useDayOfWeek"));
        useDayOfWeekBox.setFont(font);
        useDayOfWeekBox.addCheckListener(dayOfWeekHandler);

        parameterListener = new ParameterListener(this);
        parameters = createParameters();

        // `applySpread` may switch between formula and legs mode and set contract names, so it
        // runs before any listener can react to these writes.
        applySpread(primarySpread);

        // These eight registrations are undone one by one in `dispose`, so a property added here
        // also needs a matching removal there.
        parameters.getProperty("Leg 1").addChangeListener(parameterListener);
        parameters.getProperty("Leg 2").addChangeListener(parameterListener);
        parameters.getProperty("Leg 3").addChangeListener(parameterListener);
        parameters.getProperty("Leg 1 Mult").addChangeListener(parameterListener);
        parameters.getProperty("Leg 2 Mult").addChangeListener(parameterListener);
        parameters.getProperty("Leg 3 Mult").addChangeListener(parameterListener);
        parameters.getProperty("Advanced Formula").addChangeListener(parameterListener);
        parameters.getProperty("Formula").addChangeListener(parameterListener);

        // `onCommand` handles the commands "Yes", "No" and "Cancel". The Yes branch applies the
        // input, the No branch restores default legs, and the Cancel branch closes without
        // confirming.
        buttonPanel = new YesNoCancelBar(this, "Ok", "Reset", "Cancel");
        buttonPanel.addActionListener(getActionListener());

        // The empty border gives 10 pixels on the top, left and right, and none at the bottom
        // where the button bar sits.
        centerPanel = buildContent();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
        add(new LabeledControlPanel(buttonPanel, "CVS.Modules.Charts.NewOverlaySpreadChartDialog"), BorderLayout.SOUTH);

        mouseHandler = new MouseClickHandler(this);
        // The handlers are attached recursively to every descendant that exists now. That is why
        // this runs after `buildContent`; a component added later gets no mouse or key listener.
        addMouseListeners(legsPanel, mouseHandler);
        keyHandler = new DialogKeyHandler(this);
        addKeyListeners(centerPanel, keyHandler);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        // Teardown must pass the same listener objects that the constructor and `buildContent`
        // registered, which is why every handler is kept in a field.
        templateStore.removeListener(templateListener);
        templateList.removeListSelectionListener(listSelectionHandler);
        saveButton.removeFireListener(getActionListener());
        deleteButton.removeFireListener(getActionListener());

        parameters.getProperty("Leg 1").removeChangeListener(parameterListener);
        parameters.getProperty("Leg 2").removeChangeListener(parameterListener);
        parameters.getProperty("Leg 3").removeChangeListener(parameterListener);
        parameters.getProperty("Leg 1 Mult").removeChangeListener(parameterListener);
        parameters.getProperty("Leg 2 Mult").removeChangeListener(parameterListener);
        parameters.getProperty("Leg 3 Mult").removeChangeListener(parameterListener);
        parameters.getProperty("Advanced Formula").removeChangeListener(parameterListener);
        parameters.getProperty("Formula").removeChangeListener(parameterListener);
        // `createParameters` adds only the eight leg and formula properties, so these lookups are
        // null-checked before removing the listener.
        Property timestampsProperty = parameters.getProperty(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString());
        if (timestampsProperty != null) {
            timestampsProperty.removeChangeListener(parameterListener);
        }
        Property offsetProperty = parameters.getProperty(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString());
        if (offsetProperty != null) {
            offsetProperty.removeChangeListener(parameterListener);
        }

        // The button bar's listener is removed here. `saveButton` and `deleteButton` had theirs
        // removed just above.
        buttonPanel.removeActionListener(getActionListener());

        removeMouseListeners(legsPanel, mouseHandler);
        removeKeyListeners(centerPanel, keyHandler);

        // These radio listeners were attached in `buildSynchronizationPanel`, not in the
        // constructor.
        synchronizeTimestampsBox.removeActionListener(changeHandler);
        dateOffsetBox.removeActionListener(changeHandler);
        matchByYearBox.removeActionListener(changeHandler);
        matchByWeeksBox.removeActionListener(changeHandler);

        useInterpolationBox.removeCheckListener(interpolationHandler);
        useDayOfWeekBox.removeCheckListener(dayOfWeekHandler);

        // `offsetField` is assigned in `buildSynchronizationPanel`, which the constructor reaches
        // through `buildContent`, so it is set by the time `dispose` gets here.
        offsetField.dispose();

        super.dispose();
    }

    // ****************************************      GUI       ****************************************


    private JPanel buildContent() {
        // The top of the built tree is a horizontal row. It holds a 5-pixel strut, a vertical main
        // column (empty panel, legs box, synchronization box), glue, and optionally the templates
        // panel on the right.
        ComponentPanel outer = new ComponentPanel();

        JPanel mainPanel = new JPanel();
        JPanel contentPanel = new JPanel();

        CompoundBorder legsBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Row height is the font height plus 6, so a 15-pixel font gives 21-pixel rows.
        int rowHeight = fontMetrics.getHeight() + 6;
        // Ten widths of the widest letter plus 30. With 'W' 11 pixels wide this gives 140 pixels
        // for the leg check box column.
        int legFieldWidth = fontMetrics.charWidth('W') * 10 + 30;
        // Six 'W' widths plus 30, so with 'W' at 11 pixels the multiplier field is 96 pixels wide.
        int multWidth = fontMetrics.charWidth('W') * 6 + 30;

        Dimension legSize = new Dimension(legFieldWidth, rowHeight);
        Dimension multSize = new Dimension(multWidth, rowHeight);

        JPanel leg1Row = new JPanel();

        // The cast relies on the boolean property's widget being a `CVSCheckBox`. The label text
        // is replaced with the localized word for "Leg" plus the leg number.
        CVSCheckBox leg1Check = (CVSCheckBox) (parameters.getProperty("Leg 1").getOrCreateComponent());
        leg1Check.setFont(font);
        leg1Check.setText(Messages.getMessage("OrderEntry", "Leg") + "1");
        // Setting the minimum, maximum and preferred size to the same value pins the width in
        // `BoxLayout`, so all four rows keep aligned columns.
        leg1Check.setMinimumSize(legSize);
        leg1Check.setMaximumSize(legSize);
        leg1Check.setPreferredSize(legSize);

        JComponent leg1Mult = parameters.getProperty("Leg 1 Mult").getOrCreateComponent();
        leg1Mult.setFont(font);
        leg1Mult.setMinimumSize(multSize);
        leg1Mult.setMaximumSize(multSize);
        leg1Mult.setPreferredSize(multSize);

        leg1Row.setLayout(new BoxLayout(leg1Row, BoxLayout.X_AXIS));
        leg1Row.add(leg1Check);
        // The glue takes up spare width between the check box and the multiplier, pushing the
        // multiplier and the contract selector to the right edge.
        leg1Row.add(Box.createHorizontalGlue());
        leg1Row.add(leg1Mult);

        // The contract selector follows the multiplier, and a 5-pixel strut closes the row.
        leg1Row.add(leg1Field);
        leg1Row.add(Box.createHorizontalStrut(5));

        JPanel leg2Row = new JPanel();

        CVSCheckBox leg2Check = (CVSCheckBox) (parameters.getProperty("Leg 2").getOrCreateComponent());
        leg2Check.setFont(font);
        leg2Check.setText(Messages.getMessage("OrderEntry", "Leg") + "2");
        leg2Check.setMinimumSize(legSize);
        leg2Check.setMaximumSize(legSize);
        leg2Check.setPreferredSize(legSize);

        JComponent leg2Mult = parameters.getProperty("Leg 2 Mult").getOrCreateComponent();
        leg2Mult.setFont(font);
        leg2Mult.setMinimumSize(multSize);
        leg2Mult.setMaximumSize(multSize);
        leg2Mult.setPreferredSize(multSize);

        leg2Row.setLayout(new BoxLayout(leg2Row, BoxLayout.X_AXIS));
        leg2Row.add(leg2Check);
        leg2Row.add(Box.createHorizontalGlue());
        leg2Row.add(leg2Mult);

        leg2Row.add(leg2Field);
        leg2Row.add(Box.createHorizontalStrut(5));

        JPanel leg3Row = new JPanel();

        CVSCheckBox leg3Check = (CVSCheckBox) (parameters.getProperty("Leg 3").getOrCreateComponent());
        leg3Check.setFont(font);
        leg3Check.setText(Messages.getMessage("OrderEntry", "Leg") + "3");
        leg3Check.setMinimumSize(legSize);
        leg3Check.setMaximumSize(legSize);
        leg3Check.setPreferredSize(legSize);

        JComponent leg3Mult = parameters.getProperty("Leg 3 Mult").getOrCreateComponent();
        leg3Mult.setFont(font);
        leg3Mult.setMinimumSize(multSize);
        leg3Mult.setMaximumSize(multSize);
        leg3Mult.setPreferredSize(multSize);

        leg3Row.setLayout(new BoxLayout(leg3Row, BoxLayout.X_AXIS));
        leg3Row.add(leg3Check);
        leg3Row.add(Box.createHorizontalGlue());
        leg3Row.add(leg3Mult);

        leg3Row.add(leg3Field);
        leg3Row.add(Box.createHorizontalStrut(5));

        JPanel formulaRow = new JPanel();

        CVSCheckBox formulaCheck = (CVSCheckBox) (parameters.getProperty("Formula").getOrCreateComponent());
        formulaCheck.setFont(font);
        formulaCheck.setText(Messages.getMessage("Charts", "Formula"));
        formulaCheck.setMinimumSize(legSize);
        formulaCheck.setMaximumSize(legSize);
        formulaCheck.setPreferredSize(legSize);

        JComponent advancedFormula = parameters.getProperty("Advanced Formula").getOrCreateComponent();
        advancedFormula.addFocusListener(focusHandler);
        advancedFormula.setFocusable(true);
        advancedFormula.addAncestorListener(new FocusOnAncestorListener(this, advancedFormula));
        advancedFormula.setFont(font);

        // The formula field spans the check box column plus the selector's preferred width, so its
        // right edge falls near the leg rows' selectors. With a 140-pixel column and a 200-pixel
        // selector it is 340 pixels wide.
        Dimension advancedSize = new Dimension(legFieldWidth + leg1Field.getPreferredSize().width, rowHeight);

        advancedFormula.setMinimumSize(advancedSize);
        advancedFormula.setMaximumSize(advancedSize);
        advancedFormula.setPreferredSize(advancedSize);

        formulaRow.setLayout(new BoxLayout(formulaRow, BoxLayout.X_AXIS));
        formulaRow.add(formulaCheck);
        formulaRow.add(Box.createHorizontalStrut(5));
        formulaRow.add(advancedFormula);
        formulaRow.add(Box.createHorizontalGlue());

        // The legs panel stacks the three leg rows and the formula row. Glue between them shares
        // any extra height evenly, plus an extra 5-pixel strut before the formula row.
        legsPanel.setLayout(new BoxLayout(legsPanel, BoxLayout.Y_AXIS));

        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg1Row);
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg2Row);
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(leg3Row);
        legsPanel.add(Box.createVerticalStrut(5));
        legsPanel.add(Box.createVerticalGlue());
        legsPanel.add(formulaRow);
        legsPanel.add(Box.createVerticalGlue());

        // An etched line with a 5-pixel inner margin frames the leg and formula rows as one group.
        legsPanel.setBorder(legsBorder);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(legsPanel);

        contentPanel.add(Box.createVerticalStrut(10));

        ComponentPanel templatesPanel = new ComponentPanel();
        templateList.setFont(font);
        // The list allows only one selected template, which Save, Delete and the list selection
        // command all rely on through `getSelectedValue`.
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templateList.setCellRenderer(new BoldListCellRenderer(this));

        JScrollPane listScroll = new JScrollPane(templateList);
        listScroll.setPreferredSize(new Dimension(200, 100));

        JPanel buttonRow = new JPanel();
        // Both buttons take the width of the wider of the localized "Save" and "Delete" plus 25.
        // For widths of 28 and 38 each button is 63 pixels, and `GridLayout(1, 2)` keeps the two
        // equal.
        int buttonWidth = Math.max(fontMetrics.stringWidth(Messages.getMessage("OrderEntry", "Save")), fontMetrics.stringWidth(Messages.getMessage("OrderEntry", "Delete"))) + 25;

        saveButton.setText(Messages.getMessage("OrderEntry", "Save"));
        saveButton.setFont(font);
        saveButton.setFixedSize(buttonWidth, rowHeight);

        deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
        deleteButton.setFont(font);
        deleteButton.setFixedSize(buttonWidth, rowHeight);

        buttonRow.setLayout(new GridLayout(1, 2));
        buttonRow.add(saveButton);
        buttonRow.add(deleteButton);

        templatesPanel.setLayout(new BorderLayout());
        templatesPanel.add(listScroll, BorderLayout.CENTER);
        templatesPanel.add(buttonRow, BorderLayout.SOUTH);

        TitledBorder templatesTitle = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Templates"));
        templatesTitle.setTitleFont(font);
        // The empty 10-pixel left inset sits outside the titled border, separating the template
        // list from the main column.
        templatesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0), templatesTitle));

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(outer);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(contentPanel);
        mainPanel.add(Box.createVerticalStrut(5));

        mainPanel.add(buildSynchronizationPanel());

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.add(Box.createHorizontalStrut(5));
        result.add(mainPanel);
        result.add(Box.createHorizontalGlue());

        // The templates panel is always built, but it is added to the layout only when
        // `ChartOptions.isShowGrid()` is true. Otherwise the list and its buttons exist without
        // being shown.
        if (ChartOptions.isShowGrid()) {
            result.add(templatesPanel);
        }

        return result;
    }

    /**
     * Each property is passed to the group's visitor, which is how the group registers it. The
     * defaults are: legs unchecked, multipliers 1, -1 and -1, formula mode on, and an empty
     * formula.
     */
    private PropertyContainer createParameters() {
        PropertyGroup group = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = group.getChangeListener();
        // `parameters` is assigned here and again by the constructor from the return value, and
        // both refer to the group's model.
        parameters = group.getModel();

        visitor.visit(factory.boolProperty("Leg 1", false));
        visitor.visit(factory.boolProperty("Leg 2", false));
        visitor.visit(factory.boolProperty("Leg 3", false));

        visitor.visit(factory.doubleProperty("Leg 1 Mult", 1.0));
        visitor.visit(factory.doubleProperty("Leg 2 Mult", -1.0));
        visitor.visit(factory.doubleProperty("Leg 3 Mult", -1.0));

        visitor.visit(factory.boolProperty("Formula", true));
        visitor.visit(factory.stringProperty("Advanced Formula", ""));
        return group.getModel();
    }

    /**
     * Three cases. With no descriptor, the dialog goes to formula mode with the current formula.
     * With a descriptor but no legs, it goes to formula mode with the descriptor's formula in
     * canonical form. With legs, it goes to legs mode, and each of the three legs is filled or
     * cleared.
     */
    private void applySpread(OverlayDescriptor spread) {
        if (spread == null || !spread.hasDescriptor()) {
            useFormula();
            return;
        }

        // In the formula-only case, `useFormula` runs before the text is set, so the field is
        // enabled when it receives its value.
        if (!spread.hasSpreadLegs()) {
            String expression = spread.getSpreadDescriptor().getFormula().getCanonicalForm();
            useFormula();
            parameters.getProperty("Advanced Formula").setValue(expression);
            return;
        }

        // `useLegs` first lets each row follow its check box. `enableLeg` or `clearLeg` then sets
        // the check box itself, so each row ends in a consistent state.
        useLegs();

        Leg leg1 = spread.getSpreadDescriptor().getLeg(0);
        Leg leg2 = spread.getSpreadDescriptor().getLeg(1);
        Leg leg3 = spread.getSpreadDescriptor().getLeg(2);

        // A leg counts only if it exists and has a symbol name. Its price becomes the multiplier,
        // and otherwise the row is unchecked and its contract cleared.
        if (leg1 != null && leg1.getSymbolName() != null) {
            enableLeg("Leg 1", "Leg 1 Mult", leg1Field);
            leg1Field.setContractName(leg1.getSymbolName());
            parameters.getProperty("Leg 1 Mult").setValue(leg1.getPrice());
        } else {
            clearLeg("Leg 1", "Leg 1 Mult", leg1Field);
        }

        if (leg2 != null && leg2.getSymbolName() != null) {
            enableLeg("Leg 2", "Leg 2 Mult", leg2Field);
            leg2Field.setContractName(leg2.getSymbolName().toString());
            parameters.getProperty("Leg 2 Mult").setValue(leg2.getPrice());
        } else {
            clearLeg("Leg 2", "Leg 2 Mult", leg2Field);
        }

        if (leg3 != null && leg3.getSymbolName() != null) {
            enableLeg("Leg 3", "Leg 3 Mult", leg3Field);
            leg3Field.setContractName(leg3.getSymbolName().toString());
            parameters.getProperty("Leg 3 Mult").setValue(leg3.getPrice());
        } else {
            clearLeg("Leg 3", "Leg 3 Mult", leg3Field);
        }
    }

    /**
     * Reacts to a property change. A leg check box greys or enables its multiplier and selector,
     * and the Formula switch moves the dialog between formula and legs mode. Changes to
     * multipliers or to the formula text fall through with no action.
     */
    void onParameterChanged(Property property) {
        String name = property.getName();

        if (name.equals("Leg 1")) {
            Boolean enabled = (Boolean) property.getValue();
            parameters.getProperty("Leg 1 Mult").setDisabled(!(enabled.booleanValue()));
            leg1Field.setEnabled(enabled);
        } else if (name.equals("Leg 2")) {
            Boolean enabled = (Boolean) property.getValue();
            parameters.getProperty("Leg 2 Mult").setDisabled(!(enabled.booleanValue()));
            leg2Field.setEnabled(enabled);
        } else if (name.equals("Leg 3")) {
            Boolean enabled = (Boolean) property.getValue();
            parameters.getProperty("Leg 3 Mult").setDisabled(!(enabled.booleanValue()));
            leg3Field.setEnabled(enabled);
        } else if (name.equals("Formula")) {
            if ((Boolean) property.getValue()) {
                useFormula();
            } else {
                useLegs();
            }
        }
    }

    /**
     * Copies the store's enumeration into a `Vector` because `JList.setListData` takes a `Vector`
     * or an array. An empty store gives an empty list.
     */
    final Vector templateNames() {
        Vector names = new Vector();

        for (Enumeration enumeration = templateStore.getTemplateNames(); enumeration.hasMoreElements();) {
            names.addElement((String) enumeration.nextElement());
        }

        return (names);
    }

    /**
     * Reloads the list only while a template is selected. With no selection the list keeps its
     * current contents.
     */
    final void refreshTemplates() {
        // A valid item is selected, doesn't matter which one
        if (templateList.getSelectedValue() != null) {
            templateList.setListData(templateNames());
        }
    }

    /**
     * Walks the component tree depth first, adding the listener to each node. A node that is not a
     * `Container` makes the cast throw, which is caught and simply ends the walk at that leaf.
     */
    private void addMouseListeners(Component component, MouseListener listener) {
        component.addMouseListener(listener);

        try {
            // Every `Throwable` from the cast or the recursion is swallowed, so a failure part-way
            // leaves the rest of that subtree without the listener.
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                addMouseListeners(components[i], listener);
            }
        } catch (Throwable ignore) {
        }
    }

    private void removeMouseListeners(Component component, MouseListener listener) {
        component.removeMouseListener(listener);

        try {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                removeMouseListeners(components[i], listener);
            }
        } catch (Throwable ignore) {
        }
    }

    private void addKeyListeners(Component component, DialogKeyHandler handler) {
        component.addKeyListener(handler);

        try {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                addKeyListeners(components[i], handler);
            }
        } catch (Throwable ignore) {
        }
    }

    private void removeKeyListeners(Component component, DialogKeyHandler handler) {
        component.removeKeyListener(handler);

        try {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                removeKeyListeners(components[i], handler);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Dispatches on the command string. Yes, No and Cancel come from the button bar, "Save
     * Template" and "Delete Template" from the template buttons, and "Templates List Selection"
     * from the list.
     */
    @Override
    protected void onCommand(String command) {
        // Reset checks legs 1 and 2 and unchecks leg 3, with multipliers 1, -1 and -1. It then
        // restores the contract names from the last confirmed `savedState`, if any, and ends in
        // legs mode with an empty formula.
        if (command.equals("No")) {
            parameters.getProperty("Leg 1").setValue(Boolean.TRUE);
            parameters.getProperty("Leg 2").setValue(Boolean.TRUE);
            parameters.getProperty("Leg 3").setValue(Boolean.FALSE);
            parameters.getProperty("Leg 1 Mult").setValue(1.0);
            parameters.getProperty("Leg 2 Mult").setValue(-1.0);
            parameters.getProperty("Leg 3 Mult").setValue(-1.0);

            // Any failure while restoring names is swallowed, so Reset still finishes switching to
            // legs mode.
            try {
                if (savedState != null) {
                    if (savedState.primary.text != null) {
                        leg1Field.setContractName(savedState.primary.text);
                    }

                    if (savedState.secondary.text != null) {
                        leg2Field.setContractName(savedState.secondary.text);
                    }

                    if (savedState.tertiary.text != null) {
                        leg3Field.setContractName(savedState.tertiary.text);
                    }
                }
            } catch (Throwable ignore) {
            }

            // Formula is set after the leg values, so the final mode switch sees the reset check
            // boxes.
            parameters.getProperty("Formula").setValue(Boolean.FALSE);
            parameters.getProperty("Advanced Formula").setValue("");
        } else if (command.equals("Yes")) {
            if (!isInputValid()) {
                return;
            }

            confirmed = true;
            saveState();

            // `saveState` creates `savedState` when it is null, so this guard is never taken after
            // that call.
            if (savedState == null) {
                return;
            }

            // A new data source is set on the overlay before its contract or legs are set.
            overlaySpread.setDataSource(new DataSource2());

            ContractFactory factory = ContractFactory.getInstance();

            // A true flag means formula mode, and the formula text kept in `savedState.name` is
            // passed to `findContract` as the overlay contract.
            if (savedState.flag) {
                Contract contract = factory.findContract(savedState.name);
                overlaySpread.setContract(contract);
            } else {
                // An unchecked leg is passed as a null contract with multiplier 0.0. For example,
                // with leg 3 off the call receives (leg1, 1.0, leg2, -1.0, null, 0.0).
                Contract leg1 = savedState.primary.enabled ? factory.findContract(savedState.primary.text) : null;
                Contract leg2 = savedState.secondary.enabled ? factory.findContract(savedState.secondary.text) : null;
                Contract leg3 = savedState.tertiary.enabled ? factory.findContract(savedState.tertiary.text) : null;
                double leg1Mult = savedState.primary.enabled ? savedState.primary.amount : 0.0;
                double leg2Mult = savedState.secondary.enabled ? savedState.secondary.amount : 0.0;
                double leg3Mult = savedState.tertiary.enabled ? savedState.tertiary.amount : 0.0;
                overlaySpread.setSpread(leg1, leg1Mult, leg2, leg2Mult, leg3, leg3Mult);
            }

            // Interpolation is applied before day of week. With match-by-year and both boxes
            // checked, the mode first becomes BY_YEAR_INTERPOLATED and then
            // BY_YEAR_AND_DAY_OF_WEEK, so day of week wins.
            applyInterpolation(useInterpolationBox.isSelected());
            applyDayOfWeek(useDayOfWeekBox.isSelected());
            overlaySpread.setSynchronization(synchronizationOptions);
            requestClose();
        } else if (command.equals("Cancel")) {
            // Cancel does nothing while any leg selector holds focus; the dialog stays open and
            // `confirmed` is unchanged.
            if (leg1Field.hasFocus() || leg2Field.hasFocus() || leg3Field.hasFocus()) {
                return;
            }

            confirmed = false;
            requestClose();
        } else if (command.equals("Save Template")) {
            // The input window is prefilled with the selected template's name, or with null when
            // nothing is selected.
            InputWindow saveDialog = new InputWindow("Save Template", "Template Name:", (String) templateList.getSelectedValue());

            saveDialog.showPopupOnTop(this, true);

            if (!saveDialog.isConfirmed()) {
                return;
            }

            String templateName = saveDialog.getInputText();

            // A null or empty name saves nothing and leaves the list as it is.
            if (templateName == null || templateName.length() == 0) {
                return;
            }

            LegValues values = null;

            // In formula mode only the formula text is stored. Otherwise the store gets each leg's
            // contract text, which is null where no contract is found, together with all three
            // multipliers.
            if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                String expression = (String) parameters.getProperty("Advanced Formula").getValue();
                values = templateStore.addExpressionTemplate(expression);
            } else {
                // `leg2Contract` and `leg3Contract` return null for an unchecked leg, so such a
                // leg is stored without contract text.
                String leg1Text = null, leg2Text = null, leg3Text = null;
                Contract leg1 = leg1Contract();

                if (leg1 != null) {
                    leg1Text = leg1.toString();
                }

                Contract leg2 = leg2Contract();

                if (leg2 != null) {
                    leg2Text = leg2.toString();
                }

                Contract leg3 = leg3Contract();

                if (leg3 != null) {
                    leg3Text = leg3.toString();
                }

                values = templateStore.addRegularTemplate(leg1Text, leg1Multiplier(), leg2Text, leg2Multiplier(), leg3Text, leg3Multiplier());
            }

            // After storing, the list is rebuilt from the store and the new name is selected and
            // scrolled into view.
            templateStore.putTemplate(templateName, values);
            templateList.setListData(templateNames());
            templateList.setSelectedValue(templateName, true);
        } else if (command.equals("Delete Template")) {
            String selectedValue = (String) templateList.getSelectedValue();

            if (selectedValue != null) {
                // The template is removed only after the user confirms, and the list is then
                // rebuilt from the store.
                ConfirmationDialog deleteDialog = new ConfirmationDialog("Do you really want to delete the \"" + selectedValue + "\" template ?");

                deleteDialog.showPopupOnTop(this, true);

                if (deleteDialog.wasConfirmed()) {
                    templateStore.removeTemplate(selectedValue);
                    templateList.setListData(templateNames());
                }
            }
        } else if (command.equals("Templates List Selection")) {
            // Loads the selected template. A valid template fills the legs, and any other template
            // fills the formula text.
            String selectedValue = (String) templateList.getSelectedValue();

            if (selectedValue != null) {
                LegValues values = templateStore.getTemplate(selectedValue);

                if (values != null) {
                    // A valid template switches to legs mode. `getName`, `getLabel` and `getCode`
                    // give the contract names for legs 1 to 3, and `getValue`, `getLimit` and
                    // `getAmount` give their multipliers.
                    if (values.isValid()) {
                        if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                            parameters.getProperty("Formula").setValue(Boolean.FALSE);
                        }

                        ContractFactory factory = ContractFactory.getInstance();

                        // A null name unchecks that leg and keeps its previous multiplier. A name
                        // sets the check box from whether the contract is found, and it always
                        // sets the multiplier.
                        if (values.getName() == null) {
                            setLeg1Contract((Contract) null);
                        } else {
                            setLeg1Contract(factory.findContract(values.getName()));
                            setLeg1Multiplier(values.getValue());
                        }

                        if (values.getLabel() == null) {
                            setLeg2Contract((Contract) null);
                        } else {
                            setLeg2Contract(factory.findContract(values.getLabel()));
                            setLeg2Multiplier(values.getLimit());
                        }

                        if (values.getCode() == null) {
                            setLeg3Contract(null);
                        } else {
                            setLeg3Contract(factory.findContract(values.getCode()));
                            setLeg3Multiplier(values.getAmount());
                        }
                    } else {
                        // A template that is not valid is treated as a formula, so the dialog
                        // switches to formula mode and takes the template's text.
                        if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.FALSE)) {
                            parameters.getProperty("Formula").setValue(Boolean.TRUE);
                        }

                        parameters.getProperty("Advanced Formula").setValue(values.getText());
                    }
                }
            }
        } else {
            // Commands not listed above are passed to `PopupContent`.
            super.onCommand(command);
        }
    }

    // Formula mode: the formula field is editable, the leg rows are disabled
    private void useFormula() {
        // Formula is set to true only if it is false, then the text field is enabled. The leg rows
        // are greyed but keep their values.
        if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.FALSE)) {
            parameters.getProperty("Formula").setValue(Boolean.TRUE);
        }

        parameters.getProperty("Advanced Formula").setDisabled(false);
        disableLeg("Leg 1", "Leg 1 Mult", leg1Field);
        disableLeg("Leg 2", "Leg 2 Mult", leg2Field);
        disableLeg("Leg 3", "Leg 3 Mult", leg3Field);
    }

    // Legs mode: the formula field is disabled, the leg rows follow their check boxes
    private void useLegs() {
        if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
            parameters.getProperty("Formula").setValue(Boolean.FALSE);
        }

        parameters.getProperty("Advanced Formula").setDisabled(true);
        updateLeg("Leg 1", "Leg 1 Mult", leg1Field);
        updateLeg("Leg 2", "Leg 2 Mult", leg2Field);
        updateLeg("Leg 3", "Leg 3 Mult", leg3Field);
    }

    /**
     * The leg's check box is always enabled. The multiplier and selector are enabled only when
     * that box is checked.
     */
    private void updateLeg(String name, String multName, ContractSelector field) {
        Property property = parameters.getProperty(name);

        property.setDisabled(false);

        if (((Boolean) property.getValue()).equals(Boolean.TRUE)) {
            parameters.getProperty(multName).setDisabled(false);
            field.setEnabled(true);
        } else {
            parameters.getProperty(multName).setDisabled(true);
            field.setEnabled(false);
        }
    }

    /**
     * Greys the check box, multiplier and selector without changing their values, so switching
     * back to legs mode restores them as they were.
     */
    private void disableLeg(String name, String multName, ContractSelector field) {
        parameters.getProperty(name).setDisabled(true);
        parameters.getProperty(multName).setDisabled(true);
        field.setEnabled(false);
    }

    /**
     * Checks the box and enables the whole row. `applySpread` uses it for a leg the descriptor
     * provides.
     */
    private void enableLeg(String name, String multName, ContractSelector field) {
        parameters.getProperty(name).setValue(true);
        parameters.getProperty(name).setDisabled(false);
        parameters.getProperty(multName).setDisabled(false);
        field.setEnabled(true);
    }

    /**
     * Unchecks the box but leaves it enabled, so the user can turn the leg on again. It greys the
     * multiplier and selector and clears the selector's contract.
     */
    private void clearLeg(String name, String multName, ContractSelector field) {
        parameters.getProperty(name).setValue(false);
        parameters.getProperty(name).setDisabled(false);
        parameters.getProperty(multName).setDisabled(true);
        field.setEnabled(false);
        field.setContract((Contract) null);
    }

    /**
     * Creates `savedState` on first use and overwrites it with the current mode, formula, leg
     * texts, multipliers and check box states.
     */
    private void saveState() {
        if (savedState == null) {
            savedState = new SettingsHolder(this);
        }

        if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
            savedState.flag = true;
        } else {
            savedState.flag = false;
        }

        String formula = (String) parameters.getProperty("Advanced Formula").getValue();
        savedState.name = formula;

        // A leg's text is overwritten only when a contract is found, so a leg with no contract
        // keeps the text from an earlier confirmation.
        Contract leg1 = leg1Contract();

        if (leg1 != null) {
            savedState.primary.text = leg1.toString();
        }

        savedState.primary.amount = leg1Multiplier();
        savedState.primary.enabled = isLeg1Enabled();
        Contract leg2 = leg2Contract();

        if (leg2 != null) {
            savedState.secondary.text = leg2.toString();
        }

        savedState.secondary.amount = leg2Multiplier();
        savedState.secondary.enabled = isLeg2Enabled();
        Contract leg3 = leg3Contract();

        if (leg3 != null) {
            savedState.tertiary.text = leg3.toString();
        }

        savedState.tertiary.amount = leg3Multiplier();
        savedState.tertiary.enabled = isLeg3Enabled();
    }

    /**
     * Returns whatever contract the leg 1 selector holds.
     */
    final Contract leg1Contract() {
        return leg1Field.getContract();
    }

    /**
     * Returns null for an unchecked leg 2, so callers cannot tell an unchecked leg from one with
     * no contract.
     */
    final Contract leg2Contract() {
        if (isLeg2Enabled()) {
            return leg2Field.getContract();
        } else {
            return null;
        }
    }

    final Contract leg3Contract() {
        if (isLeg3Enabled()) {
            return leg3Field.getContract();
        } else {
            return null;
        }
    }

    /**
     * Reads the check box values. The casts assume each property holds a non-null `Boolean`, as
     * `createParameters` sets up.
     */
    private boolean isLeg1Enabled() {
        return ((Boolean) parameters.getProperty("Leg 1").getValue()).booleanValue();
    }

    private boolean isLeg2Enabled() {
        return ((Boolean) parameters.getProperty("Leg 2").getValue()).booleanValue();
    }

    private boolean isLeg3Enabled() {
        return ((Boolean) parameters.getProperty("Leg 3").getValue()).booleanValue();
    }

    /**
     * The multipliers are double properties, with defaults 1 for leg 1 and -1 for legs 2 and 3.
     */
    private double leg1Multiplier() {
        return ((Double) parameters.getProperty("Leg 1 Mult").getValue()).doubleValue();
    }

    private double leg2Multiplier() {
        return ((Double) parameters.getProperty("Leg 2 Mult").getValue()).doubleValue();
    }

    private double leg3Multiplier() {
        return ((Double) parameters.getProperty("Leg 3 Mult").getValue()).doubleValue();
    }

    /**
     * Checks the box exactly when a contract is given. A null contract unchecks the leg but leaves
     * the selector's previous contract in place.
     */
    private void setLeg1Contract(Contract contract) {
        parameters.getProperty("Leg 1").setValue(contract != null);

        if (contract != null) {
            leg1Field.setContract(contract);
        }
    }

    private void setLeg2Contract(Contract contract) {
        parameters.getProperty("Leg 2").setValue(contract != null);

        if (contract != null) {
            leg2Field.setContract(contract);
        }
    }

    private void setLeg3Contract(Contract contract) {
        parameters.getProperty("Leg 3").setValue(contract != null);

        if (contract != null) {
            leg3Field.setContract(contract);
        }
    }

    /**
     * These setters only change the stored multiplier value, not the check box or selector state.
     */
    private void setLeg1Multiplier(double multiplier) {
        parameters.getProperty("Leg 1 Mult").setValue(multiplier);
    }

    private void setLeg2Multiplier(double multiplier) {
        parameters.getProperty("Leg 2 Mult").setValue(multiplier);
    }

    private void setLeg3Multiplier(double multiplier) {
        parameters.getProperty("Leg 3 Mult").setValue(multiplier);
    }

    /**
     * In formula mode, every name in the parsed formula must resolve to a contract. In legs mode,
     * every checked leg must have a contract. The first failure shows an error naming the contract
     * and returns false.
     */
    private boolean isInputValid() {
        try {
            if (((Boolean) parameters.getProperty("Formula").getValue()).equals(Boolean.TRUE)) {
                String formula = (String) parameters.getProperty("Advanced Formula").getValue();
                Expression2 expression = new Expression2(formula);
                ContractFactory factory = ContractFactory.getInstance();

                // A `HashMap` is built for each name, holding the key "contract", which the
                // localized message uses to name the failing contract.
                for (Enumeration enumeration = expression.getNames(); enumeration.hasMoreElements();) {
                    String name = (String) enumeration.nextElement();
                    Contract contract = factory.findContract(name);
                    HashMap map = new HashMap(1);
                    map.put("contract", name);

                    if (contract == null) {
                        showError(Messages.getMessage("General", "Error"), Messages.getMessage("Charts", "invalid_contract", map));

                        return false;
                    }
                }
            } else {
                // Unchecked legs are not checked at all, so a leg that is off with an unknown name
                // still passes.
                if (isLeg1Enabled()) {
                    Contract contract = leg1Field.getContract();
                    HashMap map = new HashMap(1);
                    map.put("contract", leg1Field.getContractName());

                    if (contract == null) {
                        showError(Messages.getMessage("General", "Error"), Messages.getMessage("Charts", "invalid_contract", map));

                        return false;
                    }
                }

                if (isLeg2Enabled()) {
                    if (leg2Field.getContract() == null) {
                        HashMap map = new HashMap(1);
                        map.put("contract", leg2Field.getContractName());
                        showError(Messages.getMessage("General", "Error"), Messages.getMessage("Charts", "invalid_contract", map));

                        return false;
                    }
                }

                if (isLeg3Enabled()) {
                    if (leg3Field.getContract() == null) {
                        HashMap map = new HashMap(1);
                        map.put("contract", leg3Field.getContractName());

                        showError(Messages.getMessage("General", "Error"), Messages.getMessage("Charts", "invalid_contract", map));

                        return false;
                    }
                }
            }
        } catch (Throwable error) {
            showError(Messages.getMessage("General", "Error"), Messages.getMessage("General", "Invalid spread description"));

            return false;
        }

        return true;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Shows an error-level message window titled with `title`, on top of this dialog.
     */
    private void showError(String title, String message) {
        new MessageWindow(message, MessageWindow.errorLevel).showPopupTitled(this, title, true);
    }

    /**
     * Seven synchronization modes map onto four radio buttons and two check boxes.
     * BY_YEAR_INTERPOLATED selects match-by-year, checks and enables interpolation, and enables
     * day of week unchecked. The offset mode selects the offset radio and disables both check
     * boxes.
     */
    private ComponentPanel buildSynchronizationPanel() {
        PropertyContainer syncProps = synchronizationOptions.getProperties();

        // The stored mode string is turned into an enum value, and exactly one of the seven flags
        // below can be true. An unrecognized string leaves all of them false and no radio
        // selected.
        OverlaySyncProperty sync = OverlaySyncSettings.fromString((String) syncProps.getProperty("synchronization").getValue());

        boolean timestamps = (sync == OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS);
        boolean byYear = (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR);
        boolean byWeeks = (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS);
        boolean byWeeksInterpolated = (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED);
        boolean byYearInterpolated = (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED);
        boolean byYearAndDayOfWeek = (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK);
        boolean offsetDatasource = (sync == OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET);

        ComponentPanel syncPanel = new ComponentPanel();
        syncPanel.setLayout(new BoxLayout(syncPanel, BoxLayout.Y_AXIS));

        TitledBorder syncBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Synchronization"));
        syncBorder.setTitleFont(font);
        syncPanel.setBorder(syncBorder);

        ComponentPanel checkboxes = new ComponentPanel();
        checkboxes.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        RadioGroup group = new RadioGroup();

        synchronizeTimestampsBox.addActionListener(changeHandler);
        synchronizeTimestampsBox.setFont(font);
        synchronizeTimestampsBox.setSelected(timestamps);

        matchByYearBox.addActionListener(changeHandler);
        matchByYearBox.setFont(font);
        // The radios are listened to, styled and pre-selected before being grouped. Year-based
        // variants select the year radio, and week-based variants select the weeks radio.
        matchByYearBox.setSelected(byYear || byYearInterpolated || byYearAndDayOfWeek);

        matchByWeeksBox.addActionListener(changeHandler);
        matchByWeeksBox.setFont(font);
        matchByWeeksBox.setSelected(byWeeks || byWeeksInterpolated);

        dateOffsetBox.addActionListener(changeHandler);
        dateOffsetBox.setFont(font);
        dateOffsetBox.setSelected(offsetDatasource);

        group.addRadio(synchronizeTimestampsBox);
        group.addRadio(matchByYearBox);
        group.addRadio(matchByWeeksBox);
        group.addRadio(dateOffsetBox);

        // The offset field is the widget of the "offset" sync property, cast to `IntegerEditor`.
        // It is 4 'W' widths plus 25 wide, so 69 pixels when 'W' is 11.
        offsetField = (IntegerEditor) (syncProps.getProperty("offset").getOrCreateComponent());
        offsetField.setFont(font);
        offsetField.setFixedSize(fontMetrics.charWidth('W') * 4 + 25, fontMetrics.getHeight() + 6);
        // Enter or Escape in the offset field sends an "offset" command to the same handler the
        // radio buttons use.
        offsetField.addEnterEscapeListener(new FieldCommandForwarder(changeHandler, "offset"));

        // Interpolation is offered for the week and year modes and their variants. Day of week is
        // offered only for the year modes, so a week mode greys it.
        boolean interpolated = (byWeeksInterpolated || byYearInterpolated);
        boolean interpolationEnabled = (interpolated || byWeeks || byYear || byYearAndDayOfWeek);
        boolean dayOfWeekEnabled = (byYearAndDayOfWeek || byYear || byYearInterpolated);

        useInterpolationBox.setEnabled(interpolationEnabled);
        useInterpolationBox.setSelected(interpolated);

        useDayOfWeekBox.setEnabled(dayOfWeekEnabled);
        useDayOfWeekBox.setSelected(byYearAndDayOfWeek);

        ComponentPanel offsetRow = new ComponentPanel();
        offsetRow.setLayout(new BoxLayout(offsetRow, BoxLayout.X_AXIS));
        offsetRow.add(dateOffsetBox);
        offsetRow.add(Box.createHorizontalStrut(10));
        offsetRow.add(offsetField);
        offsetRow.add(Box.createHorizontalGlue());

        ComponentPanel dayOfWeekRow = new ComponentPanel();
        dayOfWeekRow.setLayout(new BoxLayout(dayOfWeekRow, BoxLayout.X_AXIS));
        dayOfWeekRow.add(useDayOfWeekBox);
        dayOfWeekRow.add(Box.createHorizontalGlue());
        dayOfWeekRow.add(useInterpolationBox);

        // The first row places the timestamps radio at column 0, spanning two columns and anchored
        // left.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.1;
        constraints.gridwidth = 2;

        checkboxes.add(synchronizeTimestampsBox, constraints);

        // A relative `gridy` puts each later component on a new row.
        constraints.gridy = GridBagConstraints.RELATIVE;
        // The offset row starts in column 1, which indents it under the timestamps radio. The
        // weeks radio, the year radio and the day-of-week row return to column 0.
        constraints.gridx = 1;
        checkboxes.add(offsetRow, constraints);

        constraints.gridx = 0;
        checkboxes.add(matchByWeeksBox, constraints);

        checkboxes.add(matchByYearBox, constraints);

        checkboxes.add(dayOfWeekRow, constraints);

        syncPanel.add(checkboxes);
        syncPanel.add(Box.createVerticalStrut(5));

        return syncPanel;
    }

    /**
     * Recurses only into child `JPanel`s. Every direct child, panel or not, is made focusable and
     * given `focusHandler`.
     */
    private void addFocusListeners(JPanel panel) {
        int componentCount = panel.getComponentCount();

        for (int i = 0; i < componentCount; i++) {
            Component component = panel.getComponent(i);

            if (component instanceof JPanel) {
                addFocusListeners((JPanel) component);
            }

            // A child panel is made focusable after its own children have been processed, so the
            // whole subtree ends up focusable.
            component.setFocusable(true);
            component.addFocusListener(focusHandler);
        }
    }

    /**
     * Mirrors `addFocusListeners` on the same tree, but does not change focusability.
     */
    private void removeFocusListeners(JPanel panel) {
        int componentCount = panel.getComponentCount();

        for (int i = 0; i < componentCount; i++) {
            Component component = panel.getComponent(i);

            if (component instanceof JPanel) {
                removeFocusListeners((JPanel) component);
            }

            component.removeFocusListener(focusHandler);
        }
    }

    /**
     * With the box checked, BY_WEEKS becomes BY_WEEKS_INTERPOLATED, and BY_YEAR or
     * BY_YEAR_AND_DAY_OF_WEEK become BY_YEAR_INTERPOLATED. Other modes stay as they are, and an
     * unchecked box leaves the mode untouched.
     */
    void applyInterpolation(boolean enabled) {
        if (enabled) {
            Property syncProperty = synchronizationOptions.getProperties().getProperty("synchronization");
            OverlaySyncProperty sync = OverlaySyncSettings.fromString(synchronizationOptions.getSynchronization());

            if (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS) {
                syncProperty.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
            } else if (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR || sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK) {
                syncProperty.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
            }
        }
    }

    /**
     * With the box checked, BY_YEAR and BY_YEAR_INTERPOLATED both become BY_YEAR_AND_DAY_OF_WEEK.
     * Because the Yes branch calls this after `applyInterpolation`, day of week replaces an
     * interpolated year mode.
     */
    final void applyDayOfWeek(boolean enabled) {
        if (enabled) {
            Property syncProperty = synchronizationOptions.getProperties().getProperty("synchronization");
            OverlaySyncProperty sync = OverlaySyncSettings.fromString(synchronizationOptions.getSynchronization());

            if (sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR || sync == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED) {
                syncProperty.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
            }
        }
    }


}
