/*
 * Turns a raw IBinder into an AdIdService. A null binder gives null. A binder in this process
 * whose local interface already implements AdIdService is returned as it is, with no Parcel
 * marshalling. Any other binder is wrapped in an AdIdServiceProxy, which makes binder
 * transactions.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends BinderBase implements AdIdService {

    /**
     * Retrieve the AdIdService
     * @param binder IBinder
     * @return AdIdService instance
     */
    public static AdIdService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This descriptor must match the one AdIdServiceProxy writes, or a local implementation
        // would not be found.
        final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (localInterface instanceof AdIdService) {
            return (AdIdService)localInterface;
        }
        return new AdIdServiceProxy(binder);
    }
}
