/*
 * Builds a settings panel where the user picks how the scroll outline is drawn (no outline, an
 * outline that follows the glyph's shape, or a rectangular frame) and previews that choice for the
 * chart's active data view. At construction it copies the "Active DataView" and "Scroll Outline"
 * property values into two string fields, builds three radio buttons beside a preview panel, and
 * subscribes one listener to both properties. When either property changes, onSettingChanged
 * refreshes the matching string and repaints the preview. paintPreview dispatches on the two
 * strings to one painter, which draws a fixed-size glyph with the scroll colour and width around
 * it. Each rectangular painter first calls its plain painter, which records the glyph's extent in
 * a bounds field, then frames that extent.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.chart.renderer.BarRenderer2;
import CVS.chart.renderer.BarSize;
import CVS.chart.renderer.BarsDataView;
import CVS.properties.ComboProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;

/**
 * dataView and outlineStyle are the only state that decides what the preview draws; they are set
 * in readSettings and onSettingChanged.
 */
class OutlineSettingsPanel extends ComponentPanel {

    private ChartSettings2      settings;
    private RadioGroup          outlineGroup;
    /**
     * Compared in paintPreview against "Bars", "Candles", "Points And Figure", "Area" and "Lines";
     * any other name paints nothing.
     */
    private String              dataView;
    /**
     * Holds one of the radio commands "Nothing", "Shape" or "Rectangular", the same strings used
     * as values of the "Scroll Outline" property.
     */
    private String              outlineStyle;
    /**
     * Extent of the bar last drawn by paintBars; paintBarsRectangular reads it right after calling
     * paintBars, so it must be refreshed before each frame is drawn.
     */
    private Rectangle           barBounds;
    /**
     * Written by drawCandleBodies and read by paintCandlesRectangular, in the same draw-then-frame
     * order as barBounds.
     */
    private Rectangle           candleBounds;
    /**
     * Written by drawPointAndFigureMarks and read by paintPointAndFigure to place the rectangular
     * frame.
     */
    private Rectangle           pointFigureBounds;
    /**
     * Plain default font shared by all three radio labels and used in buildLayout to size each
     * row.
     */
    private Font                labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Renderer that draws the unframed preview bar and reports the insets a given bar size needs.
     */
    private BarRenderer2        barPainter;
    private OutlineRadioListener  outlineListener;
    private BevelPanel          preview;
    private OutlineSettingsListener settingsListener;

    /**
     * The order of these steps matters: readSettings must run before buildLayout, which selects
     * the radio whose command equals outlineStyle. Both listeners and the preview must exist
     * before buildLayout, which attaches outlineListener to each radio and adds the preview to the
     * layout. The bounds rectangles are created before any painting can read them, and the
     * property listeners are attached last.
     */
    public OutlineSettingsPanel(ChartSettings2 settings) {
        super();

        this.settings = settings;
        readSettings();
        outlineListener = new OutlineRadioListener(this);
        settingsListener = new OutlineSettingsListener(this);
        barBounds = new Rectangle();
        candleBounds = new Rectangle();
        pointFigureBounds = new Rectangle();
        barPainter = new BarRenderer2();
        preview = new BevelPanel(this);
        buildLayout();
        addListeners();
    }

    @Override
    public void dispose() {
        // When canClose() returns true this returns before any cleanup; otherwise listeners are
        // detached and references dropped before the superclass dispose runs.
        if (canClose()) return;
        // Runs before settings and settingsListener are cleared, because removeListeners reads
        // both.
        removeListeners();
        settings = null;
        outlineGroup = null;
        outlineListener = null;
        settingsListener = null;
        preview = null;
        super.dispose();
    }
    
    /**
     * Writes value to the "Scroll Outline" property only when a radio in the group has that
     * command and is currently selected. If no radio matches, or the matching one is not selected,
     * the property is left unchanged. Example: with the Shape radio selected, value "Shape" sets
     * the property to "Shape", while value "Rectangular" changes nothing.
     */
    void syncScrollOutline(String value){
        ComboProperty outline = (ComboProperty)settings.getDrawing().getProperties()
            .getProperty("Scroll Outline");
        Enumeration elements = outlineGroup.getElements();
        while(elements.hasMoreElements()){
            RadioButton r = (RadioButton)elements.nextElement();
            if (r.getCommand().equals(value) && r.isSelected()){
                outline.setValue(value);
            }
        }
    }

    /**
     * One listener serves both subscribed properties, so the property name tells them apart. Each
     * branch stores the new value before repainting so the next paint reads it. Changes to any
     * other property name are ignored.
     */
    void onSettingChanged(Property property) {
        if (property.getName().equals("Active DataView")) {
            dataView = (String)property.getValue();
            preview.repaint();
        } else if (property.getName().equals("Scroll Outline")) {
            outlineStyle = (String)property.getValue();
            preview.repaint();
        }    
    }    
    
    /**
     * Attaches the same settingsListener to two properties held in different containers: the
     * drawing properties and the chart model settings.
     */
    private void addListeners() {
        settings.getDrawing()
                .getProperties()
                   .getProperty("Scroll Outline")
                      .addChangeListener(settingsListener);
        settings.getChartModel()
                .getSettings()
                   .getProperty("Active DataView")
                      .addChangeListener(settingsListener);
    } 
    
    /**
     * Looks up the same two properties as addListeners and detaches the shared listener. Each
     * removal is skipped once settingsListener is null.
     */
    private void removeListeners() {
        PropertyContainer props = settings.getDrawing().getProperties();
        if(settingsListener!=null){
            props.getProperty("Scroll Outline")
                 .removeChangeListener(settingsListener);
        }
        PropertyContainer options = settings.getChartModel().getSettings();
        if(settingsListener!=null){
            options.getProperty("Active DataView")
                   .removeChangeListener(settingsListener);
        }    
    } 
    
    /**
     * Seeds both cached strings from the stored values so the first paint and the initial radio
     * selection match the saved settings; the casts assume both values are strings.
     */
    private void readSettings() {
        dataView = (String)settings.getChartModel().getSettings()
                                   .getProperty("Active DataView").getValue();
        outlineStyle = (String)settings.getDrawing().getProperties()
                                       .getProperty("Scroll Outline").getValue();
    }

    private void buildLayout() {

        ComponentPanel panel = new ComponentPanel();

        // Each row is the font height plus 3 pixels, but at least 20. For example, a 15-pixel font
        // gives max(18, 20) = 20, and a 19-pixel font gives 22.
        int controlHeight = java.lang.Math.max(FallbackFont.getMetrics(labelFont).getHeight() + 3, 20);

        // container height is 3 controls
        int panelHeight = 3 * (controlHeight);

        // The button panel is three rows high and a fixed 120 pixels wide.
        panel.setHeight2(panelHeight);
        panel.setWidth2(120);
        // A 3-by-1 grid stacks the radios top to bottom in the order they are added.
        panel.setLayout(new GridLayout(3, 1));

        outlineGroup = new RadioGroup();

        // Radio No Outlines and layout
        RadioButton nothing = new RadioButton("Nothing",
                                Messages.getMessage("Properties", "No Outline"));

        // Each radio's command ("Nothing", "Shape", "Rectangular") is the value compared against
        // outlineStyle here and in paintPreview, and written back by syncScrollOutline.
        nothing.setFont(labelFont);
        nothing.addActionListener(outlineListener);
        // Nothing starts as the default selection; the loop below selects the radio whose command
        // equals the stored outline style, and if none matches, Nothing remains selected.
        nothing.setSelected(true);
        panel.add(nothing);

        // Radio Shape Outline and layout
        RadioButton shape = new RadioButton("Shape",
                              Messages.getMessage("Properties", "Shape Outline"));

        shape.setFont(labelFont);
        shape.addActionListener(outlineListener);
        panel.add(shape);

        // Radio Rectangular Outline and layout
        RadioButton rect = new RadioButton("Rectangular",
                              Messages.getMessage("Properties", "Rectangular Outline"));

        rect.setFont(labelFont);
        rect.addActionListener(outlineListener);
        panel.add(rect);

        // populate button group
        outlineGroup.addRadio(nothing);
        outlineGroup.addRadio(shape);
        outlineGroup.addRadio(rect);

        // select button matching this outline
        Enumeration elements = outlineGroup.getElements();

        // Stops at the first radio whose command equals outlineStyle. A null outlineStyle matches
        // none, because equals returns false for null.
        while (elements.hasMoreElements()) {

            RadioButton candidate = (RadioButton)elements.nextElement();

            if (candidate.getCommand().equals(outlineStyle)) {

                candidate.setSelected(true);

                break;
            }
        }

        // this panel is a gridbag layout
        GridBagLayout       gridbag = new GridBagLayout();
        GridBagConstraints  c       = new GridBagConstraints();

        // The outer panel has two columns in row 0: the radio panel at gridx 0 and the preview at
        // gridx 1, both stretched horizontally.
        setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;

        c.weightx = 0.5;
        c.gridx = 0;

        // add button panel to the left column
        c.weightx = 0.1;
        // Both cells end up with weightx 0.1 and weighty 0.1, so extra space is shared equally
        // between the two columns.
        c.weighty = 0.1;
        c.gridy = 0;
        add(panel, c);

        // add preview panel to the right column
        c.gridx = 1;

        // ipadx widens the preview's cell by 40 pixels beyond the preview's minimum width, which
        // leaves room for the glyph.
        c.ipadx = 40;
        c.weightx = 0.1;
        c.weighty = 0.1;
        add(preview, c);
    }

    /**
     * Bars and Candles each have a separate painter for every outline style. Points And Figure
     * uses one framed painter for both Shape and Rectangular and an unframed variant for Nothing.
     * Area and Lines draw the same way for all three styles. An unknown view or style draws
     * nothing, but the antialiasing hint is still set and reset.
     */
    final void paintPreview(Graphics g, Rectangle pRect) {

        Graphics2D graphics2d = (Graphics2D) g;

        // Antialiasing is switched on only for the curved Area and Lines previews, and reset to
        // the default at the end so the hint does not carry over to later drawing with the same
        // Graphics.
        boolean antialias = needsAntialiasing(dataView);
        if(antialias){
            graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                        RenderingHints.VALUE_ANTIALIAS_ON);
        }

        if (dataView.equals("Bars")) {
            if (outlineStyle.equals("Nothing")) {
                paintBars(g, pRect);
            } else if (outlineStyle.equals("Shape")) {
                paintBarsShape(g, pRect);
            } else if (outlineStyle.equals("Rectangular")) {
                paintBarsRectangular(g, pRect);
            }
        } else if (dataView.equals("Candles")) {
            if (outlineStyle.equals("Nothing")) {
                paintCandles(g, pRect);
            } else if (outlineStyle.equals("Shape")) {
                paintCandlesShape(g, pRect);
            } else if (outlineStyle.equals("Rectangular")) {
                paintCandlesRectangular(g, pRect);
            }
        } else if (dataView.equals("Points And Figure")) {
            if (outlineStyle.equals("Rectangular")||outlineStyle.equals("Shape")) {
                paintPointAndFigure(g, pRect);
            } else if (outlineStyle.equals("Nothing")) {
                // Passing true skips clearing the band behind the marks, so the scroll line stays
                // visible through them when there is no outline.
                paintPointAndFigureBars(g, pRect, true);    
            }  
        } else if (dataView.equals("Area")) {
            if (outlineStyle.equals("Shape") || outlineStyle.equals("Nothing") 
                || outlineStyle.equals("Rectangular")) {
                paintArea(g, pRect);
            }
        } else if (dataView.equals("Lines")) {
            if (outlineStyle.equals("Shape") || outlineStyle.equals("Nothing") 
                || outlineStyle.equals("Rectangular")) {
                paintLines(g, pRect);
            }
        }
        
        if(antialias){
            graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                        RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
    }
    
    /**
     * Returns true if a view requires antialiasing
     * 
     * @param view name of the data view
     * @return boolean
     */
    public boolean needsAntialiasing(String view){
        // A null view gets no antialiasing, so this check never throws.
        if(view==null)
            return false;
        return view.equals("Area")||view.equals("Lines");
    }

    /**
     * Paints the Bars preview with no outline. The steps are: fill the background, draw the scroll
     * line, erase a band where the bar goes, draw the bar through barPainter at fixed coordinates,
     * then record its extent in barBounds for paintBarsRectangular.
     */
    private void paintBars(Graphics g, Rectangle pRect) {
        
        ChartDisplayOptions model = settings.getChartModel();
        ChartSettings3 drw = settings.getDrawing();
        PropertyContainer barOptions = model.getViewSettings("Bars");
        PropertyContainer drwOptions = drw.getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color barColor = (Color)barOptions.getProperty("High Bar Color").getValue();
        BarSize barSize = BarsDataView.getBarSize(barOptions);
        Color background = (Color)drwOptions.getProperty("Background").getValue();
        final int width = pRect.width;
        final int height = pRect.height;
        // Horizontal centre, computed by a right shift; a width of 101 gives 50.
        int leftx = width >> 1;

        // The vertical coordinates are fixed pixels (12, 24, 36, 48) and do not depend on the
        // panel height, so the glyph always spans rows 12 to 48.
        final int y1 = 12;
        final int y2 = 24;
        final int y3 = 48;
        final int midx = leftx;
        final int midy = 36;

         g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        // The scroll line has scrollThickness columns stepping left from the centre. For example,
        // width 100 and thickness 3 give columns 50, 49 and 48, each running from y 3 to 57.
        for (int i=0; i<scrollThickness; i++)
           g.drawLine(leftx-i, 3, leftx-i, 57);

        // erase the scroll bar where the bar is drawn
        g.setColor(background);
        // The band height y3-y1+1 = 37 rows covers y 12 to 48 inclusive, so the bar is drawn on
        // plain background, with the scroll line visible only above and below it.
        g.fillRect(0, y1, width, y3-y1+1);

        // draw the bar
        barPainter.drawBar(g, y2, midy, y1, y3,
                                  midx, y2, midy, y1,
                                  y3, barColor, barSize);

        // The insets depend on the bar size. If they are null, barBounds keeps its previous value,
        // which starts as an empty rectangle at 0,0.
        Insets insets = barPainter.insetsFor(barSize);

        if (insets != null){
            // The width is left inset + 1 + right inset, around the centre column. For example,
            // insets of 2 and 2 give x = leftx-2, width 5, and height |48-12| = 36.
            barBounds.setBounds(leftx-insets.left, y1-insets.top, 
                                insets.left+1+insets.right, 
                                java.lang.Math.abs(y3-y1));
        }
    }

    /**
     * Draws the bar pixel by pixel instead of through barPainter, so each part (the vertical stem,
     * the opening tick on the left at y2, the closing tick on the right at midy) can get its own
     * outline made of scrollThickness nested lines in the scroll colour. Each part is drawn after
     * the outline of the part before it, so a tick covers the stretch of stem outline it crosses.
     */
    private void paintBarsShape(Graphics g, Rectangle pRect) {
    
        ChartDisplayOptions model = settings.getChartModel();
        ChartSettings3 drw = settings.getDrawing();
        PropertyContainer barOptions = model.getViewSettings("Bars");
        PropertyContainer drwOptions = drw.getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color barColor = (Color)barOptions.getProperty("High Bar Color").getValue();
        BarSize barSize = BarsDataView.getBarSize(barOptions);
        Color background = (Color)drwOptions.getProperty("Background").getValue();
        final int width = pRect.width;
        final int height = pRect.height;
        int leftx = width >> 1;
        final int y1 = 12;
        final int y3 = 48;
        final int y2 = 24;
        final int midy = 36;

        g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        for (int i=0; i<scrollThickness; i++)
           g.drawLine(leftx-i, 3, leftx-i, 57);

        // erase the scroll bar where the bar is drawn
        g.setColor(background);
        g.fillRect(0, y1, width, y3-y1+1);

        // The small bar has a 3-pixel stem (leftx-1 to leftx+1) from y 11 to 49. Its outline ring
        // i sits 2+i pixels out; for i = 0 that is the rectangle from leftx-2 to leftx+2 and y 10
        // to 50.
        if(barSize==BarSize.SMALL){
            //vertical line
            g.setColor(barColor);
            g.drawLine(leftx-1, y3+1, leftx-1, y1-1);
            g.drawLine(leftx, y3+1, leftx, y1-1);
            g.drawLine(leftx+1, y3+1, leftx+1, y1-1);
            //draw scroll outline for vertical line
            g.setColor(scrollColor);
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx-2-i,y1-2-i,leftx+2+i,y1-2-i);
                g.drawLine(leftx-2-i,y3+2+i,leftx+2+i,y3+2+i);
                g.drawLine(leftx-2-i,y1-2-i,leftx-2-i,y3+2+i);
                g.drawLine(leftx+2+i,y1-2-i,leftx+2+i,y3+2+i);
            }

            g.setColor(barColor);
            // The opening tick is 3 rows (y2-1 to y2+1) from leftx-3 to leftx. It overwrites the
            // stem outline at leftx-2, joining the tick to the stem.
            g.drawLine(leftx-3, y2-1, leftx, y2-1);
            g.drawLine(leftx-3, y2, leftx, y2);
            g.drawLine(leftx-3, y2+1, leftx, y2+1);

            //draw scroll outline for open horizontal tick
            g.setColor(scrollColor);

            // The tick outline is open toward the stem: a left edge at leftx-4-i plus top and
            // bottom segments ending at leftx-2-i. For i = 0, the left edge covers y 23 to 25,
            // with caps at y 22 and 26.
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx-4-i,y2-1-i,leftx-4-i,y2+1+i);
                g.drawLine(leftx-4-i,y2-2-i,leftx-2-i,y2-2-i);
                g.drawLine(leftx-4-i,y2+2+i,leftx-2-i,y2+2+i)
;
            }

            g.setColor(barColor);
            // Mirror image of the opening tick: the closing tick extends right to leftx+3 at midy,
            // and its outline closes on the right at leftx+4+i.
            g.drawLine(leftx+3, midy-1, leftx, midy-1);
            g.drawLine(leftx+3, midy, leftx, midy);
            g.drawLine(leftx+3, midy+1, leftx, midy+1);
            //draw scroll outline for closing horizontal tick
            g.setColor(scrollColor);
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx+4+i,midy-1-i,leftx+4+i,midy+1+i);
                g.drawLine(leftx+2+i,midy-2-i,leftx+4+i,midy-2-i);
                g.drawLine(leftx+2+i,midy+2+i,leftx+4+i,midy+2+i)
;
            }

        }else{
            //vertical line
            g.setColor(barColor);
            // The non-small bar has a 4-pixel stem (leftx-2 to leftx+1). Its outline ring i runs
            // from leftx-3-i to leftx+2+i and from y 10-i to 50+i.
            g.drawLine(leftx-2, y1-1, leftx-2, y3+1);
            g.drawLine(leftx-1, y1-1, leftx-1, y3+1);
            g.drawLine(leftx, y1-1, leftx, y3+1);
            g.drawLine(leftx+1, y1-1, leftx+1, y3+1);
            //draw scroll outline for vertical line
            g.setColor(scrollColor);
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx-3-i,y1-2-i,leftx-3-i,y3+2+i);
                g.drawLine(leftx+2+i,y1-2-i,leftx+2+i,y3+2+i);
                g.drawLine(leftx-3-i,y1-2-i,leftx+2+i,y1-2-i);
                g.drawLine(leftx-3-i,y3+2+i,leftx+2+i,y3+2+i);
            }

            g.setColor(barColor);
            // The larger opening tick is 4 rows (y2-2 to y2+1) from leftx-5 to leftx+1, covering
            // the stem outline where it crosses it.
            g.drawLine(leftx-5, y2-2, leftx+1, y2-2);
            g.drawLine(leftx-5, y2-1, leftx+1, y2-1);
            g.drawLine(leftx-5, y2, leftx+1, y2);
            g.drawLine(leftx-5, y2+1, leftx+1, y2+1);
            //draw scroll outline for open horizontal tick
            g.setColor(scrollColor);

            // Open on the stem side: a left edge at leftx-6-i, plus a top at y2-3-i and a bottom
            // at y2+2+i, both ending at leftx-3-i.
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx-6-i,y2-3-i,leftx-3-i,y2-3-i);
                g.drawLine(leftx-6-i,y2+2+i,leftx-3-i,y2+2+i);
                g.drawLine(leftx-6-i,y2-3-i,leftx-6-i,y2+2+i);
            }

            g.setColor(barColor);
            // The closing tick is 4 rows (midy-2 to midy+1) from leftx-2 to leftx+4. Its outline
            // below closes on the right at leftx+5+i.
            g.drawLine(leftx-2, midy-2, leftx+4, midy-2);
            g.drawLine(leftx-2, midy-1, leftx+4, midy-1);
            g.drawLine(leftx-2, midy, leftx+4, midy);
            g.drawLine(leftx-2, midy+1, leftx+4, midy+1);
            //draw scroll outline for closing horizontal tick
            g.setColor(scrollColor);
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(leftx+2+i,midy-3-i,leftx+5+i,midy-3-i);
                g.drawLine(leftx+2+i,midy+2+i,leftx+5+i,midy+2+i);
                g.drawLine(leftx+5+i,midy-3-i,leftx+5+i,midy+2+i);
            }
        }
    }

    /**
     * Calls paintBars first, both to draw the bar and to refresh barBounds, then frames those
     * bounds. A background-coloured rectangle one pixel out clears the gap next to the bar, and
     * scrollThickness rectangles follow in the scroll colour. For example, with barBounds
     * (48,12,5,36), ring 0 is drawRect(46,10,8,40), and each later ring moves out one pixel on
     * every side.
     */
    private void paintBarsRectangular(Graphics g, Rectangle pRect) {
        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();

        paintBars(g, pRect);

        int x = (int)barBounds.getX();
        int y = (int)barBounds.getY();
        g.setColor(background);
        g.drawRect(x-1,y-1,barBounds.width+2,barBounds.height+2);
        //draw scroll outline
        g.setColor(scrollColor);
        for(int i=0; i<scrollThickness;i++){
            g.drawRect(x-i-2,y-i-2,barBounds.width+2*i+3,barBounds.height+2*i+4);
        }
    }

    /**
     * Same setup as paintBars, but with candle colours. Only a "Candle Size" whose text is exactly
     * "Large" selects the bold candle; any other value gives the thin one. drawCandleBodies draws
     * the candle and sets candleBounds.
     */
    private void paintCandles(Graphics g, Rectangle pRect) {
    
        ChartDisplayOptions model = settings.getChartModel();
        ChartSettings3 drw = settings.getDrawing();
        PropertyContainer candleOptions = model.getViewSettings("Candles");
        PropertyContainer drwOptions = drw.getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color candleColor = (Color)candleOptions.getProperty("High Candle Color").getValue();
        Color wickColor = (Color)candleOptions.getProperty("Wicks Color").getValue();
        boolean wickColorEnabled = ((Boolean)candleOptions.getProperty("Enable Wicks Color").getValue()).booleanValue();
        Property p = candleOptions.getProperty("Candle Size");
        boolean boldSize = false;

        if(p.getValue().toString().equals("Large"))
            boldSize = true;

        Color background = (Color)drwOptions.getProperty("Background").getValue();
        final int width = pRect.width;
        final int height = pRect.height;
        int leftx = width >> 1;
        final int y1 = 12;
        final int y3 = 48;
        final int midx = leftx;

         g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        for (int i=0; i<scrollThickness; i++)
           g.drawLine(leftx-i, 3, leftx-i, 57);

        // erase the scroll bar where the candle is drawn
        g.setColor(background);
        // Clears rows 12 to 48 so the scroll line stays visible only above and below the candle.
        g.fillRect(0, y1, width, y3-y1+1);

        //draw candle here
        drawCandleBodies(g, pRect, candleColor, wickColor, wickColorEnabled, boldSize, midx, y3);

    }

    /**
     * Draws the wick from y3 up to y1, then the body columns from y2 to midy over it, then records
     * candleBounds for paintCandlesRectangular. The thin candle has a 1-pixel wick and a 3-pixel
     * body, giving bounds (midx-1, 12, 3, 36). The bold candle has a 2-pixel wick, a 4-pixel body
     * and side edges, giving bounds (midx-3, 12, 6, 36).
     */
    private void drawCandleBodies(Graphics g, Rectangle pRect, Color candleColor, Color wickColor,
                                  boolean wickColorEnabled, boolean boldSize,int midx, int y3){

        g.setColor(candleColor);

        final int y1 = 12;
        final int midy = 36;
        final int y2 = 24;

        //thin wick
        if(!boldSize){
            // The wick uses the wick colour only when that option is enabled; the colour is set
            // back to the candle colour before the body is drawn.
            if(wickColorEnabled) g.setColor(wickColor);
            g.drawLine(midx, y3, midx, y1);
            g.setColor(candleColor);
            //rectangle body
            g.drawLine(midx-1,y2,midx-1,midy);
            g.drawLine(midx,y2,midx,midy);
            g.drawLine(midx+1,y2,midx+1,midy);
            candleBounds.setBounds(midx-1,y1,3,java.lang.Math.abs(y3-y1));
        }else{
            if(wickColorEnabled) g.setColor(wickColor);
            g.drawLine(midx, y3, midx, y1);
            g.drawLine(midx-1, y3, midx-1, y1);
            g.setColor(candleColor);
            //thick rectangle body
            g.drawLine(midx-2,y2,midx-2,midy);
            g.drawLine(midx-1,y2,midx-1,midy);
            g.drawLine(midx,y2,midx,midy);
            g.drawLine(midx+1,y2,midx+1,midy);
            //boundary
            if(wickColorEnabled) g.setColor(wickColor);
            // The side edges use the wick colour when it is enabled and the candle colour
            // otherwise, which makes the body 6 pixels wide (midx-3 to midx+2). Top and bottom
            // edges are added only with the wick colour, because otherwise they would be
            // indistinguishable from the body.
            g.drawLine(midx-3,y2,midx-3,midy);
            g.drawLine(midx+2,y2,midx+2,midy);
            if(wickColorEnabled){
                g.drawLine(midx-3,y2,midx+2,y2);
                g.drawLine(midx-3,midy,midx+2,midy);
            }
            // The bounds cover the whole bold body width, from midx-3 for 6 pixels, and the full
            // wick height.
            candleBounds.setBounds(midx-3,y1,6,java.lang.Math.abs(y3-y1));
        }
        
    }

    /**
     * Same background, scroll line and band as paintCandles, but hands off to drawCandleShape,
     * which draws the candle with outlines that follow its shape.
     */
    private void paintCandlesShape(Graphics g, Rectangle pRect) {
    
        ChartDisplayOptions model = settings.getChartModel();
        ChartSettings3 drw = settings.getDrawing();
        PropertyContainer candleOptions = model.getViewSettings("Candles");
        PropertyContainer drwOptions = drw.getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();
        Color candleColor = (Color)candleOptions.getProperty("High Candle Color").getValue();
        Color wickColor = (Color)candleOptions.getProperty("Wicks Color").getValue();
        boolean wickColorEnabled = ((Boolean)candleOptions.getProperty("Enable Wicks Color").getValue()).booleanValue();
        Property p = candleOptions.getProperty("Candle Size");
        boolean boldSize = false;

        if(p.getValue().toString().equals("Large"))
            boldSize = true;

        final int width = pRect.width;
        final int height = pRect.height;
        int leftx = width >> 1;
        final int y1 = 12;
        final int y3 = 48;
        final int midx = leftx;

         g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        for (int i=0; i<scrollThickness; i++)
           g.drawLine(leftx-i, 3, leftx-i, 57);

        // erase the scroll bar where the candle is drawn
        g.setColor(background);
        g.fillRect(0, y1, width, y3-y1+1);

        drawCandleShape(g, pRect, candleColor, wickColor, wickColorEnabled, boldSize, midx, y3);

    }

    /**
     * Draws the wick and its outline first, then the body and its outline. The body fill
     * overwrites the part of the wick outline inside it, so the finished outline traces the
     * combined cross-shaped silhouette.
     */
    private void drawCandleShape(Graphics g, Rectangle pRect, Color candleColor, Color wickColor,  
                                boolean wickColorEnabled,  boolean boldSize, int midx, int y3){

        g.setColor(candleColor);

        final int y1 = 12;
        final int midy = 36;
        final int y2 = 24;

        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();

        //thick wick
        if(boldSize){
            // The bold wick is 4 pixels wide (midx-2 to midx+1) and runs from y 11 to 49.
            if(wickColorEnabled)g.setColor(wickColor);
            g.drawLine(midx-2, y3+1, midx-2, y1-1);
            g.drawLine(midx-1, y3+1, midx-1, y1-1);
            g.drawLine(midx, y3+1, midx, y1-1);
            g.drawLine(midx+1, y3+1, midx+1, y1-1);
            //draw scroll outline
            g.setColor(scrollColor);
            for(int i=0; i<scrollThickness;i++){
                g.drawLine(midx-3-i,y3+1+i,midx-3-i,y1-1-i);
                g.drawLine(midx+2+i,y3+1+i,midx+2+i,y1-1-i);
                g.drawLine(midx-3-i,y3+1+i,midx+2+i,y3+1+i);
                g.drawLine(midx-3-i,y1-1-i,midx+2+i,y1-1-i);
            }
            //fill candle body
            g.setColor(candleColor);
            // The loop fills 8 columns, midx-4 to midx+3 (the upper bound is exclusive), over rows
            // y2-1 to midy+1, covering the wick outline where it passes through.
            for (int i = midx-4; i < midx+4; i++)
                g.drawLine(i,y2-1,i,midy+1);
            //draw wick outline
            if(wickColorEnabled) g.setColor(wickColor);
            // The edge columns at midx-5 and midx+4 take the wick colour when it is enabled and
            // stay candle-coloured otherwise, making the body 10 pixels wide.
            g.drawLine(midx+4, y2-1, midx+4, midy+1);
            g.drawLine(midx-5, y2-1, midx-5, midy+1);
            //draw scroll outline for candle body
            g.setColor(scrollColor);
            // The body outline has full side lines, but its top and bottom are only short segments
            // (midx-6-i to midx-3-i and midx+2+i to midx+5+i). That leaves a gap where the wick
            // outline continues above and below the body.
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(midx-6-i,y2-2-i,midx-6-i,midy+2+i);
                g.drawLine(midx+5+i,y2-2-i,midx+5+i,midy+2+i);
                g.drawLine(midx-6-i,y2-2-i,midx-3-i,y2-2-i);
                g.drawLine(midx+2+i,y2-2-i,midx+5+i,y2-2-i);
                g.drawLine(midx-6-i,midy+2+i,midx-3-i,midy+2+i);
                g.drawLine(midx+2+i,midy+2+i,midx+5+i,midy+2+i);
            }
   
            //connect wicks
            if(wickColorEnabled){
                // Adds top and bottom wick-coloured edges so the body is fully framed, then
                // redraws the same short outline segments as above.
                g.setColor(wickColor);
                g.drawLine(midx-5, y2-1, midx+4, y2-1);
                g.drawLine(midx-5, midy+1, midx+4, midy+1);
                //draw scroll outline
                g.setColor(scrollColor);
                for(int i=0; i<scrollThickness;i++){
                    g.drawLine(midx-6-i,y2-2-i,midx-3-i,y2-2-i);
                    g.drawLine(midx+2+i,y2-2-i,midx+5+i,y2-2-i);
                    g.drawLine(midx-6-i,midy+2+i,midx-3-i,midy+2+i);
                    g.drawLine(midx+2+i,midy+2+i,midx+5+i,midy+2+i);
                }
            }
        }
        else{
            //thin wick
            g.setColor(candleColor);
            // The wick takes the wick colour if it is enabled, otherwise the candle colour set
            // just before.
            if(wickColorEnabled) g.setColor(wickColor);
            g.drawLine(midx-1, y3+1, midx-1, y1-1);
            g.drawLine(midx, y3+1, midx, y1-1);
            g.drawLine(midx+1, y3+1, midx+1, y1-1);
            //draw scroll outline for wick
            g.setColor(scrollColor);
            // The thin wick is 3 pixels wide. Its outline ring sits 2+i pixels out, covering
            // midx-2-i to midx+2+i and y 10-i to 50+i.
            for(int i=0; i<scrollThickness;i++){
                g.drawLine(midx-2-i,y3+2+i,midx-2-i,y1-2-i);
                g.drawLine(midx+2+i,y3+2+i,midx+2+i,y1-2-i);
                g.drawLine(midx-2-i,y3+2+i,midx+2+i,y3+2+i);
                g.drawLine(midx-2-i,y1-2-i,midx+2+i,y1-2-i);
            }
            //fill candle body
            g.setColor(candleColor);
            // The 7-column body (midx-3 to midx+3) covers the wick outline columns at midx-2 and
            // midx+2 between rows y2-1 and midy+1.
            g.drawLine(midx-3, y2-1, midx-3, midy+1);
            g.drawLine(midx-2, y2-1, midx-2, midy+1);
            g.drawLine(midx-1, y2-1, midx-1, midy+1);
            g.drawLine(midx, y2-1, midx, midy+1);
            g.drawLine(midx+1, y2-1, midx+1, midy+1);
            g.drawLine(midx+2, y2-1, midx+2, midy+1);
            g.drawLine(midx+3, y2-1, midx+3, midy+1);
            //draw scroll outline for candle body
            g.setColor(scrollColor);
            // Side lines at midx-4-i and midx+4+i, with top and bottom segments on either side of
            // the wick column, so the wick outline joins the body outline.
            for(int i=0;i<scrollThickness;i++){
                g.drawLine(midx-4-i,y2-2-i,midx-4-i,midy+2+i);
                g.drawLine(midx+4+i,y2-2-i,midx+4+i,midy+2+i);
                g.drawLine(midx-4-i,y2-2-i,midx-2-i,y2-2-i);
                g.drawLine(midx-4-i,midy+2+i,midx-2-i,midy+2+i);
                g.drawLine(midx+2+i,y2-2-i,midx+4+i,y2-2-i);
                g.drawLine(midx+2+i,midy+2+i,midx+4+i,midy+2+i);
            }

        }
    }

    /**
     * Same draw-then-frame steps as paintBarsRectangular, using candleBounds, which was just set
     * by paintCandles.
     */
    private void paintCandlesRectangular(Graphics g, Rectangle pRect) {
    
        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();

        paintCandles(g, pRect);

        int x = (int)candleBounds.getX();
        int y = (int)candleBounds.getY();
        g.setColor(background);
        g.drawRect(x-1,y-1,candleBounds.width+2,candleBounds.height+2);
        //draw scroll outline
        g.setColor(scrollColor);
        for(int i=0; i<scrollThickness;i++){
            g.drawRect(x-i-2,y-i-2,candleBounds.width+2*i+3,candleBounds.height+2*i+4);
        }
    }

    /**
     * Clears the panel, draws the marks with their band cleared (noOutline false), then frames
     * pointFigureBounds with a background gap and scrollThickness rectangles, as the other
     * rectangular painters do.
     */
    private void paintPointAndFigure(Graphics g, Rectangle pRect) {
    
        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();

        final int width = pRect.width;
        final int height = pRect.height;
        
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        
        paintPointAndFigureBars(g, pRect, false);

        int x = (int)pointFigureBounds.getX();
        int y = (int)pointFigureBounds.getY();
    
        g.setColor(background);
        g.drawRect(x-1,y-1,pointFigureBounds.width+2,pointFigureBounds.height+2);
        //draw scroll outline
        g.setColor(scrollColor);
        for(int i=0; i<scrollThickness;i++){
            g.drawRect(x-i-2,y-i-2,pointFigureBounds.width+2*i+3,pointFigureBounds.height+2*i+4);
        }        
    }
    
    /**
     * Only a "Bar Size" value of exactly "Large" selects bold marks. rightx is the centre, and
     * leftx = rightx+4 is both where the scroll line starts and the x used for the marks.
     */
    private void paintPointAndFigureBars(Graphics g, Rectangle pRect, boolean noOutline){
        
    	ChartSettings3 psettings = settings.getDrawing();
        PropertyContainer pointFigureOptions = settings.getChartModel().getViewSettings("Points And Figure");
        PropertyContainer drwOptions = psettings.getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color backgroundColor = (Color)drwOptions.getProperty("Background").getValue();
        Color xColor = (Color)pointFigureOptions.getProperty("X Color").getValue();
        String size = (String)pointFigureOptions.getProperty("Bar Size").getValue();
        boolean boldSize = false;

        if(size.equals("Large"))
            boldSize = true;

        final int width = pRect.width;
        final int height = pRect.height;
        
        final int y1 = 12;
        final int y3 = 48;
        int rightx = width >> 1;
        int leftx = rightx+4;

        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        
        // draw scroll bars
        g.setColor(scrollColor);
        // The scroll line steps left from centre+4, so it runs through the column where the marks
        // are drawn.
        for (int i=0; i<scrollThickness; i++)
           g.drawLine(leftx-i, 3, leftx-i, 57);
           
        //draw background
        if (!noOutline){
            // This band is y3-y1 = 36 rows (12 to 47). When noOutline is true it is skipped, and
            // the marks are drawn over the scroll line.
            g.setColor(backgroundColor);
            g.fillRect(0, y1, width, y3-y1);            
        }
        
        drawPointAndFigureMarks(g, xColor, rightx, y1, boldSize);
        
    }
    
    /**
     * Draws four X marks in a column at x = midx+4, starting at y1+4 and spaced marginy+space = 9
     * apart; with y1 = 12 the centres are 16, 25, 34 and 43, and y ends at 52. Each X has
     * diagonals reaching size pixels (3 bold, 2 thin) from its centre. The bounds cover exactly
     * the span the marks use.
     */
    private void drawPointAndFigureMarks(Graphics g, Color xColor, int midx, int y1, boolean boldSize){
        
        int marginx = 4;
        int marginy = 4;
        int space = 5;
        int x = midx+marginx;
        int y = y1+marginy;
        int size = boldSize ? 3 : 2;
                
         g.setColor(xColor);
        for (int i=0;i<4;i++){
 
            g.drawLine(x-size,y-size,x+size,y+size);
            g.drawLine(x-size,y+size,x+size,y-size);
            // Bold marks get four extra short strokes from the rows just above and below the
            // centre toward the diagonal ends, thickening the upper and lower arms.
            if (boldSize){
                g.drawLine(x,y-1,x+size-1,y-size);
                g.drawLine(x,y-1,x-size+1,y-size);
                g.drawLine(x,y+1,x+size-1,y+size);
                g.drawLine(x,y+1,x-size+1,y+size);
            }
           y += space+marginy;            
        }
        if (boldSize){
            // For bold marks the bounds are (x-3, 13, 7, 33), covering rows 13 to 46, from the top
            // of the first X (16-3) to the bottom of the last (43+3).
            pointFigureBounds.setBounds(x-3,y1+marginy-3,2*size+1,y-y1-2*marginy+1);
        }
        else{
            // For thin marks the bounds are (x-2, 14, 5, 31), covering rows 14 to 45, which is
            // each X's 2-pixel reach around centres 16 and 43.
            pointFigureBounds.setBounds(x-2,y1+marginy-2,2*size+1,y-y1-2*marginy-1);
        }
    }
    

    private void paintArea(Graphics g, Rectangle pRect) { 

        final int width = pRect.width;
        final int height = pRect.height;

        float startX = 10;
        // The curve's baseline sits a quarter of the height below y 12; a height of 60 gives 27.
        float startY = 12 + (height >> 2);

        Graphics2D graphics2d = (Graphics2D) g;
        // Pure stroke control keeps the sampled path from being nudged to pixel positions; it is
        // reset to the default at the end.
        graphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();
        g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        // Unlike the bar and candle painters, this scroll line steps right from the centre, to
        // columns width/2 + i.
        for (int i=0; i<scrollThickness; i++)
           g.drawLine((width >> 1)+i, 3, (width >> 1)+i, 57);

        // The original stroke is saved so it can be restored after the line is drawn with the
        // configured width.
        Stroke temp = graphics2d.getStroke();

        PropertyContainer areaOptions = settings.getChartModel().getViewSettings("Area");
        graphics2d.setPaint((Color)areaOptions.getProperty("Area Color").getValue());

        // A butt-capped, bevel-joined stroke whose width is taken from the Area view's "Line
        // Width" property.
        int width2 = (Integer)areaOptions.getProperty("Line Width").getValue();
        graphics2d.setStroke(new BasicStroke(width2, BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_BEVEL));

        // area and line share the same sampled points; area is later closed down to a baseline and
        // filled, while line stays open and is only stroked.
        GeneralPath area = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

        // Samples one full sine period across the panel width, every 6 pixels, with amplitude
        // height/5. For example, width 120 and height 60 give 20 samples, at most 12 pixels above
        // or below the baseline.
        for ( float x = 0; x < width; x += 6 ) { 
            float y = (float) (  height
                                * Math.sin(2.0 * x * Math.PI / width ) / 5 
                               );       
            if ( x == 0 ) {          
                area.moveTo( startX + x, startY + y );
                line.moveTo( startX + x, startY + y );
            } else {  
                area.lineTo( startX + x, startY + y );
                line.lineTo( startX + x, startY + y );
            }
        }
        // Closes the fill by running to startX + width and then back to startX at startY +
        // height/2 (27 + 30 = 57 for a height of 60), so the region under the curve gets filled.
        area.lineTo( startX + width, startY + (height / 2) );
        area.lineTo( startX, startY + (height / 2) );
        area.closePath();

        // The fill goes first so the stroked line is drawn on top of it.
        graphics2d.fill( area );

        graphics2d.setPaint((Color)areaOptions.getProperty("Area Color").getValue());

        graphics2d.draw( line );
        // Restores the saved stroke and then the stroke-control hint, so later drawing on this
        // Graphics keeps its previous settings.
        graphics2d.setStroke(temp);

        graphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
    }
    
    private void paintLines(Graphics g, Rectangle pRect) { 

        final int width = pRect.width;
        final int height = pRect.height;

        float startX = 10;
        // The baseline is 17 plus a quarter of the height, so a height of 60 gives 32, which is 5
        // pixels below the Area preview's baseline.
        float startY = 17; 

        Graphics2D graphics2d = (Graphics2D) g;
        graphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        Stroke temp = graphics2d.getStroke();

        PropertyContainer drwOptions = settings.getDrawing().getProperties();
        Color scrollColor = (Color)drwOptions.getProperty("Scroll").getValue();
        int scrollThickness = ((Integer)drwOptions.getProperty("Scroll Width").getValue()).intValue();
        Color background = (Color)drwOptions.getProperty("Background").getValue();
        g.setColor(background);
        g.fillRect(0, 0, width, height);

        // draw scroll bars
        g.setColor(scrollColor);
        // As in paintArea, the scroll line steps right from the centre.
        for (int i=0; i<scrollThickness; i++)
           g.drawLine((width >> 1)+i, 3, (width >> 1)+i, 57);

        PropertyContainer lineOptions = settings.getChartModel().getViewSettings("Lines");
        graphics2d.setPaint((Color)lineOptions.getProperty("Line Color").getValue());

        int lWidth = (Integer)lineOptions.getProperty("Line Width").getValue();
        String style = (String)lineOptions.getProperty("Line Style").getValue();

        // "Interrupted" draws a dashed line with dashes 3 widths long and gaps 1 width long, so a
        // width of 2 gives the pattern {6, 2}. Any other style draws a solid line.
        if(style.equals("Interrupted")){
             //dash length followed by gap length
             float[] dashes = {lWidth*3,lWidth};
            graphics2d.setStroke(new BasicStroke(lWidth, BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_BEVEL,lWidth,dashes,0));
        }else{
            graphics2d.setStroke(new BasicStroke(lWidth, BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
        }
        // Unlike paintArea, this path is only stroked and never closed or filled.
        GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

        // Sampling stops 10 pixels before the width, so with startX 10 the line ends at or before
        // the panel's right edge. The curve is the same sine as in paintArea: one period across
        // the width, amplitude height/5.
        for ( float x = 0; x < width - 10; x += 6 ) { 
            float y = (float)(  height
                    * Math.sin( 2.0 * x * Math.PI / width ) / 5
                   );    
          
            if ( x == 0 ) {          
                line.moveTo( startX + x,startY + (height >> 2) + y );
            } else {  
                line.lineTo( startX + x, startY + (height >> 2) + y );
            }
        }

        graphics2d.draw( line );
        // Restores the saved stroke and resets the stroke-control hint set at the start of this
        // method.
        graphics2d.setStroke(temp);
        graphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
    }
}
