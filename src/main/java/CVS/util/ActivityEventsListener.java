/*
 * Turns desktop mouse and keyboard input into activity and inactivity notifications for registered
 * ActivityListener objects. A single shared instance is registered with the AWT Toolkit. Each
 * input event stamps lastActivityTime and is forwarded to every listener. A repeating
 * ActivityCheckTask calls checkInactivity, which checks the time since that stamp against each
 * listener's ActivityRecord. Listening runs only while there is at least one listener and the
 * session is logged in. addListener, removeListener and onLoginStateChanged start and stop it, and
 * release tears it all down.
 */
package CVS.util;

import CVS.ConnectionState;
import CVS.LifecycleObject;
import CVS.SessionManager;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * utility class, that listens to mouse and keyboard activity on desktop:
 * 1) reports every detected activity to registered listeners;
 * 2) notifies listeners when no activity was detected during their threshold,
 * repeating the notification after their interval;
 */
public class ActivityEventsListener extends LifecycleObject implements AWTEventListener {
	static final Logger log = Logger.getLogger(ActivityEventsListener.class.getName());
	
	/**
	 * Synchronized wrapper over ActivityListener objects. Iteration and the size checks before
	 * starting or stopping hold its lock explicitly, because the wrapper guards only single calls.
	 */
	final Set listeners;
	private ActivityCheckTask activityTask;
	private final AtomicLong lastActivityTime;
	private final ActivityHelper watcher;
	
	/**
	 * Lazily built with double-checked locking. Being volatile makes the finished object visible
	 * to other threads.
	 */
	private static volatile ActivityEventsListener instance;
	
	public static ActivityEventsListener getInstance() {
		if(instance == null) {
			synchronized (ActivityEventsListener.class) {
				if(instance == null)
					instance = new ActivityEventsListener();
			}
		}
		return instance;
	}

	private ActivityEventsListener() {
		log.addHandler(new ConsoleHandler());
		// Level.OFF silences every log call below until the level is changed. Disabling parent
		// handlers sends enabled output only to the attached console handler.
		log.setLevel(Level.OFF);
		log.setUseParentHandlers(false);
		lastActivityTime = new AtomicLong();
		listeners = Collections.synchronizedSet(new HashSet(2));
		watcher = new ActivityHelper(this);
	}
	
	protected void release(){
		// Nothing happens when isReleased2 reports true, so a repeated release is harmless.
		if(isReleased2())
			return;
		
		lastActivityTime.set(0);
		listeners.clear();
		watcher.release();
		stopListening();
		super.release();
	}

	public void eventDispatched(AWTEvent event) {
		// Runs for every event matched by the mask in startListening, so listener callbacks should
		// return quickly.
		lastActivityTime.set(System.currentTimeMillis());
		notifyActivityReported(lastActivityTime.get());
	}

	final void checkInactivity() {
		// Elapsed milliseconds since the last input. The seconds value truncates, e.g. 70500 ms
		// gives 70.
		long inactiveTime = System.currentTimeMillis() - lastActivityTime.get();
		long inactiveSeconds = inactiveTime / 1000;
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ActivityListener listener = (ActivityListener)it.next();
				try {
					ActivityRecord record = listener.getActivityRecord();
					// Threshold and interval are compared in milliseconds. Example: threshold
					// 60000, interval 30000, last input 70 s ago. The first pass sees
					// lastReportedTime 0, calls onNoActivity(70) and stamps the time. Later passes
					// notify again only once more than 30000 ms have passed since that stamp.
					if (record.getThreshold() < inactiveTime) {
						if(record.getLastReportedTime()==0l) {
							listener.onNoActivity(inactiveSeconds);
							record.setLastReportedTime(System.currentTimeMillis());
							String logMsg = "no activity reported since " + inactiveSeconds + " seconds and notified " + listener; 
							log.log(Level.INFO, logMsg);
							logMessage(logMsg);
						}
						else if(System.currentTimeMillis()-record.getLastReportedTime()>record.getInterval()) {
							listener.onNoActivity(inactiveSeconds);
							String logMsg = "no activity reported since " + inactiveSeconds + " seconds and notified " + listener + " last time reported " + record.getLastReportedTime(); 
							log.log(Level.INFO, logMsg);
							logMessage(logMsg);
							record.setLastReportedTime(System.currentTimeMillis());
						}
					}
				}
				catch(Throwable exc) {
					ErrorReporter.report(exc, getClass(), "CVSActivityEventsListener - notifyNoActivityReported - " + listener);
				}
			}
		}
	}

	private void notifyActivityReported(long timestamp) {
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ActivityListener listener = (ActivityListener)it.next();
				try {
					listener.onActivityReported(timestamp);
				}
				catch(Throwable exc) {
					ErrorReporter.report(exc, getClass(), "CVSActivityEventsListener - notifyActivityReported() - " + listener);
				}
			}
		}
	}

	public void addListener(ActivityListener listener) {
		synchronized (listeners) {
			boolean wasEmpty = listeners.size() == 0;
			listeners.add(listener);
			log.log(Level.INFO, "added listener: " + listener);
			boolean loggedIn = SessionManager.getInstance().getState() == ConnectionState.LOGGED_IN;
			// Listening starts only when the first listener arrives while logged in. Otherwise
			// onLoginStateChanged starts it at login.
			if (wasEmpty && loggedIn) {
				startListening();
			}
		}
	}

	public void removeListener(ActivityListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			log.log(Level.INFO, "removed listener: " + listener);
			// Removing the last listener removes the event hook and cancels the check task.
			if (listeners.size() == 0)
				stopListening();
		}
	}
	
	/**
	 * start listening activity on computer.
	 */
	final void startListening() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        // The null check keeps a single check task scheduled across repeated starts. It repeats
        // with delay and period both 100.
        if(activityTask==null){
        	activityTask = new ActivityCheckTask(this);
        	TaskSchedulerHolder.getInstance().getDefaultGroup().attachRepeating(activityTask, 100, 100);
        }
		// Inactivity counts from the start of listening, not from zero or a stale stamp.
		lastActivityTime.set(System.currentTimeMillis());
	}

	final void stopListening() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        if(activityTask!=null){
        	activityTask.cancelSafely();
        	// Clearing the field lets the next startListening schedule a fresh task.
        	activityTask = null;
        }
	}
	
	/**
	 * States other than LOGGED_IN and LOGGED_OUT are ignored.
	 */
	final void onLoginStateChanged(ConnectionState state) {
		if (state == ConnectionState.LOGGED_IN) {
			log.log(Level.INFO, "a. logged in");
			
			if (listeners.size() > 0){
				log.log(Level.INFO, "b. logged in and have active listeners, starting to listen");
				startListening();
			}
		} else if (state==ConnectionState.LOGGED_OUT) {
			log.log(Level.INFO, "logged out, stopped listening");
			stopListening();
		}
	}

	private void logMessage(String msg) {
		EventReporter.report(msg, getClass(), LogDestination.LOCAL);
	}
	
}
