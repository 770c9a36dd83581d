/*
 * Holds the header fields shared by every report type; each subclass's static parse method writes
 * them directly through the protected fields.
 */
package CVS.A.p.report;

import java.io.Serializable;

public class Observation implements Serializable {
    protected String identifier = "";
    protected char qualifier = (char) 0;
    protected char quality = (char) 0;
    protected int hour = 0;
    protected char kind = (char) 0;

    protected char version = (char) 0;
	protected char suffix = (char) 0;
    protected char subtype = (char) 0;

	protected String text = "";

	/**
	 * Returns the qualifier character; the identifier string is read through getIdentifier2.
	 */
	public char getIdentifier() { return qualifier; }
	public char getQuality() { return quality; }
	public int getHour() { return hour; }
	public char getKind() { return kind; }
	public char getVersion() { return version; }
	public char getSuffix() { return suffix; }
	public char getSubtype() { return subtype; }
    public String getIdentifier2() { return identifier; }

	/**
	 * Each parser calls this before any parseScaled call, because the qualifier is passed in to
	 * scale the values.
	 */
	protected void setQualifier(char qualifier) {this.qualifier=qualifier;}
}
