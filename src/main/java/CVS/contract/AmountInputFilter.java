/*
 * Filters text inserted into a Swing text document so that each inserted string is reduced to an
 * amount. Anything before the first digit is kept. After that digit only digits and dots survive.
 * Trailing non-digits are cut, and at most two places follow the first dot.
 */
package CVS.contract;

import CVS.ComponentsV2.editors.LatchedDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class AmountInputFilter extends LatchedDocument {

    private CurrencyCode currency;

    public AmountInputFilter(CurrencyCode paramCurrencyCode) {
        this.currency = paramCurrencyCode;
    }

    public void setCurrency(CurrencyCode paramCurrencyCode) {
        if (this.currency == paramCurrencyCode) {
            return;
        }
        this.currency = paramCurrencyCode;
    }

    /**
     * Example: "  USD 12a.345x " trims to "USD 12a.345x", keeps "USD " and then only "12.345", and
     * is cut to "USD 12.34". Input with no digit passes through trimmed but otherwise unchanged,
     * because the tail cut finds no digit and keeps the whole string.
     */
    public String stripToAmount(String paramString) {
        String str1 = paramString.trim();
        String str2 = "";
        boolean i = false;
        for (int j = 0; j < str1.length(); ++j) {
            char c = str1.charAt(j);
            if (Character.isDigit(c)) {
                i = true;
            }
            if (i != false) {
                if ((c >= '0') && (c <= '9') || (c == '.')) {
                    str2 = str2 + c;
                }
            } else {
                str2 = str2 + c;
            }
        }
        int k = str2.length();
        for (int l = str2.length() - 1; l >= 0; --l) {
            if (Character.isDigit(str2.charAt(l))) {
                k = l + 1;
                break;
            }
        }
        String str3 = str2.substring(0, k);
        int j = str3.indexOf('.');
        if ((j != -1) && (j < str3.length() - 3)) {
            str3 = str3.substring(0, j + 3);
        }
        return str3;
    }

    @Override
    public void insertString(int paramInt, String paramString, AttributeSet paramAttributeSet)
            throws BadLocationException {
        // A null string or a negative offset is dropped silently. Each inserted string is filtered
        // on its own, so the two-place limit applies per insertion, not to the whole document
        // text.
        if ((paramString == null) || (paramInt < 0)) {
            return;
        }
        super.insertString(paramInt, stripToAmount(paramString), paramAttributeSet);
    }
}
