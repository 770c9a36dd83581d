package ui.sortheader;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import CVS.ComponentsV2.SortableTable;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;
import ui.table.header.ColumnHeaderTable;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** A column header cell as the header table paints it. */
class SortHeaderRendererTest {

    @Test
    void theHeaderCellIsPaintedWithAVerticalGradient() {
        SortableTable table = new SortableTable(new DefaultTableModel(new Object[][] {{1.5}}, new Object[] {"Price"}));
        FilterManager filters = new FilterManager();
        filters.addAttributeType("Price", ValueType.NUMBER);
        ColumnHeaderTable header = new ColumnHeaderTable(table, filters);
        header.setBounds(0, 0, 120, 40);
        header.doLayout();

        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        header.paint(g);
        g.dispose();

        assertNotEquals(image.getRGB(3, 1), image.getRGB(3, 37));
    }
}
