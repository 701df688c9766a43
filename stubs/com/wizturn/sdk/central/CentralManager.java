// Stand-in for the Wizturn beacon SDK's CentralManager (a Bluetooth device): while scanning it reports the peripherals the host hands it; Bluetooth is on as the host says.
package com.wizturn.sdk.central;

import android.content.Context;

import com.wizturn.sdk.peripheral.Peripheral;
import com.wizturn.sdk.peripheral.PeripheralScanListener;

public class CentralManager {
    private static CentralManager instance;
    private final Central central = new Central();
    private PeripheralScanListener listener;
    private boolean initialized, scanning, bluetoothEnabled = true;

    public static synchronized CentralManager getInstance() {
        if (instance == null) instance = new CentralManager();
        return instance;
    }

    public void init(Context context) {
        initialized = context != null;
    }

    public void setPeripheralScanListener(PeripheralScanListener listener) {
        this.listener = listener;
    }

    public void startScanning() {
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setBluetoothEnabled(boolean enabled) {
        bluetoothEnabled = enabled;
    }

    public void discover(Peripheral peripheral) {
        if (initialized && scanning && bluetoothEnabled && listener != null) listener.onPeripheralScan(central, peripheral);
    }
}
