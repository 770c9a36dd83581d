/*
 * Draws onto a Graphics according to the given InteractionMode.
 */
package CVS.chart;

import java.awt.Graphics;

interface Painter {
    void paint(Graphics g, InteractionMode mode);
}
