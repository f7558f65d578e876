// Stand-in for the camera cloud API the app reaches through ServiceApi (URLConstans endpoints, replies HttpResponse {errcode, msg, data}, errcode 0 = success).
// State lives in memory; every answer is computed from the request and that state.
package com.cybero.live.stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class CloudServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val root get() = "http://127.0.0.1:${server.address.port}"
    val baseUrl: String get() = "$root/api/"
    val requests: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())
    /** null: the served ad image; "": no ad. */
    var adUrl: String? = null
    var versionCode = 2
    var versionName = "1.1.0"
    var versionDesc = "修复已知问题，提升稳定性"
    var forceInstall = "0"

    private class Camera(val id: Int, val sn: String, val owner: String, var name: String, val rssi: Int, val cse: String, val csd: Int = 72) {
        var fav = false; var flipLr = false; var flipUd = false
    }
    private class Msg(val cameraId: Int, val time: Long, val brief: String)

    private val gson = GsonBuilder().serializeNulls().create()
    private val rnd = SecureRandom()
    private val codes = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    private val cameras = LinkedHashMap<Int, Camera>()
    private val msgs = mutableListOf<Msg>()
    private var nextId = 1
    private val png by lazy {
        val img = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 4) for (y in 0 until 4) img.setRGB(x, y, 0x3366CC + x * 0x10 + y * 0x1000)
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    fun codeFor(mobile: String): String? = synchronized(this) { codes[mobile] }

    fun start(): CloudServer {
        System.setProperty("java.awt.headless", "true")
        server.createContext("/api/") { ex -> handle(ex) { api(ex) } }
        server.createContext("/files/") { ex -> handle(ex) { file(ex) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange, body: () -> Unit) {
        try { body() } catch (e: Exception) { e.printStackTrace(); send(ex, 500, "text/plain", "error".toByteArray()) } finally { ex.close() }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun parse(s: String?, into: MutableMap<String, String>) {
        if (s.isNullOrEmpty()) return
        for (kv in s.split("&")) if (kv.isNotEmpty()) {
            val i = kv.indexOf('=')
            val k = if (i < 0) kv else kv.substring(0, i)
            into[URLDecoder.decode(k, "UTF-8")] = if (i < 0) "" else URLDecoder.decode(kv.substring(i + 1), "UTF-8")
        }
    }

    private fun reply(ex: HttpExchange, errcode: Int, msg: String, data: Any?) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(mapOf("errcode" to errcode, "msg" to msg, "data" to data)).toByteArray())

    private fun api(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/api/")
        val p = LinkedHashMap<String, String>()
        parse(ex.requestURI.rawQuery, p)
        parse(String(ex.requestBody.readBytes(), Charsets.UTF_8), p)
        requests.add(name to p)
        synchronized(this) { route(ex, name, p, ex.requestHeaders.getFirst("token")) }
    }

    private fun route(ex: HttpExchange, name: String, p: Map<String, String>, token: String?) {
        val now = System.currentTimeMillis()
        when (name) {
            "sms.php" -> {
                val mobile = p["mobile"].orEmpty()
                if (mobile.isBlank()) return reply(ex, 1, "请输入手机号", null)
                val code = String.format("%06d", rnd.nextInt(1_000_000))
                codes[mobile] = code
                // No text message goes out: the code is only kept in codes and printed here, and
                // Stubs.login reads it back through codeFor.
                println("[cloud] SMS code for $mobile: $code")
                return reply(ex, 0, "验证码已发送", null)
            }
            "login.php" -> {
                val mobile = p["mobile"].orEmpty()
                if (mobile.isBlank() || codes[mobile] == null || codes[mobile] != p["sms_code"]) return reply(ex, 1, "验证码错误", null)
                val t = ByteArray(16).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
                tokens[t] = mobile
                return reply(ex, 0, "登录成功", mapOf("token" to t))
            }
        }
        val user = tokens[token ?: ""] ?: return reply(ex, 401, "请重新登录", null)
        val mine = cameras.values.filter { it.owner == user }
        val cam = p["camera_id"]?.trim()?.toIntOrNull()?.let { id -> mine.firstOrNull { it.id == id } }
        val needCam = name in setOf("unbind_camera.php", "add_favourite.php", "del_favourite.php", "set_camera.php", "get_camera_info.php", "get_playback_url.php")
        if (needCam && cam == null) return reply(ex, 2, "设备不存在", null)
        when (name) {
            "android_ad.php" -> reply(ex, 0, "ok", mapOf("url" to (adUrl ?: "$root/files/ad.png")))
            "android_version.php" -> {
                val newer = (p["version"]?.trim()?.toIntOrNull() ?: 0) < versionCode
                reply(ex, 0, if (newer) "发现新版本" else "已是最新版本", mapOf(
                    "download_url" to (if (newer) "$root/files/app-$versionCode.apk" else ""), "force_install" to forceInstall,
                    "version_code" to "$versionCode", "version_desc" to versionDesc, "version_name" to versionName))
            }
            "bind_camera.php" -> {
                val sn = p["camera_sn"]?.trim().orEmpty()
                if (sn.isEmpty()) return reply(ex, 2, "设备序列号为空", null)
                // Binding a camera its owner already has succeeds again: both device tabs bind the new camera.
                val bound = cameras.values.firstOrNull { it.sn == sn }
                if (bound != null) return if (bound.owner == user) reply(ex, 0, "绑定成功", null) else reply(ex, 3, "设备已被绑定", null)
                val c = Camera(nextId++, sn, user, "", -40 - rnd.nextInt(40), SimpleDateFormat("yyyy-MM-dd").format(Date(now + 365L * 86400_000)))
                c.name = "摄像头${c.id}"
                cameras[c.id] = c
                msgs.add(Msg(c.id, now, "${c.name}绑定成功"))
                reply(ex, 0, "绑定成功", null)
            }
            "unbind_camera.php" -> {
                cameras.remove(cam!!.id); msgs.removeAll { it.cameraId == cam.id }
                reply(ex, 0, "解绑成功", null)
            }
            "get_camera_list.php" -> reply(ex, 0, "ok", mapOf("result" to mine.map { item(it) }))
            "get_favourite.php" -> reply(ex, 0, "ok", mapOf("result" to mine.filter { it.fav }.map { item(it) }))
            "add_favourite.php" -> { cam!!.fav = true; reply(ex, 0, "关注成功", null) }
            "del_favourite.php" -> { cam!!.fav = false; reply(ex, 0, "已取消关注", null) }
            "set_camera.php" -> {
                val c = cam!!
                val newName = p["camera_name"]?.trim().orEmpty()
                val action = p["action"]?.trim().orEmpty()
                if (newName.isEmpty() && action.isEmpty()) return reply(ex, 4, "参数错误", null)
                if (action !in setOf("", "1000", "1001", "1010", "1011", "2000")) return reply(ex, 4, "不支持的操作", null)
                if (newName.isNotEmpty()) { msgs.add(Msg(c.id, now, "${c.name}更名为$newName")); c.name = newName }
                when (action) {
                    "1000", "1001" -> { c.flipLr = action == "1001"; msgs.add(Msg(c.id, now, "左右翻转已" + if (c.flipLr) "开启" else "关闭")) }
                    "1010", "1011" -> { c.flipUd = action == "1011"; msgs.add(Msg(c.id, now, "上下翻转已" + if (c.flipUd) "开启" else "关闭")) }
                    "2000" -> msgs.removeAll { it.cameraId == c.id }
                }
                reply(ex, 0, "设置成功", null)
            }
            "get_camera_info.php" -> {
                val c = cam!!
                reply(ex, 0, "ok", mapOf("camera_id" to c.id, "camera_sn" to c.sn, "csp" to "云存储基础版", "csd" to "${c.csd}", "cse" to c.cse,
                    "image" to img(c), "ip" to "192.168.1.${100 + c.id % 150}", "model" to "CY-C1", "os_version" to "V1.0.${c.id}",
                    "wifi_rssi" to "${c.rssi}", "wifi_ssid" to "Cybero-Home"))
            }
            "get_camera_msg.php" -> {
                val s = p["start_time"]?.trim()?.toLongOrNull() ?: 0L
                val e = p["end_time"]?.trim()?.toLongOrNull() ?: Long.MAX_VALUE / 1000
                val idArg = p["camera_id"]?.trim().orEmpty()
                if (idArg.isNotEmpty() && cam == null) return reply(ex, 2, "设备不存在", null)
                val ids = if (cam != null) setOf(cam.id) else mine.map { it.id }.toSet()
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val list = msgs.withIndex().filter { (_, m) -> m.cameraId in ids && m.time / 1000 >= s && m.time / 1000 < e }
                    .sortedByDescending { it.value.time }
                    .map { (i, m) -> mapOf("brief" to m.brief, "camera_id" to m.cameraId, "date" to fmt.format(Date(m.time)),
                        "img_url" to img(cameras[m.cameraId]!!), "url" to "$root/files/clip-${m.cameraId}-${m.time}-$i.mp4") }
                reply(ex, 0, "ok", mapOf("msg" to list))
            }
            "get_playback_url.php" -> {
                val c = cam!!
                val s = p["start_time"]?.trim()?.toLongOrNull()
                val e = p["end_time"]?.trim()?.toLongOrNull()
                val nowS = now / 1000
                val ok = s != null && e != null && s <= e && s >= nowS - c.csd * 3600L && e <= nowS + 60
                reply(ex, 0, if (ok) "ok" else "该时段无录像", mapOf("result" to if (ok) "$root/files/playback-${c.id}-$s-$e.mp4" else null))
            }
            else -> send(ex, 404, "text/plain", "no such endpoint".toByteArray())
        }
    }

    private fun img(c: Camera) = "$root/files/camera-${c.id}.png"

    private fun item(c: Camera) = mapOf("camera_id" to "${c.id}", "camera_img" to img(c), "camera_name" to c.name, "camera_state" to "在线",
        "live_url" to "rtmp://127.0.0.1/live/${c.id}", "favourite" to if (c.fav) "Y" else "N", "csp" to "云存储基础版", "csd" to "${c.csd}", "cse" to c.cse)

    private fun file(ex: HttpExchange) {
        val f = ex.requestURI.path.removePrefix("/files/")
        when {
            f == "ad.png" || Regex("camera-\\d+\\.png").matches(f) -> send(ex, 200, "image/png", png)
            // Every clip and playback URL gets the same 24-byte file, which is only an ISO media
            // ftyp box (size, type, major brand mp42, minor version 0, brands mp42 and isom) with
            // no moov box, so unlike a real recording it holds no tracks and a player finds
            // nothing to play.
            Regex("(clip|playback)-[\\d-]+\\.mp4").matches(f) ->
                send(ex, 200, "video/mp4", byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(4) + "mp42isom".toByteArray())
            // The package is a zip whose AndroidManifest.xml entry is plain text, not the compiled
            // binary manifest a real APK carries, so Android's package installer cannot parse or
            // install it.
            f == "app-$versionCode.apk" -> send(ex, 200, "application/vnd.android.package-archive", ByteArrayOutputStream().also { bo ->
                ZipOutputStream(bo).use { z -> z.putNextEntry(ZipEntry("AndroidManifest.xml")); z.write("version $versionCode $versionName".toByteArray()); z.closeEntry() }
            }.toByteArray())
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }
}
