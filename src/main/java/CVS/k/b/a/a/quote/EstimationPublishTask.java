package CVS.k.b.a.a.quote;

import CVS.quotes.QuoteModel;
import CVS.util.TimerTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Runs on the "QEL Quote Updates" timer. Each run takes the field names gathered by
 * onUnderlyingUpdated and hands them to the listeners of each quote's contract.
 */
class EstimationPublishTask extends TimerTask
{
    final QuoteEstimationRegistry owner;


    EstimationPublishTask(QuoteEstimationRegistry owner)
    {
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        HashMap pending;
        synchronized (owner.subscriberLock)
        {
            if (owner.estimateFields.isEmpty())
                return;
            pending = new HashMap(owner.estimateFields);
            owner.estimateFields.clear();
        }

        for (Iterator iter = pending.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry item = (Map.Entry) iter.next();
            owner.notifyFields((QuoteModel) item.getKey(), (Set) item.getValue());
        }
    }
}
