/*
 * Serves as a base for dialogs: it inflates the layout the subclass supplies, hands the root view
 * to initView, and records whether the view is alive. It also collects disposables added through
 * INetObserver and clears them when the view is destroyed. show(manager) still opens the dialog
 * after state is saved, by setting DialogFragment's private flags through reflection and
 * committing with state loss allowed. dismiss always allows state loss as well.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseDialogFragment : DialogFragment(), INetObserver {

	/**
	 * True only from the end of onViewCreated until onDestroyView or onDestroy, so async callbacks
	 * can check isAlive() before touching views.
	 */
	private var alive = false

	/**
	 * Created on the first add and cleared then dropped in onDestroyView; an add after that starts
	 * a new container.
	 */
	private var netList: CompositeDisposable? = null

	protected lateinit var rootView: View

	abstract fun getLayoutId(): Int

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, R.style.FragmentDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(getLayoutId(), container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		rootView = view
		initView(view)
		// Set after initView, so code running inside initView still sees isAlive() as false.
		alive = true
	}

	abstract fun initView(rootView: View)

	override fun add(d: Disposable) {
		if (netList == null)
			netList = CompositeDisposable()
		netList?.add(d)
	}

	override fun onDestroyView() {
		alive = false
		netList?.clear()
		netList = null
		super.onDestroyView()
	}

	override fun onDestroy() {
		alive = false
		super.onDestroy()
	}

	fun isAlive() = alive

	@Suppress("DEPRECATION")
	fun show(manager: FragmentManager) {
		val DISMISSED = "mDismissed"
		val SHOWNBYME = "mShownByMe"

		// Marks the dialog as shown through reflection and commits the transaction allowing state loss
		fun showFallback() {
			try {
				val dismissField = DialogFragment::class.java.getDeclaredField(DISMISSED)
				dismissField?.isAccessible = true
				dismissField?.set(this, false)

				val shownField = DialogFragment::class.java.getDeclaredField(SHOWNBYME)
				shownField?.isAccessible = true
				shownField?.set(this, true)

				val ft = manager.beginTransaction()
				ft.add(this, javaClass.simpleName)
				ft.commitAllowingStateLoss()
			} catch (e: Throwable) {
				CrashReport.postCatchedException(e)
			}
		}

		// After state is saved, the normal show would throw, so the fallback runs directly.
		// Otherwise an IllegalStateException from show also falls back, and any other error goes
		// to the crash reporter.
		if (manager.isStateSaved) showFallback()
		else {
			try {
				show(manager, javaClass.simpleName)
			} catch (e: Throwable) {
				if (e is IllegalStateException) showFallback()
				else CrashReport.postCatchedException(e)
			}
		}
	}

	@Suppress("DEPRECATION")
	override fun dismiss() {
		dismissAllowingStateLoss()
	}
}
