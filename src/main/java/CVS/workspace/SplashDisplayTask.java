/*
 * Timer task that asks the splash manager to show its component once the owner window can be
 * placed; the component may be null and is passed on unchanged.
 */
package CVS.workspace;

import CVS.util.ScheduledTask;

import java.awt.Component;

class SplashDisplayTask extends ScheduledTask {

	Component component;
	
	final SplashScreenManager manager;
	
	public SplashDisplayTask(SplashScreenManager manager, Component component) {
		if (manager == null)
			throw new NullPointerException();
		this.manager = manager;
		this.component = component;
	}

	@Override
	public void execute() {
		manager.showWhenReady(component);
	}

}
