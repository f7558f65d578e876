// Stand-in for the camera on its Wi-Fi setup network (ApSettingFragment / UdpThread): takes the UDP packet
// Base64(ssid + "\\0" + pwd + "\\0") and answers the sender with the camera id in Base64.
package com.cybero.live.stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import kotlin.random.Random

class DeviceServer(port: Int = 16666, val cameraId: String = "SN" + Random.nextBytes(6).joinToString("") { "%02X".format(it) }) {
    /** Literal backslash + zero, as Constants.SEPARATOR_UDP_PACKET. */
    private val separator = "\\0"
    private val socket = DatagramSocket(null as InetSocketAddress?).apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", port)) }
    val port: Int get() = socket.localPort
    /** Every (ssid, password) received, in order. */
    val received: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())
    val lastSsid: String? get() = received.lastOrNull()?.first
    val lastPwd: String? get() = received.lastOrNull()?.second

    fun start(): DeviceServer {
        Thread({
            val buf = ByteArray(2048)
            while (!socket.isClosed) {
                val pk = DatagramPacket(buf, buf.size)
                try { socket.receive(pk) } catch (e: Exception) { break }
                val text = try {
                    String(Base64.getMimeDecoder().decode(String(pk.data, 0, pk.length, Charsets.US_ASCII).trim()), Charsets.UTF_8)
                } catch (e: IllegalArgumentException) { println("[device] bad packet from ${pk.socketAddress}"); continue }
                val parts = text.split(separator)
                if (parts.size < 2 || parts[0].isEmpty()) { println("[device] bad packet from ${pk.socketAddress}"); continue }
                received.add(parts[0] to parts[1])
                println("[device] got ssid=${parts[0]} from ${pk.socketAddress}, answering $cameraId")
                val out = Base64.getEncoder().encode(cameraId.toByteArray())
                socket.send(DatagramPacket(out, out.size, pk.socketAddress))
            }
        }, "device-stub").apply { isDaemon = true }.start()
        return this
    }

    fun stop() = socket.close()
}
