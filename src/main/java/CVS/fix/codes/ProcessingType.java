package CVS.fix.codes;

public enum ProcessingType {

    ON_ACTIVE_MARKET("0"),          //On an active market
    IMMEDIATE("1"),                 //Immediately, but only on an active market
    QUEUED("2"),                    //Queued
    ON_OR_AFTER_TIME("3"),          //Place on or after a time
    ;

    private String code;

    ProcessingType(String szCode) {
        this.code = szCode;
    }

    @Override
    public String toString() {
        return code;
    }

    public static ProcessingType fromCode(String szCode){
        if ( szCode == null ){
            return ON_ACTIVE_MARKET;
        }

        ProcessingType values[] = ProcessingType.values();
        for(int iIter = 0; iIter < values.length; iIter++){
            if (values[iIter].code.equals(szCode)) {
                return values[iIter];
            }
        }

        return null;
    }
}
