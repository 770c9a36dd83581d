/*
 * Breaks text into display lines no wider than a pixel limit for a given font, which defaults to
 * 800 with the plain default font. splitLines first splits on real newlines and on the
 * two-character sequence backslash-n, then packs space-separated words greedily. wrapText joins
 * the resulting lines with newline characters.
 */
package CVS.util;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.StringTokenizer;

public class TextWrapper 
{
    public static String wrapText(String text) 
    {
        return wrapText(text, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public static String wrapText(String text, Font font) 
    {
        ObjectList lines = splitLines(text, font);
        StringBuffer sb = new StringBuffer();
        
        for (String line : (Iterable<String>) lines) 
        {
            sb.append(line);
            if (line != lines.last()) 
                sb.append("\n");
        }
        
        return sb.toString();
    }

    public static ObjectList splitLines(String text) 
    {
        return splitLines(text, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public static ObjectList splitLines(String text, Font font) 
    {
        return splitLines(text, font, 800);
    }

    public static ObjectList splitLines(String text, Font font, int maxWidth) 
    {
        ObjectList objectList = new ObjectList(2);

        try 
        {
            // Turns escaped \n sequences into real line breaks. StringTokenizer then drops empty
            // lines, so blank lines in the input disappear.
            String subject = text.replace("\\n", "\n");

            StringTokenizer st = new StringTokenizer(subject, "\n");

            FontMetrics fontMetrics = FallbackFont.getMetrics(font);

            while (st.hasMoreTokens()) 
            {
                String line = st.nextToken();

                if (fontMetrics.stringWidth(line) <= maxWidth) 
                    objectList.add(line);
                else 
                {
                    StringTokenizer st2 = new StringTokenizer(line, " ");
                    String start = "";
                    String rest = "";

                    // A single word wider than the limit cannot be broken and is kept as its own
                    // overlong line.
                    if (st2.countTokens() == 1) 
                        objectList.add(line);
                    else 
                    {
                        while (st2.hasMoreTokens()) 
                        {
                            String word = st2.nextToken();
                            // An overwide word flushes the current line and starts a line of its
                            // own, which the next word then closes.
                            if (fontMetrics.stringWidth(word) > maxWidth) 
                            {
                                if (start.length() > 0)
                                    objectList.add(start);
                                start = word + " ";
                            }
                            else if (start.length() > 0 && fontMetrics.stringWidth(start + word) > maxWidth) 
                            {
                                objectList.add(start);
                                // The word that did not fit starts the next line.
                                start = word + " ";
                                rest = "";
                            } 
                            else
                                start += word + " ";
                        }

                        // Flushes the last partial line; every wrapped line keeps a trailing
                        // space. E.g. with words 300 px wide, aa bb cc yields aa bb and cc.
                        objectList.add(start + rest);
                    }
                }
            }
        } 
        catch (Throwable t) 
        {
            // Errors, such as a null text, are reported, and the lines collected so far are
            // returned.
            ErrorReporter.report(t, TextWrapper.class, "Messages - build messages vector");
        }

        return objectList;
    }
}
