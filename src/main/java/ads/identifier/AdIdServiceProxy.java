/*
 * Client side of the advertising-id service for a binder in another process. Each call builds a
 * request Parcel that starts with the interface token, adds any argument, sends it under a fixed
 * transaction code through RemoteProxy.transact, reads the single result from the reply and
 * recycles the reply. The request is recycled inside transact, so each method recycles only the
 * reply it received.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends RemoteProxy implements AdIdService {

    /**
     * The descriptor passed here is written as the interface token of every request, so it must be
     * the same string that AdIdServiceStub.asInterface looks up.
     */
    AdIdServiceProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public final boolean isAdTrackingLimited() throws RemoteException {
        // Transaction code 6 sends no arguments beyond the interface token.
        final Parcel reply = this.transact(6, this.newRequestParcel());
        final boolean limited = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return limited;
    }

    public final String getId() throws RemoteException {
        final Parcel reply = this.transact(1, this.newRequestParcel());
        // The id may be null if the remote side wrote a null string.
        final String id = reply.readString();
        reply.recycle();
        return id;
    }

    public final boolean setAdTrackingLimited(final boolean limited) throws RemoteException {
        final Parcel request = this.newRequestParcel();
        // The argument must be written after the token that newRequestParcel already wrote,
        // because the remote side reads them in that order.
        ParcelHelper.writeBoolean(request, limited);
        final Parcel reply = this.transact(2, request);
        final boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
