/*
 * Configures the shortcuts bar's icon button by handing fixed sizes to AbstractIconButton. The
 * constructor passes the icon, id and parent on unchanged, and the two factory overrides supply a
 * 5-pixel margin on every side and a 50 by 50 icon area. Painting and event handling come from the
 * superclass.
 */
package CVS.ComponentsV2.shortcuts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;

//######################################################################################################################
//  class: IconButton
//      this class is a clickable icon button that is used by the shortcuts bar class 
//######################################################################################################################

class IconButton extends AbstractIconButton
{
    //==================================================================================================================
    //  Consturctors
    //==================================================================================================================
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: IconButton()
    //      this constructor creates an icon button with the specified attributes  
    //------------------------------------------------------------------------------------------------------------------
    
    public IconButton(final ImageIcon icon, final String id, final Component parent)
    {
        super(icon, id, parent);
    }
    
    //==================================================================================================================
    //  IconButton publics
    //==================================================================================================================
    
    @Override public void refreshLines()
    {
        // This override only calls the superclass and adds no work of its own, so any change to
        // line refreshing belongs in AbstractIconButton.
        super.refreshLines();
    }

    //==================================================================================================================
    //  IconButton abstracts
    //==================================================================================================================

    @Override protected Insets createMargin()
    {
        // A new Insets is returned on each call, so a caller that changes the object cannot change
        // the margin seen by later calls.
        return new Insets(5, 5, 5, 5);
    }

    @Override protected Dimension createIconSize()
    {
        return new Dimension(50,50);
    }
}
