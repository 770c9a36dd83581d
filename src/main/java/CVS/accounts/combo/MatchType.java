package CVS.accounts.combo;

import CVS.orderentry2.AccountDescription;

/**
 * Match quality of search text against an account; a higher code is a better match, NOT_FOUND is
 * -1.
 */
public enum MatchType {
    ID_EQUALS(9), // account id exact match
    ID_STARTS_WITH(8), // account id starts with
    ID_CONTAINS(7), // account id contains
    NAME_EQUALS(6), // account name exact match
    NAME_STARTS_WITH(5), // account name starts with
    NAME_CONTAINS(4), // account name contains
    REPR_EQUALS(3), // account representative string exact match
    REPR_STARTS_WITH(2), // account representative string starts with
    REPR_CONTAINS(1), // account representative string contains
    NOT_FOUND(-1); // not found
    
    private int code = -1;
    
    private MatchType(int code){
	    this.code = code;
    }
    
    public int getCode(){
	    return this.code;
    }
    
    /**
     * Tries id, then name, then toString, returning the first hit; in each, exact beats prefix
     * beats substring. Example: text "ab", id "XAB", name "AB" gives ID_CONTAINS, not NAME_EQUALS.
     */
    public static MatchType match(AccountDescription account, String text){
	    // A null account or text never matches.
	    if(account == null || text == null){
		    return NOT_FOUND;
	    }
	    
	    // Any exception while reading the account yields NOT_FOUND. Empty text matches any
	    // non-null id as ID_STARTS_WITH, or ID_EQUALS if the id is empty.
	    try{
		    // The case is ignored.
		    text = text.toUpperCase();
		    String id = account.getId();
		    String name = null;
		    String repr = null;
		    
		    if(id != null){
			    id = id.toUpperCase();
			    if(id.equals(text)){
				    return ID_EQUALS;
			    }
			    else if(id.startsWith(text)){
				    return ID_STARTS_WITH;
			    }
			    else if(id.indexOf(text) >= 0){
				    return ID_CONTAINS;
			    }
		    }
		    
		    name = account.getName();
		    if(name != null){
			    name = name.toUpperCase();
			    if(name.equals(text)){
				    return NAME_EQUALS;
			    }
			    else if(name.startsWith(text)){
				    return NAME_STARTS_WITH;
			    }
			    else if(name.indexOf(text) >= 0){
				    return NAME_CONTAINS;
			    }
		    }
		    
		    repr = account.toString();
		    if(repr != null){
			    repr = repr.toUpperCase();
			    if(repr.equals(text)){
				    return REPR_EQUALS;
			    }
			    else if(repr.startsWith(text)){
				    return REPR_STARTS_WITH;
			    }
			    else if(repr.indexOf(text) >= 0){
				    return REPR_CONTAINS;
			    }
		    }
	    }
	    catch(Throwable e){
	    }
	    
	    return NOT_FOUND;
    }
}
