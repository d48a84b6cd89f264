/*
 * Helpers the app tests use to run against local servers inside Robolectric. serve points the app
 * at LocalServers and rebuilds everything that depends on the address. register calls serve and
 * then signs up through iPost, and logIn turns the result into a NIM and socket session. idleUntil
 * and passUntil pump the main looper on the test thread while network replies come in, and the
 * view helpers search a window's view tree. Call serve (directly or through register) before any
 * request, and logIn before opening screens that need a user.
 */
package com.zalrorel.winkchat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.utils.extend.env
import localserver.Backend
import localserver.LocalServers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/** What the tests share: the stand-in servers, the wait for the app's main thread, a new account. */
object AppTestHost {
    /**
     * Starts the stand-in servers and points the app at them through its own switch, as
     * LoginTypeFragment.switchEnv does: String.env(), a new request client, the socket's address, the static config
     * loaded again. The start builds
     * the request client on a pool thread, so that is waited for first.
     */
    fun serve(): Backend {
        // The screens a previous test left open belong to an ended process (its application): they are dropped, or
        // AppManager.startActivityOfHash would send a room's screen to one of them; so is the room it was in.
        val app = RuntimeEnvironment.getApplication()
        // removeAll returns true only when some screen was dropped, so the room manager is
        // destroyed only then; getInstance may return null.
        if (AppManager.getAppManager().activityStack.removeAll { it.application !== app }) RoomInfoManager.getInstance()?.destroy()
        // The cast assumes this pool is a ThreadPoolExecutor; activeCount counts running tasks,
        // not queued ones.
        val pool = ThreadPool.cacheThreadExecutor as ThreadPoolExecutor
        idleUntil("the start's background work") { pool.activeCount == 0 }
        // The address is switched first, so the request client, the socket and the config rebuilt
        // below all use it.
        LocalServers.start().env()
        PostRequest.clearRequest()
        SocketManage.getSocket().switchConnectInfo()
        // Both the in-memory and the cached static config are dropped, so neither copy from
        // earlier servers is left when initStaticConfig(true) runs.
        StaticConfig.get = null
        CacheManager.remove("static_config")
        initStaticConfig(true)
        return LocalServers.backend()
    }

    /** Runs the main looper until [done] holds; replies arrive from the network threads meanwhile. */
    fun idleUntil(what: String, timeoutMs: Long = 30000, done: () -> Boolean) {
        // The deadline is in wall-clock time; idle() does not advance the looper's clock, so only
        // tasks already due are run.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // done is asked once more, so a condition met right at the deadline still passes;
        // otherwise the assertion fails with what as its message.
        assertTrue(what, done())
    }

    /** As [idleUntil], with the main looper's clock running: frames lay views out, and timers and animations run. */
    fun passUntil(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            // Each turn moves the looper's clock by 100 ms, so a post delayed by 500 ms runs on
            // the fifth turn, far sooner than in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    /**
     * Signs a new phone number up through the app's own requests: code, check, (a picked avatar uploaded,) register.
     */
    fun register(phone: String, name: String, withPhoto: Boolean = false): RegisterResult {
        val backend = serve()
        // blockingFirst makes each request synchronous on the test thread; verifyCode needs the
        // hash returned by the login-type check.
        val hash = iPost.checkLoginType(phone).blockingFirst().result.data.phone_code_hash
        // The code is read from the backend instead of from an SMS, and the reg_token returned
        // here authorises both the avatar upload and the register call.
        val regToken = iPost.verifyCode(phone, hash, backend.smsCode(phone), "").blockingFirst().result.reg_token
        // Without a photo the register call gets "0"; with one, 16 zero bytes are uploaded as
        // photo.jpg and the returned id is sent instead.
        val photo = if (!withPhoto) "0" else iPost.registerUploadAvatar(
            MultipartBody.Part.createFormData("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/*"), ByteArray(16))),
            MultipartBody.Part.createFormData("phone_no", phone), MultipartBody.Part.createFormData("reg_token", regToken)
        ).blockingFirst().result.id.toString()
        return iPost.register(regToken, name, phone, "1", photo, "", "2000-01-01").blockingFirst().result
    }

    /**
     * As the app does once the API registered the account: NIM login with the issued token, then the session, whose
     * socket logs in afresh (an account before it would have logged out, which closes the socket).
     */
    fun logIn(account: RegisterResult) {
        val user = account.reg_user
        // The API token from the register response is set on the user before the user is handed to
        // loginSuccess.
        user.serverToken = account.auth.token
        // syncRequest blocks until NIM answers, and any code other than 200 fails the test.
        assertEquals(200, NIMClient.syncRequest(YxUtil.getInstance().logIn(LoginInfo(user.userid, user.nim_token))).code)
        SocketManage.getSocket().disconnect()
        UserManager.getInstance().loginSuccess(user)
        // The backend is the judge here: the wait ends only once it lists the user as online.
        idleUntil("the socket logged in") { LocalServers.backend().online(user.userid) }
    }

    /** The views of [id] anywhere on the screen, list rows included. */
    fun find(activity: Activity, id: Int) = find(activity.window.decorView, id)

    /** The views of [id] in [root]. */
    fun find(root: View, id: Int): List<View> {
        val found = mutableListOf<View>()
        // Walks depth-first, root included, so the list keeps tree order and holds every match,
        // since list rows repeat the same id.
        fun walk(v: View) {
            if (v.id == id) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    /** The gift panel's grid cell in [view] that shows the gift [name]. */
    fun giftCell(view: View, name: String): View? {
        // The matched view must be a TextView inside a RecyclerView: the climb stops at the
        // RecyclerView's direct child, which is the cell, and its cast fails past the view root if
        // no RecyclerView lies above.
        if (view.id == R.id.tvName && (view as TextView).text == name) {
            var item = view
            while (item.parent !is RecyclerView) item = item.parent as View
            return item
        }
        if (view is ViewGroup) {
            // Children are searched in order, and the first cell found is returned; null means no
            // such text anywhere below.
            for (i in 0 until view.childCount) giftCell(view.getChildAt(i), name)?.let { return it }
        }
        return null
    }

    /** The texts the text views of [id] show on the screen. */
    fun shown(activity: Activity, id: Int) = shown(activity.window.decorView, id)

    /**
     * Every view with this id must be a TextView, or the cast throws.
     */
    fun shown(root: View, id: Int) = find(root, id).map { (it as TextView).text.toString() }

    /** As the room screen does: the room's state, then its enter job, until the job tells the result. */
    fun enterRoom(room: ChatRoomBean) {
        // Stays null until the listener answers; the listener is set before enterRoom, so a result
        // delivered at once is not missed.
        var result: Int? = null
        // init must come first, because the listener and the enter call below both hang off the
        // instance it creates.
        RoomInfoManager.init(room)
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoomListener = object : EnterRoomListener {
            override fun onEnterRoomResult(code: Int, cause: String?) {
                result = code
            }
        }
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
        idleUntil("the enter job ends") { result != null }
        assertEquals(0, result)
    }

    /** The sales channel (the manifest's UMENG_CHANNEL) of another build of the app, such as one without Google Play. */
    fun channel(name: String) {
        val app = RuntimeEnvironment.getApplication()
        // Changes the package info that Robolectric's package manager hands out, so meta-data read
        // after this call shows the given name for the rest of the test.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("UMENG_CHANNEL", name)
    }

    /**
     * As the lobby opens a room: RoomUtils.enterRoom from [from], then the room screen it starts, until the screen
     * entered the room (unless not [entered]).
     */
    fun openRoom(from: Activity, room: ChatRoomBean, entered: Boolean = true): AudioRoomActivity {
        RoomUtils.enterRoom(from, room)
        // The intent that RoomUtils.enterRoom started is taken from the from activity and built
        // through setup, which runs the screen's create, start and resume.
        val screen = Robolectric.buildActivity(AudioRoomActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // With entered false, the screen is returned as soon as it is built.
        if (entered) idleUntil("the room screen entered the room") { RoomInfoManager.getInstance()?.isEnterRoomSuccess == true }
        return screen
    }
}
