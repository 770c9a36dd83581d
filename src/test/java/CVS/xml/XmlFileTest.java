package CVS.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.Charset;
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
    void accentedTextPastTheFirstKilobyteLoadsBackAsSaved() {
        // Only a multi-byte default charset writes characters that a read can split.
        assumeTrue(Charset.defaultCharset().newEncoder().maxBytesPerChar() > 1);
        String name = "aé".repeat(500);
        XmlNode node = new XmlNode("workspace");
        node.setAttribute("name", name);
        String path = folder.resolve("desktop.xml").toString();
        new XmlFile(path).save(node);
        assertEquals(name, new XmlFile(path).load().getAttribute("name"));
    }

    @Test
    void aStrayEndTagKeepsTheNodesReadBeforeIt() throws Exception {
        Path file = folder.resolve("monitor.xml");
        Files.writeString(file, "<monitor><ESH27/></tab><CLG27/></monitor>");
        XmlNode root = new XmlFile(file.toString()).load();
        assertEquals("ESH27", ((XmlNode) root.getChildren().get(0)).getCode());
    }
}
