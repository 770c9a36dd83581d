/*
 * Undoable step that captures a tab's table state when built and puts it back on execute. Null
 * names or a failed capture leave it without a snapshot, so execute does nothing.
 */
package CVS.undo3;

import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class TableStateAction implements Undoable {
	
    private TableStateSnapshot saver;
    
    
    public TableStateAction(String rframeId,String rtabTitle) {
       if (rframeId==null || rtabTitle==null)
    	   return;
       
       try {
    	   this.saver = new TableStateSnapshot(rframeId,rtabTitle);
       } catch (Exception ex) {
    	   ErrorReporter.report(ex,getClass());
       }
       
    }
    
    @Override
    public void execute () {
    	if (saver!=null) {
    		saver.restore();
    	}
    }
    
    @Override
    public void release() {
        if (saver!=null) {
            // Deletes any file the snapshot saved; toString then reports the released state.
            saver.release();
            saver = null;
        }
    }
    
    
    @Override
	public String toString () {
       if (saver != null)
    	   return saver.toString();
       
       return "QM Table action. Table state is released.";
    }
}
