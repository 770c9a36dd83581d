/*
 * Transparent panel that shows one GlassOverlay over a frame. Attaching makes it visible, sizes
 * the overlay to the panel and, if the overlay blocks, creates a MouseForwarder; detaching hides
 * the panel again. Painting calls the overlay after the normal panel paint. Disposal detaches any
 * overlay first.
 */
package CVS.M.frames;

import CVS.ComponentsV2.ComponentPanel;
import CVS.M.b.mouse.GlassOverlay;
import CVS.M.b.mouse.MouseForwarder;

import java.awt.Graphics;

public class GlassOverlayPanel extends ComponentPanel{
	

	private GlassOverlay glass;
	private MouseForwarder glassLink;


	public GlassOverlayPanel(){
		setOpaque(false);
	}


	@Override
	public void dispose() {
		if(canClose()) return;

		if(glass!=null){
			detachGlass(glass);
			glass=null;
		}
		super.dispose();

	}


	@Override
	protected void onRightClick(){
		super.onRightClick();

		// Re-sizes the overlay to the panel's current size.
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

	public void attachGlass(GlassOverlay glassOverlay){
		if(glassOverlay==null) return;
		glass=glassOverlay;
		setVisible(true);

		if(glassOverlay.isBlocking()){
			glassLink=new MouseForwarder(this, glassOverlay);
		}

		if(glassOverlay!=null){
			glassOverlay.setArea(0,0,getWidth(),getHeight());
		}

		repaint();
	}

	public void detachGlass(GlassOverlay glassOverlay){
		if(glassOverlay==null) return;
		// A different or already detached overlay is ignored, and the panel stays as it is.
		if(glass==glassOverlay){
		    setVisible(false);
			if(glassOverlay.isBlocking()){
				if(glassLink!=null)
					glassLink.release();
			}
			glass=null;
			repaint();
		}
	}
	
}
