/*
 * Runs in the background and turns a list of position wrappers into a single mark-as-reported
 * action submitted to the order-entry session. Only FilledOrder payloads whose status2 is not
 * already REPORTED are collected; skipped ones are logged. The action carries an OrderEvent with
 * the current account and the owner's dialogName. Any Exception is reported against PagesDialog
 * and not rethrown.
 */
package CVS.M.pages;

import CVS.collections.ObjectList;
import CVS.r.order.MessageView;
import CVS.order.ExecutionStatus;
import CVS.order.text.OeLogger;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.FilledOrder;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.action.Action2;

class MarkFillsReportedTask extends WorkerThread
	{	
	final OrderList fills;
	final PagesManager owner;
	
	MarkFillsReportedTask(final PagesManager owner, final String info, final OrderList fillsToReport)
		{
		super(info);
		this.fills=fillsToReport;
		this.owner=java.util.Objects.requireNonNull(owner);
		}

	@Override
	protected void doWork()
		{
		OeLogger.logger.log("Start marking fills as reported for dialog [" + owner.dialogName + "]");
			
		final OrderEntryAPI oe=OrderEntryAPI.getInstance();
		try
			{
			final int n=fills.size();
			final ObjectList rawFills=new ObjectList(n);
			for (int idx=0;idx<n;++idx)
				{
				final PositionWrapper pw=fills.get(idx);
				// Payloads of any other type are dropped without logging.
				if (pw.getPayload() instanceof FilledOrder)
					{
					final FilledOrder fo=(FilledOrder)pw.getPayload();						
					final ExecutionStatus status2=fo.getStatus2();
					// A null status2 counts as not reported, so such fills are included.
					if (status2!=null && status2.equals(ExecutionStatus.REPORTED) )
						{
						OeLogger.logger.log("fill: " + fo + " is already reported");
						}
					else
						{
						rawFills.add(fo);
						}
					}
				}						
			// let's create mark-reported action through Action module
			final OrderEntryController oc=OrderEntryController.getInstance();
			MessageView currentAccount=null;
			// Without a controller the event carries a null account.
			if (oc!=null) currentAccount=oc.getCurrentAccount();
			final Action2 action=OrderActionFactory.createAction(rawFills.getView(),new OrderEvent(currentAccount,"Popunder dialog","user action",owner.dialogName));
			oe.getSession().submit(action);				
			}
		catch (final Exception e)
			{
			ErrorReporter.report(e,PagesDialog.class);
			}
		}		
	}
