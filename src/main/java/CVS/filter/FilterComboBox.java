/*
 * Editable combo box that serves as the text entry of a FilterPanel2. Enter applies the typed text
 * through the panel, and Tab moves focus on. An action event on the box runs a ComboBoxAction,
 * which applies the text too. Focus changes select or clear the editor text and ask the panel to
 * recheck the help popup. lastText is shared with ComboBoxAction and written by setText, so the
 * same text is not applied twice in a row.
 */
package CVS.filter;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class FilterComboBox extends JComboBox implements FocusListener, KeyListener {
    private JTextField textField = null;
    String lastText = "";
    final FilterPanel2 panel;

    public FilterComboBox(FilterPanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
        // Key listening and text access go through the editor's JTextField rather than the combo
        // box itself.
        textField = (JTextField) getEditor().getEditorComponent();
        textField.addKeyListener(this);
        addFocusListener(this);
        setEditable(true);
        addActionHandler();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        textField.setFont(font);
    }

    /**
     * Mutates and returns the given Dimension, changing only its height; e.g. a 120x24 size
     * becomes 120x20 for a height of 20.
     */
    private Dimension withHeight(int height, Dimension dimension) {
        dimension.setSize(dimension.width, height);

        return dimension;
    }

    /**
     * Giving preferred, minimum and maximum the same height keeps a box layout from stretching or
     * shrinking the row vertically.
     */
    public void setRowHeight(int height) {
        setPreferredSize(withHeight(height, getPreferredSize()));
        setMinimumSize(withHeight(height, getMinimumSize()));
        setMaximumSize(withHeight(height, getMaximumSize()));
    }

    /**
     * Only the key and focus listeners are detached; the ComboBoxAction added by addActionHandler
     * stays registered.
     */
    public void removeListeners() {
        textField.removeKeyListener(this);
        removeFocusListener(this);
    }

    @Override
    public void keyTyped(KeyEvent event) {

    }

    @Override
    public void keyPressed(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                panel.applyFilterText();
            }
            else if (event.getKeyCode() == KeyEvent.VK_TAB) {
                transferFocus();
            }
        }
        catch (Throwable x) {
            ErrorReporter.report(x, getClass());
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {

    }

    @Override
    public void focusGained(FocusEvent event) {
        try {
            // Selecting the whole text on focus lets the next typing replace the entire filter.
            textField.setSelectionStart(0);
            textField.setSelectionEnd(getText().length());
        }
        catch (Throwable x) {
            ErrorReporter.report(x, getClass());
        }
        
        // Sits outside the try, so the help popup is rechecked even if changing the selection
        // fails.
        panel.updateHelpVisibility();
    }

    @Override
    public void focusLost(FocusEvent event) {
        try {
            textField.setSelectionStart(0);
            textField.setSelectionEnd(0);
        }
        catch (Throwable x) {
            ErrorReporter.report(x, getClass());
        }
        
        panel.updateHelpVisibility();
    }

    public String getText() {
        return textField.getText();
    }

    public void setSelectionColor(Color color) {
        textField.setSelectedTextColor(color);
    }

    public void setText(String text) {
        // A null text leaves both the editor text and lastText unchanged.
        if (text == null) {
            return;
        }

        textField.setText(text);
        // Recording the text as applied makes a following action event for the same text a no-op.
        lastText = text;
    }

    public void addActionHandler() {
        addActionListener(new ComboBoxAction(this));
    }
}
