package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.tabs.TabLayout;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//######################################################################################################################
//  TabScroller
//      Handles scrolling of the tabs
//######################################################################################################################
class TabScroller implements ChangeListener
{
    //==================================================================================================================
    //  Data
    //==================================================================================================================
    
    public TabViewport viewport;                // The viewport used for displaying the tabs
    public TabStripPanel view;                  // The component displayed in the viewport
    public ArrowButtonBase firstButton;         // Button to first tab
    public ArrowButtonBase previousButton;      // Button to display previous tab
    public ArrowButtonBase nextButton;          // Button to display next tab
    public ArrowButtonBase lastButton;          // Button to last tab
    /**
     * setLeadingTab keeps this within 0 and tabRects.length-1. stateChanged recomputes it from the
     * view position after every scroll.
     */
    public int leadingIndex;                    // Index of the first tab shown at top-left and bottom-left

    /**
     * One instance, changed in place and handed to the viewport; getTabPosition returns this same
     * object.
     */
    private Point tabPosition;                  // Position of the viewport's viewRectangle
    /**
     * Set once by isTabVisible so that the forced tab layout happens only on the first check.
     */
    private boolean layoutDone;                 // true if the layout process has been completed
    final TabbedPaneUI owner;
    
    //==================================================================================================================
    //  Constructors
    //==================================================================================================================
    
    TabScroller(final TabbedPaneUI owner, final int tabPlacement)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
        tabPosition = new Point(0, 0);
        layoutDone = false;
        viewport = new TabViewport(owner);
        view = new TabStripPanel(owner);
        viewport.setView(view);
        // The scroller listens to its own viewport, so leadingIndex follows every scroll,
        // including ones not started here.
        viewport.addChangeListener(this);

        // Any placement other than TOP or BOTTOM gets the vertical button set.
        if (tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM)
        {
            // create the buttons for vertical layout
            firstButton = owner.createTabElement(SwingConstants.SOUTH);
            previousButton = owner.createTabElement(SwingConstants.NORTH);
            nextButton = owner.createTabElement(100);
            lastButton = owner.createTabElement(101);
        } 
        else
        {
            // create the buttons for horizontal layout
            firstButton = owner.createTabElement(SwingConstants.EAST);
            previousButton = owner.createTabElement(SwingConstants.WEST);
            nextButton = owner.createTabElement(100);
            lastButton = owner.createTabElement(101);
        }
   }

    public void scrollNext(final int tabPlacement)
    {
        Rectangle viewRect;
        Dimension viewSize = viewport.getViewSize();
        viewRect = viewport.getViewRect();

        // stop if the end of the tabs is already in view
        if (tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM)
        {
            // Returns when the rest of the view fits. For example, view height 300, y=200 and rect
            // height 120: 120 >= 100, so no scroll.
            if (viewRect.height >= viewSize.height - viewRect.y)
            {
                return; // no more space
            }
        } 
        else
        {
            if (viewRect.width >= viewSize.width - viewRect.x)
            {
                return; // no more space
            }
        }
        // setLeadingTab clamps the index, so stepping past the last tab cannot go out of range.
        setLeadingTab(tabPlacement, leadingIndex + 1);
    }

    public void scrollToStart(final int tabPlacement)
    {
        setLeadingTab(tabPlacement, 0);
    }
    
    public void scrollToEnd(final int tabPlacement)
    {
        Dimension viewSize;
        Rectangle viewRect, viewRect1;

        // update the leading index
        viewSize = viewport.getViewSize();
        viewRect = viewport.getViewRect();
        viewSize = viewport.getViewSize();
        viewRect1 = viewport.getViewRect();
        // leadingIndex is resynced from the actual view corner before stepping, so manual
        // scrolling does not skew the loop.
        leadingIndex = owner.findTabIndex(viewRect1.x, viewRect1.y);

        if (tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM)
        {
            // move to the end
            do
            {
                // Always advances at least once. The loop stops at the last tab or when the
                // remaining length fits in the view.
                setLeadingTab(tabPlacement, leadingIndex + 1);
                viewSize = viewport.getViewSize();
                viewRect = viewport.getViewRect();
            } while (leadingIndex < owner.tabCount - 1 && viewSize.height - viewRect.y > viewRect.height);
        } 
        else
        {
            // move to the end
            do
            {
                setLeadingTab(tabPlacement, leadingIndex + 1);
                viewSize = viewport.getViewSize();
                viewRect = viewport.getViewRect();
            } while (leadingIndex < owner.tabCount - 1 && viewSize.width - viewRect.x > viewRect.width);
        }
    }
    
    public void scrollPrevious(final int tabPlacement)
    {
        // Already at the first tab. setLeadingTab would clamp to 0 anyway.
        if (leadingIndex == 0)
        {
            return; // we are at start
        }
        setLeadingTab(tabPlacement, leadingIndex - 1);
    }
    
    //-------------------------------------------------------------------------------------------------------------------
    // isTabVisible
    //      returns true if the specified tab is visible on the tabs
    //-------------------------------------------------------------------------------------------------------------------
    
    public boolean isTabVisible(final int index)
    {
        Rectangle viewRect;
        
        // if the tabPane isn't at the top then it's always visible 
        if (owner.pane.getTabPlacement() != SwingConstants.TOP)
        {
            // Only TOP placement is checked; every other placement reports every tab as visible.
            return true;
        }
        
        // lay out the tabs once before the first check
        if (!layoutDone)
        {
            // The flag is set before the layout call, so a re-entrant call does not lay out again.
            layoutDone = true;
            ((TabLayout)owner.pane.getLayout()).calculateLayoutInfo();
        }
        
        // Determine whether the tab is visible in the viewport
        viewRect = viewport.getViewRect();
        // index is not range-checked here; scrollToTab clamps it first. When the view is wider
        // than the tab, the whole tab must be inside the view.
        if (viewRect.width > owner.tabRects[index].width)
        {
            if ((viewRect.x <= owner.tabRects[index].x)
                && ((viewRect.x + viewRect.width) >= 
                        (owner.tabRects[index].x + owner.tabRects[index].width)))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        {   // the view is not wider than the tab - visible if either edge of the tab is in view
            // For example, view x=100 width 50 and tab x=90 width 80: the right edge 170 is past
            // 150 and the left edge 90 is before 100, so the tab is not visible.
            if ((viewRect.x <= owner.tabRects[index].x)
                && ((viewRect.x + viewRect.width) >= owner.tabRects[index].x)
                || ((viewRect.x <= (owner.tabRects[index].x + owner.tabRects[index].width))
                && ((viewRect.x + viewRect.width) >= 
                        (owner.tabRects[index].x + owner.tabRects[index].width))))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    public void scrollToTab(final int tabPlacement, final int index)
    {
        Rectangle viewRect;
        int targetIndex;
        int newLeadingIndex;
        
        // If tabPane is empty, there's nothing to do.
        if (owner.tabCount == 0)
        {
            return;
        }
        
        // Make sure the given index is within bounds.
        viewRect = viewport.getViewRect();
        // Clamped into range. For example, with 5 tabs, 12 becomes 4 and -3 becomes 0.
        targetIndex = Math.max(0, Math.min(owner.tabCount - 1, index));
        
        // Use the target as leading tab if it covers the left edge of the view, else find the leading tab
        if (owner.tabRects[targetIndex].x <= viewRect.x
                && owner.tabRects[targetIndex].x + owner.tabRects[targetIndex].width > viewRect.x)
        {
            leadingIndex = targetIndex;
        } 
        else
        {
            leadingIndex = owner.findTabIndex(viewRect.x, viewRect.y);
        }
        
        if (leadingIndex > targetIndex)
        {
            // keep moving back until the tab we want to scroll to is visible
            while (!isTabVisible(targetIndex))
            {
                int previousIndex = leadingIndex;
                setLeadingTab(tabPlacement, leadingIndex - 1);
                viewRect = viewport.getViewRect();
                newLeadingIndex = owner.findTabIndex(viewRect.x, viewRect.y);
                // Stops if the view did not move back, so a view that cannot scroll further does
                // not loop forever.
                if (newLeadingIndex >= previousIndex)
                {
                    return;
                }
                leadingIndex = newLeadingIndex;
            }
            return;
        }
        
        if (leadingIndex < targetIndex)
        {
            // keep moving forward until the tab we want to scroll to is visible
            while (!isTabVisible(targetIndex))
            {
                int previousIndex = leadingIndex;
                setLeadingTab(tabPlacement, leadingIndex + 1);
                viewRect = viewport.getViewRect();
                newLeadingIndex = owner.findTabIndex(viewRect.x, viewRect.y);
                // Stops if the view did not move forward, so the loop ends at the end of the
                // strip.
                if (newLeadingIndex <= previousIndex)
                {
                    return;
                }
                leadingIndex = newLeadingIndex;
            }
        }
    }
    
    public void setLeadingTab(final int tabPlacement, final int index)
    {
        Dimension viewSize;
        Rectangle viewRect;

        // Clamped against tabRects.length rather than tabCount; index 0 always maps to view
        // position 0.
        leadingIndex = Math.max(Math.min(index, owner.tabRects.length - 1), 0);
        viewSize = viewport.getViewSize();
        viewRect = viewport.getViewRect();
        
        // set the tabViewPosition based on the x/y coordinates of the tab rectangle at the leadingTabIndex
        if (tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM)
            tabPosition.y = (leadingIndex == 0) ? 0 : owner.tabRects[leadingIndex].y;
        else
            tabPosition.x = (leadingIndex == 0) ? 0 : owner.tabRects[leadingIndex].x;
        
        // If the end part of the tab is not visible - set the extent size to the whole view minus the start tab offset
        if ((tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM)
                && viewSize.width - tabPosition.x < viewRect.width)
        {
            // tabs on the top or bottom
            Dimension newExtent = new Dimension(viewSize.width - tabPosition.x, viewRect.height);
            // Shrinks the extent so the strip ends flush with the last tab. For example, view
            // width 1000, position 800 and rect width 300 give an extent of 200.
            viewport.setExtentSize(newExtent);
        } 
        else
        {
            if (viewSize.height - tabPosition.y < viewRect.height)
            {
                Dimension newExtent = new Dimension(viewRect.width, viewSize.height - tabPosition.y);
                viewport.setExtentSize(newExtent);
            }
        }

        // panel now has correct extent so set the viewPosition
        viewport.setViewPosition(tabPosition);
    }

    public Point getTabPosition()
    {
        return tabPosition;
    }

    public Point getViewPosition()
    {
        return viewport.getViewPosition();
    }
    
    //==================================================================================================================
    //  ChangeListener
    //==================================================================================================================
    
    @Override
    public void stateChanged(final ChangeEvent e)
    {
        Rectangle bounds;
        Rectangle viewRect;
        int tabPlacement;
        JViewport vp;
        Insets insets;
        
        try
        {
            vp = (JViewport)e.getSource();
            tabPlacement = owner.pane.getTabPlacement();
            bounds = vp.getBounds();
            viewRect = vp.getViewRect();
            // If the found tab starts left of the view edge and a next tab exists, the next tab
            // becomes leading, so a partly cut-off tab is never leading.
            leadingIndex = owner.findTabIndex(viewRect.x, viewRect.y);

            // Correct the leading index so that it will always be the left most tab with at least some of it showing
            if (leadingIndex + 1 < owner.tabRects.length && owner.tabRects[leadingIndex].x < viewRect.x)
                leadingIndex++;


            insets = owner.getTabInsets(tabPlacement);
            // Repaints a strip insets.top tall just below the viewport, so the area under the tabs
            // follows the scroll.
            owner.pane.repaint(bounds.x, bounds.y + bounds.height, bounds.width, insets.top);
        } catch (Throwable t)
        {
            // Failures are reported, not rethrown, so a listener error does not break the
            // viewport's change notification.
            ErrorReporter.report(t, getClass());
        }
    }
    
    //-------------------------------------------------------------------------------------------------------------------
    // toString()
    //      prints out the scroller's state 
    //-------------------------------------------------------------------------------------------------------------------
    
    @Override
    public String toString() 
    {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("viewport.viewSize=").append(viewport.getViewSize()).append("\n");
        strbuf.append("viewport.viewRectangle=").append(viewport.getViewRect()).append("\n");
        strbuf.append("leadingTabIndex=").append(leadingIndex).append("\n");
        strbuf.append("tabViewPosition=").append(tabPosition);
        return strbuf.toString();
    }

    public int getLeadingIndex()
    {
        return leadingIndex;
    }
}
