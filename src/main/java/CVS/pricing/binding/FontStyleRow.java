/*
 * Integer editor row that pairs a signed numeric adjustment with a plain/bold style menu, seeded
 * from a ProductKey (flag for bold, index for the number) and turned back into one by getSettings.
 * Both button layouts put the menu and the number field side by side in one panel and move the
 * field's own border onto that panel, so the pair reads as one control. Enabled state and font set
 * on the row are passed on to the menu as well.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.look.settings2.ProductKey;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

class FontStyleRow extends IntegerEditor {

    private OwnedStyleCombo styleMenu;

    private Border fieldBorder;

    public FontStyleRow(String fieldName, ProductKey fontSettings) {
        super(fieldName, fontSettings.getIndex());

        // Goes through the overridden setFont, so the plain default font reaches the style menu
        // too.
        setFont(FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));

        // Positive values are shown with a plus sign.
        getFieldComponent().setShowPlusSign(true);

        if (getEditorLayout() == ButtonLayout.SPINNING_BUTTONS)
            setWidth2(100);
        else
            setWidth2(120);

        // A set flag starts the menu on bold; a clear flag starts it on plain.
        FontStyle style = (fontSettings.getFlag()? FontStyle.BOLD :FontStyle.PLAIN );

        getStyleMenu().setStyle(style);
    }

    /**
     * Creates the menu on first use, so each overridden method that touches it works whichever of
     * them runs first.
     */
    private StyleComboBox getStyleMenu() {
        if (styleMenu == null)
            styleMenu = new OwnedStyleCombo(this);
        return styleMenu;
    }

    @Override
    protected void layoutWithSideButtons(IntegerField2 fieldComponent, IconItem dec, IconItem inc, ButtonStyle buttonStyle) {
        // Clears any earlier layout so the method can run again without adding components twice.
        removeAll();
        setIcons(buttonStyle.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, fieldComponent.getFont()), buttonStyle.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, fieldComponent.getFont()));
        setButtonSize(20, 20);
        dec.setFocusable(false);
        inc.setFocusable(false);
        ComponentPanel p = new TransparentPanel();
        p.setLayout(new GridLayout(1, 2));
        p.add(getStyleMenu());
        p.add(fieldComponent);
        p.moveBy(80, 20);
        // The field's own border is captured only on the first layout; a later layout would
        // otherwise read the empty border set below and lose it.
        if (fieldBorder == null)
            fieldBorder = fieldComponent.getBorder();
        p.setBorder(fieldBorder);
        fieldComponent.setBorder(BorderFactory.createEmptyBorder());
        // The menu gets 5 pixels of left and right padding inside the shared border.
        getStyleMenu().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        setLayout(new BorderLayout());
        // Side layout: decrease on the left, the menu-and-field panel in the middle, increase on
        // the right.
        add(dec, BorderLayout.WEST);
        add(p, BorderLayout.CENTER);
        add(inc, BorderLayout.EAST);
        this.updateUI();
        return;
    }

    @Override
    protected void layoutWithSpinningButtons(IntegerField2 fieldComponent, IconItem dec, IconItem inc, ButtonStyle buttonStyle) {
        removeAll();
        setIcons(buttonStyle.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, fieldComponent.getFont()), buttonStyle.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, fieldComponent.getFont()));
        // Half-height buttons, because the two are stacked in one column next to the field.
        setButtonSize(20, 10);
        dec.setFocusable(false);
        inc.setFocusable(false);
        ComponentPanel p = new TransparentPanel();
        p.setLayout(new GridLayout(1, 2));
        p.add(getStyleMenu());
        p.add(fieldComponent);
        p.moveBy(80, 20);
        if (fieldBorder == null)
            fieldBorder = fieldComponent.getBorder();
        p.setBorder(fieldBorder);
        fieldComponent.setBorder(BorderFactory.createEmptyBorder());
        getStyleMenu().setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        ComponentPanel p2 = new TransparentPanel();
        p2.setLayout(new GridLayout(2, 1));
        // Increase sits above decrease in the stacked column.
        p2.add(inc);
        p2.add(dec);
        p2.setOpaque(false);
        p2.setFocusable(false);
        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        add(p2, BorderLayout.EAST);
        this.updateUI();
        return;

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getStyleMenu().setEnabled(enabled);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        getStyleMenu().setFont(font);
    }

    public ProductKey getSettings(){
        // Reads styleMenu directly, which the constructor has already created; bold becomes the
        // flag and the current number the index, so Bold with -2 gives ProductKey(true, -2).
        FontStyle style =styleMenu.getStyle();
        int value =this.getValue();
        return new ProductKey(style == FontStyle.BOLD, value);
    }
}
