/*
 * Prints the plugin's answers for one whole session instead of asserting them: a listing, a
 * refused connect, a connect, a write, the bytes read back, a disconnect and a call after
 * detaching. ShadowUsbDeviceId must be configured so that ids 1005 and 1006 exist.
 */
package usb.printer

import android.hardware.usb.UsbConstants.USB_CLASS_PRINTER
import android.hardware.usb.UsbConstants.USB_CLASS_VENDOR_SPEC
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the plugin as Flutter does, with two USB devices attached, and sends it each of its methods:
 * mvn -B -q test -Dtest=UsbPrinterExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUsbDeviceId::class])
class UsbPrinterExample {
    @Test
    fun run() {
        val host = FlutterHost()
        host.addDevice(usbDevice(5, "Receipt Printer", "Acme", usbInterface(0, USB_CLASS_PRINTER, bulk(0x01))), true)
        // Device 1006 has a vendor-class interface and no permission.
        host.addDevice(usbDevice(6, null, null, usbInterface(0, USB_CLASS_VENDOR_SPEC, bulk(0x02))), false)

        println("getDevices -> ${host.call("getDevices")}")
        // The tests expect false here, since permission is missing.
        println("connect 1006 (no permission) -> ${host.call("connect", mapOf("deviceId" to 1006))}")
        println("connect 1005 -> ${host.call("connect", mapOf("deviceId" to 1005))}")
        println("write -> ${host.call("write", mapOf("bytes" to "Hello, printer!\n".toByteArray()))}")
        println("printer received: ${String(host.received()).trim()}")
        println("disconnect -> ${host.call("disconnect")}")
        host.plugin.onDetachedFromEngine(host.binding)
        // The tests expect notImplemented once the plugin is detached.
        println("detached; getDevices -> ${host.call("getDevices")}")
    }
}
