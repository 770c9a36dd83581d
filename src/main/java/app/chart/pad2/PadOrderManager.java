/*
 * Keeps an ordered list of pads, one per hit target, and routes painting and pointer events
 * through it. Painting walks the list from the start so later pads draw on top, while input walks
 * it from the end so the topmost pad gets the first chance. A pad that takes a press, click or
 * double click is moved to the end. A pad that handles a press captures later drags until
 * releasePressed, and hover tracking keeps one active pad that gets an exit when another takes
 * over.
 */
package app.chart.pad2;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartBox;
import CVS.chart.AbstractChartRenderer;
import CVS.chart.BaseChartBox;
import CVS.chart.HitTester;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.q.c.layout.Layer;
import CVS.util.ErrorReporter;

import java.awt.Graphics;

public class PadOrderManager extends LifecycleObject implements PadTargetResolver {

	/**
	 * Z-order of the pads; the last element is the front-most.
	 */
	private final ObjectList orderedPads;
	/**
	 * Pad that last took a hover; it gets handleExit when another pad or none takes over.
	 */
	private Pad activePad;
	/**
	 * Pad that handled the last press; it receives every drag, wherever it happens, until
	 * releasePressed.
	 */
	private Pad pressedPad;

	public PadOrderManager() {
		orderedPads = new ObjectList(8);
	}


	@Override
	public void release(){
		if (isReleased2()) return;

		orderedPads.release();

		activePad = null;
		pressedPad = null;

		super.release();
	}

	/**
	 * Picks the pad type from the target's class in this order, so a target matching several gets
	 * the first; the hit and paint filters reach only ChartPad2, and other target types yield
	 * null.
	 */
	private Pad createPad(HitTester target, PadListener listener,
			PadHitTester arePads, PadPaintFilter padPaintFilter)
	{
		if (target instanceof AbstractChartBox)
		{
			return new ChartPad2((AbstractChartBox) target, target, listener, arePads, padPaintFilter);
		}
		else if (target instanceof AbstractChartRenderer)
		{
			return new ChartPad((AbstractChartRenderer) target, target, listener);
		}
		else if (target instanceof Layer)
		{
			return new ElementPad((Layer) target, target, listener);
		}
		else
		{
			return null;
		}
	}

	private Pad findPad(HitTester target)	{

		// Matches the pad's target by identity; there is at most one pad per target since addPad
		// refuses duplicates.
		for (int i = 0; i < orderedPads.size(); i ++)
			if (((Pad) orderedPads.get(i)).getTarget() == target)
				return (Pad) orderedPads.get(i);

		return null;

	}

	private void switchActive(Pad pad, int x, int y){

		// An exit is sent only when the active pad actually changes, so repeated hovers over the
		// same pad stay silent.
		if (activePad != null && activePad != pad)
			activePad.handleExit(x, y);

		activePad = pad;
	}

	private HitTester targetOf(Pad pad){
		return pad == null ? null : pad.getView();
	}


	//====================== API ======================//

	public void addPad(HitTester target, PadListener listener,
			PadHitTester padsFilter, PadPaintFilter padPaintFilter)	{

		// Null and already registered targets are ignored, keeping one pad per target.
		if (target == null || hasPad(target))
			return;

		Pad pad = createPad(target, listener, padsFilter, padPaintFilter);

		// Targets createPad cannot wrap are dropped without error.
		if (pad != null)
			orderedPads.add(pad);
	}

    public void addPad(HitTester target, PadListener listener, PadHitTester panesFilter){
        addPad(target, listener, panesFilter, null);
    }

    public void addPad(Layer element, PadListener listener) {
        if (!(element instanceof HitTester))
            return;


        addPad(((HitTester) element), listener, null, null);
    }

	public void addPad(BaseChartBox box, PadHitTester panesFilter) {
        addPad(box, panesFilter, null);
    }

	/**
	 * Boxes that are not hit targets are ignored; box pads get no PadListener.
	 */
	public void addPad(BaseChartBox box, PadHitTester panesFilter,PadPaintFilter padPaintFilter) {
        if (!(box instanceof HitTester))
            return;

        addPad((HitTester)box, null, panesFilter, padPaintFilter);
    }

	public void removePad(HitTester target)	{

		Pad pad = findPad(target);

		if (pad == null)
			return;

		orderedPads.removeIdentity(pad);

		// Stale references are cleared so a removed pad gets no later hover exit or captured drag.
		if (activePad == pad)
			activePad = null;

		if (pressedPad == pad)
			pressedPad = null;

	}

	public void removePad(BaseChartBox box) {


        if (!(box instanceof HitTester))
        	return;

        removePad((HitTester) box);
    }

	public void removePad(Layer element){

        if (!(element instanceof HitTester))
        	return;

        removePad((HitTester) element);
    }


    public boolean hasPad(HitTester target){
    	return findPad(target) != null;
    }

	@Override
	public boolean accepts(BaseChartBox box) {
		if(!(box instanceof HitTester))
			return false;
		return hasPad((HitTester) box);
	}

	@Override
	public boolean accepts(Layer layer) {
		if(!(layer instanceof HitTester))
			return false;
		else
			return hasPad((HitTester) layer);
	}

	public void bringToFront(HitTester target){

		Pad pad = findPad(target);

		// Unknown or already front-most targets leave the order as is.
		if (pad == null || pad == orderedPads.last())
			return;

		// Moving the pad to the end makes it paint last and receive input first.
		orderedPads.removeIdentity(pad);
		orderedPads.add(pad);
	}

	public void paint(Graphics g, InteractionMode interactionMode){

		Pad pad;

		ObjectListView viewPads = orderedPads.getView();

		for (int i = 0; i < viewPads.size(); i ++){

			pad = ((Pad) viewPads.get(i));

			// Each pad is guarded on its own, so a failing paint is reported and the remaining
			// pads still draw.
			try {
				if(pad.isCapturable() && pad.acceptsPaint(interactionMode))
					pad.paint(g, interactionMode);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "PadOrderManager.paint");
			}
		}
	}

	public boolean pressAt(int x, int y) {

		ObjectListView orderedPadsView;
		Pad pad;
		boolean pressed;
		boolean result;

		orderedPadsView = orderedPads.getView();

		// Walks from front to back; a pad takes the press if it handled it or the point hits it,
		// and the search stops there.
		for (int i = orderedPadsView.size() - 1; i >= 0; i --){

			pad = (Pad) orderedPadsView.get(i);

			pressed = pad.handlePress(x, y);
			result = pressed;

			if (!result)
				result = pad.hitTest(x, y);

			if (result){
				// only a pad that handled the press receives the following drag and release
				if (pressed)
					pressedPad = pad;
				// The list is reordered only right before returning, so the loop never continues
				// over the changed order.
				bringToFront(targetOf(pad));
				return true;
			}
		}

		return false;
	}

	public boolean clickAt(int x, int y) {

		ObjectListView orderedPadsView;
		Pad pad;
		boolean result;

		orderedPadsView = orderedPads.getView();

		for (int i = orderedPadsView.size() - 1; i >= 0; i--){

			pad = (Pad) orderedPadsView.get(i);

			// The point goes to each pad's handleRightClick from front to back, falling back to a
			// hit test, with the same stop-and-raise rule as pressAt.
			result = pad.handleRightClick(x, y);

			if (!result)
				result = pad.hitTest(x, y);

			if(result){
				bringToFront(targetOf(pad));
				return true;
			}
		}

		return false;
	}

	public boolean doubleClickAt(int x, int y){

		ObjectListView orderedPadsView;
		Pad pad;
		boolean result;

		orderedPadsView = orderedPads.getView();

		for (int i = orderedPadsView.size() - 1; i >= 0; i--){

			pad = (Pad) orderedPadsView.get(i);

			// Same loop as clickAt, but asking each pad's handleLeftClick.
			result = pad.handleLeftClick(x, y);

			if (!result)
				result = pad.hitTest(x, y);

			if(result){
				bringToFront(targetOf(pad));
				return true;
			}
		}

		return false;
	}

	public boolean moveAt(int x, int y) {

		ObjectListView orderedPadsView;
		Pad pad;

		boolean result = false;

		orderedPadsView = orderedPads.getView();

		for (int i = orderedPadsView.size() - 1; i >= 0; i--){
			pad = (Pad) orderedPadsView.get(i);

			// The first pad whose handleDoubleClick returns true ends the walk; nothing is
			// reordered here.
			result = pad.handleDoubleClick(x, y);

			if (result)
				break;
		}

		return result;
	}

	public boolean hoverAt(int x, int y) {

		ObjectListView orderedPadsView;
		Pad pad;

		orderedPadsView = orderedPads.getView();

		for (int i = orderedPadsView.size() - 1; i >= 0; i--){

			pad = (Pad) orderedPadsView.get(i);

			// The front-most pad that takes the move becomes active; if none does, the previous
			// active pad gets an exit and none stays active.
			if(pad.handleMove(x, y)){
				switchActive(pad, x, y);
				return true;
			}
		}

		switchActive(null, x, y);

		return false;
	}

	public boolean dragAt(int x, int y) {

		ObjectListView pads;
		Pad pad;
		boolean result;

		// A captured pad gets the drag even outside its area, and no other pad is asked.
		if (pressedPad != null){
			pressedPad.handleDragCaptured(x, y);
			return true;
		}

		pads = orderedPads.getView();

		for (int i = pads.size() - 1; i >= 0; i--){

			pad = (Pad) pads.get(i);

			result = pad.handleDrag(x, y);

			if (result)
				return true;
		}
		return false;
	}

	public boolean releasePressed(int x, int y){

		Pad releasePad;

		if (pressedPad == null)
			return false;

		// Capture is cleared before the handler runs, so it ends even if handleRelease throws.
		releasePad = pressedPad;
		pressedPad = null;

		return releasePad.handleRelease(x, y);
	}

	public boolean handleWheel(int x, int y, int notches) {

		ObjectListView orderedPadsView;
		Pad pad;

		orderedPadsView = orderedPads.getView();

		for (int i = orderedPadsView.size() - 1; i >= 0; i--){

			pad = (Pad) orderedPadsView.get(i);

			// Null entries are skipped; the first pad that consumes the wheel stops the walk.
			if (pad != null && pad.handleWheel(x, y, notches)){
				return true;
			}
		}

		return false;
	}

	public void resetPads(int x, int y){

		ObjectListView pads;
		Pad pad;

		pads = orderedPads.getView();

		// Every pad gets an exit, front first, and the active pad is forgotten, but a pressed pad
		// keeps its capture.
		for(int i = pads.size() - 1; i >= 0; i --){

			pad = (Pad) pads.get(i);

			if(pad != null)
				pad.handleExit(x, y);
		}

		activePad = null;
	}
}
