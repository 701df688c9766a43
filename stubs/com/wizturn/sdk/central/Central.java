// Stand-in for the Wizturn beacon SDK's Central (a Bluetooth device): the scanning side a report comes from.
package com.wizturn.sdk.central;

public class Central {
}
