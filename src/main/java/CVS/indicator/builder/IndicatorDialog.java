/*
 * Builds the popup that creates or edits an indicator's name, identifier and location, which is
 * either the chart or the study area. The constructor builds the rows, groups the two radio
 * buttons, selects chart by default and, when given an existing Indicator, copies its name, label
 * and active flag and remembers the original id. LocationItemListener watches the chart button and
 * sets the preview panel's daily mode on or off. OK checks the name, the identifier and the
 * identifier's uniqueness in IndicatorRegistry before setting confirmed.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ui.Assistant;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.chart.IndicatorRegistry;
import CVS.chart.indicatorbuilder.ChartPreviewPanel;
import CVS.collections.ObjectListView;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

class IndicatorDialog extends PopupContent {
    private CVS.ComponentsV2.panes.OkCancelPane buttonBar;
    private boolean confirmed;
    private EditorField idField;
    private EditorField nameField;
    private RadioButton chartRadio;
    private RadioButton studyAreaRadio;
    /**
     * This field has package access so LocationItemListener can change its daily mode and repaint
     * it.
     */
    ChartPreviewPanel studyAreaPanel;
    private IdentifierPanel fields;
    /**
     * This is empty when creating. The uniqueness check ignores the id when it equals this value,
     * ignoring case, so an unchanged id passes.
     */
    private String originalId; // In case of edition
    private Font font;
    /**
     * The metrics are computed once and reused to size every row.
     */
    private FontMetrics fontMetrics;
    /**
     * The listener is kept so destroy can remove it from the chart button.
     */
    private LocationItemListener itemListener;

    public IndicatorDialog(Assistant parent) {
        this(parent, null);
    }

    public IndicatorDialog(Assistant parent, Indicator builder) {
        this.originalId = "";
        this.confirmed = false;
        this.studyAreaPanel = new ChartPreviewPanel();
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = FallbackFont.getMetrics(this.font);
        this.buildLayout();
        // Grouping must follow buildLayout, which creates both buttons.
        RadioGroup group = new RadioGroup();
        group.add(this.chartRadio);
        group.add(this.studyAreaRadio);
        this.chartRadio.setSelected(true); // Default value

        if (builder != null) {
            // It is an indicator editing:
            this.originalId = builder.getName();
            this.idField.setText(this.originalId);
            this.nameField.setText(builder.getLabel());
            // An active indicator selects the chart button; an inactive one selects the study area
            // button.
            this.chartRadio.setSelected(builder.isActive());
            this.studyAreaRadio.setSelected(!builder.isActive());
        }

        if (parent instanceof IndicatorPopups) {
            IndicatorPopups popupHelper = (IndicatorPopups) parent;
            popupHelper.showPopup("id_popup_set_indicator_name", this.nameField, SwingConstants.RIGHT);
            popupHelper.showPopupInGroup("id_popup_indicator_draw_question", group, SwingConstants.RIGHT);
            popupHelper.showPopup("id_indicator_popup_click_ok", this.buttonBar, SwingConstants.RIGHT);

            // For a new indicator, the name popup is shown and then hidden at once.
            if (builder == null) {
                popupHelper.hidePopup("id_popup_set_indicator_name");
            }
        }
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false.
        if (this.canClose()) return;

        this.chartRadio.removeItemListener(this.itemListener);
        this.chartRadio.dispose();
        this.studyAreaRadio.dispose();
        this.buttonBar.removeListener(this.getActionListener());
        this.buttonBar.destroy();
        this.fields = null;
        super.destroy();
    }

    private void buildLayout() {
        ComponentPanel contents = new ComponentPanel();
        contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
        this.fields = new IdentifierPanel(true);
        this.idField = this.fields.getIdField();
        this.nameField = this.fields.getNameField();
        // The name row is placed above the id row.
        contents.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_name"), this.nameField));
        contents.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id"), this.idField));
        this.chartRadio = new RadioButton("", Messages.getMessage("IndicatorBuilder", "id_chart"));
        // Only the chart button gets a listener, and LocationItemListener acts on its selected and
        // deselected events.
        this.itemListener = new LocationItemListener(this);
        this.chartRadio.addItemListener(this.itemListener);
        this.studyAreaRadio = new RadioButton("", Messages.getMessage("IndicatorBuilder", "id_study_area"));
        contents.add(this.createLocationRow(Messages.getMessage("IndicatorBuilder", "id_location"), this.chartRadio, this.studyAreaRadio));
        contents.add(Box.createVerticalStrut(5));
        contents.add(this.studyAreaPanel);
        contents.onAction();
        contents.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.buttonBar = new CVS.ComponentsV2.panes.OkCancelPane(BoxLayout.X_AXIS, 10);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttonBar.addListener(this.getActionListener());
        // Uses DISPOSE_ON_CLOSE as the window type.
        this.setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(contents);
        this.add(this.buttonBar);
    }

    private ComponentPanel createRow(String label, JComponent component) {
        // The row height is the font height plus 10, with a minimum of 20, so a height of 14 gives
        // 24.
        int ph = Math.max(this.fontMetrics.getHeight() + 10, 20);
        component.setFont(this.font);
        JLabel labelComp = new JLabel(label);
        labelComp.setFont(this.font);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(labelComp);
        // Glue pushes the field to the right edge of the row.
        row.add(Box.createHorizontalGlue());
        row.add(component);
        row.setHeight2(ph);
        return row;
    }

    /**
     * Builds a row with the label on the left and both radio buttons pushed to the right, each in
     * its own wrapper.
     */
    private ComponentPanel createLocationRow(String label, RadioButton option1, RadioButton option2) {
        int ph = Math.max(this.fontMetrics.getHeight() + 10, 20);
        JLabel labelComp = new JLabel(label);
        labelComp.setFont(this.font);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(labelComp);
        row.add(Box.createHorizontalGlue());
        row.add(this.createWrapper(option1));
        row.add(this.createWrapper(option2));
        row.setHeight2(ph);
        return row;
    }

    private ComponentPanel createWrapper(RadioButton button) {
        ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        // A 10 px strut separates each button from whatever is to its left.
        wrapper.add(Box.createHorizontalStrut(10));
        wrapper.add(button);
        return wrapper;
    }

    @Override
    protected void onCommand(String command) {
        this.confirmed = false;

        if (command.equals("Ok")) {
            // The checks run in the order name, identifier, then uniqueness. Each failure shows an
            // error, focuses the field and returns with confirmed still false.
            if (this.nameField.isEnabled() && this.getIndicatorName().trim().length() == 0) {
                (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty"), CVS.ComponentsV2.dialogs.MessageWindow.errorLevel)).showPopupTitled(this, Messages.getMessage("General", "Error"),
                        true);
                SwingUtils2.scheduleFocus(this.nameField);
                return;
            }

            if (this.idField.isEnabled() && this.getId().trim().length() == 0) {
                (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty"), CVS.ComponentsV2.dialogs.MessageWindow.errorLevel)).showPopupTitled(this, Messages.getMessage("General", "Error"),
                        true);
                SwingUtils2.scheduleFocus(this.idField);
                return;
            }

            ObjectListView list = IndicatorRegistry.getInstance().getAllNames();

            // The uniqueness check is skipped when the id field is disabled or the id equals
            // originalId ignoring case. Otherwise the id is upper-cased before the search: with an
            // original "rsi", typing "RSI" passes, while "macd" is looked up as "MACD".
            if (this.idField.isEnabled() && !this.originalId.equalsIgnoreCase(this.getId()) && list.indexOfEqual(this.getId().toUpperCase()) >= 0) {
                HashMap<String, String> constants = new HashMap<String, String>();
                constants.put("newLine", "\n");
                (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_id_already_used", constants),
                        CVS.ComponentsV2.dialogs.MessageWindow.errorLevel)).showPopupTitled(this, Messages.getMessage("General", "Error"), true);
                SwingUtils2.scheduleFocus(this.idField);
                return;
            }

            // The result is confirmed only after all three checks pass.
            this.confirmed = true;
            this.requestClose();
        } else if (command.equals("Cancel")) {
            this.requestClose();
        } else {
            super.onCommand(command);
        }
    }

    public boolean isOk() {
        return this.confirmed;
    }

    public String getId() {
        return this.idField.getText();
    }

    public String getIndicatorName() {
        return this.nameField.getText();
    }

    /**
     * True means the chart location was chosen; false means the study area.
     */
    public boolean isChartSelected() {
        return this.chartRadio.isSelected();
    }
}
