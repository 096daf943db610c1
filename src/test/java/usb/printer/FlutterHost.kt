/*
 * Scaffolding for the UsbPrinterPlugin tests under Robolectric. FlutterHost plays the engine's
 * side, and the two shadows replace UsbDevice's native id lookup and cap each bulk transfer. The
 * top-level builders assemble USB devices, interfaces and bulk endpoints from their framework
 * constructors. A test builds devices with usbDevice, registers them with addDevice on the shadow
 * UsbManager, talks to the plugin only through call, and reads what reached the printer with
 * received.
 */
package usb.printer

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers

/**
 * The Flutter host's part, played through the stand-in messenger: it attaches a new plugin to a binding
 * over the application context and sends it method calls by the channel name that the plugin registers.
 */
class FlutterHost {
    val plugin = UsbPrinterPlugin()
    /**
     * Each host has its own messenger, so handlers never carry over from one test to the next.
     */
    val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), BinaryMessenger())

    init {
        // Until the plugin attaches, the messenger has no handler for the channel, and every call
        // would answer notImplemented.
        plugin.onAttachedToEngine(binding)
    }

    /** The answer to a call; an error answers "error CODE", a missing method "notImplemented". */
    fun call(method: String, arguments: Any? = null): Any? {
        // "no answer" stays if the handler never calls back, so a test sees that text rather than
        // null.
        var answer: Any? = "no answer"
        // The messenger calls the handler on this thread, so any answer given during the call is
        // in place by return.
        binding.binaryMessenger.send("com.fiavia.mobile.fiavia/usb_printer", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    fun addDevice(device: UsbDevice, hasPermission: Boolean) =
        shadowOf(binding.applicationContext.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, hasPermission)

    /** The bytes that the connected printer has received and not yet given here. */
    fun received(): ByteArray {
        // Reads the plugin's private connection field by reflection, so a successful connect must
        // come first.
        val stream = shadowOf(ReflectionHelpers.getField<UsbDeviceConnection>(plugin, "connection")).outgoingDataStream
        // Reading every available byte drains the stream, so a later call gives only later writes.
        return stream.readNBytes(stream.available())
    }
}

/** Gives each device Android's id from its name, bus x 1000 + device number, in place of the native call. */
@Implements(UsbDevice::class)
class ShadowUsbDeviceId {
    companion object {
        @JvmStatic
        @Implementation
        fun getDeviceId(name: String): Int {
            val parts = name.split("/")
            // "/dev/bus/usb/001/005" ends in "001" and "005", giving 1 × 1000 + 5 = 1005.
            return parts[parts.size - 2].toInt() * 1000 + parts.last().toInt()
        }
    }
}

/** A printer that takes at most 48 bytes a transfer and answers with the count that it took. */
@Implements(UsbDeviceConnection::class)
class ShadowShortTransfer : ShadowUsbDeviceConnection() {
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) =
        super.bulkTransfer(endpoint, buffer, minOf(length, 48), timeout)
}

/** Device number n on bus 1, so its id is 1000 + n; its product id is n too. */
fun usbDevice(number: Int, productName: String?, manufacturer: String?, vararg interfaces: UsbInterface): UsbDevice {
    val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(interfaces) }
    // The number is zero-padded, so 5 becomes ".../001/005"; every device shares vendor id 0x0416,
    // which getDevices reports.
    return UsbDevice.Builder("/dev/bus/usb/001/%03d".format(number), 0x0416, number, 0, 0, 0, manufacturer, productName,
        "1.0", arrayOf(configuration), null, false, false, false, false, false).build(IUsbSerialReader.Default())
}

fun usbInterface(id: Int, interfaceClass: Int, vararg endpoints: UsbEndpoint) =
    UsbInterface(id, 0, null, interfaceClass, 0, 0).apply { setEndpoints(endpoints) }

/** A bulk endpoint; an address with bit 0x80 set points in, any other out. */
fun bulk(address: Int) = UsbEndpoint(address, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
