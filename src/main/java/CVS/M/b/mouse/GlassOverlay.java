/*
 * Contract for a painted layer over a frame: sized, painted, and fed mouse events.
 */
package CVS.M.b.mouse;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

public interface GlassOverlay {


	public void setArea(int x,int y,int width,int height);


	public void paintOverlay(Graphics g);


	public boolean isBlocking() ;


	public void handleMouse(MouseEvent e);
}
