/*
 * Holds the single request code, "3", which asks for a password change.
 */
package CVS.fix.codes;

public enum PasswordRequestType{
    CHANGE_PASSWORD("3"),
    ;

    private String code;

    PasswordRequestType(String strCode){
        code = strCode;
    }

    @Override
    public String toString(){
        return code;
    }
}
