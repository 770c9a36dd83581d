/*
 * Titled panel holding an editable combo box with a button beside it. Its helpers fill the combo
 * from a set of history terms, read or clear the typed text, and select an entry through a task.
 * They also pass font, fixed height and enabled state on to both children. The constructor creates
 * the components before laying them out. Failures there and in several helpers go to ErrorReporter
 * instead of propagating.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.EditableComboBox;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

class SearchComboBoxPanel extends ComponentPanel {
    /**
     * Package-visible so SearchComboItemSetter can select an item and close the popup directly.
     */
    EditableComboBox searchCombo;
    private ComponentButton searchButton;
    private TitledBorder border;

    /**
     * If createComponents throws, layoutComponents is skipped and the fields may stay null. The
     * error is only reported.
     */
    SearchComboBoxPanel() {
        try
        {
            createComponents();
            layoutComponents();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
            	"SearchTemporaryNewsSearchComboBoxPanel.SearchTemporaryNewsSearchComboBoxPanel() - ");
        }
    }

    @Override
    public void dispose() {
        // Returns without disposing the children when canClose() is true. Otherwise it disposes
        // the combo and button, then the panel itself.
        if (canClose()) {
            return;
        }
        
        try
        {
            searchCombo.dispose();
            searchButton.dispose();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),    
            		"SearchTemporaryNewsSearchComboBoxPanel.release() - ");
        }
        
        // Runs even when disposing a child failed, so the superclass cleanup is not skipped.
        super.dispose();
    }

    private void createComponents()
    {
        // The combo starts with an empty model. setHistoryItems fills it later.
        searchCombo = new EditableComboBox("", new DefaultComboBoxModel<>());
        searchCombo.setEditable(true);

        searchButton = new ComponentButton("Search");
        searchButton.setText("Search");

        // The title text is looked up in the "News" message group. The border is kept in a field
        // so setFont can change its title font.
        border = BorderFactory.createTitledBorder(Messages.getMessage("News", "Search"));
    }

    private void layoutComponents()
    {

        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(2, 5, 2, 5);

        // With gridx and gridy left at RELATIVE, the button goes to the right of the combo on the
        // same row.
        add(searchCombo, constraints);

        // Only the combo has weightx 1.0, so it takes all extra width and the button keeps its
        // preferred width.
        constraints.weightx = 0.0;
        add(searchButton, constraints);

        setBorder(border);
    }

// ------------------------------------- Getters and Setters ------------------------------------------

    String getComboBoxText()
    {
    	// Falls back to an empty string if the editor is not a JTextComponent or reading it fails.
    	String strTypedIn = "";
    	try
		{
            strTypedIn = ((JTextComponent)searchCombo.getEditor().getEditorComponent())
                    .getText();
		}
		catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
            	"SearchTemporaryNewsSearchComboBoxPanel.getComboBoxText() - ");
        }
    	return strTypedIn;
    }

    EditableComboBox getSearchCombo() {
		return searchCombo;
	}

    ComponentButton getSearchButton() {
		return searchButton;
	}

    void setHistoryItems(Set<String> items) {
        // Copies the set into a list and sorts it in natural String order. The LinkedHashSet keeps
        // that order while iterating. For example {"oil", "gas"} becomes "gas", "oil".
        ArrayList<String> list = new ArrayList<>(items);
        Collections.sort(list);
        Set<String> set = new LinkedHashSet<>(list);
        // Clears old entries first, so the combo shows exactly the given set.
        searchCombo.removeAllItems();
        for (String item : set)
        {
            // Inserting at the current item count appends, which preserves the sorted order.
            int itemCount = searchCombo.getItemCount();
            searchCombo.insertItemAt(item, itemCount);
        }
    }

    void setComboBoxItem(String value) {
        try {
            // The selection runs inside a SearchComboItemSetter task passed to
            // SwingUtils.runLargeOperation instead of being set here.
            SwingUtils.runLargeOperation(new SearchComboItemSetter(this, value));
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "SearchTemporaryNewsSearchComboBoxPanel.setComboBoxItem() - ");
        }
    }

    void setInputEnabled(boolean inputEnabled)
    {
    	searchCombo.setEnabled(inputEnabled);
        searchCombo.setEditable(inputEnabled);
    	searchButton.setEnabled(inputEnabled);

        // Disabling also clears the typed text, so a disabled panel shows an empty editor.
        if (!inputEnabled) {
            ((JTextComponent)searchCombo.getEditor().getEditorComponent())
                    .setText("");
        }
    }

	@Override
	    public void setFont(Font font)
	{
		super.setFont(font);

        // setFont can be called before createComponents has assigned the fields. In that case only
        // the panel's own font is set.
        if (searchCombo == null) {
            return;
        }

		try
        {
			searchCombo.setFont(font);

			searchButton.setFont(font);
            // Keeps the border title in the same font as the controls.
            border.setTitleFont(font);
		}
		catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
            	"SearchTemporaryNewsSearchComboBoxPanel.setFont() - ");
        }
	}

    void setComponentHeight(int height)
    {
    	searchCombo.setFixedHeight(height);
    	searchButton.setFixedHeight(height);
    }
}
