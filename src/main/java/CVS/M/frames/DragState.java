/*
 * Holds where a resize drag began: the frame bounds and the screen point at the press. It also
 * keeps a FrameStatus snapshot of the desktop, which is compared with the state at release to
 * build the undo step.
 */
package CVS.M.frames;

import CVS.workspace.FrameStatus;

import java.awt.Rectangle;

class DragState{

	private Rectangle bounds;
	private int startScreenX;
	private int startScreenY;
	private FrameStatus snapshot;
	
	public DragState(FrameResizer parent,int x,int y,int width,int height,int screenX,int screenY,FrameStatus snapshot){

		super();
		bounds=new Rectangle(x,y,width,height);
		this.startScreenX=screenX;
		this.startScreenY=screenY;
		this.snapshot=snapshot;
	}
	
	public int getX(){
		return bounds.x;
	}
	
	public int getY(){
		return bounds.y;
	}
	
	public int getWidth(){
		return bounds.width;
	}
	
	public int getHeight(){
		return bounds.height;
	}
	
	public int getStartScreenX(){
		return startScreenX;
	}
	
	public int getStartScreenY(){
		return startScreenY;
	}
	
	
	public FrameStatus getSnapshot(){
		return snapshot;
	}
}
