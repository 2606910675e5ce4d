/*
 * Shows one Bluetooth LE device, named by the DEVICE_NAME and DEVICE_ADDRESS intent extras, and
 * lists its GATT services in an expandable list. onCreate wires the views and click listeners,
 * registers a GattEventReceiver for four connection and data actions, then binds
 * BluetoothLeService through BleServiceConnection; onDestroy reverses both steps. connected starts
 * false, while service and characteristic start null.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyratia.share.bluetooth.BluetoothLeService;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.R;

import app.compat.ReceiverCompat;
import app.handlers.ActionClickListener;
import app.tracks.BleServiceConnection;
import app.tracks.GattClickListener;
import app.tracks.GattEventReceiver;

import java.util.ArrayList;

public class BluetoothControlActivity extends Activity {
    public TextView stateView;
    public TextView infoView;
    public Button actionButton;
    public ExpandableListView servicesList;
    public String deviceName;
    public String deviceAddress;
    public BluetoothLeService service;
    public BluetoothGattCharacteristic characteristic;
    public boolean connected;
    /**
     * Created once in the constructor so the same instances reach bind and unbind, register and
     * unregister; Android matches them by identity.
     */
    public final BleServiceConnection serviceConnection;
    public final GattEventReceiver gattUpdateReceiver;
    public ArrayList items = new ArrayList();

    public BluetoothControlActivity() {
        new Handler();
        this.connected = false;
        this.serviceConnection = new BleServiceConnection(this);
        this.gattUpdateReceiver = new GattEventReceiver(0, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ble_service_list);
        Intent intent = this.getIntent();
        // A missing extra yields null, which then reaches the title and the address label.
        this.deviceName = intent.getStringExtra("DEVICE_NAME");
        this.deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        // getActionBar() returns null under a theme without an action bar, which would make this
        // line throw.
        this.getActionBar().setTitle(this.deviceName);
        ((TextView) this.findViewById(R.id.textView_deviceAddress)).setText(this.deviceAddress);
        this.actionButton = this.findViewById(R.id.action_button);
        this.actionButton.setOnClickListener(new ActionClickListener(this, 1));
        this.servicesList = this.findViewById(R.id.expandableListView);
        this.servicesList.setOnChildClickListener(new GattClickListener(this));
        this.stateView = this.findViewById(R.id.connection_state);
        this.infoView = this.findViewById(R.id.characteristic_info);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CONNECTED");
        filter.addAction("ACTION_DISCONNECTED");
        filter.addAction("ACTION_SERVICES_DISCOVERED");
        filter.addAction("ACTION_DATA_AVAILABLE");
        Log.i("BLE Sample", "registerReceiver");
        // The receiver is registered before binding so that broadcasts sent once the service
        // connects are not missed.
        ReceiverCompat.register(this, this.gattUpdateReceiver, filter);
        Log.i("BLE Sample", "bindService");
        // BIND_AUTO_CREATE creates the service if it is not already running.
        this.bindService(new Intent(this, BluetoothLeService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both calls throw IllegalArgumentException if onCreate did not complete its register and
        // bind steps.
        this.unregisterReceiver(this.gattUpdateReceiver);
        this.unbindService(this.serviceConnection);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
