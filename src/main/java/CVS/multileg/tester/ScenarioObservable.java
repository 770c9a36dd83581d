/*
 * Lets the scenario builder notify observers; notifyObservers sets the changed flag first because
 * java.util.Observable only notifies while it is set, so every call reaches them.
 */
package CVS.multileg.tester;

import java.util.Objects;
import java.util.Observable;

class ScenarioObservable extends Observable
{
	ScenarioObservable(MultiLegScenarioBuilder builder)
	{
		super();
		Objects.requireNonNull(builder);
	}

	@Override
	public void notifyObservers(Object arg)
	{
		setChanged();
		super.notifyObservers(arg);
	}
}
