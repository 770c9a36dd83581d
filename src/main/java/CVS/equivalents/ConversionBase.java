/*
 * Holds a type character plus ratio, offset and scale that subclasses read when converting;
 * setType and setCategory both write type.
 */
package CVS.equivalents;

abstract class ConversionBase
{
	char type;
	double ratio;
	double offset;
	double scale;
	
	public void setType(char v)
	{
		this.type = v;
	}
	
	public void setRatioOffset(double r, double o)
	{
		this.ratio = r;
		this.offset = o;
	}
	
	public void setScale(double s)
	{
		this.scale = s;
	}
	
	public void setCategory(char c)
	{
		this.type = c;
	}
}
