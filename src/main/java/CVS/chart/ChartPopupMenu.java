/*
 * Context menu for a ChartArea that fills a given JMenu with one entry per indicator in a
 * container and remembers component indices so that clearMenu can remove them later. It also
 * stores the point where the menu was opened and asks the owner whether that point lies inside the
 * chart.
 */
package CVS.chart;

import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

class ChartPopupMenu
        extends JPopupMenu {

    private int pointX, pointY;
    /**
     * Holds Integer component counts, each inserted at the front, so the newest recorded index is
     * read first.
     */
    private Vector menuIndices = new Vector();
    final ChartArea owner;

    ChartPopupMenu(ChartArea area) {
        super();
        this.owner = area;
    } // ()

    public void populateMenu(IndicatorsContainer container, JMenu menu) {
        menuIndices.add(0, Integer.valueOf(getComponentCount()));
        menu.addSeparator();
        for (int i = 0; i < container.getIndicatorCount(); i++) {
            menuIndices.add(0, Integer.valueOf(getComponentCount()));
            AbstractIndicator indicator = container.getIndicator(i);
            int count = 0;
            for (int j = 0; j < indicator.getComponentCount(); j++) {
                // Counting stops as soon as a second selectable component is found, since only
                // "one or fewer" against "more than one" matters.
                if (indicator.isSelectable(indicator.getComponentNameAt(j)))
                    count++;
                if (count > 1) break;
            }
            // With at most one selectable component a single item named after the indicator is
            // added. For components A selectable and B not, one item "indicator name" appears;
            // with none selectable nothing is added.
            if (count <= 1)
                for (int j = 0; j < indicator.getComponentCount(); j++) {
                    if (indicator.isSelectable(indicator.getComponentNameAt(j))) {
                        CommandAction2 action = new CommandAction2(owner, indicator.getName(), indicator.getName(), indicator);
                        menu.add(action).
                                setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
                        break;
                    }
                }
            else {
                // With two or more selectable components, for example A and C, a submenu named
                // after the indicator holds one item per selectable component, labelled with the
                // component name.
                JMenu submenu = new JMenu(indicator.getName());
                submenu.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
                menu.add(submenu).setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
                for (int j = 0; j < indicator.getComponentCount(); j++)
                    if (indicator.isSelectable(indicator.getComponentNameAt(j))) {
                        CommandAction2 action = new CommandAction2(owner, indicator.getComponentNameAt(j), indicator.getName(), indicator);
                        submenu.add(action).
                                setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
                    }
            }
        }
    } // populateMenu()


    public void setPoint(int x, int y) {
        // setPoint is the only writer of these two fields, so they keep their default of 0 until
        // it is called.
        pointX = x;
        pointY = y;
    } // setPoint()

    /** x of the point the menu was opened at, -1 while it is not anchored. */
    int getPointX() {
        return pointX;
    }

    public void clearMenu() {
        // Any exception during removal is swallowed, and the index list is emptied afterwards
        // whether or not every removal succeeded.
        try {
            for (int i = 0; i < menuIndices.size(); i++) {
                Integer index = (Integer)menuIndices.elementAt(i);
                if (index != null)
                    remove(index.intValue());
            }
        } catch (Exception exc) {
        }
        menuIndices.clear();
    } // clearMenu()

    protected boolean isPointOutside() {
        // Uses the stored point, so it reflects the last setPoint call rather than the current
        // mouse position.
        return !owner.isPointInside(pointX, pointY);
    } // isPointOutside()

} // class
