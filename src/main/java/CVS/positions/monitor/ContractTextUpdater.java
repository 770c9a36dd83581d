/*
 * Sets the tooltip's value label text when run, then revalidates and repacks the tooltip. The
 * label is added when there is text and removed when the text is null, empty or setting it fails.
 */
package CVS.positions.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractTextUpdater extends RunnableTask{
	final String text;
	final BidAskTooltip owner;

	ContractTextUpdater(BidAskTooltip owner, String text) {
		super();
		this.text = text;
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try{
			String textNullInfo = text;
			// No trim is done here, so whitespace-only text keeps the label shown.
			if(textNullInfo == null || textNullInfo.length() == 0){
				textNullInfo = null;
			}
			owner.valueLabel.setText(textNullInfo);
			if(textNullInfo == null){
				owner.remove(owner.valueLabel);
			}else{
				owner.add(owner.valueLabel);
			}
		}catch(Throwable t){
			owner.remove(owner.valueLabel);
		}
		owner.validate();
		owner.repack();
	}
}
