// Stand-in for Google Play services' reader of its "safe parcel" layout, as
// app.availability.FeatureCreator calls it. An object is a header followed by fields; each header
// is an int whose low 16 bits are the field id and high 16 bits the size in bytes, with 0xFFFF
// meaning the size follows as the next int.
package app.parcel;

import android.os.Parcel;

public final class ParcelReader {

    private ParcelReader() {
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    /** Reads the object's header and returns the position where the object ends. */
    public static int readObjectEnd(Parcel parcel) {
        int size = readSize(parcel, readFieldHeader(parcel));
        return parcel.dataPosition() + size;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static int readInt(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readLong();
    }

    /** Fails when reading did not stop exactly at the object's end. */
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Parcel object ends at " + end + ", read to " + parcel.dataPosition());
        }
    }
}
