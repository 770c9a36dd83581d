package CVS.quotes;

import CVS.contract.ErisGuiContract;
import CVS.contract.PriceCodec;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Applies ERIS quote messages to quote fields by mapping message attributes through the tag tables
 * below.
 */
public class QuoteTagHandler extends QuoteModel {
    // field name, size field name, timestamp field name, message attribute
    private static final String[][] sizeTags = {
         {"ls", "lssz", "lsts", "L"},
         {"ak", "aksz", "akts", "A"},
         {"bd", "bdsz", "bdts", "B"}
    };
    // field name, message attribute
    private static final String[][] timestampTags = {
        {"lsts", "LT"},
        {"akts", "AT"},
        {"bdts", "BT"},
        {"ts", "T"}
    };
    // field name, size field name, message attribute
    private static final String[][] dateTags = {
        { "dttd", "td", "D"},
    };

    private BasicPriceParser sizeParser = new BasicPriceParser();
    private ErisBookData sessionHandler;

    public QuoteTagHandler(ErisGuiContract contract) {
        super(contract);
        sessionHandler = new ErisBookData(contract);
    }

    @Override
    protected void release() {
        // Guard makes a second release a no-op, so the session handler is released only once.
        if (isReleased2()) return;
        sessionHandler.release();
        super.release();
    }

    void reset2() {
    }

    @Override
    protected QuoteModel copy() {
        QuoteModel r = new QuoteTagHandler((ErisGuiContract) getUnderlying());
        r.copyFrom(this);
        return r;
    }
    void loadInitial(XmlNode msg) {
        try {
            String v;
            // The format changes only when PFI is non-empty and its first character differs from
            // the current one. It must be set before updateFromMessage, which reads it to parse
            // sizes.
            if ((v = msg.getAttribute("PFI")) != null && v.length() > 0
                && v.charAt(0) != getFormatChar()) {
                char c = v.charAt(0);
                setFormat(c, PriceCodec.getUnit(c));
            }
            setTrading(true);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ERIS: init quote");
        }

        // The session is initialized before the first update so that sessionHandler.update always
        // follows initialize.
        sessionHandler.initialize(msg);

        updateFromMessage(msg);
    }

    void updateFromMessage(XmlNode msg) {
        StringSet w = beginUpdate();
        try {
            char pfi = getFormatChar();
            ServerTime tc = ServerTime.getInstance();
            // Timestamps are applied first so the size loop's fallback below does not overwrite a
            // timestamp sent in this message.
            for (int i = 0; i < timestampTags.length; i++) {
                String value = msg.getAttribute(timestampTags[i][1]);
                if (value != null) {
                    String tsName = timestampTags[i][0];
                    TimeValue ts = getTimestampField(tsName);
                    if (ts != null) {
                        try {
                            long tsMillis = Long.parseLong(value);
                            ts.setTimestamp(tc.toGmtMillis(tsMillis));
                            w.addIfAbsent(tsName);
                        } catch (Throwable ex) {
                            ErrorReporter.report(ex, getClass(),
                                "ERIS: update timestamp " + timestampTags[i][0] + " with " + value);
                        }
                    }
                }
            }

            for (int i = 0; i < sizeTags.length; i++) {
                String value = msg.getAttribute(sizeTags[i][3]);
                if (value != null) {
                    String label = sizeTags[i][0];
                    NumericCell alias = getField(label);
                    if (alias != null) {
                        // The parser keeps only its latest result, so price and quantity are read
                        // right after each parse.
                        sizeParser.parse(pfi, value);
                        alias.setValue(sizeParser.getPrice());
                        w.addIfAbsent(label);

                        // A quantity of zero or less leaves the previous size unchanged.
                        if (sizeParser.getQuantity() > 0L) {
                            label = sizeTags[i][1];
                            DoubleValue couple = getSize(label);
                            if (couple != null) {
                                couple.setValue(sizeParser.getQuantity());
                                w.addIfAbsent(label);
                            }
                        }

                        // fall back to the quote timestamp when no specific one was sent
                        label = sizeTags[i][2];
                        TimeValue ts = getTimestampField(label);
                        // This copies the current "ts" value, which may be from an earlier message
                        // if T was not sent.
                        if (ts != null && !w.contains(label)) {
                            TimeValue quoteTs = getTimestampField("ts");
                            if (quoteTs != null) {
                                ts.setTimestamp(quoteTs.getTimestamp());
                                w.addIfAbsent(label);
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < dateTags.length; i++) {
                String value = msg.getAttribute(dateTags[i][2]);
                if (value != null) {
                    String label = dateTags[i][0];
                    ContractLabel d = getDateField(label);
                    if (d != null) {
                        DateTime date = DateParser.parse(value);
                        // An unparseable date skips this tag and leaves the field as it was.
                        if (date == null) continue;
                        d.setContract(date);
                        w.addIfAbsent(label);
                        label = dateTags[i][1];
                        DoubleValue cf = label == null ? null : getSize(label);
                        if (cf != null) {
                            cf.setValue(date.getYear());
                            w.addIfAbsent(label);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ERIS: update quote");
        }

        // This still runs after a caught failure, so fields changed before the error are
        // published.
        notifyUpdated(w.toArray());
        endUpdate(w);

        sessionHandler.update(msg);
    }

    /** The name of the ERIS contract this quote is for. */
    public String getName() {
        return getUnderlying().getName();
    }

    public ErisBookData getSessionHandler() {
        return sessionHandler;
    }

    @Override
    public TimeWindow getBook() {
        return null;
    }
}
