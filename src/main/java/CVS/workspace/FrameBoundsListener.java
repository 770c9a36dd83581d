/*
 * Keeps the frame at or above its minimum size and records user resizes and moves as undoable
 * steps. Each handler compares the wrapper's current frame bounds with its last recorded bounds.
 * It skips full-screen, restored, unchanged and non-normal states. On a real change it pushes a
 * backward and forward FrameResizeAction pair to the UndoManager and stores the new bounds as the
 * last ones. Showing the frame copies its bounds into the wrapper.
 */
package CVS.workspace;

import CVS.M.undo.FrameResizeAction;
import CVS.M.undo.FrameWrapper;
import CVS.M.undo.WindowState;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FrameBoundsListener extends ComponentAdapter {

	private FrameWrapper layout;
	final WorkspacesFrame frame;
	
	public FrameBoundsListener(WorkspacesFrame frame, FrameWrapper layout) {
		this.frame=frame;
		this.layout=layout;
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		layout.setBounds(frame.getBounds());  
	}
	
	/**
     * Invoked when the frame is resized.
     */
	@Override
    public void componentResized(ComponentEvent e) {
    	int minWidth=frame.minSizeManager.getMinWidth();
		int minHeight=frame.minSizeManager.getMinHeight();
		// Example: with a minimum of 800x600, a resize to 700x650 is corrected to 800x650.
		if(frame.getWidth()<minWidth||frame.getHeight()<minHeight){
			int width=frame.getWidth();
			int height=frame.getHeight();
			if(width<minWidth){
				width=minWidth;
			}
			if(height<minHeight){
				height=minHeight;
			}
			frame.setSize(width,height);
		}
		
    	Rectangle currentBounds=layout.getFrameBounds();
    	
    	Rectangle oldBounds=layout.getLastBounds();
    	// A change into or out of full screen is not recorded.
    	if(layout.fillsScreen(currentBounds)){
    		return;
    	}
    	if(layout.fillsScreen(oldBounds)){
    		return;
    	}
    	Rectangle restore=layout.getRestoredBounds();
		// A change with no restored bounds, or one that returns to them, is not recorded.
		if(restore==null||restore.equals(currentBounds)){
			return;
		}
		if(oldBounds!=null&&oldBounds.equals(currentBounds)){
			return;
		}
		WindowState state=layout.getState();
		if(state!=WindowState.NORMAL){
			return;
		}
    	//must be resized
    	FrameResizeAction backward=new FrameResizeAction(layout,oldBounds);
    	FrameResizeAction forward=new FrameResizeAction(layout,currentBounds);
    	UndoManager.ensureInstance().addUndoable(backward, forward);
    	// Later events then compare against this change rather than the earlier one.
    	layout.setLastBounds(currentBounds);
    	
    }

	/**
     * Invoked when the frame is moved.
     */
	@Override
    public void componentMoved(ComponentEvent e) {
		Rectangle currentBounds=layout.getFrameBounds();
		Rectangle oldBounds=layout.getLastBounds();
		// A change of width or height is left to componentResized, so only pure moves are recorded
		// here.
		if(currentBounds.width!=oldBounds.width){
			return;
		}
		if(currentBounds.height!=oldBounds.height){
			return;
		}
		if(layout.fillsScreen(currentBounds)){
    		return;
    	}
    	if(layout.fillsScreen(oldBounds)){
    		return;
    	}
		Rectangle restore=layout.getRestoredBounds();
		if(restore==null||restore.equals(currentBounds)){
			return;
		}
		if(oldBounds!=null&&oldBounds.equals(currentBounds)){
			return;
		}
		Rectangle bounds=layout.getScreenBounds();
		// A move to or beyond the screen's top-left corner is not recorded.
		boolean toLeftAndTop=
				currentBounds.x<=bounds.x&&
				currentBounds.y<=bounds.y;
		if(toLeftAndTop){
			return;
		}
		//must be repositioned
    	FrameResizeAction backward=new FrameResizeAction(layout,oldBounds);
    	FrameResizeAction forward=new FrameResizeAction(layout,currentBounds);
    	UndoManager.ensureInstance().addUndoable(backward, forward);
    	layout.setLastBounds(currentBounds);
    	
    }

}
