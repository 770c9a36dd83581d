/*
 * After a position-set update, removes the leg rows from the preview's status panel and refits and
 * repacks the window, but only while that panel exists and is visible.
 */
package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

class QuoteHideTask extends RunnableTask{
    final QuoteListener owner;
    
    QuoteHideTask(QuoteListener parent){
        Objects.requireNonNull(parent);
        owner=parent;
    }
    @Override
    public void execute(){
        //update the status panel if visible
        if (owner.context.statusPanel!=null&&
            owner.context.statusPanel.isVisible()){
            owner.context.statusPanel.removeLegs(owner.context.legModel);
            owner.context.fitWindowSize();
            owner.context.repack();
        }
    }
}
