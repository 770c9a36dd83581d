/*
 * Edits one filter value: a hinted text field placed after the reset button and operator label.
 * Every change reports the field's full text through callback.onSingleValue. The field's action
 * event closes the popup, and Escape while the window has focus calls callback.onApply.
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
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;

public class SingleFilterEditor extends FilterEditorBase {
    private DocumentListener changeListener;
    private HintTextField textField;

    public SingleFilterEditor(FilterCallback callback) {
        super(callback);
    }

    @Override
    public void destroy() {
        if (isDisposed()) {
            return;
        }

        // Detaches the listeners initComponents attached before the base class disposes the reset
        // button.
        textField.getDocument().removeDocumentListener(changeListener);

        for (ActionListener l : textField.getActionListeners()) {
            textField.removeActionListener(l);
        }

        super.destroy();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        changeListener = new SingleDocumentListener(this);

        textField = new PaddedBorderPanel();
        textField.getDocument().addDocumentListener(changeListener);
        // The action event only closes the popup, since typing has already committed the value.
        textField.addActionListener(this::onFieldAction);

        Font font = getFont();
        // The field keeps its preferred height but takes the small dialog width for the current
        // font.
        int width = TableStyles.getSmallDialogSize(font).width;
        textField.setFont(font);
        Dimension d = textField.getPreferredSize();
        d.width = width;
        textField.setPreferredSize(d);

        // Escape resets the filter and closes the popup
        InputMap im = textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = textField.getActionMap();

        // WHEN_IN_FOCUSED_WINDOW lets Escape fire while any component in the window has focus.
        im.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        am.put("cancel", new SubmitAction(callback));
    }

    private void onFieldAction(ActionEvent event) {
        callback.onClose();
    }

    /**
     * Called on each edit and by showOperator, sending the text untrimmed.
     */
    final void updateValue() {
        callback.onSingleValue(textField.getText());
    }

    @Override
    void layoutComponents() {
        setLayout(new GridBagLayout());

        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // Reset button and label keep their natural width and anchor west with a 4-pixel gap;
            // the field then takes all extra space with no inset.
            gridBagConstraints.weightx = 0.0D;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 0, 0, 4);

            add(resetButton, gridBagConstraints);

            add(operatorLabel, gridBagConstraints);

            gridBagConstraints.weightx = 1.0d;
            gridBagConstraints.weighty = 1.0d;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(0, 0, 0, 0);

            add(textField, gridBagConstraints);
        }

    }

    @Override
    public void focusEditor() {
        // requestFocusInWindow is queued through ThreadSupport.invokeLater because focusEditor is
        // called right after the editor is added to the panel.
        ThreadSupport.invokeLater(textField::requestFocusInWindow);
    }

    @Override
    void setEditorTitle(String title) {
        super.setEditorTitle(title);
        textField.setHint(title);
    }

    @Override
    public void showOperator(ComparisonOperator operator) {
        super.showOperator(operator);
        updateValue();
    }

    @Override
    public void setValue(String text) {
        // Setting the text fires the document listener, so when the popup has an operator the new
        // text is committed at once.
        textField.setText(text);
    }
}
