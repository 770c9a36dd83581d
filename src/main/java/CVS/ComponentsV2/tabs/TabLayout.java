/*
 * Lays out a tabbed pane for a TabbedPaneUI owner, with all tabs in a single run. computeTabBounds
 * writes the owner's tabRects, maxTabWidth, maxTabHeight, runCount and selectedRun, and sets the
 * preferred size of the owner's controls view. layoutContainer calls calculateLayoutInfo before it
 * reads those same owner fields, so the tab rectangles are current before any child is positioned.
 * It then places each child by type: a TabViewport gets the tab strip, an ArrowButtonBase is shown
 * only when the last tab runs past the strip, and every other child fills the content rectangle.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Objects;

import javax.swing.SwingConstants;

class TabLayout extends PageTabLayout {

	/**
	 * The same object handed to the superclass, kept with its concrete type so that its pane,
	 * tabRects, runCount and size calculations can be used directly.
	 */
	final TabbedPaneUI owner;

	TabLayout(final TabbedPaneUI tabbedPaneUI) {
		super(tabbedPaneUI);
		owner = Objects.requireNonNull(tabbedPaneUI);
	}
	
	@Override
	protected int preferredWidth(int tabPlacement, int tabPlane) {
		return owner.calculateTabHeight( tabPlacement );
	}

	@Override
	protected int preferredHeight(int tabPlacement, int tabPlane) {
		return owner.calculateTabAreaHeight( tabPlacement );
	}
	
	/**
	 * Lays out the <code>TabbedPane</code>.
	 */
	@Override
	public void layoutContainer(Container parent) {

	    int tabPlacement = owner.pane.getTabPlacement();
	    int tabCount = owner.pane.getTabCount();
	    
		Insets insets = owner.pane.getInsets();
	    int selectedIndex = owner.pane.getSelectedIndex();
	    Component visibleComponent = owner.getFocusedComponent();
		
	    // Must run before the geometry below, which reads owner.runCount, maxTabHeight,
	    // maxTabWidth and tabRects.
	    calculateLayoutInfo();
	    
	    if (selectedIndex < 0) {
	    	if (visibleComponent != null) {
	    		// The last tab was removed, so remove the component
	    		owner.setFocusedComponent(null);
	    	}
	    } else {
	    	Component selectedComponent = owner.pane.getComponentAt(selectedIndex);
	    	// Set only when the focus owner was inside the component being replaced, so that focus
	    	// is requested again after the children are positioned.
	    	boolean shouldChangeFocus = false;

		// The visible component is only replaced when the selected tab has a component
		if(selectedComponent != null) {
			if(selectedComponent != visibleComponent &&
			   visibleComponent != null) {
			    if (TabbedPaneUI.findFocusOwnerWithin(visibleComponent)!= null) {
				shouldChangeFocus = true;
			    }	
			}
			owner.setFocusedComponent(selectedComponent); 
		}
				
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
				
		int tabAreaX = 0;
		int tabAreaY = 0;
		int tabAreaW = 0;
		int tabAreaH = 0;

		Insets contentInsets = owner.getContentInsets( tabPlacement );
					
		Rectangle boundsRect = owner.pane.getBounds();
		int componentCount = owner.pane.getComponentCount();
			
		// With no children there is nothing to place, so all bounds and the focus request below
		// are skipped.
		if(componentCount > 0) {

			// TOP example: bounds 400x300, insets 0, content insets 2 on every side and a run
			// height of 30 give the strip (0,0,400,30) and the content rectangle (2,32,396,266).
			switch(tabPlacement) {
			case SwingConstants.TOP:
				w = boundsRect.width - insets.left - insets.right;
				h = owner.calculateRunAreaHeight(tabPlacement, owner.runCount, owner.maxTabHeight );
				x = insets.left;
				y = insets.top;

				tabAreaX = x + contentInsets.left;
				tabAreaY = y + h + contentInsets.top;
				tabAreaW = boundsRect.width - insets.left - insets.right - contentInsets.left - contentInsets.right;
				tabAreaH = boundsRect.height - insets.top - insets.bottom - h - contentInsets.top - contentInsets.bottom;
				break;
			case SwingConstants.LEFT:
				// The strip spans the full inner height on the left, and the content rectangle
				// begins directly at the strip's right edge.
				w = owner.calculateRunAreaWidth(tabPlacement, owner.runCount, owner.maxTabWidth ) - 1;
				h = boundsRect.height - insets.top - insets.bottom;
				x = insets.left;
				y = insets.top;

				tabAreaX = x + w; 
				tabAreaY = y + contentInsets.top;
				tabAreaW = boundsRect.width - insets.left - insets.right - w - contentInsets.left - contentInsets.right;
				tabAreaH = boundsRect.height - insets.top - insets.bottom - contentInsets.top - contentInsets.bottom;
				break;
			case SwingConstants.BOTTOM:
				w = boundsRect.width - insets.left - insets.right;
				h = owner.calculateRunAreaHeight ( tabPlacement, owner.runCount, owner.maxTabHeight );
				x = insets.left;
				
				tabAreaX = x + contentInsets.left;
				tabAreaY = insets.top + contentInsets.top;
				tabAreaW = boundsRect.width - insets.left - insets.right - contentInsets.left - contentInsets.right;
				tabAreaH = boundsRect.height - insets.top - insets.bottom - h - contentInsets.top - contentInsets.bottom;
				// y is derived last so that the strip sits below the content rectangle and its
				// bottom inset. For example, height 300, insets 0, content insets 2 and run height
				// 30 give tabAreaH 266 and y 270.
				y = tabAreaY + tabAreaH + contentInsets.bottom;
				break;
			case SwingConstants.RIGHT:

				tabAreaX = insets.left + contentInsets.left;
				tabAreaY = insets.top + contentInsets.top;
				w = owner.calculateRunAreaWidth ( tabPlacement, owner.runCount, owner.maxTabWidth );
				h = boundsRect.height - insets.top - insets.bottom ;
				
				tabAreaW = boundsRect.width - insets.left - insets.right - w - contentInsets.left - contentInsets.right;
				tabAreaH = boundsRect.height - insets.top - insets.bottom - contentInsets.top - contentInsets.bottom;
				y = insets.top;
				// The strip's x follows the content rectangle's right edge plus its right inset,
				// less 1. For example, width 400, insets 0, content insets 2 and run width 50 give
				// tabAreaW 346 and x 349.
				x = tabAreaX + tabAreaW + contentInsets.right - 1;
				break;
			default:
				throw new NullPointerException("Layout from tabbedPlacement not implemented" );
			}
				
			for (int i = 0; i < componentCount; i++) {
				Component child = owner.pane.getComponent(i);
				if (child instanceof TabViewport) {
					int childWidth = w;
					int childHeight = h;
					
					// Shrink the viewport so it won't cover the navigation buttons:
					// the width for top/bottom placement, the height for left/right placement.
					if( tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM){
						// tabCount - 1 is at least 0 here, because this branch needs selectedIndex
						// >= 0, which means at least one tab exists. The last tab's far edge marks
						// the end of the run.
						int navAreaY = owner.tabRects[tabCount - 1].y + owner.tabRects[tabCount - 1].height;
						if( navAreaY > h ){
							// For example, h 300 with the run ending at 340 gives max(278, 22) =
							// 278. The floor keeps the height at 22 or more when h is small.
							childHeight = Math.max( h - 22, 22);
						}
					}else{
						int navAreaX = owner.tabRects[tabCount - 1].x + owner.tabRects[tabCount - 1].width;
						if( navAreaX > w ){
							// For example, w 500 with the run ending at 620 gives max(428, 72) =
							// 428.
							childWidth = Math.max( w - 72, 72);
						}
					}
					child.setBounds( x, y, childWidth, childHeight );
				}else if(child instanceof ArrowButtonBase ) {
					ArrowButtonBase scrollbutton = (ArrowButtonBase)child;
					Dimension bsize = scrollbutton.getPreferredSize();
					int bx = 0;
					int by = 0;
					int bw = bsize.width;
					int bh = bsize.height;
							
					boolean visible = false;
					if( tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM ) {
					    int tempNavAreaY = owner.tabRects[tabCount - 1].y + owner.tabRects[tabCount - 1].height;
					    // For side placements each button's width is a quarter of the last tab's
					    // right edge, using integer division. For example, an edge at 122 gives bw
					    // 30, and four slots of that width hold the four buttons.
					    bw = (owner.tabRects[tabCount - 1].x + owner.tabRects[tabCount - 1].width) / 4;
					    
						if( tempNavAreaY > h ){
							visible = true;
							// On the LEFT, the codes 100, NORTH, SOUTH and 101 take slots 0 to 3
							// from the strip's left edge. On the RIGHT the order is 101, NORTH,
							// SOUTH, 100. A direction matching no case leaves bx at 0.
							switch( scrollbutton.getDirection()) {
							case SwingConstants.NORTH:
								if( tabPlacement == SwingConstants.LEFT ){
									bx = boundsRect.x + insets.left + bw;
								} else {
									bx = boundsRect.width - w - insets.right - insets.left + bw;
								}
								break;
							case SwingConstants.SOUTH:
								if( tabPlacement == SwingConstants.LEFT ){
									bx = boundsRect.x + insets.left + 2 * bw;
								} else {
									bx = boundsRect.width - w - insets.right - insets.left + (bw*2);
								}
								break;
							case 100:
								if( tabPlacement == SwingConstants.LEFT ){
									bx = boundsRect.x + insets.left;
								} else {
									bx = boundsRect.width - w - insets.right - insets.left + (bw*3);
								}
								break;
							case 101:
								if( tabPlacement == SwingConstants.LEFT ){
									bx = boundsRect.x + insets.left + 3 * bw;
								} else {
									bx = boundsRect.width - w - insets.right - insets.left;
								}
								break;
							}
						}
						
						by = y + h - bh;
					} else if( owner.tabRects[tabCount - 1].x + owner.tabRects[tabCount - 1].width > w ){
						visible = true;
						// Buttons are right-aligned using their preferred widths. For example,
						// bounds width 400, insets.left 0 and button width 20 put code 101 at 380,
						// EAST at 360, WEST at 340 and code 100 at 320.
						switch( scrollbutton.getDirection()) {
						case SwingConstants.EAST:
							bx = boundsRect.width - insets.left - 2 * bsize.width;
							break;
						case SwingConstants.WEST:
							bx = boundsRect.width - insets.left - 3 * bsize.width;
							break;
						case 100:
							bx = boundsRect.width - insets.left - 4 * bsize.width;
							break;
						case 101:
							bx = boundsRect.width - insets.left - bsize.width;
							break;
						}
						by = (tabPlacement == SwingConstants.TOP ? y + h - bh : y);
					}
					// Hidden buttons keep their old bounds; only the visible ones are
					// repositioned.
					child.setVisible( visible );
					if( visible ){
						child.setBounds(bx, by, bw, bh);
					}
				} else { // everything else here
					// Any child that is neither the viewport nor an arrow button gets the content
					// rectangle computed above.
					child.setBounds( tabAreaX, tabAreaY, tabAreaW, tabAreaH );
				}
			}
			// Focus goes to the tab first. If requestTabFocus reports failure, the pane itself
			// asks for focus, but only while its top-level window is active. The cast requires
			// that ancestor to be a Window.
			if( shouldChangeFocus ) {
				if( !owner.requestTabFocus() ) {
					if( ((Window)owner.pane.getTopLevelAncestor()).isActive() ){
						owner.pane.requestFocus();
					}
				}
			}
		}
	    }
	}

	/**
	 * Places every tab in one run that starts at (tabInsets.left - 2, tabInsets.top), then records
	 * the run's total extent as the scrollable view's preferred size.
	 */
	@Override
	protected void computeTabBounds(int tabPlacement, int numberTabs) {
		FontMetrics metrics = owner.getTabFontMetrics();
		Insets tabInsets = owner.getTabInsets(tabPlacement );

 		int tabX = tabInsets.left - 2;
 		int tabY = tabInsets.top;
 		
 		int bottomTabX = 0;
 		int rightTabY = 0;
 		
 		// These owner fields are reset on every call, so with zero tabs the layout sees runCount 0
 		// and selectedRun -1.
 		owner.maxTabHeight = owner.calculateTabHeight(tabPlacement );
 		owner.runCount = 0;
 		owner.selectedRun = -1;

 		if( numberTabs == 0 ){
 			return;
 		}
 		
		// All tabs are placed in a single run
		owner.selectedRun = 0;
		owner.runCount = 1;
 		
		switch ( tabPlacement ) {
		case SwingConstants.TOP:
		case SwingConstants.BOTTOM:
		    for (int i = 0; i < numberTabs; i++) {
				Rectangle rect = owner.tabRects[i];
				if ( i > 0 ) {
				    // Adjacent tabs overlap by one pixel. For example, a tab at x 0 with width 50
				    // puts the next one at x 49.
				    rect.x = owner.tabRects[i-1].x + owner.tabRects[i-1].width - 1;
				} else {
				    owner.runOffsets[0] = 0;
				    owner.maxTabWidth = 0;
					// For top and bottom placement the view's preferred height is one tab height,
					// added once at the first tab.
					rightTabY += owner.maxTabHeight;
				    rect.x = tabX;
				}
				rect.width = owner.calculateTabWidth(tabPlacement, i, metrics );
				bottomTabX = rect.x + rect.width;
				owner.maxTabWidth = Math.max( owner.maxTabWidth, rect.width );
					
				rect.y = tabY;
				rect.height = owner.maxTabHeight;
		    }
		    break;
		
		default:
			// Side placement first finds the widest tab, so that every tab can share that width.
			owner.maxTabWidth = 0;
			for (int i = 0; i < numberTabs; i++) {
				Rectangle rect = owner.tabRects[i];
				owner.maxTabWidth = Math.max( owner.maxTabWidth, owner.calculateTabWidth(tabPlacement, i, metrics ) );
			}
		    for (int i = 0; i < numberTabs; i++) {
				Rectangle rect = owner.tabRects[i];					                        
				if ( i > 0 ) {
				    // Vertical tabs also overlap by one pixel, each starting at the previous tab's
				    // bottom minus 1.
				    rect.y = owner.tabRects[i-1].y + owner.tabRects[i-1].height - 1;
				} else {
				    owner.runOffsets[0] = 0;
				    int tabHeight = owner.maxTabHeight;
				    rect.x = tabX;
				    rect.y = tabY;
				}
						
				rect.width = owner.maxTabWidth;
				rect.x = tabX;
				rect.height = owner.calculateTabAreaSize (tabPlacement, i, metrics.getAscent() );
				rightTabY = rect.y + rect.height;
				bottomTabX = rect.x + rect.width;
		    }
		}

		// bottomTabX and rightTabY now hold the last tab's right and bottom edges. For example,
		// three 50-wide top tabs starting at x 0 end at 148.
		owner.controls.view.setPreferredSize( new Dimension( bottomTabX, rightTabY ) );
	}
}
