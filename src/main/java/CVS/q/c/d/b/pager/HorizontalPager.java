/*
 * Lays toolbar buttons out in two rows and scrolls them sideways when the owner is narrower than
 * the rows. createItems runs during construction, builds one plugin per defined button and sizes
 * bounds. setPosition then moves the arrows below the rows and shifts every item by an origin that
 * depends on the scroll direction.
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

public class HorizontalPager extends AbstractPager{

	public HorizontalPager(Component owner, ToolbarButtonSize model, int x, int y) {
		super(owner, model, x, y);
	}

	protected PagerButtons createButtons() {
		return new HorizontalArrowButtons(bounds, 6, 4);
	}


	public List createItems(ToolbarButtonSize model) {
		int padding=6;
		List result=new ArrayList();
		final int buttonCount=ToolbarButtons.buttons.size();
		// Items 0 through halfCount fill the first row, so an odd count puts the extra one there:
		// 7 buttons give rows of 4 and 3.
		final int halfCount=(buttonCount-1)/2;
		final int size=model.getSize();
		int x=padding, y=padding-2;
		for(int i=0; i<ToolbarButtons.buttons.size(); ++i){
			ToolButtonDef def=(ToolButtonDef) ToolbarButtons.buttons.get(i);
			ImageIcon icon=IconLoader.loadIcon(def.getIconName(model));
			Rectangle bounds=new Rectangle(x, y, size+padding-2, size+padding-2);
			ChartToolButtonModel chartToolButtonModel=new ChartToolButtonModel(def.getName(), icon, bounds, def.getTooltip(), def.isToggleable(), def.isEnabledByDefault());
			result.add (new FloatingToolbarButtonPlugin(chartToolButtonModel, getOwner()));
			x+=size+padding-2+padding;
			// the second row starts after the middle item
			if(i==halfCount){
				y+=size+padding-2+padding-2;
				x=padding;
			}
		}
		int columns=(int)Math.ceil((double)(buttonCount)/2);
		// Each column is a cell of size+4 plus a gap of 6, with one closing gap. For 7 buttons of
		// size 16 that is 4*20 + 5*6 = 110 wide and 2*20 + 12 = 52 high.
		int viewportWidth=columns*(size+padding-2)+(columns+1)*padding;
		int viewportHeight=2*(size+padding-2)+2*padding;
		bounds.width=viewportWidth;
		bounds.height=viewportHeight;
		return result;
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		PagerButtons b=getButtons();
		b.setHitPosition(bounds.x, bounds.y+bounds.height);
		b.setPrevPosition(bounds.x+6, bounds.y+bounds.height+4);
		b.setNextPosition(bounds.x+12+b.getPrevWidth(), bounds.y+bounds.height+4);
		layoutItems();
	}
	private void layoutItems() {
		int padding=6;
		Point origin=getOrigin();
		List items=getItems();
		final int halfItems=(items.size()-1)/2;
		int x=origin.x+padding;
		int y=origin.y+padding-2;
		final int size=model.getSize()+padding-2;
		for (int i=0; i<items.size(); ++i) {
			FloatingToolbarButtonPlugin itemPlugin=(FloatingToolbarButtonPlugin) items.get(i);
			itemPlugin.moveTo(x, y);
			x+=size+padding;
			if(i==halfItems){
				x=origin.x+padding;
				y+=size+padding-2;
			}
		}
	}

	public void updateViewport(Rectangle viewport) {
		// The test is strict: the whole width shows only when the owner's width past bounds.x is
		// larger. Otherwise the clip stops one pixel short, so owner width 100 with bounds.x 10
		// and 110 wide rows gives a viewport 89 wide.
		if(viewport.width-bounds.x>bounds.width){
			this.viewport.setBounds(bounds);
			return;
		}
		this.viewport.setBounds(bounds.x, bounds.y, viewport.width-bounds.x-1, bounds.height);
	}
	protected Point getOrigin(){
		if(direction==Direction.DEFAULT||direction==Direction.PREVIOUS) return ORIGIN;
		if(direction==Direction.NEXT){
			// Moves the rows left so their right end meets the viewport's: 110 wide rows in an 89
			// wide viewport start at -21.
			int x=-(bounds.width-viewport.width);
			int y=0;
			return new Point(x, y);
		}
		return null;
	}
	public void setDirection(Direction direction) {
		if(getOwner().getBounds().width-bounds.x>bounds.width)
			this.direction=Direction.DEFAULT;
		else this.direction=direction;
	}
	public void updateDirection(){
		Direction dir= (getOwner().getBounds().width-bounds.x>bounds.width)?Direction.DEFAULT:Direction.PREVIOUS;
		setDirection(dir);
	}

	public boolean isOverflowing() {
		return (getOwner().getBounds().width-bounds.x)<bounds.width;
	}


}
