package CVS.contentpanes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.workspace.AbstractContentPane;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

public class SubscriptionManager2 extends LifecycleObject
{
    
    public SubscriptionManager2() {
        super();
    }
    
	@Override
	public void release() {
			
		// Release runs once; a second call returns before reaching super.release.
		if (isReleased2()) {
			return;
		}

		super.release();
	}	


	/**
	 * Gets a list of all the frame types and the count of each.
	 */
	public ObjectList getFrameList() {

		ObjectList aResults = new ObjectList();  

		try {

			ObjectListView myFrames = CVSModulesFactory.getInstance().getWorkspaceInfo();
			ObjectList frameTypes = new ObjectList(myFrames.size());
			for (AbstractContentPane acp : (Iterable<AbstractContentPane>) myFrames) {
			    frameTypes.add(acp.getFrameType());
			}
			// Sorting puts equal frame types next to each other, so one pass can count runs.
			// Example: Charts, Charts, Ticker gives Charts 2 and Ticker 1.
			Sorter.sort(frameTypes);

           // Starts at count 0, so the first type only opens a run and emits nothing.
           String current = "";
			int count = 0;

			for (String frameType : (Iterable<String>) frameTypes) {
           
               if (!frameType.equals(current)) {

                   if (count > 0) {
                       aResults.add(new FrameEntry(this, current, count));
                   }

                   current = frameType;
                   count = 1;
               } else {
                   count++;
               }

           }
           
           // Emits the final run, which the loop never closes.
           if (count > 0) {
               aResults.add(new FrameEntry(this, current, count));
           }

           frameTypes.release();
           
		} catch (java.lang.Throwable t) {
			// On failure, the entries collected so far are still returned.
			ErrorReporter.report(t, getClass(), "Modules - the type of opened frames, sorted alphabetically");
		}

		return aResults;
	}

	/**
	 * Gets a list of all the frame types and the count of each, sort by count 
	 * in descending order.
	 */
	public ObjectList getSortedFrameList() {

        ObjectList list = getFrameList();

        // sort items by # of instances first, then alphabetical 
		Sorter.sort(list, new FrameEntryComparator(this));

        return list;
    }
}
