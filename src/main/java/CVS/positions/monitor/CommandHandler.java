/*
 * Routes string commands to the content pane: the currency command updates the currency, and each
 * volatility command is stored as the volatility modifier setting before the model refreshes.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class CommandHandler implements StringActionListener
// --------------------------------------------------
{
		final OpmContentPane controller;

		CommandHandler(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void actionPerformed(String cmd)
// ------------------------------------
		{
				if ("default currency".equals(cmd))
				{
						controller.onCurrencyChanged();
				}

				// Checked even after a currency match; matching ignores case here but not for the
				// currency command.
				if (cmd.equalsIgnoreCase("Volatility Up") || cmd.equalsIgnoreCase("Volatility unchanged")
								|| cmd.equalsIgnoreCase("Volatility Down"))
				{
						controller.settings.getSettings().getProperty("Volatility modifier").setValue(cmd);
						controller.model.refresh();
				}
		}
}
