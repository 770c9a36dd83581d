/*
 * Callback a tool button fires on press with its name and value.
 */
package CVS.q.c.j.widget;

public interface ToolButtonListener {
    public void onToolChanged(String name, Object value);
}
