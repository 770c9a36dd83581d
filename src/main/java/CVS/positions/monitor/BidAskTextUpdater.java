/*
 * Pushes a bid and an ask string into the owning tooltip's two labels when run as a task. A null
 * or blank value shows an N/A placeholder, and if setting the text throws, both labels show their
 * placeholders.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class BidAskTextUpdater extends RunnableTask{
	final String bid;
	final String ask;
	final BidAskTooltip owner;
	
	BidAskTextUpdater(BidAskTooltip owner, String bid, String ask) {
		super();
		this.bid = bid;
		this.ask = ask;
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try{
			String bidNullInfo = bid;
			String askNullInfo = ask;
			// The value is trimmed first, so a whitespace-only value such as "  " also falls back
			// to the placeholder.
			if(bidNullInfo == null || bidNullInfo.trim().length() == 0){
				bidNullInfo = "BID : N/A";
			}
			if(askNullInfo == null || askNullInfo.trim().length() == 0){
				askNullInfo = "ASK : N/A";
			}
			owner.bidLabel.setText(bidNullInfo);
			owner.askLabel.setText(askNullInfo);
		}catch(Throwable t){
			owner.bidLabel.setText("BID : N/A");
			owner.askLabel.setText("ASK : N/A");
		}
	}
}
