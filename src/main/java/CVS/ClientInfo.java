/*
 * Maps numeric client IDs to support contact details, an e-mail address and a phone text fixed per
 * enum constant. Callers look up an entry by ID through fromId, which scans the constants in
 * declaration order and falls back to the default entry when no ID matches. The getters then
 * return the stored strings unchanged, and no state changes after construction.
 */
package CVS;

/**
 * Enumerate information (e-mail, phone) related to a client
 */
public enum ClientInfo {
    /**
     * Declaration order does not follow ID order, but the 56 IDs are distinct and cover -1 through
     * 54 with no gaps, so each ID in that range resolves to exactly one entry; several entries
     * share the same e-mail and phone strings.
     */
    DEFAULT_CLIENT_INFO(0, "support@vendor.example", "+1 (555) 010-0001"),
    IRA_CLIENT_INFO(1, "charts@client01.example", "555.010.0002"),
    LINN_CLIENT_INFO(2, "help@client02.example", "(555) 010-0003"),
    QTP_CLIENT_INFO(3, "help@client02.example", "(555) 010-0003"),
    CFAX_CLIENT_INFO(20, "help@client02.example", "(555) 010-0003"),
    CVS_GENERIC_CLIENT_INFO(4, "support@vendor.example", "(555) 010-0004"),
    CADENT_CLIENT_INFO(5, "online@client03.example", "(555) 010-0005"),
    ADM_CLIENT_INFO(6, "supportdesk@client04.example", "(555) 010-0006"),
    MOE_CLIENT_INFO(36, "support@client05.example", "555-010-0007"),
    NTD_CLIENT_INFO(54, "info@client06.example", "1.555.010.0008"),
    WCT_CLIENT_INFO(37, "info@client06.example", "1.555.010.0008"),
    CYT_CLIENT_INFO(15, "support@vendor.example", "not specified"),
    ACE_CLIENT_INFO(7, "support@client07.example", "not specified"),
    ADV_CLIENT_INFO(12, "info_pro@client08.example", "not specified"),
    BDC_CLIENT_INFO(38, "info@client09.example", "(555) 010-0009"),
    OPT_CLIENT_INFO(30, "info_pro@client08.example", "not specified"),
    LFT_CLIENT_INFO(25, "contact@client10.example", "(555) 010-0010"),
    LGP_CLIENT_INFO(8, "helpdesk@client01.example", "(555) 010-0011"),
    PFG_CLIENT_INFO(16, "support@vendor.example", "not specified"),
    RCD_CLIENT_INFO(9, "rdp@client11.example", "(555) 010-0012"),
    DWO_CLIENT_INFO(10, "ORDER_HELP@client12.example", "(555) 010-0013"),
    DRM_CLIENT_INFO(11, "ORDER_HELP@client12.example", "(555) 010-0013"),
    RBC_CLIENT_INFO(13, "ORDER_HELP@client12.example", "(555) 010-0013"),
    GEM_CLIENT_INFO(14, "support@vendor.example", "555.010.0004"),
    FLT_CLIENT_INFO(17, "techsupport@client04.example", "(555) 010-0014"),
    LDC_CLIENT_INFO(18, "support@vendor.example", "(555) 010-0004"),
    CME_CLIENT_INFO(19, "support@client13.example", "(555) 010-0015"),
    VIS_CLIENT_INFO(21, "supportdesk@client04.example", "(555) 010-0006"),
    VEL_CLIENT_INFO(23, "support@vendor.example", "not specified"),
    FCS_CLIENT_INFO(22, "taps@client14.example", "555-010-0016"),
    STXSG_CLIENT_INFO(53, "taps@client14.example", "555-010-0016"),
    ATR_CLIENT_INFO(24, "info@client15.example", "(555) 010-0017"),
    DST_CLIENT_INFO(26, "support@vendor.example", "not specified"),
    MST_CLIENT_INFO(27, "info@client16.example", "(555) 010-0018"),
    SPT_CLIENT_INFO(28, "admin@client17.example", "not specified"),
    STF_CLIENT_INFO(31, "ets@client18.example", "(555) 010-0019"),
    PTP_CLIENT_INFO(32, "support@vendor.example", "(555) 010-0020"),
    /**
     * Missing contact data is stored as the literal text "not specified" rather than null, so
     * callers always get a displayable string; the phone value is free text, not a normalized
     * number.
     */
    ASV_CLIENT_INFO(34, "not specified","not specified"),
    ATI_CLIENT_INFO(35, "asthelp@client19.example", "555-010-0021"),
    GCC_CLIENT_INFO(33, "support@client13.example","(555) 010-0015"),
    TAF_CLIENT_INFO(39, "online@client20.example","00-5550 0022"),
    CIMB_CLIENT_INFO(40,"futuresbroking@client21.example","+000-55500023"),
    MIB_CLIENT_INFO(41,"futures@client22.example","+000 5550 0024"),
    AFN_CLIENT_INFO(42,"hq-futures@client23.example","+000 5550 0025"),
    FDRM_CLIENT_INFO(43,"marketing@client24.example","00-5550-0026"),
    IPS_CLIENT_INFO(44,"online@client25.example","+(000) 5550 0027"),
    OKA_CLIENT_INFO(45,"info@client26.example","000-5550 0028"),
    RHB_CLIENT_INFO(46,"support@client27.example","00-5550 0029"),
    UOBKH_CLIENT_INFO(47,"contact@client28.example","Please contact your FBR."),
    QSTLITE_PUBLIC_CLIENT_INFO(29, "online@vendor.example", "not specified"),
    NZX_CLIENT_INFO(48, "not specified", "not specified"),
    BMY_CLIENT_INFO(49, "support@client29.example", "+000 5550 0030"),
    MDR_CLIENT_INFO(50, "support@client30.example", "+000-5550-0031 / 555-010-0032"),
    HLIB_CLIENT_INFO(51, "Helpdeskfutures@client31.example", "+000-5550 0033"),
    KFSB_CLIENT_INFO(52, "eServices@client32.example", "+000 5550 0034"),
    /**
     * The only negative ID; fromId(-1) returns this entry, while any ID outside -1 through 54
     * falls back to DEFAULT_CLIENT_INFO instead.
     */
    DEMO_CLIENT_INFO(-1, "support@vendor.example", "not specified");

    private int clientId;
    private String email;
    private String phone;

    /**
     * Enum constructors are implicitly private; each constant stores its three values once, and
     * nothing in this enum reassigns them.
     */
    private ClientInfo(int clientId, String email, String phone) {
        this.clientId = clientId;
        this.email = email;
        this.phone = phone;
    }

    /**
     * Get the client ID
     * @return client ID
     */
    public int getClientId() {
        return clientId;
    }

    /**
     * Get the support e-mail address
     * @return support e-mail address
     */
    public String getEmail() {
        return email;
    }

    /**
     * Get the support phone number
     * @return support phone number
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Get the ClientInfo corresponding to the specified clientId
     * @param id the client ID
     * @return the ClientInfo
     */
    public static ClientInfo fromId(int id) {
        // Linear scan over values(), which returns a fresh array on each call; because IDs are
        // distinct, the first match is the only match, e.g. fromId(20) returns CFAX_CLIENT_INFO
        // although it is declared fifth.
        for(ClientInfo ci:values()) {
            if(id==ci.getClientId()) {
                return ci;
            }
        }
        // Unknown IDs are not an error: fromId(99) returns the same entry as fromId(0).
        return DEFAULT_CLIENT_INFO;
    }
}
