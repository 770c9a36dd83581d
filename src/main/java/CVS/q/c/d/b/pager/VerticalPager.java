/*
 * Lays toolbar buttons out in two columns and scrolls them vertically when the owner is shorter
 * than the columns. createItems runs during construction, builds one plugin per defined button and
 * sizes bounds. setPosition then moves the arrows to the right of the columns and shifts every
 * item by an origin that depends on the scroll direction.
 */
package CVS.q.c.d.b.pager;

import CVS.IconLoader;
import CVS.charts.toolbar.ToolButtonDef;
import CVS.charts.toolbar.ToolbarButtons;
import CVS.charts.toolbar.model.ChartToolButtonModel;
import CVS.charts.toolbar.model.FloatingToolbarButtonPlugin;
import CVS.charts.toolbar.model.ToolbarButtonSize;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class VerticalPager extends AbstractPager {

	public VerticalPager(Component owner, ToolbarButtonSize model, int x, int y) {
		super(owner, model, x, y);
	}

	public List createItems(ToolbarButtonSize model) {
		int padding=4;
		List result=new ArrayList();
		final int buttonCount=ToolbarButtons.buttons.size();
		// Items 0 through halfCount fill the left column, so 7 buttons split into columns of 4 and
		// 3.
		final int halfCount=(buttonCount-1)/2;
		final int size=model.getSize();
		int x=padding, y=padding+2;
		for(int i=0; i<ToolbarButtons.buttons.size(); ++i){
			ToolButtonDef def=(ToolButtonDef) ToolbarButtons.buttons.get(i);
			ImageIcon icon=IconLoader.loadIcon(def.getIconName(model));
			final Rectangle bounds=new Rectangle(x, y, size+padding, size+padding);
			ChartToolButtonModel chartToolButtonModel=new ChartToolButtonModel(def.getName(), icon, bounds, def.getTooltip(), def.isToggleable(), def.isEnabledByDefault());
			y+=size+padding+6;
			// the second column starts after the middle item
			if(i==halfCount){
				x+=size+padding+padding;
				y=padding+2;
			}
			result.add (new FloatingToolbarButtonPlugin(chartToolButtonModel, getOwner()));
		}

		int rows=(int)Math.ceil((double)(buttonCount)/2);
		int viewportWidth=2*(size+padding)+3*padding;
		// Cells are size+4, with gaps of 6 between and around rows and gaps of 4 between and
		// around columns. For 7 buttons of size 16 that is 4*20 + 5*6 = 110 high and 2*20 + 3*4 =
		// 52 wide.
		int viewportHeight=rows*(size+padding)+(rows+1)*(padding+2);
		bounds.width=viewportWidth;
		bounds.height=viewportHeight;
		return result;
	}
	protected PagerButtons createButtons() {
		return new VerticalArrowButtons(bounds, 4, 6);
	}
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		PagerButtons b=getButtons();
		b.setHitPosition(bounds.x+bounds.width, bounds.y);
		b.setPrevPosition(bounds.x+bounds.width+4, bounds.y+6);
		// Offsets 4 and 6 repeat the padX and padY given to VerticalArrowButtons; the step down
		// uses the next arrow's own width.
		b.setNextPosition(bounds.x+bounds.width+4, bounds.y+12+b.getNextBounds ().width);
		layoutItems();
	}
	private void layoutItems() {
		int padding=4;
		Point origin=getOrigin();
		final int halfItems=(getItems().size()-1)/2;
		final int size=model.getSize()+padding;
		int x=origin.x+padding;
		int y=origin.y+padding+2;
		for (int i=0; i<getItems().size(); ++i) {
			FloatingToolbarButtonPlugin itemPlugin=(FloatingToolbarButtonPlugin) getItems().get(i);
			itemPlugin.moveTo(x, y);
			y+=size+padding+2;
			if(i==halfItems){
				x+=size+padding;
				y=origin.y+padding+2;
			}
		}
	}

	public void updateViewport(Rectangle viewport) {
		// The test is strict: with owner height 100, bounds.y 10 and 110 high columns, 90 is not
		// larger, so the viewport is clipped to 89 high.
		if(viewport.height-bounds.y>bounds.height){
			this.viewport.setBounds(bounds);
			return;
		}
		this.viewport.setBounds(bounds.x, bounds.y, bounds.width, viewport.height-bounds.y-1);
	}
	public void setDirection(Direction direction) {
		if(getOwner().getBounds().height-bounds.y>bounds.height)
			this.direction=Direction.DEFAULT;
		else this.direction=direction;
	}
	public void updateDirection(){
		Direction dir= (getOwner().getBounds().height-bounds.y>bounds.height)?Direction.DEFAULT:Direction.PREVIOUS;
		setDirection(dir);
	}
	public boolean isOverflowing() {
		return (getOwner().getBounds().height-bounds.y)<bounds.height;
	}
	protected Point getOrigin(){
		if(direction==Direction.DEFAULT||direction==Direction.PREVIOUS) return ORIGIN;
		if(direction==Direction.NEXT){
			int x=0;
			// Moves the columns up so their bottom meets the viewport's: 110 high columns in an 89
			// high viewport start at -21.
			int y=-(bounds.height-viewport.height);
			return new Point(x, y);
		}
		return null;
	}



}
