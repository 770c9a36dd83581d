/*
 * Joins list items into one string with a newline after each, so a non-empty result ends in "\n";
 * a null list gives "-" and an empty list gives "".
 */
package CVS.fix.codes;

import CVS.collections.ObjectList;

public class LineJoiner{

    public static String join(ObjectList listTmp){
        if (listTmp == null){
            return "-"; //just to avoid nullpointerexception
        }
        StringBuffer bufTmp = new StringBuffer();
        for (int iIter = 0; iIter < listTmp.size(); iIter++){
            bufTmp.append(listTmp.get(iIter));
            bufTmp.append("\n");
        }
        return bufTmp.toString();
    }

}
