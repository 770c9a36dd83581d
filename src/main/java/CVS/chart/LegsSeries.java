/*
 * Buffers spread points for a chart view, guarded by a private lock, and exposes the slice chosen
 * by setRange. The slice is cached in cachedView, and every change to the rows or the range drops
 * it so the next getPoints rebuilds it. addPoints replaces all rows through addPoint, so the same
 * filter and index numbering apply.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class LegsSeries implements ExtendedChartView{
		private ObjectList rows;  
	  	private SeriesAccessor owner;
	   	private Object lock = new Object();
		/**
		 * Stored from the constructor or setLimit and reset to 0 by clearData.
		 */
		private int revision = 0;
		private int fromIndex, toIndex;
		private ObjectListView cachedView;

		LegsSeries(SeriesAccessor g, int rev){
			rows = new ObjectList();
			owner = g;
			revision = rev; 
		}
		void clearData(){
			rows.clear();
			revision = 0;
			cachedView = null;
		}
		@Override
		public ObjectListView getPendingPoints(){
		   synchronized(lock){
	  		return rows.getView();
		   }
		}
		@Override
		public void setRange(int from, int to){
	 		fromIndex = from;
	 		toIndex = to;
	 		// Both bounds are clamped at zero and toIndex also at the row count. For example, with
	 		// 10 rows, setRange(-2, 15) stores 0 and 10.
	 		if(fromIndex < 0)
         	  		fromIndex = 0;
	 		if(toIndex < 0)
         	  		toIndex = 0;
	 		if(toIndex > rows.size())
              	   toIndex = rows.size();
          		// Clearing the cache makes the next getPoints slice again.
          		cachedView = null;    
         }

		@Override
		public ObjectListView getPoints(){
 			if(cachedView == null){
            	   		synchronized(lock){
                      	// Both bounds are capped again because rows may have shrunk since
                      	// setRange.
                      	cachedView = rows.slice(Math.min(fromIndex, rows.size()), Math.min(toIndex, rows.size()));
               		}
           		}
 			return cachedView;
 		 }
		 @Override
		 public void setLimit(int rev){
			revision = rev; 
		}
		@Override
		public void clear(){
			synchronized(lock){
				clearData();
			}
		}
		public void refresh(){
		}

		@Override
		public void addPoint(SpreadPoint sp){
		 	// Points with zero open interest are dropped and never counted.
		 	if(sp == null || sp.openInterest == 0) return;
		 	synchronized(lock){
		  		rows.add(sp);
		  		// Indexes continue after the owner's rows. For example, with an owner size of 100,
		  		// the first buffered point gets 100 and the second gets 101.
		  		sp.index = owner.size()+rows.size()-1;
		 		cachedView = null;
		  	}
		}
		@Override
		public void addPoints(ObjectListView newRows){
			synchronized(lock){
		 	   	rows.clear();
		 		// addPoint takes the same lock again, which Java's reentrant monitors allow.
		 		for(SpreadPoint sp : (Iterable<SpreadPoint>) newRows){
		 			addPoint(sp);
		 	}
		 		cachedView = null;
			}
		}
		@Override
		public void removeRange(int fromIndex, int toIndex){
			synchronized(lock){
		 		rows.removeRange(fromIndex, toIndex);
		 		cachedView = null;
		  	}
		}
		@Override
		public int getBarCount(){
			synchronized(lock){
				return rows.size();
			}
		}
		public int getRevision(){
			return revision;
		}
}
