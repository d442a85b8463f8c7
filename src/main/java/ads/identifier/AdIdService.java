/*
 * Declares the three remote calls of an advertising-id service: read the id, read the
 * tracking-limited flag, and set that flag.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {

    String getId() throws RemoteException;
    boolean isAdTrackingLimited() throws RemoteException;
    boolean setAdTrackingLimited(boolean limited) throws RemoteException;
}
