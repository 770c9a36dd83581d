/*
 * Responds to a change of the selected tab by revalidating and repainting the pane. Then, only
 * when the tabs are placed at the top, it brings the newly selected tab into view. It reads the
 * tab rectangles and the TabScroller held by TabbedPaneUI.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;
import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//######################################################################################################################
//  TabSelectionListener
//      this class responds to selection changes
//######################################################################################################################

public class TabSelectionListener implements ChangeListener
{
    final TabbedPaneUI owner;
    
    //==================================================================================================================
    //  Constructors
    //==================================================================================================================
    
    public TabSelectionListener(final TabbedPaneUI owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    
    //==================================================================================================================
    //  ChangeListener
    //==================================================================================================================
    
    @Override
    public void stateChanged(ChangeEvent e)
    {
        PageTabbedPane pane;
        int index;

        // Any Throwable is handed to ErrorReporter instead of propagating out of the listener.
        try
        {
            pane = (PageTabbedPane)e.getSource();
            pane.revalidate();
            pane.repaint();
            if (pane.getTabPlacement() == SwingConstants.TOP)
            {
                index = pane.getSelectedIndex();
                // An index of -1 means no tab is selected, and the length check skips an index
                // that the current tabRects array does not yet cover.
                if (index < owner.tabRects.length && index != -1)
                {
                    // The strip panel is scrolled to the tab's rectangle first, and then the UI's
                    // scrollTo adjusts the scroller for that index.
                    owner.controls.view.scrollRectToVisible(owner.tabRects[index]);
                    owner.scrollTo(index);
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }

}
