/*
 * Accepts contracts dropped onto the options view and loads each one on a worker thread through
 * LoadDroppedTask; plain text drops do nothing.
 */
package CVS.ui.options;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.Contract;

import java.awt.Point;
import java.util.Objects;

class ContractDropListener extends ContractDropHandler
{
	final QuoteListener handler;
	final OptionsView owner;

	ContractDropListener(OptionsView optionsView, QuoteListener quoteListener)
	{
		this.handler = quoteListener;
		Objects.requireNonNull(optionsView);

		this.owner = optionsView;
	}

	@Override
	public void dropText(String text, Point location)
	{
		// text drops are ignored
	}

	@Override
	public void dropContract(ComponentStream stream, Point location)
	{
		// The stream's entry is passed on as is, and the task name carries the stream's text form.
		Contract dropContract = stream.lookupEntry();

		(new LoadDroppedTask(this, "AO - OptionsView.droppedContract: " + stream, dropContract, handler)).start();
	}
}
