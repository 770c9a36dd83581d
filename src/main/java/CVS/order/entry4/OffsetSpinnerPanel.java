/*
 * Provides an integer spinner editor that shows a read-only text field to the left of the input
 * field, with both framed together as one box. Both button layouts rebuild the component tree from
 * scratch and reuse one lazily created label field. The label field follows the editor's enabled
 * state and font. An optional clear-on-disable mode saves the input text when the editor goes from
 * enabled to disabled and restores it on the next enable.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerField2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Integer editor with a read-only label field beside the input field.
 */
class OffsetSpinnerPanel extends IntegerEditor {
    private boolean clearOnDisable;
    private String savedText;

    
    /**
     * Created on first use and then shared by every later layout pass.
     */
    private JTextField textField;
    private Border fieldBorder;

    public OffsetSpinnerPanel(String text, String key, int width) {
        super(text, width);
    }
    
    private JTextField getTextField() {
        if (textField == null) {
            textField = new JTextField();
            textField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            textField.setEditable(false);
        }  
        return textField;
    }

    /**
     * Caches the input field's first border. Each layout pass replaces that border with an empty
     * one, so a later pass would otherwise move the empty border onto the frame panel.
     */
    private Border getFrameBorder(IntegerField2 field) {
        if (fieldBorder == null) {
            fieldBorder = field.getBorder();
        }
        return fieldBorder;
    }
    
    @Override
    protected void layoutWithSideButtons(IntegerField2 field, IconItem west, IconItem east, ButtonStyle style) {
        // The component tree is cleared so that laying out again does not add the buttons and
        // panels twice.
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()),
                 style.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()));
        setButtonSize(20, 20);

        // Keeps keyboard focus off the arrow buttons.
        west.setFocusable(false);
        east.setFocusable(false);
        
        ComponentPanel panel = new TransparentPanel();
        // The label field and the input each get half of the framed box.
        panel.setLayout(new GridLayout(1, 2));
        panel.add(getTextField());
        panel.add(field);
        panel.moveBy(80, 20);
        panel.setBorder(getFrameBorder(field));
        // The frame border is drawn around the pair, so the input itself gets none. The label
        // field gets 5 px of inner padding on the left and right.
        field.setBorder(BorderFactory.createEmptyBorder());
        getTextField().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        
        setLayout(new BorderLayout());
        add(west, BorderLayout.WEST);
        add(panel, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);

        updateUI();
    }

    @Override
    protected void layoutWithSpinningButtons(IntegerField2 field, IconItem west, IconItem east, ButtonStyle style) {
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()),
                 style.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()));
        // The buttons are half height because they are stacked two to a column.
        setButtonSize(20, 10);

        west.setFocusable(false);
        east.setFocusable(false);
        
        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new GridLayout(1, 2));
        panel.add(getTextField());
        panel.add(field);
        panel.moveBy(80, 20);
        panel.setBorder(getFrameBorder(field));
        field.setBorder(BorderFactory.createEmptyBorder());
        getTextField().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        ComponentPanel spinnerPanel = new TransparentPanel();
        spinnerPanel.setLayout(new GridLayout(2, 1));
        // The east item goes in the top row and the west item in the row below.
        spinnerPanel.add(east);
        spinnerPanel.add(west);
        spinnerPanel.setOpaque(false);
        spinnerPanel.setFocusable(false);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(spinnerPanel, BorderLayout.EAST);

        updateUI();
    }
    
    /**
     * With clearOnDisable, disabling saves and clears the field's text, and a later enable
     * restores it, or sets empty text if none was saved.
     */
    public void setClearOnDisable(boolean clear) {
        this.clearOnDisable = clear;
    }

    @Override
    public void setEnabled(boolean value) {
        // The enabled state must be read before super.setEnabled changes it.
        boolean wasEnabled = isEnabled();
        // The text is saved only on a real enabled-to-disabled change, so a repeated disable does
        // not overwrite it with the empty text.
        if (clearOnDisable && wasEnabled && !value) {
            savedText = getFieldComponent().getText();
        }
        super.setEnabled(value);
        getTextField().setEnabled(value);        
        if (clearOnDisable) {
            if (wasEnabled && !value) {
                getFieldComponent().setText("");
            } else if (value && !wasEnabled) {
                // When nothing was saved, the field is set to empty text.
                getFieldComponent().setText(savedText != null ? savedText : "");
            }
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        getTextField().setFont(font);
    }

    public void setLabelText(String text) {
        getTextField().setText(text);
    }
    
}
