/*
 * Edits a two-ended range for the filter popup: two hinted text fields with a hyphen between them,
 * placed after the reset button and operator label. Any change to either field reports both texts
 * through callback.onRangeValues. A field's action event closes the popup, and Escape while the
 * window has focus calls callback.onApply. FilterFocusPolicy keeps focus traversal inside the
 * editor and on the fields.
 */
package ui.filter.popup;

import CVS.ComponentsV2.editors.HintTextField;
import CVS.G.f.b.b.menu.PaddedBorderPanel;
import CVS.util.ThreadSupport;
import ui.table.header.TableStyles;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;

public class RangeFilterEditor extends FilterEditorBase {
    private HintTextField firstField;
    private HintTextField secondField;
    private DocumentListener changeListener;

    public RangeFilterEditor(FilterCallback callback) {
        super(callback);
    }

    @Override
    public void destroy() {
        if (isDisposed()) {
            return;
        }

        // Detaches exactly what initComponents attached: the shared document listener on both
        // fields, then every action listener, including the onFieldAction references.
        firstField.getDocument().removeDocumentListener(changeListener);
        secondField.getDocument().removeDocumentListener(changeListener);

        for (ActionListener l : secondField.getActionListeners()) {
            secondField.removeActionListener(l);
        }

        for (ActionListener l : firstField.getActionListeners()) {
            firstField.removeActionListener(l);
        }

        super.destroy();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // One listener serves both fields, since updateValue reads both texts whichever field
        // changed.
        changeListener = new RangeDocumentListener(this);

        firstField = new PaddedBorderPanel();
        secondField = new PaddedBorderPanel();
        firstField.getDocument().addDocumentListener(changeListener);
        secondField.getDocument().addDocumentListener(changeListener);

        Font font = getFont();
        firstField.setFont(font);
        secondField.setFont(font);

        // Both fields keep the first field's preferred height but take the small dialog width for
        // this font.
        int width = TableStyles.getSmallDialogSize(font).width;
        Dimension d = firstField.getPreferredSize();
        d.width = width;
        firstField.setPreferredSize(d);
        secondField.setPreferredSize(d);

        // The action event only closes the popup; the value was already committed while typing.
        firstField.addActionListener(this::onFieldAction);
        secondField.addActionListener(this::onFieldAction);

        // Escape resets the filter and closes the popup
        InputMap im = firstField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = firstField.getActionMap();

        // WHEN_IN_FOCUSED_WINDOW makes Escape act whenever the window has focus, not only this
        // field; each field gets its own SubmitAction.
        im.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        am.put("cancel", new SubmitAction(callback));

        InputMap im2 = secondField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am2 = secondField.getActionMap();

        im2.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        am2.put("cancel", new SubmitAction(callback));
    }

    private void onFieldAction(ActionEvent event) {
        callback.onClose();
    }

    /**
     * Called on each edit and by showOperator; both texts are sent untrimmed, and FilterPopupPanel
     * trims them.
     */
    final void updateValue() {
        callback.onRangeValues(firstField.getText(), secondField.getText());
    }

    @Override
    void layoutComponents() {
        setLayout(new GridBagLayout());

        {
            // gridx defaults to RELATIVE, so components run left to right in one row: reset
            // button, label, first field, hyphen, second field, each but the last with a 4-pixel
            // right inset.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(0, 0, 0, 4);

            add(resetButton, gridBagConstraints);
            add(operatorLabel, gridBagConstraints);

            gridBagConstraints.weightx = 1.0d;
            gridBagConstraints.weighty = 1.0d;
            gridBagConstraints.fill = GridBagConstraints.BOTH;

            add(firstField, gridBagConstraints);

            // The hyphen keeps its natural size but still carries weightx 1.0, so extra width is
            // shared by both fields and the hyphen's cell.
            gridBagConstraints.fill = GridBagConstraints.NONE;

            JLabel hyphen = new JLabel("-");
            add(hyphen, gridBagConstraints);
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(0, 0, 0, 0);
            add(secondField, gridBagConstraints);

            Font font = getFont();
            operatorLabel.setFont(font);
            hyphen.setFont(font);
        }

        // As a focus cycle root with its own policy, the editor keeps Tab inside itself.
        setFocusCycleRoot(true);
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new FilterFocusPolicy(this));
    }

    public void setFirstValue(String s) {
        firstField.setText(s);
    }

    public void setSecondValue(String s) {
        secondField.setText(s);
    }

    @Override
    public void focusEditor() {
        ThreadSupport.invokeLater(firstField::requestFocusInWindow);
    }

    @Override
    void setEditorTitle(String title) {
        super.setEditorTitle(title);
        firstField.setHint(title);
        secondField.setHint(title);
    }

    @Override
    public void showOperator(ComparisonOperator operator) {
        super.showOperator(operator);
        updateValue();
    }

    /**
     * Each setText fires updateValue, the first one while the second field still holds its old
     * text.
     */
    @Override
    public void setValue(String text) {
        setFirstValue(text);
        setSecondValue(text);
    }
}
