/*
 * Runs the splitter window's calculateVwap as a large operation. The Split button is disabled in
 * prepare and enabled again in complete, so a second split cannot start meanwhile.
 */
package CVS.test;

import CVS.util.LargeOperation;

import java.util.Objects;

class SplitTask extends LargeOperation
{
    final TestVwapQuantitySplitter owner;
    
    SplitTask(TestVwapQuantitySplitter owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void prepare()
    {
        owner.splitButton.setEnabled(false);
    }
    
    @Override
    public void doWork()
    {
         owner.calculateVwap();
    }
    
    @Override
    public void complete()
    {
        owner.splitButton.setEnabled(true);
    }
    
}
