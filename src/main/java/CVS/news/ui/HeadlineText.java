/*
 * Static helpers for headline text. Two of them rewrite HTML headlines: one adjusts the first
 * font-size value and the first margin value, and the other pulls out the first text run as a
 * title. Two more show warning or info message windows on the Swing event thread. Text that does
 * not start with <html> passes through unchanged, and any failure is reported while the input is
 * returned as it was.
 */
package CVS.news.ui;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

/**
 * Utilities class for headline text.
 */
class HeadlineText
{
	private HeadlineText()
	{
		// Utility class - no instances
	}

	public static String applyFontSizeFromSettings(final String       headlineText,
	                                               final PrintSettings settings)
	{
		return applyFontSize(headlineText, settings.getInt ( "font size" ));
	}

	public static String applyFontSize(final String headlineText, final int fontSize)
	{
		String result = headlineText;

		try
		{
			if ( headlineText.startsWith ( "<html>" ) ) // Plain text requires no processing.
			{
				// built-in fontsize patch for plain HTML text
				if ( headlineText.contains ( "font-size:" ) )
				{
					// Only the first font-size is rewritten. For 'font-size:12px' with size 16,
					// the text through the colon is kept, 16 is appended, and the text from 'px'
					// onward follows, giving 'font-size:16px'.
					final int pos = headlineText.indexOf    ( "font-size:"       );
					final int end = headlineText.indexOf    ( "px", pos + 10 );
					if ( end > 0 )
					{
						final StringBuilder builder = StringBuilderPool.borrow ();
						builder.append(headlineText.substring(0, pos + 10));
						builder.append(fontSize);
						builder.append ( headlineText.substring (    end ) );
						result = builder.toString ();
						StringBuilderPool.recycle  ( builder );
					}
				}

				// built-in headline margin patch for plain HTML text
				if ( result.contains ( "margin:" ) )
				{
					// Only the first margin's value, up to the next semicolon, is replaced, so
					// 'margin:4px 2px;' becomes 'margin:0px 0px 1px;'.
					final int oldMarginPos = result.indexOf ( "margin:", 0          );
					final int semicon      = result.indexOf ( ";", oldMarginPos + 7 );

					if ( semicon > 0 )
					{
						final StringBuilder builder = StringBuilderPool.borrow ();
						builder.append ( result.substring ( 0, oldMarginPos + 7 ) );
						builder.append ( "0px 0px 1px" );
						builder.append ( result.substring ( semicon ) );
						result = builder.toString ();
						StringBuilderPool.recycle  ( builder );
					}
				}

			}
		} catch ( final Throwable e )
		{
			ErrorReporter.report ( e, HeadlineText.class, "News: patch headline text");
		}
		return result;
	}
	

	public static String extractTitle(final String html)
	{
		String result = html;

		try
		{			
			if ( html.startsWith ( "<html>" ) ) // Plain text requires no processing.
			{
				// Keeps the text before the first closing tag, then the text after its last '>',
				// so '<html><b>Top story</b>' yields 'Top story'. With no '</', substring receives
				// -1 and throws, and the whole html is returned.
				final String title = html.substring (       0,  html.indexOf ( "</" ) );
				result            = title.substring ( title.lastIndexOf  ( '>' ) + 1 ).trim ();
			}
		} catch ( final Throwable e )
		{
			ErrorReporter.report ( e, HeadlineText.class, "News: title from headline" );
		}
		return result;
	}

	static void showWarning(final String text)
	{
		// When called off the event thread, the method schedules itself there and returns at once,
		// so the dialog is only ever built on that thread.
		if ( !SwingUtils.isOnEventThread() )
		{
			SwingUtils.invokeNowOrLater(() -> showWarning(text));
			return;
		}
		
		final MessageWindow dialog = new MessageWindow ( text, MessageWindow.warningLevel );

		dialog.buildTitledContent( CVSApplication.getInstance ().getActiveWindow2 (),
		          Messages.getMessage    ( "General", "Warning" ), true);
		dialog.display();
	}

	static void showInfo(final String text)
	{
		if ( !SwingUtils.isOnEventThread() )
		{
			SwingUtils.invokeNowOrLater(() -> showInfo(text));
			return;
		}

		final MessageWindow dialog = new MessageWindow ( text, MessageWindow.infoLevel );

		dialog.buildContent ( CVSApplication.getInstance ().getActiveWindow2 (), true);
		dialog.display();
	}
}
