/*
 * Covers a workspace frame with translucent gray, a centred MasterIcon and a bold message under
 * it, and runs the given Refreshable on a left click. The constructor attaches it to the frame's
 * glass component, a FrameResizer for frame type "internal" or a GlassOverlayPanel for "external".
 * That component calls setArea on attach, so bounds and icon position exist before the first
 * paint. It then calls paintOverlay when painting and forwards mouse events, since isBlocking is
 * true. release detaches from the same component before clearing host, which painting and mouse
 * handling still use.
 */
package CVS.M.b.mouse;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.M.frame.group.MasterIcon;
import CVS.M.frames.FrameResizer;
import CVS.M.frames.GlassOverlayPanel;
import CVS.M.linked.Refreshable;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.WorkspaceFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class MasterFrameOverlay extends LifecycleObject implements GlassOverlay{


	private WorkspaceFrame host;
	private Rectangle bounds;
	private Composite composite;
	private Font font;
	private String message;
	private Point textOrigin;
	private MasterIcon marker;
	private Refreshable clickAction;


	public MasterFrameOverlay(WorkspaceFrame host, Refreshable clickAction){
		super();
		this.host=host;
		this.clickAction=clickAction;

		bounds=new Rectangle();
		// Alpha 0.6 with SRC_OVER lets the frame content show through the gray fill.
		composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);

		marker=new MasterIcon();
		marker.setOutlineColor(Color.WHITE);

		// A cast failure or other error is reported instead of thrown; any other frame type
		// attaches nothing.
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
			ErrorReporter.report(e,getClass(),"install stained glass to master frame");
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
			ErrorReporter.report(e,getClass(),"uninstall stained glass to master frame");
		}


		// Host is cleared only after the detach above, which needs host to find the glass
		// component.
		marker.release();
		host=null;
		super.release();
	}


	public void setArea(int x,int y,int width,int height){
		bounds.setBounds(x,y,width,height);
		// Centres the icon in the area, e.g. a 400 by 300 area at 0,0 with a 64 by 64 icon puts it
		// at 168,118.
		marker.setPosition(x+(width-marker.getWidth())/2,y+(height-marker.getHeight())/2);
		// Cleared so the next paint recomputes the text position for the new area.
		textOrigin=null;
	}


	public void paintOverlay(Graphics g){

		Graphics2D g2=(Graphics2D)g;
		// The old composite is restored before the icon and text are drawn, so only the fill is
		// translucent.
		Composite oldComposite=g2.getComposite();

		g2.setComposite(composite);
		g2.setPaint(Color.LIGHT_GRAY);
		g2.fill(bounds);

		g2.setComposite(oldComposite);


		// The icon takes the master group's colour when there is one; otherwise the fill last set
		// stays.
		if(host.getMasterGroup()!=null){

			marker.setFillColor(host.getMasterGroup().getColor());
		}

		marker.paint(g2);



		// Message and font are looked up on first paint and then kept.
		if(message==null){
			message=Messages.getMessage("General","id_group_frames_master_end_grouping_msg");

		}
		if(font==null){

			font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont(20f);
		}

		g2.setFont(font);

		// Centred horizontally in the bounds; baseline is the icon bottom plus 20 plus the ascent,
		// so the glyph tops sit 20 pixels under the icon.
		if(textOrigin==null){
			FontMetrics fm = g2.getFontMetrics();
			int width=fm.stringWidth(message);
			int ascent=fm.getAscent();
			int x=bounds.x+((bounds.width-width)/2);
			int y=marker.getY()+marker.getHeight()+20+ascent;
			textOrigin=new Point(x,y);
		}

		// Drawing at offsets 2, 1 and 0, darkest first, gives the white text a shadow.
		g2.setPaint(Color.GRAY);
		g2.drawString(message,textOrigin.x+2,textOrigin.y+2);
		g2.setPaint(Color.LIGHT_GRAY);
		g2.drawString(message,textOrigin.x+1,textOrigin.y+1);
		g2.setPaint(Color.WHITE);
		g2.drawString(message,textOrigin.x,textOrigin.y);
	}


	public boolean isBlocking(){
		return true;
	}


	public void handleMouse(MouseEvent e){
		e.consume();

		if(e.getID()==MouseEvent.MOUSE_CLICKED&&e.getButton()==MouseEvent.BUTTON1){

			if(clickAction!=null)
				clickAction.refresh();
		}
		else if(e.getID()==MouseEvent.MOUSE_ENTERED){
			// Enter and exit switch the outline between white and light gray, and the repaint
			// shows it.
			marker.setOutlineColor(Color.WHITE);
			if(host.getComponent()!=null) host.getComponent().repaint();
		}
		else if(e.getID()==MouseEvent.MOUSE_EXITED){
			marker.setOutlineColor(Color.LIGHT_GRAY);
			if(host.getComponent()!=null) host.getComponent().repaint();
		}
	}
}
