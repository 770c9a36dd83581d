/*
 * Maps fixed English keys to localized texts read from Messages, keeping two tables: general texts
 * and table-header texts. One shared instance is created lazily on the first lookup, builds both
 * maps at that point and registers with SessionManager. On each login, logout or closing state the
 * instance unregisters and clears itself, so the next lookup builds a new one and reads the
 * messages again. Looking up an unknown key throws, and reverseTranslate maps a header text back
 * to its key.
 */
package CVS.algo.ui2;

import CVS.ConnectionState;
import CVS.SessionManager;
import CVS.SessionStateListener;
import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Translations implements SessionStateListener {

    /**
     * volatile, so a thread that sees a non-null instance also sees its maps fully built.
     */
    private static volatile Translations instance = null;

    /**
     * Both maps are filled once in the constructor and only read afterwards.
     */
    private Map headers;
    private Map translations;

    /**
     * Double-checked locking: the unlocked test keeps the usual path lock-free, and the second
     * test inside the lock stops two threads that both saw null from each building an instance.
     */
    private static Translations getInstance() {
        if (instance == null) {
            synchronized (Translations.class) {
                if (instance == null) {
                    instance = new Translations();
                }
            }

        }
        return instance;
    }

    /**
     * Clears the shared instance only when it is the caller, so a callback that reaches an older,
     * already replaced instance leaves the current one alone. The listener is removed inside the
     * lock, before the field is cleared.
     */
    private static void releaseInstance(Translations sessionStateListener) {
        if (instance != null) {
            synchronized (Translations.class) {
                if (instance != null && instance == sessionStateListener) {
                    instance.unregister();
                    instance = null;
                }
            }

        }
    }

    /**
     * Reads the general table: for example, translate("installed") returns the General
     * id_installed message, and a key missing from the table throws.
     */
    public static String translate(String message) {
        return getInstance().lookupTranslation(message);
    }

    /**
     * Reads the header table, which shares some keys with the general table but not always their
     * source: translateHeader("price") uses TableHeaders id_price, while translate("price") uses
     * Properties Price.
     */
    public static String translateHeader(String message) {
        return getInstance().lookupHeader(message);
    }

    /**
     * Searches only the header table and returns null when no header has that text.
     */
    public static String reverseTranslate(String id) {
        return getInstance().findKey(id);
    }

    /**
     * Message texts are read here once, so a later change in Messages reaches callers only after
     * this instance is released and a new one is built.
     */
    private Translations() {
        headers = buildHeaderTranslations();
        translations = buildTranslations();
        SessionManager.getInstance().addListener(this);
    }

    private void unregister() {
        SessionManager.getInstance().removeListener(this);
    }

    /**
     * Keys are the strings callers pass to translate. Some differ from their header counterparts:
     * "profit loss" here and "profit/loss" in the header table read the same TableHeaders
     * id_profit_loss message.
     */
    private Map buildTranslations() {
        Map map = new HashMap();
        map.put("install", Messages.getMessage("General", "id_install"));
        map.put("installed", Messages.getMessage("General", "id_installed"));
        map.put("running", Messages.getMessage("General", "id_running"));
        map.put("history", Messages.getMessage("General", "id_history"));
        map.put("profit loss", Messages.getMessage("TableHeaders", "id_profit_loss"));
        map.put("number trades", Messages.getMessage("General", "id_nr_trades"));
        map.put("net position", Messages.getMessage("TableHeaders", "id_net_position"));
        map.put("margins", Messages.getMessage("General", "id_margins"));
        map.put("enabled", Messages.getMessage("General", "Enabled"));
        map.put("length", Messages.getMessage("Properties", "Length"));
        map.put("price", Messages.getMessage("Properties", "Price"));
        map.put("type", Messages.getMessage("Properties", "Type"));
        map.put("parameters", Messages.getMessage("OrderEntry", "Parameters"));
        map.put("run on", Messages.getMessage("General", "id_run_on"));
        map.put("account", Messages.getMessage("TableHeaders", "id_account"));
        map.put("instrument", Messages.getMessage("TableHeaders", "id_instrument"));
        map.put("chart", Messages.getMessage("TableHeaders", "id_chart"));
        map.put("launch", Messages.getMessage("General", "Launch"));
        map.put("summary", Messages.getMessage("OrderEntry", "Summary"));
        map.put("available", Messages.getMessage("General", "Available"));
        map.put("details", Messages.getMessage("OrderEntry", "id_details"));
        map.put("backtest", Messages.getMessage("General", "id_backtest"));
        map.put("row bg", Messages.getMessage("Properties", "id_row_background"));
        map.put("row fg", Messages.getMessage("Properties", "id_row_foreground"));
        map.put("header fg", Messages.getMessage("Properties", "id_header_fg"));
        map.put("header bg", Messages.getMessage("Properties", "id_header_bg"));
        map.put("table", Messages.getMessage("Properties", "Table"));
        map.put("general", Messages.getMessage("Properties", "General"));
        map.put("override size", Messages.getMessage("Properties", "id_override_size"));
        map.put("size", Messages.getMessage("Properties", "Size"));
        map.put("override font", Messages.getMessage("QuotesMonitor", "id_override_font"));
        map.put("family", Messages.getMessage("Properties", "id_family"));
        map.put("font", Messages.getMessage("Properties", "Font"));
        map.put("description", Messages.getMessage("Properties", "Description"));
        map.put("done", Messages.getMessage("General", "Done"));
        map.put("stop", Messages.getMessage("General", "Stop"));
        map.put("stop_algorithm", Messages.getMessage("General", "id_stop_algorithm"));
        map.put("yes", Messages.getMessage("General", "Yes"));
        map.put("no", Messages.getMessage("General", "No"));
        map.put("trading algo", Messages.getMessage("General", "id_trading_algo"));
        map.put("uninstall", Messages.getMessage("General", "id_uninstall_algo"));
        map.put("uninstall confirm", Messages.getMessage("General", "id_confirm_uninstall_algo"));
        map.put("realtime", Messages.getMessage("TradingAlgo", "id_realtime"));
        map.put("id_buys_sells", Messages.getMessage("TradingAlgo", "id_buys_sells"));
        map.put("id_max_profit", Messages.getMessage("TradingAlgo", "id_max_profit"));
        map.put("id_max_loss", Messages.getMessage("TradingAlgo", "id_max_loss"));
        map.put("id_biggest_gain", Messages.getMessage("TradingAlgo", "id_biggest_gain"));
        map.put("id_biggest_loss", Messages.getMessage("TradingAlgo", "id_biggest_loss"));
        map.put("id_remove_algo_history_confirmation", Messages.getMessage("TradingAlgo", "id_remove_algo_history_confirmation"));
        map.put("id_continue_question", Messages.getMessage("TradingAlgo", "id_continue_question"));
        return map;
    }

    /**
     * Keys here are the ones passed to translateHeader and returned by reverseTranslate.
     */
    private Map buildHeaderTranslations() {
        Map map = new HashMap();
        map.put("account", Messages.getMessage("TableHeaders", "id_account"));
        map.put("instrument", Messages.getMessage("TableHeaders", "id_instrument"));
        map.put("chart", Messages.getMessage("TableHeaders", "id_chart"));
        map.put("name", Messages.getMessage("TableHeaders", "id_name"));
        map.put("profit/loss", Messages.getMessage("TableHeaders", "id_profit_loss"));
        map.put("commands", Messages.getMessage("TableHeaders", "id_commands"));
        map.put("startup", Messages.getMessage("TableHeaders", "id_startup"));
        map.put("id_to", Messages.getMessage("TableHeaders", "id_to"));
        map.put("id_from", Messages.getMessage("TableHeaders", "id_from"));
        map.put("id_progress", Messages.getMessage("TableHeaders", "id_progress"));
        map.put("price", Messages.getMessage("TableHeaders", "id_price"));
        map.put("side", Messages.getMessage("TableHeaders", "id_side"));
        map.put("size", Messages.getMessage("TableHeaders", "size"));
        map.put("time", Messages.getMessage("TableHeaders", "id_timestamp"));
        map.put("monetary", Messages.getMessage("Properties", "id_monetary"));
        return map;
    }

    private String lookupTranslation(String message) {
        String localized = (String) translations.get(message);
        // A key whose message came back null is handled the same as a missing key, since get
        // returns null in both cases.
        if (localized == null) {
            throw new RuntimeException("Translation not found for " + message);
        }
        return localized;
    }

    private String lookupHeader(String message) {
        String localized = (String) headers.get(message);
        if (localized == null) {
            throw new RuntimeException("Translation not found for " + message);
        }
        return localized;
    }

    /**
     * Linear scan over the header entries, comparing values with Objects.equals. If two keys hold
     * the same text, whichever comes first in HashMap iteration order is returned.
     */
    private String findKey(String value) {
        for (Object o : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (Objects.equals(entry.getValue(), value)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(ConnectionState previousState, ConnectionState newState) {
        // All three branches do the same thing, so each listed state drops this instance, and any
        // other state keeps it.
        if (newState == ConnectionState.LOGGING_IN || newState == ConnectionState.LOGGED_IN) {
            releaseInstance(this);
        }
        else if (newState == ConnectionState.LOGGING_OUT || newState == ConnectionState.CLOSING) {
            releaseInstance(this);
        }
        else if (newState == ConnectionState.LOGGED_OUT || newState == ConnectionState.CLOSED) {
            releaseInstance(this);
        }
    }
}
