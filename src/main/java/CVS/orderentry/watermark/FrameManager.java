/*
 * Keeps at most one What-If panel open and lets order and contingency code ask whether it may
 * proceed while that panel is busy. openFrame and openFrameWithPositions replace the current panel
 * unless it refuses to close. closeFrame tears the panel down and is also reached from
 * FrameManagerListener.onEnd and from the application event listener on event code 2. The can*
 * checks read the shared frame field and post their warning tasks to the Swing queue rather than
 * showing them inline.
 */
package CVS.orderentry.watermark;

import CVS.ByteEventListener;
import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

public class FrameManager
{
	/**
	 * The field is volatile and is checked again inside the lock, so racing first calls still
	 * create only one instance.
	 */
	private static volatile FrameManager instance = null;

	public static FrameManager getInstance()
	{
		if (instance == null)
		{
			synchronized (FrameManager.class)
			{
				if (instance == null)
				{
					instance = new FrameManager();
				}
			}
		}
		return instance;
	}

	private WhatIfPanel frame;
	/**
	 * Set once the contingencies warning has been posted, so repeated denials while the panel
	 * stays busy show it only once. It is cleared by the next allowed call.
	 */
	private boolean warningShown;
	private FrameManagerListener listener;

	private FrameManager()
	{
		super();

		frame = null;
		warningShown = false;
		listener = new FrameManagerListener(this);

		ByteEventListener shutdownListner = new FrameManagerEventListener(this);
		CVSApplication.getInstance().addListener(shutdownListner);
	}

	final void closeFrame()
	{
		try
		{
			if (frame != null)
			{
				// The listener is removed first, so this frame can no longer drive
				// FrameManagerListener.onEnd, which itself calls back into closeFrame.
				frame.removeListener(listener);
				frame.hide();
				frame.destroy();
				frame = null;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - hide frame");
		}
	}

	public void openFrame()
	{
		try
		{
			if (frame != null)
			{
				// A panel that refuses to close is kept and raised with a warning, and no new
				// panel is made.
				if (!frame.canClose())
				{
					frame.bringToFront();
					MessageWindow warn = new MessageWindow(Messages.getMessage("OrderEntry", "id_wi_warning_cannot_open_more_frames"), MessageWindow.errorLevel);
					warn.buildContent(frame, true);
					warn.destroy();
					return;
				}

				closeFrame();
			}

			frame = new WhatIfPanel(null);
			frame.addListener(listener);
			frame.showAtComponent(CVSApplication.getInstance().getWorkspacesFrame(), false);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - show frame without net positions");
		}
	}

	/**
	 * Opens the What-If frame with a new data source view.
	 * @return The data source view.
	 */
	public DataSourceView openFrameWithPositions()
	{
		// Stays null when the current panel refuses to close or when creating the view fails.
		DataSourceView res = null;

		try
		{
			if (frame != null)
			{
				if (!frame.canClose())
				{
					frame.bringToFront();
					MessageWindow warn = new MessageWindow(Messages.getMessage("OrderEntry", "id_wi_warning_cannot_open_more_frames"), MessageWindow.errorLevel);
					warn.buildContent(frame, true);
					warn.destroy();
					return null;
				}

				closeFrame();
			}

			res = new DataSourceView();
			frame = new WhatIfPanel(res);
			frame.addListener(listener);
			frame.showAtComponent(CVSApplication.getInstance().getWorkspacesFrame(), false);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - show frame with net positions");
		}

		return res;
	}

	public boolean isFrameOpen()
	{
		WhatIfPanel current = frame;
		// Open here means the panel exists and reports busy, so an idle panel does not block
		// orders.
		return current != null ? current.isBusy() : false;
	}

	public boolean canStartContingencies()
	{
		if (isFrameOpen())
		{
			if (!warningShown)
			{
				SwingUtils.invokeLater(new ContingenciesWarning(this));
			}

			warningShown = true;
			return false;
		}

		warningShown = false;
		return true;
	}

	public boolean canPlaceOrders()
	{
		if (isFrameOpen())
		{
			SwingUtils.invokeLater(new PlaceOrdersWarning(this));
			return false;
		}
		return true;
	}

	public boolean canReplaceOrders()
	{
		if (isFrameOpen())
		{
			SwingUtils.invokeLater(new ReplaceOrdersWarning(this));
			return false;
		}
		return true;
	}

	public boolean canCancelOrders()
	{
		if (isFrameOpen())
		{
			SwingUtils.invokeLater(new CancelOrdersWarning(this));
			return false;
		}
		return true;
	}

	public QuoteModel findCheckedOrder(Contract p_contract)
	{
		// The field is read once, so the null check and the call use the same panel even if
		// closeFrame clears the field in between.
		WhatIfPanel current = frame;
		return current == null ? null : current.getQuote(p_contract);
	}
}
