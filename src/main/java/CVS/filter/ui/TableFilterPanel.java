/*
 * Shows a filter model's possible values as a checkable list in a scroll pane above a full-width
 * "Clear All Filters" button. The list model starts from the field, the possible values and the
 * values already selected. Pressing the button clears the model's filter and then unchecks every
 * list entry, so the list matches the cleared state.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.table.filter.header.FilterModel;
import ui.table.header.TableStyles;
import app.filter.list.CheckableListModel;
import app.filter.list.FilterList;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

class TableFilterPanel extends ComponentPanel implements StringActionListener {

    private final FilterModel model;

    private final ToolbarButton clearButton;
 
    /**
     * Checkable list built around the same filter model it displays.
     */
    private final FilterList table;

    public TableFilterPanel( FilterModel model ) {
        this.model = model;

        table = new FilterList(model);

        CheckableListModel listModel = new CheckableListModel(
                model.getField(),
                model.getPossibleValues(),
                model.getSelectedValues()
        );

        listModel.populate();
        table.setModel(listModel);
       
        // The command string "clear filter" is what routes the button press into actionPerformed.
        clearButton = new ToolbarButton( "clear filter" );
        clearButton.setToolTipText( Messages.getMessage("General", "id_clear_filter") );
        clearButton.addFireListener(this);
        // The label is fixed English text while the tooltip comes from the message bundle.
        clearButton.setText("Clear All Filters");

        buildLayout();
        setBackground(Color.WHITE);

        // Use the popup font for the list and the button.
        Font f = getFont();
        table.setFont(f);
        clearButton.setFont(f);
    }

    @Override
    public void destroy() {
        // Returns without releasing anything when canClose() is true; otherwise only the button is
        // disposed before the parent teardown.
        if (canClose()) {
            return;
        }
        clearButton.dispose();
        super.destroy();
    }

    private void buildLayout() {
        JScrollPane scroller = new JScrollPane(table);

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;

        // Add the list scroller and give it some weight...
        add(scroller, gc);
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Insets of 4 pixels above and 2 below separate the button from the list.
        gc.insets = new Insets(4,0,2,0);
        add(clearButton, gc);
        ImageIcon closeIcon = TableStyles.getCloseIcon(
                TableStyles.getIconSize(getFont())
        );
        clearButton.setIcon(closeIcon);
        Font smallFont = getFont();
        clearButton.setFont(smallFont);
    }

    @Override
    public void actionPerformed( String command ) {
        // Any other command is ignored.
        if( command.equals("clear filter") ) {
            model.clearFilter();
            // Reset the JList:
            Vector selectedValues = model.getSelectedValues();
            ObjectList stateList = new ObjectList();
            stateList.addAll( selectedValues.toArray() );
            // The list checks are removed only after the model is cleared, so the display follows
            // the model's new state.
            table.clearChecks();
        }
    }


    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }
}
