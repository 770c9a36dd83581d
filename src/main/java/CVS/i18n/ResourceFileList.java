/*
 * Holds the resource base names read from I18N.xml, which the search dialog iterates to find the
 * files to scan; the constructor argument is only null-checked.
 */
package CVS.i18n;

import CVS.collections.ObjectList;

import java.util.Objects;

class ResourceFileList
{
	private ObjectList files;

	public ResourceFileList( SearchEntryDialog resourceFiles )
	{
		Objects.requireNonNull( resourceFiles );

		files = new ObjectList();
	}

	public void addFile( String resourceName )
	{
		files.add( resourceName );
	}

	public ObjectList getFiles()
	{
		return files;
	}
}
