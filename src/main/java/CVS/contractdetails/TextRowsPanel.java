/*
 * Turns keyed text into entries inside the current block of a StyledTextPanel. addEntry picks the
 * kind of entry from the key: "Trading time" text becomes a PairEntry split after its first ')',
 * "Formula" text becomes a MessageEntry carrying a detail string, and flag names only get an "ok"
 * label. Any other text becomes WordEntry items, one block per line and, in blocks flagged 3, one
 * entry per word. updateFonts2 later moves the font of every PairEntry already added onto a new
 * base font.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ItemGroup;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.util.TextUtils;

import java.awt.Color;
import java.awt.Font;

public class TextRowsPanel
extends StyledTextPanel {
    public static boolean isTradingTime(String key) {
        return TextUtils.startsWithText(key, "Trading time");
    }

    public static boolean isFormula(String key) {
        return TextUtils.startsWithText(key, "Formula");
    }

    public void addEntry(String key, String filler, String theKey, boolean plainFont, Color color) {
        if (TextRowsPanel.isTradingTime(key)) {
            this.addBoldPair(filler, plainFont, color);
        } else if (TextRowsPanel.isFormula(key)) {
            this.addMessage(filler, theKey, plainFont, color);
        } else {
            // Keys that EquityInstrumentAttributes treats as flag names add the "ok" label and no
            // text of their own.
            if (CVS.derivatives2.EquityInstrumentAttributes.isFlagName(key)) {
                this.appendLabel("ok");
                return;
            }
            // This branch passes true, so these words get the bold font derived from plainFont
            // whatever the caller's plainFont argument was.
            this.addLines(key, filler, true, color);
        }
    }

    private void addLines(String theKey, String filler, boolean plainFont, Color color) {
        int indexOf;
        // A true flag derives the bold style from the plainFont field, and false uses that field
        // as it is.
        Font font = plainFont ? FontFactory.deriveFontByStyle(this.plainFont, FontStyle.STYLE_BOLD) : this.plainFont;
        if (filler == null) {
            return;
        }
        // each line goes into its own block with the current block's flags
        while ((indexOf = filler.indexOf("\n")) >= 0) {
            String string2 = filler.substring(0, indexOf);
            this.addWords(theKey, string2, font, color);
            this.startBlock(this.currentBlock().getFlags());
            filler = filler.substring(indexOf + 1);
        }
        this.addWords(theKey, filler, font, color);
    }

    private void addWords(String theKey, String string2, Font color, Color key) {
        int index;
        String text;
        if (string2 == null) {
            return;
        }
        ItemGroup item = this.currentBlock();
        // blocks flagged 3 get one entry per space-separated word
        if (item.getFlags() == 3) {
            // indexOf(32) looks for a space. For example, "  x y" yields the entries "x" and "y",
            // and the empty pieces left by repeated spaces are skipped.
            while (string2 != null && (index = string2.indexOf(32)) >= 0) {
                text = string2.substring(0, index);
                if (text != null && text.length() > 0) {
                    item.addChild(new WordEntry(this, theKey, text, color, key));
                }
                string2 = string2.substring(index + 1);
            }
            if (string2 != null && string2.length() > 0) {
                item.addChild(new WordEntry(this, theKey, string2, color, key));
            }
        } else {
            // In any other block the whole line, spaces included, becomes a single entry.
            item.addChild(new WordEntry(this, theKey, string2, color, key));
        }
    }

    public void addEntryWithDefaultColor(String key, String filler, String theKey, boolean plainFont) {
        // Uses the panel's own text color.
        this.addEntry(key, filler, theKey, plainFont, this.getTextColor());
    }

    public void addBoldPair(String filler, boolean plainFont, Color color) {
        // As in addLines, a true plainFont gives the bold variant of the plain font.
        this.addPair(filler, color, plainFont ? FontFactory.deriveFontByStyle(this.getPlainFont(), FontStyle.STYLE_BOLD) : this.getPlainFont());
    }

    public void addMessage(String filler, String theKey, boolean plainFont, Color color) {
        this.addStyledMessage(filler, theKey, plainFont ? FontFactory.deriveFontByStyle(this.getPlainFont(), FontStyle.STYLE_BOLD) : this.getPlainFont(), color);
    }

    public void addPair(String filler, Color color, Font key) {
        // The label and value come from splitAfterParen and are never null, since blank text gives
        // two empty strings.
        String[] stringArray = this.splitAfterParen(filler);
        this.currentBlock().addChild(new PairEntry(this, color, key, stringArray[0], stringArray[1]));
    }

    public void addStyledMessage(String filler, String theKey, Font font2, Color color) {
        this.currentBlock().addChild(new MessageEntry(this, filler, theKey, font2, color));
    }

    // splits after the first ')' into label and value; without one the whole text is the value
    private String[] splitAfterParen(String string2) {
        String[] stringArray = new String[]{"", ""};
        if (TextUtils.isBlank(string2)) {
            return stringArray;
        }
        // For example, "Open (x) 9-17" gives the label "Open (x)" and the value " 9-17", leading
        // space kept. A ')' as the very last character also sends the whole text to the value.
        int n = TextUtils.indexOfText(string2, ")");
        if (n != -1 && n + 1 != string2.length()) {
            stringArray[0] = string2.substring(0, n + 1);
            stringArray[1] = string2.substring(n + 1);
        } else {
            stringArray[1] = string2;
        }
        return stringArray;
    }

    /**
     * Walks the children of every block and changes only PairEntry items. Each one gets the new
     * font with its current style, so bold stays bold, while WordEntry and MessageEntry fonts are
     * left unchanged.
     */
    public void updateFonts2(Font font) {
        for (int i = 0; i < this.blocks.size(); ++i) {
            ItemGroup item = (ItemGroup)this.blocks.get(i);
            for (int n = 0; n < item.childCount(); ++n) {
                Object child = item.getChild(n);
                if (!(child instanceof PairEntry)) continue;
                PairEntry pairEntry = (PairEntry)child;
                pairEntry.setFont(FontFactory.deriveFontByStyle(font, FontStyle.fromValue(pairEntry.getFont().getStyle())));
            }
        }
    }
}
