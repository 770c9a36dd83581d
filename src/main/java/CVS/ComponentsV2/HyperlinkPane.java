package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Centered text that sends its command string to StringActionListeners when clicked.
 */
public class HyperlinkPane 	extends ComponentPanel
{
	private static final Color textColor = Color.BLACK;
    
    /** Text color used while the pressed flag is not set. */
    
    private static final Color highlightColor = new Color(5, 117, 185);
    
    /** Mouse handler in charge of tracking the hyperlink text component. */
    
    private HyperlinkMouseHandler mouseHandler;
    	
    /** Flag selecting the darker text color while set. */
    	
    private boolean pressed;
    	
    /** Flag moving the text by one pixel while set. */
    	
    private boolean hovered;
    
    /** Extra width, in pixels, added to the text width for this hyperlink pane. */
    	
    private int padding;
    	
    /** Command string sent to the listeners of this hyperlink. */
    	
    private String command;
    	
    /** Text drawn in the center of this component's surface. */
    	
    private String text;
    	
    /** Font used to display the text for this component. */
    	
    private Font font;
    	
    /** List of StringActionListener implementations being addressed when this hyperlink is clicked. */
    	
    private ObjectList listeners;
	
	/** Constructs a panel with empty text; only the callback command passed is managed. */
	
	public HyperlinkPane(String command)
	{this(command, "");}
	
	/** Constructs a panel with the given text. */
	
	public HyperlinkPane(String command, String text)
	{
		this.command = command;
		this.text = text;
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		listeners = new ObjectList();
		this.setOpaque(false);
		this.updateSize();
		mouseHandler = new HyperlinkMouseHandler(this);
		this.addMouseListener(mouseHandler);
		this.addMouseMotionListener(mouseHandler);
	}
	
	@Override
	public void dispose()
	{
		// Returns without releasing anything while canClose() reports true.
		if (this.canClose())
			return;
		listeners.release();
		this.removeMouseListener(mouseHandler);
		this.removeMouseMotionListener(mouseHandler);
		mouseHandler = null;
		super.dispose();
	}
	
	
	/** Sets the padding, in pixels, on the drawing area for this hyperlink. */
	 
	public void setPadding(int padX)
	{
		padding = padX;
		updateSize();
	}

    
    @Override
    public void setFont(Font font)
    {
    	super.setFont(font);
    	// The drawn font is always plain, while super keeps the font as given.
    	this.font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
    	this.updateSize();
    }

    

    	
    /** Sets the hyperlink text for the displayed text. */
    	
    public void setText(String text)
    {
    	this.text = text;
    	this.updateSize();
    }
    	
    /** Registers an action listener to be messaged when this hyperlink is clicked. */
    	
    public void addActionListener(StringActionListener listener)
    {listeners.add(listener);}
    	
    /** Fires the notification to all registered listeners for this panel. */
    	
    private void fireActions()
    {
    	for (int i = 0; i < listeners.size(); i++)
    	{
    		// Each listener runs in its own try, so one failure does not stop the rest.
    		try {
    			((StringActionListener) listeners.get(i)).actionPerformed(command);
    		}
    		catch (Throwable t) 
    		{ErrorReporter.report(t, this.getClass(), command + "Hypelink pane - action performed");}
    	}
    }
    	
    /** Draws the text centered on this text panel's surface. */
    	
    @Override
    protected void paintComponent(Graphics g)
    {
    	super.paintComponent(g);
    	if (text == null)
    		return;
    	try
    	{
    		int 	curX = 0, curY = 0, width = this.getWidth(), height = this.getHeight();
    		Color 	bCol = this.getForeground();
    		Color 	fCol = null;
    		// While hovered, the text shifts one pixel right and one pixel down.
    		if (this.hovered)
    			curX++;
    		if (this.hovered)
    			curY++;
    		// pressed selects black; otherwise the blue highlight color is used.
    		if (this.pressed)
    			fCol = textColor;
    		else fCol = highlightColor;
    		Font 		fnt = font;
    		FontMetrics	metr = getFontMetrics(fnt);
    		int 		tWidth = metr.stringWidth(text);
    		int 		tHeight = metr.getAscent();
    		// Horizontal centering: a width of 100 and text 60 wide give x = 20.
    		curX += (width - tWidth) / 2;
    		// Baseline: a height of 20 and an ascent of 12 give (20 + 12) / 2 - 1 = 15.
    		curY += (height + tHeight) / 2 - 1;
    		g.setFont(fnt);
    		g.setColor(fCol);
    		RenderingHintsCache rendering = RenderingHintsCache.getInstance();
    		Graphics2D g2 = (Graphics2D) g;
    		// The current hints are saved and restored after drawing, so later painting on this
    		// Graphics keeps them.
    		Map<?, ?> graphicsHints = rendering.getHints(g2);
			rendering.setHints(g2, rendering.getDesktopHints());
			g2.drawString(text, curX, curY);
			rendering.setHints(g2, graphicsHints);
    	}
    	catch (Throwable t) 
    	{ErrorReporter.report(t, this.getClass(),"Hyperlink text pane - paint");}
    }
    
    final void onPress()
    {
    	pressed = true;
    	this.repaint();
    }
    
    final void onRelease()
    {
    	pressed = false;
    	this.repaint();
    }
    
    final void onHoverEnter()
    {
    	hovered = true;
    	this.repaint();
    }
    
    final void onHoverExit()
    {
    	hovered = false;
    	this.repaint();
    }
    
    protected void onClick()
    {this.fireActions();}
    
    /** Updates the size for this component. */
    	
    private void updateSize()
    {
    	try
    	{
    		Font 		fnt = font;
    		// A null text or font leaves the size unchanged.
    		if (fnt == null || text == null)
    			return;
    		FontMetrics	metr = this.getFontMetrics(fnt);
    		// Padding widens only the width: text 50 wide with padding 10 gives 60. The height is
    		// the font line height.
    		this.moveBy(metr.stringWidth(text) + padding, metr.getHeight());
    	}
    	catch (Throwable t) 
    	{ErrorReporter.report(t, this.getClass(), "Hypelink pane - update size");}
    }
    	
}
