/*
 * Shows an account summary toolbar above a scrolling list of recap tables. Choosing an account in
 * the toolbar reaches onAccountChanged, which passes it to the content pane. The pane builds the
 * recap and notifies the content list, which shows a preloader and then the tables. Look and data
 * settings arrive through setModel or setSettings, which restyle the views and then ask the pane
 * to reload.
 */
package CVS.trades.recap;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.accountsummary.AccountSelectionListener;
import CVS.accountsummary.AccountSettings;
import CVS.accountsummary.AccountSummaryPanel;
import CVS.q.H.look.LookSettings;
import CVS.q.H.look.Settings;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

// Displays the trades recap for the selected account
// Below the toolbar, a scroll pane shows the recap tables
public class TradesRecapView extends ComponentPanel implements AccountSelectionListener {

    // Properties
    private Settings model;

    // Child objects
    // Data model
    private final ContentPane contentPane;

    // GUI parts
    // Toolbar with account selector
    private final AccountSummaryPanel toolbar;
    // Panel with the tables
    private final ContentListPanel contentList;

    // Constructor
    TradesRecapView(Settings model, AbstractContentPane parent) {
        // The components are created before the final setFont, whose override forwards the font to
        // toolbar and contentList.
        this.model = model;
        // Create the components
        contentPane = new ContentPane(model);
        contentList = new ContentListPanel();

        // Toolbar with the account summary panel
        AccountSettings accountSettings = model.getDataSettings().getCache();
        // This view is passed as the selection listener, so account changes in the toolbar arrive
        // at onAccountChanged.
        toolbar = new AccountSummaryPanel(
                parent, accountSettings, OrderEntryAPI.getInstance(), this);

        // Link the model and views after initializing
        contentPane.addListener(contentList);

        buildLayout();

        // Set the font
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        contentPane.release();
        contentList.dispose();
        toolbar.dispose();

        // The model is released once and the field cleared, so a later dispose skips it.
        if (model != null) {
            model.release();
            model = null;
        }
        super.dispose();
    }

    private void buildLayout() {
        // The main panel is a grid bag layout
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;

        // Toolbar with account selector
        gbc.gridx = 0;
        // The toolbar keeps its own width at the left with 5 pixels below it; the insets are reset
        // before the scroll pane is added.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(toolbar, gbc);
        gbc.insets = new Insets(0, 0, 0, 0);

        // Tables
        gbc.anchor = GridBagConstraints.CENTER;
        // Only the scroll pane gets vertical weight and fills both ways, so it takes all the extra
        // space.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(contentList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Scrolls 20 pixels per unit step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        this.add(scrollPane, gbc);

        scrollPane.getViewport().setBackground(Color.WHITE);
        this.setBackground(Color.WHITE);
    }

    public void handleAction(String action) {
        contentPane.handleAction(action);
    }

    public void setModel(Settings model) {
        // Update the views
        applySettings(model.getLookSettings());
        // Refreshes the toolbar's selection before the pane reloads with the new data settings.
        toolbar.refreshSelection();
        contentPane.onSettingsChanged(model.getDataSettings());
    }

    private void applySettings(LookSettings settings) {
        // Set colors
        contentList.applySettings(settings);
        Color bg = settings.getColor("background");
        this.setBackground(bg);
        toolbar.setBackground(bg);
        toolbar.setForeground(settings.getColor("foreground"));
        // The font size comes from the look settings; for example, 12 gives the plain default font
        // at 12 points.
        float fontSize = settings.getFontSize();
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(fontSize));
    }

    // Updates all views
    public void setSettings(LookSettings settings) {
        applySettings(settings);
        refresh();
    }

    private void refresh() {
        contentPane.refresh();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (contentList == null) {
            // Font was set by superclass constructor
            return;
        }
        toolbar.updateFonts(font);
        contentList.setFont(font);
    }

    public void updateContent(Settings model) {
        // The pane takes no action on this notice; reloading happens through onSettingsChanged or
        // refresh.
        contentPane.onSettingsLoading(model.getDataSettings());
    }

    @Override
    public void onAccountChanged(AccountDescription account, boolean allAccounts) {
        if (canClose()) return;
        if (contentPane != null) {
            contentPane.setSelection(account);
        }
    }

    public void resetToolbar() {
        // The toolbar's busy state starts here and ends in updateToolbar.
        toolbar.beginBusy();
    }

    public void updateToolbar() {
        toolbar.endBusy();
    }

    public void selectAccount(AccountDescription account) {
        toolbar.selectAccount(account);
    }

    public void setDisplayMode(DisplayMode2 displayMode) {
        // FORE makes the pane listen for loading events and refresh; BACK stops both the listening
        // and new recap jobs.
        contentPane.setDisplayMode(displayMode);
    }
}
