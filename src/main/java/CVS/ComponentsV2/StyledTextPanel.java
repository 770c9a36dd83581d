/*
 * Builds a rich-text model as an ordered list of ItemGroup blocks, each holding items such as
 * styled text, hyperlinks, action links, icons, labels and breaks. Append calls add to the last
 * block, which currentBlock creates on demand, and startBlock opens a new one. appendText also
 * splits on line breaks into new blocks and, in blocks whose flags equal 3, into one item per
 * word. Default fonts and colors come from fields set in the constructor; updateFonts,
 * updateLabelFonts, applyFontStyle and setBaseFont re-derive fonts later. clear and release free
 * all blocks.
 */
package CVS.ComponentsV2;

import CVS.LifecycleObject;
import CVS.Language;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.util.UrlBuilder;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class StyledTextPanel extends LifecycleObject {
   public static final Color BLACK = Color.BLACK;
   public static final Color BLUE = new Color(5, 117, 185);
   public static final Color GRAY = new Color(97, 97, 97);
   protected Font plainFont;
   private Font underlinedFont;
   /**
    * Color used by the appendText overloads that take no color; the constructor sets it to BLACK.
    */
   Color currentColor;
   private Color accentColor;
   private Color secondaryColor;
   /**
    * Ordered blocks of items; only the last one receives appended items.
    */
   protected ObjectList blocks = new ObjectList(1);

   public StyledTextPanel() {
      this.plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.underlinedFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_UNDERLINE);
      this.currentColor = BLACK;
      this.accentColor = BLUE;
      this.secondaryColor = GRAY;
   }

   @Override
   public void release() {
      // The isReleased2 guard keeps a second release from clearing and releasing the block list
      // again.
      if (!this.isReleased2()) {
         this.clear();
         this.blocks.release();
         super.release();
      }
   }

   public void appendText(String text) {
      this.appendText(text, this.plainFont, this.currentColor);
   }

   public void appendText(String text, Color color) {
      this.appendText(text, this.plainFont, color);
   }

   public void appendText(String text, boolean bold) {
      this.appendText(text, bold, this.currentColor);
   }

   public void appendText(String text, boolean bold, Color color) {
      // Bold is derived from plainFont on each call, so it follows any earlier setBaseFont or
      // applyFontStyle.
      this.appendText(text, bold ? FontFactory.deriveFontByStyle(this.plainFont, FontStyle.STYLE_BOLD) : this.plainFont, color);
   }

   public void appendText(String text, Font font) {
      this.appendText(text, font, this.currentColor);
   }

   public void appendText(String text, Font font, Color color) {
      if (text != null) {
         int index = -1;

         // each line break starts a new block with the current block's flags
         while((index = text.indexOf("\n")) > 0) {
            // For example, "ab\ncd" adds "ab" to the current block, opens a new block with the
            // same flags and adds "cd" there. A trailing line break leaves an empty string for the
            // final appendWords.
            this.appendWords(text.substring(0, index), font, color);
            text = text.substring(index + 1);
            this.startBlock(this.currentBlock().getFlags());
         }

         this.appendWords(text, font, color);
      }
   }

   private void appendWords(String text, Font font, Color color) {
      if (text != null) {
         ItemGroup currentBlock = this.currentBlock();
         // A flag value of 3 turns on word splitting; any other value keeps the whole text as one
         // item, even an empty one.
         if (currentBlock.getFlags() == 3) {
            int index = -1;

            // split on spaces so each word becomes its own item
            while(text != null && (index = text.indexOf(32)) >= 0) {
               String word = text.substring(0, index);
               // Empty pieces from consecutive spaces are skipped, so "a  b" yields only the items
               // "a" and "b".
               if (word != null && word.length() > 0) {
                  currentBlock.addChild(new TextStyle(this, word, font, color));
               }

               text = text.substring(index + 1);
            }

            // The text after the last space is added only if non-empty, so a trailing space adds
            // nothing.
            if (text != null && text.length() > 0) {
               currentBlock.addChild(new TextStyle(this, text, font, color));
            }
         } else {
            currentBlock.addChild(new TextStyle(this, text, font, color));
         }
      }

   }

   /**
    * The same as appendHyperlink.
    */
   public void appendLink(String text, UrlBuilder callback) {
      this.appendHyperlink(text, callback);
   }

   public void appendHyperlink(String text, UrlBuilder callback) {
      // Hyperlinks without a given font use getDefaultFont, so their underlining depends on the
      // configured language.
      this.appendHyperlink(text, callback, this.getDefaultFont(), this.getAccentColor(), this.getSecondaryColor());
   }

   public void appendHyperlink(String text, UrlBuilder callback, boolean bold) {
      Font baseFont = this.getDefaultFont();
      this.appendHyperlink(text, callback, bold ? FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD) : baseFont, this.getAccentColor(), this.getSecondaryColor());
   }

   public void appendHyperlink(String text, UrlBuilder callback, Font font) {
      this.appendHyperlink(text, callback, font, this.getAccentColor(), this.getSecondaryColor());
   }

   public void appendHyperlink(String text, UrlBuilder callback, Font font, Color accentColor) {
      this.appendHyperlink(text, callback, font, accentColor, this.getSecondaryColor());
   }

   public void appendHyperlink(String text, UrlBuilder callback, Font font, Color accentColor, Color secondaryColor) {
      // Hyperlinks are never split into words or lines; the whole text becomes one item in the
      // current block.
      ClickableStyledText item = new ClickableStyledText(this, text, callback, font, accentColor, secondaryColor);
      this.currentBlock().addChild(item);
   }

   public void appendAction(String linkText, String hintText, StringActionListener action) {
      this.appendAction(linkText, hintText, action, this.getDefaultFont(), this.getAccentColor(), this.getSecondaryColor());
   }

   public void appendAction(String linkText, String hintText, StringActionListener action, Color accentColor, boolean bold) {
      Font baseFont = this.getDefaultFont();
      this.appendAction(linkText, hintText, action, bold ? FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD) : baseFont, accentColor, this.getSecondaryColor());
   }

   public void appendAction(String linkText, String hintText, StringActionListener action, boolean bold) {
      Font baseFont = this.getDefaultFont();
      this.appendAction(linkText, hintText, action, bold ? FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD) : baseFont, this.getAccentColor(), this.getSecondaryColor());
   }

   public void appendAction(String linkText, String hintText, StringActionListener action, Font font, Color accentColor) {
      this.appendAction(linkText, hintText, action, font, accentColor, this.getSecondaryColor());
   }

   public void appendAction(String linkText, String hintText, StringActionListener action, Font font, Color accentColor, Color secondaryColor) {
      // The link text, hint text and listener go into a single ColoredActionItem in the current
      // block.
      ColoredActionItem item = new ColoredActionItem(this, linkText, hintText, action, font, accentColor, secondaryColor);
      this.currentBlock().addChild(item);
   }

   public void appendBreak() {
      AccentBarHost item = new AccentBarHost(this);
      this.currentBlock().addChild(item);
   }

   /**
    * The same as appendBreak.
    */
   public void newLine() {
      this.appendBreak();
   }

   public void startBlock() {
      // A block opened without flags gets 0, so appendText into it keeps each line as one unsplit
      // item.
      this.blocks.add(new ItemGroup(this, (byte)0));
   }

   public void startBlock(byte flags) {
      this.blocks.add(new ItemGroup(this, flags));
   }

   public void startBlock(Color color, byte flags) {
      this.blocks.add(new ItemGroup(this, color, flags));
   }

   public void appendIcon(ImageIcon icon) {
      this.appendIcon(icon, (ImageIcon)null);
   }

   public void appendIcon(ImageIcon normalIcon, ImageIcon hoverIcon) {
      IconEntry item = new IconEntry(this, normalIcon, hoverIcon);
      this.currentBlock().addChild(item);
   }

   /**
    * A label in plain or bold text; the same as appendText(text, bold).
    */
   public void appendLabel(String text, boolean bold) {
      this.appendText(text, bold);
   }

   public void appendLabel(String text) {
      // Unlike appendLabel(text, bold), this adds a TextIcon item, which updateLabelFonts restyles
      // while updateFonts does not.
      TextIcon item = new TextIcon(this, text);
      this.currentBlock().addChild(item);
   }

   public void clear() {
      // Each block is released before the list is emptied; null entries are skipped.
      for(int i = 0; i < this.blocks.size(); ++i) {
         ItemGroup block = (ItemGroup)this.blocks.get(i);
         if (block != null) {
            block.release();
         }
      }

      this.blocks.clear();
   }

   protected ItemGroup currentBlock() {
      // When the list is empty, a block with flags 0 is created here, so append calls work without
      // a prior startBlock.
      ItemGroup block = (ItemGroup)this.blocks.last();
      if (block == null) {
         block = new ItemGroup(this, (byte)0);
         this.blocks.add(block);
      }

      return block;
   }

   public int getBlockCount() {
      return this.blocks.size();
   }

   public ItemGroup getBlock(int index) {
      return (ItemGroup)this.blocks.get(index);
   }

   public Font getPlainFont() {
      return this.plainFont;
   }

   public Font getDefaultFont() {
      Language lang = ProductConfig.getLanguage();
      // LANGUAGE_CH, LANGUAGE_HI and LANGUAGE_JP get the plain font; every other language gets the
      // underlined one, so default links are underlined only there.
      return lang != Language.LANGUAGE_CH && lang != Language.LANGUAGE_HI && lang != Language.LANGUAGE_JP ? this.underlinedFont : this.plainFont;
   }

   public Color getTextColor() {
      return this.currentColor;
   }

   public Color getAccentColor() {
      return this.accentColor;
   }

   public Color getSecondaryColor() {
      return this.secondaryColor;
   }

   public void updateFonts(Font baseFont) {
      for(int i = 0; i < this.blocks.size(); ++i) {
         ItemGroup block = (ItemGroup)this.blocks.get(i);

         // Only TextStyle items, which include ClickableStyledText, take the new base font while
         // keeping their own style, so a bold item becomes a bold baseFont. An item with no font
         // takes plainFont's style.
         for(int j = 0; j < block.children.size(); ++j) {
            ItemBase item = (ItemBase)block.children.get(j);
            if (item instanceof TextStyle) {
               TextStyle styledText = (TextStyle)item;
               Font existingFont = styledText.getFont();
               if (existingFont == null) {
                  existingFont = this.plainFont;
               }

               styledText.font = FontFactory.deriveFontByStyle(baseFont, FontStyle.fromValue(existingFont.getStyle()));
            }
         }
      }

   }

   public void updateLabelFonts(Font baseFont) {
      for(int i = 0; i < this.blocks.size(); ++i) {
         ItemGroup block = (ItemGroup)this.blocks.get(i);

         // Restyles only TextIcon items, each keeping its current style on the new base font.
         for(int j = 0; j < block.childCount(); ++j) {
            ItemBase item = block.getChild(j);
            if (item instanceof TextIcon) {
               TextIcon label = (TextIcon)item;
               label.setFont(FontFactory.deriveFontByStyle(baseFont, FontStyle.fromValue(label.getFont().getStyle())));
            }
         }
      }

   }

   public void applyFontStyle(int style) {
      // The value goes to deriveFontBySize for both default fonts; items already added keep their
      // own fonts.
      this.plainFont = FontFactory.deriveFontBySize(this.plainFont, style);
      this.underlinedFont = FontFactory.deriveFontBySize(this.underlinedFont, style);
   }

   public void setBaseFont(Font baseFont) {
      // Resets both default fonts from baseFont; existing items keep their fonts until updateFonts
      // or updateLabelFonts is called.
      this.plainFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_PLAIN);
      this.underlinedFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_UNDERLINE);
   }
}
