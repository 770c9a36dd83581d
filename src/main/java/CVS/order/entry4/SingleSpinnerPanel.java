/*
 * Provides a price editor that shows a read-only text field to the left of the price field, with
 * both framed as one box, and offers either side buttons or stacked spinning buttons. Each layout
 * pass clears the component tree and rebuilds it around one lazily created label field. That field
 * follows the editor's enabled state and font, and its text is set through firePriceEdited.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.IconItem;
import CVS.contract.PriceEditor;
import CVS.contract.PriceField;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Price editor with a read-only label field beside the input field, up & down arrow buttons.
 */
class SingleSpinnerPanel extends PriceEditor {
    
    private JTextField textField;

    public SingleSpinnerPanel(String text, String key) {
        super(text);
    }
    
    /**
     * Created on first use and reused by every layout pass.
     */
    private JTextField getTextField() {
        if (textField == null) {
            textField = new JTextField();
            textField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            textField.setEditable(false);
        }  
        return textField;
    }
    
    @Override
    protected void layoutSideButtons(PriceField field, IconItem west, IconItem east, ButtonStyle style) {
        // Clearing first keeps a repeated layout from adding components twice.
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()),
                 style.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, field.getFont()));
        setButtonSize(20, 20);

        ComponentPanel panel = new TransparentPanel();
        // The label field and the price field each get half of the framed box.
        panel.setLayout(new GridLayout(1, 2));
        panel.add(getTextField());
        panel.add(field);
        panel.moveBy(80, 20);
        // The frame takes whatever border the price field has at this moment, and the field then
        // gets an empty border.
        panel.setBorder(field.getBorder());
        field.setBorder(BorderFactory.createEmptyBorder());
        getTextField().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        
        setLayout(new BorderLayout());
        add(west, BorderLayout.WEST);
        add(panel, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);

        updateUI();
    }

    @Override
    protected void layoutSpinningButtons(PriceField field, IconItem west, IconItem east, ButtonStyle style) {
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()),
                 style.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, field.getFont()));
        // The buttons are half height because they are stacked in two rows.
        setButtonSize(20, 10);

        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new GridLayout(1, 2));
        panel.add(getTextField());
        panel.add(field);
        panel.moveBy(80, 20);
        panel.setBorder(field.getBorder());
        field.setBorder(BorderFactory.createEmptyBorder());
        getTextField().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        ComponentPanel spinnerPanel = new TransparentPanel();
        spinnerPanel.setLayout(new GridLayout(2, 1));
        // The east item goes in the top row and the west item in the row below.
        spinnerPanel.add(east);
        spinnerPanel.add(west);
        spinnerPanel.setOpaque(false);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(spinnerPanel, BorderLayout.EAST);

        updateUI();
    }
    
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        getTextField().setEnabled(value);        
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        getTextField().setFont(font);
    }
    
    /**
     * Only writes the given text into the read-only label field; the price value is not touched.
     */
    public void firePriceEdited(String text) {
        getTextField().setText(text);
    }
    
}
