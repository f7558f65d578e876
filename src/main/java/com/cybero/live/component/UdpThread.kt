/*
 * Resends a UDP packet from local port 6749 and waits for one reply on this thread. run() blocks
 * on a single receive and sets the volatile backed flag, which stops the send loop in
 * sendPackData. A 20-second Handler timeout closes the socket and reports timeout() if no reply
 * came. After one reply or failure the socket is closed, so an instance handles one exchange.
 */
package com.cybero.live.component

import android.os.Handler
import android.util.Log

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

import kotlinx.coroutines.delay

class UdpThread : Thread() {
    /**
     * Bound to the constructing thread's Looper, so timeoutRunnable runs on that thread.
     */
    private val handler = Handler()
    private var socketListener: SocketListener? = null
    private lateinit var socket: DatagramSocket
    /**
     * Stays false if binding failed, so close() then skips the uninitialized socket.
     */
    private var isSocketAlive = false
    @Volatile
    private var backed = false

    init {
        try {
            socket = DatagramSocket(6749)
            isSocketAlive = true
            Log.d("socket", "init socket")
        } catch (e: SocketException) {
            e.printStackTrace()
        }
    }

    /**
     * Closing here also makes a receive still blocked in run() throw, so error() may be reported
     * as well as timeout().
     */
    private val timeoutRunnable = Runnable {
        close()
        if (!backed)
            socketListener?.timeout()
    }

    fun setSocketListener(socketListener: SocketListener) {
        this.socketListener = socketListener
    }

    suspend fun sendPackData(packet: ByteArray, address: String, port: Int) {
        try {
            handler.postDelayed(timeoutRunnable, 20000)
            // At most 15 sends, one per second, so sending ends before the 20-second timeout
            // fires.
            var i = 15
            while (i != 0 && !backed) {
                socket.send(DatagramPacket(packet, packet.size, InetAddress.getByName(address), port))
                delay(1000)
                i -= 1
            }
            // Without a reply the timeout stays posted, so it still closes the socket and reports.
            if (backed) handler.removeCallbacks(timeoutRunnable)
            // Called after the loop whether or not a reply arrived.
            socketListener?.sendSocketData(packet)
        } catch (e: Exception) {
            e.printStackTrace()
            socketListener?.error(e)
        }
    }

    override fun run() {
        super.run()
        try {
            //一直处于等待接收回调状态
            val recvByte = ByteArray(1024)
            val recvPacket = DatagramPacket(recvByte, recvByte.size)
            socket.receive(recvPacket)
            backed = true
            // Passes the whole 1024-byte buffer, not only recvPacket.length bytes.
            socketListener?.receiveSocketData(recvPacket.data)
        } catch (se: SocketException) {
            socketListener?.error(se)
        } catch (ie: IOException) {
            socketListener?.error(ie)
        } catch (ue: UninitializedPropertyAccessException) {
            // init could not bind the port, so there is no socket to receive on
            socketListener?.error(ue)
        } finally {
            Log.d("socket", "close")
            close()
        }
    }

    fun close() {
        if (isSocketAlive) {
            socket.close()
            isSocketAlive = false
        }
    }

    interface SocketListener {
        fun timeout()
        fun receiveSocketData(socketData: ByteArray)
        fun sendSocketData(packs: ByteArray)
        fun error(e: Throwable)
    }
}
