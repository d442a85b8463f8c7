// Stand-in for Google Mobile Ads' ad request (obfuscated y3.d_2) and its builder a_2
// (c = add a test device, d = build).
package y3;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<String> testDevices;

    private d_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public a_2 c(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public d_2 d() {
            return new d_2(new ArrayList<>(testDevices));
        }
    }
}
