/*
 * Keeps one entry per user id that holds a gift/face animation holder and a dice holder, each tied
 * to an SVGA view and a text view, and sends each incoming AnimBean to the matching holder.
 * addAnim creates a missing entry or holder on first use and otherwise appends to the existing
 * one, so views passed later for the same uid and slot are not used. initSeat0 fills both slots at
 * once, and remove and clear call clear on holders before dropping them.
 */
package com.zalrorel.winkchat.chatRoom

import android.widget.TextView

import com.zalrorel.winkchat.chatRoom.bean.MicrGiftFaceAnimBean
import com.zalrorel.winkchat.chatRoom.bean.MicrShaiZiBean
import com.zalrorel.winkchat.view.BaseActivity
import com.opensource.svgaplayer.SVGAImageView

class MicrAnimManager(var activity: BaseActivity){
    private val anims by lazy { hashMapOf<String,MicrAnimBean>() }
    fun addAnim(uid:String,iv: SVGAImageView,tv:TextView,bean:AnimBean){
        val microBean: MicrAnimBean? = anims[uid]
        // Only ShaiZi goes to the dice holder; Gift, Animoji and a null animType all go to the
        // gift/face holder.
        val isShaiZi = bean.animType==AnimType.ShaiZi
        if(microBean == null){
            if(isShaiZi){
                anims[uid] = MicrAnimBean().apply {
                    shaizi = MicrShaiZiBean(uid,iv,tv,activity).apply {
                        add(bean)
                    }
                }
            }else{
                anims[uid] = MicrAnimBean().apply {
                    giftFace = MicrGiftFaceAnimBean(uid,iv,tv,activity).apply {
                        add(bean)
                    }
                }
            }
        }else{
            if(isShaiZi){
                if(microBean.shaizi == null){
                    microBean.shaizi = MicrShaiZiBean(uid,iv,tv,activity).apply {
                        add(bean)
                    }
                }else{
                    microBean.shaizi!!.add(bean)
                }
            }else{
                if(microBean.giftFace == null){
                    microBean.giftFace = MicrGiftFaceAnimBean(uid,iv,tv,activity).apply {
                        add(bean)
                    }
                }else{
                    microBean.giftFace!!.add(bean)
                }
            }
        }
    }

    // Sets up both the gift/face and the dice slot for the seat at once
    fun initSeat0(uid:String,iv: SVGAImageView,tv:TextView,iv2: SVGAImageView,tv2:TextView){
        // Any existing entry for uid is replaced without calling clear on its holders, unlike
        // remove.
        val giftFaceBean = MicrGiftFaceAnimBean(uid,iv,tv,activity)
        val shaiZiBean = MicrShaiZiBean(uid,iv2,tv2,activity)
        anims[uid] = MicrAnimBean().apply {
            giftFace = giftFaceBean
            shaizi = shaiZiBean
        }
    }

    fun remove(uid:String){
        anims?.remove(uid)?.clear()
    }

    fun contains(uid:String):Boolean{
        return anims.containsKey(uid)
    }

    fun clear(){
        // Each holder is cleared while its key is still in the map, and only then is the map
        // emptied.
        anims.keys.forEach {
            anims[it]?.clear()
        }
        anims.clear()
    }

    class MicrAnimBean{
        var giftFace:MicrGiftFaceAnimBean?=null
        var shaizi:MicrShaiZiBean?=null
        fun clear(){
            giftFace?.clear()
            shaizi?.clear()
        }
    }

    class AnimBean{
        var type =0
        var animType:AnimType ?=null
        var url: String ?=null
        var resultRes: String ?=null
        var num:Int =0

        override fun toString(): String {
            return "AnimBean(type=$type ,animType=$animType, url=$url, resultRes=$resultRes, num=$num, )"
        }
    }

    enum class AnimType{
        Gift,Animoji,ShaiZi
    }
}
