/*
 * Pushes each underlying value from a SpreadSource into a theoretical bid row and ask row,
 * together with the source's tooltip. The constructor subscribes and applies the current value at
 * once, so both rows start in step. release() unsubscribes and drops all three references.
 */
package CVS.rfq2;

import CVS.LifecycleObject;

class TheorPairSync extends LifecycleObject implements UnderlyingListener {

	private SpreadSource source;
	private TheorBidRow bidRow;
	private TheorAskRow askRow;
	
	public TheorPairSync(SpreadSource source, TheorBidRow bidRow, TheorAskRow askRow) {
		this.source = source;
		this.bidRow = bidRow;
		this.askRow = askRow;
		
		this.source.addUnderlyingListener(this);
		this.onUnderlyingChanged(this.source.getValue());
	}

	@Override
	public void release() {
		if(this.isReleased2()) return;
		this.source.removeUnderlyingListener(this);
		this.source = null;
		this.bidRow = null;
		this.askRow = null;
		super.release();
	}

	@Override
	public void onUnderlyingChanged(double value) {
		
		this.bidRow.setUnderlying(value);
		this.askRow.setUnderlying(value);		
		
		this.bidRow.setToolTipText(this.source.getToolTipText());
		this.askRow.setToolTipText(this.source.getToolTipText());
		
	}
	
}
