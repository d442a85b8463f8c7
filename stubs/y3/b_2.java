// Stand-in for Google Mobile Ads' ad listener (obfuscated y3.b_2): I loaded, C(error) failed,
// G opened, A closed, L left the app, onAdClicked. All do nothing unless overridden.
package y3;

public abstract class b_2 {
    public void I() {
    }

    public void C(j_2 error) {
    }

    public void G() {
    }

    public void A() {
    }

    public void L() {
    }

    public void onAdClicked() {
    }
}
