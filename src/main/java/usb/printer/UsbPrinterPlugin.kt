/*
 * Bridges a Flutter method channel to Android's USB host API, so Dart code can list attached
 * devices, open one, send raw bytes to it and close it. onAttachedToEngine must run first: it sets
 * the context, obtains the UsbManager, installs the channel handler and registers a permission
 * receiver. connect either asks for permission and answers false, leaving Dart to call again, or
 * claims an interface. It then stores the connection, interface and endpoint in fields that write
 * reads and closeDevice clears. Several failures are reported to Dart as false rather than as
 * channel errors.
 */
package usb.printer

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.util.Log

/**
 * Plugin Flutter natif pour imprimante USB.
 * Communique avec le Dart via un MethodChannel.
 *
 * Méthodes exposées :
 *  - getDevices() → List<Map> des périphériques USB détectés
 *  - connect(deviceId: int) → Bool : ouvre une connexion USB bulk sur le périphérique
 *  - write(bytes: Uint8List) → Bool : envoie des octets bruts
 *  - disconnect() → Bool : ferme la connexion USB
 */
class UsbPrinterPlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Assigned in onAttachedToEngine; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var usbManager: UsbManager? = null
    /**
     * connection, usbInterface and endpoint are set together by connectDevice only after a
     * successful claim, and closeDevice clears them together; write needs connection and endpoint
     * to be non-null.
     */
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var endpoint: UsbEndpoint? = null

    /**
     * Receives broadcasts for ACTION_USB_PERMISSION while the plugin is attached; registration in
     * attach and unregistration in detach are paired.
     */
    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
        }
    }

    // ---------------------------------------------------------------
    // Plugin lifecycle
    // ---------------------------------------------------------------

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        channel = MethodChannel(binding.binaryMessenger, "com.fiavia.mobile.fiavia/usb_printer")
        channel.setMethodCallHandler(this)

        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // From TIRAMISU on, the receiver must be given an export flag; not exported means only
        // broadcasts from within the app reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                permissionReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(permissionReceiver, filter)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is cleared first so that no call arrives while the receiver is being
        // unregistered and the device closed.
        channel.setMethodCallHandler(null)
        context.unregisterReceiver(permissionReceiver)
        closeDevice()
    }

    // ---------------------------------------------------------------
    // MethodCall handler
    // ---------------------------------------------------------------

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDevices" -> handleGetDevices(result)
            "connect" -> {
                // Precondition: Dart must pass an int deviceId, because !! throws when the
                // argument is absent; write likewise requires bytes.
                val deviceId = call.argument<Int>("deviceId")!!
                handleConnect(deviceId, result)
            }
            "write" -> {
                val bytes = call.argument<ByteArray>("bytes")!!
                handleWrite(bytes, result)
            }
            "disconnect" -> {
                closeDevice()
                // Always answers true, even when nothing was connected, because closeDevice
                // accepts null fields.
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    // ---------------------------------------------------------------
    // getDevices
    // ---------------------------------------------------------------

    private fun handleGetDevices(result: MethodChannel.Result) {
        val manager = usbManager
        if (manager == null) {
            result.error("NO_USB", "USB Manager non disponible", null)
            return
        }
        // Each device becomes a map of plain values the channel codec can encode; a null product
        // name becomes a default label and a null manufacturer an empty string; deviceId is the
        // value connect expects back.
        val devices = manager.deviceList.values.map { d ->
            mapOf(
                "deviceId" to d.deviceId,
                "productName" to (d.productName ?: "USB Printer"),
                "manufacturerName" to (d.manufacturerName ?: ""),
                "vendorId" to d.vendorId,
                "productId" to d.productId,
            )
        }
        result.success(devices)
    }

    // ---------------------------------------------------------------
    // connect
    // ---------------------------------------------------------------

    private fun handleConnect(deviceId: Int, result: MethodChannel.Result) {
        val manager = usbManager ?: run {
            // Unlike getDevices, a missing manager yields false rather than an error.
            result.success(false)
            return
        }
        // Devices are looked up again on every call, so an id from getDevices whose device is no
        // longer attached yields NOT_FOUND.
        val device = manager.deviceList.values.firstOrNull { it.deviceId == deviceId }
        if (device == null) {
            result.error("NOT_FOUND", "Périphérique USB introuvable (id=$deviceId)", null)
            return
        }

        // Demander la permission si nécessaire (asynchrone → Dart doit rappeler après)
        if (!manager.hasPermission(device)) {
            // The intent is limited to this package; from S on a mutability flag is required, and
            // a mutable one lets the system add the device and grant extras to the broadcast.
            val permIntent = PendingIntent.getBroadcast(
                context, 0,
                Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            manager.requestPermission(device, permIntent)
            // Answers at once; the user's choice arrives later as a broadcast, so Dart must call
            // connect again after permission is granted.
            result.success(false)
            return
        }

        result.success(connectDevice(device))
    }

    private fun connectDevice(device: UsbDevice): Boolean {
        val manager = usbManager ?: return false
        // Closing first releases any earlier claim, so at most one device is held and a failed
        // connect leaves nothing open.
        closeDevice()

        // Chercher une interface printer (class 7) avec endpoint OUT bulk
        var targetInterface: UsbInterface? = null
        var targetEndpoint: UsbEndpoint? = null
        var fallbackInterface: UsbInterface? = null
        var fallbackEndpoint: UsbEndpoint? = null

        // A printer-class match overwrites earlier ones, so the last printer-class bulk OUT
        // endpoint wins, while the fallback keeps the first non-printer one; with a vendor
        // interface 0 and a printer interface 1 that both have bulk OUT, interface 1 is chosen.
        for (i in 0 until device.interfaceCount) {
            val iface = device.getInterface(i)
            for (j in 0 until iface.endpointCount) {
                val ep = iface.getEndpoint(j)
                // bulk OUT : direction OUT (0) + type bulk (2)
                val isBulkOut = ep.direction == UsbConstants.USB_DIR_OUT &&
                    ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK
                if (isBulkOut) {
                    if (iface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                        targetInterface = iface
                        targetEndpoint = ep
                    } else if (fallbackEndpoint == null) {
                        fallbackInterface = iface
                        fallbackEndpoint = ep
                    }
                }
            }
        }

        val selectedInterface = targetInterface ?: fallbackInterface
        val selectedEndpoint = targetEndpoint ?: fallbackEndpoint

        if (selectedInterface == null || selectedEndpoint == null) {
            Log.e("UsbPrinter", "Aucun endpoint USB bulk OUT trouvé")
            return false
        }

        val conn = manager.openDevice(device) ?: return false
        // Passing true forces the kernel driver off the interface; if the claim still fails, the
        // connection just opened is closed before returning.
        if (!conn.claimInterface(selectedInterface, true)) {
            conn.close()
            return false
        }

        connection = conn
        usbInterface = selectedInterface
        endpoint = selectedEndpoint

        Log.d("UsbPrinter", "Connecté: ${device.productName}, interface class=${selectedInterface.interfaceClass}, endpoint=0x${selectedEndpoint.address.toString(16)}, maxPacketSize=${selectedEndpoint.maxPacketSize}")
        return true
    }

    // ---------------------------------------------------------------
    // write
    // ---------------------------------------------------------------

    private fun handleWrite(bytes: ByteArray, result: MethodChannel.Result) {
        val conn = connection
        val ep = endpoint
        if (conn == null || ep == null) {
            result.success(false)
            return
        }

        try {
            // Essai 1 : tout envoyer en un seul bulkTransfer
            val written = conn.bulkTransfer(ep, bytes, bytes.size, 5000)
            // Only the whole count is success; after a failure or a short count the chunks resume
            // from the bytes already sent.
            if (written == bytes.size) {
                // ZLP si multiple exact du maxPacketSize
                if (bytes.size % ep.maxPacketSize == 0) {
                    // A transfer ending exactly on a packet boundary has no short packet to mark
                    // its end, so a zero-length one follows; its result is ignored. For example,
                    // 128 bytes at 64 gets one, 130 does not.
                    conn.bulkTransfer(ep, ByteArray(0), 0, 1000)
                }
                result.success(true)
                return
            }

            // Fallback : envoi par morceaux
            Log.w("UsbPrinter", "Bloc unique échoué, fallback chunked")
            // Chunks are never smaller than 64 bytes, even if the endpoint reports a smaller
            // packet size.
            val chunkSize = ep.maxPacketSize.coerceAtLeast(64)
            // Example: 1000 bytes with 512 sent first and 64-byte chunks leaves seven full chunks
            // up to offset 960 and a final chunk of 40.
            var offset = maxOf(written, 0)
            while (offset < bytes.size) {
                val len = minOf(chunkSize, bytes.size - offset)
                val chunk = bytes.copyOfRange(offset, offset + len)
                // A return of 0 leaves offset unchanged, so the same chunk is sent again.
                val sent = conn.bulkTransfer(ep, chunk, len, 5000)
                // Any negative result stops the whole write with false; bytes already sent are not
                // recalled.
                if (sent < 0) {
                    Log.e("UsbPrinter", "bulkTransfer échoué à offset $offset")
                    result.success(false)
                    return
                }
                offset += sent
            }

            // ZLP si multiple exact
            if (bytes.size % ep.maxPacketSize == 0) {
                conn.bulkTransfer(ep, ByteArray(0), 0, 1000)
            }

            result.success(true)
        } catch (e: Exception) {
            // Exceptions are logged and reported as false, so write never returns a channel error
            // to Dart.
            Log.e("UsbPrinter", "write error: ${e.message}")
            result.success(false)
        }
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    private fun closeDevice() {
        // The interface is released before the connection is closed; each step accepts null, so
        // this can run when nothing is open.
        val iface = usbInterface
        if (iface != null) {
            connection?.releaseInterface(iface)
        }
        connection?.close()
        connection = null
        usbInterface = null
        endpoint = null
    }

    companion object {
        /**
         * The same action string is used by the receiver's IntentFilter and by the permission
         * PendingIntent, and the two must match for the reply to be delivered.
         */
        const val ACTION_USB_PERMISSION = "com.fiavia.mobile.fiavia.USB_PERMISSION"
    }
}
