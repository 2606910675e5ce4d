package com.cyratia.share.bluetooth;

/**
 * One bound LE service class per sensor kind, so that each sensor has its own service instance
 * and its own GATT connection.
 */
public final class Bluetooth {

	/**
	 * The bodies stay empty. Each subclass differs only by its class, and that is what makes it a
	 * separate service.
	 */
	public static class HrateLeService extends BluetoothLeService { }

	public static class PowerLeService extends BluetoothLeService { }

	public static class CadenceLeService extends BluetoothLeService { }

	public static class TemperatureLeService extends BluetoothLeService { }

	public static class FitnessLeService extends BluetoothLeService { }
}
