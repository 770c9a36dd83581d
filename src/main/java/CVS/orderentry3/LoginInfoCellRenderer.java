/*
 * Paints one list entry per trading account login: a feed logo, followed by a vertically centred
 * block of text lines. The logo is in colour while the account's session is connected and in
 * grayscale otherwise. The text describes the login, the server address, the connection state and
 * the shared order book subscription. getListCellRendererComponent only records the value and the
 * list's colours; paintComponent then looks up the live session state and draws everything itself.
 * Logos and their grayscale versions are kept in static per-feed caches shared by every renderer
 * instance.
 */
package CVS.orderentry3;

import CVS.IconLoader;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.Pair2;
import CVS.order.ConnectionState;
import CVS.order.EntitlementType;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.ReconnectController;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class LoginInfoCellRenderer
    extends DefaultListCellRenderer
{
   private Rectangle bounds = new Rectangle();
   private Pair2 value;
   private boolean selected;
   /**
    * Feed logo per FeedSource, shared by all renderers; only icons that loaded are stored, so a
    * missing one is tried again on later paints.
    */
   private static CVS.collections.NullSafeHashtable logoCache = new CVS.collections.NullSafeHashtable();
   /**
    * Grayscale versions of the logos, keyed by feed, used while the session is not connected.
    */
   private static NullSafeHashtable fallbackIconCache = new CVS.collections.NullSafeHashtable();
   /**
    * List colours captured when the cell is configured, so paintComponent can pick normal or
    * selection colours without the list.
    */
   private Color foreground;
   private Color selectionForeground;
   private Color background;
   private Color selectionBackground;

   @Override
   public Component getListCellRendererComponent( JList list, Object value, int index, boolean selected, boolean hasFocus )
   {
      // An empty string goes to the superclass so the default label paints no text of its own; all
      // text comes from paintComponent.
      super.getListCellRendererComponent( list, "", index, selected, hasFocus );
      this.selected = selected;
      foreground = list.getForeground();
      selectionForeground = list.getSelectionForeground();
      background = list.getBackground();
      selectionBackground = list.getSelectionBackground();
      // A Pair2 is used as is, a bare AccountSettings is wrapped with a null second element, and
      // anything else clears the value.
      if( value instanceof Pair2 )
      {
         this.value = (Pair2)value;
      }
      else
      {
         if( value instanceof AccountSettings )
         {
            this.value = new Pair2( (AccountSettings)value, null );
         }
         else
         {
            this.value = null;
         }
      }
      return this;
   }

   @Override
   public void paintComponent( Graphics graphics )
   {
      super.paintComponent( graphics );
      try
      {
         
         // Only the key of the pair, the account settings, drives the painting.
         AccountSettings settings = (AccountSettings)this.value.getKey();
         if( settings == null )
         {
            return;
         }
         OrderEntryAPI api = CVS.orderentry.OrderEntryAPI.getInstance();
         TradingSession session = api != null ? api.getBookState( settings ) : null;
         // With no API instance or no session for this account, the entry is drawn as
         // disconnected.
         ConnectionState connectionState = session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED;

         Color bg = this.selected ? this.selectionBackground : this.background;
         Color fg = this.selected ? this.selectionForeground : this.foreground;
         if( connectionState != ConnectionState.CONNECTED )
         {
            // Any state other than connected dims the text by blending gray with the current
            // background.
            fg = CVS.util.ColorUtil.blend( bg, Color.GRAY, false );
         }

         graphics.setColor( fg );
         graphics.setFont( CVS.ComponentsV2.FontFactory.getDefaultFontByStyle( CVS.ComponentsV2.FontStyle.STYLE_PLAIN ) );

         int pad = 10;
         int x = pad;

         try
         {
            // A missing icon throws inside this block and is ignored, leaving x at pad so the text
            // starts further left.
            ImageIcon icon = connectionState == ConnectionState.CONNECTED ? getLogoIcon( settings.getMode() ) : getFallbackIcon( settings.getMode() );
            // The shift binds after the subtraction, so this centres the icon vertically: row
            // height 40 and icon height 24 give y = 8.
            int iconY = getHeight() - icon.getIconHeight() >> 1;
            graphics.drawImage( icon.getImage(), x, iconY, null );
            x += icon.getIconWidth();
         }
         catch( Throwable ex )
         {
         }

         int textX = x + pad;

         String username = settings.getString( AccountSettings.usernameKey ) != null ? settings.getString( AccountSettings.usernameKey ) : "";
         String firmId = settings.getString( AccountSettings.firmKey ) != null ? settings.getString( AccountSettings.firmKey ) : "";
         ObjectList lines = new CVS.collections.ObjectList();
         // The first lines depend on the feed: TT, OAK and CQG show the username as SenderCompID;
         // other feeds show the username and, except for RTH, the firm ID.
         if( ( settings.getMode() == CVS.order.FeedSource.TT ) || ( settings.getMode() == CVS.order.FeedSource.OAK ) )
         {
            lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "SenderCompID" ) + ": " + username );
         }
         else if( settings.getMode() == CVS.order.FeedSource.CQG )
         {
            lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "SenderCompID" ) + ": " + username );
         }
         else
         {
            lines.add( CVS.i18n.Messages.getMessage( "General", "id_settings_username" ) + ": " + username );
            if( settings.getMode() != CVS.order.FeedSource.RTH )
            {
               lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "Firm ID" ) + ": " + firmId );
            }
         }
         // RTH gets no server line. CQG and OAK show demo or live from the demo flag. Other feeds
         // show the alternate host and port when a session exists and is not on the primary,
         // otherwise the primary host and port.
         if( settings.getMode() != CVS.order.FeedSource.RTH )
         {
            if( ( settings.getMode() == CVS.order.FeedSource.CQG ) || ( settings.getMode() == CVS.order.FeedSource.OAK ) )
            {
               lines.add( settings.getBoolean( AccountSettings.demoKey ) ? "Demo Server" : "Live Server" );
            }
            else if( ( connectionState != ConnectionState.DISCONNECTED )
                   && ( !ReconnectController.getInstance().isConnectedToPrimary( settings ) ) )
            {
               lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "IP/DNS Address" ) + ": " + settings.getString( AccountSettings.altHostKey ) + ":" + settings.getString( AccountSettings.altPortKey ) );
            }
            else
            {
               lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "IP/DNS Address" ) + ": " + settings.getString( AccountSettings.hostKey ) + ":" + settings.getString( AccountSettings.portKey ) );
            }
         }
         // The connection-state text always follows. The shared order book line is appended last,
         // and only for feeds the manager supports; the dot placement below relies on this order.
         lines.add( OrderTextFormatter.describeConnectionState( connectionState ) );

         CVS.orderentry.SharedOrderBookManager sobManager = CVS.orderentry.SharedOrderBookManager.getInstance();
         boolean supported = sobManager.supports( settings.getMode() );
         if( ( supported )
             && ( sobManager.isStarted( settings ) ) )
         {
            lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "Subscribed to SOB (Shared Order Book)" ) );
         }
         else if( ( supported ) )
         {
            lines.add( CVS.i18n.Messages.getMessage( "OrderEntry", "Unsubscribed from SOB (Shared Order Book)" ) );
         }

         // A CQG quotes-only connection replaces every line with just the username and the word
         // Quotes.
         if( ( settings.getMode() == CVS.order.FeedSource.CQG )
             && ( settings.getConnectionType() == EntitlementType.QUOTES ) )
         {
            lines.clear();
            lines.add( CVS.i18n.Messages.getMessage( "General", "id_settings_username" ) + ": " + username );
            lines.add( "Quotes" );
         }

         FontMetrics fontMetrics = graphics.getFontMetrics();
         // Baseline of the first line, so the whole block is centred: row height 60, three lines
         // of 15 pixels and ascent 12 give (60 - 45) >> 1 = 7, plus 12 = 19.
         int baseY = ( getHeight() - lines.size() * fontMetrics.getHeight() >> 1 ) + fontMetrics.getAscent();
         int dotX = 0;
         int dotY = 0;
         int lastIndex = lines.size() - 1;
         for ( int idx = 0; idx < lines.size(); idx++ )
         {
            String line = (String)lines.get( idx );
            // The connection-state line is second to last when the order book line follows,
            // otherwise last. A green, red or yellow dot is drawn before its text, and the point
            // after its text is remembered for the order book dot.
            if( ( ( supported ) && ( idx == lastIndex - 1 ) ) || ( ( !supported ) && ( idx == lastIndex ) ) )
            {
               ImageIcon icon = IconLoader.loadIcon( connectionState == ConnectionState.CONNECTED ? "green_dot" : connectionState == ConnectionState.DISCONNECTED ? "red_dot" : "yellow_dot" );
               // For fonts larger than 15 the dot is lowered by a third of the font size so it
               // sits nearer the middle of the text.
               graphics.drawImage( icon.getImage(), textX, baseY - fontMetrics.getAscent() + ( fontMetrics.getFont().getSize() > 15 ? fontMetrics.getFont().getSize() / 3 : 0 ), null );
               textX += icon.getIconWidth() + 5;
               // The order book dot goes after this line's text, plus pad and 5 more pixels of
               // gap.
               dotX = textX + fontMetrics.stringWidth( line ) + pad + 5;
               dotY = baseY;
            }
            // The order book line is drawn on the same baseline as the state line, to the right of
            // its own green or red dot, so the last two lines share one row.
            if( ( supported )
                && ( idx == lastIndex ) )
            {
               ImageIcon icon = IconLoader.loadIcon( sobManager.isStarted( settings ) ? "green_dot" : "red_dot" );
               graphics.drawImage( icon.getImage(), dotX, dotY - fontMetrics.getAscent() + ( fontMetrics.getFont().getSize() > 15 ? fontMetrics.getFont().getSize() / 3 : 0 ), null );
               textX = dotX + icon.getIconWidth() + 5;
               baseY = dotY;
            }
            drawText( graphics, line, textX, baseY );

            baseY += fontMetrics.getHeight();
         }
      }
      catch( Exception ex )
      {
         // Any painting failure is reported instead of escaping the paint call.
         ErrorReporter.report( ex, getClass(), "LoginInfoListCellRenderer.paintComponent()" );
      }
   }

   private void drawText( Graphics graphics, String text, int x, int y )
   {
      if( text == null )
      {
         return;
      }
      Graphics2D g2 = (Graphics2D)graphics;

      RenderingHintsCache cache = RenderingHintsCache.getInstance();
      // The current hints are saved, desktop hints are applied for this one string, and the saved
      // hints are then restored so later painting on the same Graphics is unaffected.
      Map hints = cache.getHints( g2 );
      cache.setHints( g2, cache.getDesktopHints() );
      g2.drawString( text, x, y );
      cache.setHints( g2, hints );
   }

   private static ImageIcon getLogoIcon( CVS.order.FeedSource feed )
   {
      // No feed means no logo.
      if( feed == null )
      {
         return null;
      }

      ImageIcon icon = getCachedLogo( feed );
      if( icon != null )
      {
         return icon;
      }

      // QOR uses a fixed named icon, and other feeds build a path from the codec's logo name. Load
      // failures are swallowed and yield null.
      try
      {
         if( CVS.order.FeedSource.QOR.equals( feed ) )
         {
            icon = loadQorLogo( feed );
         }
         else
         {
            icon = loadLogo( feed );
         }
      }
      catch( Exception ex )
      {
      }
      return icon;
   }

   private static ImageIcon getCachedLogo( CVS.order.FeedSource feed )
   {
      if( logoCache == null )
      {
         return null;
      }
      return (ImageIcon)logoCache.get( feed );
   }

   private static ImageIcon loadQorLogo( CVS.order.FeedSource feed )
   {
      ImageIcon icon = IconLoader.loadIcon( "oe qor large" );
      if( ( icon != null ) && ( logoCache != null ) )
      {
         logoCache.put( feed, icon );
      }
      return icon;
   }

   private static ImageIcon loadLogo( CVS.order.FeedSource feed )
   {
      ImageIcon icon = IconLoader.loadIcon( "order_entry/logo/" + CVS.order.text.OeDefaults.BuySellCodec.toLogoName( feed ) + ".png" );
      if( ( icon != null ) && ( logoCache != null ) )
      {
         logoCache.put( feed, icon );
      }
      return icon;
   }

   /**
    * Returns the cached grayscale logo, or converts the coloured logo and caches the result. Any
    * failure, including a missing logo, returns null and caches nothing.
    */
   private static ImageIcon getFallbackIcon( CVS.order.FeedSource feed )
   {
      ImageIcon icon = (ImageIcon)fallbackIconCache.get( feed );
      if( icon != null )
      {
         return icon;
      }

      try
      {
         ImageIcon grayIcon = CVS.util.ImageTools.toGrayscaleIcon( getLogoIcon( feed ) );
         fallbackIconCache.put( feed, grayIcon );
         return grayIcon;
      }
      catch( Throwable ex )
      {
      }
      return null;
   }
}
