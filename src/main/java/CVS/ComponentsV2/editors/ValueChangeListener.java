/*
 * Callback that IntegerField2.formatText invokes with two int values when it changes the field's
 * text.
 */
package CVS.ComponentsV2.editors;

public interface ValueChangeListener
{
	public void valueChanged(int oldValue, int newValue);
}
