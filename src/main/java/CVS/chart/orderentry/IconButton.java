/*
 * Order button that draws an icon image instead of text. It switches between 13-pixel compact
 * artwork and 21-pixel large artwork as the button is resized, and a press shifts the image one
 * pixel down and to the right.
 */
package CVS.chart.orderentry;

import CVS.IconLoader;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;

class IconButton extends OrderButton {

    private String largeImageKey;
    private String smallImageKey;
    private ImageIcon icon;
    /**
     * Starts true, so the constructor's loadIcon(13) picks the compact key.
     */
    private boolean compact = true;

    IconButton(byte type, ActionTarget appController, String largeImageKey, String smallImageKey, ChartSettings2 theme) {
        super(type, appController, 14, 14, theme);
        this.largeImageKey = largeImageKey;
        this.smallImageKey = smallImageKey;
        loadIcon(13);
    }

    @Override
    void paintPixels(Graphics graphics, InteractionMode paintMode, int x, int y, Color pixelColor) {
        if (icon == null) {
            return;
        } else {
            // the larger icon is drawn 3 pixels up and to the left
            int drawX = this.compact ? x : x - 3;
            int drawY = this.compact ? y : y - 3;
            if (this.isPressed()) {
                ++drawX;
                ++drawY;
            }
            graphics.drawImage(this.icon.getImage(), drawX, drawY, null);
        }
    }

    @Override
    public void resize(int w, int h) {
        super.resize(w, h);
        // A box up to 26 pixels on its longer side counts as compact. For example, 30 by 20 gives
        // 30, so the 21-pixel large icon loads. Returning early when the mode is unchanged avoids
        // reloading the image on every resize.
        boolean compact = Math.max(w, h) <= 26;
        if (this.compact == compact) return;
        // Must be assigned before loadIcon, which picks the image key from this field.
        this.compact = compact;
        this.loadIcon(compact ? 13 : 21);
    }

    private void loadIcon(int sz) {
        // Callers pass the compact artwork's key first ("Cancel Orders", "Cancel Orders large"), so
        // largeImageKey holds the compact key and smallImageKey the large one.
        this.icon = IconLoader.loadIconScaled(this.compact ? this.largeImageKey : this.smallImageKey, sz);
        // Whether the icon is gray is fixed when it loads, from the enabled state at that moment.
        if (!this.isEnabled()) {
            this.icon = ImageTools.toGrayIcon(this.icon);
        }
    }
}
