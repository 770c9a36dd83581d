package CVS.A.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the delayed equities quotes grant: the stock contract field's search by the start of the
 * symbol, on the symbol lists that an earlier download left in the settings folder.
 */
class StockSymbolSearchTest {

    @TempDir
    static Path workingFolder;

    private static void symbolList(String file, String id, String name) throws Exception {
        Files.writeString(workingFolder.resolve("settings").resolve(file), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<stock_symbols time=\"" + System.currentTimeMillis() + "\">" + "<stock id=\"" + id + "\" name=\"" + name
                + "\" sector=\"Industrials\" exchange=\"NASDAQ\"/><stock id=\"QZZ\" name=\"Qzz Corp\" sector=\"Energy\" exchange=\"NASDAQ\"/></stock_symbols>\n");
    }

    @BeforeAll
    static void startProgram() throws Exception {
        Files.createDirectories(workingFolder.resolve("settings"));
        symbolList("yahoo_stock_symbols.xml", "QXAB", "Quixab Holdings");
        symbolList("yahoo_stock_other_symbols.xml", "RRA", "Rra Inc");
        symbolList("yahoo_stock_nasdaq_symbols.xml", "RRB", "Rrb Inc");
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 6917530127152709632L);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aStartBeforeTheFirstSymbolFindsIt() {
        // as the stock contract field asks while the user types
        ObjectList found = ServerAPI.getInstance().getQuoteHandler().getFutures().searchStocks(
                new MatchFilter("qx", MatchScope.ID, MatchPosition.START));
        boolean quixab = false;
        for (int i = 0; i < found.size(); i++) {
            quixab |= ((NamedSource) found.get(i)).getId().startsWith("Quixab Holdings");
        }
        assertTrue(quixab, "no Quixab Holdings among " + found.size() + " hits");
    }

    @Test
    void theUpdaterWaitsThreeDaysForAFreshList() throws Exception {
        ServerAPI.getInstance().getQuoteHandler().getFutures().searchStocks(
                new MatchFilter("qx", MatchScope.ID, MatchPosition.START));
        Field holder = StockInfoManager.class.getDeclaredField("holder");
        holder.setAccessible(true);
        StockInfoManager manager = (StockInfoManager) ((StockInfoManagerHolder) holder.get(null)).getOrCreate();
        assertEquals(3, manager.sources.size());
        for (Object source : manager.sources) {
            long delay = ((StockListSource) source).nextUpdateDelay();
            assertTrue(delay > 259200000L - 3600000L && delay <= 259200000L, "next refresh in " + delay + " ms");
        }
    }
}
