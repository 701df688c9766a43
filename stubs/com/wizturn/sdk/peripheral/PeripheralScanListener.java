// Stand-in for the Wizturn beacon SDK's PeripheralScanListener (a Bluetooth device).
package com.wizturn.sdk.peripheral;

import com.wizturn.sdk.central.Central;

public interface PeripheralScanListener {
    void onPeripheralScan(Central central, Peripheral peripheral);
}
