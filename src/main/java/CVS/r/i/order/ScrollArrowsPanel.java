/*
 * Puts a component inside a JViewport with a scroll arrow on each side. An arrow is shown only
 * while there is more content in its direction. scrollBy moves the view 100px and clamps the move
 * to the range from 0 to maxScrollX. It then updates the arrows. A ScrollListener is also attached
 * to viewport changes.
 */
package CVS.r.i.order;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JViewport;

class ScrollArrowsPanel extends ComponentPanel{
	JViewport viewport;
	/**
	 * The arrows are created at field initialization, before the constructor body runs;
	 * buildLayout hides them until the first visibility update.
	 */
	private ScrollArrow leftArrow = new ScrollArrow(this, Side.LEFT);
	private ScrollArrow rightArrow = new ScrollArrow(this, Side.RIGHT);
	private ScrollListener scrollListener;
	
	@Override
	public void dispose(){
		if(canClose()) return;
		viewport.removeChangeListener(scrollListener);
		scrollListener = null;
		leftArrow.dispose();
		rightArrow.dispose();
		super.dispose();
	}
	
	/**
	 * 
	 * @param component - component which is to be scrolled left/right
	 */
	public ScrollArrowsPanel(ComponentPanel component){
		super();
		viewport = new JViewport();
		viewport.setView(component);
		buildLayout();
		scrollListener = new ScrollListener(this);
		viewport.addChangeListener(scrollListener);
	}
	
	private void buildLayout(){
		setLayout(new BorderLayout());
		add(viewport,BorderLayout.CENTER);
		add(leftArrow,BorderLayout.WEST);
		add(rightArrow,BorderLayout.EAST);
		leftArrow.setVisible(false);
		rightArrow.setVisible(false);
	}
	
	void scrollBy(Side side){
		Point viewPosition = viewport.getViewPosition();
		// For example, with a 600px view, a 400px viewport (max 200) and x=150, a RIGHT scroll
		// gives 250, which is clamped to 200, and the right arrow is hidden.
		viewPosition.x += (side==Side.LEFT ? -100 : 100); 
		viewPosition.x = Math.max(0, viewPosition.x);
		viewPosition.x = Math.min(maxScrollX(), viewPosition.x);
		viewport.setViewPosition(viewPosition);
		updateArrowVisibility(viewPosition);
	}
	
	void updateArrowVisibility(Point p) {
		// The left arrow shows only when the view is scrolled away from its left edge.
		if(p.x == 0){
			setVisibleIfChanged(leftArrow,false);
		}else{
			setVisibleIfChanged(leftArrow,true);
		}
		if(p.x>=maxScrollX()){
			setVisibleIfChanged(rightArrow,false); 
		}else{
			setVisibleIfChanged(rightArrow,true); 
		}	
	}
	/**
	 * Changes visibility only when it differs from the current state.
	 */
	private void setVisibleIfChanged(JComponent arrow, boolean visibility) {
		if(arrow.isVisible()==visibility) return;
		arrow.setVisible(visibility);
	}
	private int maxScrollX(){
		// This is how far the view is wider than the viewport, which is the largest useful x
		// position.
		return viewport.getView().getWidth()-viewport.getWidth();
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// viewport is null until the constructor body assigns it, so any setOpaque call before
		// then affects only this panel.
		if(viewport==null) return;
		viewport.setOpaque(isOpaque);
		if(viewport.getView() instanceof JComponent){
			((JComponent)viewport.getView()).setOpaque(isOpaque);
		}
	}

}
