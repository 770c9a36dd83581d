/*
 * Button style for increase and decrease editors. It makes GlowIconButtons whose icon name and
 * size range depend on the button layout. It makes the editor's text field transparent with a 1
 * pixel empty border.
 */
package CVS.ComponentsV2.form;

import CVS.IconLoader;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.AbstractIncreaseDecreaseEditor;
import CVS.ComponentsV2.editors.IconItem;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class SpinnerButtonFactory implements ButtonStyle
{

    @Override
    public IconItem createDecreaseButton(ButtonLayout layout, Font font)
    {
        // The icon is built once here from the current layout and font.
        return new GlowIconButton("Decrease",getDecreaseIcon(layout,font));
    }

    @Override
    public IconItem createIncreaseButton(ButtonLayout layout, Font font)
    {
        return new GlowIconButton("Increase",getIncreaseIcon(layout,font));
    }



    @Override
    public void attachTo(AbstractIncreaseDecreaseEditor instance)
    {
        EditorField tf=instance.getTextEditor();
        tf.setOpaque(false);
        tf.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        tf.setFixedSize((Dimension)null);
        instance.applySize((Dimension)null);
    }

    @Override
    public ImageIcon getDecreaseIcon(ButtonLayout layout, Font font)
    {
        final String name;
        final int min,max;
        // The SPINNING_BUTTONS layout uses the v and ^ icons scaled between 18 and 30; any other
        // layout uses < and > scaled between 25 and 70.
        if(layout==ButtonLayout.SPINNING_BUTTONS)
        {
            name="v";
            min=18;
            max=30;
        }
        else
        {
            name="<";
            min=25;
            max=70;
        }
        // The size is linearScale of the font size within the chosen range, truncated; the loaded
        // icon is recoloured with ICON_COLOR.
        return ImageTools.colorizeIcon(IconLoader.loadIconScaled(name,(int)SwingUtils2.linearScale(min,max,font.getSize())), GlowIconButton.ICON_COLOR);
    }

    @Override
    public ImageIcon getIncreaseIcon(ButtonLayout layout, Font font)
    {
        final String name;
        final int min,max;
        // Mirrors getDecreaseIcon, with the same ranges and the ^ and > icons.
        if(layout==ButtonLayout.SPINNING_BUTTONS)
        {
            name="^";
            min=18;
            max=30;
        }
        else
        {
            name=">";
            min=25;
            max=70;
        }
        return ImageTools.colorizeIcon(IconLoader.loadIconScaled(name,(int)SwingUtils2.linearScale(min,max,font.getSize())), GlowIconButton.ICON_COLOR);
    }

}
