/*
 * Named link with a path that can carry a SourceProvider, which Param2.getSource reads in
 * preference to its own value; the shared NONE instance always returns a null data source.
 */
package CVS.K.algo;

public class ParamLink
{
	public static final ParamLink NONE = new NullParamLink();
	
	private String name;
	private String path;
	private SourceProvider dataSource;
	
	ParamLink() 
	{ }
	
	public ParamLink(String name, String path) 
	{
		this.name = name;
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public SourceProvider getDataSource() {
		return dataSource;
	}
	
	public void setDataSource(SourceProvider dataSource) {
		this.dataSource = dataSource;
	}
}
