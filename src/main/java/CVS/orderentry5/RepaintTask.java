/*
 * Repaints the view held by the given PaperTradingListener when run, after a paper-trading
 * watermark change.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

class RepaintTask extends RunnableTask
{
    final PaperTradingListener listener;
    
    RepaintTask(PaperTradingListener listener)
    {
        if( listener == null )
            throw new NullPointerException();
        // A null listener is refused at construction, so execute can reach the view.
        this.listener = listener;
    }
    
    @Override
    public void execute()
    {
        listener.view.repaint();
    }
}
