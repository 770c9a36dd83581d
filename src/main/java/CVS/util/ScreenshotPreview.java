package CVS.util;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Popup that shows the files named in screenshots one at a time. It has first/previous/next/last
 * buttons, and a click on the image switches between a view fitted to the viewport and a full-size
 * view.
 */
public class ScreenshotPreview extends PopupContent {

    ScaledImagePanel previewPanel;
    private JScrollPane scrollPane;

    int currentIndex;
    JButton firstButton;
    JButton lastButton;
    JButton nextButton;
    JButton previousButton;

    private TitledBorder titledBorder;

    ObjectList screenshots;
    private PreviewSizeListener sizeListener;
    private ScreenshotLoader imageLoader;
    private NavigationRefreshListener refreshListener;
    private ButtonMouseListener mouseListener;
    private PreviewClickListener clickListener;
    /**
     * Holds the popup bounds saved on maximizing, which are reused when restoring. The 100x100
     * default applies only if Scaled is applied before any Maximized.
     */
    private Rectangle savedBounds = new Rectangle(100, 100);
    EventNotifier notifier;
    private ImageRefreshListener notifierListener;

    public ScreenshotPreview(Component parent, ObjectList screenshots)
    {
        super();
        setTitle(Messages.getMessage("General", "Screenshots Preview"));
        notifier = new EventNotifier();
        notifierListener = new ImageRefreshListener(this);
        notifier.addListener(notifierListener);
        currentIndex = 0;
        this.screenshots = screenshots;
        mouseListener = new ButtonMouseListener(this);
        refreshListener = new NavigationRefreshListener(this);
        imageLoader = new ScreenshotLoader(this);
        imageLoader.addListener(refreshListener);

        firstButton = new IconButton("First", Messages.getMessage("General", "screenshot_first"), IconLoader.loadIcon("<< large"));
        firstButton.addMouseListener(mouseListener);
        lastButton = new IconButton("Last", Messages.getMessage("General", "screenshot_last"), IconLoader.loadIcon(">> large"));
        lastButton.addMouseListener(mouseListener);
        nextButton = new IconButton("Next", Messages.getMessage("General", "screenshot_next"), IconLoader.loadIcon(">"));
        nextButton.addMouseListener(mouseListener);
        previousButton = new IconButton("Previous", Messages.getMessage("General", "screenshot_previous"), IconLoader.loadIcon("<"));
        previousButton.addMouseListener(mouseListener);

        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "screenshot_preview_maximize"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        previewPanel = new ScaledImagePanel();
        previewPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        previewPanel.setToolTipText(Messages.getMessage("General", "screenshot_preview_maximize"));
        clickListener = new PreviewClickListener(this);
        previewPanel.addMouseListener(clickListener);

        // The policies 21 and 31 are the Swing constants for never showing the vertical and
        // horizontal scroll bars. This matches the fitted view, which setScrollBarsVisible(false)
        // also produces.
        scrollPane = new JScrollPane(previewPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Set the block increment of both scroll bars to 100
        scrollPane.getHorizontalScrollBar().setBlockIncrement(100);
        scrollPane.getVerticalScrollBar().setBlockIncrement(100);

        // buildLayout reads screenshots.size() and uses titledBorder, so both must be assigned
        // before this call.
        buildLayout();
        // parent must be non-null. The preferred size is 85% of its screen plus 25 pixels of
        // height; for example, 1920x1080 gives 1632x943.
        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(parent.getGraphicsConfiguration());
        int w = (int) (screenSize.getWidth() * 85d / 100d);
        int h = (int) (screenSize.getHeight() * 85d / 100d) + 25;
        setPreferredSize(new Dimension(w, h));

        setResizable(true);
        sizeListener = new PreviewSizeListener(this);
        // Each move of the popup starts the notifier, whose ImageRefreshListener fits the image to
        // the new size again.
        addListener(sizeListener);
    }

    /** Cleanup the object.
     */
    @Override
    public void release()
    {
        super.release();

        // Removes each listener that the constructor registered, so the popup, the loader and the
        // buttons stop calling into each other.
        removeListener(sizeListener);
        notifier.removeListener(notifierListener);
        previewPanel.removeMouseListener(clickListener);
        previewPanel.dispose();
        imageLoader.removeListener(refreshListener);
        imageLoader.clear();
        firstButton.removeMouseListener(mouseListener);
        lastButton.removeMouseListener(mouseListener);
        nextButton.removeMouseListener(mouseListener);
        previousButton.removeMouseListener(mouseListener);
        this.removeAll();
    }

    /** Build the panel layout.
     */
    private void buildLayout()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        ComponentPanel imagePanel = new ComponentPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        ComponentPanel buttonsPanel = new ComponentPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));

        // The navigation buttons are only added when there are at least two screenshots. With zero
        // or one, the button bar stays empty.
        if (screenshots.size() > 1) {
            buttonsPanel.add(Box.createHorizontalGlue());
            buttonsPanel.add(firstButton);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(previousButton);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(nextButton);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(lastButton);
            buttonsPanel.add(Box.createHorizontalGlue());
        }

        imagePanel.add(scrollPane, BorderLayout.CENTER);

        add(buttonsPanel, BorderLayout.NORTH);
        add(imagePanel, BorderLayout.CENTER);
        // All buttons start disabled. updateButtons enables them only after the loader reports an
        // image through NavigationRefreshListener.
        disableButtons();
    }

    /** Load the first screenshot.
     */
    @Override
    protected void onOpened()
    {
        super.onOpened();
        // Loading starts when the popup opens, not in the constructor.
        loadScreenshot(0);
    }

    /** Load an image.
     */
    final void loadScreenshot(int index)
    {
        try {
            String fileName = (String) screenshots.get(index);

            // A null entry or a missing file is skipped quietly, and the buttons keep their
            // current state. Any Throwable from the lookup or the load is reported, not rethrown.
            if (fileName == null) {
                return;
            }

            File f = new File(fileName);
            if (f.exists()) {
                // The buttons are disabled while loading, so no other load can be started before
                // the loader callback calls updateButtons.
                disableButtons();
                imageLoader.loadImage(f);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load image");
        }
    }

    @Override
    protected void onCommand(String command)
    {
        // Only this command is swallowed; all others go to the superclass.
        if (command == "take screenshot") {

            // Taking a screenshot is ignored here.

        } else {
            super.onCommand(command);
        }
    }

    /** Update the state of the buttons.
     */
    final void updateButtons()
    {
        // With a single screenshot, every button is off. Otherwise first/previous are off at index
        // 0, next/last are off at the last index, and all are on in between.
        if (screenshots.size() == 1) {
            disableButtons();

        } else if (currentIndex <= 0) {
            firstButton.setEnabled(false);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        } else if (currentIndex >= screenshots.size() - 1) {
            firstButton.setEnabled(true);
            previousButton.setEnabled(true);
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
        } else {
            firstButton.setEnabled(true);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        }
    }

    /** Disable the buttons.
     */
    private void disableButtons()
    {
        firstButton.setEnabled(false);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        lastButton.setEnabled(false);
    }

    /** Change the image preview mode.
     */
    final void applyDisplayMode(ImageScaleMode mode)
    {
        // Maximized saves the current bounds and then covers the usable screen area from its origin.
        // Scaled centres the saved size on that area; for example, a usable area of 1920x1040 and
        // a saved size of 1632x943 place the popup at 144,49.
        switch (mode) {
            case Maximized:
                savedBounds = getWindowBounds();
                Rectangle fullScreenBounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
                setWindowBounds(fullScreenBounds.x, fullScreenBounds.y, fullScreenBounds.width, fullScreenBounds.height);
                updateModeLabels(mode);
                setScrollBarsVisible(true);
                previewPanel.setScaleMode(mode);
                break;

            case Scaled:
                fullScreenBounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
                setWindowBounds(fullScreenBounds.x + fullScreenBounds.width / 2 - savedBounds.width / 2, fullScreenBounds.y + fullScreenBounds.height / 2 - savedBounds.height / 2, savedBounds.width, savedBounds.height);
                updateModeLabels(mode);
                setScrollBarsVisible(false);
                previewPanel.setScaleMode(mode);
                break;
        }
    }

    /** Show / hide the scroll bars.
     */
    private void setScrollBarsVisible(boolean visible)
    {
        // 32 and 22 always show the horizontal and vertical bars, so the full-size image can be
        // scrolled. 31 and 21 never show them, because the fitted image needs no scrolling.
        if (visible) {
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        } else {
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }

    /** Change the tool tip text and title border text in the function of the mode.
     */
    private void updateModeLabels(ImageScaleMode mode)
    {
        switch (mode) {
            case Maximized:
                previewPanel.setToolTipText(Messages.getMessage("General", "screenshot_preview_restore"));
                titledBorder.setTitle(Messages.getMessage("General", "screenshot_preview_restore"));
                break;

            case Scaled:
                previewPanel.setToolTipText(Messages.getMessage("General", "screenshot_preview_maximize"));
                titledBorder.setTitle(Messages.getMessage("General", "screenshot_preview_maximize"));
                break;
        }
    }

    /** Set the panel size according to the image size.
     */
    final void updateImageSize()
    {
        // In Scaled mode the panel takes the viewport size and the image is scaled again to fit
        // it. In any other mode the panel takes the image's own size, and nothing happens while no
        // image is loaded.
        if (previewPanel.getScaleMode() == ImageScaleMode.Scaled) {
            this.previewPanel.setDisplaySize(scrollPane.getViewportBorderBounds().width, scrollPane.getViewportBorderBounds().height);
            previewPanel.setImage(getScaledImage());
        } else {
            if ((imageLoader != null) && (imageLoader.getImage() != null)) {
                previewPanel.setDisplaySize(imageLoader.getImage().getWidth(null), imageLoader.getImage().getHeight(null));
                previewPanel.setImage(imageLoader.getImage());
            }
        }
    }

    /**
     * Returns the largest size that keeps the aspect ratio and fits the viewport minus 6 pixels
     * each way. For example, a 2000x1000 image in a 1006x806 viewport gives scales of 0.5 and 0.8;
     * the smaller wins, so the result is 1000x500.
     */
    private Dimension computeFitSize(Image image)
    {
        int x = image.getWidth(null);
        int y = image.getHeight(null);
        float xScale = (float) (scrollPane.getViewportBorderBounds().width - 6) / x;
        float yScale = (float) (scrollPane.getViewportBorderBounds().height - 6) / y;
        float scale = Math.min(xScale, yScale);
        int width = Math.round(x * scale);
        int height = Math.round(y * scale);
        return new Dimension(width, height);
    }

    /** Return the scaled image.
     */
    private Image getScaledImage()
    {
        // The loader's image is cast to BufferedImage, so the loader must supply one. Returns null
        // while no image is loaded.
        Image image = imageLoader.getImage();
        if (image != null) {
            Dimension d = computeFitSize(image);
            image = scaleImage((BufferedImage) image, (int) d.getWidth(), (int) d.getHeight(), RenderingHints.VALUE_INTERPOLATION_BILINEAR, false);
        }
        return image;
    }

    /** Convenience method that returns a scaled instance of the
     *  provided {@code BufferedImage}.
     *
     *  @param img the original image to be scaled
     *  @param targetWidth the desired width of the scaled instance,
     *    in pixels
     *  @param targetHeight the desired height of the scaled instance,
     *    in pixels
     *  @param hint one of the rendering hints that corresponds to
     *    {@code RenderingHints.KEY_INTERPOLATION} (e.g.
     *    {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     *  @param higherQuality if true, this method will use a multi-step
     *    scaling technique that provides higher quality than the usual
     *    one-step technique (only useful in downscaling cases, where
     *    {@code targetWidth} or {@code targetHeight} is
     *    smaller than the original dimensions, and generally only when
     *    the {@code BILINEAR} hint is specified)
     *  @return a scaled version of the original {@code BufferedImage}
     */
    public BufferedImage scaleImage(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality)
    {
        // The result keeps an alpha channel only when the source is not opaque.
        int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = img;
        int w, h;
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }

        // The do-while always makes at least one pass, so a new image is returned even when the
        // target equals the source size. Each multi-step pass halves a dimension but never goes
        // below the target; for example, a width of 1000 with a target of 300 gives 500 and then
        // 300.
        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
                if (w < targetWidth) {
                    w = targetWidth;
                }
            }

            if (higherQuality && h > targetHeight) {
                h /= 2;
                if (h < targetHeight) {
                    h = targetHeight;
                }
            }

            BufferedImage tmp = new BufferedImage(w, h, type);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            // Each pass draws the previous pass's result, not the original image.
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();

            ret = tmp;
        }
        while (w != targetWidth || h != targetHeight);

        return ret;
    }
}
