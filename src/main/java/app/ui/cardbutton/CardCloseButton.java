/*
 * Draws an X close glyph. A plus sign is painted in the button color into an offscreen ARGB image.
 * That image is then drawn onto the button rotated 45 degrees about its center and enlarged by 10
 * percent.
 */
package app.ui.cardbutton;

import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class CardCloseButton extends CardButton {

    public CardCloseButton(String title) {

        super(title);

        setToolTipText("Close");

    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);

        try {

            int size = getPreferredSize().width;

            BufferedImage bimg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics bimgGraphics = bimg.createGraphics();

            bimgGraphics.setColor(getColor());

            // The bar thickness is 15 percent of the side, rounded down and then made even. For a
            // side of 20: 300/100 gives 3, which becomes 4. translationMaximum is then (20-4)/2 =
            // 8, so both bars sit exactly centered.
            int figureSize = size * 15 / 100;

            // force even size
            if (figureSize % 2 != 0) figureSize++;

            int translationMaximum = ((size - figureSize) / 2);

            // One full-width horizontal bar and one full-height vertical bar together form the
            // plus sign.
            bimgGraphics.fillRect(0, translationMaximum, size, figureSize);
            bimgGraphics.fillRect(translationMaximum, 0, figureSize, size);

            bimgGraphics.dispose();

            AffineTransform transformation = new AffineTransform();

            double scalingFactor = 1.1;

            // The transforms apply to image points in reverse order. The image is first scaled by
            // 1.1, then shifted back by half of its growth so it stays centered, then rotated
            // about the center. For a side of 20 the shift is -1.0, so the 22-pixel image spans -1
            // to 21.
            transformation.rotate(Math.toRadians(45), size/2, size/2);
            double translation = (size - (size * scalingFactor)) / 2;
            transformation.translate(translation, translation);
            transformation.scale(scalingFactor, scalingFactor);

            Graphics2D g2 = (Graphics2D) graphics;
            g2.drawImage(bimg, transformation, null);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardCloseButton.paintComponent() - ");

        }

    }

}
