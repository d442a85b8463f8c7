/*
 * A bound service that keeps one Bluetooth LE GATT connection and writes data to a chosen
 * characteristic. Callers run initBluetooth, then connect. The GATT callback discovers services on
 * connection, asks to bond, and turns on indications for a fixed monitor characteristic. Each
 * indication is parsed as printer status, and its error message is kept in scannedValue for
 * callers to poll. writeToCharacteristic waits for the service, the characteristic and an MTU
 * exchange, then sends the data in MTU-sized chunks under a static lock. Nearly every Bluetooth
 * call is guarded by SDK_INT > 21, so on older releases gatt is never opened.
 */
package talvorix.editors.shared.activities;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import app.printer.PrinterStatusChecker;
import app.printer2.PrinterSettings;

import java.util.Arrays;
import java.util.UUID;

import res.StringIds;

public class ActivityBluetoothLE extends Service {

	/**
	 * Static, so writes from every instance of this service are serialized.
	 */
	private static final Object connectLock = new Object();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt gatt;
	private String scannedValue = "";
	private String connectedAddress;
	private String targetAddress;
	private boolean connected = false;
	private boolean bonded = false;
	/**
	 * Stays true until onMtuChanged reports success. setMtuPending(true) makes the next write
	 * negotiate again.
	 */
	private boolean mtuPending = true;
	/**
	 * Matches the size requested in writeToCharacteristic, which leaves 512 payload bytes per
	 * chunk.
	 */
	private int mtuSize = 515;
	private BluetoothDevice remoteDevice = null;
	private BluetoothGattCallback gattCallback = null;
	private final IBinder binder = new LocalBinder();

	/**
	 * Returned from onBind so that clients in the same process can reach this instance directly.
	 */
	class LocalBinder extends Binder {
		public ActivityBluetoothLE getService() {
			return ActivityBluetoothLE.this;
		}
	}

	/**
	 * Runs on each initBluetooth and replaces gattCallback. An already open gatt keeps the
	 * callback it was created with.
	 */
	private void initGattCallback() {

		if(Build.VERSION.SDK_INT > 21) {
			gattCallback = new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					if (newState == BluetoothProfile.STATE_CONNECTED) {

						if(Build.VERSION.SDK_INT > 21) {
							ActivityBluetoothLE.this.gatt.discoverServices();
						}

						// Set as soon as the link is up, before service discovery finishes in
						// onServicesDiscovered.
						connected = true;

						if (remoteDevice != null && !bonded) {
							if(Build.VERSION.SDK_INT > 21) {
								remoteDevice.createBond();
							}
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// try to reconnect to the last requested device
						connect(targetAddress);
						// A disconnect not started by disconnect() is followed by a
						// reconnect attempt to the last address passed to connect.
						connected = false;
					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {

					// On a failed discovery, or when the monitor service is absent, nothing is
					// enabled.
					if (status == BluetoothGatt.GATT_SUCCESS) {

						BluetoothGattService firstMonitorService = null;
						if (Build.VERSION.SDK_INT > 21) {
							firstMonitorService = ActivityBluetoothLE.this.gatt.getService(UUID.fromString("38eb4a80-c570-11e3-9507-0002a5d5c51b"));
						}
						if (firstMonitorService == null) {
							return;
						}

						BluetoothGattCharacteristic firstCharacteristic = firstMonitorService.getCharacteristic(UUID.fromString("38eb4a81-c570-11e3-9507-0002a5d5c51b"));

						// Each enableIndication call turns on local notification and writes the
						// configuration descriptor. The descriptor value is set again between the
						// two calls.
						enableIndication(firstCharacteristic, true);
						BluetoothGattDescriptor descriptor = firstCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						enableIndication(firstCharacteristic, true);
					}
				}

				@Override
				public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

					byte[] value = characteristic.getValue();
					// Uses the platform default charset. The parsed error message overwrites
					// scannedValue until clearScannedValue resets it to "".
					String valueStr = new String(value);

					PrinterSettings printerSettings = new PrinterSettings();
					printerSettings.setModel("Zebra");
					printerSettings.setAddress("Zebra QLn320");

					PrinterStatusChecker psc = new PrinterStatusChecker(getApplicationContext(), printerSettings, "");
					psc.parseStatus(valueStr);
					scannedValue = psc.getErrorMessage();
				}

				@Override
				public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

					super.onMtuChanged(gatt, mtu, status);

					// A failed exchange leaves mtuSize unchanged and mtuPending true. The wait in
					// writeToCharacteristic then times out after about 10 s.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						mtuSize = mtu;
						mtuPending = false;
					}
				}
			};
		}
	}

	public void closeGatt() {

		// gatt is cleared even where close is skipped, so later calls that need it return early.
		if (gatt == null) {
			return;
		}

		if(Build.VERSION.SDK_INT > 21) {
			gatt.close();
		}

		gatt = null;
	}

	public boolean connect(String address) {

		// Recorded before validation, so the reconnect in the callback uses whatever address was
		// passed last.
		targetAddress = address;

		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		// reuse the existing connection to the same device
		if (connectedAddress != null && address.equals(connectedAddress) && gatt != null) {

			if(Build.VERSION.SDK_INT > 21) {
				if (gatt.connect()) {
					connected = false;
					return true;
				} else {
					return false;
				}
			}
		}

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

		if (device == null) {
			return false;
		}

		if(Build.VERSION.SDK_INT > 21) {
			// The old client is closed first, so only one GATT object is open at a time.
			// autoConnect false makes a direct attempt.
			closeGatt();
			gatt = device.connectGatt(this, false, gattCallback);
		}

		remoteDevice = device;
		connectedAddress = address;

		return true;
	}

	public void disconnect() {

		if (bluetoothAdapter == null || gatt == null) {
			return;
		}

		// Clearing the target makes the callback's reconnect call connect(null), which returns
		// false at once.
		targetAddress = null;
		if(Build.VERSION.SDK_INT > 21) {
			gatt.disconnect();
		}

		connected = false;
	}

	public boolean isConnected() {

		return connected;
	}

	public String getScannedValue() {

		return scannedValue;
	}

	/**
	 * Must run before connect. Returns false when no manager or adapter is found, which is always
	 * the case at SDK 21 and below, since neither is fetched there.
	 */
	public boolean initBluetooth() {

		initGattCallback();

		if (bluetoothManager == null) {
			if(Build.VERSION.SDK_INT > 21) {
				bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			}
			if (bluetoothManager == null) {
				return false;
			}
		}

		if(Build.VERSION.SDK_INT > 21) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (bluetoothAdapter == null) {
			return false;
		}

		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Frees the GATT client when the last client unbinds. A later connect opens a new one.
		closeGatt();
		return super.onUnbind(intent);
	}

	public void clearScannedValue() {

		scannedValue = "";
	}

	public void enableIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {

		if (bluetoothAdapter == null || gatt == null) {
			return;
		}

		// Only enables local delivery. The peer sends indications after the descriptor write
		// below, which always writes the indication value, whatever enabled is.
		gatt.setCharacteristicNotification(characteristic, enabled);

		// client characteristic configuration descriptor
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	public void setMtuPending(boolean state) {

		mtuPending =  state;
	}

	public void writeToCharacteristic(byte[] value, String service, String characteristic) {

		// The lock is held through all three waits, each up to 100 × 100 ms, and through the chunk
		// pauses. The three waits alone block the calling thread for up to about 30 s.
		synchronized (connectLock) {

			BluetoothGattService usedService = null;
			int counter = 100;

			if (Build.VERSION.SDK_INT > 21) {
				// getService returns null until discovery has completed, hence the polling. gatt
				// must be non-null here.
				usedService = gatt.getService(UUID.fromString(service));
			}
			// wait up to 100 x 100 ms
			while (usedService == null) {
				if (counter-- <= 0) {
					break;
				}
				SystemClock.sleep(100);
				if (Build.VERSION.SDK_INT > 21) usedService = gatt.getService(UUID.fromString(service));
			}

			if (usedService == null) {
				Toast.makeText(getApplicationContext(), getString(StringIds.service_not_found), Toast.LENGTH_SHORT).show();
				return;
			}

			BluetoothGattCharacteristic usedCharacteristic = null;

			if (Build.VERSION.SDK_INT > 21) {
				usedCharacteristic = usedService.getCharacteristic(UUID.fromString(characteristic));
			}
			counter = 100;
			while (usedCharacteristic == null) {
				if (counter-- <= 0) {
					break;
				}
				SystemClock.sleep(100);
				if (Build.VERSION.SDK_INT > 21) usedCharacteristic = usedService.getCharacteristic(UUID.fromString(characteristic));
			}

			if (usedCharacteristic == null) {
				Toast.makeText(getApplicationContext(), getString(StringIds.characteristic_not_found), Toast.LENGTH_SHORT).show();
				return;
			}

			// negotiate a larger MTU once and wait for the callback
			if (mtuPending) {
				if (Build.VERSION.SDK_INT > 21) {
					gatt.requestMtu(515);
				}
				counter = 100;
				while (mtuPending) {
					if (counter-- <= 0) {
						break;
					}
					SystemClock.sleep(100);
				}
			}

			// ATT header takes 3 bytes of the MTU
			int length = mtuSize - 3;
			// Example: an MTU of 515 gives 512 bytes per chunk, so 1200 bytes become 3 chunks:
			// [0,512), [512,1024) and [1024,1200). An empty value gives 0 chunks and a single
			// write of the empty array.
			int chunks = (int) Math.ceil((double) value.length / length);

			if (chunks == 0) {
				if (Build.VERSION.SDK_INT > 21) {
					usedCharacteristic.setValue(value);
					gatt.writeCharacteristic(usedCharacteristic);
				}
			} else {
				for (int z = 0; z < chunks; z++) {
					if (Build.VERSION.SDK_INT > 21) {
						int position = (z * length);
						byte buffer[] = Arrays.copyOfRange(value, position, Math.min(position + length, value.length));
						usedCharacteristic.setValue(buffer);
						counter = 100;
						// writeCharacteristic returns false while a previous write is still
						// outstanding, so it is retried every 100 ms. After 100 tries that chunk
						// is skipped and the loop moves on.
						while (!gatt.writeCharacteristic(usedCharacteristic)) {
							if (counter-- <= 0) {
								break;
							}
							SystemClock.sleep(100);
						}
						SystemClock.sleep(1);
					}
				}
			}
		}
	}
}
