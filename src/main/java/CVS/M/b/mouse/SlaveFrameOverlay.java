/*
 * Translucent cover for a frame that can join a LinkedFrameGroup: each left click toggles the host
 * in or out of the group. While grouped it shows a SlaveIcon filled with the group colour; it
 * always shows a message offering to add or remove. A toggle keeps three things in step: the
 * grouped flag, the group's slave list and the host's own groups. Clearing message on each click
 * makes paintOverlay pick the matching text and re-centre it. Attach and detach go through the
 * host's glass component, chosen by frame type, and attaching calls setArea right away.
 */
package CVS.M.b.mouse;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.M.frame.group.SlaveIcon;
import CVS.M.frames.FrameResizer;
import CVS.M.frames.GlassOverlayPanel;
import CVS.M.linked.LinkedFrameGroup;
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

public class SlaveFrameOverlay extends LifecycleObject implements GlassOverlay{

	private LinkedFrameGroup group;
	private boolean grouped;
	private WorkspaceFrame host;
	private Rectangle bounds;
	private Composite composite;
	private Font font;
	private String message;
	private Point textOrigin;
	private SlaveIcon marker;


	public SlaveFrameOverlay(LinkedFrameGroup group,WorkspaceFrame host)
	{
		super();

		this.group=group;
		this.host=host;


		// Starts ungrouped whatever groups the host already has, so the first left click always
		// adds.
		grouped=false;

		bounds=new Rectangle();
		composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);

		marker=new SlaveIcon();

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
			ErrorReporter.report(e,getClass(),"install stained glass to slave frame");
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
			ErrorReporter.report(e,getClass(),"uninstall stained glass to slave frame");
		}

		// Host and group are dropped only after the detach, which still needs host.
		marker.release();
		host=null;
		group=null;
		super.release();
	}


	public void setArea(int x,int y,int width,int height){
		bounds.setBounds(x,y,width,height);
		// Icon is centred: x plus half of area width minus icon width, and likewise for y.
		marker.setPosition(x+(width-marker.getWidth())/2,y+(height-marker.getHeight())/2);
		textOrigin=null;
	}


	public void paintOverlay(Graphics g){

		Graphics2D g2=(Graphics2D)g;
		Composite oldComposite=g2.getComposite();

		g2.setComposite(composite);
		g2.setPaint(Color.LIGHT_GRAY);
		g2.fill(bounds);
		g2.setComposite(oldComposite);


		// With no linked group on the host the icon is unfilled; with one, it is filled only while
		// grouped is true.
		if(host.getLinkedGroup()==null){
			marker.setFillColor((Color)null);
			marker.paint(g2);

		}
		else{
			if(grouped) marker.setFillColor(host.getLinkedGroup().getColor());
			else marker.setFillColor((Color)null);
			marker.paint(g2);
		}


		// Chosen only when null: the remove text if grouped and the host has a group, the add text
		// otherwise; textOrigin is reset because the new text may differ in width.
		if(message==null){
			if(host.getLinkedGroup()!=null&&grouped) message=Messages.getMessage("General","id_group_frames_slave_remove_from_group_msg");
			else message=Messages.getMessage("General","id_group_frames_slave_add_to_group_msg");
			textOrigin=null;
		}
		if(font==null){
			font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont(20f);
		}

		g2.setFont(font);

		if(textOrigin==null){
			FontMetrics fm = g2.getFontMetrics();
			int width=fm.stringWidth(message);
			int ascent=fm.getAscent();
			int x=bounds.x+((bounds.width-width)/2);
			// Baseline is the icon bottom plus 20 plus the ascent, so the text top clears the icon
			// by 20 pixels.
			int y=marker.getY()+marker.getHeight()+20+ascent;
			textOrigin=new Point(x,y);
		}

		// Copies at offsets 2 and 1 form a shadow under the white text.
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
			// Nulling the message makes the next paint choose the text for the new state.
			message=null;

			if(!grouped){
				grouped=true;

				// Group and host are both updated so each side agrees on membership.
				group.addSlave(host);


				host.addGroup(group);

			}
			else{
				grouped=false;

				group.removeSlave(host);

				host.removeGroup(group);

			}

			// Repaint shows the new fill and message.
			if(host.getComponent()!=null) host.getComponent().repaint();
		}
		else if(e.getID()==MouseEvent.MOUSE_ENTERED){
			// Hover outline: white on enter, light gray on exit.
			marker.setOutlineColor(Color.WHITE);
			host.getComponent().repaint();
		}
		else if(e.getID()==MouseEvent.MOUSE_EXITED){
			marker.setOutlineColor(Color.LIGHT_GRAY);
			host.getComponent().repaint();
		}
	}

}
