/*
 * Gathers Kotlin extension helpers for starting activities, scheduling UI work, and finding or
 * switching fragments. Each result-based start adds a newly configured ResultCallbackFragment or
 * ResultCallbackFragment2 under the tag "ResultCallbackFragment" in one transaction committed with
 * commitAllowingStateLoss. Most of these starters return that commit's identifier. The reified
 * overloads only build an Intent for activity class A and pass it down. Several Fragment-receiver
 * helpers forward to the host activity through activity!!, while the Fragment jumpForResult2
 * overloads add to childFragmentManager. The fragment helpers walk FragmentManager.fragments
 * recursively through each childFragmentManager.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.view.BaseActivity
import java.io.File

/*
 * 在FragmentActivity中创建隐藏的ResultCallbackFragment，接受返回结果。
 */
fun FragmentActivity.startActivityForResult(intent: Intent, resultOk: Boolean = true, callback: (Intent) -> Unit): Int
        = supportFragmentManager.beginTransaction()
        .add(ResultCallbackFragment().setCallbackAndIntent(callback, intent, resultOk), "ResultCallbackFragment")
        .commitAllowingStateLoss()

/*
 * 在普通Fragment中创建隐藏的ResultCallbackFragment，接受返回结果。
 */
fun Fragment.startActivityForResult(intent: Intent, resultOk: Boolean = true, callback: (Intent) -> Unit): Int = activity!!.startActivityForResult(intent, resultOk, callback)

/**
 * 在FragmentActivity中创建隐藏的ResultCallbackFragment，接受返回结果。
 */
inline fun <reified A : Activity> FragmentActivity.startActivityForResult(
        noinline initIntent: Intent.() -> Unit = {},
        resultOk: Boolean = true, noinline callback: (Intent) -> Unit)
        : Int = startActivityForResult(Intent(this, A::class.java).apply(initIntent), resultOk, callback)

/**
 * 在普通Fragment中创建隐藏的ResultCallbackFragment，接受返回结果。
 */
inline fun <reified A : Activity> Fragment.startActivityForResult(
        noinline initIntent: Intent.() -> Unit = {},
        resultOk: Boolean = true, noinline callback: (Intent) -> Unit)
        : Int = activity!!.startActivityForResult<A>(initIntent, resultOk, callback)

/*
 * 在BaseActivity中创建隐藏的ResultCallbackFragment2，接受返回结果。
 */
fun <T : BaseActivity> T.jumpForResult2(intent: Intent, resultOk: Boolean = true, callback: (T, Intent) -> Unit): Int
        = supportFragmentManager.beginTransaction()
        .add(ResultCallbackFragment2().setCallbackAndIntent(this, callback, intent, resultOk), "ResultCallbackFragment")
        .commitAllowingStateLoss()

/**
 * The same with an observer that runs on the activity and gets the returned intent, null when the
 * result has none.
 */
@JvmName("jumpForResult2Observer")
fun <T : BaseActivity> T.jumpForResult2(intent: Intent, resultOk: Boolean = true, observer: T.(Intent?) -> Unit): Int
        = supportFragmentManager.beginTransaction()
        .add(ResultCallbackFragment2().setObserverAndIntent(this, observer, intent, resultOk), "ResultCallbackFragment")
        .commitAllowingStateLoss()

/*
 * 在Fragment中创建隐藏的ResultCallbackFragment2，接受返回结果。
 */
fun <T : Fragment> T.jumpForResult2(intent: Intent, resultOk: Boolean = true, callback: (T, Intent) -> Unit): Int
        = childFragmentManager.beginTransaction()
        .add(ResultCallbackFragment2().setCallbackAndIntent(this, callback, intent, resultOk), "ResultCallbackFragment")
        .commitAllowingStateLoss()

/**
 * 在BaseActivity中创建隐藏的ResultCallbackFragment2，接受返回结果。
 */
inline fun <reified T : BaseActivity, reified A : Activity> T.jumpForResult2(
        noinline initIntent: Intent.() -> Unit = {},
        resultOk: Boolean = true, noinline callback: (T, Intent) -> Unit)
        : Int = jumpForResult2<T>(Intent(this, A::class.java).apply(initIntent), resultOk, callback)

/*
 * 在Fragment中创建隐藏的ResultCallbackFragment2，接受返回结果。
 */
inline fun <reified T : Fragment, reified A : Activity> T.jumpForResult2(
        noinline initIntent: Intent.() -> Unit = {},
        resultOk: Boolean = true, noinline callback: (T, Intent) -> Unit
) {
    //fragment可能会不依附 activity 所以里面有防护 避免空指针
    val context: Context = activity ?: this.context ?: SampleApplicationLike.getApp()
    // The context chain tries the host activity, then the fragment's context, then the app from
    // SampleApplicationLike, so building the Intent works even while the fragment is detached.
    val intent = Intent(context, A::class.java)
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
    // context such as the application fallback.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // initIntent runs after the flag is set, so the caller's block can add extras or more flags
    // and sees the new-task flag already present.
    intent.initIntent()
    // Delegates to the Fragment overload, which hosts the result fragment in this fragment's
    // childFragmentManager; this overload returns Unit, so the commit identifier is dropped.
    jumpForResult2(intent, resultOk, callback)
}



/**
 * Inflates with no parent and attachToRoot false, so the returned view gets no LayoutParams from
 * the XML root until a parent assigns them.
 */
fun Context.inflate(id : Int) : View = LayoutInflater.from(this).inflate(id, null, false)


/**
 * Starts A with no result; when the receiver is not an Activity, init must add
 * FLAG_ACTIVITY_NEW_TASK, since this helper does not.
 */
inline fun <reified A : Activity> Context.jumpKt(init: Intent.() -> Unit = {}) {
    val intent = Intent(this, A::class.java)
    intent.init()
    startActivity(intent)
}

inline fun <reified A : Activity> Fragment.jumpKt(init: Intent.() -> Unit = {}) {
    // activity!! throws NullPointerException when the fragment is not attached to an activity.
    val context = activity!!
    val intent = Intent(context, A::class.java)
    intent.init()
    context.startActivity(intent)
}

inline fun <reified A : Activity> View.jumpKt(init: Intent.() -> Unit = {}) {
    val context = activity
    val intent = Intent(context, A::class.java)
    intent.init()
    context.startActivity(intent)
}

/**
 * Posts to the decor view's queue, so action runs on the UI thread after time milliseconds (1 by
 * default); the result is postDelayed's, true when the runnable was queued, and window!! throws if
 * there is no window.
 */
inline fun Activity.post(time: Long = 1, noinline action: () -> Unit): Boolean = window!!.decorView.postDelayed(action, time)

/**
 * Queues on the host activity's decor view, so the action stays queued there even if the fragment
 * later detaches; throws if no activity is attached now.
 */
inline fun Fragment.post(time: Long = 1, noinline action: () -> Unit): Boolean = activity!!.post(time, action)

/**
 * 打开软键盘
 * @return true：打开操作已投递，false：投递失败
 */
fun Activity.openKeyboard(): Boolean {
    // Shows the keyboard 100 ms later; the returned value only reports whether the post succeeded,
    // not whether the keyboard appeared.
    return post(100) {
        KeyBoardUtil.ShowKeyboard(window.decorView)
    }
}


/*
 * 显示第一个Fragment，隐藏其他Fragment
 */
fun FragmentActivity.showAndHideFragments(vararg fragments: Fragment) = supportFragmentManager.showAndHideFragments(fragments)

/*
 * 显示第一个Fragment，隐藏其他Fragment
 */
fun Fragment.showAndHideFragments(vararg fragments: Fragment) = childFragmentManager.showAndHideFragments(fragments)

/*
 * 显示第一个Fragment，隐藏其他Fragment
 */
fun FragmentManager.showAndHideFragments(fragments: Array<out Fragment>) {
    // Returns without a transaction when nullSize reports no fragments, so fragments[0] below is
    // read only from a non-empty array.
    if (fragments.nullSize() <= 0) return
    this.beginTransaction().run {
        show(fragments[0])
        // Each index from 1.toArraySize(fragments) is hidden in the same transaction as the show,
        // so the show and hides commit together.
        for (index in 1.toArraySize(fragments)) {
            hide(fragments[index])
        }
        // Plain commit throws IllegalStateException if the manager's state is already saved,
        // unlike the commitAllowingStateLoss used by the result helpers.
        commit()
    }
}

fun Context.getFileUri(file: File): Uri {
    // From API 24 a content Uri is built through FileProvider; the authority string must match a
    // provider declared in the manifest whose paths cover the file.
    if (Build.VERSION.SDK_INT >= 24) {
        //通过FileProvider创建一个content类型的Uri
        try {
            return FileProvider.getUriForFile(this, "com.zalrorel.winkchat.android7.my_provider", file)
        } catch (e: Exception) {
            return Uri.fromFile(file)
        }
    } else {
        return Uri.fromFile(file)
    }
}

fun FragmentActivity.getFragment(clazz: Class<out Fragment>): Fragment?  = supportFragmentManager.getFragment(clazz)


/**
 * Depth-first in fragments order: each fragment is tested before its children, and the first whose
 * runtime class equals clazz exactly wins; subclasses do not match, null entries are skipped, and
 * null is returned when nothing matches at any depth.
 */
fun FragmentManager.getFragment(clazz: Class<out Fragment>): Fragment? {
    fragments.forEach { f ->
        f?.let {
            if (it.javaClass == clazz) {
                return f
            }
            it.childFragmentManager.getFragment(clazz)?.let { fragment ->
                return fragment
            }
        }
    }
    return null
}



/*
 * 在当前FragmentManager的每个Fragment（含子Fragment）中，回调block。block返回true时，跳出回调。
 * @param block
 * @return true：跳出回调；false：未跳出回调
 */
fun FragmentManager.forEachFragment(block: Fragment.() -> Boolean): Boolean {
    // Pre-order walk: block runs on a fragment, then on its whole child tree, before the next
    // sibling; the first true at any depth returns true through every level and stops the walk.
    fragments.forEach { f ->
        f?.let {
            if (it.block()) {
                return true
            }

            if (it.childFragmentManager.forEachFragment(block)) {
                return true
            }
        }
    }
    return false
}

/*
 * 在当前Activity的每个Fragment（含子Fragment）中，回调block。block返回true时，跳出回调。
 * @param block
 * @return true：跳出回调；false：未跳出回调
 */
fun FragmentActivity.forEachFragment(block: Fragment.() -> Boolean): Boolean = supportFragmentManager.forEachFragment(block)

/**
 * 创建Fragment，并用initArguments初始化其arguments
 */
inline fun <reified T : Fragment> (() -> T).createFragment(crossinline initArguments: Bundle.() -> Unit) : T {
    // Calls the receiver factory once and replaces the new fragment's arguments with a fresh
    // Bundle filled by initArguments; a block with one putString call yields a fragment holding
    // exactly that one argument.
    return this().apply { arguments = Bundle().apply(initArguments) }
}
