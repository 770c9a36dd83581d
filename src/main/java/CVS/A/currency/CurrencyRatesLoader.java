/*
 * Requests "currency_rates" from the server through ServiceLocator and parses each returned
 * "AAA/BBB" child with its value into a Rate keyed "AAA:BBB". The whole cache then goes to the
 * perpetuals API tagged SERVER. Rates build up in the cache across loads until clear. Currency
 * codes that java.util.Currency rejects are remembered and skipped on later loads. Two builders
 * make canned responses used by the test load modes.
 */
package CVS.A.currency;

import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Currency;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

class CurrencyRatesLoader extends LifecycleObject {

    /**
     * Keyed by rate code such as "AUD:USD"; a later load overwrites a pair but never removes one.
     */
    private Hashtable cache = new Hashtable();

    /**
     * Holds codes for which Currency.getInstance threw, so they are not looked up again.
     */
    private HashSet invalidCodes = new HashSet(1);

    public CurrencyRatesLoader() {
        super();
    }

    /**
     * release
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        clear();
        super.release();
    }

    public synchronized void clear() {
        cache.clear();
        invalidCodes.clear();
    }

    /**
     * Populate all rates
     */
    public synchronized void load() {
        if (isReleased2()) return;

        // Chooses where the response comes from; here it is the server request.
        LoadMode loadMode = LoadMode.REQUEST_FROM_SERVER;

        try {
            // prepare the query 
            XmlNode xml = new XmlNode("currency_rates");

            // wrap the query for the server
            ServiceLocator locator = ServiceLocator.getInstance();
            // The bare query is wrapped before sending; the response is unwrapped by parseResponse
            // below.
            xml = locator.wrapRequest(xml);

            XmlNode response = null;
            if (loadMode == LoadMode.REQUEST_FROM_SERVER) {
                response = locator.sendMessage(xml);
            } else if (loadMode == LoadMode.TEST_SUCCESSFUL) {
                response = testSuccessResponse(xml);
            } else if (loadMode == LoadMode.TEST_ERRORNEOUS) {
                response = testErrorResponse(xml);
            }

            // Any early return leaves the cache unchanged and applies nothing.
            if (response == null || !locator.isValidResponse(response)) return;

            // get the inner message
            XmlNode innerMessage = locator.parseResponse(response);
            if (innerMessage == null) return;
            if (!innerMessage.getCode().equals("currency_rates")) return;
            if (innerMessage.getChildCount() <= 0) return;

            // format and cache rates
            for (XmlNode currencyRate : (Vector<XmlNode>) innerMessage.getChildren()) {
                String currencyPair = currencyRate.getAttribute("id");
                String value = currencyRate.getAttribute("value");

                // Children without both an id and a value are skipped rather than reported.
                if (currencyPair == null || value == null) continue;

                Rate rate = parseRate(currencyPair, value);
                if (rate != null) {
                    cache.put(rate.getCode(), rate);
                }
            }

            // The full cache is applied, including pairs kept from earlier loads that this
            // response did not repeat.
            ServiceLocator.getInstance().getPerpetualsAPI().applyRates(cache, RatesSource.SERVER);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies API - populate");
        }
    }

    private Rate parseRate(String currencyPair, String value) {
        Rate rate = null;

        try {
            // "AUD/USD" splits into "AUD" and "USD", giving key "AUD:USD". Without a slash, ind is
            // -1, substring throws, and the error is reported and null returned.
            int ind = currencyPair.indexOf('/');
            String aCurrency = currencyPair.substring(0, ind);
            String bCurrency = currencyPair.substring(ind + 1);

            Currency c1 = parseCurrency(aCurrency);
            Currency c2 = parseCurrency(bCurrency);
            double rv = parseValue(value);

            // A rate is built only when both codes are valid currencies and the value parsed to a
            // number.
            if ((c1 != null) && (c2 != null) && !Double.isNaN(rv)) {
                String key = CurrencyKeys.createKey(c1, c2);
                rate = new Rate(key, rv);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies API - parse rate from: " + currencyPair);
        }

        return rate;
    }

    private Currency parseCurrency(String code) {
        Currency currency = null;

        if (code != null) {
            try {
                // Currency.getInstance throws for unknown codes, so the catch below records the
                // code as invalid.
                if (!invalidCodes.contains(code)) {
                    currency = Currency.getInstance(code);
                }
            } catch (Throwable t) {
                invalidCodes.add(code);
                currency = null;
            }
        }

        return currency;
    }

    private double parseValue(String value) {
        double result = Double.NaN;

        if (value != null) {
            try {
                // An unparsable value is reported and yields NaN, which makes parseRate discard
                // the pair.
                result = Double.parseDouble(value);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Currencies API - parse value: " + value);
            }
        }

        return result;
    }

    /**
     * Builds a response echoing the request id, with two rate children shaped like server data.
     */
    private XmlNode testSuccessResponse(XmlNode xml) {
        // build response node
        XmlNode node = new XmlNode("response");
        try {
            node.setAttribute("id", xml.getAttribute("id"));
            node.setAttribute("status", "ok");

            XmlNode currencyData = new XmlNode("currency_rates");
            node.addChild(currencyData);

            XmlNode rate1 = new XmlNode("rate");
            rate1.setAttribute("id", "AUD/USD");
            rate1.setAttribute("value", "0.7241");
            currencyData.addChild(rate1);

            XmlNode rate2 = new XmlNode("rate");
            rate2.setAttribute("id", "MYR/USD");
            rate2.setAttribute("value", "0.23935");
            currencyData.addChild(rate2);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies API - test successful response for the rates request");
        }

        return node;
    }

    /**
     * Echoes the request id but carries a "message" child instead of rate data, for the error
     * path.
     */
    private XmlNode testErrorResponse(XmlNode xml) {

        // build response node
        XmlNode node = new XmlNode("response");

        try {
            node.setAttribute("id", xml.getAttribute("id"));
            node.setAttribute("status", "ok");

            XmlNode errorData = new XmlNode("message");
            errorData.setAttribute("err", "currency_rates");
            errorData.setAttribute("id", "unknown_request");
            node.addChild(errorData);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies API - test errorneous response for the rates request");
        }

        return node;
    }

    /**
     * Returns the live table, not a copy.
     */
    Hashtable getCache() {
        return cache;
    }
}
