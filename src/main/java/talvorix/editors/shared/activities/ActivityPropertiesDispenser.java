package talvorix.editors.shared.activities;

import android.content.Intent;

import app.printer2.ConnectionCredentials;
import app.store.DispenserListDatabase;
import res.StringIds;

import java.io.Serializable;

/**
 * Edits one dispenser slot of DispenserListDatabase ("Dispenser1" to "Dispenser16"). Rows: name
 * (host), mode (user), offset (password) and the active flag (port).
 */
public class ActivityPropertiesDispenser extends ActivityPropertiesDevice {

    private ConnectionCredentials device;

    String kind() { return "Dispenser"; }
    String[] selectorKeys() { return new String[]{null, "dispenserMode", null, "dispenserActive"}; }
    int rowTitles() { return res.R.array.dispenser_properties_rows; }
    int screenTitle() { return StringIds.dispenser_properties_title; }
    Intent backIntent() { return new Intent(this, ActivityConfigDispensersList.class); }
    Serializable device() { return device; }

    String loadDevice(Serializable passed, String number) {
        if (number == null) number = "Dispenser1";
        device = (ConnectionCredentials) passed;
        if (device == null) device = new DispenserListDatabase(getApplicationContext()).findByInternalId(number);
        if (device == null) device = new ConnectionCredentials("", "", "", "");
        return number;
    }

    String[] values() {
        return new String[]{device.getHost(), device.getUser(), device.getPassword(), device.getPort()};
    }

    void setValue(int row, String value) {
        if (row == 0) device.setHost(value);
        if (row == 2) device.setPassword(value);
    }

    // The row id follows the slot number, as the defaults are inserted in slot order
    void save(String number) {
        int rowId = Integer.parseInt(number.substring(9));
        new DispenserListDatabase(getApplicationContext()).updateRow(rowId, number, device.getPort(), device.getHost(), device.getUser(), device.getPassword());
    }
}
