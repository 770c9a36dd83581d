/*
 * Holds one entry's ID, English text, translation and details, with a timestamp for the entry and
 * one for its translation; toString lists all six fields.
 */
package CVS.i18n;

class EntryData
{
  String idText;
  String engText;
  String lngText;
  String detailsText;
  long timestamp;
  private long lngTimestamp;


  public long getLngTimestamp()
  {
    return lngTimestamp;
  }


  public void setLngTimestamp(long lngTimestamp)
  {
    this.lngTimestamp = lngTimestamp;
  }

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Entry{" +
			"idStr='" + idText + '\'' +
			", engStr='" + engText + '\'' +
			", lngStr='" + lngText + '\'' +
			", detailsStr='" + detailsText + '\'' +
			", timestamp=" + timestamp +
			", lngTimestamp=" + lngTimestamp +
			'}';
	}
}
