package CVS.oe.scenario;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists the classes of a package by scanning its directories on the context class path.
 */
public class ClassFinder {
    /**
     Finds all classes in the provided package name
     @param packageName the name of the package where classes
     should be searched for
     @return an array of Class objects describing the classes
     @exception IOException I/O exception raised while looking up the package resources
     @exception ClassNotFoundException if a found class file cannot be loaded
     */
    public static Class[] findClasses(String packageName) throws IOException, ClassNotFoundException
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        assert loader != null;
        // Resource names use '/' separators; for example "a.b.c" becomes "a/b/c".
        String path = packageName.replace('.', '/');
        // Ask for all resources for the path
        Enumeration resources = loader.getResources(path);
        List<File> dirs = new ArrayList<File>();
        while ( resources.hasMoreElements() ) {
            URL resource = (URL) resources.nextElement();
            // Only the decoded file part of each URL is kept. A path that is not an existing directory
            // yields no classes later on.
            dirs.add( new File( URLDecoder.decode( resource.getFile().replace("+", "%2B"), "UTF-8" ) ) );
        }
        ArrayList classes = new ArrayList();
        for (File directory : dirs) {
            classes.addAll(findClassesInDirectory(directory, packageName));
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     Finds all classes in the provided directory
     @param directory the directory where to search the classes for
     @param packageName the name of the package corresponding to the provided directory
     @return a list of Class object
     */
    public static List findClassesInDirectory(File directory, String packageName) throws ClassNotFoundException
    {
        List classes = new ArrayList();
        // A missing directory gives an empty list rather than an exception.
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectory names become package segments, so they must not contain a dot.
                assert !file.getName().contains(".");
                // Recursion means classes of subpackages are included too.
                classes.addAll( findClassesInDirectory( file, packageName + "." + file.getName() ) );
            }
            else if (file.getName().endsWith(".class")) {
                // Strips the 6-character ".class" suffix; for example "Foo.class" under "a.b"
                // loads "a.b.Foo". Class.forName also initializes the class.
                classes.add( java.lang.Class.forName(packageName + "." + file.getName().substring(0, file.getName().length() - 6) ) );
            }
        }
        return classes;
    } 
}
