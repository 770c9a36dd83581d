/*
 * Caches the on-screen distance between a component and a parent component and recomputes it only
 * when asked. markDirty flags the stored pair as stale, and update recomputes both values while
 * the flag is set, clearing it on success. getOffsetX and getOffsetY return the last stored pair
 * without reading the screen. release drops both component references, so the compute methods need
 * to be called before it.
 */
package CVS.ladder.view2;

import java.awt.Component;

import CVS.LifecycleObject;

/**
 *  price ladder - on-screen offset of a component relative to another component
 */
class ComponentOffset 
extends LifecycleObject
{
    /**
     * Last stored horizontal offset in pixels; it stays 0 until an update succeeds.
     */
    private int offsetX;
    private int offsetY;
    private Component component;
    private Component parent;
    /**
     * Starts true, so the first update computes values; before that both getters return 0.
     */
    private boolean dirty; // dirty flag
    
    
//------------------------------------------------------------------------------------------//
    public ComponentOffset(Component target, Component parent)
    {
        this.component = target;
        this.parent = parent;
        
        // set as dirty initially
        dirty = true;
    }
    
    
    
//------------------------------------------------------------------------------------------//
    @Override
    public void release()
    {
        // Returns early on a second call, so the superclass release runs only once.
        if(isReleased2()) return; // already released
        
        // detach references
        component = null;
        parent = null;
        
        super.release();
    }
    
    
    
    
//------------------------------------------------------------------------------------------//
//                             Compute offset x
//------------------------------------------------------------------------------------------//
    public int computeOffsetX()
    {
        // Subtracts the parent's screen x from the component's, e.g. component at 340 and parent
        // at 300 gives 40. getLocationOnScreen throws IllegalComponentStateException when the
        // component is not showing.
        return component.getLocationOnScreen().x - parent.getLocationOnScreen().x;
    }
    
//------------------------------------------------------------------------------------------//
//                             Compute offset y
//------------------------------------------------------------------------------------------//
    public int computeOffsetY()
    {
        // check visibility
        if (!component.isShowing()) return 0;
        
        // The visibility check above makes a hidden component report 0 instead of throwing.
        // Otherwise, e.g. 520 - 480 gives 40.
        return component.getLocationOnScreen().y - parent.getLocationOnScreen().y;
    }
    
//------------------------------------------------------------------------------------------//
//                             Fetch last stored values
//------------------------------------------------------------------------------------------//
    public int getOffsetX()
    {
        return offsetX;
    }
//------------------------------------------------------------------------------------------//
    public int getOffsetY()
    {
        return offsetY;
    }
    
//------------------------------------------------------------------------------------------//
//                                 Mark the offset as dirty
//------------------------------------------------------------------------------------------//
    
    public void markDirty()
    {
        dirty = true;
    }
    
//------------------------------------------------------------------------------------------//
//                                 Update stored offsets
//------------------------------------------------------------------------------------------//
    
    public void update()
    {
        // update if dirty
        if(!dirty) return;
        
        // A failure, such as a component that is not on screen, is swallowed before the flag is
        // cleared. The offset stays dirty and the next update retries, though offsetX may already
        // hold a new value by then.
        try
        {
            // compute offset
            offsetX = computeOffsetX();
            offsetY = computeOffsetY();
            
            // clear dirty state
            dirty = false;
        }
        catch(Throwable e) {}
    }
        
    
    
}
