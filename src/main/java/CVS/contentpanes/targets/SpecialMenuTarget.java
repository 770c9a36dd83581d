package CVS.contentpanes.targets;

import CVS.contextmenu.MenuTarget;

/**
 * Marks a menu target whose contract menu keeps its order items as they are (the strategy builder
 * and equity derivatives entries are not swapped for it).
 */
public interface SpecialMenuTarget extends MenuTarget {
}
