/*
 * Transparent panel over a ContentFrame that watches global AWT mouse events to resize the frame
 * from its borders, and that can show one GlassOverlay. Without a drag, eventDispatched maps the
 * pointer to a border direction and sets the matching cursor. On a press it blocks the
 * UndoManager, snapshots the desktop and stores a DragState. During the drag it sets the frame
 * bounds from the start bounds plus the screen delta. On release it unblocks undo and adds an
 * undoable if the layout changed. FrameDockListeners hear the start, each drag step and the end.
 * While a blocking overlay is attached, resizing is skipped.
 */
package CVS.M.frames;

import CVS.ComponentsV2.ComponentPanel;
import CVS.M.b.mouse.GlassOverlay;
import CVS.M.b.mouse.MouseForwarder;
import CVS.workspace.ColorTarget;
import CVS.M.undo.ResizeInternalFramesAction;
import CVS.workspace.ContentFrame;
import CVS.workspace.Direction2;
import CVS.workspace.FrameDockListener;
import CVS.workspace.FrameStatus;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceDesktop;
import CVS.collections.ObjectList;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class FrameResizer extends ComponentPanel implements AWTEventListener{


	private ContentFrame frame;
	private int borderWidth;
	/**
	 * Null while the pointer is off the borders; kept unchanged for the whole drag.
	 */
	private Direction2 resizeDirection=null;
	private boolean hovering=false;
	private boolean resizeEnabled=true;
	private ObjectList listeners;//FrameDockListener
	/**
	 * Whether the last press was consumed on a border; a later release on the border is consumed
	 * only if this is true.
	 */
	private boolean pressOnBorder;
	/**
	 * Non-null only between a border press and its release.
	 */
	private DragState dragState;
	private GlassOverlay glass;
	private MouseForwarder glassLink;

	public FrameResizer(ContentFrame frame, int borderWidth){
		super();

			setOpaque(false);
			this.frame = frame;
			this.borderWidth=borderWidth;

			listeners=new ObjectList(1);


			pressOnBorder=false;

	}


	public void dispose(){

		if(canClose()) return;

		listeners.release();
		frame=null;

		super.dispose();
	}



	/**
	 * Top and bottom strips are tested before the side strips, and corners are returned only when
	 * the desktop is not docking. Example with borderWidth 5 on a 300 by 200 panel: point 290,3
	 * gives NORTH_EAST when undocked (290 >= 285) and NORTH when docking.
	 */
	private Direction2 getResizeDirection(int x, int y) {

		boolean unconstraint=!((WorkspaceDesktop)frame.getDesktopPane()).isDocking();

		// Corner zones reach 15 pixels along each edge, beyond the border strip when borderWidth
		// is smaller.
		int sideSensibility=15;

		int width2 = getWidth();

		int height2 = getHeight();

		if (y <= borderWidth) {
			if (unconstraint) {
				if (x <= sideSensibility)
					return Direction2.NORTH_WEST;
				else if (x >= width2-sideSensibility)
					return Direction2.NORTH_EAST;
			}
			return Direction2.NORTH;
		} else if (y >= height2- borderWidth) {
			if (unconstraint) {
				if (x <= sideSensibility)
					return Direction2.SOUTH_WEST;
				else if (x >= width2-sideSensibility)
					return Direction2.SOUTH_EAST;
			}
			return Direction2.SOUTH;
		} else if (x <=  borderWidth) {
			if (unconstraint) {
				if (y <= sideSensibility)
					return Direction2.NORTH_WEST;
				else if (y >= height2-sideSensibility)
					return Direction2.SOUTH_WEST;
			}
			return Direction2.WEST;
		} else if (x >= width2- borderWidth) {
			if (unconstraint) {
				if (y <= sideSensibility)
					return Direction2.NORTH_EAST;
				else if (y >= height2-sideSensibility)
					return Direction2.SOUTH_EAST;
			}
			return Direction2.EAST;
		} else {
			return null;
		}

	}
	

	public void setResizeEnabled(boolean b) {
		resizeEnabled=b;

	}

	public void eventDispatched(AWTEvent event) {

		// Events are ignored unless the frame is in the FORE layer, resizing is enabled, the event
		// comes from inside the frame and no blocking overlay is attached.
		if(frame==null||frame.getGroundLayer()!=ColorTarget.FORE) return;

		if(!resizeEnabled) return;

		if(event instanceof MouseEvent){

			MouseEvent ev = (MouseEvent)event;

			if(!SwingUtilities.isDescendingFrom(ev.getComponent(),frame)) return;

			if(glassLink!=null) return;

			boolean consumed=false;


			// Converted into the glass pane's space so border tests use frame-relative positions.
			MouseEvent vev=SwingUtilities.convertMouseEvent(ev.getComponent(), ev, frame.getGlassPane());

			int x = vev.getX();
			int y = vev.getY();

			Insets insets=frame.getInsets();
			// During a drag, each event from inside the frame is consumed, whatever its type.
			if(dragState!=null){
				((MouseEvent)event).consume();
				if(vev.getID()==MouseEvent.MOUSE_DRAGGED){

						// Deltas use screen coordinates, which do not shift as the frame moves
						// under the pointer. Example: press at screen 500,400 on a frame at 100,50
						// sized 300 by 200, then drag NORTH_WEST to 480,390: the bounds become
						// 80,40,320,210.
						int deltaX = vev.getXOnScreen()-dragState.getStartScreenX();
						int deltaY = vev.getYOnScreen()-dragState.getStartScreenY();

						if(resizeDirection==Direction2.NORTH){
							frame.setBounds(dragState.getX(),dragState.getY()+deltaY,
									dragState.getWidth(),dragState.getHeight()-deltaY);



						}
						else if(resizeDirection==Direction2.WEST){

							frame.setBounds(dragState.getX()+deltaX,dragState.getY(),
									dragState.getWidth()-deltaX,dragState.getHeight());

						}
						else if(resizeDirection==Direction2.SOUTH){


							frame.setBounds(dragState.getX(),dragState.getY(),
									dragState.getWidth(),dragState.getHeight()+deltaY);



						}
						else if(resizeDirection==Direction2.EAST){


							frame.setBounds(dragState.getX(),dragState.getY(),
									dragState.getWidth()+deltaX,dragState.getHeight());


						}
						else if(resizeDirection==Direction2.NORTH_WEST){


							frame.setBounds(dragState.getX()+deltaX,dragState.getY()+deltaY,
									dragState.getWidth()-deltaX,dragState.getHeight()-deltaY);



						}
						else if(resizeDirection==Direction2.NORTH_EAST){


							frame.setBounds(dragState.getX(),dragState.getY()+deltaY,
									dragState.getWidth()+deltaX,dragState.getHeight()-deltaY);

						}
						else if(resizeDirection==Direction2.SOUTH_WEST){


							frame.setBounds(dragState.getX()+deltaX,dragState.getY(),
									dragState.getWidth()-deltaX,dragState.getHeight()+deltaY);

						}
						else if(resizeDirection==Direction2.SOUTH_EAST){


							frame.setBounds(dragState.getX(),dragState.getY(),
									dragState.getWidth()+deltaX,dragState.getHeight()+deltaY);
						}


						repaint();

						fireResizing(resizeDirection,deltaX,deltaY);
					}
					// Release ends the drag: listeners are told, the cursor is reset, auto-arrange
					// is turned off and undo is unblocked before the undoable is added.
					if(vev.getID()==MouseEvent.MOUSE_RELEASED){

						fireResizeEnd(resizeDirection);

						resizeDirection=null;

						hovering=false;
						setCursor(Cursor.getDefaultCursor());

						repaint();

						frame.setAutoArrange(false);

						UndoManager.ensureInstance().unblock();

						FrameStatus beforeCapture=dragState.getSnapshot();

						FrameStatus afterCapture=new FrameStatus((WorkspaceDesktop)frame.getDesktopPane());

						// An unchanged layout adds no undo step and both snapshots are released;
						// otherwise they are passed into the two actions.
						if(!beforeCapture.equals(afterCapture)){

							ResizeInternalFramesAction before =new  ResizeInternalFramesAction(beforeCapture);

							ResizeInternalFramesAction after =new ResizeInternalFramesAction(afterCapture);

							UndoManager.ensureInstance().addUndoable(before, after);
						}
						else{
							beforeCapture.release();
							afterCapture.release();
						}

						dragState=null;

					}

			}
			else{
				// The hit zone spans the border strip plus the frame insets, e.g. x from
				// -insets.left up to borderWidth on the left side.
				if((x>=-insets.left&&
						x<=borderWidth)||
						(x>=getWidth()-borderWidth&&
						x<getWidth()+insets.right)||
						(y>=-insets.top&&
						y<=borderWidth)||
						(y>=getHeight()-borderWidth&&
						y<getHeight()+insets.bottom)
						){

					// Enter, exit and drag events pass through; other border events are consumed,
					// except a release whose press was not on the border.
					if(vev.getID()!=MouseEvent.MOUSE_ENTERED&&
					
					   vev.getID()!=MouseEvent.MOUSE_EXITED &&

					   vev.getID()!=MouseEvent.MOUSE_DRAGGED)      {

						if(vev.getID()==MouseEvent.MOUSE_RELEASED){

							if(pressOnBorder){
								((MouseEvent)event).consume();
							}

						}
						else{
							((MouseEvent)event).consume();
						}
						consumed=true;

					}

					// The cursor changes only when the direction changes, not on every event
					// within one zone.
					hovering=true;

					Direction2 nextDirection =getResizeDirection(x,y);

					if(nextDirection!=resizeDirection){//update direction
						resizeDirection=nextDirection;

						if(resizeDirection==Direction2.EAST){
							setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.WEST){
							setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.NORTH){
							setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.SOUTH){
							setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.NORTH_EAST){
							setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.NORTH_WEST){
							setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.SOUTH_EAST){
							setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
						}
						else if(resizeDirection==Direction2.SOUTH_WEST){
							setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
						}
					}

					// The block() here pairs with unblock() at release, and the snapshot is
					// compared with the layout at that point.
					if(vev.getID()==MouseEvent.MOUSE_PRESSED){//begin draging

						UndoManager.ensureInstance().block();

						FrameStatus snapshot =new FrameStatus((WorkspaceDesktop)frame.getDesktopPane());

						dragState =new DragState(this, frame.getX(),frame.getY(),frame.getWidth(),frame.getHeight(),vev.getXOnScreen(),vev.getYOnScreen(),snapshot);

						fireResizeStart(resizeDirection);
					}
				}    
				else{

					// Leaving the border clears the direction and cursor once, tracked by
					// hovering.
					if(hovering){//reset cursor change
						resizeDirection=null;

						hovering=false;
						setCursor(Cursor.getDefaultCursor());
					}
				}

			}

			// Any press updates pressOnBorder, so the next release knows whether its press was
			// consumed.
			if(vev.getID()== MouseEvent.MOUSE_PRESSED)  pressOnBorder=consumed;

		}

	}


	/**
	 * With no mouse listeners and the default cursor the panel reports no hit, so Swing targets
	 * the components beneath it.
	 */
	public boolean contains(int x, int y) {
		if(getMouseListeners().length==0&&
				getMouseMotionListeners().length==0&&
				getMouseWheelListeners().length==0
				&&getCursor()==Cursor.getDefaultCursor()){
			return false;
		}
		else{
			return super.contains(x,y);
		}
	}


	@Override
	protected void onRightClick(){
		super.onRightClick();
		
		if(glass!=null){
			glass.setArea(0,0,getWidth(),getHeight());
		}

	}


	@Override
	protected void onFirstPaint(){
		super.onFirstPaint();
		
		if(glass!=null){
			glass.setArea(0,0,getWidth(),getHeight());
		}
	}


	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		if(glass!=null){
			glass.paintOverlay(g);
		}

	}

	/**
	 * Replaces any current overlay and sizes it to the whole panel; a blocking one gets a
	 * MouseForwarder in glassLink, which also turns off border resizing in eventDispatched.
	 */
	public void attachGlass(GlassOverlay glassOverlay){
		if(glassOverlay==null) return;
		glass=glassOverlay;
		
		if(glassOverlay.isBlocking()){
			glassLink=new MouseForwarder(this, glassOverlay);
		}
		
		if(glassOverlay!=null){
			glassOverlay.setArea(0,0,getWidth(),getHeight());
		}
		
		repaint();
	}

	/**
	 * Only the overlay currently attached is removed; any other argument is ignored.
	 */
	public void detachGlass(GlassOverlay glassOverlay){
		if(glass==glassOverlay){
			
			if(glassOverlay.isBlocking()){
				if(glassLink!=null){
					glassLink.release();
					glassLink=null;
				}
			}
			glass=null;
			repaint();
		}
	}
	
	
	public void addListener(FrameDockListener l) {
		listeners.add(l);

	}

	public void removeListener(FrameDockListener l) {
		listeners.removeIdentity(l);	
	}


	private void fireResizeStart(Direction2 dir) {

		for(int i=0;i<listeners.size();i++){
			FrameDockListener fl = (FrameDockListener)listeners.get(i);
			fl.frameResizeStarted(frame, dir);
		}
	}
	
	private void fireResizeEnd(Direction2 dir) {
		
		for(int i=0;i<listeners.size();i++){
			FrameDockListener fl = (FrameDockListener)listeners.get(i);
			fl.frameResizeEnded(frame,  dir);
		}
	}

	private void fireResizing(Direction2 dir,int deltaX,int deltaY) {

		for(int i=0;i<listeners.size();i++){
			FrameDockListener fl = (FrameDockListener)listeners.get(i);
			fl.frameResizing(frame,  dir,deltaX,deltaY);
		}
	}

}
