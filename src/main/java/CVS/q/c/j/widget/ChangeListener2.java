/*
 * Callback that OptionModel.setValue invokes with the newly set value.
 */
package CVS.q.c.j.widget;

public interface ChangeListener2 {
	void onChange(Object value);
}
