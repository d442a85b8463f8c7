package ads.identifier;

import android.os.Binder;

/**
 * Base of the service side of a binder interface: a local Binder that the stubs extend.
 */
public class BinderBase extends Binder {
}
