package CVS.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A settings file as XmlFile saves and loads it.
 */
class XmlFileTest {

    @TempDir
    Path folder;

    @Test
    void aStrayEndTagKeepsTheNodesReadBeforeIt() throws Exception {
        Path file = folder.resolve("monitor.xml");
        Files.writeString(file, "<monitor><ESH27/></tab><CLG27/></monitor>");
        XmlNode root = new XmlFile(file.toString()).load();
        assertEquals("ESH27", ((XmlNode) root.getChildren().get(0)).getCode());
    }
}
