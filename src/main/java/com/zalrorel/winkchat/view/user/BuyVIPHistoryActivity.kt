/*
 * Shows the user's VIP purchase records in a paged list, ten per request, and lets the buyer
 * resend a gifted VIP that has not been claimed. The shared list backs the adapter. Pull-down
 * reloads from id 0 and clears the list, while bottom loading passes the last record_id as a
 * cursor. Each row's layout depends on whether the record has a receiver and on its receive_state.
 * A self-rescheduling runnable on HandlerPool redraws the list every 29 seconds to keep countdowns
 * current, and onFinish removes it by the class's simple name.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BuyVIPHistoryBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getSplitFirst
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_lt_recyclerview.*
import kotlinx.android.synthetic.main.item_buy_vip_history.*

class BuyVIPHistoryActivity : BaseActivity() {
	// Backing data for the adapter; getData clears it only on a reload with id 0 and otherwise
	// appends to it.
	val list = ArrayList<BuyVIPHistoryBean>()
	override fun getLayoutId() = R.layout.activity_lt_recyclerview
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.tvTitle.text = getString(R.string.Charge_Record)
		val giveBack = ShapeAndSelectUtil.createShape(this, "#F3C463-4")
		val f5Back = ShapeAndSelectUtil.createShape(this, "#F5F5F5-10")
		val blueBack = ShapeAndSelectUtil.createShape(this, "1-#1185FF-1-10")
		this.rv.setOnUpAndDownListener(
			object : OnUpAndDownListener {
				override fun up() {
					// Despite its name this is the last loaded record; its record_id is the cursor
					// for the next page, and an empty list falls back to a full reload.
					val first = list.lastOrNull()
					if (first != null) {
						getData(first.record_id)
					} else getData(0)
				}

				override fun down() {
					getData(0)
				}
			}
		).setNoItemText(R.string.Block_NoData.toText()).setTopRefresh(true).setAdapter(
			object : BaseLtAdapterOneType<BuyVIPHistoryBean>(list, R.layout.item_buy_vip_history, LtRecyclerViewManager.getDefaultBottomRefreshView()) {
				override fun setData(v: ViewFind, b: BuyVIPHistoryBean?, i: Int, h: BaseLtViewHolder) {
					val bean = b as BuyVIPHistoryBean
					v.tvName.text = getString(R.string.VIP_VIPDuration, bean.days)
					// A record with a non-empty receiver_uid is a gift for someone else; this flag
					// picks which of the two layouts below is filled.
					val isSend = bean.receiver_uid.isEmpty().not()
					v.tvIsGive.setShow(isSend)
					v.tvIsGive.background = giveBack
					var sm = bean.price.toString()
					val ls = StringBuilder()
					if (sm.length == 1) ls.append("00")
					else if (sm.length == 2) {
						ls.append("0")
					}
					ls.append(sm)
					ls.insert(ls.length - 3, '.')
					v.tvMoney.text = bean.price_str
					if (isSend) {
						when (bean.receive_state) {
							1 -> {
								v.tv1.text = getString(R.string.VIP_SendUnreiceve)
								v.tv1.setShow(true)
								v.tvBt1.setShow(false)
								// Milliseconds left before an unclaimed gift expires, since
								// receive_expired_at is in seconds; for example, a deadline 120 s
								// from now gives rd = 120000.
								val rd = ((bean.receive_expired_at) * 1000L) - System.currentTimeMillis()
								// Once the deadline has passed, the list is switched into top
								// refresh so the record's new state can be loaded.
								if (rd <= 0) {
									this@BuyVIPHistoryActivity.rv.setTopRefresh(true)
								}
								v.tv2.text = getString(R.string.Vip_SomeDayInvalidation, DateUtils.date2sdf_ddHHmm(rd))
								v.tvBt2.setShow(true)
								// isReSend is set only locally after a resend tap; it greys the
								// button, and the click handler ignores the row while it is set.
								if (bean.isReSend) {
									v.tvBt2.setTextColor("#999999".toColor())
									v.tvBt2.background = f5Back
								} else {
									v.tvBt2.setTextColor("#1185FF".toColor())
									v.tvBt2.background = blueBack
								}
							}
							2 -> {
								v.tv1.text = getString(R.string.VIP_SendReiceved)
								v.tv1.setShow(true)
								v.tvBt1.setShow(false)
								v.tvBt2.setShow(false)
								v.tv2.text = getString(R.string.VIP_ReceiveTime, DateUtils.date2yyyyMMdd3(bean.receive_time.toLong() * 1000L))
							}
							3 -> {
								v.tv1.text = getString(R.string.VIP_SendExpired)
								v.tv1.setShow(true)
								v.tvBt1.setShow(true)
								v.tvBt2.setShow(false)
								v.tvBt1.background = f5Back

								v.tv2.text = getString(R.string.Vip_ExpireTimeLabel, getDate(bean.vip_disable_time))
							}
							else -> {
								v.tv1.setShow(false)
								v.tvBt1.setShow(false)
								v.tvBt2.setShow(false)
							}
						}
						v.tv3.text = "${getString(R.string.VIP_ReceivedVIP)}:${bean.receiver_username}  ID:${bean.receiver_uid?.getSplitFirst(".")}"
					} else {
						v.tv1.setShow(false)
						v.tvBt1.setShow(false)
						v.tvBt2.setShow(false)
						v.tv2.text = getString(R.string.VIP_TakeEffectDate, getDate(bean.vip_enable_time))
						v.tv3.text = getString(R.string.Vip_ExpireTimeLabel, getDate(bean.vip_disable_time))
					}
					v.tv4.text = getString(R.string.VIP_BuyDate, getDate(bean.pay_time))
					v.tv5.text = getPayMode(bean.pay_channel)
					// The handler reads the record by adapter position rather than the bound bean;
					// the flag is set and the list redrawn without waiting for the request, so a
					// second tap does nothing.
					setViewClick(h, v.tvBt2, true) {
						val bean = list[it] as BuyVIPHistoryBean
						if (bean.isReSend) return@setViewClick
						if (bean.receive_state == 1 && bean.receiver_uid.isEmpty().not()) {
							iPost.resendVIP(bean.record_id).invoke {
								showToast(getString(R.string.Message_SendSuccess))
							}
							bean.isReSend = true
							notifyDataSetChanged()
						}
					}
				}
			}
		)
		val simpleName = BuyVIPHistoryActivity::class.java.simpleName
		// lateinit lets the runnable refer to itself in its own body and post itself again.
		lateinit var l: Runnable
		l = Runnable {
			// Each redraw recomputes the countdowns of unclaimed gifts; the chain stops once the
			// activity is finishing.
			if (!this@BuyVIPHistoryActivity.isFinishing) rv?.notifyDataSetChanged()
			if (!this@BuyVIPHistoryActivity.isFinishing) HandlerPool.postDelayed(29 * 1000, l, simpleName)
		}
		HandlerPool.postDelayed(29000, l, simpleName)
	}

	override fun onFinish() {
		super.onFinish()
		// Drops pending runnables posted under this class's tag so the redraw loop ends with the
		// screen.
		HandlerPool.remove(BuyVIPHistoryActivity::class.java.simpleName)
	}

	private fun getData(id: Long) {
		iPost.getBuyRecord(id, 10).invoke { bean ->
			if (id == 0L) {
				list.clear()
			}
			// A full page of 10 means more may exist, so bottom loading stays on; a shorter page
			// or a null result turns it off.
			this.rv.setBottomRefresh((bean?.records?.nullSize() ?: 0) == 10)
			list.addAllNotNull(bean?.records)
			this.rv.notifyDataSetChanged()
		}.complete {
			// Ends the pull-down refresh state when the request completes.
			this.rv.setTopRefresh(false)
		}
	}

	fun getDate(date: Int): String {
		// Server times are in seconds; multiplying by 1000L widens to Long first, so large values
		// do not overflow Int.
		return DateUtils.date2yyyyMMddHHmmss2(date * 1000L)
	}

	fun getPayMode(mode: Int): String {
		return getString(
			R.string.Pay_Type, when (mode) {
				1 -> getString(R.string.Pay_TypeOfGoogle)
				2 -> getString(R.string.Pay_TypeOfApple)
				3 -> getString(R.string.Pay_TypeOfWeChat)
				else -> getString(R.string.Pay_TypeOfAlipay)
			}
		)
	}
}
