/*
 * Process-wide cache for text rendering hints. It reads the desktop font hints once, copies the
 * values a Graphics2D currently holds for those same keys, and remembers the last graphics and its
 * hints so repeated queries on one context skip the copy. setHints applies a map and fills that
 * memo directly. getStringSize measures a string's pixel bounds and uses a 1x1 scratch image when
 * no graphics is given.
 */
package CVS.ComponentsV2.display;

import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;

public class RenderingHintsCache
{
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RenderingHintsCache instance = null;
    private Map desktopHints = null;
    /**
     * One-entry memo: the hints last read from or applied to lastGraphics.
     */
    private Map lastHints = null;
    /**
     * Compared by reference, not equality.
     */
    private Graphics2D lastGraphics = null;
    private BufferedImage scratchImage = null;

    public static RenderingHintsCache getInstance()
    {
        if (instance == null)
        {
            synchronized (RenderingHintsCache.class)
            {
                if (instance == null)
                {
                    instance = new RenderingHintsCache();
                }
            }
        }
        return instance;
    }

    private RenderingHintsCache()
    {
        lastHints = null;
        scratchImage = null;
    }

    public Map getDesktopHints()
    {
        // Read only once. If the desktop property is absent or fails, an empty RenderingHints is
        // cached, and later calls do not retry.
        if (desktopHints == null)
        {
            Map hints = null;
            try
            {
                hints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, this.getClass(), "Graphics - get platform rendering hints");
            }
            if (hints == null)
            {
                hints = new RenderingHints(null);
            }
            desktopHints = hints;
        }
        return desktopHints;
    }

    public Map getHints(Graphics2D graphics)
    {
        Map hints = null;
        // A new Graphics2D for each paint misses the memo. A context queried repeatedly gets back
        // the same map, even if its hints were changed through other calls since.
        if (graphics == lastGraphics)
        {
            hints = lastHints;
        }
        else
        {
            hints = readGraphicsHints(graphics);
            lastGraphics = graphics;
            lastHints = hints;
        }
        return hints;
    }

    /**
     * For each RenderingHints.Key among the desktop hint keys, copies the value graphics holds
     * now; entries whose keys are not RenderingHints.Key are skipped. Returns null after a
     * reported error.
     */
    private Map readGraphicsHints(Graphics2D graphics)
    {
        Map hints = null;
        try
        {
            Map hints2 = getDesktopHints();
            if (hints2 != null)
            {
                hints = new RenderingHints(null);
                Object curKey;
                for (Iterator it = hints2.keySet().iterator(); it.hasNext(); )
                {
                    curKey = it.next();
                    if (curKey instanceof RenderingHints.Key)
                    {
                        hints.put((RenderingHints.Key) curKey,
                                graphics.getRenderingHint((RenderingHints.Key) curKey));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Graphics - get graphics rendering hints");
        }
        return hints;
    }

    public void setHints(Graphics2D graphics, Map hints)
    {
        try
        {
            // addRenderingHints merges instead of replacing, so hints missing from the map keep
            // their current values; the memo then records the given map, which may be partial.
            graphics.addRenderingHints(hints);
            lastGraphics = graphics;
            lastHints = hints;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Graphics - set graphics rendering hints");
        }
    }

    /**
     * The size comes from getPixelBounds at the origin under the context's font render context. A
     * null font falls back to the graphics font, and a null string is measured as a single space.
     */
    public Dimension getStringSize(Graphics2D g2d, Font font, String string)
    {
        // String bounds, in pixels, at a given Graphics context.
        // Same string at different graphics contexts might not have the same bounds
        Dimension result = null;
        Graphics2D scratchGraphics = null;
        if (g2d == null)
        {
            if (scratchImage == null)
            {
                // Created once and reused; only its Graphics is made per call and disposed at the
                // end.
                scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            }
            scratchGraphics = (Graphics2D) scratchImage.getGraphics();
            g2d = scratchGraphics;
        }
        if (font == null)
        {
            font = g2d.getFont();
        }
        if (string == null)
        {
            string = " ";
        }
        GlyphVector gvector = font.createGlyphVector(g2d.getFontRenderContext(), string);
        result = gvector.getPixelBounds(null, 0, 0).getSize();
        // Only the scratch graphics is disposed; a caller's g2d stays usable.
        if (scratchGraphics != null)
        {
            scratchGraphics.dispose();
        }
        return result;
    }
}
