/*
 * A math node that shows a single operand between two vertical bars, as in |x|. The constructor
 * adds the only child, a placeholder captioned "<Expression>". layout sizes the node from the
 * operand plus bars and padding, position centres the operand, and paint draws the bars. The node
 * serializes as the operator keyword with the operand in parentheses, and text insertion goes to
 * the operand.
 */
package CVS.autocomplete;

import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class AbsoluteValue extends BoxNode
{
   public AbsoluteValue( MathContext parent, FontMetricsProvider provider, HighlightBox box )
   {
      super(parent, provider, box);
      // getOperand reads child 0, so this child must be added before any other call.
      addChild(new BoxNode(parent, provider, box));
      getOperand().setCaption( "<Expression>");
   }

   /**
    * Identifies this node in its string form
    */
   @Override
   public String getOperatorName()
   {
      return MathSymbol.ABSOLUTE.getKeyword();
   }

   public BoxNode getOperand()
   {
      return (BoxNode)getChild(0);
   }

   @Override
   public void paint( Graphics g )
   {
      // The base is painted first so the bars draw over it. The stroke is saved here and restored
      // after the bars, so the 1-pixel stroke does not carry over to later painting on this
      // Graphics.
      super.paint( g );
      g.setColor( getColor() );

      Graphics2D g2d = (Graphics2D)g;
      Stroke stroke = g2d.getStroke();
      g2d.setStroke(new BasicStroke(1.0f));

      // Each bar spans the full height, one bar width in from an edge. With x = 0, width 36 and
      // bar width 1, the lines fall at x = 1 and x = 35.
      g.drawLine(getX() + getBarWidth(), getY(), getX() + getBarWidth(), getY() + getHeight());
      g.drawLine( getX() + getWidth() - getBarWidth(), getY(), getX() + getWidth() - getBarWidth(), getY() + getHeight());
      g2d.setStroke(stroke);
   }


   @Override
   public void layout( Graphics g )
   {
      layoutChildren( g );

      // Width is four bar widths plus 2 plus the operand width: an operand 30 wide gives 36.
      // Height is the operand height plus padding above and below.
      setSize( getBarWidth() + 1 + getBarWidth() + getOperand().getWidth() + getBarWidth() + 1 + getBarWidth(), getPadding() + getOperand().getHeight() + getPadding() );
   }

   @Override
   public void position( Graphics g )
   {
      int dx = getWidth() - getOperand().getWidth();
      // With width 36 and an operand 30 wide, dx is 6 >> 1 = 3. An odd difference rounds down.
      dx >>= 1; // Center horizontally

      int dy = getHeight() - getOperand().getHeight();
      dy >>= 1; // Center vertically

      getOperand().setLocation( getX() + dx, getY() + dy );

      positionChildren( g );
   }

   /**
    * Sets the highlighted state
    * @param selected True, if the node is selected, otherwise false
    */
   @Override
   public void setSelected( boolean selected )
   {
      // Only a true value reaches the operand; false leaves it unchanged.
      if(selected) getOperand().setSelected(selected);
   }

   /**
    * Converts this node to a string expression
    */
   @Override
   public String toExpressionString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append( getOperatorName() );
      sb.append( "(" );
      sb.append( getOperand().toExpressionString() );
      sb.append( ")" );
      return sb.toString();
   }

   /**
    * Passes the text on to the operand
    * @param text Text to insert
    */
   @Override
   public boolean insertText(String text)
   {
      try
      {
         return getOperand().insertText( text );
      }
      catch( Throwable t )
      {
         ErrorReporter.report( t, getClass() );
         return false;
      }
   }

   @Override
   public int getBaseline()
   {
      int h = getDefaultSize().height;

      for( int i = 0; i < size(); i++ )
      {
         MathNode node = (MathNode)getChild( i );
         if( node.getBaseline() > h )
         {
            // With default height 10, a child baseline of 14 and padding 2, h becomes 16 and 18 is
            // returned.
            h = node.getBaseline() + getPadding();
         }
      }

      return h + getPadding();
   }

      public int getBarWidth()
   {
      return 1;
   }
}
