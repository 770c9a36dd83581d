/*
 * Draws a news marker icon for one news bar at the bottom of the chart and manages two popups
 * above it: a hover popup (StoriesTable) shown while the pointer is on the marker, and a details
 * popup (ChartNewsDetails) that a click on the marker opens or closes. paint places the marker and
 * sets inRange, and every pointer method returns false while inRange is false, so input works only
 * after a paint that put the marker on screen. When a details popup exists, paint draws it instead
 * of the hover popup. The boolean results tell the caller whether the event was used.
 */
package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.q.c.layout.IconButton;

import java.awt.Graphics;
import java.awt.Rectangle;

public class ChartNewsOverlay extends LifecycleObject
{
    private NewsBar chart;
    private DetailsStyle theme;
    private StoriesTable updatePopup;
    private ChartNewsDetails detailsPopup;
    private IconButton label;
    /**
     * Whether the pointer was over the marker at the last updateHover; paint enlarges the marker
     * while it is set.
     */
    private boolean hovered;
    /**
     * Whether the last paint found the marker's x within the bounds.
     */
    private boolean inRange;

    public ChartNewsOverlay(NewsBar chart, DetailsStyle theme)
    {
        this.chart = chart;
        this.theme = theme;
        hovered = false;

        // Starts with the plain icon; updateLabel later chooses the icon by state and size.
        label = new IconButton("Chart News large");
        label.setEnabled(true);
        int width = theme.getMarkerWidth();
        label.setSize(width, width);
    }

    @Override
    public void release()
    {
        if(isReleased2()) return;

        if(detailsPopup != null)
        {
            detailsPopup.release();
            detailsPopup = null;
        }
        if(updatePopup != null)
        {
            updatePopup.release();
            updatePopup = null;
        }

        label.release();

        chart = null;
        theme = null;

        super.release();
    }

    public NewsBar getChart()
    {
        return chart;
    }

    public void paint(Graphics g, Rectangle bounds, SizeProvider sp)
    {
        DetailsStyle themeCopy = theme;
        if(themeCopy == null) return;

        NewsBar chartCopy = chart;
        if(chartCopy == null) return;

        // Calculate position:
        int x = sp.timeToX(chartCopy.getBar().openInterest);

        // Check if off screen:
        if(x < bounds.x ||
            x > (bounds.x + bounds.width))
        {
            inRange = false;
            hovered = false;

            if(updatePopup != null)
            {
                updatePopup.release();
                updatePopup = null;
            }

            return;
        }

        inRange = true;

        // Get marker width:
        int width = themeCopy.getMarkerWidth();
        if(hovered)
        {
            // For example, 24 becomes 28, and the offset of -14 keeps the marker centred on x.
            width = width + 4;
        }
        label.setSize(width, width);

        // Calculate label offset:
        int offset = -(label.getWidth() >> 1);

        // Set location, already center-offset:
        int indent = x + offset;
        // The bottom of the marker sits 5 pixels above the bottom of the bounds.
        int y = (bounds.y + bounds.height) - label.getHeight() - 5;
        label.setLocation(indent, y);

        // Paint the label:
        label.paint(g);

        // Paint the popups:
        if(detailsPopup != null)
        {
            // The popup is centred on the marker, its bottom 10 pixels above the marker, and then
            // clamped. With bounds x 0 and width 800, a 320-wide popup at marker 50 starts at -110
            // and is clamped to 0; a popup wider than the bounds ends with the right-edge clamp.
            x = (x - (detailsPopup.getWidth() >> 1));
            y = (bounds.y + bounds.height) -
                themeCopy.getMarkerWidth() -
                detailsPopup.getHeight() - 10;
            if(x < bounds.x) x = bounds.x;
            if((x + detailsPopup.getWidth()) > (bounds.x + bounds.width))
            {
                x = bounds.x + bounds.width - detailsPopup.getWidth();
            }

            detailsPopup.setPosition(x, y);
            detailsPopup.paint(g);
        }
        else if(updatePopup != null)
        {
            x = (x - (updatePopup.getWidth() >> 1));
            y = (bounds.y + bounds.height) -
                themeCopy.getMarkerWidth() -
                updatePopup.getHeight() - 10;
            if(x < bounds.x) x = bounds.x;
            if((x + updatePopup.getWidth()) > (bounds.x + bounds.width))
            {
                x = bounds.x + bounds.width - updatePopup.getWidth();
            }

            updatePopup.setPosition(x, y);
            updatePopup.paint(g);
        }
    }

    public boolean updateHover(int x, int y)
    {
        if(!inRange) return false;

        // Update hovering status:
        boolean hover = hovered;
        // Hover is updated before the details are asked, so the marker state stays current even
        // when the details consume the move.
        hovered = label.getBounds().contains(x, y);

        // Pass update to the details:
        if(detailsPopup != null &&
            detailsPopup.onMove(x, y))
        {
            // A move used by the details drops the hover popup.
            if(updatePopup != null)
            {
                updatePopup.release();
                updatePopup = null;
            }
            return true;
        }

        // Detect hovering change:
        if(hovered != hover)
        {
            // Show update popup:
            if(hovered)
            {
                if(updatePopup == null)
                {
                    updatePopup = new StoriesTable(chart, theme);
                }
            }

            // Hide update popup:
            else if(updatePopup != null)
            {
                updatePopup.release();
                updatePopup = null;
                // Leaving the marker releases the hover popup and returns true so the caller
                // repaints.
                return true;
            }
        }

        return hovered;
    }

    /**
     * Clears the marker hover and drops the hover popup, returning whether the marker was hovered;
     * the details popup stays open.
     */
    public boolean closeDetails()
    {
        if(!inRange) return false;
        boolean over = hovered;

        // Hide hovered update popup:
        if(hovered)
        {
            if(updatePopup != null)
            {
                updatePopup.release();
                updatePopup = null;
            }

            hovered = false;
        }

        return over;
    }

    public boolean toggleDetails(int x, int y)
    {
        if(!inRange) return false;

        if(hovered)
        {
            if(detailsPopup == null)
            {
                detailsPopup = new ChartNewsDetails(chart, theme);
                // Opening the details clears the bar's flag, so updateLabel then stops choosing
                // the update icon.
                chart.setFlagged(false);
            }
            else
            {
                detailsPopup.release();
                detailsPopup = null;
            }

            updateLabel();
            return true;
        }

        else if(detailsPopup != null)
        {
            // Process drag/neutral:
            if(detailsPopup.onDrag(x, y))
            {
            }
            else
            {
                if(!detailsPopup.isHovered())
                {
                    detailsPopup.release();
                    detailsPopup = null;
                    updateLabel();
                }
            }

            return true;
        }

        return false;
    }

    public boolean isHovered()
    {
        return hovered;
    }

    public boolean isOverDetails(int x, int y)
    {
        if(!inRange) return false;

        boolean over = false;

        if(hovered)
        {
            over = true;
        }
        else if(detailsPopup != null)
        {
            // onPress passes the press to the popup's pager and items as well as testing the
            // bounds.
            over = detailsPopup.onPress(x, y);
        }

        return over;
    }


    public boolean isOverPopup(int x, int y)
    {
        if(!inRange) return false;

        boolean over = false;
        if(hovered)
        {
            over = true;
        }
        else if(detailsPopup != null)
        {
            over = detailsPopup.onRelease(x, y);
        }

        return over;
    }

    public boolean hasDetails()
    {
        return detailsPopup != null;
    }

    /**
     * The icon depends on state: an open details popup comes first, then a flagged bar, then the
     * plain icon; large is used from a marker width of 32. A width of 24 with a flagged bar and no
     * details gives "Chart News Update small".
     */
    private void updateLabel()
    {
        DetailsStyle themeCopy = theme;
        if(themeCopy == null) return;

        int width = themeCopy.getMarkerWidth();

        String code;
        if(detailsPopup != null)
        {
            if(width >= 32)
            {
                code = "Chart News Details large";
            }
            else
            {
                code = "Chart News Details small";
            }
        }
        else
        {
            if(chart.isFlagged())
            {
                if(width >= 32)
                {
                    code = "Chart News Update large";
                }
                else
                {
                    code = "Chart News Update small";
                }
            }
            else
            {
                if(width >= 32)
                {
                    code = "Chart News large";
                }
                else
                {
                    code = "Chart News small";
                }
            }
        }

        label.setLabel(code);
        label.setSize(width, width);
    }

    /**
     * There is no inRange check, so the label is refreshed even while the marker is off screen.
     */
    public void setChart(NewsBar nb)
    {
        chart = nb;
        updateLabel();

        if(detailsPopup != null)
        {
            detailsPopup.setChart(nb);
        }
    }
}
