/*
 * Drives the splash shown by an activity window. It keeps one pending display task, runs it either
 * at once on a worker thread or on the default timer group after a delay, and cancels it on
 * release.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.awt.Component;

class SplashScreenManager extends LifecycleObject {
	
	private ActivityWindow owner;
	SplashDisplayTask splashTask;
	
	public SplashScreenManager(ActivityWindow owner) {
		this.owner = owner;
		this.splashTask = null;
	}
	
	@Override
	public void release() {
		if (isReleased2()) 
			return;
		
		if (splashTask != null)
			splashTask.cancelSafely();
		owner = null;
		
		super.release();
	}
	
	public void showSplash(Component c) {
		// An existing task is kept only when it was made for the same component object; otherwise
		// it is cancelled and replaced.
		if (splashTask != null && splashTask.component != c) {
			splashTask.cancelSafely();
			splashTask = null;
		}		
		if (splashTask == null) {
			splashTask = new SplashDisplayTask(this, c);
		}	
				
		new SplashShowTask(this, "show splash screen").start();
	}
	
	public void showSplashDelayed(Component c, long delay, long interval) {
		if (splashTask != null)
			splashTask.cancelSafely();
		splashTask = new SplashDisplayTask(this, c);
		TimerRegistry.getInstance().getDefaultGroup().schedule(splashTask, delay, interval);
	}
	
	final void showWhenReady(Component c) {				
		if (!owner.isReady()) {			
			// Polls every 100 ms until the application has an active window; an interruption or
			// any other failure while sleeping ends the wait early.
			while (CVSApplication.getInstance().getActiveWindow2() == null) {
				try {
					Thread.sleep(100);
				} catch (Throwable t) {
					break;
				}
			}
			try {
				owner.showOver(CVSApplication.getInstance().getActiveWindow2(), true);
			} catch (NullPointerException e) {
				return;
			}
			
		}
	}
	
	
}
