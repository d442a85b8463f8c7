/*
 * Base for binder client proxies. It holds the remote IBinder and the interface descriptor.
 * Subclasses call newRequestParcel, write their arguments, then call transact. transact always
 * recycles the request and hands the reply to the caller, who must recycle it after reading.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * Each request begins with the interface token so the receiving side can check that the call
     * is for its interface.
     */
    protected final Parcel newRequestParcel() {
        final Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    /**
     * The call is synchronous, with flag 0 rather than one-way, so the reply is filled before this
     * returns.
     */
    protected final Parcel transact(final int code, final Parcel request) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            // Rethrows any exception that the remote side wrote into the reply, before the caller
            // reads the result.
            reply.readException();
            return reply;
        } catch (RuntimeException ex) {
            // On a runtime failure the reply is freed here, because the caller never receives it.
            reply.recycle();
            throw ex;
        } finally {
            // The request is recycled on every path, so callers must not touch it after this call.
            request.recycle();
        }
    }
}
