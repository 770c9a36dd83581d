/*
 * Scheduled task that zeroes a QuoteModel's bid and ask totals and average prices, then calls
 * refreshQuote so the zeros are shown.
 */
package CVS.equivalents;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ValueResetTask extends ScheduledTask
{
    final QuoteModel target;
    
	ValueResetTask(QuoteModel t)
	{
		Objects.requireNonNull(t);
		this.target = t;
	}
	
	@Override
	public void cancelSafely() {
		// A repeated cancel returns early instead of calling super again.
		if(this.isCancelled()) {
			return;
		}
		
		super.cancelSafely();
	}

	@Override
	public void execute() {	
			
		target.totalBidSize = 0;
		target.totalAskSize = 0;
		target.totalAskValue = 0;
		target.totalBidValue = 0;
		target.averageAskPrice = 0;
		target.averageBidPrice = 0;
		
		target.refreshQuote();
	}
}
