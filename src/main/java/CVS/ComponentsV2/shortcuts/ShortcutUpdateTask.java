package CVS.ComponentsV2.shortcuts;

import CVS.util.WorkerThread;

import java.util.Objects;

//======================================================================================================================
//  ShortcutUpdateTask
//      this class is the worker thread for updating shortcuts
//======================================================================================================================

class ShortcutUpdateTask extends WorkerThread
{
    private String text;
    private String tooltip;
    final ItemListView owner;
        
    //------------------------------------------------------------------------------------------------------------------
    //  Method: ShortcutUpdateTask()
    //      this is the constructor for the worker thread 
    //------------------------------------------------------------------------------------------------------------------
    
    public ShortcutUpdateTask(final ItemListView owner, final String text, final String tooltip)
    {
        // text and tooltip may be null here; doWork then returns without touching the owner.
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.text = text;
        this.tooltip = tooltip;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: doWork()
    //      this method updates the shortcuts with the text and tooltip  
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public void doWork() 
    {
        //return if no text / tooltip has been loaded yet
        if (text == null || tooltip == null)
            return;
        
        //update the shortcuts
        owner.category.setEventsEnabled(false);
        // Model events are off for the duration of the item action, so the model emits no change
        // events while it runs.
        owner.fireItemAction(text, tooltip, owner.multiSelectMode);
        // Events are switched back on before the repaint, so the repaint sees the model in its
        // normal state.
        owner.category.setEventsEnabled(true);
        owner.repaint();
    }
}
