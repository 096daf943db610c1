/*
 * Asserts the plugin's answers through FlutterHost; JUnit makes a new instance for each test, so
 * each test gets a fresh host. ShadowUsbDeviceId gives device n the id 1000 + n, which is why the
 * calls name 1005 to 1007. ShadowShortTransfer is added only where short transfers are tested.
 */
package usb.printer

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbConstants.USB_CLASS_PRINTER
import android.hardware.usb.UsbConstants.USB_CLASS_VENDOR_SPEC
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUsbDeviceId::class])
class UsbPrinterPluginTest {
    private val host = FlutterHost()
    /**
     * Number 5 gives id 1005: a printer-class interface with the out endpoint 0x01.
     */
    private val printer = usbDevice(5, "Printer", "Acme", usbInterface(0, USB_CLASS_PRINTER, bulk(0x01)))

    @Test
    fun getDevicesListsEachDeviceWithNullNamesReplaced() {
        host.addDevice(printer, true)
        // Null product and manufacturer names should come back as "USB Printer" and "".
        host.addDevice(usbDevice(6, null, null), true)
        // UsbManager's device list is a HashMap, so its order is not fixed; sorting by id keeps
        // the comparison stable.
        val devices = (host.call("getDevices") as List<*>).sortedBy { (it as Map<*, *>)["deviceId"] as Int }
        assertEquals(listOf(
            mapOf("deviceId" to 1005, "productName" to "Printer", "manufacturerName" to "Acme", "vendorId" to 0x0416, "productId" to 5),
            mapOf("deviceId" to 1006, "productName" to "USB Printer", "manufacturerName" to "", "vendorId" to 0x0416, "productId" to 6),
        ), devices)
    }

    @Test
    fun connectAnswersNotFoundOrFalseWithoutPermissionOrBulkOutEndpoint() {
        host.addDevice(usbDevice(6, "Locked", null, usbInterface(0, USB_CLASS_PRINTER, bulk(0x01))), false)
        // Device 1006 lacks permission; 1007's only endpoint, 0x81, points in, so it has nothing
        // to write to.
        host.addDevice(usbDevice(7, "Scanner", null, usbInterface(0, USB_CLASS_PRINTER, bulk(0x81))), true)
        // An unknown id answers an error with the code NOT_FOUND rather than false.
        assertEquals("error NOT_FOUND", host.call("connect", mapOf("deviceId" to 1099)))
        assertEquals(false, host.call("connect", mapOf("deviceId" to 1006)))
        // The permission's answer may come only to this app.
        val app = RuntimeEnvironment.getApplication()
        // FLAG_NO_CREATE gives null unless a matching PendingIntent already exists, so this proves
        // the refused connect created one with this action and package.
        assertNotNull(PendingIntent.getBroadcast(app, 0, Intent(UsbPrinterPlugin.ACTION_USB_PERMISSION).setPackage(app.packageName),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
        assertEquals(false, host.call("connect", mapOf("deviceId" to 1007)))
    }

    @Test
    fun connectPrefersThePrinterEndpointOverAnEarlierOne() {
        // The vendor interface comes first with out endpoint 0x01; the printer interface (class 7)
        // follows with 0x02.
        host.addDevice(usbDevice(5, "Combo", null,
            usbInterface(0, USB_CLASS_VENDOR_SPEC, bulk(0x01)), usbInterface(1, USB_CLASS_PRINTER, bulk(0x02))), true)
        assertEquals(true, host.call("connect", mapOf("deviceId" to 1005)))
        assertTrue(ShadowLog.getLogsForTag("UsbPrinter").last().msg.contains("interface class=7, endpoint=0x2"))
    }

    @Test
    fun writeSendsTheBytesOnlyWhileConnected() {
        host.addDevice(printer, true)
        val bytes = byteArrayOf(0x1b, 0x40, 'A'.code.toByte(), '\n'.code.toByte())
        // Before any connect, write answers false.
        assertEquals(false, host.call("write", mapOf("bytes" to bytes)))
        assertEquals(true, host.call("connect", mapOf("deviceId" to 1005)))
        assertEquals(true, host.call("write", mapOf("bytes" to bytes)))
        // The printer gets exactly the bytes written, in order.
        assertArrayEquals(bytes, host.received())
        assertEquals(true, host.call("disconnect"))
        assertEquals(false, host.call("write", mapOf("bytes" to bytes)))
    }

    @Test
    @Config(shadows = [ShadowUsbDeviceId::class, ShadowShortTransfer::class])
    fun writeSendsTheRestAfterAShortTransfer() {
        host.addDevice(printer, true)
        // Bytes 0 to 99, so a lost or repeated chunk would change the content.
        val bytes = ByteArray(100) { it.toByte() }
        assertEquals(true, host.call("connect", mapOf("deviceId" to 1005)))
        // With the 48-byte cap, this write takes transfers of 48, 48 and 4.
        assertEquals(true, host.call("write", mapOf("bytes" to bytes)))
        assertArrayEquals(bytes, host.received())
    }

    @Test
    fun unknownMethodsAndADetachedChannelAnswerNotImplemented() {
        // A method the plugin does not handle answers notImplemented.
        assertEquals("notImplemented", host.call("print"))
        host.plugin.onDetachedFromEngine(host.binding)
        // After detaching, the channel has no handler, so the messenger answers notImplemented.
        assertEquals("notImplemented", host.call("getDevices"))
    }
}
