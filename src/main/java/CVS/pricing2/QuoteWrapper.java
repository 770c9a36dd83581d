package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.quotes.MathSpreadQuote;
import CVS.quotes.QuoteModel;
import CVS.util.StringBuilderPool;

/**
 * Tooltip of a synthetic quote: the spread's bid and ask, then a row per leg with the leg's own
 * bid and ask. The HTML is built on the first describe() and kept until release.
 */
class QuoteWrapper extends LifecycleObject implements Describable {

    private MathSpreadQuote quote;
    private String htmlCache = null;

    public QuoteWrapper(MathSpreadQuote quote) {
        this.quote = quote;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.quote = null;
        this.htmlCache = null;
        super.release();
    }

    @Override
    public String describe() {
        if (this.htmlCache == null && this.quote != null) {
            this.htmlCache = buildHtml(this.quote);
        }
        return this.htmlCache;
    }

    private static String buildHtml(MathSpreadQuote quote) {
        StringBuilder sb = StringBuilderPool.borrow();
        // A pooled builder may still hold text from an earlier use, so it is emptied first.
        sb.setLength(0);

        sb.append("<html><body style=\"margin:5; padding:0\">");
        sb.append("<table width=\"100%\" border=\"1\" rules=\"cols\">");
        sb.append("<tr>");
        sb.append("<th style=\"text-align:center\">Leg</th>");
        sb.append("<th style=\"text-align:center\">Bid</th>");
        sb.append("<th style=\"text-align:center\">Ask</th>");
        sb.append("</tr>");

        ObjectListView legs = quote.getLegs();
        for (int i = 0; legs != null && i < legs.size(); ++i) {
            QuoteModel leg = (QuoteModel) legs.get(i);
            if (leg != null) {
                appendRow(sb, String.valueOf(leg.getUnderlying()), leg);
            }
        }
        appendRow(sb, "<strong>Synthetic</strong>", quote);

        sb.append("</table>");
        sb.append("</body></html>");

        String html = sb.toString();
        StringBuilderPool.recycle(sb);
        return html;
    }

    private static void appendRow(StringBuilder sb, String name, QuoteModel quote) {
        sb.append("<tr>");
        sb.append("<td style=\"text-align:center\">").append(name).append("</td>");
        appendValue(sb, quote.getValueFor("bd"));
        appendValue(sb, quote.getValueFor("ak"));
        sb.append("</tr>");
    }

    private static void appendValue(StringBuilder sb, double value) {
        sb.append("<td style=\"text-align:center\">");
        // A NaN value leaves the cell blank.
        if (!Double.isNaN(value)) {
            sb.append(PriceCodec.formatValue('4', value));
        }
        sb.append("</td>");
    }
}
