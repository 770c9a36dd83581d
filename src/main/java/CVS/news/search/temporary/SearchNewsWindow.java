/*
 * Popup content where the user defines a news card: either a predefined category, or a custom
 * search term with scope, time limit, word-matching mode, header title and color. initComponents
 * builds the sub-panels and wires observer objects that call back into this window's
 * package-visible methods. Those callbacks toggle enabled state and mirror typed text into the
 * header field. On Ok, onCommand records the typed term in the shared SearchTermRegistry and
 * delegates to SearchNewsOkHandler. The handler builds a CardDescriptor and notifies the
 * CardSearchListeners registered through addListener. The window closes only when a card was
 * produced.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.EditableComboBox;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.SearchableComboBox;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.news2.CardSearchListener;
import CVS.tabs.CommandListener;
import CVS.tabs.KeyRadioButton;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class SearchNewsWindow extends PopupContent implements CommandListener
{
    private ColorRule keyListener;
    private ValueListener comboObserver;
    private SearchNewsCheckBoxObserver checkBoxObserver;

    /**
     * Shared term history taken from SearchTermRegistry.INSTANCE. It is read to fill the custom
     * combo and written on Ok or Enter.
     */
    private SearchTermRegistry searchHistory;

    private OkCancelPane okCancelPanel;

    private SearchNewsOkHandler okHandler;

    private SearchInNewsPanel searchOptionsPanel;
    private SearchLookForPanel sortOptionsPanel;
    /**
     * Package-visible because SearchNewsFocusListener writes into its title field directly.
     */
    SearchHeaderPanel tagPanel;
    private SearchCustomPanel searchComboPanel;
    private SearchCategoryPanel categoryPanel;

    public SearchNewsWindow() {
        setTitle(Messages.getMessage("News", "News"));
        setWindowType(2);

        // If initialization throws, layout is skipped and the error is only reported, leaving a
        // partly built window.
        try {
            initComponents();
            layoutComponents();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
                "SearchNewsWindow.SearchNewsWindow() - ");
        }
    }

    @Override
    public void releaseResources() {
        // Returns early when canClose() is true. Otherwise it detaches the observers and key
        // listener, disposes both combos and clears the listener fields before the superclass
        // cleanup.
        if (canClose()) {
            return;
        }

        try {
            searchComboPanel.getCustomCombo().removeComboListener(comboObserver);
            // The key listener was added to the editor component, so it is removed there as well
            // as from the combo itself.
            searchComboPanel.getCustomCombo().getEditor().getEditorComponent()
                .removeKeyListener(keyListener);
            searchComboPanel.getCustomCombo().dispose();
            categoryPanel.getCategoryBox().removeComboListener(comboObserver);
            categoryPanel.getCategoryBox().dispose();

            searchOptionsPanel.getHeadlineCheck().removeCheckListener(checkBoxObserver);
            searchOptionsPanel.getBodyCheck().removeCheckListener(checkBoxObserver);

            checkBoxObserver = null;
            comboObserver = null;

            searchComboPanel.getCustomCombo().removeKeyListener(keyListener);
            keyListener = null;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "SearchNewsWindow.release() - ");
        }

        super.releaseResources();
    }

    private void initComponents() {
        // The panels must exist before the handler, observers and history loading below, since all
        // of them reach into these panels.
        categoryPanel = new SearchCategoryPanel();
        searchComboPanel = new SearchCustomPanel();
        sortOptionsPanel = new SearchLookForPanel();
        searchOptionsPanel = new SearchInNewsPanel();
        tagPanel = new SearchHeaderPanel();

        okHandler = new SearchNewsOkHandler(this);

        // Putting both radios in one ButtonGroup makes the category and custom modes mutually
        // exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(categoryPanel.getPredefinedRadio());
        group.add(searchComboPanel.getCustomRadio());
        // Setting this window as each radio's callback routes selection changes to handle(), which
        // recomputes the enabled state.
        categoryPanel.getPredefinedRadio().setCallback(this);
        searchComboPanel.getCustomRadio().setCallback(this);

        keyListener = new ColorRule(this);
        comboObserver = new SearchNewsComboObserver(this);
        searchComboPanel.getCustomCombo().addComboListener(comboObserver);

        checkBoxObserver = new SearchNewsCheckBoxObserver(this);
        searchOptionsPanel.getHeadlineCheck().addCheckListener(checkBoxObserver);
        searchOptionsPanel.getBodyCheck().addCheckListener(checkBoxObserver);
        searchOptionsPanel.getTimeLimitCheck().addCheckListener(checkBoxObserver);

        searchHistory = SearchTermRegistry.INSTANCE;
        // Loads the saved terms into the custom combo before the window is shown.
        populateSearchCombo();

        okCancelPanel = new OkCancelPane();
        okCancelPanel.addListener(getActionListener());

        addSearchFieldListeners();
        // Sets the initial enabled state from whichever radio starts selected.
        updateEnableStatus();
    }

    private void layoutComponents() {
        JPanel panel = buildMainPanel();

        // Stacks the main panel above the OK/Cancel row.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(panel);
        add(okCancelPanel);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
    }

//----------------------- Listener and calls ---------------------------

    private void addSearchFieldListeners() {
        try
        {
            JTextComponent jTextComponent = (JTextComponent)searchComboPanel.getCustomCombo()
                    .getEditor().getEditorComponent();
            // On focus loss, the editor's whole text is copied into the header title field.
            FocusListenerAdapter focusAdapter = createFocusListener(jTextComponent.getDocument());
            jTextComponent.addFocusListener(focusAdapter);
            jTextComponent.addKeyListener(keyListener);
            // Editing is switched on after the listeners are attached, so typed text reaches both
            // the focus and the key listener.
            searchComboPanel.getCustomCombo().setEditable(true);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
            	"SearchNewsWindow.addListenerToSearchComBoxField() - ");
        }
    }

    private FocusListenerAdapter createFocusListener(Document doc) {
        return new SearchNewsFocusListener(this, doc);
    }

    final void updateEnableStatus() {
        try
        {
            // The custom radio decides everything. The category panel gets the opposite state, and
            // the custom, header, scope and match-mode panels follow the radio.
            boolean enableCustom = searchComboPanel.getCustomRadio().isSelected();
            categoryPanel.setComponentsEnabled(!enableCustom);
            searchComboPanel.setComponentsEnabled(enableCustom);
            tagPanel.setComponentsEnabled(enableCustom);
            searchOptionsPanel.setComponentsEnabled(enableCustom);
            sortOptionsPanel.setComponentsEnabled(enableCustom);
            repaint();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "SearchNewsWindow.setEnableStatus() - ");
        }
    }
//---------------------------- Helper methods -----------------------------

    private JPanel buildMainPanel() {
        ToolsBarSeparator separator = new ToolsBarSeparator();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.gridx = 0;
        // With gridx fixed at 0 and gridy left RELATIVE, each child goes on a new row in a single
        // column, top to bottom in the add order.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(categoryPanel, constraints);
        panel.add(separator, constraints);
        panel.add(searchComboPanel, constraints);
        panel.add(searchOptionsPanel, constraints);
        panel.add(sortOptionsPanel, constraints);
        panel.add(tagPanel, constraints);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return panel;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Skips the children when setFont runs before initComponents has created them.
        if (searchComboPanel == null) {
            return;
        }

        try
        {
            categoryPanel.setFont(font);
            searchComboPanel.setFont(font);
            searchOptionsPanel.setFont(font);
            sortOptionsPanel.setFont(font);
            tagPanel.setFont(font);
            okCancelPanel.updateFont(font);
            updateComponentSizes(font);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "SearchNewsWindow.setFont() - ");
        }
    }


    private void updateComponentSizes(Font font) {
        // Controls are resized only for fonts larger than 12 points. Smaller fonts keep their
        // default sizes.
        if (font.getSize() > 12) {
            try {
                FontMetrics metrics = getFontMetrics(font);
                // Height is the font height plus 20% with integer division, at least 25. For
                // example, a height of 20 gives 20 + 4 = 24, which the minimum raises to 25.
                int height = metrics.getHeight() + (metrics.getHeight() * 20 / 100);
                height = Math.max(height, 25);
                int width = metrics.charWidth('W');
                // Button width is six 'W' widths plus 30. For example, a 'W' width of 10 gives 90.
                int buttonWidth = width * 6 + 30;
                okCancelPanel.setControlSize("Ok", buttonWidth, height);
                okCancelPanel.setControlSize("Cancel", buttonWidth, height);
                categoryPanel.setCategoryIndex(height);
                searchComboPanel.setCustomIndex(height);
                searchOptionsPanel.updateDaysWidth(height, metrics);
                tagPanel.setHeaderColor(buttonWidth, height);
            }
            catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                    "SearchNewsWindow.updateChildComponentsSize() - ");
            }
        }
    }

    private void populateSearchCombo() {
        try {
            HashSet<String> items = searchHistory.getTerms();
            searchComboPanel.setItems(items);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "SearchNewsWindow.populateCombo() - ");
        }
    }

    /**
     * Before the popup is shown, it is adjusted so it fits on screen.
     */
    @Override
    protected void beforeShow() {
        fitToScreen();
    }

// -------------------- Command Strings ---------------------

    @Override
    protected void onCommand(String command) {
        if (command.equals("Cancel")) {
            requestClose();
        }
        else if (command.equals("Ok")) {
            // The typed category or search term is committed before processOk reads the editors.
            if (getCategoryRadioButton().isSelected()) {
                categoryPanel.handleCategoryTyped();
            }
            else if (getSearchRadioButton().isSelected()) {
                submitTypedText();
            }
            // The window stays open when processOk returns false, so the user can correct the
            // input after the warning.
            if (okHandler.processOk()) {
                requestClose();
            }
        }
        else {
            super.onCommand(command);
        }
    }

    void showWarning(String message) {
        // The message text is used as a key in the "News" message group, and the title comes from
        // the "General" group.
        MessageWindow messageWindow =
                new MessageWindow(Messages.getMessage("News", message), true, getFont());
        messageWindow.setTitle(Messages.getMessage("General", "Warning"));
        messageWindow.showPopupOnTop(this, true);
    }

//------------------------------ Interface implementation -----------------------------------

    @Override
    public void handle(Object object) {
        updateEnableStatus();
    }

//  ------------------------------ Listener Implementation ----------------------------------

    private String submitTypedText() {
        JTextComponent jTextComponent = (JTextComponent)(searchComboPanel.getCustomCombo()
                .getEditor().getEditorComponent());
        // The raw, untrimmed editor text is stored. A failed store is reported and the text is
        // still returned.
        String value = jTextComponent.getText();
        try {
            searchHistory.addTerm(value);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
                    "SearchNewsWindow.handleStringTypedIn() - ");
        }
        return value;
    }

    final void updateSearchComboEnable() {
        try
        {
            // The search combo is enabled only while at least one of the headline and body boxes
            // is checked.
            if (searchOptionsPanel.getHeadlineCheck().isSelected()
                    || searchOptionsPanel.getBodyCheck().isSelected())
            {
                searchComboPanel.setComboEnabled(true);
            }
            else
            {
                searchComboPanel.setComboEnabled(false);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
            		"SearchNewsWindow.setSearchComboBoxEnableStatus() - ");
        }
    }

    final void handleKeyTyped(KeyEvent event) {
        String value;
        JTextComponent jTextComponent = (JTextComponent)searchComboPanel.getCustomCombo()
                .getEditor().getEditorComponent();
        value = jTextComponent.getText();
        // Enter records the term, reloads the combo from the history and reselects the term.
        // Reloading removes all items first, so the term has to be selected again.
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            String searchValue = submitTypedText();
            populateSearchCombo();
            searchComboPanel.setComboBoxItem(searchValue);
        }
        else {
            tagPanel.getTitleField().setText(value);
            // Text containing a space, such as "crude oil", disables the whole-word option. Text
            // without a space enables it again.
            if (value.contains(" ")) {
                sortOptionsPanel.setWholeWordEnabled(false);
            }
            else {
                sortOptionsPanel.setWholeWordEnabled(true);
            }
        }
    }
// -------------------------------- Getters --------------------------------

    KeyRadioButton getSearchRadioButton() {
        return searchComboPanel.getCustomRadio();
    }

    KeyRadioButton getCategoryRadioButton() {
        return categoryPanel.getPredefinedRadio();
    }

    SearchableComboBox getCategoryCombo() {
        return categoryPanel.getCategoryBox();
    }

    JTextField getTagTextField() {
        return tagPanel.getTitleField();
    }

    CVSCheckBox getTimeLimitCheckBox() {
        return searchOptionsPanel.getTimeLimitCheck();
    }

    IntegerEditor getTimeLimitField() {
        return searchOptionsPanel.getDaysSpinner();
    }

    KeyRadioButton getSortOption1Radio() {
        return sortOptionsPanel.getAllWordsRadio();
    }

    KeyRadioButton getSortOption0Radio() {
        return sortOptionsPanel.getAnyWordsRadio();
    }

    KeyRadioButton getSortOption2Radio() {
        return sortOptionsPanel.getExactRadio();
    }

    ColorSwatch getColorChooser() {
        return tagPanel.getColorChooser();
    }

    public void addListener(CardSearchListener l)
    {
        // Listeners are stored by the OK handler. The first one added is the one asked whether a
        // new card matches an existing one.
        okHandler.addListener(l);
    }

    CVSCheckBox getBodyCheckBox() {
        return searchOptionsPanel.getHeadlineCheck();
    }

    CVSCheckBox getHeadlineCheckBox() {
        return searchOptionsPanel.getBodyCheck();
    }

    EditableComboBox getSearchCombo() {
        return searchComboPanel.getCustomCombo();
    }
}
