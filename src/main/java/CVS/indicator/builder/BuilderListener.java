package CVS.indicator.builder;

import CVS.collections.ObjectListView;

/**
 * Told by the IndicatorBuilderManager when custom functions and indicators are rebuilt or an
 * indicator is removed.
 */
public interface BuilderListener
{
	/**
	 * Both views may be null when the manager reloads everything.
	 */
	void onIndicatorsChanged(ObjectListView functions, ObjectListView indicators);

	void onEntryRemoved(String name);
}
