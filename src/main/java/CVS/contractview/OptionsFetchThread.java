/*
 * Runs the owning view's row refresh on a background worker thread named "DS Options", so the
 * option fetch stays off the caller's thread.
 */
package CVS.contractview;

import CVS.util.WorkerThread;

class OptionsFetchThread
    extends WorkerThread
{


    // owner
    final OptionsView owner;
    
    public OptionsFetchThread(OptionsView owner){
        super("DS Options");

        this.owner = owner;
    }

    @Override
    public void doWork(){
        owner.refreshRows();
    }
    
}
