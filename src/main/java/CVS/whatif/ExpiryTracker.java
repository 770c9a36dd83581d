/*
 * Collects the distinct settlement roots of the positions the controller accepts. The controller
 * clears the list before each rebuild and adds one root per accepted position. Release frees the
 * list.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.OptionRoot;

import java.util.Objects;

class ExpiryTracker extends LifecycleObject
{
    private ObjectList expiries=null;

    public ExpiryTracker(final WhatIfController parent)
    {
        super();
        Objects.requireNonNull(parent);

        this.expiries=new ObjectList(1);
    }

    @Override
    public void release()
    {
        // Returning early once released keeps the list from being released twice.
        if (this.isReleased2())
            return;

        this.expiries.release();

        super.release();
    }

    public void clear()
    {
        this.expiries.clear();
    }

    public void addExpiry(final OptionRoot model)
    {
        // A root that indexOf already finds is not added again, so repeated expiries leave a
        // single entry.
        if (this.expiries.indexOf(model)<0)
            this.expiries.add(model);
    }
}
