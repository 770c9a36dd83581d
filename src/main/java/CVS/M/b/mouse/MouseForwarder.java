/*
 * Relays every mouse, motion and wheel event of one AWT component to a GlassOverlay. The
 * constructor attaches this object as all three listener kinds at once. Each callback passes the
 * event to handleMouse and then consumes it. release detaches the listeners and drops both
 * references, after which any callback still invoked does nothing.
 */
package CVS.M.b.mouse;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseForwarder 
	extends LifecycleObject
	implements MouseListener, MouseMotionListener, MouseWheelListener {
	
	private Component component;
	private GlassOverlay handler;
	
	public MouseForwarder(Component component, GlassOverlay handler) {
		this.component = component;
		this.handler = handler;

		// Registration happens in the constructor, so a forwarder is live as soon as it exists and
		// stays attached until release is called.
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addMouseWheelListener(this);
		}	
	
	@Override
	public void release() {
		// A second release returns here, so the listeners are removed only once.
		if(isReleased2()) return;
		
		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);
		component.removeMouseWheelListener(this);
		
		// With handler null, every callback below returns before forwarding or consuming if it is
		// still invoked.
		component = null;
		handler = null;
		
		super.release();
		}
	
	@Override
	public void mouseClicked(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e); 
		e.consume();
		}
	
	@Override
	public void mousePressed(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e); 
		e.consume();
		}
	
	@Override
	public void mouseReleased(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e); 
		e.consume();
		}
	
	@Override
	public void mouseEntered(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e); 
		e.consume();
		}
	
	@Override
	public void mouseExited(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e); 
		e.consume();
		}
	
	@Override
	public void mouseDragged(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e);
		e.consume();
		}
	
	@Override
	public void mouseMoved(MouseEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e);
		e.consume();
		}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) { 
		if(handler == null) return;
		handler.handleMouse(e);
		e.consume();
		}
	}
