/*
 * Groups an exchange's securities into category lists for display and supplies helpers for the
 * instruments view: exchange checks, icons, display names, column weights and pixel-to-cell
 * clamping. groupByCategory sends an exchange key either to the bond path, which reads symbols
 * from ExchangeDirectory, or to the stock path, which filters a server stock search by exchange
 * code. Both paths tag each item by substring matching against stockTypes and then
 * corporateSuffixes, and collect SecurityEntry objects per category. toInstrumentModels then turns
 * one category's list into InstrumentRow models keyed by contract. The only shared state is two
 * static sets that are only read after class loading.
 */
package CVS.instruments;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDescriptor;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeDirectory;
import CVS.contract.SecurityRecord;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.ShcFilter;
import CVS.monitor.model.InstrumentRow;
import CVS.quotes.MatchFilter;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A collection of utility methods used by other classes are kept here
 */
public class InstrumentUtils {
    /**
     * Category names that double as search terms: a security whose text contains one of these
     * strings is filed under that exact string.
     */
    private static final Set stockTypes;
    /**
     * Fallback terms, checked only when no stock type matched. A match on any of them files the
     * security under "Corporations" instead of "Unidentified".
     */
    private static final Set corporateSuffixes = new HashSet<>(Arrays.asList(
            "Corp.", "Inc.", "Shares"
    ));

    static {
        stockTypes = new HashSet();
        stockTypes.add("Common Stock");
        stockTypes.add("Bond");
        stockTypes.add("Traded Fund");
        stockTypes.add("Cash Index");
        stockTypes.add("Unit Trust");
        stockTypes.add("Depositary Receipt");
        stockTypes.add("Mutual Fund");
        stockTypes.add("Real Estate Investment Trust");
        stockTypes.add("Preferred Stock");
    }

    /**
     * Returns a map from category name to a list of SecurityEntry. An exchange that passes neither
     * check yields an empty map rather than null.
     */
    public static Map groupByCategory(String exchangeKey) {
        if (isBond(exchangeKey)) {
            return groupBondsByCategory(exchangeKey);
        }

        if (isStock(exchangeKey)) {
            return groupStocksByCategory(exchangeKey);
        }

        return new HashMap();
    }

    /**
     * Each SecurityRecord becomes a SecurityEntry whose contract comes from
     * DerivativeCodes.fromContract and whose name is the market code. An unregistered key gives an
     * empty list and therefore an empty map.
     */
    public static Map groupBondsByCategory(String bondKey) {
        ObjectList contracts = loadBondList(bondKey);
        Map instrumentsByCategory = new HashMap();

        ObjectListView bondView = contracts.getView();

        for (int i = 0; i < contracts.size(); i++) {
            SecurityRecord contractDesc = (SecurityRecord) bondView.get(i);
            SecurityEntry model = new SecurityEntry(DerivativeCodes.fromContract(contractDesc), contractDesc.getMarketCode());
            String category = categorizeBond(contractDesc);
            // computeIfAbsent creates a category's list on first use, so each list keeps the order
            // in which records were read.
            List categorizedInstruments = (List) instrumentsByCategory.computeIfAbsent(category, c -> new ArrayList());
            categorizedInstruments.add(model);
        }

        return instrumentsByCategory;
    }

    public static Map groupStocksByCategory(String selectedExchange) {
        Map instrumentsByCategory = new HashMap();
        try {
            // The stock search is not limited to one exchange, so the loop below filters by
            // exchange code.
            ObjectList contracts = ServerAPI.getInstance().getQuoteHandler().getFutures().searchStocks(new MatchFilter(""));
            ObjectListView stockView = contracts.getView();

            for (int i = 0; i < contracts.size(); i++) {
                NamedSource namedSource = (NamedSource) stockView.get(i);
                // Skips null entries, entries without a source, and sources listed under a
                // different exchange code. Objects.equals keeps a null exchange code from
                // throwing.
                if (namedSource == null || namedSource.getSource() == null || !Objects.equals(namedSource.getSource().getInstrument().getExchangeCode(), selectedExchange)) {
                    continue;
                }
                SecurityEntry model = new SecurityEntry(namedSource.getSource(), namedSource.getId());
                // The entry id is used both to pick the category and as the display name.
                String category = categorizeStock(namedSource.getId());
                List categorizedInstruments = (List) instrumentsByCategory.computeIfAbsent(category, c -> new ArrayList());
                categorizedInstruments.add(model);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, InstrumentUtils.class, "Utils - stocksInstrumentsByCategory()");
        }

        return instrumentsByCategory;
    }

    /**
     * Uses an empty ObjectList when the directory has no exchange for the key, so the caller can
     * iterate without a null check.
     */
    private static ObjectList loadBondList(String exchangeKey) {
        boolean hasBondList =
                ExchangeDirectory.getInstance().getExchange(exchangeKey) != null;
        ObjectList contractDescs;
        if (hasBondList) {
            contractDescs = ExchangeDirectory.getInstance().getSymbols(exchangeKey);
        } else {
            contractDescs = new ObjectList();
        }

        return contractDescs;
    }

    /**
     * Only records with security type "U" are categorized; all others stay "Unidentified". Because
     * stockTypes is a HashSet, when a market code contains two type names the one that wins
     * follows hash iteration order, not insertion order.
     */
    private static String categorizeBond(SecurityRecord contractDescriptor) {
        String category = "Unidentified";

        if ("U".equals(contractDescriptor.getSecurityType())) {
            String marketCode = contractDescriptor.getMarketCode();
            for (String type : (Set<String>) stockTypes) {
                boolean contains =
                        TextUtils.containsIgnoreCase(marketCode, type);
                // If the string matches any type, we assign the type of the current string as the category
                if (contains) {
                    category = type;
                    break;
                }
            }

            if ("Unidentified".equals(category)) {
                // Fall back to the corporate suffixes when no type matched
                for (String suffix : (Set<String>) corporateSuffixes) {
                    boolean contains =
                            TextUtils.containsIgnoreCase(marketCode, suffix);
                    if (contains) {
                        category = "Corporations";
                        break;
                    }
                }
            }
        }

        return category;
    }

    /**
     * Uses the same two-stage matching as categorizeBond but without the security-type check. For
     * example, "Growth Traded Fund Shares" becomes "Traded Fund" even though it contains "Shares",
     * while "Growth Shares" matches no type and becomes "Corporations".
     */
    private static String categorizeStock(String source) {
        String category = "Unidentified";
        for (String type : (Set<String>) stockTypes) {
            // If the string matches any type, we assign the type of the current string as the category
            boolean contains =
                    TextUtils.containsIgnoreCase(source, type);
            if (contains) {
                category = type;
                break;
            }
        }

        if ("Unidentified".equals(category)) {
            // Fall back to the corporate suffixes when no type matched
            for (String suffix : (Set<String>) corporateSuffixes) {
                if (TextUtils.containsIgnoreCase(source, suffix)) {
                    category = "Corporations";
                    break;
                }
            }
        }

        return category;
    }

    /**
     * Both the viewport and the pane are made non-opaque and the border is removed, so whatever is
     * painted behind shows through around the wrapped component.
     */
    public static JScrollPane wrapInScrollPane(JComponent viewportView) {
        JScrollPane scrollPane = new JScrollPane(viewportView,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);

        return scrollPane;
    }

    /**
     * Maps each entry's contract to an InstrumentRow built from the instrument symbol and the
     * entry name. Collectors.toMap throws IllegalStateException when two entries have equal
     * contracts, and throws NullPointerException for a null name.
     */
    public static Map toInstrumentModels(List securitiesOfCurrentCategory) {
        return (Map) ((List<SecurityEntry>) securitiesOfCurrentCategory).stream()
                .collect(Collectors.toMap(
                        SecurityEntry::getSecurity,
                        entry -> new InstrumentRow(entry.getSecurity().getInstrument().getSymbol(), entry.getName())
                ));
    }

    /**
     * Returns a relative width weight for a header label: 6 for the description, 2 for each of the
     * three order columns, and 1 for every other listed or unknown label. For example, a table of
     * instrument, description and order entry splits 1:6:2, so the description gets two-thirds of
     * the width. A null header throws NullPointerException from the String switch.
     */
    public static float getColumnWeight(String header) {
        switch (header) {
            case "instrument":
            case "bid":
            case "ask":
            case "last":
            case "bid size":
            case "ask size":
            case "net change":
            case "net change percent":
            case "mini chart":
            case "this_month":
            case "one_month":
            case "three_months":
            case "six_months":
            case "this_year":
            case "one_year":
                return 1f;
            case "instrument description":
                return 6f;
            case "buy orders":
            case "sell orders":
            case "order entry":
                return 2f;
        }

        return 1f;
    }

    /**
     * True when ExchangeDirectory has an exchange registered under the key.
     */
    public static boolean isBond(String exchange) {
        boolean isBond =
                ExchangeDirectory.getInstance().getExchange(exchange) != null;

        return isBond;
    }

    /**
     * True when ExchangeDirectory has an exchange registered under the key.
     */
    public static boolean isStock(String exchange) {
        boolean isStock =
                ExchangeDirectory.getInstance().getExchange(exchange) != null;

        return isStock;
    }

    /**
     * True when ExchangeDirectory has an exchange registered under the key.
     */
    public static boolean isKnownInstrument(String exchange) {
        boolean isKnownInstrument =
                ExchangeDirectory.getInstance().getExchange(exchange) != null;
        isKnownInstrument = isKnownInstrument ?
                true :
                ExchangeDirectory.getInstance().getExchange(exchange) != null;

        return isKnownInstrument;
    }

    /**
     * exchange.equals throws on a null key. "YAH" gets a fixed 32x32 icon loaded by name. Any
     * other registered exchange gets its directory icon, and an unregistered key gets null.
     */
    public static Icon getIcon(String exchange) {
        boolean isStock = isStock(exchange);
        boolean isBond = isBond(exchange);

        if (exchange.equals("YAH")) {
            return IconLoader.loadIconPixels("Desktop Yahoo Finance Large", 32, 32);
        }

        ImageIcon icon =
                isStock ?
                        ExchangeDirectory.getInstance().getExchangeIcon(exchange) :
                        (isBond ?
                                ExchangeDirectory.getInstance().getExchangeIcon(exchange) :
                                null);

        return icon;
    }

    /**
     * A registered exchange shows its directory name, with a suffix added when needed. An
     * unregistered key is returned unchanged.
     */
    public static String getDisplayName(String exchange) {
        String group, fullName = null;

        if (isStock(exchange)) {
            group = ExchangeDirectory.getInstance().getExchange(exchange).getName();
            fullName = withEquitiesSuffix(group, exchange);

        } else if (isBond(exchange)) {
            group = ExchangeDirectory.getInstance().getExchange(exchange).getName();
            fullName = withEquitiesSuffix(group, exchange);
        } else {
            fullName = exchange;
        }

        return fullName;
    }

    /**
     * Replaces a blank name, or a name equal to the symbol, with the symbol plus " Equities". For
     * example, symbol "ABC" named "ABC" becomes "ABC Equities", while a distinct name is kept as
     * it is.
     */
    private static String withEquitiesSuffix(String exchangeName, String exchangeSymbol) {
        String suffixedExchange = exchangeName;
        if (TextUtils.isBlank(suffixedExchange) || TextUtils.isEqual(suffixedExchange, exchangeSymbol)) {
            suffixedExchange = exchangeSymbol + " Equities";
        }

        return suffixedExchange;
    }

    /**
     * Walks the columns left to right, subtracting each width while the remainder covers it, and
     * returns what is left inside the first column it does not cover. For example, 250 over widths
     * 100, 80 and 120 leaves 150, then 70, and since 70 < 120 it returns 70. If every column fits,
     * the leftover beyond the last column is returned.
     */
    public static int clampToColumns(int remainingWidth, TableColumnModel columnModel) {
        int temporaryRemainingWidth = remainingWidth;
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            int columnWidth = column.getWidth();
            if (temporaryRemainingWidth < columnWidth) {
                return temporaryRemainingWidth;
            }

            temporaryRemainingWidth -= columnWidth;
        }

        return temporaryRemainingWidth;
    }

    /**
     * Same walk as clampToColumns, but over per-row heights from getRowHeight(int), so rows of
     * different heights are counted correctly. For example, 50 over three rows of 20 leaves 30,
     * then 10, and returns 10, the offset into the third row.
     */
    public static int clampToRows(int remainingHeight, JTable table) {
        int temporaryRemainingHeight = remainingHeight;
        for (int i = 0; i < table.getRowCount(); i++) {
            int rowHeight = table.getRowHeight(i);
            if (temporaryRemainingHeight < rowHeight) {
                return temporaryRemainingHeight;
            }

            temporaryRemainingHeight -= rowHeight;
        }

        return temporaryRemainingHeight;
    }

    /**
     * Returns the first exchange key, in the directory's enumeration order, that isKnownInstrument
     * accepts, or null when no key does.
     */
    public static String findFirstKnownInstrument() {
        Enumeration exchanges = ExchangeDirectory.getInstance().exchangeKeys();
        while (exchanges.hasMoreElements()) {
            String exchange = (String) exchanges.nextElement();
            boolean knownInstrument = isKnownInstrument(exchange);
            if (knownInstrument) {
                return exchange;
            }
        }

        Enumeration stockExchanges = ExchangeDirectory.getInstance().exchangeKeys();
        while (stockExchanges.hasMoreElements()) {
            String exchange = (String) stockExchanges.nextElement();
            boolean knownInstrument = isKnownInstrument(exchange);
            if (knownInstrument) {
                return exchange;
            }
        }

        return null;
    }

    /**
     * True only for a registered exchange for which ShcFilter leaves at least one symbol.
     * Unregistered keys are never queried.
     */
    public static boolean hasBondHistory(String source) {
        boolean isBond = isBond(source);
        if (isBond) {
            ObjectList filteredSymbols = ExchangeDirectory.getInstance().getFilteredSymbols(source, new ShcFilter());
            return filteredSymbols.size() > 0;
        }

        return false;
    }
}
