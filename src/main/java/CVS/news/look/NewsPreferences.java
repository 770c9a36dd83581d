/*
 * Builds the news cards preferences popup: a tabbed pane with look and print editors above a
 * button bar, all working on the result of cloning the settings passed in. Button commands and the
 * Enter and Escape keys all end up in onCommand. Depending on the command, it closes the popup
 * with applied set to true or false, hands the edited copy to the owner or saves it as the default
 * after a confirmation, or opens the theme chooser. After closing, isApplied and getSettings
 * expose the outcome and the edited settings.
 */
package CVS.news.look;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.news.cards.LookSettingsOwner;
import CVS.news.cards.NewsCardsModuleTheme;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class NewsPreferences extends PopupContent {
    private PreferencesKeyListener keyListener;
    private final Settings settings;

    private LookSettingsOwner owner;
    private final FramePrefsPane cardsButtons;
    private final PreferencesLookPane lookPane;
    private final PreferencesPrintPane printPane;
    private CloseAndMaxTabbedPane tabs;
    private boolean applied;


    /**
     * Constructs the prefs dialog
     * @param settings - the preferences to show
     */
    public NewsPreferences(Settings settings, final LookSettingsOwner owner) {
        // A null argument gets fresh default settings; otherwise the panes edit the result of
        // settings.clone() rather than the argument itself.
        if(settings == null)
            settings = new Settings();
        else
            settings = (Settings)settings.clone();

        this.settings = settings;
        this.owner = owner;

        // The button bar must exist before buildContent adds it to the layout.
        cardsButtons = createCardsBar();
        lookPane = new PreferencesLookPane(this.settings.getLookSettings());
        printPane = new PreferencesPrintPane(this.settings.getPrintSettings());

        keyListener = new PreferencesKeyListener(this);

        buildContent();

        // tabs is created inside buildContent, so this call must follow it; the listener goes on
        // the tabs and their children so Enter and Escape work from the editors.
        SwingUtils2.addKeyListenerRecursively(tabs, keyListener);
    }

    @Override
    public void destroy() {
        if(canClose())
            return;

        // Tears down both panes and the button bar, detaches the listeners added in the
        // constructor, and releases this dialog's settings before the superclass cleanup.
        lookPane.destroy();
        printPane.destroy();
        cardsButtons.removeListener(getActionListener());
        cardsButtons.destroy();
        SwingUtils2.removeKeyListenerRecursively(tabs, keyListener);
        settings.release();
        owner = null;
        super.destroy();
    }

    private void buildContent(){
        try {
            tabs = new CloseAndMaxTabbedPane(true, 1);
            tabs.setScrollButtonsVisible(false);
            tabs.addTab(Messages.getMessage("News", "id_prefs_look_tab"),lookPane);                   //$NON-NLS-1$
            tabs.addTab(Messages.getMessage("News", "Print"), printPane);          //$NON-NLS-1$
            tabs.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            cardsButtons.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
            setLayout(new BorderLayout());
            add(tabs, BorderLayout.CENTER);
            add(cardsButtons, BorderLayout.SOUTH);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - preferences - build content");
        }
    }


    private FramePrefsPane createCardsBar() {
        final FramePrefsPane fpp = FramePrefsPane.createWithTheme("News Cards");
        fpp.addActionListener(getActionListener());
        return fpp;
    }

    /**
     * @return the settings the dialog edited
     */
    public Settings getSettings() {
        return settings;
    }


    /**
     * True after a close through Apply; Cancel sets it back to false.
     */
    public boolean isApplied() {
        return applied;
    }


    @Override
    protected void onCommand(final String command) {
        try {
            // Apply and Cancel record the outcome and close. Apply to All and Default for New act
            // only after the user confirms, and they leave the popup open. Themes opens the
            // chooser, and unknown commands are ignored.
            if("Apply"==command) {  //$NON-NLS-1$
                applied = true;
                requestClose();
            } else if("Apply to All"==command) {  //$NON-NLS-1$
                final ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames")); //$NON-NLS-1$
                cd.show(this, Messages.getMessage("General", "Acknowledge"), true); //$NON-NLS-1$
                if(cd.wasConfirmed()) {
                    // Hands the dialog's edited settings to the owner.
                    owner.applyToAll(settings);
                }
                cd.destroy();
            } else if("Default for New"==command) { //$NON-NLS-1$
                final ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default")); //$NON-NLS-1$
                cd.show(this, Messages.getMessage("General", "Acknowledge"), true); //$NON-NLS-1$
                if(cd.wasConfirmed()) {
                    LookSettingsOwner.saveAsDefault(settings);
                }
                cd.destroy();
            } else if("Cancel"==command) {  //$NON-NLS-1$
                applied = false;
                requestClose();
            } else if("Themes"==command) {  //$NON-NLS-1$
                openThemes();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - preferences - action peformed");
        }
    }


    private void openThemes() {
        // Opens the chooser for the News Cards module, seeded with the current odd-row background
        // color. A null result leaves the settings unchanged, while a chosen theme writes its
        // values into the edited settings.
        final ModuleConfig cards_result = ThemesManager.getInstance().showThemeChooser(this, "News Cards", settings.getLookSettings().getColor("odd_row_bg")); //$NON-NLS-1$
        if(cards_result != null) {
            final NewsCardsModuleTheme nms = (NewsCardsModuleTheme)cards_result;
            nms.saveTo(settings);
        }
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        super.fitToScreen();
    }
}
