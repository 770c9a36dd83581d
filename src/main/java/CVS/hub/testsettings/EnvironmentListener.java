/*
 * Callback that receives the newly selected Environment whenever the selection changes.
 */
package CVS.hub.testsettings;

import CVS.auth3.Environment;

public interface EnvironmentListener
{
	public void onEnvironmentChanged(Environment selectedEnvironment);
}
