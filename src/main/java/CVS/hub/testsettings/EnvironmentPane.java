/*
 * Shows an environment selector at the top and, below it, either the production settings pane or
 * the non-production login test pane, depending on the selected environment. The pane registers
 * itself as the selector's listener, so a change swaps the centre pane and then re-packs the
 * enclosing dialog. Both panes stay alive whichever one is visible, which is why reloadConfig,
 * applyConfig, applyFont and destroy always reach both.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.history.dropdown.HistoryDropdownController;
import CVS.auth3.Environment;
import CVS.serverconfig.ServerSettings;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JDialog;

class EnvironmentPane extends ComponentPanel implements EnvironmentListener
{
	private EnvironmentSelector environmentSelector;
	private LoginTestPane nonProdPane;
	private ProdSettingsPane prodPane;

	public EnvironmentPane(Environment session, ServerSettings serverSettings, HistoryDropdownController eventHandler)
	{
		// Build the environment selector
		this.environmentSelector = new EnvironmentSelector(session, this);

		// Build the production pane
		this.prodPane = new ProdSettingsPane(serverSettings, eventHandler);
		prodPane.setBackground(Color.WHITE);

		// Build the non-production pane
		this.nonProdPane = new LoginTestPane();
		nonProdPane.setBackground(Color.WHITE);

		// Build the layout
		this.setLayout(new BorderLayout());
		this.add(environmentSelector, BorderLayout.NORTH);
		// The first centre pane is chosen by the same PROD versus other rule that
		// onEnvironmentChanged applies later.
		if (environmentSelector.getEnvironment() == Environment.PROD)
			this.add(prodPane, BorderLayout.CENTER);
		else
			this.add(nonProdPane, BorderLayout.CENTER);
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;
		prodPane.destroy();
		nonProdPane.destroy();
		environmentSelector.destroy();
		super.destroy();
	}

	public void reloadConfig()
	{
		prodPane.loadSettings();
		nonProdPane.loadConfig();
	}

	public void applyConfig()
	{
		prodPane.saveSettings();
		nonProdPane.saveSettings();
	}

	public void applyFont(Font font)
	{
		environmentSelector.applyFont(font);
		prodPane.updateFonts(font);
		nonProdPane.applyFont(font);
	}

	@Override
	public void onEnvironmentChanged(Environment selectedEnvironment)
	{
		try
		{
			// removeAll also removes the selector, so it is added back before the chosen centre
			// pane.
			this.removeAll();
			this.setLayout(new BorderLayout());
			this.add(environmentSelector, BorderLayout.NORTH);

			if (selectedEnvironment == Environment.PROD)
				this.add(prodPane, BorderLayout.CENTER);
			else
				this.add(nonProdPane, BorderLayout.CENTER);

			this.revalidate();
			this.repaint();

			// Make sure the dialog will be re-packed
			this.packParentDialog();
		}
		catch (Throwable t)
		{
			// Failures are reported instead of thrown, so a broken swap cannot propagate out of
			// the selector's button action.
			ErrorReporter.report(t, this.getClass(), "Environment - selection changed to: " + selectedEnvironment);
		}
	}

	/**
	 * Walks up the parent chain through JComponents until it finds a JDialog. It stops without
	 * packing at the first parent that is neither, such as a frame, or at the top of the chain.
	 */
	private void packParentDialog()
	{
		JDialog dialog = null;
		JComponent c = this;
		while (c.getParent() != null)
		{
			Container cc = c.getParent();
			if (cc instanceof JComponent)
				c = (JComponent) cc;
			else if (cc instanceof JDialog)
			{
				dialog = (JDialog) cc;
				break;
			}
			else
				break;
		}
		if (dialog != null)
			dialog.pack();
	}

	public Environment getEnvironment()
	{
		return environmentSelector.getEnvironment();
	}

	public ServerSettings getServerConfig()
	{
		// The server configuration always comes from the production pane, even while the UAT pane
		// is the one displayed.
		return prodPane.getConfig();
	}
}
