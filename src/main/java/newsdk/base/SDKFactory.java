/*
 * Supplies the InterfaceActivity implementation, a new SDKDispatcherTest on every call.
 */
package newsdk.base;

import newsdk.dispatcher.SDKDispatcherTest;

public class SDKFactory {
	public static InterfaceActivity getSDK() {
		return new SDKDispatcherTest();
	}
}
