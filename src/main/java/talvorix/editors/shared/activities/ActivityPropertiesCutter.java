package talvorix.editors.shared.activities;

import android.content.Intent;

import app.printer2.DeviceDetails;
import app.store.CutterDatabase;
import res.StringIds;

import java.io.Serializable;

/**
 * Edits one cutter slot of CutterDatabase ("Cutter1" to "Cutter16"). Rows: name (address), mode
 * (serialNumber), interval (firmware), offset (model), double cut (manufacturer) and its offset
 * (label), and the active flag (name).
 */
public class ActivityPropertiesCutter extends ActivityPropertiesDevice {

    private DeviceDetails device;

    String kind() { return "Cutter"; }
    String[] selectorKeys() { return new String[]{null, "cutterMode", null, null, "cutterDblCut", null, "cutterActive"}; }
    int rowTitles() { return res.R.array.cutter_properties_rows; }
    int screenTitle() { return StringIds.cutter_properties_title; }
    Intent backIntent() { return new Intent(this, ActivityConfigCuttersList.class); }
    Serializable device() { return device; }

    String loadDevice(Serializable passed, String number) {
        if (number == null) number = "Cutter1";
        device = (DeviceDetails) passed;
        if (device == null) device = new CutterDatabase(getApplicationContext()).findByInternalId(number);
        if (device == null) device = new DeviceDetails("", "", "", "", "", "", "");
        return number;
    }

    String[] values() {
        return new String[]{device.getAddress(), device.getSerialNumber(), device.getFirmware(), device.getModel(), device.getManufacturer(), device.getLabel(), device.getName()};
    }

    void setValue(int row, String value) {
        if (row == 0) device.setAddress(value);
        if (row == 2) device.setFirmware(value);
        if (row == 3) device.setModel(value);
        if (row == 5) device.setLabel(value);
    }

    // The row id follows the slot number, as the defaults are inserted in slot order
    void save(String number) {
        int rowId = Integer.parseInt(number.substring(6));
        new CutterDatabase(getApplicationContext()).updateCutter(rowId, number, device.getName(), device.getAddress(), device.getSerialNumber(), device.getFirmware(), device.getModel(), device.getManufacturer(), device.getLabel());
    }
}
