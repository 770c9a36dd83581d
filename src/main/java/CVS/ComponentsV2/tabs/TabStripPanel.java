/*
 * Panel that holds the tabs inside the tab viewport. It paints the tab-area border and answers
 * tooltip requests on behalf of the tabbed pane. Marking it as a UIResource lets Swing tell it
 * apart from components a user installs.
 */
package CVS.ComponentsV2.tabs;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

//######################################################################################################################
//  TabStripPanel
//      this is a panel for holding the tabs on the tabbed pane
//######################################################################################################################

public class TabStripPanel extends JPanel implements UIResource
{
    final TabbedPaneUI owner;
    
    //==================================================================================================================
    //  Constructors
    //==================================================================================================================
    
    public TabStripPanel(final TabbedPaneUI owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        // With no layout manager, the child components keep whatever bounds the tab layout gives
        // them.
        setLayout(null);
    }
    
    //==================================================================================================================
    //  publics
    //==================================================================================================================
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The border is drawn after the normal panel painting so that it lies on top of the
        // background.
        owner.paintTabAreaBorder(g, owner.pane.getTabPlacement(), owner.pane.getSelectedIndex());
    }
    
    @Override
    public String getToolTipText(MouseEvent event)
    {   
        // Forwarding the request to the pane means that hovering over the strip shows the pane's
        // own tooltips.
        return owner.pane.getToolTipText(event);
    }

}
