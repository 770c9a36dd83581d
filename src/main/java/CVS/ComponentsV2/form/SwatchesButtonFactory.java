/*
 * Edit button factory whose button shows a recoloured down arrow for swatches, with icon and
 * button sizes derived from the font size.
 */
package CVS.ComponentsV2.form;

import CVS.IconLoader;
import CVS.ComponentsV2.editors.EditButtonFactory;
import CVS.ComponentsV2.editors.IconItem;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class SwatchesButtonFactory implements EditButtonFactory
{

    @Override
    public IconItem createEditButton(Font font)
    {
        return new GlowIconButton("Show Swatches",getEditIcon(font));
    }

    @Override
    public ImageIcon getEditIcon(Font font)
    {
        // The icon side comes from linearScale between 18 and 30, then the icon is recoloured with
        // ICON_COLOR.
        return ImageTools.colorizeIcon(IconLoader.loadIconScaled("down_small",(int)SwingUtils2.linearScale(18.0,30.0,font.getSize())), GlowIconButton.ICON_COLOR);
    }

    @Override
    public Dimension getEditSize(Font font)
    {
        // The square button side uses the larger bounds 20 and 32.
        final int k=(int)SwingUtils2.linearScale(20.0,32.0,font.getSize());
        return new Dimension(k,k);
    }


}
