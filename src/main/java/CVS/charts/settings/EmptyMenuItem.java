/*
 * Plain menu item subclass that adds no members of its own.
 */
package CVS.charts.settings;

import javax.swing.JMenuItem;

class EmptyMenuItem extends JMenuItem {
}
