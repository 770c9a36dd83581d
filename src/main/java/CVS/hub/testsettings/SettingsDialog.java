/*
 * A startup-settings popup that gathers many settings panes into tabs. Each pane is loaded from
 * the SettingsBundle or from its backing singleton during construction. buildTabs decides which
 * tabs appear, based on the build type, a feature gate, the DoM server setup and the operating
 * system. onCommand handles Ok and Cancel, and treats pane ids sent by the server and proxy panes
 * as Ok. On Ok it saves the test settings (devel or test builds only), fonts when they have
 * changed, and the environment panes, then restarts login if the selected environment's
 * authentication settings were changed. destroy detaches listeners before destroying each pane.
 */
package CVS.hub.testsettings;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.OperatingSystem;
import CVS.quotes.ProxySettings;
import app.config.ServerConfigManager;
import CVS.history.dropdown.HistoryDropdownController;
import CVS.history.dropdown.ServerHistory;
import CVS.A.logs.TestingConfigOverride;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontSettingsPanel;
import CVS.ComponentsV2.FontSizeSettings;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.Hub.HubSettings;
import CVS.auth3.AuthConfig;
import CVS.auth3.AuthSettings;
import CVS.auth3.Environment;
import CVS.auth3.LoginFlowController;
import CVS.settings.LoginSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
import CVS.serverconfig.ServerSettings;
import CVS.i18n.Messages;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.SwingUtils;
import CVS.clientportal.ClientPortalSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingsDialog extends PopupContent
{
	/**
	 * Set to true only by Ok and to false by Cancel. It keeps its default of false if the dialog
	 * closes some other way.
	 */
	private boolean confirmed;
	private CloseAndMaxTabbedPane tabs;
	private ServerSettingsPane domPane;
	private EnvironmentPane environmentPane;
	private HttpProxyPane httpProxyPane;
	private SocksProxyPane socksProxyPane;
	private TestingSettingsPanel testingPane;
	private LogsConfigPane logsPane;
	private HubTestPane hubPane;
	private ClientPortalTestPane clientPortalPane;
	private FontSettingsPanel headerPanel;
	private LoginVersionPane testMorePane;
	private OkCancelPane buttonBar;
	private HistoryDropdownController eventHandler;
	private OpenGlPane osPane;

	public SettingsDialog(SettingsBundle bundle)
	{
		this.setTitle(Messages.getMessage("General", "id_startup_settings"));
		setResizable(false);

		// Event handler for the Environment page
		this.eventHandler = new HistoryDropdownController(this);
		// The same history dropdown controller is shared by the environment pane and the DoM pane,
		// and its entries are stored when the dialog hides.
		eventHandler.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Main configuration page
		this.environmentPane = new EnvironmentPane(bundle.getSession(), bundle.getPrimaryFilter(), eventHandler);
		// Loads both the production and the non-production pane, whichever one is visible.
		environmentPane.reloadConfig();

		// DoM server configuration page
		this.domPane = new ServerSettingsPane("DoM server pane", bundle.getSecondaryFilter(), eventHandler);
		// These panes send their own pane id as a command, which onCommand treats as Ok. Pressing
		// Enter in one of their fields therefore confirms the dialog.
		domPane.addListener(getActionListener());

		// HTTP proxy configuration page
		this.httpProxyPane = new HttpProxyPane("HTTP proxy pane", bundle.getBookmarks());
		httpProxyPane.addListener(getActionListener());

		// Socks proxy configuration page
		this.socksProxyPane = new SocksProxyPane("SOCKS proxy pane", bundle.getRecorder());
		socksProxyPane.addListener(getActionListener());

		// Test only: misc Options
		this.testingPane = new TestingSettingsPanel();
		testingPane.loadLoginConfig(LoginSettings.getInstance());
		testingPane.loadLogsServerTestConfig(TestingConfigOverride.getInstance());
		testingPane.loadQServerTestConfig(ServerConfigManager.getInstance());

		this.logsPane = new LogsConfigPane();
		logsPane.loadConfig(FilterSwitch.getInstance(), LogManager2.getInstance());

		// Test only: Hub and Client Portal
		this.hubPane = new HubTestPane();
		hubPane.loadConfig(HubSettings.getInstance());
		this.clientPortalPane = new ClientPortalTestPane();
		clientPortalPane.loadConfig(ClientPortalSettings.getInstance());

		// Operating system specific options
		Optional<OSSettings> optionalSsoSettings = bundle.getOptionalSettings();
		// osPane stays null when the bundle has no OS settings. It is null-checked in destroy,
		// buildTabs and getSsoConfig, and setBackgroundRecursive ignores null.
		if (optionalSsoSettings.isPresent())
			osPane = OpenGlPane.forSetting(optionalSsoSettings.get());

		//Font session for customization
		this.headerPanel = FontFactory.createFontSession();

		// Test only: miscellaneous pane
		this.testMorePane = new LoginVersionPane();
		testMorePane.loadConfig();

		// Ok/Cancel buttons
		this.buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 5);
		buttonBar.addListener(getActionListener());

		// Build the layout
		buildTabs();
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		// Remove self from listeners first
		buttonBar.removeListener(getActionListener());
		buttonBar.destroy();

		FontFactory.disposeFontSession(headerPanel);

		// Test options
		testingPane.destroy();
		hubPane.destroy();
		clientPortalPane.destroy();
		testMorePane.destroy();

		// Main environment settings
		environmentPane.destroy();

		// Server and proxy panes
		socksProxyPane.removeListener(getActionListener());
		socksProxyPane.destroy();
		httpProxyPane.removeListener(getActionListener());
		httpProxyPane.destroy();
		domPane.removeListener(getActionListener());
		domPane.destroy();
		if (osPane != null)
			osPane.destroy();
		super.destroy();
	}

	@Override
	protected void beforeShow()
	{
		super.beforeShow();
		// Revalidates before the tab layout is updated, so the tabs are measured against current
		// component sizes.
		refresh();
		tabs.updateTabLayout();
	}

	@Override
	protected void beforeHide()
	{
		// Runs on every hide, so history entries are saved whether the dialog was confirmed or
		// cancelled.
		ServerHistory.getInstance().setEntries(eventHandler.getEntries());
	}

	private void buildTabs()
	{
		// Construct the main panel
		this.tabs = new CloseAndMaxTabbedPane(SwingConstants.TOP);
		tabs.setTabPlacement(SwingConstants.TOP);
		tabs.setScrollButtonsVisible(false);

		//Environment configuration
		tabs.addTab(Messages.getMessage("General", "id_settings_environment"), environmentPane);

		//Add the DoM Security Pane
		if(AppVersion.areDoMOnDedicatedServer())
			tabs.addTab(Messages.getMessage("General", "DoM"), domPane);

		// Proxy configuration
		if (FeatureGate.isNotBuildCode51Three())
		{
			tabs.addTab(Messages.getMessage("General", "HTTP Proxy"), httpProxyPane);
			tabs.addTab(Messages.getMessage("General", "SOCKS Proxy"), socksProxyPane);
		}

		// Add the test tab
		if (AppVersion.isDevelOrTest())
		{
			tabs.addTab("Testing", testingPane);

			// Add the more tests panel
			ComponentPanel tempHubPanel = new TransparentPanel();
			tempHubPanel.setLayout(new BorderLayout());
			tempHubPanel.add(hubPane);
			tempHubPanel.setBorder(BorderFactory.createTitledBorder("Test Hub"));

			ComponentPanel tempClientPortalPanel = new TransparentPanel();
			tempClientPortalPanel.setLayout(new BorderLayout());
			tempClientPortalPanel.add(clientPortalPane);
			tempClientPortalPanel.setBorder(BorderFactory.createTitledBorder("Test Client Portal"));

			ComponentPanel tempCmcPanel = new TransparentPanel();
			tempCmcPanel.setLayout(new BorderLayout());
			tempCmcPanel.add(logsPane);
			tempCmcPanel.setBorder(BorderFactory.createTitledBorder("Test Logs"));

			// The trailing vertical glue takes the spare height, so the four stacked test sections
			// stay packed at the top.
			ComponentPanel tempPanel = new ComponentPanel();
			tempPanel.setBackground(Color.WHITE);
			BoxLayout boxLayout = new BoxLayout(tempPanel, BoxLayout.Y_AXIS);
			tempPanel.setLayout(boxLayout);
			tempPanel.add(testMorePane);
			tempPanel.add(tempHubPanel);
			tempPanel.add(tempClientPortalPanel);
			tempPanel.add(tempCmcPanel);
			tempPanel.add(Box.createVerticalGlue());
			tabs.addTab("Test More", tempPanel);
		}

		// Windows/Mac
		if(osPane != null) {

			// An OS pane on any system other than Windows or Mac gets no tab, yet getSsoConfig
			// still returns its setting.
			OperatingSystem os = OperatingSystem.detect();
			if (os.equals(OperatingSystem.WINDOWS) || os.equals(OperatingSystem.MAC)) {
				String label = os.equals(OperatingSystem.MAC) ? "Mac" : "Windows";
				tabs.addTab(label, osPane);
			}
		}

		//Fonts
		final JPanel fontPanel = new JPanel();
		fontPanel.setLayout(new BorderLayout(5, 5));
		fontPanel.add(headerPanel, BorderLayout.NORTH);
		// The font panel is painted white here because setPaneBackgrounds does not cover it.
		setBackgroundRecursive(fontPanel, Color.WHITE);
		tabs.addTab(Messages.getMessage("Properties", "Fonts"), fontPanel);

		// Container panel
		this.setLayout(new BorderLayout(5, 5));
		this.add(tabs, BorderLayout.CENTER);
		this.add(buttonBar, BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Runs after every pane has been built and placed, so the recursive walk reaches all of
		// their children.
		setPaneBackgrounds(Color.WHITE);
	}

	/**
	 * The server configuration of the environment pane.
	 */
	public ServerSettings getMainServerConfig()
	{
		return environmentPane.getServerConfig();
	}

	/**
	 * The server configuration of the environment pane.
	 */
	public ServerSettings getDefaultServerConfig()
	{
		return this.getMainServerConfig();
	}

	/**
	 * The server configuration in use.
	 * <p>
	 * This is the configuration of the "DoM" tab when DoM is on a dedicated server, otherwise the
	 * main configuration.
	 */
	public ServerSettings getActiveServerConfig()
	{
		// The choice follows the same dedicated-server test that decides whether the DoM tab is
		// shown.
		return AppVersion.areDoMOnDedicatedServer() ? domPane.getSettings() : this.getMainServerConfig();
	}

	public ProxySettings getHttpProxyConfig()
	{
		return httpProxyPane.getConfig();
	}

	public CVS.connection.ProxySettings getSocksProxyConfig()
	{
		return socksProxyPane.getSettings();
	}

	public OSSettings getSsoConfig()
	{
		return null == osPane ? null : osPane.getSetting();
	}

	/**
	 * Whether the dialog was confirmed.
	 */
	public boolean isConfirmed()
	{
		return this.confirmed;
	}

	@Override
	protected void onCommand(String command)
	{
		try
		{
			// Pane ids forwarded by the server, proxy and OS panes are handled by recursing into
			// the Ok path.
			if (command.equals("Main server pane") || command.equals("Stocks server pane")
					|| command.equals("DoM server pane") || command.equals("HTTP proxy pane")
					|| command.equals("SOCKS proxy pane") || command.equals("windows pane"))
			{
				onCommand("Ok");
			}
			else if (command.equals("Ok"))
			{
				confirmed = true;

				// Test settings
				if (AppVersion.isDevelOrTest())
				{
					testingPane.saveLoginConfig(LoginSettings.getInstance());
					testingPane.saveLogsServerTestConfig(TestingConfigOverride.getInstance());
					TestingConfigOverride.getInstance().saveOverride();
					testingPane.saveQServerTestConfig(ServerConfigManager.getInstance());
					ServerConfigManager.getInstance().save();
					logsPane.saveConfig(FilterSwitch.getInstance(), LogManager2.getInstance());

					// Hub
					hubPane.saveConfig(HubSettings.getInstance());
					HubSettings.getInstance().saveSettings();

					clientPortalPane.saveConfig(ClientPortalSettings.getInstance());
					ClientPortalSettings.getInstance().saveSettings();

					//More Test
					testMorePane.saveConfig();
				}

				//Fonts
				final int oldSize = FontFactory.getInstance().resolveDefaultSize();
				final FontFamily oldFontFamily = FontFactory.getInstance().getDefaultFamily();
				final int newSize = headerPanel.getDefaultSize();
				final FontFamily newFontFamily = headerPanel.getDefaultFamily();
				if(newSize != oldSize || newFontFamily != oldFontFamily)
				{
					// Apply settings
					headerPanel.applySettings();
					headerPanel.loadSettings();
					//update and save mapping
					FontFactory.getInstance().saveFontMappings();
					//update and save scale
					FontSizeSettings.saveFontModif(oldSize, newSize);
				}

				// Server
				environmentPane.applyConfig();

				// Trigger a reconnection if the authentication settings of the selected environment have changed
				final Environment environment = getEnvironment();
				// && binds tighter than ||, so PROD reconnects only when AuthSettings is dirty and
				// UAT only when AuthConfig has user overrides. For example, UAT with dirty
				// AuthSettings but no overrides does not reconnect.
				final boolean reConnect = AuthSettings.getInstance().isUserConfigDirty() && environment == Environment.PROD ||
						AuthConfig.getInstance().hasUserOverrides() && environment == Environment.UAT;
				if(reConnect)
				{
					LoginFlowController.getInstance().reset();
					CVSApplication.getInstance().onLoginFrameRequested();
				}

				// Done
				this.requestClose();
				this.refresh();
			}
			else if (command.equals("Cancel"))
			{
				confirmed = false;
				this.requestClose();
				this.refresh();
			}
			else
			{
				super.onCommand(command);
			}
		}
		catch (Throwable t)
		{
			// Any failure during Ok or Cancel handling is reported instead of thrown, and the
			// dialog then stays open.
			ErrorReporter.report(t, this.getClass());
		}
	}

	final void refresh()
	{
		// Does nothing while closing. Off the event thread it blocks in invokeAndWait until a
		// RepaintTask calls this method again on the event thread, which then takes the revalidate
		// and repaint branch.
		if (this.canClose())
			;
		else if (!SwingUtils.isOnEventThread())
			SwingUtils.invokeAndWait(new RepaintTask(this));
		else
		{
			this.revalidate();
			this.repaint();
		}
	}

	public void applyFont(Font font)
	{
		if (this.canClose() || font == null)
			return;

		//Update components
		tabs.setFont(font);
		domPane.updateFont(font);
		environmentPane.applyFont(font);
		httpProxyPane.applyFont(font);
		socksProxyPane.updateFont(font);
		testingPane.applyFont(font);
		logsPane.updateFonts(font);
		hubPane.updateFonts(font);
		clientPortalPane.updateFont(font);
		testMorePane.updateFonts(font);
	}

	/**
	 * This method will set the background of the Swing component passed in parameter to "backgroundColor" and will apply the same background to all its
	 * children recursively
	 *
	 * @param object->A swing component
	 */
	private void setBackgroundRecursive(Component object, Color backgroundColor)
	{
		try
		{
			if (object == null) return;

			// Text fields and combo boxes keep their own background, and the recursion does not go
			// into their children.
			if (object instanceof JTextField || object instanceof JComboBox) return;

			object.setBackground(backgroundColor);

			if (object instanceof Container)
			{
				Component[] components = ((Container) object).getComponents();

				// The recursion goes depth-first through every nested container, so deeply nested
				// rows are recoloured as well.
				for (Component component : components)
					setBackgroundRecursive(component, backgroundColor);
			}

		} catch (Throwable t) { ErrorReporter.report(t, this.getClass(), "Settings Dialog - Set background"); }
	}

	/**
	 * This method will call setBackgroundRecursive on every sub panes of the settings dialog
	 */
	private void setPaneBackgrounds(Color backgroundColor)
	{
		setBackgroundRecursive(httpProxyPane, backgroundColor);
		setBackgroundRecursive(socksProxyPane, backgroundColor);
		setBackgroundRecursive(domPane, backgroundColor);
		setBackgroundRecursive(logsPane, backgroundColor);
		setBackgroundRecursive(testingPane, backgroundColor);
		setBackgroundRecursive(testMorePane, backgroundColor);
		setBackgroundRecursive(hubPane, backgroundColor);
		setBackgroundRecursive(clientPortalPane, backgroundColor);
		// osPane may be null, which setBackgroundRecursive accepts by returning at once.
		setBackgroundRecursive(osPane, backgroundColor);
	}

	public Environment getEnvironment()
	{
		// Ok reads this value to decide which authentication check controls reconnection.
		return environmentPane.getEnvironment();
	}
}
