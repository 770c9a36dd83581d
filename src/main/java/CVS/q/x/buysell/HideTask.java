/*
 * Deferred check that hides the owner's price selector when neither the pointer-press flag nor the
 * hover flag is set.
 */
package CVS.q.x.buysell;

import CVS.util.RunnableTask;

import java.util.Objects;

class HideTask extends RunnableTask
{
    final PriceSelectorController owner;

    HideTask(PriceSelectorController owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute()
    {this.owner.hideIfIdle();}
}
