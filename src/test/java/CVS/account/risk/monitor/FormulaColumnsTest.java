package CVS.account.risk.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.G.expression.Expression2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The risk monitor's custom columns as its settings file holds them.
 */
class FormulaColumnsTest {

    @TempDir
    Path folder;

    @Test
    void aColumnLoadedFromTheSettingsFileIsRemovedByItsName() {
        FormulaColumns saved = new FormulaColumns();
        saved.addColumn(new CustomColumn("Cover", "Cover", ColumnType.MONETARY, new Expression2("\"Equity\" + \"Cash\"")));
        XmlNode node = new XmlNode("arm");
        saved.saveToXml(node);
        String path = folder.resolve("arm.xml").toString();
        new XmlFile(path).save(node);
        FormulaColumns columns = new FormulaColumns();
        columns.loadFromXml(new XmlFile(path).load());
        assertTrue(columns.contains("Cover"));

        columns.removeColumn("Cover");

        assertFalse(columns.contains("Cover"));
    }
}
