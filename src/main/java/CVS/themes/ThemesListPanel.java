/*
 * Shows the theme list in a scroll pane above a two-by-two grid of New, Delete, Edit and Save As
 * buttons, and turns button presses into calls on the shared ThemesModel. The panel registers
 * itself as fire listener of each button, and every command goes through actionPerformed, which
 * reports any Throwable instead of throwing. The "List Selection" command, also raised by refresh,
 * sets which buttons are enabled and, like any unknown command, is forwarded to every registered
 * ActionHandler. setLoading swaps the list for a loading label while the owner is busy.
 */
package CVS.themes;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Panel that lists all themes contained by its instance of {@link ThemesModel}.
 */
class ThemesListPanel extends ComponentPanel implements StringActionListener, Refreshable {
    /**
     * JList containing all themes.
     */
    private ThemesJList themesList;

    /**
     * Action buttons for List.
     */
    private BevelButton newButton, deleteButton, saveAsButton, editButton;

    /**
     * Holds the ActionHandler instances added through addListener; notifyListeners casts each
     * element to ActionHandler.
     */
    private ObjectList listeners;

    /**
     * Model shared with the owning dialog; theme changes from button actions go here, and destroy
     * releases it.
     */
    private final ThemesModel controller;

    private JScrollPane scrollPane;

    /**
     * Any failure while building or laying out is reported and swallowed, so a panel can exist
     * with controls missing.
     */
    public ThemesListPanel(ThemesModel parent) {
        this.controller = parent;

        try {
            createControls();
            layoutPanel();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ThemesListPanel.ThemesListPanel() - ");
        }
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        // Listeners are removed before the buttons are disposed, then the listener collection, the
        // list and the model are released.
        newButton.removeFireListener(this);
        deleteButton.removeFireListener(this);
        saveAsButton.removeFireListener(this);
        editButton.removeFireListener(this);

        newButton.dispose();
        deleteButton.dispose();
        saveAsButton.dispose();
        editButton.dispose();

        listeners.release();
        themesList.dispose();
        controller.release();

        super.destroy();
    }

    /**
     * Creates the themes list and the action buttons.
     * This method does not layout the components.
     */
    private void createControls() {
        // The listener collection must exist before addListener, which the owning dialog calls
        // right after construction.
        listeners = new ObjectList();
        // These labels match the command strings handled in handleAction; layoutPanel later sets
        // localized display text and tooltips.
        newButton = new BevelButton("New");
        deleteButton = new BevelButton("Delete");
        saveAsButton = new BevelButton("Save As");
        editButton = new BevelButton("Edit");

        newButton.addFireListener(this);
        deleteButton.addFireListener(this);
        saveAsButton.addFireListener(this);
        editButton.addFireListener(this);

        themesList = new ThemesJList(this);
        // Uses the overridden getFont, so the list shares the factory plain font with the buttons.
        themesList.setFont(getFont());
    }

    /**
     * Positions, aligns and fixes the size of the components.
     */
    private void layoutPanel() {
        JPanel themesPanel = new JPanel();
        themesPanel.setLayout(new BorderLayout());

        scrollPane = new JScrollPane(themesList);

        themesPanel.add(scrollPane);

        Font listFont = getFont();

        FontMetrics metrics = FallbackFont.getMetrics(listFont);

        // Button height is one text line plus 5 pixels, but only the New button receives it as a
        // fixed height.
        int btnHeight = metrics.getHeight() + 5;

        newButton.setFont(listFont);
        newButton.setFixedHeight(btnHeight);
        newButton.setText(Messages.getMessage("MenuItems", "menu_new"));
        newButton.setToolTipText(Messages.getMessage("MenuItems", "Create a new theme"));

        deleteButton.setFont(listFont);
        deleteButton.setText(Messages.getMessage("MenuItems", "menu_delete"));
        deleteButton.setToolTipText(Messages.getMessage("MenuItems", "Delete selected theme"));

        editButton.setFont(listFont);
        editButton.setText(Messages.getMessage("MenuItems", "Edit"));
        editButton.setToolTipText(Messages.getMessage("MenuItems", "Edit selected theme"));

        saveAsButton.setFont(listFont);
        saveAsButton.setText(Messages.getMessage("MenuItems", "Save As"));
        saveAsButton.setToolTipText(Messages.getMessage("MenuItems", "Save the current theme as") + " ... ");

        // The widest natural button width sizes the panel below; the grid itself still gives all
        // four cells equal size.
        int btnWidth = MathUtil.maxOf(new int[]{newButton.getNaturalWidth(),
                deleteButton.getNaturalWidth(), editButton.getNaturalWidth(), saveAsButton.getNaturalWidth()});

        JPanel buttonsPanel = new JPanel(new GridLayout(2, 2));

        buttonsPanel.add(newButton);
        buttonsPanel.add(deleteButton);
        buttonsPanel.add(editButton);
        buttonsPanel.add(saveAsButton);

        // Glue above, between and below spreads spare vertical space around the list and the
        // buttons.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());
        add(themesPanel);
        add(Box.createVerticalGlue());
        add(buttonsPanel);
        add(Box.createVerticalGlue());

        // Calculate dimension
        int listHeight = (int) (400 * Math.max(listFont.getSize() / 12.0, 1.0));
        // Height grows only for fonts over 12 points: an 18-point font gives 400 * 1.5 = 600.
        // Width is twice the widest button plus 100, at least 200: a 60-pixel button gives 220,
        // and the size passed on adds 20 to the height.
        int listWidth = Math.max((btnWidth << 1) + 100, 200);

        setSize2(new Dimension(listWidth, listHeight + 20));
    }

    /**
     * Receives the {@link ObjectListView} with all available themes.
     *
     * @param themeList ObjectListView of all themes.
     */
    public void setTheme(ObjectListView themeList) {
        themesList.updateThemes(themeList);
    }

    /**
     * Gets the selected {@link CVS.themes.Theme2} or null if
     * there is not {@link CVS.themes.Theme2} selected in the list.
     *
     * @return The {@link CVS.themes.Theme2} stored for the current list selection.
     */
    public Theme2 getSelectedTheme() {
        // The cast expects the list to hold Theme2 values; the result is null when nothing is
        // selected.
        return (Theme2) themesList.getSelectedValue();
    }

    /**
     * Selects the specified {@link CVS.themes.Theme2} in the list.
     *
     * @param theme The Theme2 to be selected.
     * @param shouldScroll If true, the list scrolls to show the selected theme.
     */
    public void setSelectedTheme(Theme2 theme, boolean shouldScroll) {
        themesList.setSelectedValue(theme, shouldScroll);
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font when the factory has no plain default.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        return font == null ? super.getFont() : font;
    }

    @Override
    public void actionPerformed(String ac) {
        // Every command, refresh included, passes through here, so failures are reported together
        // with the command string instead of reaching the caller.
        try {
            handleAction(ac);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "ThemesListPanel.actionPerformed() - " + ac);
        }
    }

    private void handleAction(String ac) {
        switch (ac) {
            case "New": {
                NewThemeDialog ntd = new NewThemeDialog();
                // The result is read right after the dialog is shown, and the dialog is destroyed
                // whether or not it was accepted.
                ntd.showPopupOnTop(this, true);

                if (ntd.isAccepted())
                    controller.addTheme(ntd.getNewTheme());

                ntd.destroy();
                break;
            }
            case "Delete": {
                ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General",
                        "Do you realy want to delete the selected theme ?"));
                dialog.setTitle(Messages.getMessage("General", "Delete"));
                dialog.showPopupOnTop(this, true);

                // Confirmation removes the theme currently selected in the list; getSelectedTheme
                // gives null when nothing is selected.
                if (dialog.wasConfirmed())
                    controller.removeTheme(getSelectedTheme());
                break;
            }
            case "Edit": {
                // The editor is seeded from the manager's active theme, while the confirmed
                // settings are applied to the theme selected in the list.
                Theme active = ThemesManager.getInstance().getActiveTheme();

                String name = active.getName();

                Color color = active.getSettings().getBaseColor();
                boolean bw = active.getSettings().usesBlackAndWhiteForeground();
                boolean color3 = active.getSettings().usesOddEvenRowsColor();

                ThemeEditorDialog dialog = new ThemeEditorDialog(name, color, bw, color3);
                dialog.showPopupOnTop(this, true);

                if (dialog.isConfirmed()) {
                    Theme2 oldTheme = getSelectedTheme();
                    ThemeSettings settings2 = dialog.getTheme();
                    controller.updateTheme(oldTheme, settings2);
                }
                dialog.destroy();
                break;
            }
            case "Save As": {
                String name = "";

                Theme active = ThemesManager.getInstance().getActiveTheme();

                // The field is pre-filled with the active theme's name, except for "Default",
                // which leaves it empty.
                if (!active.getName().equals("Default"))
                    name = active.getName();

                InputWindow input = new InputWindow("Save As",
                        Messages.getMessage("General", "Theme") + ":", name);

                input.showPopupOnTop(this, true);

                if (input.isConfirmed()) {
                    name = input.getInputText();
                    // An empty entry is ignored; otherwise the selected theme is renamed through
                    // the model.
                    if (name.length() > 0) {
                        Theme2 oldTheme = getSelectedTheme();

                        controller.renameTheme(oldTheme, name);
                    }
                }

                input.destroy();
                break;
            }
            case "List Selection": {
                Theme2 value = getSelectedTheme();

                // With no selection the panel behaves as if "Default" were selected, which
                // disables Delete and Edit.
                if (value == null)
                    value = new Theme2("Default");

                ThemesManager manager = ThemesManager.getInstance();
                String theme = value.toString();

                if (theme.equals("Default")) {
                    deleteButton.setEnabled(false);
                    editButton.setEnabled(false);
                } else {
                    // A user theme disables Delete and enables Edit only when the manager uses
                    // remote storage; any other non-default theme enables both.
                    if (manager.isUserTheme(value)) {
                        deleteButton.setEnabled(false);
                        editButton.setEnabled(manager.isRemoteStorage());
                    } else {
                        deleteButton.setEnabled(true);
                        editButton.setEnabled(true);
                    }
                }

                // The owning dialog handles this command by refreshing its previews.
                notifyListeners(ac);
                break;
            }
            default: {
                notifyListeners(ac);
                break;
            }
        }
    }

    private void notifyListeners(String ac) {
        // Handlers run in turn on the calling thread; an exception from one stops the rest and is
        // reported by actionPerformed.
        for (ActionHandler listener : (Iterable<ActionHandler>) listeners) {
            listener.handleAction(ac);
        }
    }

    /**
     * Adds the specified ActionHandler as a listener of this class.
     *
     * @param listener The ActionHandler which should receive the action events.
     */
    public void addListener(ActionHandler listener) {
        listeners.add(listener);
    }

    @Override
    public void refresh() {
        // Reuses the selection path, so button states are recomputed and listeners notified, with
        // errors reported rather than thrown.
        actionPerformed("List Selection");
    }

    /**
     * If turned on, the list will be visually baused and a 'loading' message
     * will be displayed to user.
     * If turned off, the list will be displayed back into visibility.
     *
     * @param enabled True if the list should show a loading message. False to
     *                show the list back to the user.
     */
    public void setLoading(boolean enabled) {
        Container view;

        // The loading view is a new white panel with a centered label; turning loading off puts
        // the theme list back in the scroll pane's viewport.
        if (enabled) {
            JPanel contentPanel = new JPanel(new BorderLayout());

            String loading = Messages.getMessage("General", "loading_message");

            JLabel label = new JLabel(loading + "...");

            contentPanel.setBackground(Color.WHITE);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFont(getFont());

            contentPanel.add(label);
            view = contentPanel;
        } else
            view = themesList;

        scrollPane.setViewportView(view);

        // Buttons are enabled exactly when not loading; after loading ends all four stay on until
        // the next selection command recomputes Delete and Edit.
        enabled = !enabled;

        newButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        saveAsButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }
}
