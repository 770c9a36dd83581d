/*
 * Builds string keys for currency pairs in the form "old:new", or "exchange:old:new" for the
 * three-argument overloads. A null side is written as a placeholder, so USD and EUR give "USD:EUR"
 * and a null old currency gives "OLD:EUR". Each overload borrows a pooled StringBuilder and hands
 * it back once the result string is taken. A null exchange first falls back to
 * CurrencyApi.getMarket().
 */
package CVS.A.currency;

import CVS.contract.CurrencyCode;
import CVS.contract.Exchange;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Currency;

public class CurrencyKeys {
    public static String createKey(Currency oldCurrency, Currency newCurrency) {
        // The builder comes from a shared pool, so it must go back only after toString has copied
        // its contents, as done below.
        StringBuilder sb = StringBuilderPool.borrow();

        try {
            if (oldCurrency != null) sb.append(oldCurrency.getCurrencyCode());
            else sb.append("OLD");

            sb.append(':');

            if (newCurrency != null) sb.append(newCurrency.getCurrencyCode());
            else sb.append("NEW");
        } catch (Throwable t) {
            // The failure is reported but not rethrown, so the key built so far is still returned;
            // for example "USD:" if reading the new currency throws.
            ErrorReporter.report(t, CurrencyKeys.class, "create key");
        }

        // The string is taken before recycling because a returned builder can be handed to another
        // caller.
        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }

    /**
     * Same layout as the Currency overload, but codes are read through getCode; two nulls give
     * "OLD:NEW".
     */
    public static String createKey(CurrencyCode oldCurrency, CurrencyCode newCurrency) {
        StringBuilder sb = StringBuilderPool.borrow();

        try {
            if (oldCurrency != null) sb.append(oldCurrency.getCode());
            else sb.append("OLD");

            sb.append(':');

            if (newCurrency != null) sb.append(newCurrency.getCode());
            else sb.append("NEW");
        } catch (Throwable t) {
            ErrorReporter.report(t, CurrencyKeys.class, "create key from type");
        }

        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }

    /**
     * Key is "<exchange>:<old>:<new>". A null exchange is replaced by CurrencyApi.getMarket(),
     * and "EXC" is written only when that also returns null.
     */
    public static String createKey(Currency oldCurrency, Currency newCurrency, Exchange exchange) {
        if (exchange == null) {
            exchange = CurrencyApi.getMarket();
        }

        StringBuilder sb = StringBuilderPool.borrow();

        try {
            if (exchange != null) sb.append(exchange.getName());
            else sb.append("EXC");

            sb.append(':');

            if (oldCurrency != null) sb.append(oldCurrency.getCurrencyCode());
            else sb.append("OLD");

            sb.append(':');

            if (newCurrency != null) sb.append(newCurrency.getCurrencyCode());
            else sb.append("NEW");
        } catch (Throwable t) {
            ErrorReporter.report(t, CurrencyKeys.class, "Currencies API - create key");
        }

        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }

    /**
     * Mirrors the Currency variant: an exchange named X with USD and a null new currency yields
     * "X:USD:NEW".
     */
    public static String createKey(CurrencyCode oldCurrency, CurrencyCode newCurrency, Exchange exchange) {
        if (exchange == null) {
            exchange = CurrencyApi.getMarket();
        }

        StringBuilder sb = StringBuilderPool.borrow();

        try {
            if (exchange != null) sb.append(exchange.getName());
            else sb.append("EXC");

            sb.append(':');

            if (oldCurrency != null) sb.append(oldCurrency.getCode());
            else sb.append("OLD");

            sb.append(':');

            if (newCurrency != null) sb.append(newCurrency.getCode());
            else sb.append("NEW");
        } catch (Throwable t) {
            ErrorReporter.report(t, CurrencyKeys.class, "Currencies API - create key");
        }

        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }
}
