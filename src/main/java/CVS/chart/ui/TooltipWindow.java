/*
 * A small undecorated window that shows tooltip text one line at a time. setLines splits the text
 * on newlines, then sizes the window to the widest line plus 6 px and to the line count times the
 * font height plus 2. paintLines fills the background, draws a border and draws the lines: lines
 * containing "Buy" in blue, "Sell" in red, and the rest in black. Both methods lock the line list,
 * so painting never sees it half rebuilt. close runs only once, releasing the list and disposing
 * the content panel.
 */
package CVS.chart.ui;

import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class TooltipWindow extends JWindow
{
	private ObjectList lines;
	
	private boolean closed = false;
	
	private Color backgroundColor;
	
	private TooltipContent contentPanel;
	
	public TooltipWindow()
	{
		this.setBounds( 0, 0, 300, 150 );
		
		this.backgroundColor = new Color( 242, 231, 191 );
		
		this.contentPanel = new TooltipContent( this );
		
		this.lines = new ObjectList();
		
		this.setFont( new JLabel().getFont() );
		
		this.setContentPane( contentPanel );
	}
	
	public void close()
	{		
		if( closed == true ){ return; }
		
		lines.release();
		
		closed = true;
		
		this.contentPanel.dispose();
	}
	
	void paintLines( Graphics g )
	{
		Graphics2D g2D = (Graphics2D)g;		
		
		g.setFont( this.getFont() );
				
		g2D.setColor( backgroundColor );
		
		g2D.fillRect( 0, 0, this.getWidth(), this.getHeight() );
		
		g2D.setColor( Color.BLACK );
		
		g2D.drawRect( 0, 0, this.getWidth() - 1, this.getHeight() - 1 );
		
		FontMetrics metrics = g.getFontMetrics();
		
		synchronized( lines )
		{
			for( int index = 0; index < lines.size(); index++ )
			{
				String line = (String)lines.get( index );
				
				// "Buy" is tested first, so a line containing both words is drawn blue.
				if( line.contains( "Buy" ) )
				{
					g2D.setColor( Color.BLUE );
				}
				else if( line.contains( "Sell" ) )
				{
					g2D.setColor( Color.RED );
				}
				else
				{
					g2D.setColor( Color.BLACK );
				}
				
				g2D.drawString( line, 3, ( index * metrics.getHeight() ) + 1 + metrics.getAscent() );
			}
		}		
	}
	
	public void setLines( String text )
	{
		synchronized( lines )
		{
			lines.clear();
			
			if( text != null )
			{
				// Null or whitespace-only text leaves no lines, so the window shrinks to 6 by 2
				// px.
				if( text.trim().length() > 0 )
				{
					// StringTokenizer skips empty tokens, so blank lines in the text are dropped
					// rather than kept as empty rows.
					StringTokenizer tokens = new StringTokenizer( text, "\n" );
				
					while( tokens.hasMoreTokens() )
					{
						String nextToken = tokens.nextToken();
					
						lines.add( nextToken );
					}
				}
			}
		}
		
		int width = 0;
		
		FontMetrics metrics = this.getFontMetrics( this.getFont() );
		
		for( Object object : lines )
		{
			String line = (String)object;
			
			int lineWidth = metrics.stringWidth( line );
			
			if( lineWidth > width ) width = lineWidth;
		}
				
		width = width + 6;
		
		int height = ( metrics.getHeight() * lines.size() ) + 2;
		
		contentPanel.setContentSize( width, height );
		
		this.setSize( width, height );
		
		this.invalidate();
		
		this.validate();
		
		this.validateTree();
		
		this.repaint();
	}
	
	public void setVisible( boolean visible )
	{		
		// Returns early when the state is already the requested one, so the superclass call runs
		// only on a real change.
		if( isVisible() == visible ) return;
		
		super.setVisible( visible );
	}
}
