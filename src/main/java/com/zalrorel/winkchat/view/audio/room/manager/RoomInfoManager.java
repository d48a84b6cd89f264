/*
 * Holds the state of the single audio chat room the user is in, as a process-wide singleton. That
 * state covers the room bean, the server's RoomData, the current user's own RoomUserStyle, the
 * host and mute lists, and per-seat charm values. Callers must call init with the ChatRoomBean
 * first and then enterRoomSuccess with the server's RoomData; getInstance returns null before init
 * and after destroy. handlerRoomEvent routes NIM chatroom notifications to the mute and manager
 * handlers, and app events to MicrListManager and to the mode, online count and PK fields. Role
 * changes the user starts go to the server through PostRequest, and results return through
 * HandlerUserListener or SwitchRoomModeListener.
 */
package com.zalrorel.winkchat.view.audio.room.manager;

import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;

import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.RoomWheel;
import com.zalrorel.winkchat.model.beans.RoomWheelGrid;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.chatRoom.MicrListManager;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.MP3Player;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.RoomService;
import com.zalrorel.winkchat.view.audio.room.callback.HandlerUserListener;
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener;
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener;
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType;
import com.zalrorel.winkchat.view.audio.room.model.MessageType;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.RoomData;
import com.zalrorel.winkchat.view.audio.room.model.RoomPk;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserRole;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser;
import com.zalrorel.winkchat.view.floatingview.FloatingView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class RoomInfoManager implements INetObserver {

    /**
     * Volatile so that the double-checked init publishes a fully built instance to other threads.
     */
    private static volatile RoomInfoManager instance;
    /**
     * Set to true by setEnterRoomSuccess and never reset here; a new room gets a fresh instance
     * through destroy followed by init.
     */
    private boolean enterRoomSuccess = false;
    private ChatRoomBean chatRoomInfo;
    private RoomData roomData;
    private RoomUserStyle userStyle;
    /**
     * Created lazily by add, with one CompositeDisposable per request, and set back to null by
     * clearNet.
     */
    private List<CompositeDisposable> netList;
    /**
     * Users with role 3, filled from RoomData roles on entry and kept current by manager
     * notifications and cancelUserHost. contains and remove go through SimpleUser.equals, which
     * decides whether a probe such as new SimpleUser(userId) matches.
     */
    private List<SimpleUser> hostList = new ArrayList<>(10);
    /**
     * Users with role 4, maintained the same way through mute notifications and
     * cancelChatRoomMute.
     */
    private List<SimpleUser> muteList = new ArrayList<>(10);
    private UserStyleChangeListener userStyleChangeListener;
    private SwitchRoomModeListener switchRoomModeListener;
    private List<HostListChangeListener> hostListChangeListeners = new ArrayList<>(3);
    private List<MuteListChangeListener> muteListChangeListeners = new ArrayList<>(3);
    private BaseRoomEnterAndExitManager roomEnterAndExitManager;
    private RoomMessageManager roomMessageManager;
    private HandlerUserListener handlerUserListener;
    private boolean isOpenedMikeCharm;
    /**
     * Charm value per seat position, keyed by position; see getMikeCharm.
     */
    private SparseArray<Integer> mikeCharm;
    /**
     * Null unless showNotification started the service; destroy stops it only when set.
     */
    private Intent roomService;

    /**
     * The unlocked check skips the lock once an instance exists, and the inner check stops two
     * threads that both passed the first check from building two instances. If an instance already
     * exists, the given bean is ignored; replace it with updateChatRoom.
     */
    public static void init(ChatRoomBean chatRoomBean) {
        if (instance == null) {
            synchronized (RoomInfoManager.class) {
                if (instance == null) {
                    instance = new RoomInfoManager(chatRoomBean);
                }
            }
        }
    }

    private RoomInfoManager(ChatRoomBean chatRoomBean) {
        this.chatRoomInfo = chatRoomBean;
        // The enter/exit manager is chosen from the bean's agora value, and the service is started
        // during construction.
        roomEnterAndExitManager = BaseRoomEnterAndExitManager.getManager(chatRoomBean.agora);
        roomMessageManager = RoomMessageManager.getInstance();
        showNotification();
    }

    public void showNotification() {
        // RoomService is started only if the app may post notifications; otherwise roomService
        // stays null and destroy skips stopService.
        boolean isOpened = NotificationManagerCompat.from(SampleApplicationLike.getApp()).areNotificationsEnabled();
        if (!isOpened) {
            return;
        }
        roomService = new Intent(SampleApplicationLike.getApp(), RoomService.class);
        SampleApplicationLike.getApp().startService(roomService);
    }

    /**
     * Returns null before init and after destroy, so callers outside an active room must check for
     * null.
     */
    public static RoomInfoManager getInstance() {
        return instance;
    }


    public RoomMessageManager getRoomMessageManager() {
        return roomMessageManager;
    }

    public BaseRoomEnterAndExitManager getRoomEnterAndExitManager() {
        return roomEnterAndExitManager;
    }

    public boolean isEnterRoomSuccess() {
        return enterRoomSuccess;
    }

    /**
     * The flag is set before handlerRoomEventCache runs, so code reached from that call already
     * sees isEnterRoomSuccess as true.
     */
    public void setEnterRoomSuccess() {
        this.enterRoomSuccess = true;
        roomMessageManager.handlerRoomEventCache();
    }

    public ChatRoomBean getChatRoomInfo() {
        return chatRoomInfo;
    }


    public void updateChatRoom(ChatRoomBean chatRoomInfo) {
        this.chatRoomInfo = chatRoomInfo;
    }

    /**
     * 这个属性主要是用于查看当前app聊天室的属性数据，包括角色，座次列表，等待申请麦列表，麦状态
     * 这个数据在进入房间时更新
     * @return RoomData
     */
    /**
     * The config's prize wheel, with the gifts of its grids by id in Gifts; null without one.
     */
    public RoomWheel getBoxWheel() {
        // Each link from config to room to wheel may be null, and any null yields null. The Gifts
        // map is built once per wheel object and then reused. A grid whose gift_id has no gift in
        // the config is left out, so Gifts.get can return null for it.
        Config.result config = Config.getConfigValue();
        Config.result.RoomBean room = config == null ? null : config.getRoom();
        RoomWheel wheel = room == null ? null : room.wheel;
        if (wheel != null && wheel.Gifts == null) {
            wheel.Gifts = new SparseArray<>();
            for (RoomWheelGrid grid : wheel.grids) {
                Gift gift = Gift.getGiftOfConfig(grid.gift_id);
                if (gift != null) wheel.Gifts.put(grid.gift_id, gift);
            }
        }
        return wheel;
    }

    public RoomData getRoomData() {
        return roomData;
    }

    public RoomUserStyle getUserStyle() {
        return userStyle;
    }

    /**
     * The listener is told on every assignment, even when the style does not change.
     */
    public void setUserStyle(RoomUserStyle userStyle) {
        this.userStyle = userStyle;
        if (userStyleChangeListener != null) {
            userStyleChangeListener.onUserStyleChange(userStyle);
        }
    }

    public UserStyleChangeListener getUserStyleChangeListener() {
        return userStyleChangeListener;
    }

    public void setUserStyleChangeListener(UserStyleChangeListener userStyleChangeListener) {
        this.userStyleChangeListener = userStyleChangeListener;
    }

    public void setSwitchRoomModeListener(SwitchRoomModeListener switchRoomModeListener) {
        this.switchRoomModeListener = switchRoomModeListener;
    }

    /**
     * Duplicate registrations are ignored, and listeners are called in registration order.
     */
    public void registerMuteListChangeListener(MuteListChangeListener listener) {
        if(muteListChangeListeners == null) return;
        if(!muteListChangeListeners.contains(listener)) {
            muteListChangeListeners.add(listener);
        }
    }

    public void unregisterMuteListChangeListener(MuteListChangeListener listener) {
        if(muteListChangeListeners == null || muteListChangeListeners.isEmpty()) return;
        muteListChangeListeners.remove(listener);
    }

    /**
     * Public, unlike notifyHostListChange, so code outside this class can announce mute changes as
     * well.
     */
    public void notifyMuteListChange(boolean isAdd, String userId) {
        if(muteListChangeListeners == null || muteListChangeListeners.isEmpty()) return;
        for (MuteListChangeListener listener : muteListChangeListeners) {
            listener.onMuteListChange(isAdd, userId);
        }
    }

    public void registerHostListChangeListener(HostListChangeListener listener) {
        if(hostListChangeListeners == null) return;
        if(!hostListChangeListeners.contains(listener)) {
            hostListChangeListeners.add(listener);
        }
    }

    public void unregisterHostListChangeListener(HostListChangeListener listener) {
        if(hostListChangeListeners == null || hostListChangeListeners.isEmpty()) return;
        hostListChangeListeners.remove(listener);
    }

    private void notifyHostListChange(boolean isAdd, String userId) {
        if(hostListChangeListeners == null || hostListChangeListeners.isEmpty()) return;
        for (HostListChangeListener listener : hostListChangeListeners) {
            listener.onHostListChange(isAdd, userId);
        }
    }

    public void setHandlerUserListener(HandlerUserListener handlerUserListener) {
        this.handlerUserListener = handlerUserListener;
    }

    public List<SimpleUser> getHostList() {
        return hostList;
    }

    public List<SimpleUser> getMuteList() {
        return muteList;
    }

    /**
     * 处理进房后的事件
     *
     */
    public void handlerRoomEvent(int msgType, MsgAttachment msgAttachment, Pair<JSONObject, UserInfo> appMsgPair) {
        // A number unknown to NotificationType is tried as an AppRoomEvent, and a number known to
        // neither is dropped. An app event code maps to undefined in the NIM enum, passes the
        // AppRoomEvent lookup and goes to handlerAppEvent with the pair. A NIM code goes to
        // handlerNimEvent with the attachment. For app events, appMsgPair must be non-null.
        NotificationType type = NotificationType.typeOfValue(msgType);
        if(type == NotificationType.undefined) {
            if(AppRoomEvent.typeOfValue(msgType) == null) return;
        }
        if(type == NotificationType.undefined) {
            handlerAppEvent(AppRoomEvent.typeOfValue(msgType), appMsgPair);
        } else {
            handlerNimEvent(type, msgAttachment);
        }
    }

    private void handlerAppEvent(AppRoomEvent type, Pair<JSONObject, UserInfo> appMsgPair) {
        // Every app event goes to MicrListManager first, before the room-level fields below are
        // updated.
        MicrListManager.INSTANCE.onEvent(type, appMsgPair.first, appMsgPair.second);
        switch (type) {
            case modeUpdated:
                // The mode is copied from the event only when the room's user is not the current
                // user; otherwise the local value set by switchRoomMode stays.
                if(!UserManager.getInstance().isMe(chatRoomInfo.user.id)){
                    getChatRoomInfo().mode = appMsgPair.first.getIntValue("mode");
                    if(switchRoomModeListener != null) {
                        switchRoomModeListener.onSwitchRoomMode();
                    }
                }
                break;
            case enter:
                // The online count is taken from every enter event before the checks below, which
                // gate only the join sound.
                chatRoomInfo.onlines = appMsgPair.first.getIntValue("onlines");
                // A return here leaves the whole method, not just the case. The sound needs bit 0
                // of mask: mask 3 passes because 3 & 1 = 1, and mask 2 returns because 2 & 1 = 0.
                // It then plays only for managers, never for recovery enters, and never for the
                // current user's own entry.
                if((chatRoomInfo.mask & 1) == 0) return;
                if(!getUserStyle().isManager()) return;
                boolean recovery = appMsgPair.first.getBooleanValue("recovery");
                if(recovery) return;
                UserInfo user = appMsgPair.first.getObject("user", UserInfo.class);
                if(user != null && !UserManager.getInstance().isMe(user.id)) {
                    MP3Player.getInstance().play(R.raw.room_member_in, false, 1);
                }
                break;
            case leave:
                chatRoomInfo.onlines = appMsgPair.first.getIntValue("onlines");
                break;
            case pkstart:
                RoomPk pk = new Gson().fromJson(appMsgPair.first.getString("pk"), RoomPk.class);
                // A null pk leaves roomData's previous pk in place, and the method then returns
                // without drawing anything.
                if(pk != null && roomData != null) roomData.pk = pk;
                if(pk == null) return;
                // The timeout in seconds becomes an absolute end in milliseconds: a timeout of 90
                // gives now + 90000, and a timeout of 0 keeps the end time at 0.
                pk.setEndTime(pk.getTimeout() == 0 ? 0 : System.currentTimeMillis() + pk.getTimeout() * 1000);
                // The PK is drawn only if an AudioRoomActivity is open; otherwise only roomData
                // holds it.
                AudioRoomActivity audioRoomActivity = AppManager.getAppManager().findAudioRoomActivity();
                if(audioRoomActivity != null) {
                    audioRoomActivity.initRoomPk(pk, true);
                }
                break;
            case pkclose:
                if(roomData != null) {
                    roomData.pk = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mute types are cast to ChatRoomQueueChangeAttachment and manager types to
     * ChatRoomNotificationAttachment. Any other NIM type is ignored.
     */
    private void handlerNimEvent(NotificationType type, MsgAttachment msgAttachment) {
        switch (type) {
            case ChatRoomMemberMuteAdd:
                handlerMuteAddOrRemove(true, (ChatRoomQueueChangeAttachment) msgAttachment);
                break;
            case ChatRoomMemberMuteRemove:
                handlerMuteAddOrRemove(false, (ChatRoomQueueChangeAttachment) msgAttachment);
                break;
            case ChatRoomManagerRemove:
            case ChatRoomManagerAdd:
                handlerRoomManagerAddOrRemove(type == NotificationType.ChatRoomManagerAdd, (ChatRoomNotificationAttachment) msgAttachment);
                break;
            default:
                break;
        }
    }

    private void handlerMuteAddOrRemove(boolean isAdd, ChatRoomQueueChangeAttachment msgAttachment) {
        if(muteList == null) return;
        synchronized (muteList) {
            SimpleUser user = new SimpleUser();
            // Only the first target and the first nick are read, so a notice naming several users
            // records just the first.
            user.id =  msgAttachment.getTargets().get(0);
            user.name =  msgAttachment.getTargetNicks().get(0);
            if(isAdd) {
                // A missing or wrongly typed extension field can throw here. The throwable is
                // reported to Bugly as caught, and the user is still added with the fields filled
                // so far.
                try {
                    Map<String, Object> map = msgAttachment.getExtension();
                    HashMap photo = (HashMap) map.get("photo");
                    if(photo != null) user.avatar = photo.get("small_url").toString();
                    user.age = (Integer) map.get("age");
                    user.gender = ((Integer) map.get("gender")) == 1;
                    user.vipLevel = (Integer) map.get("viplvl");
                    user.isVip = (Boolean) map.get("vip");
                } catch (Throwable t) {
                    CrashReport.postCatchedException(t);
                }
                // There is no contains check, so a repeated add notice appends the same user
                // again.
                muteList.add(user);
                // The current user's own style switches to MUTE, or back to NORMAL below, only
                // when the target is the current user.
                if(UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.MUTE);
                }
                // A NOTICE chat line of the nick plus the localized banned text is added to the
                // message list before listeners are told.
                ChatMessage message = new ChatMessage(null, false);
                NoticeContent content = new NoticeContent(user.name + SampleApplicationLike.getApp().getString(R.string.Live_BannedToPost));
                message.setMessage(MessageType.NOTICE, content);
                RoomInfoManager.getInstance().getRoomMessageManager().addMsg(message);
                notifyMuteListChange(true, user.id);
            } else {
                // Removes the first entry that SimpleUser.equals matches against the user built
                // above from the id and nick.
                muteList.remove(user);
                if(UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.NORMAL);
                }
                ChatMessage message = new ChatMessage(null, false);
                NoticeContent content = new NoticeContent(user.name + SampleApplicationLike.getApp().getString(R.string.Live_CancelBannedToPost));
                message.setMessage(MessageType.NOTICE, content);
                RoomInfoManager.getInstance().getRoomMessageManager().addMsg(message);
                notifyMuteListChange(false, user.id);
            }
        }
    }

    private void handlerRoomManagerAddOrRemove(boolean isAdd, ChatRoomNotificationAttachment msgAttachment) {
        if(hostList == null) return;
        synchronized (hostList) {
            List<String> targets = msgAttachment.getTargets();
            // A notification without targets is ignored, and an add without nicks below is ignored
            // too.
            if(targets == null || targets.isEmpty()) return;

            SimpleUser user = new SimpleUser();
            user.id = targets.get(0);
            if(isAdd) {
                List<String> targetNicks = msgAttachment.getTargetNicks();
                if(targetNicks == null || targetNicks.isEmpty()) return;
                user.name = targetNicks.get(0);
                try {
                    Map<String, Object> map = msgAttachment.getExtension();
                    HashMap photo = (HashMap) map.get("photo");
                    if(photo != null) user.avatar = photo.get("small_url").toString();
                    user.age = (Integer) map.get("age");
                    user.gender = ((Integer) map.get("gender")) == 1;
                    user.vipLevel = (Integer) map.get("viplvl");
                    user.isVip = (Boolean) map.get("vip");
                } catch (Throwable t) {
                    CrashReport.postCatchedException(t);
                }
                // A duplicate add, or a remove of a user not in the list, returns before any style
                // change or listener call, so listeners see each real change once.
                if(hostList.contains(user)) return;
                hostList.add(user);
                if(UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.HOST);
                    isSingleMode();
                }
                notifyHostListChange(true, user.id);
            } else {
                if(!hostList.contains(user)) return;
                hostList.remove(user);
                if(UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.NORMAL);
                    isSingleMode();
                }
                notifyHostListChange(false, user.id);
            }
        }
    }

    /**
     * Builds a probe from the id alone, so the answer rests on SimpleUser.equals.
     */
    public boolean isMute(String userId) {
        return muteList.contains(new SimpleUser(userId));
    }

    /**
     * Mode 1 counts as single mode, and every other value, such as 2, does not.
     */
    public boolean isSingleMode() {
        return chatRoomInfo.mode == 1;
    }

    /**
     * Must run after init. On reconnect, the style is not reset to OWNER and the message manager's
     * enterRoomSuccess is skipped.
     */
    public void enterRoomSuccess(boolean isReconnect, RoomData roomData) {
        BackgroundMusicManagerImpl.INSTANCE.initBackgroundMusicManager();
        // roomData is stored first because handlerRoleData reads its roles, and later permission
        // and PK code reads it too.
        this.roomData = roomData;
        chatRoomInfo.mode = roomData.mode;
        chatRoomInfo.onlines = roomData.onlines;
        if(roomData.pk != null) {
            // Same seconds-to-end-time conversion as the pkstart event.
            roomData.pk.setEndTime(roomData.pk.getTimeout() == 0 ? 0 : System.currentTimeMillis() + roomData.pk.getTimeout() * 1000);
        }
        // Key 0 takes seat 0's charm alongside the default keys 1 to 8, giving nine entries;
        // getSeats must have a first element.
        getMikeCharm().put(0, roomData.getSeats().get(0).getCharm());
        boolean isMyRoom = UserManager.getInstance().isMe(roomData.master_id);
        if(isMyRoom) {
            if(!isReconnect) {
                setUserStyle(RoomUserStyle.OWNER);
            }
            handlerRoleData();
        } else {
            // Bit 0x4 of power selects SUPER_ADMIN for a logged-in non-owner. Power 5 gives 5 & 4
            // = 4, which empties both lists and skips the roles. Power 3 gives 0 and falls through
            // to handlerRoleData.
            if(UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && (UserManager.getInstance().getUserInfo().power & 0x4) == 0x4) {
                hostList.clear();
                muteList.clear();
                setUserStyle(RoomUserStyle.SUPER_ADMIN);
            } else {
                handlerRoleData();
            }
        }
        if(!isReconnect) {
            roomMessageManager.enterRoomSuccess();
        }
        // MicrListManager receives entry, mic list, waiters and background in this order. The cast
        // requires getWaiters to return an ArrayList.
        MicrListManager.INSTANCE.enterRoomSuccess();
        MicrListManager.INSTANCE.setMicrListData(roomData.getMicrList());
        MicrListManager.INSTANCE.setWaitListData((ArrayList<UserInfo>) roomData.getWaiters());
        chatRoomInfo.bg = roomData.getBg();
        MicrListManager.INSTANCE.upDateBg();
        FloatingView.get().add();
        FloatingView.get().setData(chatRoomInfo);
        // Goes through the setter so the charm-opened callback, if set, learns the room's state.
        setOpenedMikeCharm(roomData.miccharm);
    }

    public void updateFloatingViewMessage() {
        // Refreshes only when the room's user is the current user, copying the latest profile into
        // the bean and the floating view.
        if(chatRoomInfo == null) return;
        if(!chatRoomInfo.user.id.equals(UserManager.getInstance().getUserId())) return;
        chatRoomInfo.user = UserManager.getInstance().getUserInfo();
        FloatingView.get().setData(chatRoomInfo);
    }

    /**
     * 处理用户数据角色
     *
     */
    private void handlerRoleData() {
        // Both lists are rebuilt from scratch, so entries from a previous entry or reconnect do
        // not linger. isGetStyle becomes true once a role row matches the current user, and then
        // no default style is set. An OWNER style is kept as it is.
        synchronized (instance) {
            hostList.clear();
            muteList.clear();
            boolean isGetStyle = false;
            for (RoomUserRole role : roomData.getRoles()) {
                isGetStyle = addUserInfo(isGetStyle, role);
            }
            if(isGetStyle) return;
            if(userStyle == RoomUserStyle.OWNER) return;
            // Without a matching role row, a logged-in user's style follows the power test below,
            // and a logged-out user becomes GUEST.
            if(UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
                if((UserManager.getInstance().getUserInfo().power & 0x4) == 0x1) {
                    setUserStyle(RoomUserStyle.SUPER_ADMIN);
                } else {
                    setUserStyle(RoomUserStyle.NORMAL);
                }
            } else {
                setUserStyle(RoomUserStyle.GUEST);
            }
        }
    }

    /**
     * Rows with role below 3 are skipped, role 3 goes to hostList and role 4 to muteList. Every
     * qualifying row is added to its list whatever the flag, but only the first row for the
     * current user sets the style, and never while the style is OWNER. For example, rows 3 then 4
     * for the current user give HOST and return true, and the second row lands in muteList with
     * the style still HOST.
     */
    private boolean addUserInfo(boolean isGetStyle, RoomUserRole role) {
        if(role.role < 3) {
            return isGetStyle;
        }
        SimpleUser user = new SimpleUser();
        user.id = role.user.id;
        user.name = role.user.name;
        // Requires the role's user and photo to be present.
        user.avatar = role.user.photo.small_url;
        user.age = role.user.age;
        user.gender = role.user.gender == 1;
        user.isVip = role.user.vip;
        user.vipLevel = role.user.viplvl;
        if(role.role == 3) {
            hostList.add(user);
            if(userStyle == RoomUserStyle.OWNER) return isGetStyle;
            if(isGetStyle) return isGetStyle;
            if(UserManager.getInstance().isMe(user.id)) {
                setUserStyle(RoomUserStyle.HOST);
                return true;
            }
        } else if(role.role == 4) {
            muteList.add(user);
            if(userStyle == RoomUserStyle.OWNER) return isGetStyle;
            if(isGetStyle) return isGetStyle;
            if(UserManager.getInstance().isMe(user.id)) {
                setUserStyle(RoomUserStyle.MUTE);
                return true;
            }
        }
        return isGetStyle;
    }

    @Override
    public void add(Disposable disposable) {
        if(disposable == null) return;
        if(netList == null) {
            netList = new ArrayList<>();
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);
        netList.add(compositeDisposable);
    }

    /**
     * Disposes every wrapper not yet disposed, then drops the list.
     */
    private void clearNet() {
        if(netList != null) {
            for (CompositeDisposable compositeDisposable : netList) {
                if(!compositeDisposable.isDisposed()) {
                    compositeDisposable.dispose();
                }
            }
            netList = null;
        }
    }


    /**
     * Stops the service and cancels pending requests. Puts AV into audience role with the mic
     * muted, and logs a GUEST out of NIM if NIM is logged in. Then it tears down the floating
     * view, music and sub-managers. Clearing instance last lets init build a fresh manager for the
     * next room.
     */
    public void destroy() {
        if(roomService != null) SampleApplicationLike.getApp().stopService(roomService);
        clearNet();
        AVChatManager.getInstance().enableAudienceRole(true);
        AVChatManager.getInstance().setMicrophoneMute(true);
        if(userStyle == RoomUserStyle.GUEST && NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(AuthService.class).logout();
        }
        FloatingView.get().remove();
        BackgroundMusicManagerImpl.INSTANCE.unInitBackgroundMusicManager();
        if(roomEnterAndExitManager != null) {
            roomEnterAndExitManager.destroy();
            roomEnterAndExitManager = null;
        }
        if(roomMessageManager != null) {
            roomMessageManager.destroy();
            roomMessageManager = null;
        }
        MicrListManager.INSTANCE.destory();
        instance = null;
    }

    public void activityCreate(BaseAudioRoomActivity audioRoomActivity) {
        // Pairs with activityDestroy, which detaches the same activity and uninitialises
        // AudioManager.
        BackgroundMusicManagerImpl.INSTANCE.setListener(audioRoomActivity);
        AudioManager.INSTANCE.initAndCheck(audioRoomActivity);
    }

    public void activityDestroy(BaseAudioRoomActivity audioRoomActivity) {
        BackgroundMusicManagerImpl.INSTANCE.removeListener(audioRoomActivity);
        AudioManager.INSTANCE.unInit();
    }

    /**
     * 设置用户角色
     * @param userId  用户id
     */
    public void setUserHost(String userId) {
        // Sends role 3 for the user in this room, with the room id turned into a string. The
        // result goes to handlerUserListener as host_add, and hostList is left for the manager-add
        // notification to update.
        PostRequest.getPostRequest().setRole("" + getChatRoomInfo().getRoomid(), userId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_add, true, null);
                        }
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        // super runs first, and false is returned whatever super decided, unlike
                        // the other handlers, which return super's result.
                        super.onError(code, t);
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_add, false, t.getMessage());
                        }
                        return false;
                    }
                });
    }

    public void cancelUserHost(String userId) {
        PostRequest.getPostRequest().setRole("" + getChatRoomInfo().getRoomid(), userId, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        // Reports the server's flag as given. On true, the user is also removed
                        // locally with the same contains guard, so a later manager-remove notice
                        // for that user finds nothing and notifies no one.
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_remove, success, null);
                        }
                        if(!success) return;
                        SimpleUser user = new SimpleUser(userId);
                        if(!hostList.contains(user)) return;
                        hostList.remove(user);
                        if(UserManager.getInstance().isMe(user.id)) {
                            setUserStyle(RoomUserStyle.NORMAL);
                        }
                        notifyHostListChange(false, user.id);
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_remove, false, t.getMessage());
                        }
                        return super.onError(code, t);
                    }
                });
    }

    public void markChatRoomMuted(String userId) {
        // Sends role 4; the mute list is updated by the mute-add notification, not here.
        PostRequest.getPostRequest().setRole("" + getChatRoomInfo().getRoomid(), userId, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.mute_add, true, null);
                        }
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.mute_add, false, t.getMessage());
                        }
                        return super.onError(code, t);
                    }
                });
    }

    public void cancelChatRoomMute(String userId) {
        // Sends the same role 2 as cancelUserHost. On success, the user is removed locally without
        // a contains check, so listeners are told even if the user was not listed.
        PostRequest.getPostRequest().setRole("" + getChatRoomInfo().getRoomid(), userId, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.mute_remove, success, null);
                        }
                        if(!success) return;
                        SimpleUser user = new SimpleUser(userId);
                        muteList.remove(user);
                        if(UserManager.getInstance().isMe(user.id)) {
                            setUserStyle(RoomUserStyle.NORMAL);
                        }
                        notifyMuteListChange(false, user.id);
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.mute_remove, false, t.getMessage());
                        }
                        return super.onError(code, t);
                    }
                });
    }

    public void kickMember(String userId) {
        // Asks the server to remove the user from this room, with the flag passed as true, and
        // reports the result as kill_user.
        PostRequest.getPostRequest().killRoom("" + chatRoomInfo.getRoomid(), userId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean success) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.kill_user, true, null);
                        }
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        if(handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.kill_user, false, t.getMessage());
                        }
                        return super.onError(code, t);
                    }
                });
    }

    public void switchRoomMode() {
        // Requests the opposite mode: single mode (1) asks for 2, and any other mode asks for 1.
        PostRequest.getPostRequest().updateRoomMode("" + chatRoomInfo.getRoomid(), isSingleMode() ? 2 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        // the mode only changes when the server accepted the switch
                        if(success) {
                            // Flips the same way as the request, so mode 1 becomes 2 and mode 2
                            // becomes 1. The listener is still told the server's flag when it is
                            // false.
                            getChatRoomInfo().mode = isSingleMode() ? 2 : 1;
                        }
                        if(switchRoomModeListener != null) {
                            switchRoomModeListener.switchRoomResult(success, null);
                        }
                    }

                    @Override
                    public boolean onError(int code, Throwable t) {
                        if(switchRoomModeListener != null) {
                            switchRoomModeListener.switchRoomResult(false, t.getMessage());
                        }
                        return super.onError(code, t);
                    }
                });
    }

    public boolean isOpenedMikeCharm() {
        return isOpenedMikeCharm;
    }

    public void setOpenedMikeCharm(boolean isOpenedMikeCharm) {
        this.isOpenedMikeCharm = isOpenedMikeCharm;
        if(mikeCharmOpenedChangeListener != null) {
            mikeCharmOpenedChangeListener.invoke(isOpenedMikeCharm);
        }
    }

    /**
     * Both callbacks are set together by setMikeCharmAndOpenedChangeListener, so each call
     * replaces both, and passing null clears them.
     */
    private Function1<Boolean, Unit> mikeCharmOpenedChangeListener;
    private Function2<Integer, Integer, Unit> mikeCharmChangeListener;
    public void setMikeCharmAndOpenedChangeListener(Function1<Boolean, Unit> mikeCharmOpenedChangeListener,
                                       Function2<Integer, Integer, Unit> mikeCharmChangeListener) {
        this.mikeCharmOpenedChangeListener = mikeCharmOpenedChangeListener;
        this.mikeCharmChangeListener = mikeCharmChangeListener;
    }

    public SparseArray<Integer> getMikeCharm() {
        // Created on first use with keys 1 to 8 set to 0, appended in ascending order as
        // SparseArray.append expects.
        if(mikeCharm == null) {
            mikeCharm = new SparseArray<Integer>();
            for(int i = 0; i < 8; i++) {
                mikeCharm.append(i + 1, 0);
            }
        }
        return mikeCharm;
    }

    public void setMikeCharm(int position, int charm) {
        // put adds or replaces the key before the callback gets the position and charm.
        // enterRoomSuccess writes key 0 directly and so skips the callback.
        getMikeCharm().put(position, charm);
        if(mikeCharmChangeListener != null) {
            mikeCharmChangeListener.invoke(position, charm);
        }
    }

    public boolean hasSendMsgPermission() {
        // Sending is allowed when the room is not silent or the user is a manager; roomData and
        // userStyle must be set.
        return !roomData.silent || getUserStyle().isManager();
    }

    public boolean isClearMsging() {
        // A missing roomData is treated the same as a silent room.
        return roomData == null || roomData.silent;
    }

    public boolean userIsManager(String userId) {
        if(userId == null) return false;
        // A null id is never a manager. Otherwise the id must be in hostList or equal the room
        // user's id.
        return hostList.contains(new SimpleUser(userId)) || userId.equals(chatRoomInfo.user.id);
    }
}
