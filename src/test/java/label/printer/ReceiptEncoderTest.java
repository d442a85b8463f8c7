package label.printer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class ReceiptEncoderTest {

    /** Carl Valentin graphics pack each half byte into one hex digit, A to F included. */
    @Test
    public void nibblesBecomeHexDigits() throws Exception {
        ReceiptEncoder encoder = new ReceiptEncoder(null, null, "1", null);
        Method digit = ReceiptEncoder.class.getDeclaredMethod("binaryToDigit", String.class);
        digit.setAccessible(true);
        assertEquals("9", digit.invoke(encoder, "1001"));
        assertEquals("A", digit.invoke(encoder, "1010"));
        assertEquals("F", digit.invoke(encoder, "1111"));
    }
}
