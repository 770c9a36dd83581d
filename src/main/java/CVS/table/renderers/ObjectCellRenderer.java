/*
 * Renders cells exactly like BaseCellRenderer and adds no behavior of its own.
 */
package CVS.table.renderers;

public class ObjectCellRenderer extends BaseCellRenderer {
}
