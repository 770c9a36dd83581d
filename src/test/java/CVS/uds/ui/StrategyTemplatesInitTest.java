package CVS.uds.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.StrategyType;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * User Defined Strategies' templates (FavouritesManager.getTemplates, on the Swing thread) while
 * another thread, as the strategy history's loader does, is first to use StrategyType: the
 * templates are listed, the loader goes on, and neither waits on the other for ever. The test
 * holds the class's lock while both start, so that the loader is inside its initialisation.
 */
class StrategyTemplatesInitTest {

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

    @Test
    void templatesAndAStrategyTypeInitialisingInAnotherThread() throws Exception {
        FavouritesManager favourites = FavouritesManager.getInstance();
        CompletableFuture<Object> loader;
        CompletableFuture<Object> templates;
        synchronized (StrategyType.class) {
            loader = CompletableFuture.supplyAsync(() -> StrategyType.forCode("SP"));
            Thread.sleep(300);
            templates = CompletableFuture.supplyAsync(favourites::getTemplates);
            Thread.sleep(300);
        }
        assertTrue(loader.get(10, TimeUnit.SECONDS) == StrategyType.SPREAD_CALENDAR);
        assertTrue(((java.util.Iterator<?>) templates.get(10, TimeUnit.SECONDS)).hasNext());
    }

    /** Two builders' lists: the star taken off the last favourite in one goes in the other too. */
    @Test
    void theLastFavouriteTakenOffLosesItsStarInAnotherList() throws Exception {
        FavouritesManager favourites = FavouritesManager.getInstance();
        favourites.getFavourites();
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (loader.getName().equals("SB - Loading favourites thread")) {
                loader.join(10000);
            }
        }
        SwingUtilities.invokeAndWait(() -> {
            FavouriteTemplatesList other = new FavouriteTemplatesList();
            JList<?> list = (JList<?>) ((JScrollPane) other.getComponent(0)).getViewport().getView();
            TemplateEntry entry = (TemplateEntry) list.getModel().getElementAt(0);
            favourites.addFavourite((TemplateItem) entry.getValue());  // as a star clicked in the first list
            assertTrue(entry.isSelected());
            favourites.removeFavourite((TemplateItem) entry.getValue());
            assertFalse(entry.isSelected());
            other.destroy();
        });
    }
}
