package ads.identifier;

import android.os.Parcel;

/**
 * Booleans cross a binder as an int, 1 for true and 0 for false.
 */
final class ParcelHelper {

    private ParcelHelper() {
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
