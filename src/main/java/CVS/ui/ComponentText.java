/*
 * Reads the text of text components; any other component, and null, yields null, so such items
 * never count as changed.
 */
package CVS.ui;

import java.awt.Component;

import javax.swing.text.JTextComponent;

class ComponentText
{
    public static String textOf(Component component)
    {
        if (! (component instanceof JTextComponent))
            {
                return null;
            }
        JTextComponent text_component=(JTextComponent)component;
        return text_component.getText();
    }
}
