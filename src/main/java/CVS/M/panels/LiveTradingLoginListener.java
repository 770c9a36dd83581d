/*
 * Runs the configuration wizard when the login action fires. It then starts a login/logout worker
 * only when order entry setup is complete and a non-PTS provider is present.
 */
package CVS.M.panels;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.Provisioning;
import CVS.wizard.ConfigWizard;

import java.util.Objects;

class LiveTradingLoginListener implements StringActionListener
{
	LiveTradingLoginListener(final GeneralSettingsPanel panel)
	{
		Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String arg0)
	{
		// show config wizard
		final ConfigWizard cw = new ConfigWizard(true);
		cw.run(true);

		// login/logout worker, started only when order entry is set up
		Thread sessionListener = new ClearBrowserCacheTask(this, "isLiveTradingEnabled?(OE) - login/logout");

		if (ConfigWizard.isCompleted("Order Entry") && Provisioning.getInstance().hasNonPtsProvider())
		{
			sessionListener.start();
		}
	}
}
