/*
 * Builds SpringLayout springs that follow the largest width or height in a list of components. It
 * also assigns one spring to all of them, so the components line up at a common size.
 */
package CVS.chart;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Spring;
import javax.swing.SpringLayout;

class SpringUtil {

    public static Spring getMaxWidth(SpringLayout layout, Vector comps) {
        // Starts at constant 0, so an empty list yields 0; each element must be a Component or the
        // cast fails.
        Spring maxWidth = Spring.constant(0);

        for (int i = 0; i < comps.size(); ++i) {
            maxWidth = Spring.max(
                    maxWidth,
                    layout.getConstraints((Component) comps.elementAt(i)).getWidth()
            );
        }

        return maxWidth;
    }

    public static Spring getMaxHeight(SpringLayout layout, Vector comps) {
        Spring maxHeight = Spring.constant(0);

        for (int i = 0; i < comps.size(); ++i) {
            maxHeight = Spring.max(
                    maxHeight,
                    layout.getConstraints((Component) comps.elementAt(i)).getHeight()
            );
        }

        return maxHeight;
    }

    public static void setWidths(SpringLayout layout, Vector comps, Spring width) {
        for (int i = 0; i < comps.size(); ++i) {
            // Every component gets the same spring object, so they all follow one value.
            layout.getConstraints((Component) comps.elementAt(i)).setWidth(width);
        }
    }

    public static void setHeights(SpringLayout layout, Vector comps, Spring height) {
        for (int i = 0; i < comps.size(); ++i) {
            layout.getConstraints((Component) comps.elementAt(i)).setHeight(height);
        }
    }
}
