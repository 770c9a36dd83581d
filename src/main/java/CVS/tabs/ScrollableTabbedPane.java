/*
 * Tabbed pane that keeps the selected tab scrolled into view and lets the user drag tabs to new
 * positions, auto-scrolling the tab strip while the mouse button is held. Under scroll tab layout
 * it finds the basic Swing UI's inner tab viewport and tab panel by class name, and
 * setTabPlacement attaches the mouse and preferred-size handlers to that panel, or to the pane
 * itself under wrap layout. A press on the panel starts a TickThread, drags reorder the pages
 * vector and set scrollStep, autoScrollTabs moves the view by that step, and release stops the
 * thread. While dragging is true, notifications from insert, remove, status and component-hidden
 * handling, and selection-driven scrolling, are skipped.
 */
package CVS.tabs;

import CVS.ComponentsV2.PageTab;
import CVS.ComponentsV2.PageTabbedPane;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ComponentUI;

public class ScrollableTabbedPane extends PageTabbedPane {

   /**
    * Set after a drag move that leaves the pointer off the newly selected tab; mouseDragged then
    * ignores drags until the pointer is over the selected tab or keeps moving toward it.
    */
   private boolean pendingScroll = false;
   
   protected JPanel scrollPanel;
   protected JViewport tabViewport;
   
   /**
    * Previous drag event, compared with the current one to get the drag direction.
    */
   private MouseEvent lastMouseEvent;
   /**
    * Tab hit by the last drag; -1 between drags, so the first moveTab of a drag fails its from >=
    * 0 test and only records the start tab.
    */
   private int lastTabIndex;
   private int hitTabIndex;

   private boolean autoScrollEnabled = true;

   private TabComponentForwarder componentForwarder;
   private PropertyForwarder propertyHandler;
   private TabChangeForwarder changeForwarder;
   private TickForwarder autoScrollTask;
   private MouseEventForwarder mouseHandler;
   private MouseMotionForwarder mouseMotionHandler;

   protected boolean dragging = false;
   
	/**
	 * Non-null only between a press on the scroll panel and the following release.
	 */
	private TickThread scrollTimer;
   /**
    * Pixels per auto-scroll tick: -5, 0 or 5, set by mouseDragged and read by autoScrollTabs.
    */
   private int scrollStep;
   
   /**
    * Raw vectors: tabListeners holds ToolbarListener and mouseListeners holds MouseTargetListener,
    * as the fire methods cast them.
    */
   private Vector tabListeners;
   private Vector mouseListeners;

   /**
    * When true at mouse release, it is cleared and fireTabsOrderChanged runs once.
    */
   protected boolean orderChangedPending = false;
   
   /**
    * Makes paintComponent scroll to the selected tab only on its first call.
    */
   private boolean initialScrollDone = false;
   
	/**
    * Creates a new tabbed pane with BOTTOM tabPlacement
    */
   public ScrollableTabbedPane() {

      this( JTabbedPane.BOTTOM );
   }

   /**
    * lastTabIndex starts at -1 so no drag counts as in progress, and the change listener makes
    * every selection change scroll the new tab into view.
    */
   public ScrollableTabbedPane( int tabPlacement ) {

      super( tabPlacement );

	   this.tabListeners = new Vector();
      this.mouseListeners = new Vector();

      changeForwarder = new TabChangeForwarder( this );
      autoScrollTask = new TickForwarder( this );
      
      addChangeListener( changeForwarder );
      
   	lastTabIndex = -1;
   }

   
   //-----------------------------------------
   // Scrolling management by JViewport
   //-----------------------------------------

	public void scrollTabIntoView( int tab )
	{
		// Moves the viewport so the whole tab is visible. Example: viewport at x 0, view position
		// 100, width 300, tab bounds x 250 width 80: bounds.x becomes 350, its right edge 430
		// exceeds 400, so the view moves to 130. A tab left of the view moves the view to the
		// tab's start instead. Any exception ends the method with no further change.
		try 
		{
			if ( tabViewport == null || tab < 0 ) {
				return;
			}
			
			Point viewLoc = tabViewport.getLocation();
			Point viewPos = tabViewport.getViewPosition();
			Rectangle bounds = getUI().getTabBounds( this, tab );
			int offsetx = viewLoc.x + viewPos.x;
			int offsety = viewLoc.y + viewPos.y;
			bounds.x += offsetx;
			bounds.y += offsety;
			
			if ( getTabPlacement() == JTabbedPane.TOP || getTabPlacement() == JTabbedPane.BOTTOM ) {
				if ( bounds.x < offsetx ) {
					tabViewport.setViewPosition( new Point( bounds.x, bounds.y ) );
				} 
				else if ( ( bounds.x + bounds.width ) > ( tabViewport.getWidth() + offsetx ) ) {
					int pos = bounds.x + bounds.width - tabViewport.getWidth();
					pos = ( pos < 0 ) ? 0 : pos;
					tabViewport.setViewPosition( new Point( pos, bounds.y ) );
				}
			} else if ( getTabPlacement() == JTabbedPane.LEFT || getTabPlacement() == JTabbedPane.RIGHT ) {
				if ( bounds.y < offsety ) {
                    tabViewport.setViewPosition( new Point( bounds.x, bounds.y ) );
                } 
				else if ( ( bounds.y + bounds.height ) > ( tabViewport.getHeight() + offsety ) ) {
					int pos = bounds.y + bounds.height - tabViewport.getHeight();
					pos = ( pos < 0 ) ? 0 : pos;
					tabViewport.setViewPosition( new Point( bounds.x, pos ) );
				}
			}
			
			// Focus is taken only when the top-level window is active, so scrolling in a
			// background window leaves focus where it is.
			Window ww = (Window) getTopLevelAncestor();
			if ( ww != null && ww.isActive() ) {
				requestFocus();
			}

		} 
		catch ( Throwable t ) 
		{
		}
	}

   /**
    * Returns the first tab whose reported x (top/bottom placement) or y (left/right placement) is
    * at least zero, or -1 when there is none.
    */
   public int firstVisibleTab()
   {
	   int first = -1;
	   
	   for ( int i = 0 ; i < getTabCount() ; i++ ) {
		   Rectangle r = getUI().getTabBounds( this, i );
		   if ( getTabPlacement() == JTabbedPane.TOP || getTabPlacement() == JTabbedPane.BOTTOM ) {
			   if ( r.getX() >= 0 ) {
				   return i;
			   }
		   }
		   if ( getTabPlacement() == JTabbedPane.LEFT || getTabPlacement() == JTabbedPane.RIGHT ) {
			   if ( r.getY() >= 0 ) {
				   return i;
			   }
		   }
	   }
	   
	   return first;
   }
   
   
   /**
    * Moves one page within the inherited pages vector and selects it at its new index. Example:
    * pages A B C D, from 3 to 1 gives A D B C with index 1 selected. Equal or negative indices
    * return false and change nothing.
    */
   protected synchronized boolean moveTab( int from, int to )
   {
   	if ( from != to && from >= 0 && to >= 0 ) {
   		PageTab pg;
   		if ( from == ( to + 1 ) && from == ( getTabCount() - 1 ) ) {
   			// the swapped indices are not used by the move below
   			int pom = from;
   			int swappedFrom = to;
   			int swappedTo = pom;
   		}
   		
   		// Removal and insertion happen under the vector's lock so no other synchronized access
   		// sees the page missing.
   		synchronized ( pages ) 
         {
   			pg = pages.elementAt( from );
	         pages.removeElementAt( from );
	         pages.insertElementAt( pg, to );
         }
   		
	     setSelectedIndex( to );
	     return true;
   		 		
   	} else return false;
   }
 
   
   /**
    * Under scroll layout, the viewport location and view position are subtracted from the point
    * before asking the UI; e.g. x 150, viewport x 10, view x 40 asks for x 100. Any other layout
    * policy, or any exception such as a viewport not yet found, gives -1.
    */
   public int tabIndexAt( int x, int y ) {
      
      try 
      {
	      if ( getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT ) {
	         Point viewLoc = tabViewport.getLocation();
	         Point viewPos = tabViewport.getViewPosition();
	         int offsetx = x - viewLoc.x - viewPos.x;
	         int offsety = y - viewLoc.y - viewPos.y;
	         
	         return getUI().tabForCoordinate( this, offsetx, offsety );
	         
	      } else if ( getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT ) {
	         return getUI().tabForCoordinate( this, x, y );
	      } else return -1;
   	
      } catch ( Throwable t ) {
         return -1;
      }
      
   }   

   /**
    * Matches children by the text of toString, which for AWT components starts with the class
    * name, since the basic UI's viewport and panel classes are not public. If nothing matches, the
    * fields keep their earlier values.
    */
   protected void locateViewport() {
   	
      Component[] comps = getComponents();
      
      for ( int i = 0 ; i < comps.length ; i++ ) {
         String compName = comps[ i ].toString();
         
         if ( compName.indexOf( "javax.swing.plaf.basic.BasicTabbedPaneUI$ScrollableTabViewport" ) >= 0 ) {
            tabViewport = (JViewport) comps[ i ];
            
            break;
         }
      }
      
      if ( tabViewport != null ) {

      	comps = tabViewport.getComponents();
         
         for ( int i = 0 ; i < comps.length ; i++ ) {
         	String compName = comps[ i ].toString();
            
            if ( compName.indexOf( "javax.swing.plaf.basic.BasicTabbedPaneUI$ScrollableTabPanel" ) >= 0 ) {
               
            	scrollPanel = (JPanel) comps[ i ];
               break;
            }
         }
      }
   }
   
   protected JViewport getTabViewport() {

      return tabViewport;
   }
   
  
   //-----------------------------------------
   // Overridden methods and packageprivate forwarders.
   //-----------------------------------------

   @Override
   public int indexAtLocation( int x, int y ) {
      // Routes the standard JTabbedPane hit test through the viewport-aware lookup.
      return tabIndexAt( x, y );
   }

   
   @Override
   public void setTabPlacement( int tabPlacement ) {
      
      // The three handlers are created once and reused, so the same instances can be removed
      // before being added again.
      if ( mouseHandler == null ) {
         mouseHandler = new MouseEventForwarder( this );
      }
      if ( mouseMotionHandler == null ) {
         mouseMotionHandler = new MouseMotionForwarder( this );
      }

   	if ( propertyHandler == null ) {
   	      propertyHandler = new PropertyForwarder( this );
   	   }
      
   	 // Detaching from the old targets before the placement change, then reattaching after
   	 // locateViewport, keeps each handler registered once on the current panel or pane.
   	 if ( getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT ) {
   		 if ( scrollPanel != null ) {
   			 scrollPanel.removePropertyChangeListener( "preferredSize", propertyHandler );
   			 scrollPanel.removeMouseListener( mouseHandler );
   			 scrollPanel.removeMouseMotionListener( mouseMotionHandler );
   		 }
   	 }
   	 else if ( getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT ) {
		 removeMouseListener( mouseHandler );
		 removeMouseMotionListener( mouseMotionHandler );
	 }
   	
   	super.setTabPlacement( tabPlacement );
      locateViewport();
      
      // the handlers are attached according to the layout policy
      if ( getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT ) {
    	  if ( scrollPanel != null ) {
    		  scrollPanel.addPropertyChangeListener( "preferredSize", propertyHandler );
    		  
    		  scrollPanel.addMouseListener( mouseHandler );
    		  scrollPanel.addMouseMotionListener( mouseMotionHandler );
    	  }
      } 
      else if ( getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT ) {
    	  addMouseListener( mouseHandler );
    	  addMouseMotionListener( mouseMotionHandler );
      }
   }
   

   @Override
   public void insertTab( String title, Icon icon, Component component, final String tip, int index ) {
   
      // Every inserted component gets the shared forwarder, so a null component fails here before
      // the tab is added.
      if ( componentForwarder == null ) {
         componentForwarder = new TabComponentForwarder( this );
      }
      
      component.addComponentListener( componentForwarder );
      
      // Clamps the index into 0..N; e.g. with 3 tabs, index 7 appends at 3 and -2 inserts at 0.
      int N = getTabCount();
      if ( index < 0 ) {
         index = 0;
      }
      if ( index > N ) {
         index = N;
      }
      super.insertTab( title, icon, component, tip, index );
      
      if ( !dragging ) {
         fireTabAdded( title );
      }
   }

   @Override
   public void removeTabAt( int index ) {
   
      // Indices outside 0..count-1 are ignored without an exception.
      if ( index >= getTabCount() ) {
         return;
      }
      if ( index < 0 ) {
         return;
      }
      // The title is read before removal, since afterwards the index names a different tab or
      // none.
      String title = getTitleAt( index );
      
      super.removeTabAt( index );

      if ( !dragging ) {
          fireTabRemoved( title );
      }
   }
   
   @Override
   public void setStatus(int index, String status) {
   
      // Out-of-range indices are ignored; listeners get the previous title and the status string
      // as the new name.
      if ( index >= getTabCount() ) {
         return;
      }
      if ( index < 0 ) {
         return;
      }
      
      String oldTitle = getTitleAt( index );

      super.setStatus( index, status );

      if ( !dragging ) {
          fireTabRenamed( oldTitle, status );
      }
      repaint();
   }


   protected void componentResized( ComponentEvent event) {
	   
   }
   
   protected void componentMoved( ComponentEvent event )
   {
   }

   protected void componentShown( ComponentEvent event) {
   }
   
   /**
    * Reached when a tab component is shown, through TabComponentForwarder.handleShown, and reports
    * the selected tab as activated.
    */
   protected void componentHidden( ComponentEvent event) {
   
      if ( !dragging ) {
            
         int index = getSelectedIndex();
         if ( index < 0 ) {
            return;
         }
         fireTabActivated( getTitleAt( index ) );
      }
   }
 
   
   /**
    * Scrolls the selected tab into view on the first paint.
    */
   @Override
   public void paintComponent( Graphics g ) {

   	// The flag is set before scrolling so a paint triggered by the scroll does not repeat it.
   	if ( !initialScrollDone ) {
   		initialScrollDone = true;
      	int tab = getSelectedIndex();
      	if ( tab > -1 ) {
      		scrollTabIntoView( tab );
      	}
      }
      
      super.paintComponent(g);
   }

   /**
    * Both stateChanged variants scroll the selected tab into view unless a drag is running; with
    * no selection the -1 makes scrollTabIntoView return at once.
    */
   protected void stateChanged( final PropertyChangeEvent p )
   {
   	if ( !dragging ) {
         final int n = getSelectedIndex();
       	scrollTabIntoView( n );
      }
   }
   
   protected void stateChanged( final ChangeEvent evt )
   {
   	if ( !dragging ) {
         final int n = getSelectedIndex();
       	scrollTabIntoView( n );
      }
   }

   /**
    * Clicks on a tab are reported to the mouse listeners with that tab's title; clicks on empty
    * space are dropped.
    */
   protected void mouseClicked2(MouseEvent e)
   {
   	int tab = tabIndexAt( e.getX(), e.getY() );
   	if ( tab >= 0 ) {
   		fireMouseClicked( getTitleAt( tab ), e );
   	}
   }
   
   protected void mouseEntered2(MouseEvent e) 
   {
   }
   
   protected void mouseExited2(MouseEvent e) 
   {
   }
   
   /**
    * Any tabbed pane click function should generate activated events even
    * when the same tab is clicked and nothing will change in the states of the
    * tabs buttons
    */
   protected void mousePressed2(MouseEvent e) {
   	int tab = tabIndexAt( e.getX(), e.getY() );
   	if ( tab >= 0 ) {
   		fireTabActivated( getTitleAt( tab ) );
   	}
   	
      // Only presses on the scroll panel start the timer, and an existing timer is not replaced.
      if ( scrollPanel != null && e.getSource().equals( scrollPanel ) ) {
         if ( scrollTimer == null ) {
            scrollTimer = new TickThread( autoScrollTask );
            scrollTimer.start();
         }    
      }
   }

   /**
    * Stops auto-scrolling and resets the drag state so the next drag starts with no previous tab.
    */
   protected void mouseReleased2(MouseEvent e) {
   	
      if ( scrollTimer != null ) {
         scrollTimer.requestStop();
         scrollTimer = null;
      }
      
      lastTabIndex = -1;
      dragging = false;
      requestFocus();
      
      if ( orderChangedPending ) {
      	orderChangedPending = false;
   	 	fireTabsOrderChanged();
      }
     
   }

   public boolean isDragging() {
   	
      return dragging;
   }

   protected void mouseMoved(MouseEvent event) {
   }

   //----------------------------
   // Listeners
   //----------------------------
   
   protected void mouseDragged( MouseEvent e ) {

   	// Set on each drag event and cleared only on release.
   	dragging = true;
   	MouseEvent last = lastMouseEvent; // must be copied before refreshed
   	lastMouseEvent = e;

   	// With auto-scroll off, drag events are recorded but no tab is moved and no scroll step is
   	// set.
   	if ( autoScrollEnabled == false ) {
         return;
      }
	
      boolean enter = false; 
      
	   // While pendingScroll is set, reaching the selected tab clears it and ends this event.
	   // Otherwise, for top/bottom tabs, the drag counts as entering when the pointer's tab is
	   // before the selection and x decreases, or after it and x increases; for left/right tabs
	   // when it is before and y increases, or after and y decreases.
	   if ( pendingScroll && getSelectedIndex() == tabIndexAt( e.getX(), e.getY() ) ) {
		
		   pendingScroll = false;   	
		   return;
		   
	   } else {
   	
	   	if ( last != null ) {
         		if ( getTabPlacement() == JTabbedPane.TOP || getTabPlacement() == JTabbedPane.BOTTOM ) {
         			if ( tabIndexAt( e.getX(), e.getY() ) < this.getSelectedIndex() ) {
         				if ( ( e.getX() - last.getX() ) < 0 ) {
         					enter = true;
         				}
         			} else if ( tabIndexAt( e.getX(), e.getY() ) > this.getSelectedIndex() ) {
         				if ( ( e.getX() - last.getX() ) > 0 ) {
         					enter = true;
         				}
         			}
		         } 
         		else if ( getTabPlacement() == JTabbedPane.LEFT || getTabPlacement() == JTabbedPane.RIGHT ) {
               if ( tabIndexAt( e.getX(), e.getY() ) < getSelectedIndex() ) {
                  if ( ( e.getY() - last.getY() ) > 0 ) {
                     enter = true;
                  }
               } else if ( tabIndexAt( e.getX(), e.getY() ) > getSelectedIndex() ) {
                  if ( ( e.getY() - last.getY() ) < 0 ) {
                     enter = true;
                  }
               }
         		}
         	}
   	}
   	
		if ( pendingScroll && enter ) {
			
			pendingScroll = false;	
		}
		else if ( pendingScroll ) {
			return;
		}
   	
      // Both branches end in tabIndexAt, since indexAtLocation delegates to it.
      if ( getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT ) {
         hitTabIndex = tabIndexAt( e.getX(), e.getY() );
      } else {
         hitTabIndex = indexAtLocation( e.getX(), e.getY() );
      }
      
      // Example: a drag from tab 2 onto tab 3 calls moveTab(2, 3), which moves the page and
      // selects index 3; if the pointer is then not over index 3, later drags wait on
      // pendingScroll.
      if ( moveTab( lastTabIndex, hitTabIndex ) ) {
      	if ( getSelectedIndex() != tabIndexAt( e.getX(), e.getY() ) ) {
      		pendingScroll = true;
      	}
      }

	   // Drags over empty space keep the last real tab, so the next hit moves from there.
	   if ( hitTabIndex >= 0 ) {
	   	lastTabIndex = hitTabIndex;
      }
      
   	if ( scrollPanel != null && e.getSource().equals( scrollPanel ) ) {
      	
         if ( scrollPanel == null || ( e.getSource().equals( scrollPanel ) == false ) ) {
         	return;
         }
         
         // The pointer is in scroll panel coordinates, like the view rectangle; e.g. view x 100
         // width 300 and pointer x 410 gives step 5, and pointer x 100 gives -5.
         Rectangle rect = tabViewport.getViewRect();
         
         if ( getTabPlacement() == JTabbedPane.TOP || getTabPlacement() == JTabbedPane.BOTTOM ) {
         	int x = e.getX();
            if ( x <= rect.x ) {
            	scrollStep = -5;
            } 
            else if ( x >= (rect.x + rect.width) ) {
            	scrollStep = 5;
            } 
            else {
            	scrollStep = 0;
            }
         } 
         else {
            int y = e.getY();
            if ( y <= rect.y ) {
            	scrollStep = -5;
            } else if ( y >= (rect.y + rect.height) ) {
            	scrollStep = 5;
            } else {
            	scrollStep = 0;
            }
         }
      }
   }

   /**
    * Moves the view by scrollStep; zero does nothing.
    */
   protected void autoScrollTabs() {
	   
	   if ( scrollStep == 0 ) {
		   return;
	   }
	
	   if ( getTabPlacement() == JTabbedPane.TOP || getTabPlacement() == JTabbedPane.BOTTOM ) {	
		
         Point pos = tabViewport.getViewPosition();
    		
	      if ( scrollStep > 0 ) {
    			  // Forward scrolling runs only when the viewport is at least the pane size less
    			  // 36 pixels; e.g. a 500-pixel pane needs a viewport of 464 or more. It has no
    			  // upper limit.
    			  int lengthAvailable = getWidth() - 36;
    			  Dimension d = tabViewport.getSize();
    			  if ( d.width < lengthAvailable ) {
    				  return;
    			  } else {
    				  tabViewport.setViewPosition( new Point( pos.x + scrollStep, pos.y ) );
    			  }
		   } 
	      else {
                // Backward scrolling stops at zero; e.g. position 3 with step -5 becomes 0.
                if ( pos.x + scrollStep < 0 ) {
                    pos.x = 0;
                } else {
    			      pos.x += scrollStep;
                }
                tabViewport.setViewPosition( new Point( pos.x, pos.y ) );
		   }
	
       } 
	   else {

          Point pos = tabViewport.getViewPosition();

          if ( scrollStep > 0 ) {
              int lengthAvailable = getHeight() - 36;
              Dimension d = tabViewport.getSize();
              if ( d.height < lengthAvailable ) {
                  return;
              } else {
                  tabViewport.setViewPosition( new Point( pos.x, pos.y + scrollStep ) );
              }
          } 
          else {
              if ( pos.y + scrollStep < 0 ) {
                  pos.y = 0;
              }
              else {
                  pos.y += scrollStep;
              }
              tabViewport.setViewPosition( new Point( pos.x, pos.y ) );
          }

      }
  }

   	
   //---------------------------
   // Listeners support methods
   //---------------------------

   public void addTabListener( ToolbarListener tabListener ) {

   	tabListeners.addElement( tabListener );
   }

   public void removeTabListener( ToolbarListener tabListener ) {

   	tabListeners.removeElement( tabListener );
   }

   /**
    * Each fire method calls one listener method on every registered listener and reports any
    * exception to ErrorReporter, so one failing listener does not stop the rest. Activation is
    * sent through onItemAdded.
    */
   protected void fireTabActivated( String tabName ) {

   	for ( int i = 0 ; i < tabListeners.size() ; i++ ) {
          ToolbarListener tabListener = (ToolbarListener) tabListeners.elementAt(i);

   		try {
   			tabListener.onItemAdded( tabName );
   		} 
   		catch ( Exception ex ) {
               ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - tabActivated :" + tabName );
          }
   	}
   }

   /**
    * Additions are sent through onItemRemoved.
    */
   protected void fireTabAdded( String tabName ) {

      for ( int i = 0 ; i < tabListeners.size() ; i++ ) {
         ToolbarListener tabListener = (ToolbarListener)tabListeners.elementAt(i);

         try {
            tabListener.onItemRemoved( tabName );
         } 
         catch ( Exception ex ) {
             ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - tabAdded: " + tabName );
         }
      }
   }

   /**
    * Removals are sent through onItemSelected.
    */
   protected void fireTabRemoved( String tabName ) {

      for ( int i = 0 ; i < tabListeners.size() ; i++ ) {
         ToolbarListener tabListener = (ToolbarListener) tabListeners.elementAt( i );

         try {
            tabListener.onItemSelected( tabName );
         }
         catch ( Exception ex ) {
             ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - tabRemoved: " + tabName );
             }
      }
   }

   protected void fireTabRenamed( String oldTabName, String newTabName ) {

      for ( int i = 0; i < tabListeners.size(); i++ ) {
         ToolbarListener tabListener = (ToolbarListener) tabListeners.elementAt(i);

         try {
            tabListener.onItemRenamed( oldTabName, newTabName );
         } 
         catch (Exception ex) {
            ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - tabRenamed oldTab:" + oldTabName + " newTab:" + newTabName );
         }
      }
   }

   /**
    * Order changes are sent through onCleared.
    */
   protected void fireTabsOrderChanged() {

      for ( int i = 0; i < tabListeners.size(); i++ ) {
         ToolbarListener tabListener = (ToolbarListener)tabListeners.elementAt( i );

         try {
            tabListener.onCleared();
         } 
         catch (Exception ex) {
            ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - tabsOrderChanged" );
         }
      }
   }

   protected void fireMouseClicked( String tabTitle, MouseEvent e ) {

      for ( int i = 0 ; i < mouseListeners.size() ; i++) {
         MouseTargetListener mouseListener = (MouseTargetListener) mouseListeners.elementAt( i );

         try {
            mouseListener.onMouse( tabTitle, e );
         } 
         catch (Exception ex) {
            ErrorReporter.report( ex, getClass(), "Components/CVSTabbedPane - mouseClicked" );
         }

      }
   }
   
   
   /**
    * Read by mouseDragged; when false, drags neither reorder tabs nor set a scroll step.
    */
   public void setAutoScrollEnabled( boolean state ) {
	   this.autoScrollEnabled = state;
   }
 
   
    /**
     * scrollableUI is created on the first toggle, defaultUI holds the UI in place at that time,
     * and scrolling starts enabled.
     */
    private ScrollableTabUI scrollableUI;
    private ComponentUI defaultUI;
    private boolean scrollingEnabled = true;
    
  
   //-----------------------------------------
   // Public methods
   //-----------------------------------------

   public void setSelectedIndexSafely( int index ) {

      // Only indices at or above the tab count are ignored; lower values go straight to
      // setSelectedIndex.
      int N = getTabCount();
      
      if ( N > index ) {
           setSelectedIndex( index );
      }
   }
   
   public void selectPreviousTab() {
       
       if ( getTabCount() <= 0 ) {
           return;
       }
       
       // Wraps around: with 4 tabs, index 0 goes to 3.
       setSelectedIndex( getSelectedIndex() == 0 ? getTabCount()-1 : getSelectedIndex()-1 );
       
   }
   
   public void selectNextTab() {
       
       if ( getTabCount() <= 0 ) {
           return;
       }
       
       // Wraps around: with 4 tabs, index 3 goes to 0.
       setSelectedIndex( getSelectedIndex() == getTabCount()-1 ? 0 : getSelectedIndex()+1 );
   }   
   
   public void setScrollingEnabled(boolean enabled) {
       
       // Repeating the current state does nothing, so the UI is not swapped again.
       if ( scrollingEnabled == enabled ) {
           return;
       }
       
       if ( null == defaultUI ) {
           defaultUI = getUI();
       }
       
       if ( null == scrollableUI ) {
           scrollableUI = new ScrollableTabUI( this );
       }
       
       scrollingEnabled = enabled;

       // Enabled restores the captured UI, disabled installs ScrollableTabUI; resetting the same
       // placement then finds the viewport and panel of the new UI and reattaches the handlers.
       setUI( scrollingEnabled ? defaultUI : scrollableUI );
       setTabPlacement( getTabPlacement() );
   }   
   
   public boolean isScrollingEnabled() {
       return scrollingEnabled;
   }   
}
