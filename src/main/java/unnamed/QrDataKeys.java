/*
 * Holds the tag numbers and the type value that callers look up in the map QrDataParser returns;
 * the class is never instantiated.
 */
package unnamed;

/**
 * Field tags of a payment QR code (see QrDataParser) that tell a code this app pays: the provider
 * template and its name field, and the payment template, whose field 1 is the code type.
 */
public final class QrDataKeys {
    /** Merchant account information template of the payment provider. */
    public static final int PROVIDER_DATA = 26;
    /** The provider's name within PROVIDER_DATA. */
    public static final int PROVIDER_NAME = 0;
    /** Template whose field 1 names the kind of code. */
    public static final int PAYMENT_DATA = 27;
    /** Field 1 of PAYMENT_DATA in a pay code. */
    public static final String PAY_CODE_TYPE = "PAY";

    /**
     * Private, so the constants are only reached statically.
     */
    private QrDataKeys() {
    }
}
