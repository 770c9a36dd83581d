/*
 * Runs the process-wide DDE price server and builds the formula strings that point at its QST
 * service. start runs only on Windows, with one provisioning feature and a loaded DDE library. It
 * creates the single instance, whose constructor initializes the DDE handle and schedules a
 * repeating PostAdviseTask, then registers the service name. stop cancels that task and drops the
 * instance. Topic subscriptions go through the static TopicManager cache, which PostAdviseTask
 * also reads. The static format methods need no instance.
 */
package CVS.dde;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.DDE;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.chart.AttributeSource;
import CVS.chart.ColumnSource;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

public class DdePriceServer extends DdeLink
{
    // prices caching
    private PriceCache helper = new PriceCache(this);

    // instance
    private volatile static DdePriceServer instance = null;
    // topics Cache
    static TopicManager cache = new TopicManager();

    private boolean initialized = false;

    // periodic post-advise task
    private PostAdviseTask updateTimer;

    public static void start()
    {
        // Returns quietly when any precondition fails, leaving getInstance unchanged.
        if (!OperatingSystem.detect().equals(OperatingSystem.WINDOWS) ||
            !Provisioning.getInstance().hasFeature(4611686018427387906L))
            return;

        DDE.load();
        if (!DDE.isLoaded())
            return;

        try
        {
            instance = new DdePriceServer();
            synchronized (instance)
            {
                if (!instance.initialized)
                {
                    // register the QST service name
                    instance.registerService("QST");
                    instance.initialized = true;
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure during setup is reported, not rethrown, so start never throws to its
            // caller.
            ErrorReporter.report(t, DdePriceServer.class, "DDE - init price server");
        }
    }

    public static void stop()
    {
        try {
            // stop the timer
            if (instance != null)
                instance.stopTimer();
            instance = null;
        } catch (Throwable err) {
            ErrorReporter.report(err, DdePriceServer.class, "DDE - release price server");
        }
    }

    public static DdePriceServer getInstance()
    {
        return instance;
    }

    // Name Service DDE //
    @Override
    public boolean registerService(String serviceName)
    {
        // On failure a popup tells the user. The topic cache is refreshed and the result returned
        // either way.
        final boolean result = super.registerService(serviceName);
        if (!result)
        {
            new MessageWindow("Cannot register the "+serviceName + " DDE service name").
                    showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), "Cannot register service name", true);
        }
        cache.refresh();
        return result;
    }

    // Supported Excel methods and initializations //
    private DdePriceServer()
    {
        // The handle must be set before the timer is scheduled, since PostAdviseTask posts with
        // server.handle.
        this.handle = DDE.initialize();
        // a timer posting updates at the configured interval
        long time = AppVersion.getDdeUpdateInterval()*1000;
        updateTimer = new PostAdviseTask(this);
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(
                updateTimer, time, time);
    }

    private void stopTimer()
    {
        // Nulling the field afterwards makes a second stop skip the cancel.
        if (updateTimer != null)
            updateTimer.cancelSafely();
        updateTimer = null;
    }

    // Static links builders //
    public static String mapSecType(String secType)
    {
        // Matches case-insensitively and returns the lower-case code, e.g. OP1 gives op1. The
        // first branch maps vl to VO. A null argument throws here.
        if (secType.equalsIgnoreCase("vl"))
            return "VO";
        else if ("pnc".equalsIgnoreCase(secType))
            return "pnc";
        else if ("ts".equalsIgnoreCase(secType))
            return "ts";
        else if ("vl".equalsIgnoreCase(secType))
            return "vl";
        else if ("oi".equalsIgnoreCase(secType))
            return "oi";
        else if ("ak".equalsIgnoreCase(secType))
            return "ak";
        else if ("bd".equalsIgnoreCase(secType))
            return "bd";
        else if ("cl".equalsIgnoreCase(secType))
            return "cl";
        else if ("cl1".equalsIgnoreCase(secType))
            return "cl1";
        else if ("cl2".equalsIgnoreCase(secType))
            return "cl2";
        else if ("hg".equalsIgnoreCase(secType))
            return "hg";
        else if ("ls".equalsIgnoreCase(secType))
            return "ls";
        else if ("lw".equalsIgnoreCase(secType))
            return "lw";
        else if ("nc".equalsIgnoreCase(secType))
            return "nc";
        else if ("op".equalsIgnoreCase(secType))
            return "op";
        else if ("op1".equalsIgnoreCase(secType))
            return "op1";
        else if ("op2".equalsIgnoreCase(secType))
            return "op2";
        else if ("ps".equalsIgnoreCase(secType))
            return "ps";
        else if ("st".equalsIgnoreCase(secType))
            return "st";
        else if ("akts".equalsIgnoreCase(secType))
            return "akts";
        else if ("bdts".equalsIgnoreCase(secType))
            return "bdts";
        else if ("clts".equalsIgnoreCase(secType))
            return "clts";
        else if ("cl1ts".equalsIgnoreCase(secType))
            return "cl1ts";
        else if ("cl2ts".equalsIgnoreCase(secType))
            return "cl2ts";
        else if ("clsts".equalsIgnoreCase(secType))
            return "clsts";
        else if ("hgts".equalsIgnoreCase(secType))
            return "hgts";
        else if ("lsts".equalsIgnoreCase(secType))
            return "lsts";
        else if ("lwts".equalsIgnoreCase(secType))
            return "lwts";
        else if ("opts".equalsIgnoreCase(secType))
            return "opts";
        else if ("op1ts".equalsIgnoreCase(secType))
            return "op1ts";
        else if ("op2ts".equalsIgnoreCase(secType))
            return "op2ts";
        else if ("opsts".equalsIgnoreCase(secType))
            return "opsts";
        else if ("psts".equalsIgnoreCase(secType))
            return "psts";
        else if ("stts".equalsIgnoreCase(secType))
            return "stts";
        // Any unlisted code, such as xyz, comes back exactly as passed.
        return secType;
    }

    public static String formatBtLink(String symbol, String field)
    {
        // Prefixes the field with bt_, e.g. ES and last give =QST|'ES'!bt_last.
        return formatLink(symbol, "bt_" + field);
    }

    public static String formatLink(String symbol, String field)
    {
        final String serviceName = "QST";
        // For example, ES and ls give =QST|'ES'!ls.
        String fixedSymbol = "'" + symbol + "'";
        return "=" + serviceName + "|" + fixedSymbol + "!" + field;
    }

    public static String formatRequest(String symbol, String secType, String expiry, int strike,
                                   boolean compact, boolean apply, boolean deadLock, boolean deferInput,
                                   double eps, double secondEps)
    {
        return formatLink(symbol, "'" + mapSecType(secType) + "@" + expiry + "@" + strike + "@" + compact + "@" + apply + "@" + deadLock + "@" + deferInput + "@" + eps + "@" + secondEps + "'");
    }

    public void addSubscriber(ColumnSource cs)
    {
        // Subscriptions go straight to the static cache, so all instances share the same topics.
        cache.addTopic(cs);
    }
    public void removeSubscriber(ColumnSource cs)
    {
        cache.removeTopic(cs);
    }
    public void addSubscriber(ColumnSource cs, AttributeSource attr)
    {
        cache.addTopicWithParams(cs,attr);
    }
    public void removeSubscriber(ColumnSource cs, AttributeSource attr)
    {
        cache.removeTopicWithParams(cs,attr);
    }
    public static boolean isGreekName(String name)
    {
        // Null and any name outside the eight listed codes give false. Matching is case-sensitive.
        if (name == null)
            return false;
        return (name.equals("DL") || name.equals("GM") || name.equals("RH") || name.equals("TH") || name.equals("Volatility") || name.equals("FV") || name.equals("FVC") || name.equals("VG"));
    }

    public DdeConfig options = new DdeConfig();

    // builds =QST|accountBalance!'account@balance'
    public static String formatAccountBalance(String account, String balance)
    {
        // The builder is borrowed from a pool and recycled once the string is taken. For example,
        // A1 and cash give =QST|accountBalance!'A1@cash', with the topic left unquoted.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('=');
        sb.append("QST");
        sb.append('|');
        sb.append("accountBalance");
        sb.append("!");
        sb.append('\'');
        sb.append(account);
        sb.append('@');
        sb.append(balance);
        sb.append('\'');
        String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    // builds =QST|'market'!'colName[index]'
    public static String formatIndexedRef(String market, String colName, int index)
    {
        // For example, M, bid and 3 give =QST|'M'!'bid[3]'. The builder is returned to the pool
        // after toString.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('=');
        sb.append("QST");
        sb.append('|');
        sb.append('\'');
        sb.append(market);
        sb.append('\'');
        sb.append("!");
        sb.append('\'');
        sb.append(colName);
        sb.append('[');
        sb.append(index);
        sb.append(']');
        sb.append('\'');
        String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }
}
