/*
 * Plain translucent gray cover for a workspace frame that draws nothing else and consumes each
 * mouse event given to it. The constructor attaches it to the frame's glass component, a
 * FrameResizer for frame type "internal" or a GlassOverlayPanel for "external". That component
 * sizes it through setArea and calls paintOverlay when painting. release detaches it from the same
 * component and only then clears host.
 */
package CVS.M.b.mouse;

import CVS.LifecycleObject;
import CVS.M.frames.FrameResizer;
import CVS.M.frames.GlassOverlayPanel;
import CVS.util.ErrorReporter;
import CVS.workspace.WorkspaceFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class NeutralFrameOverlay extends LifecycleObject implements GlassOverlay{

	private WorkspaceFrame host;
	private Rectangle bounds;
	private Composite composite;

	public NeutralFrameOverlay(WorkspaceFrame host){

		super();
		this.host=host;

		bounds=new Rectangle();
		composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);

		// Errors, including a glass component of another class, are reported instead of thrown.
		try{
			if(host.getFrameType()=="internal"){
				FrameResizer resizer=(FrameResizer) host.getGlassComponent();
				if(resizer!=null){
					resizer.attachGlass(this);
				}
			}
			else if(host.getFrameType()=="external"){
				GlassOverlayPanel viewport=(GlassOverlayPanel) host.getGlassComponent();
				if(viewport!=null){
					viewport.attachGlass(this);
				}
			}
		}
		catch(Throwable e){
			ErrorReporter.report(e,getClass(),"install stained glass to neutral frame");
		}
	}


	public void release(){
		if(isReleased2()) return;

		try{
			if(host.getFrameType()=="internal"){
				FrameResizer resizer=(FrameResizer) host.getGlassComponent();
				if(resizer!=null){
					resizer.detachGlass(this);
				}
			}
			else if(host.getFrameType()=="external"){
				GlassOverlayPanel viewport=(GlassOverlayPanel) host.getGlassComponent();
				if(viewport!=null){
					viewport.detachGlass(this);
				}
			}
		}
		catch(Throwable e){
			ErrorReporter.report(e,getClass(),"uninstall stained glass to neutral frame");
		}

		host=null;
		super.release();
	}


	public boolean isBlocking(){
		return true;
	}


	public void handleMouse(MouseEvent e){
		// The event is consumed and nothing else is done.
		e.consume();
	}

	public void paintOverlay(Graphics g){

		Graphics2D g2=(Graphics2D)g;
		Composite oldComposite=g2.getComposite();

		g2.setComposite(composite);
		g2.setPaint(Color.LIGHT_GRAY);
		g2.fill(bounds);
		// Restoring the old composite keeps later painting on the same Graphics opaque.
		g2.setComposite(oldComposite);
	}

	public void setArea(int x,int y,int width,int height){
		bounds.setBounds(x,y,width,height);
	}
}
