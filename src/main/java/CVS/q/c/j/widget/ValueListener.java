/*
 * Callback that ValueWidget invokes with its own name and the new value.
 */
package CVS.q.c.j.widget;

interface ValueListener {
	void valueChanged(String controlName,Object value);
}
