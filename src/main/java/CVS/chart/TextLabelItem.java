package CVS.chart;

import java.awt.Component;

/**
 * TextLabelItem is an overlay that shows a single text label.
 */
class TextLabelItem extends InfoOverlay
{
    private String text = null;

    /**
     * Constructor for the object.
     *
     * @param parent component parent component
     */
    public TextLabelItem( final Component parent )
    {
        super( parent);
    }

    /**
     * Release
     */
    @Override
	public void release()
    {
        if (isReleased2()) return;

        super.release();
    }

    public void setText(String text){
    	this.text = text;
    	// The text is stored before refreshing, so the refresh lays out the new value.
    	refresh();
    }

	/**
     * Lays out the label with the current text.
     */
	@Override
    protected void addItems()
    {
    	// refresh clears the previous items first; a null text is passed on unchanged.
    	addText(text);
    }
}
