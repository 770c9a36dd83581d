/*
 * Connects one cross order's events to an on-screen CrossOrderPanel. It registers with the
 * session's CrossOrder when built and creates the panel when the countdown starts. It then
 * forwards each order shown, started or updated to the panel, together with the current cross
 * state. On the final status it passes that status on and disposes the whole session. Every
 * handler logs to standard error and reports any thrown error instead of letting it escape.
 */
package CVS.q.u.crossorder;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;

import java.awt.Component;

class CrossListener extends LifecycleObject implements CrossOrderListener
{
	private CrossSession session;
	private CrossOrderPanel placer;
	private Component component;

	public CrossListener(String name, Component owner, CrossSession session)
	{
		this.component = owner;
		this.session = session;

		// Registering here needs the session's CrossOrder to exist before this listener is built.
		session.getCrossOrder().addListener(this);
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;

		if (placer != null)
		{
			placer.close();
			placer = null;
		}

		session.getCrossOrder().removeListener(this);
		session = null;

		component = null;

		super.release();
	}

	@Override
	public void onCountdown(int timeoutSeconds)
	{
		System.err.println("-----------------------------------------------");
		System.err.println("cross initialized");

		try {
			this.placer = new CrossOrderPanel(timeoutSeconds);
			placer.placeBeside(this.component);
        }
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cross initialized");
		}
	}

	@Override
	public void onOrderPlaced(MultiLegOrder order)
	{
		System.err.println("cross prepare to place order: " + order);

		try
		{
			// placer is set only in onCountdown; CrossOrder.start fires the countdown to every
			// listener before any onOrderPlaced.
			placer.showOrder(order, session.getCrossOrder().getState());
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cross prepare to place order: " + order);
		}
	}

	@Override
	public void onCrossStarted(CVSOrder order)
	{
		System.err.println("cross order placed: " + order);

		try
		{
			placer.setCrossOrder(order, session.getCrossOrder().getState());
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cross order placed: " + order);
		}
	}

	@Override
	public void onCrossUpdated(CVSOrder order)
	{
		System.err.println("cross order partialy filled: " + order);

		try
		{
			placer.updateCrossOrder(order, session.getCrossOrder().getState());
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cross order partialy filled: " + order);
		}
	}

	@Override
	public void onStatusChanged(CrossEvent status)
	{
		System.err.println("cross completed");
		System.err.println("-----------------------------------------------");

		try
		{
			placer.onStatusChanged(status);

			// Disposing the session releases this listener as well, which closes the panel and
			// detaches it from the cross order.
			if (session != null)
				session.dispose();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "cross completed");
		}
	}
}
