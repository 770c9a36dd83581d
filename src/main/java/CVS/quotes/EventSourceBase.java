/*
 * Base for named event sources: it keeps registered SourceListener objects in an ObjectList. For
 * each lifecycle event it calls the matching callback on every non-null listener, in list order.
 * Subclasses supply the open, start, stop, settings and properties hooks. Each fire method wraps
 * its whole loop in one try block, so a listener that throws ends that round. Later listeners are
 * then not called, and the error goes to ErrorReporter instead of to the caller.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * The base class for our event trappers: keeps the registered listeners
 * and fires the lifecycle events to them.
 */
abstract class EventSourceBase extends LifecycleObject {
  /** name of this event source */
  private String name;

  /** list of registered listeners */
  private ObjectList listeners;

  // ------------------------------------
  // Service
  // ------------------------------------

  protected EventSourceBase(String name) {
    // The name is stored as given; getName and getApiName both return it.
    this.name = name;
    listeners = new ObjectList(1);
  }

  /**
   * Releases the listeners list, then the object itself.
   */
  @Override
  protected void release() {
    // A second release returns here, so the listener list and the base object are each released
    // only once.
    if (isReleased2()) {
      return;
    }

    listeners.release();

    super.release();
  }

  // -------------------------------
  // Query
  // -------------------------------

  public String getName() {
    return name;
  }

  /** The name shown in the server API's logs: the name of this source. */
  public String getApiName() {
    return name;
  }

  /** Marks the source started, once its data have loaded. */
  public void start() {
    start2();
  }

  // -------------------------------
  // Act
  // -------------------------------

  /** implementation specific */
  protected abstract void doOpen();
  /** implementation specific */
  protected abstract void doStart();
  /** implementation specific */
  protected abstract void doStop();
  /** implementation specific */
  protected abstract void applySettings(TimedFlag networkSettings);
  /** implementation specific */
  protected abstract void applyProperties(Completable mprops);

  // -------------------------------------
  // Events interface
  // -------------------------------------

  public void addListener(SourceListener listener) {
    listeners.add(listener);
  }

  public void removeListener(SourceListener listener) {
    listeners.removeIdentity(listener);
  }

  // -------------------------------------
  // Events trapping
  // -------------------------------------

	public void fireIniting() {
		try {
			// The size is read on every pass, so the loop follows the list as it stands at each
			// step.
			for (int i = 0; i < listeners.size(); i++) {
				// The cast relies on every entry being a SourceListener, which holds because
				// addListener only accepts that type.
				SourceListener listener = (SourceListener)listeners.get(i);
				// Null entries are skipped instead of failing the whole round.
				if (listener != null) {
					listener.onIniting();
				}
			}
		}
		catch(Throwable e) {
			// The report text names the event, so a failed round can be traced to it.
			ErrorReporter.report(e, getClass(), "API - fire event initing");
		}
	}

	/**
	 * Same pattern as fireIniting, and likewise for every fire method below; only the callback
	 * called and the report text differ.
	 */
	public void fireInited() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onInited();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event inited");
		}
	}

	public void fireSkipping() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onSkipping();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event skipping");
		}
	}

	public void fireSkipped() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onSkipped();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event skipped");
		}
	}

	public void fireReloading() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onReloading();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event reloading");
		}
	}

	public void fireReloaded() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onReloaded();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event reloaded");
		}
	}

	public void fireSynching() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onSynching();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event synching");
		}
	}

	public void fireSynched() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onSynched();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event synched");
		}
	}

	public void fireClearing() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onClearing();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event clearing");
		}
	}

	/**
	 * Last of the ten fire methods. A new event needs its own method of this form and a matching
	 * SourceListener callback.
	 */
	public void fireCleared() {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				SourceListener listener = (SourceListener)listeners.get(i);
				if (listener != null) {
					listener.onCleared();
				}
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "API - fire event cleared");
		}
	}
}
