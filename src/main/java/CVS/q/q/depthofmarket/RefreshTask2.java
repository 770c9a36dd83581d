package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

// rebuilds the content of the view
class RefreshTask2
  extends RunnableTask
{
    // -----------------------------------------------------
    // links
    
    // view
    final DepthOfMarketPanel view;
    
    /**
     * A null view is rejected here rather than when the task runs.
     */
    RefreshTask2(DepthOfMarketPanel view)
    {
        super();
        
        // set ref
        this.view = Objects.requireNonNull(view);
    }
    
    @Override
    public void execute()
    {
        // Old content is removed before rebuilding, so stale components do not remain next to the
        // new ones.
        this.view.removeAll();
        this.view.buildContentPane();
        // revalidate makes the rebuilt components get laid out.
        this.view.revalidate();
    }
    
    // -----------------------------------------------------
} // end of class
