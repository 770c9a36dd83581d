package CVS.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Edit Resources' Load Category dialog (the Test menu's resource editor) on the program's working folder. */
class LoadCategoryDialogTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /** The categories are the shipped .res files, listed in the shipped index; the first is selected to load. */
    @Test
    void listsTheShippedCategories() throws Exception {
        String[] selected = new String[1];
        SwingUtilities.invokeAndWait(() -> selected[0] = new LoadCategoryDialog(null, null).getCategory());
        assertEquals("MenuItems", selected[0]);
        assertEquals(List.of("MenuItems", "OrderEntry", "PositionMonitor", "TableHeaders"), Collections.list(Messages.getAllKeys()));
    }
}
