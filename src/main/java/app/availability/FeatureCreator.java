/*
 * Rebuilds a Feature from a parcel written as tagged fields. It reads the object's end offset
 * first, then loops over field headers until that offset. Field ids 1, 2 and 3 fill name, the int
 * value and the long value.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.common.Feature;

public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        // These defaults apply when a field is absent: the long is -1, the int is 0 and name is
        // null.
        long longValue = -1L;
        int intValue = 0;
        String name = null;

        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // The id decides which reader consumes the field; the header is passed on so the
            // reader knows the field's size.
            switch(ParcelReader.getFieldId(header)) {
                case 1:
                    name = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    intValue = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    longValue = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Skipping unknown ids lets parcels that carry extra fields still be read
                    // instead of failing.
                    ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        // A parcel that holds only field 1 yields a Feature with that name, 0 and -1.
        return new Feature(name, intValue, longValue);
    }
}
