/*
 * Supplies a model list and answers whether a name is known or a function.
 */
package CVS.autocomplete;

import CVS.collections.ObjectListView;

public interface MathContext
{
	public ObjectListView getModel();
	public boolean isKnownName(String name);
	public boolean isFunctionName(String name);
}
