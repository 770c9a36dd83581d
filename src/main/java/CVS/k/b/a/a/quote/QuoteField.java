/*
 * Computes one quote field for a contract as text and keeps it current. calculate parses a
 * (contract, field) pair, checks the field against a fixed list, resolves the contract and
 * registers with QuoteEstimationRegistry. QuoteListener callbacks then bind the first matching
 * quote model, and later field-change and estimate events for that same model resolve the value
 * again. Every result, like every message such as "Invalid field" or "Expired", goes out through
 * reportError. markClosed unregisters.
 */
package CVS.k.b.a.a.quote;

import CVS.GeneralSettings;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.k.server.QelServer;
import CVS.k.server.RtdLinks;
import CVS.k.server.ValueType;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.quotes.ExtendedEntry;
import CVS.quotes.QuoteModel;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Set;

public class QuoteField extends AbstractFunction implements QuoteListener
{
    /**
     * Model bound by onQuoteAvailable; stays null until an acceptable one arrives for contractKey.
     */
    private QuoteModel quote;
    private String field;
    private String contract;
    /**
     * Resolved contract; null when lookup or defaulting failed, in which case nothing was
     * registered.
     */
    private Contract contractKey;
    /**
     * Read once per instance; supplies the timestamp mode for non-numeric fields.
     */
    private GeneralSettings config = GeneralSettings.getInstance();

    public QuoteField(String namespace, String[] parameters, QelServer server)
    {
        super(namespace, parameters, server);
    }

    @Override
    public void markClosed()
    {
        super.markClosed();
        if (contractKey != null)
        {
            // Passes the same estimate flag as at registration, true only for eak and ebd, so the
            // unregister pairs with the register call.
            QuoteEstimationRegistry.getInstance().unregister(contractKey, this,
                    "eak".equals(field) || "ebd".equals(field));
        }
    }

    @Override
    public String getName()
    {
        return "quote";
    }

    @Override
    public void calculate(String... parameters)
    {
        if (parameters == null)
        {
            reportError("Invalid arguments");
            return;
        }

        // Exactly two parameters, contract then field, both trimmed; any other count is rejected.
        if (parameters.length == 2)
        {
            contract = parameters[0].trim();
            field = parameters[1].trim();
            // The check is case-sensitive, so "LS" is rejected while "ls" passes.
            if (!isKnownField(field))
            {
                reportError("Invalid field '" + field + "'");
                return;
            }

            ContractFactory factory = ContractFactory.getInstance();
            contractKey = factory.findContract(contract);
            try
            {
                // A failure while applying defaults is reported and treated like an unknown
                // contract.
                contractKey = factory.resolveWithDefaults(contractKey);
            } catch (Exception ex)
            {
                contractKey = null;
                ErrorReporter.report(ex, getClass());
            }
            if (contractKey != null)
            {
                QuoteEstimationRegistry.getInstance().register(contractKey, this,
                        "eak".equals(field) || "ebd".equals(field));
            } else
            {
                reportError("Invalid contract '" + contract + "'");
            }
        } else
        {
            reportError("Invalid arguments");
            return;
        }
    }

    //============== QuoteListener Interface =======================
    @Override
    public void onQuoteLost(Contract contract)
    {
        // do nothing
    }

    @Override
    public void onQuoteAvailable(QuoteModel quoteData, Contract contract)
    {
        // Only the first matching model is bound; later announcements for the contract are ignored
        // once quote is set.
        if (quote == null && contract.equals(contractKey))
        {
            // A model whose external id is "Y" yields "N/A" and stays unbound, so a later
            // announcement can still bind one.
            if (quoteData instanceof ExtendedEntry && "Y".equals(((ExtendedEntry) quoteData).getExternalId()))
            {
                reportError("N/A");
                return;
            }
            quote = quoteData;
            String initialValue = resolveValue(quoteData, field);
            reportError(initialValue);
        }
    }

    @Override
    public void onSubscribed(Contract contract)
    {
        // Any subscription event for this contract is shown as "Expired", whether or not a quote
        // was bound.
        if (contract.equals(contractKey))
        {
            reportError("Expired");
        }
    }

    @Override
    public void onFieldsChanged(QuoteModel quoteData, Set fields)
    {
        // Identity check: updates for any other QuoteModel instance are ignored.
        if (quoteData == quote)
        {
            // "op" field: refresh when op, op1 or op2 changed
            if (field != null && field.toUpperCase().equals("OP"))
            {
                // This block stands apart from the else-if chain below, so for op the chain's
                // generic branch also runs and resolves op again when op itself is in the set.
                if (fields != null && fields.contains(field))
                {
                    reportError(resolveValue(quoteData, field));
                }
                else if (fields != null && fields.contains("op1"))
                {
                    reportError(resolveValue(quoteData, field));
                }
                else if (fields != null && fields.contains("op2"))
                {
                    reportError(resolveValue(quoteData, field));
                }
            }
            // "cl" field: refresh when cl, cl1 or cl2 changed
            if (field != null && field.equals("cl"))
            {
                // Starts the else-if chain; for cl nothing further below is tested.
                if (fields != null && fields.contains(field))
                {
                    reportError(resolveValue(quoteData, field));
                }
                else if(fields != null && fields.contains("cl1"))
                {
                    reportError(resolveValue(quoteData, field));
                }
                else if(fields != null && fields.contains("cl2"))
                {
                    reportError(resolveValue(quoteData, field));
                }
            }
            else if (field != null && field.equals("SP"))
            {
                // SP is derived from st and ist, so it refreshes on those; SP itself is not looked
                // for in the set.
                if (fields != null && (fields.contains("ist") || fields.contains("st")))
                {
                    reportError(resolveValue(quoteData, "SP"));
                }
            }
            else if (field != null && field.equalsIgnoreCase("st"))
            {
                // st is resolved from ist or ps while trading, so changes to ist, st or ps all
                // refresh it.
                if (fields != null && (fields.contains("ist") || fields.contains("st") || fields.contains("ps")))
                {
                    reportError(resolveValue(quoteData, field));
                }
            }
            else if (fields != null && fields.contains(field))
            {
                // Every other field refreshes only when its own name is in the set.
                reportError(resolveValue(quoteData, field));
            }
            else if (field != null && field.equals("ls"))
            {
                // Reached only when the set lacks ls itself, so this branch fires on st or ps, the
                // sources resolveValue uses for ls.
                if (fields != null && (fields.contains("ls") || fields.contains("st") || fields.contains("ps")))
                {
                    reportError(resolveValue(quoteData, "ls"));
                }
            }
        }
    }

    @Override
    public void onEstimateChanged(QuoteModel quoteData, String field, String value)
    {
        // Estimate events count only for an eak or ebd field and only for the bound model, and the
        // value is sent as received, without formatting.
        if (quoteData == quote && this.field != null && (this.field.equals("ebd") || this.field.equals("eak"))
                && this.field.equals(field))
        {
            reportError(value);
        }
    }


    //================== Helpers ===================================================

    private String formatValue(Contract instrument, String value)
    {
        // Each " - " separated part is cleaned on its own and rejoined with the same separator:
        // "12S - 13F" gives "12 - 13".
        String[] tokens = value.split(" - ");
        String result = "";
        for (int i = 0; i < tokens.length; i++)
        {
            String chunk = tokens[i];
            // Only an S or F after the first character counts; then every S or F in the part
            // becomes a space before trimming, so "1S2" gives "1 2".
            if (chunk.indexOf('S') > 0)
            {
                chunk = chunk.replace('S', ' ').trim();
            }
            if (chunk.indexOf('F') > 0)
            {
                chunk = chunk.replace('F', ' ').trim();
            }
            if (chunk.equals("NaN"))
            {
                chunk = "N/A";
            }
            // A part with ^ past its first character is decoded by PriceCodec with the contract's
            // price symbol and written as a plain number.
            if (chunk.indexOf('^') > 0)
            {
                result += String.valueOf(PriceCodec.parseValue(instrument.getPriceSymbol(), chunk));
            } else
            {
                result += chunk;
            }
            if (tokens.length != 1 && i < tokens.length - 1)
            {
                result += " - ";
            }
        }
        return result;
    }

    private String resolveValue(QuoteModel quote, String f)
    {
        // oi, DTE, DTET, EXP, dtexp, CD and CM are answered before the value-type check; oi gives
        // a single space when no size text exists.
        if (f.equals("oi"))
        {
            String value = quote.getSizeText("oi");
            return value == null ? " " : value;
        }

        if ("DTE".equals(f))
        {
            return "" + quote.getSeries().daysToExpiryNow();
        }

        if ("DTET".equals(f))
        {
            return "" + quote.getDaysUntilClose();
        }

        if ("EXP".equals(f) || "dtexp".equals(f))
        {
            DateTime expiry = quote.getExpiry();
            if (expiry == null)
            {
                return "-";
            }
            return expiry.getDateString();
        }

        if ("CD".equals(f))
        {
            return ContractFactory.describe(quote.getUnderlying());
        }

        if ("CM".equals(f))
        {
            return ContractFactory.describeExpiry(quote.getUnderlying());
        }

        // RtdLinks decides whether a field is numeric; non-numeric fields take the size, text and
        // timestamp fallbacks at the end.
        if (RtdLinks.valueTypeOf(f) == ValueType.NUMERIC)
        {
            // For ls: when not trading, the st text; while trading, ls, with ps as fallback when
            // ls is empty.
            if (f.equals("ls"))
            {
                String value = null;
                if (!quote.isTrading())
                {
                    value = quote.getText("st");
                } else
                {
                    value = quote.getText("ls");
                    if (value == null || value.equals(""))
                    {
                        value = quote.getText("ps");
                    }
                }
                return (value == null || value.equals("") ? " " : formatValue(quote.getUnderlying(), value));
            } 
            else if (f.equals("st"))
            {
                String value = null;
                // While trading, st shows ist when that value is a number and ps otherwise; when
                // not trading, st's own text.
                if (quote.isTrading())
                {
                    if (quote.isNumber(quote.getValueFor("ist")))
                        value = quote.getText("ist");
                    else 
                        value = quote.getText("ps");
                }
                else
                {
                    value = quote.getText("st");
                }
                return (value == null || value.equals("") ? " " : formatValue(quote.getUnderlying(), value));
            }
            else if (f.equals("SP"))
            {
                // SP prefers st and falls back to ist when st is empty.
                String value = null;
                value = quote.getText("st");
                
                if (value == null || value.equals(""))
                {
                    value = quote.getText("ist");
                }
                
                return (value == null || value.equals("") ? " " : formatValue(quote.getUnderlying(), value));
            }
            else if (f.equals("ak") || f.equals("bd") || f.equals("hg")
                    || f.equals("lw") || f.equals("cl") || f.equals("cl1") || f.equals("cl2")
                    || f.equals("nc") || f.equals("ps") || f.equals("st") || f.equals("ist")
                    || f.equals("op") || f.equals("op2") || f.equals("op1"))
            {
                // These fields are formatted from their raw text; any other numeric field is read
                // as a double, where NaN becomes a single space.
                String value = quote.getText(f);
                return (value == null || value.equals("") ? " " : formatValue(quote.getUnderlying(), value));
            } 
            else
            {
                double value = quote.getNumber(f);
                return (Double.isNaN(value) ? " " : String.valueOf(value));
            }
        } 
        else
        {
            String sizeText = "";
            // While trading, size text comes first; when not trading, only lsts gets a first try,
            // from the stts timestamp. Blank results then fall back to the plain text and lastly
            // to a timestamp in the configured mode.
            if (quote.isTrading())
            {
                sizeText = quote.getSizeText(f);
            } 
            else if (f.equals("lsts"))
                sizeText = quote.getFormattedTimestamp("stts");

            if (sizeText == null || sizeText.length() <= 0)
            {
                sizeText = quote.getText(f);
            }
            if (sizeText == null || sizeText.length() <= 0)
            {
                sizeText = quote.getFormattedTimestampIn(f, config.getTimestampMode());
            }
            return sizeText == null ? " " : sizeText;
        }
    }


    /**
     * Fixed, case-sensitive list of field names accepted by calculate; a field missing here can
     * never be registered, even if resolveValue handles it.
     */
    private static boolean isKnownField(String f)
    {
        return "ls".equals(f) || "bd".equals(f) || "ak".equals(f)
                || "hg".equals(f) || "lw".equals(f) || "op".equals(f) || "op1".equals(f) || "op2".equals(f) || "cl".equals(f) || 
                "cl1".equals(f) || "cl2".equals(f)
                || "st".equals(f) || "ps".equals(f) || "nc".equals(f)
                || "dhlmin".equals(f) || "dhlmax".equals(f)
                || "ncbest".equals(f) || "best".equals(f)
                || "lsts".equals(f) || "bdts".equals(f) || "akts".equals(f)
                || "hgts".equals(f) || "lwts".equals(f) || "opts".equals(f) || "op1ts".equals(f) || "op2ts".equals(f) || "clts".equals(f)  || "cl1ts".equals(f) || "cl2ts".equals(f)
                || "stts".equals(f) || "psts".equals(f) || "opsts".equals(f) || "clsts".equals(f)  
                || "ts".equals(f) || "td".equals(f) || "cts".equals(f)
                || "vl".equals(f) || "oi".equals(f)
                || "bdsz".equals(f) || "aksz".equals(f)
                || "imbdsz".equals(f) || "imaksz".equals(f)
                || "lssz".equals(f)
                || "pnc".equals(f)
                || "dtexp".equals(f)
                || "ebd".equals(f) || "eak".equals(f)
                || "DTE".equals(f) || "DTET".equals(f) || "EXP".equals(f)
                || "CD".equals(f) || "CM".equals(f)
                || "SP".equals(f);
    }    
}
