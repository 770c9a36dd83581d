package CVS.util;

import java.awt.Rectangle;

import javax.swing.JComponent;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.test.InstanceMonitor;

/**
 * Limits the number and frequency of repainting on a {@link JComponent}.
 * <p>
 * The class uses an internal timer to ensure that repaint requests are handled
 * as a sequential list that is flushed repeatedly at a given interval.
 * The size of these lists is also limited to avoid the possibility of memory overuse.
 */
public class RepaintThrottle extends LifecycleObject {

	/** Maximum number of regions that are stored simultaneously.<br>
	 * If that number is reached, a single region covering the entire component is used instead. */
	private static final int MAX_REGIONS = 20;
	/** Maximum number of regions that are stored until the next flush.<br>
	 * If that number is reached, a single region covering the entire component is used instead. */
	private static final int MAX_PENDING_REGIONS = 500;

	/** The component being managed. */
	private JComponent component;
	/** List of rectangles to be the subject of region-specific repainting. */
	private ObjectList repaintRegions;
	/** List of pending rectangles, accumulated until the next flush. */
	private ObjectList pendingRegions;
	/** List of queued rectangles, used temporarily inside the flush routine to avoid concurrent modification (and therefore locking). */
	private ObjectList queuedRegions;
	/** The active timer performing the flush routine. */
	private FlushTask flushTask;
	
	
	/**
	 * Default constructor.
	 * @param component The component whose repaint is to be managed. Cannot be null.
	 * @param flushInterval The time interval between two successive flushes. Cannot be less than {@code 1}.
	 */
	public RepaintThrottle(JComponent component, long flushInterval) {
		// Paired with onInstanceReleased in finalize, so the monitor can count live instances.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		this.component = component;
		this.repaintRegions = new ObjectList(MAX_REGIONS);
		this.pendingRegions = new ObjectList(MAX_PENDING_REGIONS);
		this.queuedRegions = new ObjectList(MAX_PENDING_REGIONS);
		// Create and start the flush timer
		this.flushTask = new FlushTask(this);
		// The first flush runs after one interval, then once every interval until release cancels
		// the task.
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(flushTask, flushInterval, flushInterval);
	}
	
	@Override
	public void release() {
		// Repeated release calls are ignored.
		if (isReleased2()) return;
		// Cancelled first so that no further flush is scheduled once the lists are released.
		this.flushTask.cancelSafely();
		this.repaintRegions.release();
		this.pendingRegions.release();
		this.queuedRegions.release();
		this.component = null;
		super.release();
	}
	
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}
	
	
	// PUBLIC METHODS

	/**
	 * Notify that a single region of the dispatched component has to be repainted.
	 * The region is added to the list of pending repaint areas, its actual repaint
	 * being deferred until the next window flush.
	 */
	public void addRegion(Rectangle region) {
		synchronized (this) {
			// Once the cap is reached, further regions are dropped. The next flush sees a full
			// list and repaints the whole component, so no request goes unpainted.
			if (this.pendingRegions.size() < MAX_PENDING_REGIONS) {
				this.pendingRegions.add(region);
			}
		}
	}

	
	// PRIVATE METHODS
	
	/**
	 * Process the pending list of repaint regions in order to reduce its size
	 * as much as is reasonably possible without sacrificing its effectiveness.
	 */
	final void flush() {
		// Do not repaint if the container is not visible
		JComponent component = this.component;
		// While the component is hidden, pending regions stay queued and are handled on a later
		// tick once it is shown.
		if (component == null || !component.isShowing()) return;
		if (isReleased2()) return;
		
		boolean fullRepaint = false;
		
		// Move pending regions into local repaint list
		synchronized (this) {
			// A full pending list means some requests may have been dropped, so only a full
			// repaint covers them all.
			if (this.pendingRegions.size() >= MAX_PENDING_REGIONS) {
				// Full repaint required
				fullRepaint = true;
			} else {
				// Copy the pending repaint requests to our local queued list
				// NOTE: It would be better to swap the references to both lists instead, but this would be more risky
				this.queuedRegions.addRange(this.pendingRegions.asRange());
			}
			// Remove all entries from the pending list
			this.pendingRegions.clear();
		}

		// Add all new regions to the repaint list
		if (this.queuedRegions.size() > 0) {
			// Runs outside the lock. Only flush touches queuedRegions, so addRegion can keep
			// filling pendingRegions meanwhile.
			for (int q=0; q<this.queuedRegions.size(); q++) {
				Rectangle r = (Rectangle)this.queuedRegions.get(q);
				
				// Disregard empty rectangles
				if ((r.width == 0) && (r.height == 0)) continue;

				// Determine whether this repaint region is a subset of another one
				boolean isSubset = false;
				// Only containment by a region already listed is checked. A larger new region does
				// not remove smaller ones added before it.
				for (int i=0; i<this.repaintRegions.size(); i++) {
					Rectangle r2 = (Rectangle)this.repaintRegions.get(i);
					if (r2.contains(r)) {
						isSubset = true;
						break;
					}
				}
				if (!isSubset) {
					// Append the new rectangle, the list keeps the
					// appearance order of each region
					this.repaintRegions.add(r);
					// If too many repaint regions are present, use a single global repaint instead
					if (this.repaintRegions.size() >= MAX_REGIONS) {
						// For example, the 20th distinct region reaches MAX_REGIONS. The remaining
						// queued regions are skipped because the whole component is repainted.
						fullRepaint = true;
						break;
					}
				}
			}
			// Cleared even after an early break, so skipped regions are not carried into the next
			// flush.
			this.queuedRegions.clear();
		}
		
		// If full repaint is in order, do so
		if (fullRepaint) {
			component.repaint();
		} else {
			// Repaint all the requested regions
			for (int i=0; i<this.repaintRegions.size(); i++) {
				// Regions are repainted in the order they were first added.
				component.repaint((Rectangle)this.repaintRegions.get(i));
			}
		}

		// Clear repaint regions
		repaintRegions.clear();
	}

}
