/*
 * JViewport that shows the tab strip panel and keeps a reference to its TabbedPaneUI. As a
 * UIResource it is treated as part of the installed look.
 */
package CVS.ComponentsV2.tabs;

import java.util.Objects;

import javax.swing.JViewport;
import javax.swing.plaf.UIResource;

//######################################################################################################################
//  TabViewPort
//      this is a viewport for holding the strip panel
//######################################################################################################################

public class TabViewport extends JViewport implements UIResource
{  
    //==================================================================================================================
    //  Constructors
    //==================================================================================================================
    final TabbedPaneUI owner;
    
    public TabViewport(final TabbedPaneUI owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        // Simple scroll mode redraws the whole visible content on every scroll instead of copying
        // pixels, so the tab strip is fully repainted after each change of position.
        setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }
    
}
