/*
 * Builds the options window's toolbar action set once, in the constructor: one root action,
 * labelled from the MenuItems bundle, goes into orderedActions, and each other action is put into
 * the inherited actions map under its id with that root as parent. Most labels and tooltips come
 * from the Options message section, and shared ones come from MenuItems, News, General or
 * QuotesMonitor. Several actions are added only when a Provisioning feature or limit, a
 * FeatureGate switch or the Windows check passes, and some are added but then hidden. The
 * constructor ends with reloadActions, and isFillGaps names the resource toolsbar_options.xml.
 */
package CVS.ui.options;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.FeatureGate;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

public class OptionsToolbar extends ActionManager {
	public OptionsToolbar(final String name) {
		super(name);
		// Section key for most Messages lookups below; the same literal is also the key used for
		// the root label inside the MenuItems section.
		final String sectionOptions = "Options";
		// The root gets an empty second string and a '\0' mnemonic; each child below passes it as
		// its first argument, which groups every action under this one root.
		final ToolbarAction top = new ToolbarAction(
				CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", sectionOptions)), "", '\0');
		// Only the root is added to orderedActions; children live in the actions map, keyed by the
		// same id string each one receives as its second constructor argument.
		orderedActions.add(top);

		// Refresh
		actions.put("Refresh Greeks", new ToolbarAction(top, "Refresh Greeks",
				Messages.getMessage(sectionOptions, "Refresh Greeks"),
				Messages.getMessage(sectionOptions, "Refresh Greeks"), "Refresh", "Refresh large", KeyStrokes.altR4, 'R',
				false, false));

		// Contract details
		actions.put("Contract Details", new ToolbarAction(top, "Contract Details",
				Messages.getMessage(sectionOptions, "Contract Details"),
				Messages.getMessage(sectionOptions, "Contract Details"), "Contract Details", "Contract Details Large",
				KeyStrokes.altD4, 'D', false, true));

		// Chart
		if (Provisioning.getInstance().hasLimit(0)) {
			// Unlike the other gates, this one uses hasLimit with 0 instead of hasFeature, so the
			// chart action depends on a provisioning limit.
			actions.put("New Chart", new ToolbarAction(top, "New Chart",
					Messages.getMessage(sectionOptions, "Trigger daily chart"),
					Messages.getMessage(sectionOptions, "Trigger a daily chart for the selected options contract"),
					"New Chart", "New Chart large", KeyStrokes.altC, 'C', false, true));
		}

		// Both calculator actions share this single feature check and are hidden right after being
		// added, so granting the feature still leaves them invisible until something calls
		// setActionVisible with true.
		if (Provisioning.getInstance().hasFeature(6917529027641081857L)) {
			actions.put("Options Calculator",
					new ToolbarAction(top, "Options Calculator",
							Messages.getMessage(sectionOptions, "Options calculator"),
							Messages.getMessage(sectionOptions, "Options calculator"), "Options Calculator",
							"Options Calculator large", KeyStrokes.altO, 'O', false, true));
			setActionVisible("Options Calculator", false);

			actions.put("What If Calculator", new ToolbarAction(top, "What If Calculator",
					Messages.getMessage(sectionOptions, "id_action_what_if"),
					Messages.getMessage(sectionOptions, "id_tooltip_what_if"), "Options What If Calculator",
					"Options What If Calculator large", KeyStrokes.altW, 'W', true, true));
			setActionVisible("What If Calculator", false);
		}

		// Added only under this FeatureGate switch; its label and tooltip both come from the
		// MenuItems section instead of the Options section.
		if (FeatureGate.isDevOrEclipseFeatureFive()) {
			actions.put("id_build_uds",
					new ToolbarAction(top, "id_build_uds", Messages.getMessage("MenuItems", "id_build_uds"),
							Messages.getMessage("MenuItems", "id_build_uds"), "UDS Small", "UDS Large", KeyStrokes.altB2,
							'B', true, true));
		}

		// Fonts
		actions.put("Decrease font size",
				new ToolbarAction(top, "Decrease font size", Messages.getMessage("News", "Decrease font"),
						Messages.getMessage(sectionOptions, "Decrease the font size"), "Decrease Font",
						"Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
		// The font pair is added with no gate, bound to the subtract and add key strokes with '-'
		// and '+' as mnemonics.
		actions.put("Increase font size",
				new ToolbarAction(top, "Increase font size", Messages.getMessage("News", "Increase font"),
						Messages.getMessage(sectionOptions, "Increase the font size"), "Increase Font",
						"Increase Font large", KeyStrokes.altAdd, '+', false, true));

		// Selection mode
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			// The same feature value also gates Copy to clipboard further down, and the Excel
			// export needs it together with a second feature.
			actions.put("Selection mode",
					new ToolbarAction(top, "Selection mode",
							Messages.getMessage(sectionOptions, "Toggle selection mode"),
							Messages.getMessage(sectionOptions, "Toggle selection mode"), "Copy Paste mode",
							"Copy Paste mode large", KeyStrokes.altS, 'S', false, true));
		}

		// Clone vollatilities.
		actions.put("Clone Previous Session Implied Vollatilities",
				new ToolbarAction(top, "Clone Previous Session Implied Vollatilities",
						Messages.getMessage(sectionOptions, "Clone Previous Session Implied Vollatilities"),
						Messages.getMessage(sectionOptions,
								"Clone the previous session Implied Volatility Column to the Usr Def Volatility Column"),
						"Options Clone Previous", "Options Clone Previous large", KeyStrokes.altV2, 'B', false, true));

		// Clone Implied Vollatilities.
		actions.put("Clone Implied Vollatilities",
				new ToolbarAction(top, "Clone Implied Vollatilities",
						Messages.getMessage(sectionOptions, "Clone Implied Vollatilities"),
						Messages.getMessage(sectionOptions,
								"Clone the Implied Volatility Column to the Usr Def Volatility Column"),
						"Options Clone", "Options Clone large", KeyStrokes.altL2, 'L', false, true));

		// Clone Puts Implied Vollatilities.
		actions.put("Clone Puts Implied Vollatilities",
				new ToolbarAction(top, "Clone Puts Implied Vollatilities",
						Messages.getMessage(sectionOptions, "Clone Puts Implied Vollatilities"),
						Messages.getMessage(sectionOptions,
								"Clone the Puts Implied Volatility Column to the Usr Def Volatility Column"),
						"Options puts clone", "Options puts clone large", KeyStrokes.altU, 'U', false, true));

		// Clone calls Implied Vollatilities.
		actions.put("Clone Calls Implied Vollatilities",
				new ToolbarAction(top, "Clone Calls Implied Vollatilities",
						Messages.getMessage(sectionOptions, "Clone Calls Implied Vollatilities"),
						Messages.getMessage(sectionOptions,
								"Clone the Calls Implied Volatility Column to the Usr Def Volatility Column"),
						"Options calls clone", "Options calls clone large", KeyStrokes.altA2, 'A', false, true));

		// Clear user volatilities
		actions.put("Clear User Volatilities",
				new ToolbarAction(top, "Clear User Volatilities",
						Messages.getMessage(sectionOptions, "id_clear_user_vol"),
						Messages.getMessage(sectionOptions, "id_clear_user_vol_tooltip"), "id_opt_clear_usr_vol_small",
						"id_opt_clear_usr_vol_large", false, true));

		// Clone Days to expiration
		actions.put("id_clone_days_to_expiration",
				new ToolbarAction(top, "id_clone_days_to_expiration",
						Messages.getMessage(sectionOptions, "id_clone_days_to_expiration"),
						Messages.getMessage(sectionOptions,
								"Clone the Days To Expiration Column to the Usr Def Days To Expiration Column"),
						"Options Clone DTE", "Options Clone DTE large", KeyStrokes.altY, 'Y', false, true));

		// Vollatility skew
		if (Provisioning.getInstance().hasFeature(6917529027641082368L)) {
			// Added only when this feature is granted, yet the hiding block further down switches
			// it off, so the feature alone does not make it visible.
			actions.put("Volatility Skew", new ToolbarAction(top, "Volatility Skew",
					Messages.getMessage(sectionOptions, "Volatility Skew"),
					Messages.getMessage(sectionOptions, "Volatility Skew"), "Options volatility skew",
					"Options volatility skew large", KeyStrokes.altK2, 'K', false, true));
		}

		// Export tables to Excel sheets
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)
				&& Provisioning.getInstance().hasFeature(4611686018427387912L)) {
			// Needs both features at once; its label and tooltip are taken from the QuotesMonitor
			// section rather than Options.
			actions.put("id_export_to_excel", new ToolbarAction(top, "id_export_to_excel",
					Messages.getMessage("QuotesMonitor", "id_export_to_excel"),
					Messages.getMessage("QuotesMonitor", "id_export_tables_to_excel_sheets"), "XLS", "XLS large",
					KeyStrokes.altE2, 'E', false, true));
		}

		// Live link Excel
		if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS)
				&& Provisioning.getInstance().hasFeature(4611686018427387906L)
				&& Provisioning.getInstance().hasFeature(4611686018427387912L)) {
			// Needs the detected operating system to be Windows plus two features, one of which is
			// also required by the Excel export.
			actions.put("Live Link Excel",
					new ToolbarAction(top, "Live Link Excel", Messages.getMessage(sectionOptions, "Live link to Excel"),
							Messages.getMessage(sectionOptions, "Live link to Excel"), "Live link Excel",
							"Live link Excel large", KeyStrokes.altX, 'X', false, true));
		}

		// Send Email and Print are added with no gate and use MenuItems labels; Print is then
		// hidden by the block below.
		actions.put("Send Email", new ToolbarAction(top, "Send Email", Messages.getMessage("MenuItems", "Send Email"),
				Messages.getMessage("MenuItems", "Send Email"), "Send Email Small", "Send Email Large", KeyStrokes.altM2, 'S', false, true));
		actions.put("Print", new ToolbarAction(top, "Print", Messages.getMessage("MenuItems", "print"),
				Messages.getMessage("MenuItems", "print"), "Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));
		// Copy to clipboard
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			// Labelled from the General section and bound to KeyStrokes.ctrlC rather than an Alt
			// combination like most actions.
			actions.put("Copy to clipboard",
					new ToolbarAction(top, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"),
							Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard",
							"Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true));
		}
		// Preferences, Video Help and Help are always added but are all hidden further down.
		actions.put("Preferences",
				new ToolbarAction(top, "Preferences", Messages.getMessage("News", "Properties"),
						Messages.getMessage("News", "Change the properties"), "Preferences", "Preferences large",
						KeyStrokes.altP, 'P', false, true));
		actions.put("Video Help", new ToolbarAction(top, "Video Help", Messages.getMessage(sectionOptions, "Video Help"),
				Messages.getMessage(sectionOptions, "Video Help"), "Video Help", "Video Help large", KeyStrokes.altV,
				'V', false, true));
		actions.put("Help", new ToolbarAction(top, "Help", Messages.getMessage("News", "Help"),
				Messages.getMessage("News", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));

		if (FeatureGate.isHubPublishEnabled()) {
			// Publish passes null for the key stroke and '\0' for the mnemonic, the same mnemonic
			// char the root uses.
			actions.put("Publish", new ToolbarAction(top, "Publish",
					Messages.getMessage("MenuItems", "id_publish_new_frame"),
					Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small",
					"Hub Publish Large", null, '\0', false, true));
		}

		// Hidden by default
		setActionVisible("Print", false);
		setActionVisible("Preferences", false);
		setActionVisible("Video Help", false);
		setActionVisible("Help", false);
		// Runs even when the skew action was added by its feature, which keeps it hidden in every
		// case here.
		setActionVisible("Volatility Skew", false);
		// Called last so it runs once, after every action is put and every visibility change is
		// made.
		reloadActions();
	}

	/**
	 * Returns the fixed name toolsbar_options.xml for every instance.
	 */
	@Override
	public String isFillGaps() {
		return "toolsbar_options.xml";
	}
}
