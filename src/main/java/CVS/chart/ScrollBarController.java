package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Cursor;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Keeps one ScrollState each for the horizontal and vertical scroller and drives the listeners by
 * orientation. Every listener is cast to Partition in the notify loops, so the list may hold only
 * Partition objects.
 */
class ScrollBarController extends LifecycleObject 
{
   /** The horizontal scroller object */
   private ScrollState horizontalState;
   /** The vertical scroller object */
   private ScrollState verticalState;

   /**
    * Snapshot of both states taken by onMouseMove before it changes them. onDrag reads it to tell
    * which scroller was hovering before the move locked it.
    */
   private ScrollState savedHorizontalState;
   private ScrollState savedVerticalState;
   /** List holding the paint observers*/
   private ObjectList listeners;
   /** Observer to drag window objects horizontally */
   private ChartDragHandler horizontalHandle;
   /** Observer to drag window objects vertically */
   private ChartDragHandler verticalHandle;
   
   private AbstractChart model;
   
   private ScaleMapper scale;
   
   /**
    * In both spans size holds a row number, not a width. NaN, -1 and 0 mark an empty span, the
    * same values written when the scrollers are hidden.
    */
   private ScrollSpan horizontalSpan;
   private ScrollSpan verticalSpan;

   /**
    * Instantiates the axes with given the model and widget objects
    * 
    * @param list a list view 
    * @param pane the panel to handle axis attached
    * @param model the model holding the data
    * @param operations the chart operations
    * @param scale the scale mapper
    * @param settings the chart settings
    */
   ScrollBarController(ObjectListView list, 
		   JComponent pane, 
		   AbstractChart model,
		   ChartOperations operations,
		   ScaleMapper scale,
		   ChartSettings2 settings
		   )
   {
      this.model = model;
      this.horizontalState = ScrollState.HOVER_STATE;
      this.verticalState = ScrollState.HOVER_STATE;
      this.listeners = new ObjectList();
      
      this.horizontalHandle = new ChartDragHandler(createHorizontalCursor(), pane, model, operations, settings);
      this.verticalHandle = new ChartDragHandler(createVerticalCursor(), pane, model, operations, settings);
   
      listeners.addAll(list);
  
      verticalSpan = new ScrollSpan(this, Double.NaN, -1 , 0);
      horizontalSpan = new ScrollSpan(this, Double.NaN, -1 , 0);
      
      this.scale = scale;
   }
   
   /**
    * Releases this object and disables both scrollers.
    */
   @Override
   public void release()
   {
      // With both states disabled, onDrag and refreshLockedAxes return early and showHover returns
      // false.
      verticalState = horizontalState = ScrollState.DISABLED_STATE;
      listeners.clear();

      super.release();
   }
   
   /**
    * Clears the lock flags and the stored scroll position. Each named property must exist in the
    * container, since getProperty results are used without a null check.
    */
   void resetScrollAttributes(ChartSettings2 settings)
   {
	   PropertyContainer container = settings.getDrawing().getProperties();
	   //horizontal and vertical axs flags and properties 
	   container.getProperty("isHLocked").setValue(false);
	   container.getProperty("isVLocked").setValue(false);
		
	  // reset the scroll price
	   container.getProperty("scrollPrice").setValue(Double.NaN);
	    
	   container.getProperty("scrollGroupIndex").setValue(0);
	    
	   //reset the scroll anchor index
	   container.getProperty("scrollAnchorIndex").setValue(0);
	   container.getProperty("scrollGroupIndex").setValue(0);
	    
	   //reset the scroll timestamp
	   container.getProperty("scrollTimestamp").setValue(-1L); 
   }
   
   
   /**
    * Places both scrollers from the horizontal handle bounds. For example x = 100 and width = 40
    * give x0 = (100 + 40) / 2 = 70.
    */
   void applyScrollFlags(ChartSettings2 settings) 
   {
   	 if(settings.getDrawing().getBoolean("Hide Scroll"))
     {
     	//set scrolls to disabled not to hover
     	verticalState = horizontalState = ScrollState.DISABLED_STATE;
     	
     	//clear spans
        verticalSpan.position = Double.NaN;
        verticalSpan.index = -1;
        verticalSpan.size = 0;
        horizontalSpan.position = Double.NaN;
        horizontalSpan.index = -1;
        horizontalSpan.size = 0;
        //notify observers
        notifyAllHide();
        return;
     }
   	 else
     {
     	//find out simplest show method;
	    	boolean showHAxs = settings.getDrawing().getBoolean("Show Scroll H Axe");
	    	boolean showVAxs = settings.getDrawing().getBoolean("Show Scroll V Axe");
	    	
	    	//position scroller from hhandle and find out about row and index
	    	int x0 = (this.horizontalHandle.getBounds().x + this.horizontalHandle.getBounds().width)/2;
	        int y0 = (this.horizontalHandle.getBounds().y + this.horizontalHandle.getBounds().height)/2;
	        int row = this.scale.rowAt(y0);
	        double price = this.scale.priceAt(row, y0);
	        int index = this.scale.indexAt(x0);
	        //update spans
            this.verticalSpan.position = price;
            this.verticalSpan.index = index;
            this.verticalSpan.size = row;
            this.horizontalSpan.position = price;
            this.horizontalSpan.index = index;
            this.horizontalSpan.size = row;
        	// Both flags show both scrollers in hover. With one flag only that scroller hovers and
        	// the other stays disabled. With neither flag both stay disabled and no listener is
        	// notified.
        	if(showHAxs && showVAxs)
    		{
    			//realocate scroller
    			this.verticalState = this.horizontalState = ScrollState.HOVER_STATE;
    	        notifyAllShow(x0, y0);
    	        return;
    		}
        	else
        	{
        		this.verticalState = this.horizontalState = ScrollState.DISABLED_STATE;
        		
        		if(showHAxs)
        		{
        			this.horizontalState = ScrollState.HOVER_STATE;
        			notifyHoverMove(Orientation2.HORIZONTAL, x0, y0);
        			return;
        		}
        		if(showVAxs)
        		{
        		    this.verticalState = ScrollState.HOVER_STATE;
        		    notifyHoverMove(Orientation2.VERTICAL, x0, y0);
        		    return;	
        		}
        	}
        	
     }
   }
   
   
   
   /**
    * Applies scroll axs settings
    * @param settings scroller settings
    */
   void applyScrollSettings(ChartSettings2 settings) 
   {
	  // Without a model, or later without a current bar, no state or span changes.
	  if(this.model == null)
		 return;
	 
	  if(settings.getDrawing().getBoolean("Hide Scroll"))
      {
      	//set scrolls to disabled not to hover
      	this.verticalState = this.horizontalState = ScrollState.DISABLED_STATE;
      	//clear spans
        this.verticalSpan.position = Double.NaN;
        this.verticalSpan.index = -1;
        this.verticalSpan.size = 0;
        this.horizontalSpan.position = Double.NaN;
        this.horizontalSpan.index = -1;
        this.horizontalSpan.size = 0;
        //notify observers
        notifyAllHide();
        return;
      }
	
	  
	  boolean showHAxs = settings.getDrawing().getBoolean("Show Scroll H Axe");
      boolean showVAxs = settings.getDrawing().getBoolean("Show Scroll V Axe");
      
      // take chart scroller price from current bar last price
	  PriceBar bar = this.model.getBars().last();
	  if(bar == null)
		  return;
      double scrollPrice = bar.last;
      
      // A stored scrollPrice overrides the bar's last price even when it holds NaN.
      if(settings.getDrawing().getProperties().getProperty("scrollPrice") != null)
      {
    	  scrollPrice = (Double)settings.getDrawing().getProperties().getProperty("scrollPrice").getValue();
      }
      
   
      int groupIndex =  settings.getDrawing().getInt("scrollGroupIndex");
      
      // take scroll bar index from current bar
      int scrollIndex = bar.index;
      
      int anchor = settings.getDrawing().getInt("scrollAnchorIndex");
      
      //check if has bars to scroll
      if(this.model.getBars().size() < anchor)
      {
    	  // take the scroll timestamp from the settings
    	  Property timestampProperty = settings.getDrawing().getProperties()
   			   .getProperty("scrollTimestamp"); 
         
    	  if(timestampProperty != null)
    	  {
    		 String str = (String)timestampProperty.getValue();
    		 Long value = -1L;
    		 
    		 // An unparsable timestamp leaves value at -1, so scrollIndex stays at the current
    		 // bar's index.
    		 try
    		 {
    			 value = Long.valueOf(str);
    		 }
    		 catch(Throwable exc)
    		 {}
    		 
    		 if(value >= 0L)
    		 {
    			 scrollIndex = this.model.getChartDrawer().indexOf(value); 
    		 }
    	   }
      }else
      {
    	  scrollIndex = anchor;
      }
     
      //switch on scroller
      int x0 = this.scale.xOf(scrollIndex);
      int y0 = this.scale.yOf(groupIndex, scrollPrice);
      
      //reset both states before showing
      this.verticalState = this.horizontalState = ScrollState.DISABLED_STATE;
      this.verticalSpan.size = groupIndex;
      this.verticalSpan.index = scrollIndex;
      this.verticalSpan.position = scrollPrice;
      if(showHAxs)
      {
    	  // A shown scroller enters INVISIBLE, which hideHover turns back to HOVER at the vertical
    	  // span position.
    	  this.horizontalState = ScrollState.INVISIBLE_STATE;
    	  notifyAxisShow(Orientation2.HORIZONTAL, x0, y0);
      }
      if(showVAxs)
      {
    	  this.verticalState = ScrollState.INVISIBLE_STATE;
    	  notifyAxisShow(Orientation2.VERTICAL, x0, y0);
      }
   }
   
   /**
    * Coordinates operation on mouse moved arrow response
    */
   void onMouseMove(int x0, int y0)
   { 
	  
	  //check cursor to hover and repaint its when needed
	  this.horizontalHandle.hover(x0, y0);
      this.verticalHandle.hover(x0, y0); 	
      
      // Must run before the transitions below, which overwrite the live states.
      this.savedHorizontalState = this.horizontalState;
      this.savedVerticalState = this.verticalState;
      
      // check if hover both horizontal and vertical scrolls
      if(this.horizontalState == ScrollState.HOVER_STATE && 
    		  this.verticalState == ScrollState.HOVER_STATE)
      {
    	  //switch on locked state
    	  this.horizontalState = this.verticalState = ScrollState.LOCKED_STATE;
          notifyAllDrag( x0, y0);
          return;
      }
      
      //check if hover horizontal scroller and newt drags
      if(this.horizontalState == ScrollState.HOVER_STATE)
      {
    	  this.horizontalState = ScrollState.LOCKED_STATE;
    	  notifyHoverAxis(Orientation2.HORIZONTAL, x0, y0);
    	  return;
      }
      //check if hover vertical scroller and newt drags
      if(this.verticalState == ScrollState.HOVER_STATE)
      {
    	  this.verticalState = ScrollState.LOCKED_STATE;
    	  notifyHoverAxis(Orientation2.VERTICAL, x0, y0);
    	  return;
      }
      //check if horizontal scroller locked and if cursor hover splittable 
      if(this.horizontalState == ScrollState.LOCKED_STATE)
      {
    	  if(this.canHandleAxis(Orientation2.HORIZONTAL, x0, y0))
    	  {
    		  this.horizontalState = ScrollState.HOVER_STATE;
    		  int row = this.scale.rowAt(y0);
    		  this.verticalSpan.position = this.scale.priceAt(row, y0);
    		  this.verticalSpan.size = row;
    		  notifyHoverMove(Orientation2.HORIZONTAL, x0, y0);
    	  }
      }
      
      //check if vertical scroller locked and if cursor hover splittable 
      if(this.verticalState == ScrollState.LOCKED_STATE)
      {
    	  if(canHandleAxis(Orientation2.VERTICAL, x0, y0))
    	  {
    		  // swith on hover move
    		  verticalState = ScrollState.HOVER_STATE;
    		  //realocate scroller
    		  this.verticalSpan.index = this.scale.indexAt(x0); 
    		  this.verticalSpan.size = this.scale.rowAt(y0); 
    		  notifyHoverMove(Orientation2.VERTICAL, x0, y0);
    	  }
      }
   }

   /**
    * Coordinates operation on mouse press response
    */
   void startDrag(int x0, int y0, boolean modifierDown)
   { 
	   
	   //check drag on press and if drag actualy start
	   if(!this.horizontalHandle.updatePoint(x0, y0) && 
			   !this.verticalHandle.updatePoint(x0, y0))
		   return;
	   
	   if(this.horizontalState != ScrollState.DISABLED_STATE)
	   {
		   this.horizontalState = ScrollState.DRAG_STATE;
		   this.notifyDragAxis(Orientation2.HORIZONTAL, x0, y0);

	   }

	   if(this.verticalState != ScrollState.DISABLED_STATE)
	   {

		   //swith on vertical axs drag
		   this.verticalState = ScrollState.DRAG_STATE;
		    this.notifyDragAxis(Orientation2.VERTICAL, x0, y0);
	 
	   }
   }

   /**
    * Coordinates operation on mouse dragged response. 
    */
   void onDrag(int x0, int y0)
   { 
      // The handles get the drag before the early return, so they follow the cursor even when both
      // scrollers are disabled.
      this.horizontalHandle.handleDrag(x0, y0, false);
      this.verticalHandle.handleDrag(x0, y0, false); 	
     
      if(this.horizontalState == ScrollState.DISABLED_STATE &&
    		  this.verticalState == ScrollState.DISABLED_STATE)
    	  return;
      
      if(this.horizontalState == ScrollState.LOCKED_STATE &&
    		  this.verticalState == ScrollState.LOCKED_STATE)
      {
    	  // The saved hover state is consumed by setting it to LOCKED. Each branch therefore runs
    	  // once per hover, not on every drag event.
    	  if(this.savedHorizontalState == ScrollState.HOVER_STATE &&
    		  this.savedVerticalState == ScrollState.HOVER_STATE)
    	  {
    		  this.savedHorizontalState = this.savedVerticalState = ScrollState.LOCKED_STATE;
			  //update the scroller position
			  this.updateSpanFromRow(x0, y0);
			  return;
    	  }
    	  
    	  if(this.savedHorizontalState == ScrollState.HOVER_STATE)
		  {
    		  //drag vertical state
    		  this.savedHorizontalState = ScrollState.LOCKED_STATE;
    		  //update the scroller parameters from saved state and dragAt positions
    		  this.lockVerticalPosition(y0);
    		  return;
		  }
    	  if(this.savedVerticalState == ScrollState.HOVER_STATE)
		  {
    		  //drag vertical state
    		  this.savedVerticalState = ScrollState.LOCKED_STATE;
    		  //update the scroller position
    		  this.lockHorizontalPosition(x0);
    		  return;
		  }
      }
      
      //drag and scroller vertical
      if(this.horizontalState == ScrollState.LOCKED_STATE &&
   		  this.verticalState == ScrollState.DISABLED_STATE && 
   		  this.savedHorizontalState == ScrollState.HOVER_STATE)
      {
    	  // update the scroller position
    	  int row = this.scale.rowAt(y0);
 	      double value = this.scale.priceAt(row, y0);
 	      this.horizontalSpan.position = value;
 	      this.savedHorizontalState = ScrollState.LOCKED_STATE;
 	      return;
      }
      //drag and scroller horizontal
      if(this.verticalState == ScrollState.LOCKED_STATE &&
    	   		  this.horizontalState == ScrollState.DISABLED_STATE && 
    	   		  this.savedVerticalState == ScrollState.HOVER_STATE)
      {
    	  // update the scroller position
    	  this.horizontalSpan.index = this.scale.indexAt(x0);
 	      this.savedVerticalState = ScrollState.LOCKED_STATE;
 	      return;
      }
      
      // A scroller that hovered before the press goes back to hover at the cursor. Otherwise it
      // locks at the horizontal span position.
      if(this.horizontalState == ScrollState.DRAG_STATE)
      {
    	  if(this.savedHorizontalState == ScrollState.HOVER_STATE)
		  {
    		  //due drag and axs switch to hover move
    		  this.horizontalState = ScrollState.HOVER_STATE;
    		  int row = this.scale.rowAt(y0);
    		  this.verticalSpan.position = this.scale.priceAt(row, y0);
    		  this.verticalSpan.size = row;
    		  notifyHoverMove(Orientation2.HORIZONTAL, x0, y0);
    		  
		  }else
		  {
			  //drag vertical state
			  this.horizontalState = ScrollState.LOCKED_STATE;
			  //update the scroller position
			  int row = this.scale.rowAt(y0);
			  int lockedY = this.scale.yOf(row, this.horizontalSpan.position);
			  int lockedX = this.scale.xOf(this.horizontalSpan.index);
			  notifyHoverAxis(Orientation2.HORIZONTAL, lockedX, lockedY);
		  }
      }
      
      if(this.verticalState == ScrollState.DRAG_STATE)
      {
    	  if(this.savedVerticalState == ScrollState.HOVER_STATE)
		  {
    		  //due drag and axs switch to hover move
    		  this.verticalState = ScrollState.HOVER_STATE;
    		  int row = this.scale.rowAt(y0);
    	      double value = this.scale.priceAt(row, y0);
    	      this.verticalSpan.position = value;
    	      this.verticalSpan.size = row;
    		  notifyHoverMove(Orientation2.VERTICAL, x0, y0);
    		  
		  }else
		  {
			  //drag vertical state
			  this.verticalState = ScrollState.LOCKED_STATE;
			  //update the scroller position
			  int row = this.scale.rowAt(y0);
			  x0 = this.scale.xOf(this.horizontalSpan.index);
			  y0 = this.scale.yOf(row, this.horizontalSpan.position);
			  notifyHoverAxis(Orientation2.VERTICAL, x0, y0);
		  }
      }
      

  }

   
   /**
    * Locked scrollers are re-adjusted at the cursor and hovering ones follow it. Nothing happens
    * while both are disabled or both are dragging.
    */
   void refreshLockedAxes(int x0, int y0)
   { 
      if(this.horizontalState == ScrollState.DISABLED_STATE &&
    		  this.verticalState == ScrollState.DISABLED_STATE)
    	  return;
      
      if(this.horizontalState == ScrollState.DRAG_STATE &&
    		  this.verticalState == ScrollState.DRAG_STATE)
    	  return;
    
      if(this.horizontalState == ScrollState.LOCKED_STATE)
      {
    	  this.lockAxis(Orientation2.HORIZONTAL, x0, y0);
      }
      
      if(this.verticalState == ScrollState.LOCKED_STATE)
      {
    	  this.lockAxis(Orientation2.VERTICAL, x0, y0);
      }
      
      if(this.verticalState == ScrollState.HOVER_STATE)
      {
    	this.verticalSpan.index = this.scale.indexAt(x0);
    	this.verticalSpan.size = this.scale.rowAt(y0);
    	notifyHoverMove(Orientation2.VERTICAL, x0, y0);
      }
      
      if(this.horizontalState == ScrollState.HOVER_STATE)
      {
    	  // update the scroller position
    	  int row = this.scale.rowAt(y0);
    	  double value = this.scale.priceAt(row, y0);
    	  this.verticalSpan.position = value;
    	  this.verticalSpan.size = row;
    	  this.notifyHoverMove(Orientation2.HORIZONTAL, x0, y0);
      }
  }
   
   /**
    * Coordinates operation on start hover method.
    * @return true if hower switched to invisible
    */
   boolean showHover() 
   {
	  if(this.model == null)
		 return false;
	 
	  if(this.horizontalState != ScrollState.HOVER_STATE && 
	      this.verticalState != ScrollState.HOVER_STATE)
	     return false;
      
      int index = this.model.getChartData().getStep();
      PriceBar bar = this.model.getBars().last();
      double value = bar == null ? Double.NaN: bar.last;
      
      int lastIndex = this.model.getChartData().getMin() + 
    		  (this.model.getChartData().getMax() - this.model.getChartData().getMin() + 1);
      
      if(index >= this.model.getChartData().getMin() && index < lastIndex)
      {
          Object point = this.model.getStartTime().getPoint();
          if(point != null)
          {
	          PriceBar currentBar = (PriceBar)point;
	          index = currentBar.index;
	          value = currentBar.last;
          }
      }
      
      int x0 = this.scale.xOf(index);
      int y0 = this.scale.yOf(0, value);
     
      //vertical row invisible     
      this.verticalSpan.size = 0;
      
      if(this.horizontalState == ScrollState.HOVER_STATE)
      { 
    	  this.horizontalState = ScrollState.INVISIBLE_STATE;
    	  this.verticalSpan.position = value;
    	  //notify observers
    	  notifyAxisShow(Orientation2.HORIZONTAL, x0, y0);
      }
      
      if(this.verticalState == ScrollState.HOVER_STATE)
      {
    	  //vertical index invisible - update state list
    	  this.verticalState = ScrollState.INVISIBLE_STATE;
    	  this.verticalSpan.index = index;
    	  //notify observers
    	  notifyAxisShow(Orientation2.VERTICAL, x0, y0);
      }
     
      
      return true;
   }
   
   
   /**
    * Coordinates operation on end hover method.
    * @return true if the invisible scrollers switched back to hover
    */
   boolean hideHover() 
   {
	  if(this.model == null)
		 return false;
	  
	 if(this.horizontalState != ScrollState.INVISIBLE_STATE && 
		  this.verticalState != ScrollState.INVISIBLE_STATE)
	     return false;
	  
      // Reads the vertical span written by showHover or applyScrollSettings.
      int vindex = this.verticalSpan.index;
      int hrow = this.verticalSpan.size;
      double hvalue = this.verticalSpan.position;
      
      int x0 = this.scale.xOf(vindex);
      int y0 = this.scale.yOf(hrow, hvalue);
     
  
      if(this.horizontalState == ScrollState.INVISIBLE_STATE)
      { 
    	  this.horizontalState = ScrollState.HOVER_STATE;
    	  //notify observers
    	  notifyHoverMove(Orientation2.HORIZONTAL, x0, y0);
      }
      
      if(this.verticalState == ScrollState.INVISIBLE_STATE)
      {
    	  this.verticalState = ScrollState.HOVER_STATE;

    	  //notify observers
    	  notifyHoverMove(Orientation2.VERTICAL, x0, y0);
      }
     
      
      return true;
   }
   
   
   
   /**
    * Notifies the observers of the locked scrollers about their positions.
    */
   void refreshLockedPositions() 
   {
	  
      // Both locked positions come from the horizontal span, the row and price for y and the index
      // for x.
      if(this.horizontalState == ScrollState.LOCKED_STATE)
      {
    	  int row = this.horizontalSpan.size;
    	  double value = this.horizontalSpan.position;
    	  int y0 = this.scale.yOf(row, value);
    	  this.notifyAxisLocked(Orientation2.HORIZONTAL, y0);
      }
      
      if(this.verticalState == ScrollState.LOCKED_STATE)
      {
    	  // update the scroller position
    	  int index =  this.horizontalSpan.index;
    	  int x0 = this.scale.xOf(index);
    	  this.notifyAxisLocked(Orientation2.VERTICAL, x0);
      }
  }
   
   /**
    * Only the first listener of the orientation is notified. notifyAxisLocked and notifyAxisShow
    * reach every match.
    */
   private void notifyHoverAxis(Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         if (o.getOrientation() != orientation) 
        	 continue;
         
         o.onRemove(x0, y0);
         return;
      }
   }
   
   private void notifyAllDrag(int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         o.onRemove(x0, y0);
      }
   }
   
   /**
    * True as soon as any Splittable of the orientation returns a non-null split at the point.
    */
   private boolean canHandleAxis( Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
    	  if (o.getOrientation() != orientation) 
         	 continue;
    	  
          if(!(o instanceof Splittable))
           	 continue;
           
           Splittable object = (Splittable)o;
           Partition result = object.split(x0, y0);
      	   if(result != null)
      		   return true;
      }
      
      return false;
   } 
   
   private void notifyAllShow(int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         o.onInsert(x0, y0);
      }
   }
   
  
   /**
    * Coordonate scroller lock operation by loop notification of listeners
    * @param orientation the direction object
    * @param x0 dependent coordinate of adjust
    * @param y0 dependent coordinate of adjust
    */
   public void lockAxis(Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
          if (o.getOrientation() != orientation) 
         	 continue;
          
          if(!(o instanceof Splittable))
           	 continue;
          
          Splittable object = (Splittable)o;
          if (o.getOrientation() == orientation)
          {
        	  object.adjust(x0, y0);
        	  return;
          }
      }
   }

   private void notifyHoverMove(Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         if (o.getOrientation() != orientation) 
        	 continue;
         
         o.onInsert(x0, y0);
         return;
      }
   }
   
   private void notifyDragAxis(Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         if (o.getOrientation() != orientation) 
        	 continue;
         
         o.onUpdate (x0, y0);
         return;
      }
   }
   
   private void notifyAllHide()
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
          o.clear ();
      }
   }
   
   private void notifyAxisLocked(Orientation2 orientation, int value)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
         if (o.getOrientation() == orientation) 
         {
        	o.setThickness(value);
         }
      }
   }
   
   private void notifyAxisShow(Orientation2 orientation, int x0, int y0)
   {
      for (Partition o : (Iterable<Partition>) this.listeners)
      {
          if (o.getOrientation() == orientation) 
          {
        	  o.onMove(x0, y0);
          }
      }
   }
   
   /**
    * Sets the arrow mouse bounds
    * @param bounds the bounds rectangle
    */
   void setHorizontalBounds(Rectangle bounds)
   {
	   this.horizontalHandle.setBounds(bounds);
   }
   
   /**
    * Sets the arrow mouse bounds
    * @param bounds the bounds rectangle
    */
   void setVerticalBounds(Rectangle bounds)
   {
	   this.verticalHandle.setBounds(bounds);
   }
   
   /**
    * Sets the model object
    * @param model the model
    */
   void setModel(AbstractChart model)
   {
	  this.model = model;
      this.horizontalHandle.setChart(model);
      this.verticalHandle.setChart(model);
   } 

   
   ScrollState getHorizontalState()
   {
	   return this.horizontalState;
   }

   ScrollState getVerticalState()
   {
	   return this.verticalState;
   }
   
   
   private void lockHorizontalPosition(int x0)
   {
	   if(this.model == null)
		  return;
	   
	  this.horizontalSpan.index = this.scale.indexAt(x0);
   }
   
   private void lockVerticalPosition(int y0)
   {
	   if(this.model == null)
		  return;
	   
	   
	  int row = this.scale.rowAt(y0);
      double value = this.scale.priceAt(row, y0);
      this.horizontalSpan.position = value;
   }
   
   /**
    * Uses the bar under x0, or else the start time's point. When neither exists the horizontal
    * span is left unchanged.
    */
   private void updateSpanFromRow(int x0, int y0)
   {
	   AbstractChart model = this.model;
	   //check if has a gui
	   if(model == null)
		  return;
	   
	  
	  //find the y value on scale
	  int row = this.scale.rowAt(y0);
      double value = this.scale.priceAt(row, y0);
     
      //find the selected bar
      PriceBar bar = (PriceBar)model.getDataView().findValueAt(x0);
      //check if point is on data
      if(bar != null)
      {
    	  //point is on data display
    	  this.horizontalSpan.position = value;
    	  this.horizontalSpan.index = bar.index;
    	  this.horizontalSpan.size = row;
    	  
      }else
      {
    	  Object point = model.getStartTime().getPoint();
          if(point != null)
          {
        	  //point is on start area
        	  PriceBar startBar = (PriceBar)point;

        	  this.horizontalSpan.position = value;
        	  this.horizontalSpan.index = startBar.index;
        	  this.horizontalSpan.size = row;
          }
      }
   }
   
   /**
    * The horizontal handle gets the move cursor with flags (true, false). The vertical handle gets
    * the east-resize cursor with (false, true).
    */
   private CursorState createHorizontalCursor()
   {
   	   //create cursor state
   	   Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
   	   return new CursorState(true, false, cursor);
   }
   
   private CursorState createVerticalCursor()
   {
	 //create cursor state
  	   Cursor cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
  	   return new CursorState(false, true, cursor);
   }
}
