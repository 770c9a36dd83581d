package CVS.workspace;

import CVS.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Title bar button that closes the frame; it sends "int_frame_close".
 */
class CloseButton extends FrameButton
{
    public CloseButton()
    {
        super(new CloseIcon());
    }

    /**
     * A cross in a 17 by 17 cell, drawn at twice the size when large.
     */
    private static class CloseIcon implements FrameButtonModel
    {
        private boolean large;

        @Override
        public String getName()
        {
            return "int_frame_close";
        }

        @Override
        public String getTooltip()
        {
            return Messages.getMessage("General", "Close");
        }

        @Override
        public int getWidth()
        {
            return 17;
        }

        @Override
        public int getHeight()
        {
            return 17;
        }

        @Override
        public void paintIcon(Graphics g, Color color)
        {
            Graphics2D g2 = (Graphics2D) g;
            Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            Stroke stroke = g2.getStroke();
            int scale = large ? 2 : 1;
            g2.setColor(color);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(1.5f * scale));
            g2.drawLine(5 * scale, 5 * scale, 12 * scale, 12 * scale);
            g2.drawLine(12 * scale, 5 * scale, 5 * scale, 12 * scale);
            g2.setStroke(stroke);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        }

        @Override
        public void setLarge(boolean large)
        {
            this.large = large;
        }
    }
}
