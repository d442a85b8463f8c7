// Stand-in for Google Mobile Ads' load error (obfuscated y3.j_2).
package y3;

public class j_2 {
    /** The only answer this stand-in gives: there is no ad to show. */
    public static final j_2 NO_FILL = new j_2(3, "No fill");

    private final int code;
    private final String message;

    public j_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
