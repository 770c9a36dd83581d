/*
 * Converts product selection items to and from XML nodes and builds the matching view panel for
 * each category. fromElement reads the type attribute, maps it to a ProductCategory and passes the
 * node to a per-category parser, which resolves upper-cased symbols through ExchangesData.
 * toElement runs the reverse mapping through per-category writers and adds the type attribute
 * last. createView picks the panel class for an item's category. One lazily created instance is
 * shared through getInstance, and the class keeps no other state.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.uds.ui.UdsBuilder;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Singleton for serializing/deserializing quote items
 */
public class ProductSerializer
{
    /** Instance of this class - Singleton */
    private static volatile ProductSerializer instance = null;

    /**
     * Private constructor (Singleton)
     */
    private ProductSerializer()
    {
    }

    /**
     * Get the default instance of this class
     * 
     * @return instance of this class
     */
    public static ProductSerializer getInstance()
    {
        // The instance is created on the first call and returned again on later calls.
        if (instance == null)
        {
            instance = new ProductSerializer();
        }

        return instance;
    }

    /**
     * Returns null when the type attribute is missing or matches none of the listed strings;
     * otherwise the category chooses the parser.
     */
    public SelectionItem fromElement(XmlNode element)
    {
        // Determine type
        ProductCategory type = null;
        String s;

        s = element.getAttribute("type");

        if (s != null)
        {
            switch(s)
            {
                case "futures":
                    type = ProductCategory.FUTURES;
                    break;
                case "futuresNoSpreads":
                    type = ProductCategory.FUTURES_NO_SPREADS;
                    break;
                case "futuresPack":
                    type = ProductCategory.FUTURES_PACK;
                    break;
                case "futuresPackNoSpreads":
                    type = ProductCategory.FUTURES_PACK_NO_SPREADS;
                    break;
                case "dailyOptions":  // "dailyOptions" maps to short term options
                    type = ProductCategory.SHORT_TERM_OPTIONS;
                    break;
                case "weeklyOptions":
                    type = ProductCategory.WEEKLY_OPTIONS;
                    break;
                case "monthlyOptions":
                    type = ProductCategory.MONTHLY_OPTIONS;
                    break;
                case "calendarSpreads":
                    type = ProductCategory.INTER_COMMODITY_SPREADS;
                    break;
                case "packsAndBundles":
                    type = ProductCategory.PACKS_AND_BUNDLES;
                    break;
                case "overview":
                    type = ProductCategory.PRODUCTS_OVERVIEW;
                    break;
                case "strip":
                    type = ProductCategory.STRIPS;
                    break;
            }
        }

        if (type == null)
            return null;

        // The futures variants and the overview share one layout: either a single symbol on the
        // node or a list of product children.
        if (type == ProductCategory.FUTURES || type == ProductCategory.FUTURES_NO_SPREADS || type == ProductCategory.FUTURES_PACK || type == ProductCategory.FUTURES_PACK_NO_SPREADS || type == ProductCategory.PRODUCTS_OVERVIEW)
        {
            return parseFuturesItem(type, element);
        }
        else if (type == ProductCategory.WEEKLY_OPTIONS)
        {
            return parseOptionsItem(element);
        }
        else if (type == ProductCategory.INTER_COMMODITY_SPREADS)
        {
            return parseSpreadItem(element);
        }
        else if (type == ProductCategory.STRIPS)
        {
            return parseStripItem(element);
        }
        else
        {
            // Create the selection item
            // Parse the name
            //
            String name = element.getAttribute("name");

            // Parse the symbol
            //
            Security source = null;
            // Short-term options, monthly options and packs and bundles keep only a name and an
            // optional symbol, which is upper-cased before the lookup.
            String symbol = element.getAttribute("symbol");

            if (symbol != null)
            {
                Security prod;

                symbol = symbol.toUpperCase();
                prod = ExchangesData.getInstance().getProductById(symbol);
                source = prod;
            }

            SelectionItem tmp = new SelectionItem(type, name, source);

            return tmp;
        }
    }

    /**
     * Builds a QuoteSeries from the node's own symbol when it has no children, or from its product
     * children otherwise.
     */
    private QuoteSeries parseFuturesItem(ProductCategory type, XmlNode element)
    {
        int limit;

        if (element.getChildCount() == 0)
        {
            // Single item based on the symbol
            //
            String symbol = element.getAttribute("symbol");
            // A missing symbol gives a null source without a lookup.
            Security source = (symbol == null) ?
                    null : ExchangesData.getInstance().getProductById(symbol.toUpperCase());
            // Parse the name
            //
            String name = element.getAttribute("name");

            // Parse the limit
            //
            limit = 10;

            // A single-symbol series defaults the limit to 10; a missing attribute keeps that
            // value, and an unparsable one such as "ten" is swallowed by the catch, which also
            // leaves 10.
            try
            {
                String l = element.getAttribute("limit");
                if (l != null) limit = Integer.parseInt(l);
            }
            catch (Throwable t)
            {
            }

            return new QuoteSeries(type, name, limit, source);
        }
        else
        {
            // Create the selection item
            // Parse the points
            //
            ObjectList tmpPoints = new ObjectList(element.getChildCount());
            Vector children = element.getChildren();

            for (Object child1 : children)
            {
                XmlNode child = (XmlNode) child1;

                // Parse the symbol
                //
                String symbol = child.getAttribute("symbol");
                Security source = (symbol == null) ? 
                        null : ExchangesData.getInstance().getProductById(symbol.toUpperCase());

                // Children whose symbol is missing or does not resolve are dropped, so the point
                // list can be shorter than the child count, or even empty.
                if (source == null) continue;

                // Parse the name
                //
                String name = child.getAttribute("name");

                QuoteEntry tmp = new QuoteEntry(name, source);
                tmpPoints.add(tmp);
            }

            // Parse the name
            //
            String name = element.getAttribute("name");

            // Parse the limit
            //
            limit = 0;

            // A point-list series defaults the limit to 0 rather than 10, and parse errors again
            // keep the default.
            try
            {
                String l = element.getAttribute("limit");
                if (l != null) limit = Integer.parseInt(l);
            }
            catch (Throwable t)
            {
            }

            return new QuoteSeries(type, name, limit, tmpPoints);
        }
    }

    /**
     * Reads a weekly options item: a name, an optional upper-cased symbol and an exercise style.
     */
    private WeeklyOptionSeries parseOptionsItem(XmlNode element)
    {
        // Create the selection item
        // Parse the name
        //
        String name = element.getAttribute("name");

        // Parse the symbol
        //
        Security source = null;
        String symbol = element.getAttribute("symbol");

        if (symbol != null)
        {
            Security prod;

            symbol = symbol.toUpperCase();
            prod = ExchangesData.getInstance().getProductById(symbol);
            source = prod;
        }

        // Parse the style
        //
        ExerciseStyle criteria = null;
        String s = element.getAttribute("style");

        // Style matching ignores case; any other value, such as "bermudan", leaves criteria null,
        // as a missing attribute does.
        if (s != null)
        {
            if (s.equalsIgnoreCase("european"))
            {
                criteria = ExerciseStyle.EUROPEAN;
            }
            else if (s.equalsIgnoreCase("american"))
            {
                criteria = ExerciseStyle.AMERICAN;
            }
        }

        return new WeeklyOptionSeries(name, source, criteria);
    }

    /**
     * Spread children keep their symbol text as written: it is neither upper-cased nor resolved
     * here, and no child is skipped.
     */
    private SpreadModel parseSpreadItem(XmlNode element)
    {
        // Create the selection item
        // Parse the items
        //
        ObjectList tmpItems = new ObjectList(element.getChildCount());
        Vector children = element.getChildren();

        for (Object child1 : children)
        {
            XmlNode child = (XmlNode) child1;

            // Parse the name
            //
            String name = child.getAttribute("name");

            // Parse the symbol
            //
            String symbol = child.getAttribute("symbol");

            SpreadProduct tmp = new SpreadProduct(name, symbol);
            tmpItems.add(tmp);
        }

        // Parse the name
        //
        String name = element.getAttribute("name");

        return new SpreadModel(name, tmpItems);
    }

    /**
     * Strips nest two levels: strip children, each holding month children that carry an id code
     * and a symbol.
     */
    private StripStore parseStripItem(XmlNode element)
    {
        // Create the selection item
        // Parse the strips
        //
        ObjectList tmpStrips = new ObjectList(element.getChildCount());
        Vector children = element.getChildren();

        for (Object child1 : children)
        {
            XmlNode strip = (XmlNode) child1;

            // Parse the name
            //
            String name = strip.getAttribute("name");

            // Parse the month data
            //
            ObjectList tmpSpectra = new ObjectList(strip.getChildCount());
            Vector children2 = strip.getChildren();

            for (Object child2 : children2)
            {
                XmlNode spec = (XmlNode) child2;

                // Parse the month offset
                // ------------------------------
                // using FutureMonthCode
                //
                String code = spec.getAttribute("id");

                // Months with an invalid code are skipped, as are months whose symbol does not
                // resolve (checked below).
                if (!FutureMonthCode.isValidCode(code)) continue;

                FutureMonthCode bound = new FutureMonthCode(code);

                // Parse the source
                //
                String source = spec.getAttribute("symbol");
                Security src = (source == null) ?
                        null : ExchangesData.getInstance().getProductById(source.toUpperCase());

                if (src == null) continue;

                StripLegSpec tmpSpec = new StripLegSpec(bound, src);
                tmpSpectra.add(tmpSpec);
            }

            // A strip is added even when none of its months were kept, giving an entry with an
            // empty leg list.
            StripEntry tmpStrip = new StripEntry(name, tmpSpectra);
            tmpStrips.add(tmpStrip);
        }

        // Parse the name
        //
        String name = element.getAttribute("name");

        return new StripStore(name, tmpStrips);
    }

    /**
     * Reads the name and link attributes as given, with no lookup or validation.
     */
    public ProductLink parseLink(XmlNode element)
    {
        String name = element.getAttribute("name");
        String link = element.getAttribute("link");
        return new ProductLink(name, link);
    }

    /**
     * Uses the same type strings that fromElement reads; a null or unmapped type gives null.
     */
    public XmlNode toElement(SelectionItem item)
    {
        ProductCategory type = item.getType();
        String tmp;

        // Retrieve the type string
        //
        tmp = null;

        if (type != null)
        {
            if      (type == ProductCategory.FUTURES) tmp = "futures";
            else if (type == ProductCategory.FUTURES_NO_SPREADS) tmp = "futuresNoSpreads";
            else if (type == ProductCategory.FUTURES_PACK) tmp = "futuresPack";
            else if (type == ProductCategory.FUTURES_PACK_NO_SPREADS) tmp = "futuresPackNoSpreads";
            else if (type == ProductCategory.SHORT_TERM_OPTIONS) tmp = "dailyOptions";
            else if (type == ProductCategory.WEEKLY_OPTIONS) tmp = "weeklyOptions";
            else if (type == ProductCategory.MONTHLY_OPTIONS) tmp = "monthlyOptions";
            else if (type == ProductCategory.INTER_COMMODITY_SPREADS) tmp = "calendarSpreads";
            else if (type == ProductCategory.PACKS_AND_BUNDLES) tmp = "packsAndBundles";
            else if (type == ProductCategory.PRODUCTS_OVERVIEW) tmp = "overview";
            else if (type == ProductCategory.STRIPS) tmp = "strip";
        }

        if (tmp == null)
            return null;

        // Create the element
        //
        XmlNode element = null;

        // Only four writer paths exist, so short-term options, monthly options and packs and
        // bundles leave element null and are not written, even though fromElement reads them.
        if (type == ProductCategory.FUTURES || type == ProductCategory.FUTURES_NO_SPREADS || type == ProductCategory.FUTURES_PACK || type == ProductCategory.FUTURES_PACK_NO_SPREADS
                || type == ProductCategory.PRODUCTS_OVERVIEW)
        {
            element = toFuturesElement((QuoteSeries) item);
        }
        if (type == ProductCategory.WEEKLY_OPTIONS)
        {
            element = toOptionsElement((WeeklyOptionSeries) item);
        }
        if (type == ProductCategory.INTER_COMMODITY_SPREADS)
        {
            element = toSpreadElement((SpreadModel) item);
        }
        if (type == ProductCategory.STRIPS)
        {
            element = toStripElement((StripStore) item);
        }

        if (element == null)
            return null;

        // The type is set here rather than in the writers, so every written node carries the same
        // string that fromElement maps back.
        element.setAttribute("type", tmp);

        return element;
    }

    /**
     * Both branches produce a quoteItem node; a missing or empty point list is written like a
     * single-symbol series, so reading it back follows the no-children path.
     */
    private XmlNode toFuturesElement(QuoteSeries item)
    {
        ObjectListView points = item.getPoints();

        if (points == null || points.size() == 0)
        {
            XmlNode element = new XmlNode("quoteItem");

            // Write the single contract
            //
            Security source = item.getSource();
            // The limit attribute is written from getIndex(), and fromElement parses it back as
            // the limit.
            element.setAttribute("symbol", (source == null) ? null : source.getSymbol());

            // Write the name
            //
            element.setAttribute("name", item.getName());

            // Write the limit
            //
            element.setAttribute("limit", String.valueOf(item.getIndex()));

            return element;
        }
        else
        {
            XmlNode element = new XmlNode("quoteItem");

            // Write the points
            //
            for (int i = 0; i < points.size(); i++)
            {
            	QuoteEntry tmp = (QuoteEntry) points.get(i);
                XmlNode child = new XmlNode("product");

                // Write the symbol
                //
                Security source = tmp.getValue();
                child.setAttribute("symbol", (source == null) ? null : source.getSymbol());

                // Write the name
                //
                child.setAttribute("name", tmp.getKey());

                element.addChild(child);
            }

            // Write the name
            //
            element.setAttribute("name", item.getName());

            // Write the limit
            //
            element.setAttribute("limit", String.valueOf(item.getIndex()));

            return element;
        }
    }

    /**
     * Writes an options node; the style attribute is omitted when the style is neither European
     * nor American, which reads back as a null criteria.
     */
    private XmlNode toOptionsElement(WeeklyOptionSeries item)
    {
        String tmp;
        XmlNode element = new XmlNode("options");

        // Write the name
        //
        element.setAttribute("name", item.getName());

        // Write the symbol
        //
        Security source = item.getSource();
        element.setAttribute("symbol", (source == null) ? null : source.getSymbol());

        // Write the exercise style
        //
        ExerciseStyle style = item.getStyle();
        tmp = null;

        if (style == ExerciseStyle.EUROPEAN) tmp = "european";
        else if (style == ExerciseStyle.AMERICAN) tmp = "american";

        if (tmp != null)
        {
            element.setAttribute("style", tmp);
        }

        return element;
    }

    /**
     * Writes each spread product as a spreadProduct child with its raw symbol and name, matching
     * what parseSpreadItem reads.
     */
    private XmlNode toSpreadElement(SpreadModel item)
    {
        XmlNode element = new XmlNode("quoteItem");

        // Write the items
        //
        ObjectListView items = item.getSpreadList();

        for (int i = 0; i < items.size(); i++)
        {
        	SpreadProduct tmp = (SpreadProduct) items.get(i);
            XmlNode child = new XmlNode("spreadProduct");

            // Write the symbol
            //
            child.setAttribute("symbol", tmp.getSymbol());

            // Write the name
            //
            child.setAttribute("name", tmp.getName());

            element.addChild(child);
        }

        // Write the name
        //
        element.setAttribute("name", item.getName());

        return element;
    }

    /**
     * Writes strips as strip children holding month children, with the month code as id and the
     * leg security's symbol, the two attributes parseStripItem checks.
     */
    private XmlNode toStripElement(StripStore item)
    {
        XmlNode element = new XmlNode("quoteItem");

        // Write the strips
        //
        ObjectListView strips = item.getStrips();

        for (int i = 0; i < strips.size(); i++)
        {
        	StripEntry strip = (StripEntry) strips.get(i);
            XmlNode child = new XmlNode("strip");

            // Write the specs
            //
            ObjectListView spectra = strip.getLegs();

            for (int j = 0; j < spectra.size(); j++)
            {
            	StripLegSpec spec = (StripLegSpec) spectra.get(j);
                XmlNode child2 = new XmlNode("month");

                // Write the bound (FutureMonthCode)
                //
                child2.setAttribute("id", spec.getBound().getCode());

                // Write the source
                //
                child2.setAttribute("symbol", spec.getSource().getSymbol());

                child.addChild(child2);
            }

            // Write the name
            //
            child.setAttribute("name", strip.getName());

            element.addChild(child);
        }

        // Write the name
        //
        element.setAttribute("name", item.getName());

        return element;
    }

    /**
     * Dispatches on category to the panel class for that view; an unlisted category or a null type
     * gets a bare ThemedPanel.
     */
    public ThemedPanel createView(ViewContext manager, SelectionItem item, ColorRole settings, UdsBuilder source)
    {
        ProductCategory type = item.getType();

        // Only the plain futures category gets FuturesQuotePanel; the other three futures variants
        // use different panel classes.
        if (type == ProductCategory.FUTURES) return new FuturesQuotePanel(manager, (QuoteSeries) item, settings, source);
        else if (type == ProductCategory.FUTURES_NO_SPREADS) return new ContractViewPanel(manager, (QuoteSeries) item, settings, source);
        else if (type == ProductCategory.FUTURES_PACK) return new ContractViewPanel2(manager, (QuoteSeries) item, settings, source);
        else if (type == ProductCategory.FUTURES_PACK_NO_SPREADS) return new ContractPanel2(manager, (QuoteSeries) item, settings, source);
        else if (type == ProductCategory.MONTHLY_OPTIONS) return new QuoteView(manager, item, settings, source);
        else if (type == ProductCategory.WEEKLY_OPTIONS) return new WeeklyOptionsPanel(manager, (WeeklyOptionSeries) item, settings, source);
        else if (type == ProductCategory.SHORT_TERM_OPTIONS) return new SettlementPanel(manager, item, settings, source);
        else if (type == ProductCategory.INTER_COMMODITY_SPREADS) return new SpreadPanel(manager, (SpreadModel) item, settings);
        else if (type == ProductCategory.PACKS_AND_BUNDLES) return new PacksAndBundlesPanel(manager, item, settings);
        else if (type == ProductCategory.PRODUCTS_OVERVIEW) return new OverviewPanel(manager, (QuoteSeries) item, settings);
        else if (type == ProductCategory.STRIPS) return new StripsPanel(manager, (StripStore) item, settings);

        return new ThemedPanel(manager, item, settings);
    }
}
