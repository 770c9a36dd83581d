/*
 * Maps password responses to codes: "5" means the password changed, and "6" covers any other
 * result.
 */
package CVS.fix.codes;

public enum PasswordResponseType{
    PASSWORD_CHANGED("5"),
    OTHER("6"),
    ;

    private String code;

    PasswordResponseType(String strCode){
        code = strCode;
    }

    @Override
    public String toString(){
        return code;
    }
}
