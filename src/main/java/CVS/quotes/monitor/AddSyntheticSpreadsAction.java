/*
 * Runs a three-step operation that lets the user pick synthetic versus outright spread orders for
 * a row and add them to the quote table. doWork starts a loader that appends spread pair strings
 * to the shared options vector. complete shows them in a dialog and, once confirmed, posts a task
 * to the "QM" context that adds the chosen strings at the stored column.
 */
package CVS.quotes.monitor;

import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.LargeOperation;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

class AddSyntheticSpreadsAction extends LargeOperation
{
	/**
	 * The loader fills this with spread order strings, and a confirmed dialog replaces it with the
	 * user's selection.
	 */
	Vector options = new Vector();
	final QuoteModel row;
	final int column;
	
	final QuoteMonitorPanel owner;
		
	AddSyntheticSpreadsAction(QuoteMonitorPanel owner, boolean isModal, QuoteModel row, int column)
	{
		super(isModal);
		this.row = row;
		this.column = column;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void prepare()
	{
	}
	
	@Override
	public void doWork()
	{
		(new SyntheticSpreadsLoader(this, this.owner, this.row)).execute();
	}

	@Override
	public void complete()
	{
		AddOptionsDialog dialog = new AddOptionsDialog(this.options, 350, 250);
		dialog.showPopupTitled(this.owner, "Add Synthetic vs. Outright Spreads", true);
		if (! dialog.isConfirmed())
			return;

		// A cancelled dialog returns above, so nothing is posted and options keeps the loaded
		// strings.
		this.options = dialog.getValues();
		ObjectList list = new ObjectList();
		for (Enumeration e = this.options.elements() ; e.hasMoreElements() ;)
			list.add((String)e.nextElement());

		ContextRegistry cr = ContextRegistry.getOrCreateInstance();
		cr.getContext("QM").post(new AddSyntheticSpreadsTask(this, list, this.column));
	}
}
