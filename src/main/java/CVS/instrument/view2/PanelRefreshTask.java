/*
 * Background job behind InstrumentPanel.setInstrument. The work step resubscribes the panel's
 * quote and computes its texts, and the completion step refits the labels and rebuilds the layout.
 * Both steps do nothing once isReleased2() reports true.
 */
package CVS.instrument.view2;

import CVS.contract.Contract;
import CVS.util.LargeOperation;

import java.util.Objects;

class PanelRefreshTask extends LargeOperation
{
	final Contract instrument;
	final InstrumentPanel panel;

	PanelRefreshTask( InstrumentPanel panel, Contract instrument )
	{
		super();
		
		this.instrument = instrument;
		// The panel must be non-null; the instrument is passed through unchecked.
		this.panel = Objects.requireNonNull( panel );
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void doWork()
	{
		if (isReleased2())
			return;
		
		panel.resubscribe( instrument );
		panel.loadInstrumentData( instrument );
	}

	@Override
	public void complete()
	{
		if (isReleased2())
			return;
		
		panel.updateLabels();
		panel.rebuild();
	}
}
