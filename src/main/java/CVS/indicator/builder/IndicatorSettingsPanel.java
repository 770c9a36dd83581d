/*
 * A popup form for entering the name and identifier of a new indicator or function, built around
 * the two fields an IdentifierPanel supplies. buildLayout stacks a labelled name row and
 * identifier row above an OK/Cancel pane. On Ok, each enabled field must be non-blank, and an
 * enabled identifier must not match a name already in IndicatorRegistry; any failure shows an
 * error window, refocuses the field and keeps the popup open. Callers read isAccepted, getName and
 * getIdText once the popup closes.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.chart.IndicatorRegistry;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Configuration panel for settings indicators.
 */
class IndicatorSettingsPanel extends PopupContent {

    // Controls
    private OkCancelPane buttonPane;

    // Flags
    private boolean accepted;

    // Input fields
    private EditorField idField;
    private EditorField nameField;

    /**
     * Supplies both input fields; the panel keeps its own references to them, and destroy drops
     * this one.
     */
    private IdentifierPanel builder;

    private boolean isIndicator;

    /**
     * Creates the panel.
     * @param isIndicator Whether the panel edits an indicator rather than a function.
     */
    public IndicatorSettingsPanel(final boolean isIndicator) {
        this.isIndicator = isIndicator;
        builder = new IdentifierPanel(isIndicator);

        // The fields must be taken from the builder before buildLayout, which places them in rows.
        this.idField = builder.getIdField();
        this.nameField = builder.getNameField();
        buildLayout();
    }

    /**
     * Releases the panel's resources.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // Detaches the listener that buildLayout attached, before the pane itself is destroyed.
        buttonPane.removeListener(getActionListener());
        buttonPane.destroy();

        this.builder = null;
        super.destroy();
    }

    private void buildLayout() {

        // Create a namespace panel
        ComponentPanel namespace = new ComponentPanel();
        namespace.setLayout(new BoxLayout(namespace, BoxLayout.Y_AXIS));
        namespace.add(createRow(Messages.getMessage("IndicatorBuilder", "id_name"), nameField));
        namespace.add(createRow(Messages.getMessage("IndicatorBuilder", "id"), idField));
        namespace.add(Box.createVerticalStrut(5));
        namespace.onAction();
        namespace.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Create the side by side panels
        buttonPane = new OkCancelPane(BoxLayout.X_AXIS, 10);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The pane's commands go to the popup's action listener, which destroy removes again.
        buttonPane.addListener(getActionListener());

        // Arrange the final layout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(namespace);
        this.add(buttonPane);
    }

    /**
     * Creates a single row of entry.
     * @param title Row title.
     * @param c Component to add.
     */
    private ComponentPanel createRow(final String title, final JComponent c) {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Row height is the font's line height plus 10, never below 20; a 14-pixel line gives 24,
        // an 8-pixel line gives 20.
        int indent = Math.max(FallbackFont.getMetrics(f).getHeight() + 10, 20);
        c.setFont(f);

        JLabel label = new JLabel(title);
        label.setFont(f);

        ComponentPanel rowPane = new ComponentPanel();
        rowPane.setLayout(new BoxLayout(rowPane, BoxLayout.X_AXIS));
        rowPane.add(label);
        // Glue pushes the field to the right edge, away from its label.
        rowPane.add(Box.createHorizontalGlue());
        rowPane.add(c);
        rowPane.setHeight2(indent);
        return rowPane;
    }

    /**
     * Handles commands from the display.
     * @param cmd Command identifier.
     */
    @Override
    protected void onCommand(final String cmd) {
        // Cleared on every command, so only an Ok that passes all checks leaves it true.
        accepted = false;
        if (cmd.equals("Ok")) {
            // Disabled fields are not validated; text made only of spaces counts as empty.
            if (nameField.isEnabled()){
                if (getName().trim().length() == 0) {
                    MessageWindow w = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty"), MessageWindow.errorLevel);
                    w.show(this, Messages.getMessage("General", "Error"), true);
                    SwingUtils2.scheduleFocus(nameField);
                    return;
                }
            }
            if (idField.isEnabled()) {
                if (getIdText().trim().length() == 0) {
                    MessageWindow w = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty"), MessageWindow.errorLevel);
                    w.show(this, Messages.getMessage("General", "Error"), true);
                    SwingUtils2.scheduleFocus(idField);
                    return;
                }
            }

            ObjectListView names = IndicatorRegistry.getInstance().getAllNames();
            // The untrimmed identifier text is compared with every registered name; the check is
            // skipped when the identifier field is disabled.
            if (idField.isEnabled() && names.indexOfEqual(getIdText()) >= 0) {
                String key = isIndicator ? "indicator" : "function";
                HashMap map = new HashMap();
                map.put("newLine", "\n");

                MessageWindow w = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_id_already_used", map),
                        MessageWindow.errorLevel);
                w.show(this, Messages.getMessage("General", "Error"), true);
                SwingUtils2.scheduleFocus(idField);
                return;
            }
            accepted = true;
            requestClose();
        } else if (cmd.equals("Cancel")) {
            // Cancel closes with accepted still false.
            requestClose();
        } else {
            // Any other command goes to the base popup handling.
            super.onCommand(cmd);
        }
    }

    /**
     * Returns whether the dialog exited by submission.
     * @return Accepted state.
     */
    public boolean isAccepted() {
        return this.accepted;
    }

    /**
     * Returns the entered ID.
     * @return Entered identifier.
     */
    public String getIdText() {
        return this.idField.getText();
    }

    /**
     * Overrides Component.getName, so the component's name is the current text of the name field.
     */
    @Override
    public String getName() {
        return nameField.getText();
    }
}
