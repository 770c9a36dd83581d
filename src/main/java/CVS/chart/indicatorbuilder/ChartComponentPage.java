/*
 * Wizard page that collects an indicator's label, name, component count and placement (price chart
 * or study area), with a preview that follows the placement choice. createConfigPanel builds the
 * form and must run before onNext or destroy, since both dereference the fields it creates. The
 * chart radio button reports to a ChartItemStateListener, which reads the package-visible
 * colorPreview to switch its daily mode. onNext checks the two text fields, copies the values into
 * the Indicator passed to createConfigPanel, records the component count and sets the changed flag
 * before letting the wizard advance.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.indicator.builder.IdentifierPanel;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

class ChartComponentPage extends WizardScreen {

    private EditorField nameField;
    private EditorField idField;
    private IntegerEditor componentsList;
    private RadioButton chartCheckBox;
    private RadioButton studyAreaCheckBox;
    /**
     * Indicator being edited; stored by createConfigPanel and written by onNext.
     */
    private Indicator listener;
    /**
     * Package-visible so ChartItemStateListener can switch its daily mode and repaint it.
     */
    ChartPreviewPanel colorPreview;
    /**
     * Copied from the components editor only when onNext gets past both checks; stays 0 before
     * that.
     */
    private int componentCount;

    /**
     * onNext sets it true after a successful pass; only setChanged can clear it.
     */
    private boolean changed = false;
    private IdentifierPanel idFieldHelper;

    private ChartItemStateListener chartListener;

    public ChartComponentPage(String name, String title, String header,
            Indicator editor) {
        super(name, title, header, editor);
    }

    @Override
    public void destroy() {
        // Disposal runs only when canClose() reports false; otherwise the method returns at once
        // and leaves the widgets and the superclass state untouched.
        if (canClose()) {
            return;
        }
        idFieldHelper = null;
        nameField.dispose();
        idField.dispose();
        componentsList.destroy();
        chartCheckBox.dispose();
        studyAreaCheckBox.dispose();
        listener = null;
        super.destroy();
    }

    @Override
    public ComponentPanel createFormPanel(IndicatorFormula indicator) {
        // This page works on an Indicator only, so it offers no formula form.
        return null;
    }

    @Override
    public ComponentPanel createConfigPanel(Indicator indicator) {
        this.listener = indicator;

        ComponentPanel pagePanel = new ComponentPanel();

        pagePanel.setLayout(new BoxLayout(pagePanel, BoxLayout.Y_AXIS));

        idFieldHelper = new IdentifierPanel(true);
        // The helper's name field is kept as idField and shown under the id_name label, and its
        // text becomes the indicator label in onNext; nameField holds the helper's id field and
        // supplies the indicator name.
        idField = idFieldHelper.getNameField();
        nameField = idFieldHelper.getIdField();

        pagePanel.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_name"), idField));
        pagePanel.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id"), nameField));

        componentsList = new IntegerEditor("Components", 1, 1, 10);
        pagePanel.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_components"), componentsList));

        // Only the chart button gets the listener, so the preview's daily mode changes whenever
        // the chart button's selection changes.
        chartCheckBox = new RadioButton("", Messages.getMessage("IndicatorBuilder", "id_chart"));
        chartListener = new ChartItemStateListener(this);
        chartCheckBox.addItemListener(chartListener);
        studyAreaCheckBox = new RadioButton("", Messages.getMessage("IndicatorBuilder", "id_study_area"));

        pagePanel.add(createLocationRow(Messages.getMessage("IndicatorBuilder", "id_location"), chartCheckBox, studyAreaCheckBox));

        pagePanel.add(Box.createVerticalStrut(5));

        colorPreview = new ChartPreviewPanel();
        colorPreview.setBorder(BorderFactory.createEtchedBorder());

        // The preview must already exist here, because selecting the button can fire the listener,
        // which dereferences colorPreview; daily mode is then also set explicitly to match the
        // chart placement.
        chartCheckBox.setSelected(true);
        colorPreview.setDailyMode(true);
        colorPreview.repaint();

        pagePanel.add(colorPreview);
        pagePanel.setBorder((EmptyBorder) BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return pagePanel;
    }

    private ComponentPanel createLabeledRow(String labelText, JComponent component) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);

        // Every field gets the same fixed size: the width is six 'W' widths plus 30, and the
        // height is the font height plus 6, at least 20. For example, a 9-pixel 'W' and a 14-pixel
        // line height give 84 by 20. Setting minimum, preferred and maximum to the same size stops
        // BoxLayout from stretching the field.
        int charWidth = fm.charWidth('W');
        int w = charWidth * 6 + 30;
        int h = Math.max(fm.getHeight() + 6, 20);
        Dimension size = new Dimension(w, h);
        component.setFont(font);
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
        // The row is sized from the same metrics with 10 pixels of padding instead of 6; with a
        // 14-pixel line height the field is 20 high and the row 24.
        int rowHeight = Math.max(fm.getHeight() + 10, 20);

        JLabel label = new JLabel(labelText);
        label.setFont(font);

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        row.add(label); // occupa zona fissa (dimensione del testo)
        row.add(Box.createHorizontalStrut(20)); // spazio
        row.add(Box.createHorizontalGlue()); // separa le due parti
        row.add(component); // occupa il resto

        row.setHeight2(rowHeight);

        return row;
    }

    /**
     * Uses the same label, strut and glue layout as createLabeledRow, but the two radio buttons
     * keep their natural sizes, each preceded by a 10-pixel gap from wrapRadioButton.
     */
    private ComponentPanel createLocationRow(String labelText, RadioButton chartCheckBox, RadioButton studyAreaCheckBox) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);
        int rowHeight = Math.max(fm.getHeight() + 10, 20);

        JLabel label = new JLabel(labelText);
        label.setFont(font);

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(label);
        row.add(Box.createHorizontalStrut(20));
        row.add(Box.createHorizontalGlue());
        row.add(wrapRadioButton(chartCheckBox));
        row.add(wrapRadioButton(studyAreaCheckBox));

        row.setHeight2(rowHeight);

        return row;
    }

    private ComponentPanel wrapRadioButton(RadioButton radioButton) {
        ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(Box.createHorizontalStrut(10));
        wrapper.add(radioButton);
        return wrapper;
    }

    @Override
    protected void onNext() {
        // The label field is checked before the name field. Whitespace-only text counts as empty:
        // the error dialog is shown, focus is scheduled back to the field and the wizard stays on
        // this page.
        if (idField.getText().trim().length() == 0) {
            MessageWindow infoWindow = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty"), true, MessageWindow.errorLevel);
            infoWindow.show(this, "Error", true);

            SwingUtils2.scheduleFocus(idField);

            return;
        }

        if (nameField.getText().trim().length() == 0) {
            MessageWindow infoWindow = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty"), true, MessageWindow.errorLevel);
            infoWindow.show(this, "Error", true);

            SwingUtils2.scheduleFocus(nameField);

            return;
        }

        // Reached only when both fields are non-blank; the text is copied untrimmed. setActive
        // gets true when the chart placement is selected and false otherwise.
        listener.setLabel(idField.getText());
        listener.setName(nameField.getText());
        listener.setActive(chartCheckBox.isSelected());
        // The count and flag are recorded before super.onNext, so code run during the advance can
        // already read them through getComponentCount and isChanged.
        componentCount = componentsList.getValue();
        setChanged(true);

        super.onNext();
    }

    public int getComponentCount() {
        return componentCount;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
