/*
 * Binds a list of chat-room messages to RecyclerView rows, choosing one of eight layouts by
 * message type and filling each row according to that type. getItemViewType maps each message type
 * to an integer, onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches
 * to a per-type setter; all but the notice setter first call setHeadInfo to fill the shared
 * avatar, name and level badges. Several content objects cache their built styled text in
 * alreadyGetContent, so it is built once and reused on every rebind. Taps on names, avatars,
 * images and recipient spans go to an optional ItemViewClick listener, and a finished SVGA
 * animation marks its content as played and refreshes the whole list.
 */
package com.zalrorel.winkchat.view.audio.room.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent;
import com.zalrorel.winkchat.view.audio.room.model.GifContent;
import com.zalrorel.winkchat.view.audio.room.model.GiftContent;
import com.zalrorel.winkchat.view.audio.room.model.ImageContent;
import com.zalrorel.winkchat.view.audio.room.model.MemberInContent;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.TextContent;
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsMessage;
import com.zalrorel.winkchat.view.audio.room.util.MyImageSpan;
import com.zalrorel.winkchat.view.iwidget.HeaderView;
import com.zalrorel.winkchat.view.iwidget.UserInfoView;
import com.zalrorel.winkchat.view.toast.IToast;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int gifType = 1000;
    /**
     * Nickname colors: vipColor is used when the sender's UserInfo.vip is set, and normalColor
     * otherwise.
     */
    private int vipColor = Color.parseColor("#F4BD2A");
    private int normalColor = Color.parseColor("#6cc5f2");
    private Context context;
    private List<ChatMessage> msgList;
    private ItemViewClick itemViewClick;
    /**
     * Applied to image messages: each bitmap is scaled with CenterInside, then given rounded
     * corners of 4 dp on all sides.
     */
    private MultiTransformation<Bitmap> multi;
    /**
     * imgWidth is the fixed width of image-message previews, and maxHeight caps their derived
     * height; both are converted from dp once, at construction.
     */
    private int imgWidth;
    private int maxHeight;
    /**
     * Held only so that a finished GIF animation can check isComputingLayout before refreshing, so
     * it must be set through setRecyclerView before any GIF animation finishes.
     */
    private RecyclerView recyclerView;

    /**
     * Starts with an empty list, so getItemCount is 0 until setMsgList supplies one.
     */
    public MessageAdapter(Context context) {
        this.context = context;
        msgList = new ArrayList<>();
        multi = new MultiTransformation<>(new CenterInside(),
                new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4), 0, RoundedCornersTransformation.CornerType.ALL));
        imgWidth = ScreenUtil.dip2px(context, 120);
        maxHeight = ScreenUtil.dip2px(context, 184);
    }

    /**
     * Prefers the room message manager's lookup while RoomInfoManager has an instance, and
     * otherwise falls back to the UserInfo carried on the message. Either path may yield null,
     * which setHeadInfo treats as nothing to show.
     */
    private UserInfo queryUserInfoByMessage(ChatMessage msg) {
        return RoomInfoManager.getInstance() != null ? RoomInfoManager.getInstance().getRoomMessageManager().queryUserInfoByMessage(msg) : msg.getUserInfo();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Stores the given list by reference and does not notify the adapter, so the caller must call
     * a notify method after replacing or changing it. Later changes to the same list show up on
     * the next bind.
     */
    public void setMsgList(List<ChatMessage> msgList) {
        this.msgList = msgList;
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * The integers returned here are the contract with onCreateViewHolder: 0 member-in, 1 text, 2
     * image, 3 notice, 4 gift, 5 GIF, 6 chromons and 7 fudai. Any other message type yields -1,
     * which matches no case there.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        switch (msgList.get(position).getType()) {
            case MEMBER_IN:
                type = 0;
                break;
            case TEXT:
                type = 1;
                break;
            case IMAGE:
                type = 2;
                break;
            case NOTICE:
                type = 3;
                break;
            case GIFT:
                type = 4;
                break;
            case GIF:
                type = 5;
                break;
            case CHROMONS:
                type = 6;
                break;
            case FUDAI:
                type = 7;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Each view type inflates its own layout without attaching it to the parent, leaving
     * RecyclerView to attach it. The holder class chosen here is the one the setters later cast
     * to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new MemberInViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_msg_in, parent, false));
                break;
            case 1:
                viewHolder = new TextMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_text_msg_item, parent, false));
                break;

            case 2:
                viewHolder = new ImgMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_img_msg_item, parent, false));
                break;
            case 3:
                viewHolder = new NoticeViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gg, parent, false));
                break;
            case 4:
                viewHolder = new GiftMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gift_msg_item, parent, false));
                break;
            case 5:
                viewHolder = new GifMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gif_msg_item, parent, false));
                break;
            case 6:
                viewHolder = new ChromonsMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_chromons_msg_item, parent, false));
                break;
            case 7:
                viewHolder = new FudaiMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_fudai_msg_item, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Binding dispatches again on the message type rather than on the holder, so each setter casts
     * the holder to the class created for that type. Any Throwable raised while binding, such as a
     * failed cast or missing content, is reported through the crash reporter and swallowed. The
     * row then keeps whatever the recycled holder last showed in the views not yet updated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage msg = msgList.get(position);
        try {
            switch (msg.getType()) {
                case MEMBER_IN:
                    setMemberInMsg(holder, msg);
                    break;
                case TEXT:
                    setTextMsg(holder, msg);
                    break;
                case IMAGE:
                    setImgMsg(holder, msg);
                    break;
                case NOTICE:
                    setNotice(holder, msg);
                    break;
                case GIFT:
                    setGiftMsg(holder, msg);
                    break;
                case GIF:
                    setGifMsg(holder, msg);
                    break;
                case CHROMONS:
                    setChromonsMsg(holder, msg);
                    break;
                case FUDAI:
                    setFudaiMsg(holder, msg);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Fills the header shared by every BaseViewHolder: the nickname, the avatar with its frame, a
     * VIP badge, and coin and charm level badges with their numbers. Level values found in
     * msg.extMap take precedence over the levels stored on the user.
     */
    private void setHeadInfo(BaseViewHolder holder, ChatMessage msg) {
        UserInfo userInfo = queryUserInfoByMessage(msg);
        // With no user info the method returns before touching the holder, so a recycled row keeps
        // its previous name, badges and click listeners.
        if (userInfo == null) {
            return;
        }
        holder.nickName.setOnClickListener(view -> {
            if (itemViewClick != null) {
                itemViewClick.onItemViewClick(holder.nickName, msg);
            }
        });
        // The avatar tap forwards holder.nickName as its view, just as the name tap does, so the
        // listener receives that same view for either tap.
        holder.avatar.setOnClickListener(view -> {
            if (itemViewClick != null) {
                itemViewClick.onItemViewClick(holder.nickName, msg);
            }
        });
        holder.nickName.setText(userInfo.name);
        holder.nickName.setTextColor(userInfo.vip ? vipColor : normalColor);
        // Without a photo, the avatar and frame are left as the recycled holder had them.
        if (userInfo.photo != null) {
            holder.avatar.setHeadUrl(userInfo.photo.small_url).setFrameUrl(userInfo.effect);
        }
        // The badge level starts from the user's viplvl, and a "viplv" Integer in extMap replaces
        // it. A value there that is not an Integer throws ClassCastException, which ends binding
        // and is reported by onBindViewHolder.
        int vipId = userInfo.viplvl;
        if (msg.extMap != null) {
            Integer temp = (Integer) msg.extMap.get("viplv");
            if (temp != null) {
                vipId = temp;
            }
        }
        ImageView iv1 = holder.iv1;
        ImageView iv2 = holder.iv2;
        ImageView iv3 = holder.iv3;
        int tempId = 0;
        // A badge shows only for VIP users at levels 1 to 5. For example, a VIP user with viplv 3
        // shows img_vip3, while a non-VIP user, or a level of 0 or 6, leaves tempId at 0 and hides
        // iv1.
        if (userInfo.vip) {
            if (vipId == 1) {
                tempId = R.mipmap.img_vip1;
            } else if (vipId == 2) {
                tempId = R.mipmap.img_vip22;
            } else if (vipId == 3) {
                tempId = R.mipmap.img_vip3;
            } else if (vipId == 4) {
                tempId = R.mipmap.img_vip4;
            } else if (vipId == 5) {
                tempId = R.mipmap.img_vip5;
            }
        }
        if (tempId > 0) {
            iv1.setVisibility(View.VISIBLE);
            iv1.setImageResource(tempId);
        } else {
            iv1.setVisibility(View.GONE);
        }
        // "coinlv" and "charmlv" entries in extMap set the coin and charm levels respectively.
        int coinLevel = 0;
        int charmLevel = 0;
        if (msg.extMap != null) {
            Integer temp = (Integer) msg.extMap.get("coinlv");
            if (temp != null) {
                coinLevel = temp;
            }
            temp = (Integer) msg.extMap.get("charmlv");
            if (temp != null) {
                charmLevel = temp;
            }
        }
        // Only a positive coin level from extMap is kept. For example, a coinlv of 0 in extMap
        // with a stored coinlv of 12 shows 12.
        if (coinLevel <= 0) {
            coinLevel = userInfo.coinlv;
        }
        // A missing, zero or negative charm level falls back to the user's own charmlv.
        if (charmLevel <= 0) {
            charmLevel = userInfo.charmlv;
        }
        // The icon lookups can return null, or a bean without an icon; in that case both the icon
        // and its number label are hidden.
        Config.result.LvlBean coinLevelBean = UserInfoView.Companion.getCoinLevelIcon(coinLevel);
        Config.result.LvlBean charmLevelBean = UserInfoView.Companion.getCharmLevelIcon(charmLevel);
        if (coinLevelBean != null && coinLevelBean.icon != null) {
            iv2.setVisibility(View.VISIBLE);
            holder.tv1.setVisibility(View.VISIBLE);
            ViewExtendFunKt.loadUrlNew(iv2, coinLevelBean.icon.small_url);
            // Setting the number and the background has its own guard, so a failure while building
            // or applying the background is reported while the icon stays visible. The background
            // string wraps the bean's bgc with a "#" prefix and a "-1" suffix.
            try {
                holder.tv1.setText("" + coinLevel);
                ViewExtendFunKt.setBackgroundEx(holder.tv1, "#" + coinLevelBean.bgc + "-1");
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
        } else {
            iv2.setVisibility(View.GONE);
            holder.tv1.setVisibility(View.GONE);
        }
        if (charmLevelBean != null && charmLevelBean.icon != null) {
            iv3.setVisibility(View.VISIBLE);
            holder.tv2.setVisibility(View.VISIBLE);
            ViewExtendFunKt.loadUrlNew(iv3, charmLevelBean.icon.small_url);
            // This follows the same guarded pattern as the coin badge, using the charm bean and
            // tv2.
            try {
                holder.tv2.setText("" + charmLevel);
                ViewExtendFunKt.setBackgroundEx(holder.tv2, "#" + charmLevelBean.bgc + "-1");
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
        } else {
            iv3.setVisibility(View.GONE);
            holder.tv2.setVisibility(View.GONE);
        }
    }

    /**
     * The nickname and the enter text each get their own ForegroundColorSpan, with the second span
     * starting where the nickname ends. The result is cached in alreadyGetContent, so later binds
     * reuse it unchanged.
     */
    private void setMemberInMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        MemberInViewHolder viewHolder = (MemberInViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        MemberInContent memberIn = (MemberInContent) msg.getContent();
        // Tapping the text forwards the content view itself, unlike the header taps, which forward
        // the nickname view.
        viewHolder.content.setOnClickListener(v -> {
            if (itemViewClick == null) {
                return;
            }
            itemViewClick.onItemViewClick(v, msg);
        });
        if (memberIn.alreadyGetContent == null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(memberIn.nickName);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6cc5f2")), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int temp = spannableStringBuilder.length();
            spannableStringBuilder.append(context.getString(R.string.Live_EnterTitle));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), temp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            memberIn.alreadyGetContent = spannableStringBuilder;
        }
        // BufferType.SPANNABLE keeps the spans of the cached builder when the text is shown.
        viewHolder.content.setText(memberIn.alreadyGetContent, TextView.BufferType.SPANNABLE);
    }

    /**
     * Text messages have no cached spans; the plain content string is set again on every bind.
     */
    private void setTextMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        setHeadInfo((BaseViewHolder) holder, msg);
        TextMsgViewHolder viewHolder = (TextMsgViewHolder) holder;
        TextContent textContent = (TextContent) msg.getContent();
        viewHolder.msgContent.setText(textContent.content);
        // A long press copies the text to the clipboard under a label taken from
        // R.string.Tabbar_Messages and shows a toast. Returning true consumes the long press, so
        // no other long-click handling follows.
        viewHolder.msgContent.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getString(R.string.Tabbar_Messages), textContent.content);
            clipboard.setPrimaryClip(clip);
            IToast.show(context, context.getString(R.string.Wd_copySucess));
            return true;
        });
    }

    private int dip2px(float dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    /**
     * A GIF message plays its SVGA animation from gifUrl until it has finished once; after that,
     * every bind loads the still imgUrl instead. The played flag lives on the content object, so
     * it survives recycling and rebinds.
     */
    private void setGifMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        GifMsgViewHolder viewHolder = (GifMsgViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        GifContent gifContent = (GifContent) msg.getContent();
        if (gifContent.played) {
            ViewExtendFunKt.loadUrlNew(viewHolder.gifImg, gifContent.imgUrl, true, "", 1, false, 0, false, false);
        } else {
            // A new callback is set on the recycled view at each bind, replacing the one set for
            // whichever message the view showed before.
            viewHolder.gifImg.setCallback(new SVGACallback() {
                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {
                    // The played check keeps a second finish event on the same content from
                    // refreshing the list again.
                    if (gifContent.played) {
                        return;
                    }
                    gifContent.played = true;
                    //聊天RecycleView 刷新UI 回调问题
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(() -> {
                            // The whole list is refreshed rather than one item, so this row
                            // rebinds through the played branch and shows the still image.
                            notifyDataSetChanged();
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onStep(int i, double v) {

                }
            });
            ViewExtendFunKt.showSvgaFromUrl(viewHolder.gifImg, gifContent.gifUrl, 2);
        }
    }

    /**
     * Builds the "send to" text followed by the recipient name as a clickable span, caches it on
     * the content, then shows the gift count and cover.
     */
    private void setGiftMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        GiftMsgViewHolder viewHolder = (GiftMsgViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        GiftContent textContent = (GiftContent) msg.getContent();
        if (textContent.alreadyGetContent == null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(context.getString(R.string.Live_GiftSendTo));
            int temp = spannableStringBuilder.length();
            spannableStringBuilder.append(textContent.toName);
            // The span covers only the appended recipient name, from temp to the end of the
            // builder.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    if (itemViewClick != null) {
                        // Before forwarding the tap, the recipient's id is written into
                        // selectedUserId, so the listener can read the chosen user from the
                        // content. If there is no recipient object, the field keeps its old value,
                        // and nothing is written at all when no listener is set.
                        if (textContent.to != null) {
                            textContent.selectedUserId = textContent.to.id;
                        }
                        itemViewClick.onItemViewClick(v, msg);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#6cc5f2"));
                    ds.setUnderlineText(false);
                }
            }, temp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textContent.alreadyGetContent = spannableStringBuilder;
        }
        viewHolder.msgContent.setText(textContent.alreadyGetContent, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        viewHolder.msgContent.setMovementMethod(LinkMovementMethod.getInstance());
        // giftNum is shown after an "x", so a count of 3 appears as "x3".
        viewHolder.num.setText("x" + textContent.giftNum);
        // The cover is reloaded only when giftImg exists; otherwise the image view keeps the
        // picture from the recycled holder.
        if (textContent.giftImg != null) {
            ViewExtendFunKt.loadUrlNew(viewHolder.giftImg, textContent.giftImg.cover.small_url);
        }
    }

    /**
     * Works like a gift message, but the text is the lucky-bag start string formatted with
     * getLuckyBagName(), then Mall_SingleIs, the clickable recipient name and Mall_Got. The count
     * is always "x1".
     */
    private void setFudaiMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        FudaiMsgViewHolder viewHolder = (FudaiMsgViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        FuDaiContent textContent = (FuDaiContent) msg.getContent();
        if (textContent.alreadyGetContent == null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(String.format(context.getString(R.string.Live_mall_gift_msg_content_start), textContent.getLuckyBagName()));
            spannableStringBuilder.append(context.getString(R.string.Mall_SingleIs));
            int temp = spannableStringBuilder.length();
            spannableStringBuilder.append(textContent.getToName());
            // The span ends at the name, and because it is SPAN_EXCLUSIVE_EXCLUSIVE, the Mall_Got
            // text appended after it stays unclickable.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    if (itemViewClick != null) {
                        itemViewClick.onItemViewClick(v, msg);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#6cc5f2"));
                    ds.setUnderlineText(false);
                }
            }, temp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(context.getString(R.string.Mall_Got));
            textContent.alreadyGetContent = spannableStringBuilder;
        }
        viewHolder.msgContent.setText(textContent.alreadyGetContent, TextView.BufferType.SPANNABLE);
        viewHolder.msgContent.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.num.setText("x1");
        if (textContent.getGiftImg() != null) {
            ViewExtendFunKt.loadUrlNew(viewHolder.img, textContent.getGiftImg().cover.small_url);
        }
    }

    /**
     * Notice rows have no header. The cached text starts with a single space that carries the 12
     * dp icon, followed by the title in its own color and then the uncolored content.
     */
    private void setNotice(RecyclerView.ViewHolder holder, ChatMessage msg) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        NoticeContent noticeContent = (NoticeContent) msg.getContent();
        if (noticeContent.alreadyGetContent == null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(" ");
            // The icon is attached only when the title is non-empty; a null or empty title leaves
            // the leading space as plain text.
            if (!TextUtils.isEmpty(noticeContent.title)) {
                Drawable left_draw = context.getResources().getDrawable(R.mipmap.icon_hlb);
                if (left_draw != null) {
                    left_draw.setBounds(0, 0, ScreenUtil.dip2px(context, 12), ScreenUtil.dip2px(context, 12));
                    MyImageSpan span = new MyImageSpan(left_draw);
                    spannableStringBuilder.setSpan(span, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            int temp = spannableStringBuilder.length();
            // A null title falls back to R.string.Live_SystemNotification, while an empty title
            // stays empty and produces an empty colored span.
            spannableStringBuilder.append(noticeContent.title == null ? context.getString(R.string.Live_SystemNotification) : noticeContent.title);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD241")), temp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(noticeContent.content);
            noticeContent.alreadyGetContent = spannableStringBuilder;
        }
        viewHolder.content.setText(noticeContent.alreadyGetContent, TextView.BufferType.SPANNABLE);
    }

    private void setImgMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        ImgMsgViewHolder viewHolder = (ImgMsgViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        ImageContent imgContent = (ImageContent) msg.getContent();
        int width = imgContent.width;
        int height = imgContent.height;
        // Sizes the preview from the reported dimensions: the width is fixed at imgWidth and the
        // height is scaled by the aspect ratio, capped at maxHeight. With imgWidth at 360 px and
        // maxHeight at 552 px, a 400×600 image gets 360×540, while a 400×1000 image computes 900
        // and is capped at 552. If either dimension is zero or negative, the layout params stay as
        // the recycled holder had them.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
            params.width = imgWidth;
            // The 1.0f factor makes the division floating point, so the ratio is not truncated by
            // integer division before the final cast.
            params.height = (int) (imgWidth * height * 1.0f / width);
            if (params.height > maxHeight) {
                params.height = maxHeight;
            }
            viewHolder.img.setLayoutParams(params);
        }
        Glide.with(context).load(imgContent.imgUrl).apply(RequestOptions.bitmapTransform(multi)).into(viewHolder.img);
        setHeadInfo((BaseViewHolder) holder, msg);
        // Image taps go to onImgClick with the image content, rather than to onItemViewClick.
        viewHolder.img.setOnClickListener(v -> {
            if (itemViewClick == null) {
                return;
            }
            itemViewClick.onImgClick(imgContent);
        });
    }

    /**
     * Shows five result images parsed from the comma-separated result string, together with the
     * alert text.
     */
    private void setChromonsMsg(RecyclerView.ViewHolder holder, ChatMessage msg) {
        ChromonsMsgViewHolder viewHolder = (ChromonsMsgViewHolder) holder;
        setHeadInfo(viewHolder, msg);
        ChromonsMessage message = (ChromonsMessage) msg.getContent();
        // For example, a result of "3,1,6,2,5" gives five entries, mapped to sz_3, sz_1, sz_6,
        // sz_2 and sz_5; any entries after the fifth are ignored.
        String[] nums = message.getResult().split(",");
        // The first bind copies the text currently in the alert view into alreadyGetContent, and
        // every later bind of this message shows that stored text.
        if (message.alreadyGetContent == null) {
            message.alreadyGetContent = viewHolder.alert.getText();
        }
        viewHolder.alert.setText(message.alreadyGetContent);
        // With fewer than five entries, such as "3,1", all five slots are cleared with resource id
        // 0 and the method stops.
        if (nums == null || nums.length < 5) {
            viewHolder.iv1.setImageResource(0);
            viewHolder.iv2.setImageResource(0);
            viewHolder.iv3.setImageResource(0);
            viewHolder.iv4.setImageResource(0);
            viewHolder.iv5.setImageResource(0);
            return;
        }
        viewHolder.iv1.setImageResource(viewHolder.getImageRes(nums[0]));
        viewHolder.iv2.setImageResource(viewHolder.getImageRes(nums[1]));
        viewHolder.iv3.setImageResource(viewHolder.getImageRes(nums[2]));
        viewHolder.iv4.setImageResource(viewHolder.getImageRes(nums[3]));
        viewHolder.iv5.setImageResource(viewHolder.getImageRes(nums[4]));
    }


    @Override
    public int getItemCount() {
        return msgList.size();
    }

    /**
     * Holds the header views shared by every holder except NoticeViewHolder. tv1 is the number
     * label for the coin icon iv2 and tv2 the label for the charm icon iv3; they are read from
     * ttv2 and ttv3.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public HeaderView avatar;
        public TextView nickName;
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        public TextView tv1;
        public TextView tv2;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickName = itemView.findViewById(R.id.nickName);
            iv1 = itemView.findViewById(R.id.tiv1);
            iv2 = itemView.findViewById(R.id.tiv2);
            iv3 = itemView.findViewById(R.id.tiv3);
            tv1 = itemView.findViewById(R.id.ttv2);
            tv2 = itemView.findViewById(R.id.ttv3);
        }
    }

    public static class MemberInViewHolder extends BaseViewHolder {
        public TextView content;

        public MemberInViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
        }
    }

    public static class TextMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;

        public TextMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
        }
    }

    public static class GifMsgViewHolder extends BaseViewHolder {
        public SVGAImageView gifImg;

        public GifMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            gifImg = itemView.findViewById(R.id.gifImg);
        }
    }


    public static class GiftMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;
        public ImageView giftImg;
        public TextView num;

        public GiftMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
            giftImg = itemView.findViewById(R.id.giftImg);
            num = itemView.findViewById(R.id.giftNum);
        }
    }

    public static class FudaiMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;
        public ImageView img;
        public TextView num;

        public FudaiMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
            img = itemView.findViewById(R.id.img);
            num = itemView.findViewById(R.id.num);
        }
    }

    /**
     * Its iv1 to iv3 fields hide the BaseViewHolder fields of the same names. Because setHeadInfo
     * takes a BaseViewHolder, it still reaches the header badge views, while setChromonsMsg
     * reaches these five result views.
     */
    public static class ChromonsMsgViewHolder extends BaseViewHolder {
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        public ImageView iv4;
        public ImageView iv5;
        public TextView alert;

        public ChromonsMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            iv3 = itemView.findViewById(R.id.iv3);
            iv4 = itemView.findViewById(R.id.iv4);
            iv5 = itemView.findViewById(R.id.iv5);
            alert = itemView.findViewById(R.id.temp);
        }

        /**
         * Maps a result entry from "1" to "6" onto sz_1 to sz_6; any other string returns 0, the
         * same id setChromonsMsg uses to blank a slot.
         */
        public int getImageRes(String num) {
            int id = 0;
            switch (num) {
                case "1":
                    id = R.mipmap.sz_1;
                    break;
                case "2":
                    id = R.mipmap.sz_2;
                    break;
                case "3":
                    id = R.mipmap.sz_3;
                    break;
                case "4":
                    id = R.mipmap.sz_4;
                    break;
                case "5":
                    id = R.mipmap.sz_5;
                    break;
                case "6":
                    id = R.mipmap.sz_6;
                    break;
                default:
                    break;
            }
            return id;
        }
    }

    /**
     * The inflated root view is itself the TextView, so the root of the notice layout must be a
     * TextView for the cast to succeed.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView content;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            content = (TextView) itemView;
        }
    }

    public static class ImgMsgViewHolder extends BaseViewHolder {
        public ImageView img;

        public ImgMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
        }
    }

    /**
     * Callbacks for row taps: onItemViewClick receives the tapped view and its message, and
     * onImgClick receives the tapped image content.
     */
    public interface ItemViewClick {
        void onItemViewClick(View view, ChatMessage msg);

        void onImgClick(ImageContent imgContent);
    }

    /**
     * Returns null instead of throwing when the position falls outside the list.
     */
    public ChatMessage getItem(int position) {
        ChatMessage msg = null;
        try {
            msg = msgList.get(position);
        } catch (Exception e) {
            // out of range: no item
        }
        return msg;
    }

    /**
     * Returns the live list the adapter reads from, not a copy.
     */
    public List<ChatMessage> getMsgList() {
        return msgList;
    }
}
