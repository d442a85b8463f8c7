package talvorix.editors.shared.activities;

import android.content.Intent;

import app.printer2.SettingEntry;
import app.store.ApplicatorDatabase;
import res.StringIds;

import java.io.Serializable;

/**
 * Edits one applicator slot of ApplicatorDatabase ("Applicator1" to "Applicator16"). Rows: name
 * (key), mode (type) and the active flag (value).
 */
public class ActivityPropertiesApplicator extends ActivityPropertiesDevice {

    private SettingEntry device;

    String kind() { return "Applicator"; }
    String[] selectorKeys() { return new String[]{null, "applicatorMode", "applicatorActive"}; }
    int rowTitles() { return res.R.array.applicator_properties_rows; }
    int screenTitle() { return StringIds.applicator_properties_title; }
    Intent backIntent() { return new Intent(this, ActivityConfigApplicatorsList.class); }
    Serializable device() { return device; }

    String loadDevice(Serializable passed, String number) {
        if (number == null) number = "Applicator1";
        device = (SettingEntry) passed;
        if (device == null) device = new ApplicatorDatabase(getApplicationContext()).findByInternalId(number);
        if (device == null) device = new SettingEntry("", "", "");
        return number;
    }

    String[] values() {
        return new String[]{device.getKey(), device.getType(), device.getValue()};
    }

    void setValue(int row, String value) {
        if (row == 0) device.setKey(value);
    }

    // The row id follows the slot number, as the defaults are inserted in slot order
    void save(String number) {
        int rowId = Integer.parseInt(number.substring(10));
        new ApplicatorDatabase(getApplicationContext()).updateApplicator(rowId, number, device.getValue(), device.getKey(), device.getType());
    }
}
