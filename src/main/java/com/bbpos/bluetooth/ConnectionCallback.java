package com.bbpos.bluetooth;

/**
 * Receives the disconnect events of a BluetoothConnection, one per link type.
 */
interface ConnectionCallback {
  void onBtv2Disconnected();

  void onBtv4Disconnected();
}
