// Launcher for the stand-ins of the camera cloud API (CloudServer) and the camera's UDP setup service (DeviceServer).
package com.cybero.live.stubs

fun main(args: Array<String>) {
    val cloud = CloudServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    val device = DeviceServer(16666).start()
    println("Cloud API stand-in at ${cloud.baseUrl}")
    println("Camera stand-in on udp 127.0.0.1:${device.port}, camera id ${device.cameraId}")
    println("App settings: -Dcybero.api.base=${cloud.baseUrl} -Dcybero.device.ip=127.0.0.1")
    Thread.currentThread().join()
}
