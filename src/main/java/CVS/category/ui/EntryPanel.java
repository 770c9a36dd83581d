/*
 * Builds the vertical "Entry" button column for adding, editing, deleting and sorting entries.
 * "Edit ID String" and "Search" are only added when the product type is 4 or -1 and the default
 * firm id is "CVS". Button sizes follow the default plain font size in the same way as the
 * category bar. Only "New String" and "Search" are given icons.
 */
package CVS.category.ui;

import CVS.ProductConfig;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils2;
import CVS.IconLoader;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

public class EntryPanel extends ControlPane {

    public EntryPanel() {
        super(BoxLayout.Y_AXIS, 10);
        addTooltipButton("New String", Messages.getMessage("OrderEntry",
                "New"), "Add a new entry to the current category");
        addTooltipButton("Edit String", Messages.getMessage("General", "Edit"),
                "Modify the selected category");
        // The same product and firm check gates both optional buttons, so they appear together or
        // not at all.
        if ((ProductConfig.getProductType() == 4 || ProductConfig
                .getProductType() == -1) && ProductConfig.getDefaultFirmId()
                .equals("CVS"))
            addTooltipButton("Edit ID String", Messages.getMessage("General", "Edit ID"),
                    "Modify the selected id");
        addTooltipButton("Delete String", Messages.getMessage("General", "Delete"),
                "Delete the selected category");
        addTooltipButton("Sort Entries", Messages.getMessage("General", "Sort"),
                "Sort entries by ID");

        if ((ProductConfig.getProductType() == 4 || ProductConfig
                .getProductType() == -1) && ProductConfig.getDefaultFirmId()
                .equals("CVS"))
            addTooltipButton("Search", Messages.getMessage("News", "Search"),
                    "Search occurences of word or phrase");

        TitledBorder border = new TitledBorder("Entry");
        border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.setBorder(border);

        // Width and height come from SwingUtils2.linearScale over the default plain font size, so
        // every button in the column has the same size.
        int fontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        int width = (int) SwingUtils2.linearScale(90.0, 200.0, fontSize);
        int height = (int) SwingUtils2.linearScale(25.0, 40.0, fontSize);

        this.setControlSize("New String", width, height);
        this.setControlSize("Edit String", width, height);
        // This size is set by name even on builds where the "Edit ID String" button was not added.
        this.setControlSize("Edit ID String", width, height);
        this.setControlSize("Delete String", width, height);
        setControlSize("Sort Entries", width, height);
        setControlSize("Search", width, height);

        setControlIcon("New String", IconLoader.loadIcon("Plus black small"));
        setControlIcon("Search", IconLoader.loadIcon("Search News"));
    }
}
