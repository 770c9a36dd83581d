package CVS.auth2;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/// Zerlegt eine URL in die Basisadresse und ihre Query-Parameter.
///
class UrlWithParams extends GuardedTask
{
	/// Zerlegt eine URL in die Basisadresse und ihre Query-Parameter.
	///
	public UrlWithParams (String text, PrefixedLogger logger)
	{
		// Created before parsing, so params is never null even when parsing fails.
		this.params = new Vector (0);
		
		try
		{
			int pos = text.indexOf ('?');
			if (pos < 0)
			{
				this.url = new URL (text);
			}

			else
			{
				String t = text.substring (0, pos);
				this.url = new URL (t);

				t = text.substring (pos+1);
				while ((pos = t.indexOf ('&')) >= 0)
				{
					String s = t.substring (0, pos);
					QueryParam qp = parseParam (s);

					this.params.addElement (qp);
					t = t.substring (pos+1);
				}

				// parseParam returns null for a segment without '=', so the vector can hold null
				// elements.
				QueryParam qp = parseParam (t);
				this.params.addElement (qp);
			}
		}
		
		catch (Throwable th) 
		{
			// On failure url stays null and params keeps the pairs parsed so far.
			logger.logError ("URL - parse: " + text, th);
		}
	}
	
	/// Leert die Parameterliste.
	///
	@Override
	public void onExecute ()
	{
		this.params.removeAllElements ();
		
		super.onExecute ();
	}

	/// Die URL ohne Query-Parameter.
	///
	public URL getUrl (){
		return url;
	}
	
	/// Gibt eine Iteration über alle Parameter der URL zurück.
	///
	public Iterator getParamIterator (){
		return this.params.iterator ();
	}
	
	/// Zerlegt ein Parameter in Name und Wert.
	///
	private QueryParam parseParam (String text){
		
		QueryParam result = null;

		int pos = text.indexOf ('=');
		if (pos < 0)
			return result;
		
		String name;
		String value;

		name = text.substring (0, pos);
		// Split at the first '=': "a=b=c" gives name "a" and value "b=c". Nothing is URL-decoded.
		value = text.substring (pos+1);

		result = new QueryParam (this, name, value);
		return result;
	}
	
	// -----------------------------------------------------------------
	// ----------------------------  Locals  ---------------------------
	// -----------------------------------------------------------------
	
	/// Die URL
	///
	private URL url;
	
	/// Parameterliste
	///
	private Vector params;
}
