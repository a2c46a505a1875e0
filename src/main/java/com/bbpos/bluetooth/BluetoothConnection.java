/*
 * Keeps one connection state shared by the BTV2 and BTV4 paths, and reports disconnects to the
 * callback given at construction.
 */
package com.bbpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.UUID;

final class BluetoothConnection {
  static {
    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    UUID.fromString("0000FFA0-0000-1000-8000-00805F9B34FB");
    UUID.fromString("0000FFA1-0000-1000-8000-00805F9B34FB");
    UUID.fromString("0000FFA2-0000-1000-8000-00805F9B34FB");
    UUID.fromString("0000FFA3-0000-1000-8000-00805F9B34FB");
    UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
  }

  /**
   * Because both paths share one state field, only one of them can be scanning, connecting or
   * connected at a time.
   */
  enum ConnectionState {
    IDLE,
    SCANNING_BTV2,
    CONNECTING_BTV2,
    CONNECTED_BTV2,
    SCANNING_BTV4,
    CONNECTING_BTV4,
    CONNECTED_BTV4,
  }

  private ConnectionState state = ConnectionState.IDLE;
  private ConnectionCallback listener;
  private Context context;

  protected BluetoothConnection(Context context, ConnectionCallback listener) {
    this.context = context;
    this.listener = listener;
    BluetoothAdapter.getDefaultAdapter();
  }

  protected final void disconnectV2() {
    // Outside CONNECTED_BTV2 this does nothing, so repeated calls notify the listener only once
    // per connection.
    if (state == ConnectionState.CONNECTED_BTV2) {
      state = ConnectionState.IDLE;
      listener.onBtv2Disconnected();
    }
  }
  protected final void disconnectV4() {
    // Same guard as disconnectV2, but it applies to BTV4.
    if (state == ConnectionState.CONNECTED_BTV4) {
      state = ConnectionState.IDLE;
      listener.onBtv4Disconnected();
    }
  }
}
