/*
 * Makes a drawing primitive for a tool name, group and primitive type.
 */
package CVS.q.c.j.widget;

import CVS.chart.gann.AbstractPrimitive;

public interface ToolProvider {
    public AbstractPrimitive createTool(String name, String group, String primitiveType);
}
