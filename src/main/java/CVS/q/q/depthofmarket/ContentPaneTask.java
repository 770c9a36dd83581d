/*
 * Builds an order request for the owner's contract, resolves the default account for that request
 * and opens a contingency dialog for the contract and account, shown relative to the given panel.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.WindowScope;
import CVS.r.order.OrderRequest;
import CVS.orderentry.OrderEntrySettings;
import CVS.q.u.H.listener.Result;
import CVS.orderentry2.AccountDescription;
import CVS.ladder.view.ContingencyDialog;
import CVS.util.RunnableTask;

import java.util.Objects;

class ContentPaneTask extends RunnableTask
{
	final ComponentPanel panel;
	final DepthOfMarketPanel owner;
	
	ContentPaneTask(DepthOfMarketPanel owner, ComponentPanel panel) 
	{
		this.panel = panel;
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute()
	{
		OrderRequest orderRequest = new OrderRequest(owner.contract);
		// The place account is set on the request only when trading is enabled; otherwise the
		// default account is resolved without it.
		if(owner.context.getSettings().isTradingEnabled())
		{
			orderRequest.setOrderFrom(owner.getPlaceAccount());
		}
		AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(orderRequest);
		Result r = new Result(owner.getContract(), account, "DoMContentPane");
		ContingencyDialog dialog = new ContingencyDialog(r);
		
		dialog.showRelative(WindowScope.FRAME, panel, true);
	}	
}
