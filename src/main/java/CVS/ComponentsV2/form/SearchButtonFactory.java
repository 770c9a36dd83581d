/*
 * Theme for a search field. It builds a transparent, borderless ArrowButton showing a recoloured,
 * mirrored search icon. It strips opacity and borders from the field and its text field, and
 * derives the row height from the font size.
 */
package CVS.ComponentsV2.form;

import CVS.IconLoader;
import CVS.contract.ContractField;
import CVS.contract.ContractTextField2;
import CVS.contract.Theme;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

public class SearchButtonFactory implements Theme
{

    @Override
    public IconButton createFontStyle(Font font)
    {
        final ImageIcon icon=createIcon(font);

        final IconButton button=new ArrowButton("button",icon);
        // The same border serves idle, hover and pressed states, so the icon does not move between
        // them; it adds 3 pixels on the right.
        final EmptyBorder border=new EmptyBorder(1,1,1,3);

        button.setIdleBorder(border);
        button.setHoverBorder(border);
        button.setPressedBorder(border);
        button.setBorderPainted(false);
        button.setOpaque(false);
        button.setContentAreaFilled(false);
        return button;
    }

    @Override
    public ImageIcon createIcon(Font font)
    {
        // Loads the icon at a size from linearScale between 12 and 24, recolours it with
        // ICON_COLOR, then flips it horizontally.
        return SwingUtils2.flipIconHorizontally(ImageTools.colorizeIcon(IconLoader.loadIconScaled("search",(int) SwingUtils2.linearScale(12.0,24.0,font.getSize())), GlowIconButton.ICON_COLOR));
    }

    @Override
    public void apply(ContractField field)
    {
        final ContractTextField2 tf=field.getTextField();
        field.setOpaque(false);
        field.setBorder(null);
        tf.setOpaque(false);
        // Keeps a 3 pixel gap on the right of the text.
        tf.setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
    }



    @Override
    public int getRowHeight(Font font)
    {
        // Row height comes from linearScale between 16 and 28 on the font size, truncated to an
        // int.
        return (int)SwingUtils2.linearScale(16.0,28.0,font.getSize());
    }
}
