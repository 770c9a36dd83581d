package CVS.blocktrades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.k.server.QelServer;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeApi;
import CVS.quotes.ServiceLocator;
import app.rtd.topic.TopicFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Block trades behind their grants, which demo lacks: Display BT (a feature bit) and the CME and
 * NYMEX real-time quotes packages (entitlements of the login's features), set in the client's
 * provisioning after the login, then the block-trade feed opened again as the login opens it. The
 * stand-in's trades of the day are listed with price and size, and one reported later joins them.
 */
class BlockTradesListTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Provisioning provisioning = Provisioning.getInstance();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(provisioning, 1152921504608944128L);
        Field packages = Provisioning.class.getDeclaredField("quotesPackages");
        packages.setAccessible(true);
        ObjectList quotes = (ObjectList) packages.get(provisioning);
        Constructor<?> item = Class.forName("CVS.ServerItem").getDeclaredConstructor(Provisioning.class, int.class, String.class, String.class, String.class);
        item.setAccessible(true);
        quotes.add(item.newInstance(provisioning, 0, "quotesCMERealTime", "CME Real-Time", null));
        quotes.add(item.newInstance(provisioning, 1, "quotesNYMEXRealTime", "NYMEX Real-Time", null));
        BlockTradeApi feed = ServiceLocator.getInstance().getTradeHandler();
        Method open = BlockTradeApi.class.getDeclaredMethod("doOpen");
        open.setAccessible(true);
        feed.fireIniting();  // as the login's InitApiTask opens it
        open.invoke(feed);
        feed.fireInited();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static List<String> trades(int count) throws InterruptedException {
        ObjectListView snapshot = ServiceLocator.getInstance().getTradeHandler().getSnapshot();
        for (int i = 0; i < 200 && snapshot.size() < count; i++) {
            Thread.sleep(100);
            snapshot = ServiceLocator.getInstance().getTradeHandler().getSnapshot();
        }
        List<String> trades = new ArrayList<>();
        for (int i = 0; i < snapshot.size(); i++) {
            BlockTrade trade = (BlockTrade) snapshot.get(i);
            trades.add(trade.getContract().getName() + " " + trade.getPrice() + " " + trade.getSize());
        }
        return trades;
    }

    @Test
    void theDaysTradesAreListedWithPriceAndSize() throws Exception {
        assertEquals(List.of("ESH27 6118.25 250", "CLG27 71.3 100"), trades(2));
        ProgramOnStandIn.server.blockTrade("ESM27", 6181.5, 75);
        assertEquals("ESM27 6181.5 75", trades(3).get(2));
    }

    @Test
    void aSpreadsheetsBlockTradeTopicAnswersWithOrWithoutAField() throws Exception {
        trades(2);
        // as the spreadsheet link creates a requested topic; without a field it answers blank
        assertEquals("6118.25", TopicFactory.getInstance().createTopic("bt(ESH27, ls)", QelServer.getInstance()).getValue());
        assertEquals(" ", TopicFactory.getInstance().createTopic("bt(ESH27)", QelServer.getInstance()).getValue());
    }
}
