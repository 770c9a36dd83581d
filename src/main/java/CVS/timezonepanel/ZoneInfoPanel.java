/*
 * Builds a read-only listing of the names the registry groups for one TimeZone: for each key, in
 * sorted order, a bold heading label followed by an indented, word-wrapped text area of that
 * group's names joined by commas. setFont derives the plain and bold fonts the builders use, so
 * the constructor sets the font before building. release empties the panel and drops both fonts.
 */
package CVS.timezonepanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;

// Panel showing the list of the cities in the same time zone
class ZoneInfoPanel extends ComponentPanel {

    private Font labelFont;
    private Font boldFont;

    public ZoneInfoPanel(TimeZone lstZone, Font font) {

        setFont(font);
        buildLayout(lstZone);
    }

    @Override
    public void release() {

        if (canClose()) {
            return;
        }

        super.release();

        removeAll();

        labelFont = null;
        boldFont = null;
    }

    @Override
    public void setFont(Font nFont) {
        super.setFont(nFont);

        labelFont = nFont;
        // Bold and 2 points larger, so a 12-point font gives a 14-point bold heading font.
        boldFont = FallbackFont.deriveStyleAndSize(nFont, Font.BOLD, nFont.getSize() + 2.0F);
    }

    private void buildLayout(TimeZone lstZone) {
        try
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // A null zone or a null grouping leaves an empty panel with its layout set.
            if (lstZone == null) {
                return;
            }

            NullSafeHashtable groupedIds = TimeZoneRegistry.getInstance().groupByInitial(lstZone);

            if (groupedIds == null) {
                return;
            }

            List sortedKeys = sortedKeys(groupedIds);

            for (Object o : sortedKeys)
            {
                // Keys are cast to String and each group value to ObjectList.
                String key = (String)o;

                add(createLabel(key));
                add(createZoneRow((ObjectList)groupedIds.get(key)));
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "Building the layout");
        }
    }

    private ComponentPanel createZoneRow(ObjectList ids) {
        String id = joinNames(ids);
        JTextArea tArea = new JTextArea(id);
        tArea.setFont(labelFont);
        // The matching background and disabled editing make the text area look like a label while
        // it still wraps at word boundaries.
        tArea.setBackground(getBackground());

        tArea.setAlignmentX(LEFT_ALIGNMENT);
        tArea.setAlignmentY(TOP_ALIGNMENT);

        tArea.setEditable(false);
        tArea.setLineWrap(true);
        tArea.setWrapStyleWord(true);

        ComponentPanel row = new ComponentPanel();
        row.setFont(labelFont);
        row.setBackground(getBackground());

        row.setAlignmentX(LEFT_ALIGNMENT);
        row.setAlignmentY(TOP_ALIGNMENT);

        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        // The indent equals the width of "B" in the bold font.
        row.add(Box.createHorizontalStrut(getFontMetrics(boldFont).stringWidth("B")));
        row.add(tArea);

        return row;
    }

    private String joinNames(ObjectList ids) {
        StringBuilder sb = StringBuilderPool.borrow();

        for (Object o : ids) {
            sb.append((String) o).append(", ");
        }

        // Removes the final ", ", so ["Paris", "Rome"] gives "Paris, Rome"; ids must hold at least
        // one name, or the start index would be negative.
        sb.delete(sb.length()-2, sb.length());

        String cities = sb.toString();

        // The builder goes back to the pool only after toString has copied its contents.
        StringBuilderPool.recycle(sb);

        return cities;
    }

    private JLabel createLabel(String initial) {
        JLabel label = new JLabel(initial);

        label.setAlignmentX(LEFT_ALIGNMENT);
        label.setAlignmentY(TOP_ALIGNMENT);
        label.setFont(boldFont);

        return label;
    }

    private List sortedKeys(NullSafeHashtable groups) {
        ArrayList sorted = Collections.list(groups.keys());
        // Keys are sorted in natural order, so they must be mutually comparable, as Strings are.
        Collections.sort(sorted);

        return sorted;
    }
}
