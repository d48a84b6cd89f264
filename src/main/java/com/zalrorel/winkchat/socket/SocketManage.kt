/*
 * Keeps one long-lived TCP connection, opened through OkSocket and set up with a custom reader
 * protocol, a heartbeat, a reconnection manager and optional SSL. Incoming packets are decrypted
 * when version is 2, parsed as JSON and routed by request_id: coin updates, config saves, ignored
 * zeros, and everything else goes to YxUtil. A successful connect triggers startSendData, which
 * sends the version and header packets, starts the heartbeat, logs in with the stored token and
 * then flushes queued requests. currConnStatus is shared by connect, checkConnect, disconnect and
 * the callbacks, and stops a second connect while one is already in progress.
 */
package com.zalrorel.winkchat.socket

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.manager.KeyStoreManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.retrofit.SSLSocketFactoryImp
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.tencent.bugly.crashreport.CrashReport
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.OkSocketSSLConfig
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import org.json.JSONObject

class SocketManage private constructor() {
    companion object {

        /**
         * Created lazily on the first getSocket call and reused afterwards.
         */
        private var instance: SocketManage? = null

        /**
         * Value 2 makes reads go through Encryption.desEncrypt here and writes go through
         * Encryption.encrypt in TcpSendData.parse; any other value sends plain text.
         */
        @JvmStatic
        val version: Int = 2


        /**
         * The lock is on the companion object, and getInstance is private and called only here, so
         * lazy creation goes through this lock.
         */
        @JvmStatic
        @Synchronized
        fun getSocket(): SocketManage {
            return getInstance()!!
        }

        private fun setInstance(m: SocketManage) {
            instance = m
        }

        private fun getInstance(): SocketManage? {
            if (instance == null) {
                instance = SocketManage()
            }
            return instance
        }

    }

    /**
     * OkSocket.open only builds the manager; this class dials out only from connect() or
     * checkConnect().
     */
    private val manager: IConnectionManager

    var receiver : SocketActionAdapter? = null

    private val waitList = arrayListOf<TcpSendData>()

    /**
     * Set to 1 by connect and checkConnect, to 2 and then 3 inside startSendData, and to 0 on
     * failure or disconnect; only the value 1 blocks a new connect.
     */
    var currConnStatus = -1 //0关闭 1连接中 2连接后 3login中

    /**
     * Holds the request_id of the latest login packet sent by autoLogin, and stays -1 until the
     * first login.
     */
    var loginRequestId = -1

    init {
        val info = ConnectionInfo(Urls.TCP_URL, Urls.TCP_PORT)

        "socket open".e("SocketManage")

        manager = OkSocket.open(info)

        // Must run after manager is assigned, because it registers the receiver on manager and
        // rewrites its options.
        setManager()
        currConnStatus = 0
    }

    fun switchConnectInfo() {
        // Reads Urls again, so a changed host or port takes effect on the next connect.
        manager.switchConnectionInfo(ConnectionInfo(Urls.TCP_URL, Urls.TCP_PORT))
    }

    private fun setManager() {
        receiver = object : SocketActionAdapter() {

            override fun onSocketReadResponse(
                info: ConnectionInfo?,
                action: String?,
                data: OriginalData?
            ) {
                if (data != null) {
                    val manager = manager.pulseManager
                    // Every received packet feeds the heartbeat, so the connection counts as dead
                    // only after three unfed pulses (setPulseFeedLoseTimes(3)).
                    manager?.let { manager.feed() }
                    val dataStr: String? = if(version==2){
                        Encryption.desEncrypt(data.bodyBytes)
                    }else {
                        String(data.bodyBytes)
                    }

                    // A null or empty result, for example from a failed decryption, drops the
                    // packet without logging.
                    if (dataStr.isNullOrEmpty()) return
                    try {
                        LogUtil.i(
                            "**** SocketManage onSocketReadResponse ",
                            dataStr + ""
                        )
                        val json = JSONObject(dataStr)
                        // getInt throws when request_id is missing or not a number; the catch
                        // below reports it and the packet is lost.
                        val requestId = json.getInt("request_id")
                        when (requestId) {
                            -301 -> {
                                if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                                    // The coin text is stored as is, but CoinBean is posted only
                                    // when it parses as an Int, so "12" posts 12 while "12.5"
                                    // updates userInfo and posts nothing.
                                    val count = json.getString("body") ?: "0"
                                    UserManager.getInstance()?.userInfo?.coin = count
                                    count.toIntOrNull()?.let {
                                        RxBus2.getInstance().post(CoinBean(it))
                                    }
                                }
                            }
                            -201 -> {
                                // The body is wrapped in a new Config marked ok "true" and saved
                                // as a JSON string, with the save time recorded in seconds.
                                val result = JSON.parseObject(
                                    json.getJSONObject("body").toString(),
                                    object : TypeReference<Config.result>() {})

                                result?.let {
                                    val config = Config()
                                    config.ok = "true"
                                    config.result = it

                                    // Milliseconds divided by 1000, so 1700000000123 ms becomes
                                    // 1700000000.
                                    C.configSuccessTime = (System.currentTimeMillis() / 1000).toInt()
                                    Config.saveConfig(com.alibaba.fastjson.JSONObject.toJSONString(config))
                                }
                            }
                            0 -> {
                            }
                            else -> {
                                LogUtil.e("SocketManage", "-requestId3=$requestId ,dataStr=$dataStr")
                                // Every other id lands here, including login replies; a body that
                                // is not a JSON object throws and is reported by the catch.
                                YxUtil.getInstance()
                                    .socketNotification(requestId, json.getJSONObject("body").toString())
                            }
                        }
                    } catch (e: Throwable) {
                        // Errors are reported instead of thrown, so one bad packet does not break
                        // the read callback.
                        CrashReport.postCatchedException(e)
                    }

                }
            }

            override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
                startSendData()
            }

            override fun onSocketWriteResponse(
                info: ConnectionInfo?,
                action: String?,
                data: ISendable?
            ) {
                super.onSocketWriteResponse(info, action, data)
                LogUtil.e("SocketManage", "-onSocketWriteResponse-")
            }

            override fun onPulseSend(info: ConnectionInfo?, data: IPulseSendable) {
                LogUtil.i("SocketManage", "-pulse-0")
            }

            override fun onSocketConnectionFailed(
                info: ConnectionInfo?,
                action: String?,
                e: Exception?
            ) {
                super.onSocketConnectionFailed(info, action, e)

                // Resetting to 0 clears the "connecting" guard so connect or checkConnect can try
                // again.
                currConnStatus = 0
            }

        }

        manager.registerReceiver(receiver)
        val builder = OkSocketOptions.Builder(manager.option)
        //设置自定义的头包解析器
        builder.setReaderProtocol(BaseReaderProtocol())

        // The builder starts from the current options, so only the settings below change.
        builder.setConnectTimeoutSecond(20)
        builder.setReadPackageBytes(1024 * 32)
        builder.setWritePackageBytes(1024 * 32)

        // Pulses go out every 10000 ms; with three lost feeds allowed, a silent server is detected
        // after about 30 seconds.
        builder.setPulseFrequency(10 * 1000)
        builder.setPulseFeedLoseTimes(3)

        builder.setReconnectionManager(X2ReconnectionManager())

        // SSL is set up only when a trust store is present; without one the default options stay
        // in place.
        KeyStoreManager.getInstance().trustStore?.let {
            var sslFactory = SSLSocketFactoryImp(it)
            builder.setSSLConfig(OkSocketSSLConfig.Builder().setCustomSSLFactory(sslFactory).build())
        }

        manager.option(builder.build())

    }

    fun deprecatedSocket() {
        // Clearing this flag makes checkConnect stop reconnecting.
        C.isTcpSocket = false
        LogUtil.e("SocketManage", "-deprecatedSocket-")
        disconnect()
    }

    /**
     * The order matters: version, header, heartbeat, login, and only then the queued requests, so
     * queued traffic always follows the login packet.
     */
    fun startSendData() {
        currConnStatus = 2
        LogUtil.e("SocketManage", "-startSendData-")
        manager.send(VersionData())
        manager.send(HeaderData())

        manager.pulseManager.setPulseSendable(PluseData()).pulse()
        autoLogin()
        // Set as soon as the login is sent, without waiting for the server's reply.
        currConnStatus = 3

        while (waitList.size > 0) {
            // removeAt(0) sends the queued items in the order they were added.
            val data = waitList.removeAt(0)
            LogUtil.e("SocketManage", "-ready-send-${data.request_id}")
            manager.send(data)
        }
    }

    private fun autoLogin() {
        val data: MutableMap<String, String> = mutableMapOf()
        data["token"] = UserManager.getInstance().token
        val datas = TcpSendData("/v1/account/login", data)
        loginRequestId = datas.request_id

        LogUtil.e("SocketManage", "-autologin-${datas.request_id}")
        manager.send(datas)

        // Re-enters the server-side room after each reconnect; its exceptions are caught so the
        // queue flush in startSendData still runs.
        if (RoomInfoManager.getInstance() != null) {
            try{
                RoomInfoManager.getInstance().roomEnterAndExitManager.enterServerRoom(true)
            }catch (e:Throwable){
                CrashReport.postCatchedException(e)
            }
        }

    }

    fun connect() {
        // Only a connect already in progress is skipped; every other status dials again.
        if (currConnStatus == 1) return

        currConnStatus = 1
        LogUtil.e("SocketManage", "-connect-")
        manager.connect()
    }

    fun disconnect() {
        LogUtil.e("SocketManage", "-disconnect-")
        manager.disconnect()
        currConnStatus = 0
    }

    fun checkConnect() {
        if (!UserManager.getInstance().isLogin()) return

        LogUtil.i("SocketManage", "-check connect-")
        // Reconnects only while the user is logged in, the TCP flag is set, the link is down and
        // no connect is in progress.
        if (C.isTcpSocket && !manager.isConnect() && currConnStatus != 1) {
            LogUtil.e("SocketManage", "-check connect (未连接)- start connect ")
            currConnStatus = 1
            manager.connect()
        }
    }
}
