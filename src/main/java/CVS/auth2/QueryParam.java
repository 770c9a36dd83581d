package CVS.auth2;

import java.util.Objects;

/// Ein Query-Parameter einer URL: Name und Wert.
///
class QueryParam
{
	/// Ein Query-Parameter einer URL: Name und Wert.
	///
	QueryParam (UrlWithParams owner, String name, String value)
	{
		Objects.requireNonNull (owner);

		this.name = name;
		this.value = value;
	}

	/// Der Name des Parameters.
	///
	public String getName (){
		return this.name;
	}

	/// Der Wert des Parameters.
	///
	public String getValue (){
		return this.value;
	}

	// -----------------------------------------------------------------
	// ----------------------------  Locals  ---------------------------
	// -----------------------------------------------------------------

	private final String name;

	private final String value;
}
