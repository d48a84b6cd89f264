/*
 * Declares the HTTP endpoints of a social and voice-chat client as a Retrofit service interface,
 * covering login and registration, user profiles, feeds and comments, voice rooms and microphone
 * seats, one-to-one calls, small games, gifts and items, couple ("cp") features, wallets, payments
 * and withdrawals. Each method maps one Java signature to a relative URL; most requests are
 * form-encoded POSTs whose fields come from the annotated parameters. Results come back in one of
 * two shapes: a retrofit2 Call, which the caller runs with execute or enqueue, or an RxJava 2
 * Observable, which issues its request when subscribed. Several multi-step flows pass values from
 * one response into a later request. Examples are the phone_code_hash used by the SMS and
 * phone-binding calls, the call_hash and channel_id used by the call methods, the round_id used by
 * the game methods, and the pre_order_no that links Google pre-ordering to receipt checking.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.chatRoom.bean.CheckCustomRoomBgBean;
import com.zalrorel.winkchat.chatRoom.bean.HotRoomListBean;
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.chatRoom.bean.ProxyOwnerBean;
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean;
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean;
import com.zalrorel.winkchat.cp.CPStatesBean;
import com.zalrorel.winkchat.cp.PropListBean;
import com.zalrorel.winkchat.model.beans.AllRankBean;
import com.zalrorel.winkchat.model.beans.Authorization;
import com.zalrorel.winkchat.model.beans.BagBean;
import com.zalrorel.winkchat.model.beans.BannerSlice;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.BindPhoneCodeBean;
import com.zalrorel.winkchat.model.beans.BindThreeBean;
import com.zalrorel.winkchat.model.beans.BindedPaysBean;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.BuyVIPHistoryBeanWapper;
import com.zalrorel.winkchat.model.beans.CallInfo;
import com.zalrorel.winkchat.model.beans.CallProof;
import com.zalrorel.winkchat.model.beans.CallResultBean;
import com.zalrorel.winkchat.model.beans.CancelMatch;
import com.zalrorel.winkchat.model.beans.CardBean;
import com.zalrorel.winkchat.model.beans.CashDetailsBean;
import com.zalrorel.winkchat.model.beans.CheckNickName;
import com.zalrorel.winkchat.model.beans.Comment;
import com.zalrorel.winkchat.model.beans.CommentSlice;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ContactBlocked;
import com.zalrorel.winkchat.model.beans.ConvertCoin;
import com.zalrorel.winkchat.model.beans.ConvertCoinRuleBean;
import com.zalrorel.winkchat.model.beans.CouponBean;
import com.zalrorel.winkchat.model.beans.DiamondBillBean;
import com.zalrorel.winkchat.model.beans.DiamondBillFilterItemBean;
import com.zalrorel.winkchat.model.beans.DonatedCallback;
import com.zalrorel.winkchat.model.beans.EmojiBean;
import com.zalrorel.winkchat.model.beans.ExchangeRateInfoBean;
import com.zalrorel.winkchat.model.beans.FaceNumberBean;
import com.zalrorel.winkchat.model.beans.Follow2Bean;
import com.zalrorel.winkchat.model.beans.FollowBean;
import com.zalrorel.winkchat.model.beans.FollowStateBean;
import com.zalrorel.winkchat.model.beans.ForgotPhoneCodeBean;
import com.zalrorel.winkchat.model.beans.GameEvent;
import com.zalrorel.winkchat.model.beans.GiftBean;
import com.zalrorel.winkchat.model.beans.GiftDetail;
import com.zalrorel.winkchat.model.beans.GiftDonateResult;
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean;
import com.zalrorel.winkchat.model.beans.GoogleOrderBean;
import com.zalrorel.winkchat.model.beans.HomeRecommend;
import com.zalrorel.winkchat.model.beans.HotUserBean;
import com.zalrorel.winkchat.model.beans.IntCall;
import com.zalrorel.winkchat.model.beans.LangListBean;
import com.zalrorel.winkchat.model.beans.LanguageCodeBean;
import com.zalrorel.winkchat.model.beans.LanguageContentBean;
import com.zalrorel.winkchat.model.beans.LevelInfo;
import com.zalrorel.winkchat.model.beans.Liked;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.LoginType;
import com.zalrorel.winkchat.model.beans.MeInfo;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.beans.MediaSlice;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.Moment2;
import com.zalrorel.winkchat.model.beans.MyCoinBean;
import com.zalrorel.winkchat.model.beans.MyCoinBillBean;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.beans.NimTokenResponse;
import com.zalrorel.winkchat.model.beans.NoticeBean;
import com.zalrorel.winkchat.model.beans.NotificationDetail;
import com.zalrorel.winkchat.model.beans.NotificationSlice;
import com.zalrorel.winkchat.model.beans.OffMessageCountBean;
import com.zalrorel.winkchat.model.beans.OfferResult;
import com.zalrorel.winkchat.model.beans.PartSetting;
import com.zalrorel.winkchat.model.beans.PassLoginResult;
import com.zalrorel.winkchat.model.beans.PickedRedpacket;
import com.zalrorel.winkchat.model.beans.PublishResult;
import com.zalrorel.winkchat.model.beans.RankBean;
import com.zalrorel.winkchat.model.beans.RankListBean;
import com.zalrorel.winkchat.model.beans.RecentLikers;
import com.zalrorel.winkchat.model.beans.RegisterResult;
import com.zalrorel.winkchat.model.beans.RoomPrizeDrawHistory;
import com.zalrorel.winkchat.model.beans.RoomRankBean;
import com.zalrorel.winkchat.model.beans.RoomWheelGrid;
import com.zalrorel.winkchat.model.beans.SentCode;
import com.zalrorel.winkchat.model.beans.SetGender;
import com.zalrorel.winkchat.model.beans.SetPassResult;
import com.zalrorel.winkchat.model.beans.ShearInfoBean;
import com.zalrorel.winkchat.model.beans.Sign;
import com.zalrorel.winkchat.model.beans.SignQuery;
import com.zalrorel.winkchat.model.beans.SignUpBean;
import com.zalrorel.winkchat.model.beans.Slot;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.model.beans.Tag;
import com.zalrorel.winkchat.model.beans.TagBean;
import com.zalrorel.winkchat.model.beans.Talked;
import com.zalrorel.winkchat.model.beans.TalkedUser;
import com.zalrorel.winkchat.model.beans.TaskBean;
import com.zalrorel.winkchat.model.beans.TaskRewardBean;
import com.zalrorel.winkchat.model.beans.TaskSettingBean;
import com.zalrorel.winkchat.model.beans.TaxBean;
import com.zalrorel.winkchat.model.beans.ThirdSign;
import com.zalrorel.winkchat.model.beans.ThreePaysBean;
import com.zalrorel.winkchat.model.beans.TopicBean;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.beans.UpdateBean;
import com.zalrorel.winkchat.model.beans.UpdateUserName;
import com.zalrorel.winkchat.model.beans.UploadMusicBean;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.UserInfoBean;
import com.zalrorel.winkchat.model.beans.UserList;
import com.zalrorel.winkchat.model.beans.UserStatus;
import com.zalrorel.winkchat.model.beans.VIPDataBean;
import com.zalrorel.winkchat.model.beans.VerifyCode;
import com.zalrorel.winkchat.model.beans.VerifyResult;
import com.zalrorel.winkchat.model.beans.Video;
import com.zalrorel.winkchat.model.beans.VipBean;
import com.zalrorel.winkchat.model.beans.VipDescBean;
import com.zalrorel.winkchat.model.beans.VipPick;
import com.zalrorel.winkchat.model.beans.VipPickState;
import com.zalrorel.winkchat.model.beans.WheelWinners;
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean;
import com.zalrorel.winkchat.model.beans.WxPayBean;
import com.zalrorel.winkchat.model.beans.bag.BagData;
import com.zalrorel.winkchat.model.beans.mall.MallConfigBean;
import com.zalrorel.winkchat.model.beans.nearby.Application;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice;
import com.zalrorel.winkchat.model.beans.response.UserCallResponseBean;
import com.zalrorel.winkchat.model.beans.tod.Tod;
import com.zalrorel.winkchat.model.beans.tod.TodQuestion;
import com.zalrorel.winkchat.model.beans.wapper.CallStartResponse;
import com.zalrorel.winkchat.model.beans.wapper.DeleteMomentWarpper;
import com.zalrorel.winkchat.model.beans.wapper.VideoWapper;
import com.zalrorel.winkchat.module.nearby.apply.LikeBean;
import com.zalrorel.winkchat.utils.HotFixUtil;
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean;
import com.zalrorel.winkchat.view.audio.room.model.Balance;
import com.zalrorel.winkchat.view.audio.room.model.Guest;
import com.zalrorel.winkchat.view.audio.room.model.RoomCoinRankBean;
import com.zalrorel.winkchat.view.audio.room.model.RoomData;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserRole;
import com.zalrorel.winkchat.view.msg.RedPackageInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit.create turns this interface into a dynamic proxy; each method's annotations are parsed
 * on its first invocation unless eager validation is switched on, so a malformed declaration fails
 * at that call and not at startup. Observable return types only work if an RxJava 2 call adapter
 * factory is registered with the Retrofit instance. A path starting with a slash resolves against
 * the host root and ignores any path in the base URL, while one without a slash is appended to the
 * base URL's path; this file uses both forms.
 */
public interface IPostRequest {

    /**
     * 猜拳
     * @param round_id
     * @param finger
     * @return
     */
    @POST("v1/game/1/bet")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> RPS (@Field("round_id") int round_id , @Field("finger") int finger);

    /**
     * 接听video
     *
     * @param peerId
     * @param acceptHash
     * @return
     */
    @POST("v1/call/accept")
    @FormUrlEncoded
    Call<CallProof> accept(@Field("peer_id") String peerId, @Field("accept_hash") String acceptHash);


    /**
     * Sends the room id and the user id as form fields; the caller gets a NetBean wrapping an
     * Integer, not a Boolean like most room actions, so callers must read the result as a number.
     */
    @POST("v1/room/acceptWait")
    @FormUrlEncoded
    Observable<NetBean<Integer>> acceptApplyMicr(@Field("roomid") String roomid, @Field("user_id") String userid);

    /**
     * cp提案接受
     * @param fromId
     * @param proposalId
     * @return
     */
    @POST("/v1/cp/accept")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> acceptCp(@Field("from_id") String fromId, @Field("proposal_id") int proposalId);

    /**
     * 接受骰子邀请
     * @param roundId
     * @return
     */
    @POST("v1/game/accept")
    @FormUrlEncoded
    Call<BaseBean<GameEvent>> acceptInvite(@Field("round_id") long roundId);

    /**
     * Agrees to a seat invitation by sending a hash back together with the room id; the caller
     * must already hold that hash, and the only method here that sends a seat invitation is
     * inviteUp, which returns just a Boolean.
     */
    @POST("v1/room/agreesit")
    @FormUrlEncoded
    Observable<NetBean<Integer>> acceptInviteUp(@Field("roomid") String roomId, @Field("hash") String hash);

    @POST("v1/account/acterOnline")
    Call<BaseBean<Boolean>> acterOnline();

    /**
     * 添加相册图片
     *
     * @param type
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("v1/album/add")
    Observable<NetBean<Media>> addAlbum(@Field("type") int type, @Field("object_id") String id);


    @FormUrlEncoded
    @POST("v1/bank/addCard")
    Call<BaseBean<Boolean>> addBankCard(@Field("name") String username, @Field("id_card") String idNo,
                                        @Field("card_no") String cardNumber, @Field("bank") String bank,
                                        @Field("swift_code") String swiftCode, @Field("phone_no") String phone);

    /**
     * 添加表情
     *
     * @param ids
     * @return
     */
    @FormUrlEncoded
    @POST("/v1/user/addEmotions")
    Observable<NetBean<List<EmojiBean>>> addEmoticon(@Field("emids") String ids);

    /**
     * Returns the BooleanCall bean directly instead of a BaseBean or NetBean wrapper, so success
     * is read from that bean's own fields; the parameter is a primitive long, so the id field is
     * always sent.
     */
    @FormUrlEncoded
    @POST("v1/moment/addViews")
    Call<BooleanCall> addViews(@Field("id") long tagId);


    /**
     * Posts to the game ready endpoint with the round id; the method name describes a rematch, but
     * the request carries nothing beyond round_id, so the server works out the game state from
     * that id.
     */
    @POST("v1/game/ready")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> again(@Field("round_id") int round_id);


    /**
     * Sends four device identifiers as form fields and returns BaseBean<Object>, so Gson leaves
     * the result as a generic map or primitive and callers must not cast it to a specific bean
     * type.
     */
    @POST("v1/account/androidid")
    @FormUrlEncoded
    Call<BaseBean<Object>> androidid(@Field("androididmd5") String androididmd5, @Field("imeimd5") String imeimd5, @Field("oaid") String oaid,@Field("device") String device);


    /**
     * 视频通话第三步,响铃提示,同意或者拒绝，然后拿token去声网建立视频通话
     *
     * @param call_hash
     * @return
     */
    @POST("v1/call/answer")
    @FormUrlEncoded
    Call<BaseBean<CallProof>> answer(@Field("call_hash") String call_hash);

    /**
     * Hits the same answer endpoint as answer but adds a static header named retry with value 3
     * and expects a CallInfo result in a NetBean; Retrofit only sends this header, so any retrying
     * depends on how the OkHttp client treats it.
     */
    @POST("v1/call/answer")
    @FormUrlEncoded
    @Headers({"retry:3"})
    Observable<NetBean<CallInfo>> answerCall(@Field("call_hash") String call_hash);


    /**
     * Queues the current user for a microphone seat in the given room; cancelApplyMicr undoes it,
     * and acceptApplyMicr is the call that admits a waiting user by id.
     */
    @POST("v1/room/waitMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> applyMicr(@Field("roomid") String roomid);

    /**
     * 获取隐藏关注动态主页
     *
     * @param offset
     * @param limit
     * @return
     */
    @FormUrlEncoded
    @POST("v1/feed/searchFollow")
    Observable<NetBean<FeedSlice>> attentionFeedList(@Field("since_id") Long offset, @Field("limit") int limit);

    /**
     * 使用userName和password登录，response会放authorization。对于需要token的接口需要配置Header
     *
     * @param userName
     * @param password
     * @param device
     * @return
     */
    @POST("v1/auth/signIn")
    @FormUrlEncoded
    Call<Authorization> authSignIn(@Field("username") String userName, @Field("password") String password, @Field("device") String device);


    /**
     * The scene argument is an int that picks which banner set the server returns; the value is
     * sent as a decimal string in the scene form field.
     */
    @FormUrlEncoded
    @POST("v1/help/banners")
    Observable<NetBean<BannerSlice>> banners(@Field("scene") int scene);

    /**
     * Binds a third-party payout account; a token field goes in the same body as the account
     * details, so the caller must already have fetched a token before calling.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindThirdPay")
    Call<BaseBean<Object>> bind3Pays(@Field("account") String aliAccount, @Field("id_no") String idno,
                                     @Field("token") String token, @Field("channel") String channel,
                                     @Field("realname") String realname);

    /**
     * Same endpoint family as bind3Pays but without the id_no field, so the two variants differ
     * only by whether the identity number is sent.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindThirdPay2")
    Call<BaseBean<Object>> bind3Pays2(@Field("account") String aliAccount,
                                      @Field("token") String token, @Field("channel") String channel,
                                      @Field("realname") String realname);



    /**
     * Shares the bindThridPlat path with bindThreid; this variant is Observable-based and parses
     * the result as BindThreeBean, while bindThreid parses the same path as BaseBean<String>.
     */
    @FormUrlEncoded
    @POST("v1/account/bindThridPlat")
    Observable<NetBean<BindThreeBean>> bindAccount(@Field("plat") int plat, @Field("accessToken") String accessToken,
                                                 @Field("openId") String openId, @Field("tokenSecret") String tokenSecret);


    /**
     * 绑定银行卡
     *
     * @param code2
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard1")
    Call<BaseBean<String>> bindCard1(@Field("token") String token, @Field("card_no") String code2);

    /**
     * 绑定银行卡
     *
     * @param code2
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard2")
    Call<BaseBean<String>> bindCard2(@Field("card_no") String code2, @Field("name") String name,
                                     @Field("id_no") String idNo, @Field("token") String token, @Field("phone") String phone);

    /**
     * 绑定银行卡
     *
     * @param verifyCode 验证码
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard3")
    Call<BaseBean<String>> bindCard3(@Field("card_no") String cardNo, @Field("phone_code") String verifyCode,
                                     @Field("phone") String phone);

    /**
     * 绑定手机号1
     *
     * @param phone 手机号
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/bindPhone1")
    Call<BaseBean<BindPhoneCodeBean>> bindPhone1(@Field("phone_number") String phone);


    /**
     * 绑定手机号2
     *
     * @param phone     判断
     * @param verifyCode
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/bindPhone2")
    Call<BaseBean<String>> bindPhone2(@Field("phone_number") String phone, @Field("phone_code") String verifyCode,
                                      @Field("phone_code_hash") String phoneCodeHash);

    /**
     * 绑定第三方
     *
     * @param code2       第三方类型
     * @param accessToken
     * @param thirdId
     * @param idToken     idToken,Google需要传
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/bindThridPlat")
    Call<BaseBean<String>> bindThreid(@Field("plat") int code2, @Field("accessToken") String accessToken
            , @Field("openId") String thirdId, @Field("tokenSecret") String idToken);

    /**
     * 黑名单
     *
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/block")
    Observable<NetBean<Boolean>> block(@Field("user_id") String userId);

    /**
     * 解除cp
     * @param force
     * @return
     */
    @POST("/v1/cp/divorce")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> breakUp(@Field("force") boolean force);

    /**
     * A body-less POST that asks the server to compute talk duration; nothing identifies the call,
     * so the server has to infer it from the authenticated session.
     */
    @POST("v1/call/caculateTalkDuration")
    Call<BaseBean<String>> caculateTalkDuration();

    /**
     * 视频聊天第一步创建通道，成功后根据channelid 和hash来绘制视频
     *
     * @return
     */
    @POST("v1/call/create")
    @FormUrlEncoded
    Call<CallStartResponse> callCreate(@Field("channel_id") long channelId, @Field("call_hash") String callHash,@Field("referer") int referer);

    /**
     * Reports a failed call setup using the hash from callRequest, an int reason code and the
     * referer; it returns a raw Boolean, so Gson must be able to read the whole response body as a
     * JSON boolean.
     */
    @POST("v1/call/createFailed")
    @FormUrlEncoded
    Call<Boolean> callCreateFailed(@Field("call_hash") String callHash, @Field("reason") int reason, @Field("referer") int referer);

    /**
     * 挂断,（创建通道返回的和通道ID）
     *
     * @param channelId
     * @return
     */
    @POST("v1/call/hangup")
    @FormUrlEncoded
    Call<Boolean> callHangup(@Field("channel_id") Long channelId, @Field("reason") int type);


    /**
     * 呼叫对方的请求，如果成功，返回一个callhash给自己
     *
     * @return
     */
    @POST("v1/call/request")
    @FormUrlEncoded
    Call<CallProof> callRequest(@Field("peer_id") String peerId, @Field("referer") int referer);


    @POST("v1/call/start")
    @FormUrlEncoded
    @Deprecated
    Call<CallStartResponse> callStart(@Field("peer_id") String peerId, @Field("channel_id") long channelId, @Field("call_hash") String callHash);

    /**
     * Posts to v1/call/create like callCreate, but sends channel_id as a String and no referer,
     * retries through the retry header, and reads only a Boolean result.
     */
    @POST("v1/call/create")
    @FormUrlEncoded
    @Headers({"retry:3"})
    Observable<NetBean<Boolean>> callSuccess(@Field("channel_id") String channel_id, @Field("call_hash") String call_hash);


    /**
     * Removes the current user from the microphone wait queue of the given room; it sends only the
     * room id, so the user is implied by the session.
     */
    @POST("v1/room/cancelWait")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> cancelApplyMicr(@Field("roomid") String roomid);

    /**
     * Reverses block by posting the same user_id field to the unblock path; it returns
     * BaseBean<String> while block returns NetBean<Boolean>, so the two halves are read
     * differently.
     */
    @POST("v1/user/unblock")
    @FormUrlEncoded
    Call<BaseBean<String>> cancelBlock(@Field("user_id") String userId);


    /**
     * Cancels a pending game invitation by its round id; roundId is a long here, whereas RPS and
     * again take int round ids, so values above the int range only fit the long-typed calls.
     */
    @POST("v1/game/cancel")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> cancelInvite(@Field("round_id") long roundId);

    /**
     * A body-less POST that cancels the caller's own pending match; cancelMatch2 hits the same
     * path but adds a peer_id form field.
     */
    @POST("v1/call/cancelMatch")
    Call<CancelMatch> cancelMatch();


    /**
     * Same path as cancelMatch but form-encoded with the peer id, so the server can tell which
     * matched peer the cancellation concerns.
     */
    @POST("v1/call/cancelMatch")
    @FormUrlEncoded
    Call<CancelMatch> cancelMatch2(@Field("peer_id") String peerId);

    /**
     * Withdrawal through v1/bank/withdraw with channel, payout id, amount and a tax id; withdraw
     * posts to the same path with a different field set, so each call must use the field names its
     * own signature declares.
     */
    @FormUrlEncoded
    @POST("v1/bank/withdraw")
    Call<BaseBean<String>> cashOut(@Field("channel") String channel, @Field("id") String payId, @Field("money") int money, @Field("tax") String taxId);

    /**
     * Asks for a different agreement in game 1 for the given round; the result is a GameEvent
     * wrapped in BaseBean, the same shape as acceptInvite.
     */
    @POST("v1/game/1/changeAgreement")
    @FormUrlEncoded
    Call<BaseBean<GameEvent>> changeQuestion(@Field("round_id") int round_id);


    /**
     * 佩戴或者解除佩戴CP戒指
     * @param ringId
     * @param isNew 是否是更换
     * @return
     */
    @POST("/v1/cp/wearRing")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> changeRing(@Field("ring_id") int ringId , @Field("new") boolean isNew);


    /**
     * Sends the Google Play purchase token and product data together with the pre_order_no that
     * preOrderCreateWithGoogle produced; calling it without that pre-order number sends a null
     * field, which Retrofit drops from the form body.
     */
    @FormUrlEncoded
    @POST("v1/google/verifyReceipt")
    Call<BaseBean<Boolean>> checkGooglePay(@Field("packageName") String packageName, @Field("productId") String productId,
                                           @Field("token") String token, @Field("accessToken") String access_token,
                                           @Field("referer") int referer, @Field("receiver_uid") String uid,
                                           @Field("message") String message, @Field("pre_order_no") String preOrderNo);



    /**
     * 查询登陆类型
     * @param phone_no
     * @return
     */
    @POST("v1/auth/preLogin")
    @FormUrlEncoded
    Observable<NetBean<LoginType>> checkLoginType(@Field("phone_no") String phone_no);

    /**
     * 检查公告
     *
     * @param url
     * @return
     */
    @GET
    Call<NoticeBean> checkNotice(@Url String url);


    /**
     * Queries an Alipay order by its out_trade_no and returns the state as a string inside
     * BaseBean; checkOrderByWxPay does the same for WeChat Pay with a prepay_id.
     */
    @FormUrlEncoded
    @POST("v1/alipay/queryOrder")
    Call<BaseBean<String>> checkOrderByAliPay(@Field("out_trade_no") String orderNum);


    /**
     * WeChat Pay counterpart of checkOrderByAliPay; the caller passes the prepay id returned when
     * the order was signed, not the merchant order number.
     */
    @FormUrlEncoded
    @POST("v1/wxpay/queryOrder")
    Call<BaseBean<String>> checkOrderByWxPay(@Field("prepay_id") String orderNum);

    /**
     * 检查房间背景是否使用过
     * @param md4
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/checkFile")
    Observable<NetBean<CheckCustomRoomBgBean>> checkRoomCustomBg(@Field("md5") String  md4, @Field("type") String type);

    /**
     * The roomid field is an int here, while many other room methods send it as a String; both
     * serialize to the same decimal text, so the server sees the same form value either way.
     */
    @FormUrlEncoded
    @POST("v1/room/inputPassword")
    Observable<NetBean<Boolean>> checkRoomPwd(@Field("roomid") int roomid, @Field("password") String  password);

    /**
     * Checks a proposed nickname during registration, sending the registration token, phone number
     * and name; these are the same reg_token and phone_no fields that register later sends.
     */
    @FormUrlEncoded
    @POST("v1/user/checkUserName")
    Observable<NetBean<CheckNickName>> checkUserName(@Field("reg_token") String authToken, @Field("phone_no") String phone_no, @Field("name") String name);

    /**
     * Resets the charm value of one seat; the no field is the seat index, as in lockMicr, muteMic
     * and the other seat methods.
     */
    @FormUrlEncoded
    @POST("/v1/room/clearMiccharm")
    Observable<NetBean<Boolean>> clearMiccharm(@Field("roomid") String roomId, @Field("no") int micid);

    /**
     * Sends the selected music id as an int form field; the response is only a Boolean, so no
     * playback data comes back from this call.
     */
    @FormUrlEncoded
    @POST("v1/room/clickMusic")
    Observable<NetBean<Boolean>> clickMusic(@Field("music_id") int music_id);

    /**
     * Closes a PK round in the room; startPK opens one and pkvote casts votes while it runs.
     */
    @FormUrlEncoded
    @POST("v1/room/pkclose")
    Observable<NetBean<Boolean>> closePK(@Field("roomid") String roomid);

    /**
     * Closes the room and returns a Balance object instead of a Boolean, so callers receive
     * settlement data as part of the close.
     */
    @FormUrlEncoded
    @POST("v1/room/close")
    Observable<NetBean<Balance>> closeRoom(@Field("roomid") String roomId);


    /**
     * 发布评论
     * @param scene
     * @param scene_id
     * @param reply_id
     * @param content
     * @return
     */
    @POST("v1/comment/create")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> commentCreate(@Field("scene") String scene, @Field("scene_id") Long scene_id,
                                                @Field("reply_id") Long  reply_id, @Field("content") String content);


    /**
     * 删除评论
     * @param commentId
     * @return
     */
    @POST("v1/comment/delete")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> commentDelete(@Field("id") Long commentId);


    /**
     * 评论点赞
     * @param commentId
     * @return
     */
    @POST("v1/comment/like")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> commentLike(@Field("id") Long commentId);


    /**
     * Pages comments by since_id; since parentId and sinceId are boxed Longs, passing null omits
     * those fields, which lets the first page be requested without a cursor.
     */
    @POST("v1/comment/search")
    @FormUrlEncoded
    Observable<NetBean<CommentSlice>> commentSearch(@Field("scene") String scene, @Field("scene_id") Long sceneId,
                                                    @Field("parent_id") Long parent_id, @Field("since_id") Long since_id,
                                                    @Field("limit") int limit);


    /**
     * 评论取消点赞
     * @param commentId
     * @return
     */
    @POST("v1/comment/unlike")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> commentUnlike(@Field("id") Long commentId);


    /**
     * Posts a single user id per call, so selecting several suggested friends means issuing one
     * request per id.
     */
    @FormUrlEncoded
    @POST("v1/account/selectSuggestFriends")
    Observable<NetBean<Boolean>> commitRecommend(@Field("user_id") String userId);


    /**
     * Agrees to a divorce request, identified by from_id and divorce_id; refuse sends the same two
     * fields to the opposite endpoint.
     */
    @POST("/v1/cp/consent")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> consent(@Field("from_id") String fromId, @Field("divorce_id") int divorceId);


    /**
     * Performs the diamond-to-coin conversion for the given diamond count; convert2CoinCaculate
     * previews the result first with the same field.
     */
    @POST("v1/account/d2c")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> convert2Coin(@Field("diamond") int diamond);


    /**
     * Sends the same diamond field as convert2Coin but only returns a ConvertCoin result for
     * display, so a UI can show the outcome before the conversion is committed.
     */
    @POST("v1/help/d2cComplete")
    @FormUrlEncoded
    Observable<NetBean<ConvertCoin>> convert2CoinCaculate(@Field("diamond") int diamond);



    /**
     * Rx variant of callRequest on the same path with a retry header; it reads CallInfo from a
     * NetBean, while callRequest reads a CallProof directly.
     */
    @POST("v1/call/request")
    @FormUrlEncoded
    @Headers({"retry:3"})
    Observable<NetBean<CallInfo>> createCall(@Field("peer_id") String peerId, @Field("referer") int referer);


    /**
     * Creates a room with seven form fields; the mask int and the agora boolean are sent as their
     * decimal and "true"/"false" text, and a null password is dropped from the form body.
     */
    @POST("v1/room/create")
    @FormUrlEncoded
    Observable<NetBean<ChatRoomBean>> createChatRoom(@Field("name") String title,
                                                         @Field("announcement") String announcement,
                                                         @Field("cover_id") long cover_id,
                                                         @Field("label_id") int label_id,
                                                         @Field("password") String password,
                                                         @Field("mask") int switchType,
                                                         @Field("agora") boolean agora);

    /**
     * Builds a moment from an uploaded video id at a given position; the response is a Moment2
     * bean, the same type getMoment returns.
     */
    @POST("v1/account/createMoment")
    @FormUrlEncoded
    Call<Moment2> createMoment(@Field("video_id") long videoId, @Field("position") int position);

    /**
     * 创建标签
     *
     * @param word
     * @return
     */
    @POST("v1/account/createTag")
    @FormUrlEncoded
    Call<TagBean> createTag(@Field("word") String word);


    /**
     * Body-less claim of the VIP daily reward, returning BooleanCall; vipDailyRewards posts to the
     * same path and returns NetBean<Boolean>.
     */
    @POST("v1/vip/dailyRewards")
    Call<BooleanCall> dailyRewards();


    /**
     * Posts to the daily sign endpoint, the same one dailySign uses, but through an Observable
     * that yields NetBean<Boolean>.
     */
    @POST("v1/account/dailySign")
    Observable<NetBean<Boolean>> dailyRewards1();

    /**
     * 每日签到,领取每日金币
     *
     * @return
     */
    @POST("v1/account/dailySign")
    Call<BooleanCall> dailySign();

    /**
     * 每日签到查询
     *
     * @return
     */
    @POST("v1/account/dailySignQuery")
    Call<SignQuery> dailySignQuery();


    /**
     * Rx form of dailySignQuery; it parses the nested SignQuery.result type directly inside
     * NetBean instead of the outer SignQuery bean.
     */
    @POST("v1/account/dailySignQuery")
    Observable<NetBean<SignQuery.result>> dailySignQuery1();



    /**
     * Deletes one album entry by media id; the id is a primitive long, so the field is always
     * present.
     */
    @POST("v1/album/delete")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> delAlbum(@Field("media_id") long mediaId);

    /**
     * The emids field is a single string, so several emoticon ids must be joined by the caller
     * into one value before sending.
     */
    @POST("/v1/user/delEmotions")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> delEmoticon(@Field("emids") String ids);



    /**
     * Deletes a bank card; the token field must come from an earlier step, just as the bindCard
     * calls pass one.
     */
    @POST("v1/bank/deleteCard")
    @FormUrlEncoded
    Call<BaseBean<String>> deleteCard(@Field("card_id") String cardId, @Field("token") String token);

    /**
     * 删除瞬间
     *
     * @param momentId
     * @return
     */
    @POST("v1/account/deleteMoment")
    @FormUrlEncoded
    Call<DeleteMomentWarpper> deleteMoment(@Field("id") long momentId);


    /**
     * 删除标签
     *
     * @param id
     * @return
     */
    @POST("v1/account/deleteTag")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> deleteTag(@Field("tag_id") String id);

    /**
     * 删除消息
     *
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/deleteTalked")
    Call<BaseBean<Boolean>> deleteTalked(@Field("id") Long userId);

    /**
     * 删除用户
     *
     * @param code
     * @return
     */
    @POST("v1/account/deleteAccount")
    @FormUrlEncoded
    Call<BaseBean<String>> deleteUser(@Field("phone_code_hash") String hash, @Field("phone_code") String code);

    /**
     * 不启用标签
     *
     * @param id
     * @return
     */
    @POST("v1/account/disableTag")
    @FormUrlEncoded
    Call<BaseBean<String>> disableTag(@Field("tag_id") String id);



    /**
     * Donates a lucky-bag gift outside a room; scene and scene_id name where it happens, and
     * hit_id with hits groups repeated sends.
     */
    @POST("/v1/gift/donateFudai")
    @FormUrlEncoded
    Observable<NetBean<GiftDonateResult>> donateFudai(@Field("user_id") String uid, @Field("fudai_id") int fudaiId,
                                                      @Field("hits") int hits, @Field("hit_id") String hitId,
                                                      @Field("scene") String scene, @Field("scene_id") long sceneId);


    /**
     * Room variant of donateFudai; isAll and allMic choose the recipients and are sent as
     * "true"/"false" in the all and all_mic fields.
     */
    @POST("/v1/room/donateFudai")
    @FormUrlEncoded
    Observable<NetBean<GiftDonateResult>> donateFudaiFromRoom(@Field("user_id") String uid, @Field("fudai_id") int fudaiId,
                                                              @Field("hits") int hits, @Field("hit_id") String hitId,
                                                              @Field("roomid") int roomid, @Field("all") boolean isAll,
                                                              @Field("all_mic") boolean allMic);

    /**
     * Removes the given user from their seat through the kickMic path; it leaves the user in the
     * room, which killRoom handles separately.
     */
    @POST("v1/room/kickMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> downMicr(@Field("roomid") String roomid, @Field("user_id") String user_id);


    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Updates only the announcement, so the room's name and cover are left untouched, unlike the
     * editRoomInfo overloads that resend them.
     */
    @POST("v1/room/editAnnouncement")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> editAnnouncement(@Field("roomid") int roomId, @Field("announcement")String str);
    /**
     * 编辑房间信息
     *
     * @param roomId
     * @param name
     * @param announcement
     * @param cover_id
     * @param password
     * @param switchType
     * @return
     */
    @POST("v1/room/edit")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> editRoomInfo(@Field("roomid") int roomId, @Field("name") String name,
                                                @Field("announcement") String announcement,
                                                @Field("cover_id") long cover_id, @Field("password") String password,
                                                @Field("mask") int switchType);

    /**
     * 编辑房间信息
     *
     * @param name
     * @param announcement
     * @return
     */
    @POST("v1/room/edit")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> editRoomInfo(@Field("name") String name,
                                                @Field("announcement") String announcement,
                                                @Field("cover_id") long cover_id,
                                                @Field("roomid") String roomId);

    /**
     * 激活开启标签
     *
     * @param id
     * @return
     */
    @POST("v1/account/enableTag")
    @FormUrlEncoded
    Call<BaseBean<String>> enableTag(@Field("tag_id") String id);

    /**
     * Asks the server to run face detection on an uploaded photo id and returns a FaceNumberBean,
     * the same result type as screenshot.
     */
    @POST("v1/account/faceDetect")
    @FormUrlEncoded
    Call<BaseBean<FaceNumberBean>> faceNumber(@Field("photo_id") long id);


    // ----------------------------------- 动态 ---------------------------------------

    /**
     * 获取动态的申请列表
     * @param feedId
     * @param offset
     * @param limit
     * @return
     */
    @POST("v1/feed/applications")
    @FormUrlEncoded
    Observable<NetBean<ArrayList<Application>>> feedApplications(@Field("id")Long feedId, @Field("since_id") Long offset, @Field("limit") int limit);
    /**
     * 申请约会
     * @param feedId
     * @param text
     * @param photo_id
     * @return
     */
    @POST("v1/feed/apply")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> feedApply(@Field("id") Long feedId, @Field("text") String text, @Field("photo_id") Long photo_id);

    /**
     * 关闭申请请求
     * @param feedId
     * @return
     */
    @POST("v1/feed/close")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> feedClose(@Field("id") Long feedId);

    /**
     * 删除动态
     * @param feedId
     * @return
     */
    @POST("v1/feed/delete")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> feedDelete(@Field("id") Long feedId);

    /**
     * 获取动态
     * @param feedId
     * @return
     */
    @POST("v1/feed/get")
    @FormUrlEncoded
    Observable<NetBean<Feed>> feedGet(@Field("id") Long feedId);

    /**
     * 动态点赞
     * @param feedId
     * @return
     */
    @POST("v1/feed/like")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> feedLike(@Field("id") Long feedId);

    /**
     * 获取动态
     * @param user_id
     * @param type
     * @param gender
     * @param city
     * @param pa_type
     * @param since_id
     * @param limit
     * @return
     */
    @FormUrlEncoded
    @POST("v1/feed/search")
    Observable<NetBean<FeedSlice>> feedList(@Field("user_id")String user_id, @Field("type")int type, @Field("gender")int gender, @Field("city")String city, @Field("pa_type")int pa_type,   @Field("since_id") Long since_id, @Field("limit") int limit);

    /**
     * 取消动态点赞
     * @param feedId
     * @return
     */
    @POST("v1/feed/unlike")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> feedUnLike(@Field("id") Long feedId);


    /**
     * 反馈
     *
     * @param content
     * @param contact
     * @param photoId
     * @return
     */
    @POST("v1/help/newIssue")
    @FormUrlEncoded
    Call<BaseBean<String>> feedback(@Field("description") String content, @Field("contact") String contact, @Field("photo_id") String photoId);


    /**
     * Looks up a user by a free-text query q and returns a full profile bean directly, without a
     * BaseBean wrapper.
     */
    @POST("v1/user/find")
    @FormUrlEncoded
    Call<UserFull> findUser(@Field("q") String q);

    /**
     * 关注用户
     *
     * @param user_id
     * @param cancel
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/follow")
    Observable<NetBean<FollowBean>> follow(@Field("user_id") String user_id, @Field("cancel") int cancel);

    /**
     * Body-less first step of the wallet-password reset; the ForgotPhoneCodeBean it returns
     * carries what forgotPassword2 needs as phone_code_hash.
     */
    @POST("v1/bank/forgotPassword1")
    Call<BaseBean<ForgotPhoneCodeBean>> forgotPassword1();

    /**
     * Second step of the wallet-password reset, combining the hash, the SMS code and the new
     * password in one form body.
     */
    @FormUrlEncoded
    @POST("v1/bank/forgotPassword2")
    Call<BaseBean<String>> forgotPassword2(@Field("phone_code_hash") String phone_code_hash, @Field("phone_code") String phone_code,
                                           @Field("password") String password);

    /**
     * Call-based listing of third-party payout accounts; rxGet3Pays reads the same path as a List
     * inside NetBean instead of an ArrayList inside BaseBean.
     */
    @POST("v1/bank/getThirdPay")
    Call<BaseBean<ArrayList<ThreePaysBean>>> get3Pays();


    /**
     * Fetches a voice SDK token for a room; the token comes back as a plain String in the NetBean
     * result.
     */
    @FormUrlEncoded
    @POST("v1/room/getAgoraToken")
    Observable<NetBean<String>> getAgoraToken(@Field("roomid") int roomid);


    /***
     * 获取相册数据
     *
     * @param type
     * @return
     */
    @POST("v1/album/search")
    @FormUrlEncoded
    Observable<NetBean<MediaSlice>> getAlbum(@Field("user_id") String type);

    /**
     * 获取所有绑定的账号
     *
     * @return
     */
    @POST("v1/account/getBinding")
    Call<BaseBean<BindThreeBean>> getAllBind();


    /**
     * 对比排行榜
     *
     * @param time
     * @return
     */
    @POST("v1/user/searchRank")
    @FormUrlEncoded
    Observable<NetBean<AllRankBean>> getAllRankList(@Field("user_id") String userId, @Field("type") int type, @Field("scope") int time);

    /**
     * 获取热更新地址
     * @param channel
     * @param version
     * @return
     */
    @POST("v1/help/getAppHotfix")
    @FormUrlEncoded
    Observable<NetBean<HotFixUtil.HotFixBean>> getAppHotfix(@Field("channel") String channel, @Field("version") String version);


    /**
     * Sends several user ids in one user_ids string and gets back a map from user id to room id;
     * users absent from the map are not in any room according to the server.
     */
    @FormUrlEncoded
    @POST("v1/room/getUsersRoomid")
    Observable<NetBean<HashMap<String, Integer>>> getAudioRoomIdFromUserId(@Field("user_ids") String userIds);


    /**
     * 获取背包
     *
     * @return
     */
    @POST("v1/gift/getBag")
    @FormUrlEncoded
    Observable<NetBean<BagBean>> getBag(@Field("revision") int revision);

    /**
     * 获取背包（新）
     *
     * @return
     */
    @POST("v1/item/getBag")
    @FormUrlEncoded
    Observable<NetBean<BagData>> getBagOfKind(@Field("kind") int kind);

    /**
     * 获取已经绑定的支付宝,微信,etc
     *
     * @return
     */
    @POST("v1/bank/getBindedPays")
    Call<BaseBean<BindedPaysBean>> getBindedPays();

    /**
     * 获取黑名单
     *
     * @param lastId
     * @param limit
     * @return
     */
    @POST("v1/user/getBlocked")
    @FormUrlEncoded
    Call<BaseBean<List<ContactBlocked>>> getBlocked(@Field("offset_id") String lastId, @Field("limit") int limit);


    /**
     * Pages VIP purchase records with offset_record_id as the cursor; the long is always sent, so
     * a first page needs a starting value the server accepts.
     */
    @FormUrlEncoded
    @POST("v1/vip/getBuyRecord")
    Observable<NetBean<BuyVIPHistoryBeanWapper>> getBuyRecord(@Field("offset_record_id") long record_id, @Field("limit") int limit);

    /**
     * 获取客服
     *
     * @return
     */
    @POST("v1/help/getCS")
    Call<BaseBean<UserInfoBean.ResultBean>> getCS();

    /**
     * 获取呼叫的反馈
     *
     * @param channelId
     * @return
     */
    @POST("v1/call/getResult")
    @FormUrlEncoded
    Call<BaseBean<CallResultBean>> getCallResult(@Field("channel_id") long channelId);

    /**
     * 检测银行卡类型
     *
     * @param cardNumber
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/chinaCardBinCheck")
    Call<BaseBean<CardBean>> getCardType(@Field("card_no") String cardNumber);

    /**
     * 获取所有的现金卡
     *
     * @return
     */
    @POST("v1/bank/getCards")
    Call<BaseBean<List<CardBean>>> getCards();

    /**
     * Despite the name, it posts to v1/call/ping with the other user's id; the Call result is
     * BaseBean<String>, while rxGetChannelId reads the same path as NetBean<Long>.
     */
    @FormUrlEncoded
    @POST("v1/call/ping")
    Call<BaseBean<String>> getChannelId(@Field("user_id") String otherId);

    /**
     * Body-less POST whose BaseBean<String> result holds the coin value as text, so callers parse
     * it themselves.
     */
    @POST("v1/account/getCoin")
    Call<BaseBean<String>> getCoin();


    /**
     * Fetches one comment by id, useful when a notification points to a single comment and not a
     * list.
     */
    @POST("v1/comment/get")
    @FormUrlEncoded
    Observable<NetBean<Comment>> getComment(@Field("id") long commentId);

    /**
     * Call form of the config fetch; since is an int sent as a decimal string, for example 0 to
     * ask for everything newer than time zero.
     */
    @POST("v1/help/getConfig")
    @FormUrlEncoded
    Call<Config> getConfig(@Field("since") int since);
    /**
     * 获取兑换规则
     *
     * @return
     */
    @POST("v1/web/d2cProfile")
    Observable<NetBean<ConvertCoinRuleBean>> getConvertRule();

    /**
     * Checks the state of a proposal using the same two fields acceptCp and rejectCp send; the
     * Integer result encodes the state as a number.
     */
    @POST("/v1/cp/checkProposal")
    @FormUrlEncoded
    Observable<NetBean<Integer>> getCpMsgState(@Field("from_id") String fromId, @Field("proposal_id") int proposalId);

    /**
     * Reads the couple state for a given user id, which need not be the current user.
     */
    @POST("/v1/cp/getNest")
    @FormUrlEncoded
    Observable<NetBean<CPStatesBean>> getCpState(@Field("user_id") String userId);

    /**
     * 获取金币的收支细节
     * @param keyType
     * @param minDate
     * @param maxDate
     * @param lastId
     * @param offset
     * @return
     */
    @POST("v1/account/coinBills2")
    @FormUrlEncoded
    Call<BaseBean<DiamondBillBean>> getDetailOfGoldCoins(@Field("t") int keyType, @Field("min_date") int minDate,
                                                          @Field("max_date") int maxDate, @Field("offset_id") int lastId,
                                                          @Field("limit") int offset);

    /**
     * Older coin bill query; unlike getDetailOfGoldCoins it takes long dates and a String cursor
     * and returns a flat List.
     */
    @POST("v1/account/coinBills")
    @FormUrlEncoded
    Call<BaseBean<List<GoldCoinInfoBean>>> getDetailsOfGoldCoins(@Field("t") int keyType, @Field("min_date") long minDate, @Field("max_date") long maxDate,
                                                                 @Field("offset_id") String lastId, @Field("limit") int offset);




    /**
     * 获取钻石账单统计
     * @return
     */
    @POST("v1/account/diamondBillsStatis")
    Observable<NetBean<MyCoinBillBean>> getDiamondBill();

    /**
     * 获取钻石的收支记录
     *
     * @param dateLimit
     * @param minDate
     * @param maxDate
     * @param lastId
     * @param offset
     * @return
     */

    @POST("/v1/account/diamondBills2")
    @FormUrlEncoded
    Observable<NetBean<DiamondBillBean>> getDiamondBills(@Field("typ") String dateLimit, @Field("min_date") int minDate,
                                                            @Field("max_date") int maxDate, @Field("offset_id") int lastId,
                                                            @Field("limit") int offset);

    /**
     * Call form of the diamond bill list; rxGetDiamondsCoins shares the exact path and fields but
     * returns an Observable.
     */
    @POST("v1/account/diamondBills")
    @FormUrlEncoded
    Call<BaseBean<List<GoldCoinInfoBean>>> getDiamondsCoins(@Field("min_date") int minDate, @Field("max_date") int maxDate,
                                                            @Field("offset_id") String lastId, @Field("limit") int offset);

    /**
     * Body-less fetch of withdrawal exchange data, parsed into ExchangeRateInfoBean.
     */
    @POST("v1/bank/getDrawInfo")
    Observable<NetBean<ExchangeRateInfoBean>> getDrawInfo();

    /**
     * Lists the user's saved emoticons; addEmoticon, delEmoticon and moveEmoticons change that
     * list using joined emids strings.
     */
    @POST("/v1/user/getEmotions")
    Observable<NetBean<List<EmojiBean>>> getEmoticons();

    /**
     * Fetches the filter choices for the diamond bill screen; each item is a
     * DiamondBillFilterItemBean.
     */
    @POST("/v1/account/diamondBillsCondis")
    Observable<NetBean<List<DiamondBillFilterItemBean>>> getFilterItems();

    /**
     * 获取关注列表
     *
     * @param t
     * @param offset
     * @param limit
     * @return
     */
    @POST("v1/user/getFollowList")
    @FormUrlEncoded
    Observable<NetBean<List<Follow2Bean>>> getFollowList(@Field("type") int t, @Field("offset") int offset,
                                                         @Field("limit") int limit);

    /**
     * 针对每一个用户的状态进行列表展示
     *
     * @param strUids
     * @return
     */
    @POST("v1/user/getFollowPeerState")
    @FormUrlEncoded
    Call<BaseBean<List<FollowStateBean>>> getFollowPeerState(@Field("peer_userids") String strUids);


    /**
     * Fetches the rules text for one game id as a String inside BaseBean.
     */
    @POST("v1/game/rule")
    @FormUrlEncoded
    Call<BaseBean<String>> getGameRule(@Field("game_id") int gameId);

    /**
     * The parameter is named userId but is sent as receipt_id, so the value passed must be a gift
     * receipt id.
     */
    @POST("v1/gift/pickup")
    @FormUrlEncoded
    Call<BaseBean<String>> getGift(@Field("receipt_id") int userId);

    /**
     * 获取礼物信息
     * @return
     */
    @POST("v1/gift/bag")
    Call<Slot> getGiftSlot();

    /**
     * Allocates guest credentials for the messaging service, returned as a Guest object.
     */
    @POST("v1/nim/allocGuest")
    Observable<NetBean<Guest>> getGuestInfo();


    /**
     * 热门瞬间
     *
     * @param offset
     * @param limit
     * @return
     */
    @POST("v1/moment/getHotMoments")
    @FormUrlEncoded
    Call<Moment> getHotMoments(@Field("offset") int offset, @Field("limit") int limit);




    /**
     * 获取热门声音房间
     * @return
     */
    @POST("v1/room/hotsearch2")
    Observable<NetBean<HotRoomListBean>> getHotRoomList();


    @POST
    @FormUrlEncoded
    Call<BaseBean<String>> getHtml(@Url() String url, @Field("theme") String theme);

    /**
     * 等级信息
     *
     * @param userId
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("v1/web/api/levelInfo")
    Observable<NetBean<LevelInfo>> getLevelInfo(@Field("user_id") String userId, @Field("type") int type);

    /**
     * 喜欢我的人
     *
     * @param offId
     * @param limit
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/getLikeds")
    Call<BaseBean<ArrayList<Liked>>> getLikeds(@Field("offset_id") Long offId, @Field("limit") int limit);


    /**
     * The first argument is sent as the feed id despite its name offset; sinceId is the paging
     * cursor for the likers list.
     */
    @POST("v1/feed/likers")
    @FormUrlEncoded
    Observable<NetBean<ArrayList<LikeBean>>> getLikes(@Field("id") long offset, @Field("since_id") long sinceId, @Field("limit") int limit);

    /**
     * Body-less fetch of the mall configuration, parsed into MallConfigBean.
     */
    @POST("/v1/item/getMallConfig")
    Observable<NetBean<MallConfigBean>> getMallConfig();

    /**
     * 我的信息
     *
     * @return
     */
    @POST("v1/web/getProfile")
    Observable<NetBean<MeInfo>> getMeInfo();

    /**
     * 获取附近的人
     *
     * @return
     */
    @POST("v1/user/getMeetUsers")
    @FormUrlEncoded
    Call<UserList> getMeetUsers(@Field("limit") int val);

    /**
     * 获取房间的麦克风（里面包括用管理授权）
     * @param roomid
     * @return
     */
    @POST("v1/room/getSeats")
    @FormUrlEncoded
    Observable<NetBean<List<MicrListBean>>> getMicrList(@Field("roomid") String roomid);


    /**
     * Call form of a single-moment fetch, returning Moment2 directly; rxGetMoment reads the same
     * path as NetBean<Moment.result>.
     */
    @POST("v1/moment/getMoment")
    @FormUrlEncoded
    Call<Moment2> getMoment(@Field("moment_id") long momentId);

    /**
     * 获取瞬间
     *
     * @param user_id
     * @param offset
     * @param limit
     * @return
     */
    @POST("v1/moment/getMoments")
    @FormUrlEncoded
    Call<Moment> getMoments(@Field("user_id") String user_id, @Field("offset_id") long offset, @Field("limit") int limit);

    /**
     * 送出礼物列表
     *
     * @param picked
     * @param minDate
     * @param maxDate
     * @param lastId
     * @param limit
     * @return
     */
    @POST("v1/gift/getReceipts")
    @FormUrlEncoded
    Call<BaseBean<GiftBean>> getMyGiftList(@Field("picked") int picked, @Field("min_date") int minDate, @Field("max_date") int maxDate,
                                           @Field("offset_id") String lastId, @Field("limit") int limit);

    /**
     * 我的钱包
     *
     * @return
     */
    @POST("v1/account/getWallet")
    Call<BaseBean<MyCoinBean>> getMyMoneyInfo();



    /**
     * 获取个人中心标签
     *
     * @return
     */
    @POST("v1/account/getTags")
    Call<BaseBean<List<Tag>>> getMyTags();

    /**
     * 首页推荐
     *
     * @return
     */
    @POST("v1/user/getHotUsers")
    @FormUrlEncoded
    Observable<NetBean<List<HotUserBean>>> getNearRecommend(@Field("lang") String lang);


    /**
     * Sends the token as an HTTP header, not a form field; Retrofit skips a null header value, so
     * a null token sends the request with no token header at all.
     */
    @POST("v1/nim/getToken")
    Call<NimTokenResponse> getNimToken(@Header("token") String token);

    /**
     * 获取系统通知
     * @return
     */
    @POST("v1/notification/search")
    @FormUrlEncoded
    Observable<NetBean<NotificationSlice>> getNotification(@Field("type") int type, @Field("since_id") long since_id, @Field("limit") int limit);

    /**
     * Fetches one notification by id; getNotification returns pages of them through
     * NotificationSlice.
     */
    @POST("v1/notification/getDetail")
    @FormUrlEncoded
    Observable<NetBean<NotificationDetail>> getNotificationDetail(@Field("id") long notificationId);
    /**
     * Body-less fetch of call offers, parsed directly into OfferResult.
     */
    @POST("v1/call/getOffers")
    Call<OfferResult> getOffers();

    /**
     * 获取支付宝订单
     * @param goodsId 商品ID
     * @param channelId 渠道Id
     * @param isProbability
     * @param bonusId
     * @param uid 赠送的用户Id
     * @param str 赠送的信息
     * @return
     */
    @FormUrlEncoded
    @POST("v1/alipay/signOrder")
    Call<BaseBean<String>> getOrderInfoByAliPay(@Field("goodsId") String goodsId, @Field("referer") int channelId, @Field("promote") boolean isProbability, @Field("bonus_id") int bonusId, @Field("receiver_uid") String uid, @Field("message") String str);

    /**
     * 微信支付
     * @param goodsId
     * @param channelId
     * @param uid
     * @param str
     * @return
     */
    @FormUrlEncoded
    @POST("v1/wxpay/signOrder")
    Call<BaseBean<WxPayBean>> getOrderInfoByWxPay(@Field("goodsId") String goodsId, @Field("referer") int channelId, @Field("receiver_uid") String uid, @Field("message") String str, @Field("bonus_id") int bonusId);

    /**
     * Body-less fetch of the feed settings, parsed into PartSetting.
     */
    @POST("v1/feed/setting")
    Observable<NetBean<PartSetting>> getPartSetting();

    /**
     * Lists purchasable items of one type; itemBuy then buys one by its item_id.
     */
    @POST("/v1/item/getByType")
    @FormUrlEncoded
    Observable<NetBean<List<PropListBean>>> getPropList(@Field("type") int type);

    /**
     * Returns the proxy owner of the room as a ProxyOwnerBean.
     */
    @POST("v1/room/getHeir")
    @FormUrlEncoded
    Observable<NetBean<ProxyOwnerBean>> getProxyOwner(@Field("roomid") String roomid);

    /**
     * The parameter is named roundId but sent as agree_id, so callers pass an agreement id here,
     * not the round id other game calls use.
     */
    @FormUrlEncoded
    @POST("v1/game/getAgreement")
    Call<BaseBean<GameEvent>> getQuestion(@Field("agree_id") int roundId);

    /**
     * 获取随机用户列表
     **/
    @POST("v1/help/getRandomDeadUsers")
    @FormUrlEncoded
    Call<UserList> getRandomDeadUsers(@Field("limit") int val);


    /**
     * One of the few GET requests in this file; type and time travel as query parameters in the
     * URL instead of in a form body.
     */
    @GET("v1/user/getRankList")
    Call<RankListBean> getRankList(@Query("type") int type,@Query("time") int time);

    /**
     * 排行榜
     *
     * @return
     */
    @POST("v1/user/ranklist")
    @FormUrlEncoded
    Call<RankBean> getRankingList(@Field("offset") int val1,@Field("limit")int val2);

    /**
     * 获取礼物信息
     * @param giftId
     * @return
     */
    @FormUrlEncoded
    @POST("/v1/gift/getDetail")
    Observable<NetBean<GiftDetail>> getReceivedGifts(@Field("gift_id") int giftId);


    /**
     * Overloaded: this no-argument getRecommend posts with no body to the suggested-friends path,
     * while the two-argument form hits the feed recommend path.
     */
    @POST("v1/account/getSuggestFriends")
    Observable<NetBean<List<User>>> getRecommend();


    /**
     * 获取首页动态推荐
     * @param since_id
     * @param limit
     * @return
     */
    @POST("v1/feed/getRecommend")
    @FormUrlEncoded
    Observable<NetBean<HomeRecommend>> getRecommend(@Field("since_id") long  since_id,  @Field("limit") int limit);


    /**
     * Reads the details of a red packet by pick id; pickRedpacket sends the same id to actually
     * claim it.
     */
    @FormUrlEncoded
    @POST("v1/account/getRedpacket")
    Call<BaseBean<RedPackageInfo>> getRedpacket(@Field("pick_id") long pick_id);


    /**
     * 获取房间信息
     *
     * @param roomid
     * @return
     */
    @FormUrlEncoded
    @POST("v1/room/get")
    Observable<NetBean<ChatRoomBean>> getRoom(@Field("roomid") int roomid);


    /**
     *获取房间的钻石排行榜
     * @param offset
     * @param limit
     * @return
     */
    @POST("v1/room/searchCoinrank")
    @FormUrlEncoded
    Observable<NetBean<List<RoomCoinRankBean>>> getRoomCoinRank(@Field("roomid") int roomId, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * Lists the user's custom room backgrounds; uploadRoomCustomBg adds one and roomBg applies one
     * to a room.
     */
    @POST("v1/user/getRoomBG")
    Observable<NetBean<List<RoomBgBean>>> getRoomCustomBg();


    /**
     * 获取房间进入数据
     *
     * @param roomId
     * @param isRecovery true: 则断线重连数据
     * @return
     */
    @FormUrlEncoded
    @POST("v1/room/enter")
    Observable<NetBean<RoomData>> getRoomEnterData(@Field("roomid") String roomId, @Field("recovery") boolean isRecovery,
                                                   @Field("password") String password);

    /**
     * 更新房间的状态，拉取显示到主页面
     *
     * @param limit
     * @param offset
     * @return
     */
    @POST("v1/room/search2")
    @FormUrlEncoded
    Observable<NetBean<RoomListBean>> getRoomList(@Field("limit") int limit, @Field("offset") int offset,@Field("label_id")int label_id);

    /**
     * 获取房间用户身份
     *
     * @param roomid
     * @param award
     * @return
     */
    @POST("v1/room/getRoles")
    @FormUrlEncoded
    Observable<NetBean<List<RoomUserRole>>> getRoomUser(@Field("roomid") String roomid, @Field("role") int award);

    /**
     * 分析连接
     *
     * @param url
     * @return
     */
    @POST("v1/share/info")
    @FormUrlEncoded
    Call<BaseBean<ShearInfoBean>> getShearInfo(@Field("url") String url);


    /**
     * 拿到静态信息
     *
     * @return
     */
    @GET("/v1/redirect/scfg")
    @Headers({"retry:3"})
    Call<StaticConfig> getStaticConfig();

    /**
     * 在线聊天无用户头像
     *
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/talked")
    Observable<NetBean<ArrayList<TalkedUser>>> getTalked(@Field("offset_id") String offset_id, @Field("limit") int limit);

    /***
     * 获取任务信息
     */
    @POST("v1/user/getTaskList")
    Observable<NetBean<TaskBean>> getTaskList();

    /**
     * 领取任务奖励
     *
     * @param dbid
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/getTaskReward")
    Observable<NetBean<TaskRewardBean>> getTaskReward(@Field("dbid") long dbid);

    /**
     * 后台任务设置
     *
     * @return
     */
    @POST("v1/help/taskSetting")
    Observable<NetBean<TaskSettingBean>> getTaskSetting();

    /**
     * Takes question ids joined into one string, the same format todInvite sends in its
     * question_id field.
     */
    @POST("v1/game/getTodQuestions")
    @FormUrlEncoded
    Call<BaseBean<List<TodQuestion>>> getTodQuestionForIds(@Field("question_id") String strIds);

    /**
     * The since field takes an int cursor, so callers pass the last known tod id to get newer
     * entries.
     */
    @POST("v1/game/getTods")
    @FormUrlEncoded
    Call<BaseBean<List<Tod>>> getTods(@Field("since") int tid);

    /**
     * Rolls a conversation topic for a given user and returns TopicBean directly.
     */
    @POST("v1/topic/roll")
    @FormUrlEncoded
    Call<TopicBean> getTopic(@Field("user_id") String userId);


    /**
     * Sends the channel and the numeric version code; the server decides whether UpdateBean
     * describes a newer build.
     */
    @POST("v1/help/getAppUpdate")
    @FormUrlEncoded
    Call<BaseBean<UpdateBean>> getUpdate(@Field("channel") String channel, @Field("version_code") int version_code);

    /**
     * Call form of the full-profile fetch; rxGetUserInfo shares the path and adds a with field.
     */
    @POST("v1/user/getUserFull")
    @FormUrlEncoded
    Call<UserFull> getUserFull(@Field("id") String id);

    /**
     * 获取个人数据
     *
     * @return
     */
    @POST("v1/user/getUserSelf")
    @FormUrlEncoded
    Call<UserInfoBean> getUserInfo(@Field("with") String value);


    /**
     * 瞬间 获取聊天列表
     * @param offsetId
     * @param limit
     * @return
     */
    @POST("v1/user/talked")
    @FormUrlEncoded
    Call<Talked> getUserTalked(@Field("offset_id") long offsetId, @Field("limit") int limit);


    /**
     * 注册获取手机号码
     *
     * @param phone
     * @return
     */
    @POST("v1/auth/sms/sendCode")
    @FormUrlEncoded
    Observable<NetBean<VerifyCode>> getVerifyCode(@Field("phone_number") String phone, @Field("type") String type);

    /**
     * Body-less fetch of VIP data, parsed into VIPDataBean.
     */
    @POST("v1/account/getVipData")
    Observable<NetBean<VIPDataBean>> getVipData();

    /**
     * Body-less fetch of the current VIP status, parsed into VipBean.
     */
    @POST("v1/account/getVip")
    Observable<NetBean<VipBean>> getVipInfo();

    /**
     * Lists VIP rights as a list of VipDescBean.
     */
    @POST("v1/help/vip_rights")
    Observable<NetBean<List<VipDescBean>>> getVipList();

    /**
     * 获取等待上麦列表
     * @param roomId
     * @return
     */
    @POST("v1/room/getWaiters")
    @FormUrlEncoded
    Observable<NetBean<List<UserInfo>>> getWaittingMicrList(@Field("roomid") String roomId);

    /**
     * Rx form of the wallet fetch; getMyMoneyInfo and rxGetMyMoneyInfo use the same path, so any
     * of the three yields the same MyCoinBean data.
     */
    @POST("v1/account/getWallet")
    Observable<NetBean<MyCoinBean>> getWallet();

    /**
     * Returns recent wheel winners; turnWheel performs a spin and searchWheelBills pages the
     * history.
     */
    @POST("v1/room/getWheelState")
    Observable<NetBean<WheelWinners>> getWheelWinners();

    /**
     * 发送礼物
     *
     * @param userId
     * @param giftId
     * @param amount
     * @param fromBag true: 使用背包里面的礼物
     * @param hits
     * @param hitId
     * @param scene
     * @param scene_id
     * @return
     */
    @FormUrlEncoded
    @POST("v1/gift/donate")
    Call<DonatedCallback> giftDonate(@Field("user_id") String userId, @Field("gift_id") int giftId, @Field("amount") int amount,
                                     @Field("from_bag") boolean fromBag, @Field("hits") int hits,
                                     @Field("hit_id") String hitId, @Field("scene") String scene,
                                     @Field("scene_id") long scene_id, @Field("bag") boolean bag);

    /**
     * 挂断
     *
     * @param channelId
     * @param reason
     * @return
     */
    @POST("v1/call/hangup")
    @FormUrlEncoded
    @Headers({"retry:3"})
    Observable<NetBean<Boolean>> hangupCall(@Field("channel_id") String channelId, @Field("reason") int reason);


    /**
     * 发起游戏邀请
     * @param channelId
     * @return
     */
    @POST("v1/game/1/invite")
    @FormUrlEncoded
    Call<BaseBean<GameEvent>> inviteHammer(@Field("channel_id") long channelId);

    /**
     * Invites a user to take a seat; the invitee answers through acceptInviteUp, which sends back
     * a hash with the room id.
     */
    @FormUrlEncoded
    @POST("v1/room/asksit")
    Observable<NetBean<Boolean>> inviteUp(@Field("roomid") String roomid, @Field("user_id") String strId);


    /**
     * NetBean<Void> means callers only learn success or failure from the wrapper, since the result
     * itself carries no value.
     */
    @FormUrlEncoded
    @POST("/v1/item/buy")
    Observable<NetBean<Void>> itemBuy(@Field("item_id") int itemId);

    /**
     * Stops using an item by id; the result carries no value beyond success or failure, like
     * itemUse.
     */
    @FormUrlEncoded
    @POST("v1/item/unuse")
    Observable<NetBean<Void>> itemUnUse(@Field("item_id") int itemId);

    /**
     * Uses an item on a target user, whose id goes in the target_user field.
     */
    @FormUrlEncoded
    @POST("v1/item/use")
    Observable<NetBean<Void>> itemUse(@Field("item_id") int itemId, @Field("target_user") String targetUsrId);


    /**
     * 踢出房间
     *
     * @param roomid
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("v1/room/kick")
    Observable<NetBean<Boolean>> killRoom(@Field("roomid") String roomid, @Field("user_id") String userId,
                                          @Field("block") boolean block);



    /**
     * Sends a knock for the given room, carrying only the room id.
     */
    @FormUrlEncoded
    @POST("v1/room/knock")
    Observable<NetBean<Boolean>> knock(@Field("roomid") String roomid);

    /**
     * The code field selects the language used for the returned language list.
     */
    @FormUrlEncoded
    @POST("/v1/user/langList")
    Observable<NetBean<LangListBean>> langList(@Field("code") String code);

    /**
     * Downloads the string pack for one language code as LanguageContentBean.
     */
    @FormUrlEncoded
    @POST("/v1/user/langPacket")
    Observable<NetBean<LanguageContentBean>> langPacket(@Field("code") String code);

    /**
     * Body-less list of the language codes to show, each a LanguageCodeBean.
     */
    @POST("/v1/user/langShows")
    Observable<NetBean<List<LanguageCodeBean>>> langShows();

    /**
     * Body-less fetch of the users who liked the caller most recently.
     */
    @POST("v1/account/getRecentLikers")
    Observable<NetBean<RecentLikers>> latelyLikeMe();


    /**
     * Leaves the room; it sends only the room id, so the user is implied by the session.
     */
    @POST("v1/room/leave")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> leaveRoom(@Field("roomid") String roomid);

    /**
     * Likes a moment by id; the parameter is named tagId but is sent in the id field.
     */
    @FormUrlEncoded
    @POST("v1/moment/like")
    Call<BooleanCall> like(@Field("id") long tagId);

    /**
     * Locks seat number type in the room; unlockMicr reverses it with the same field.
     */
    @POST("v1/room/lockMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> lockMicr(@Field("roomid") String roomid, @Field("no") int type);

    /**
     * Call-based logout returning BaseBean<String>; logout posts to the same path through an
     * Observable.
     */
    @POST("v1/account/logOut")
    Call<BaseBean<String>> logOut();

    /**
     * Logs in with an existing token and the device string; the retry header has value 1 here,
     * compared with 3 on the call endpoints.
     */
    @POST("v1/account/login")
    @FormUrlEncoded
    @Headers({"retry:1"})
    Observable<NetBean<LoginData>> login(@Field("token") String token, @Field("device") String device);

    /**
     * Rx logout on the same path as logOut, read as NetBean<Boolean>.
     */
    @POST("v1/account/logOut")
    Observable<NetBean<Boolean>> logout();


    /**
     * 匹配对应的视频
     * @param sex
     * @param area
     * @param isBlock
     * @return
     */
    @POST("v1/call/match")
    @FormUrlEncoded
    Call<CallProof> match(@Field("gender") String sex, @Field("area") String area, @Field("liked") boolean isBlock, @Field("click") int click, @Field("click_arg") String click_arg);

    /**
     * Pages suggested feeds with an int offset, unlike the since_id cursors the other feed lists
     * use.
     */
    @FormUrlEncoded
    @POST("v1/feed/getMaybeLike")
    Observable<NetBean<FeedSlice>> maybeLikeFeedList(@Field("offset") int offset, @Field("limit") int limit);


    /**
     * 不喜欢
     *
     * @param userId
     * @return
     */
    @POST("v1/user/dislike")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> meetDisLike(@Field("id") String userId);


    /**
     * 喜欢
     *
     * @param userId
     * @return
     */
    @POST("v1/user/like")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> meetLike(@Field("id") String userId);


    /**
     * Moves one album item from src_id to to_id; both are primitive longs, so both fields are
     * always sent.
     */
    @POST("v1/album/move")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> moveAlbum(@Field("src_id") long val1, @Field("to_id") long val2);

    /**
     * Reorders emoticons through a single emids string; the order of ids in that string is the
     * order the server receives.
     */
    @POST("/v1/user/moveEmotions")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> moveEmoticons(@Field("emids") String sourceId);

    /**
     * 管理员禁音
     * @param roomid
     * @param val
     * @return
     */
    @POST("v1/room/muteMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> muteMic(@Field("roomid") String roomid, @Field("no") int val);

    /**
     * 获取我的优惠券列表
     *
     * @param fromId
     * @param limit
     * @return
     */
    @POST("v1/account/bonuses")
    @FormUrlEncoded
    Observable<BaseBean<List<CouponBean>>> myCoupon(@Field("offset") int fromId, @Field("limit") int limit);


    /**
     * 动态推荐列表
     * @param lng
     * @param lat
     * @param city
     * @param feedId 上拉加载时，显示之前最后一条动态（若为空，表示下拉刷新）
     * @param limit
     * @return
     */
    @FormUrlEncoded
    @POST("v1/feed/searchNear")
    Observable<NetBean<FeedSlice>> nearbyFeedList(@Field("lng") double lng, @Field("lat") double lat, @Field("city") String city, @Field("since_id") Long feedId, @Field("limit") int limit);


    /**
     * Multipart upload of one photo part; uploadPhoto sends to the same path through a Call and
     * BaseBean.
     */
    @POST("v1/upload/uploadPhoto")
    @Multipart
    Observable<NetBean<UpLoadPhotoBean>> newUploadPhoto(@Part MultipartBody.Part file);


    @POST("v1/upload/uploadVideo")
    @Multipart
    Observable<NetBean<Video>> newUploadVideo(@PartMap Map<String, RequestBody> offset, @Part MultipartBody.Part file);

    /**
     * Sends an event for another user through the server; the data field carries the event as a
     * string the caller has already serialized.
     */
    @POST("v1/nim/sendEvent")
    @FormUrlEncoded
    Call<Boolean> nimSendEvent(@Field("user_id") String userId, @Field("data") String eventObject);


    /**
     * One-tap phone sign-in; the access token from the carrier service and the device string
     * produce a Sign result, the same type smsSignIn returns.
     */
    @POST("v1/auth/onekey/phone")
    @FormUrlEncoded
    Observable<NetBean<Sign>> oneKeySign(@Field("access_token") String accessToken, @Field("device") String device);

    /**
     * Greets several users at once; their ids are joined into one peer_userids string.
     */
    @POST("v1/user/onekeyGreet")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> onekeyGreet(@Field("peer_userids") String userIds);

    /**
     * 第三方登录
     *
     * @param plat        登录类型
     * @param accessToken 标签
     * @param openId      id
     * @param tokenSecret idtoken
     * @return
     */
    @POST("v1/auth/thirdSignIn")
    @FormUrlEncoded
    Observable<NetBean<ThirdSign>> otherLogin(@Field("plat") int plat, @Field("accessToken") String accessToken
            , @Field("openId") String openId, @Field("tokenSecret") String tokenSecret, @Field("device") String device);


    /**
     * 密码登录
     *
     * @param phone
     * @param password
     * @param device
     * @return
     */
    @FormUrlEncoded
    @POST("v1/auth/pwd/signIn")
    Observable<NetBean<PassLoginResult>> passLogin(@Field("phone_no") String phone, @Field("password") String password, @Field("device") String device);

    /**
     * Claims a red packet by pick id and returns what was picked as a PickedRedpacket.
     */
    @FormUrlEncoded
    @POST("v1/account/pickRedpacket")
    Call<BaseBean<PickedRedpacket>> pickRedpacket(@Field("pick_id") long pick_id);

    /**
     * Casts a PK vote for a player; roomid is sent as an int, while startPK and closePK send it as
     * a String.
     */
    @POST("v1/room/pkvote")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> pkvote(@Field("roomid") int roomid, @Field("player_id") String player_id);


    /**
     * 取消预下单(google)
     * @param preOrderNo
     * @return
     */
    @POST("/v1/user/preOrderCancel")
    @FormUrlEncoded
    Observable<NetBean<Object>> preOrderCancelWithGoogle(@Field("pre_order_no") String preOrderNo);

    /**
     * 预下单接口（google）
     * @param goodsId
     * @return
     */
    @POST("/v1/user/preOrderCreate")
    @FormUrlEncoded
    Observable<NetBean<GoogleOrderBean>> preOrderCreateWithGoogle(@Field("product_id")String goodsId, @Field("price")String price);

    /**
     * 创建动态
     * @param type
     * @param text
     * @param photo_ids
     * @param video_id
     * @param place
     * @param party
     * @param private_photos
     * @return
     */
    @POST("v1/feed/create")
    @FormUrlEncoded
    Observable<NetBean<PublishResult>> publishActivityOrDynamic(@Field("type") int type, @Field("text") String text,
                                                                          @Field("photo_ids") String photo_ids,
                                                                          @Field("video_id") String video_id,
                                                                          @Field("place") String place,
                                                                          @Field("party") String party,
                                                                          @Field("private_photos") String private_photos);


    /**
     * Polls the state of a VIP gift record; receiveVip claims it and resendVIP retries the send.
     */
    @FormUrlEncoded
    @POST("v1/vip/queryPickState")
    Observable<NetBean<VipPickState>> queryPickState(@Field("record_id") long record_id);

    /**
     * 监听变化
     *
     * @return
     */
    @POST("v1/vip/queryToday")
    Call<IntCall> queryToday();

    /**
     * Leaves the game round identified by the long round id.
     */
    @POST("v1/game/quit")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> quitGame(@Field("round_id") long roundId);

    /**
     * Draws random questions for one tod id as a list of TodQuestion.
     */
    @FormUrlEncoded
    @POST("v1/game/randTodQuestions")
    Call<BaseBean<List<TodQuestion>>> randomTodQuestion(@Field("tod_id") int id);

    /**
     * Sends the real name and id card number in one form body and returns a Boolean result.
     */
    @POST("v1/account/certification")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> realNameCertification(@Field("name") String name, @Field("idcard") String idcard);

    /**
     * 领取vip
     * @param recordId
     * @return
     */
    @POST("v1/vip/receivePick")
    @FormUrlEncoded
    Observable<NetBean<VipPick>> receiveVip(@Field("record_id") long recordId);

    /**
     * 拒绝解除cp
     * @param fromId
     * @param divorceId
     * @return
     */
    @POST("/v1/cp/refuse")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> refuse(@Field("from_id") String fromId, @Field("divorce_id") int divorceId);


    /**
     * Final registration step; reg_token must be the registration token from earlier verification,
     * and birthday is sent as a preformatted string.
     */
    @POST("v1/account/register")
    @FormUrlEncoded
    Observable<NetBean<RegisterResult>> register(@Field("reg_token") String token, @Field("name") String name,
                                                @Field("phone_no") String phone, @Field("gender") String sex,
                                                @Field("photo") String photo, @Field("device") String device,
                                                @Field("birthday") String birthday);


    /**
     * Sends three multipart parts in one request, so callers need all three parts ready together.
     */
    @POST("v1/upload/uploadPhoto2")
    @Multipart
    Observable<NetBean<UpLoadPhotoBean>> registerUploadAvatar(@Part MultipartBody.Part file, @Part MultipartBody.Part file2, @Part MultipartBody.Part file3);

    /**
     * Rejects a proposal; it sends the same from_id and proposal_id fields as acceptCp.
     */
    @FormUrlEncoded
    @POST("/v1/cp/reject")
    Observable<NetBean<Boolean>> rejectCp(@Field("from_id") String fromId, @Field("proposal_id") int proposalId);


    /**
     * Replaces an album entry; the ints val1 and val3 are sent as type and to, and the long val2
     * as object_id.
     */
    @POST("v1/album/replace")
    @FormUrlEncoded
    Observable<NetBean<Media>> replace(@Field("type") int val1, @Field("object_id") long val2, @Field("to") int val3);

    /**
     * 举报
     *
     * @param user_id
     * @param reasonId
     * @return
     */
    @POST("v1/help/report")
    @FormUrlEncoded
    Call<IntCall> report(@Field("user_id") String user_id, @Field("reason_id") int reasonId, @Field("scene") String scene,
                         @Field("scene_id") Long scene_id);


    /**
     * 上报截屏
     * @param reportId
     * @param photoId
     * @return
     */
    @POST("v1/help/reportScreenshot")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> reportScreenshot(@Field("report_id") long reportId, @Field("photo_id") long photoId);

    /**
     * 注册重新获取手机号码
     *
     * @param phone
     * @param phoneHash
     * @return
     */
    @POST("v1/auth/sms/resendCode")
    @FormUrlEncoded
    Call<SentCode> resendCode(@Field("phone_number") String phone, @Field("phone_code_hash") String phoneHash);


    /**
     * 重试
     * @param recordId
     * @return
     */
    @POST("v1/vip/resend")
    @FormUrlEncoded
    Observable<NetBean<Object>> resendVIP(@Field("record_id") long recordId);


    /**
     * 重置匹配
     *
     * @return
     */
    @POST("v1/user/resetMeet")
    Call<BaseBean<Boolean>> resetMeet();


    /**
     * Applies an uploaded photo id as the room background; the id comes from uploadRoomCustomBg or
     * getRoomCustomBg.
     */
    @POST("v1/room/updateBG")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> roomBg(@Field("roomid") String roomid, @Field("photo_id") long fileId);


    /**
     * Room gift send with nine fields; isAll and allMic choose the recipients, isBag picks the
     * stock, and amount with hits sets the quantity.
     */
    @POST("v1/room/donate")
    @FormUrlEncoded
    Observable<NetBean<GiftDonateResult>> roomDonate(@Field("roomid") int roomId, @Field("user_id") String uId, @Field("gift_id") int giftId,
                                                         @Field("hits") int hits, @Field("hit_id") String hitId, @Field("all") boolean isAll,
                                                         @Field("bag") boolean isBag, @Field("amount") int amount, @Field("all_mic") boolean allMic);

    /**
     * Invites a user into the room with user_id and roomid as form fields.
     */
    @POST("v1/room/invite")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> roomInvite(@Field("user_id") String userId, @Field("roomid") String roomid);


    /**
     * Rx form of get3Pays; it reads a List inside NetBean instead of an ArrayList inside BaseBean.
     */
    @POST("v1/bank/getThirdPay")
    Observable<NetBean<List<ThreePaysBean>>> rxGet3Pays();



    /**
     * 获取客服
     *
     * @return
     */
    @POST("v1/help/getCS")
    Observable<NetBean<UserInfo>> rxGetCS();



    /**
     * 获取所有的现金卡
     *
     * @return
     */
    @POST("v1/bank/getCards")
    Observable<NetBean<List<CardBean>>> rxGetCards();




    /**
     * Rx form of getChannelId; the result is a Long, so a response holding a non-numeric value
     * would fail to parse.
     */
    @FormUrlEncoded
    @POST("v1/call/ping")
    Observable<NetBean<Long>> rxGetChannelId(@Field("user_id") String otherId);



    /**
     * 获取配置信息
     * @return
     */
    @POST("v1/help/getConfig")
    @FormUrlEncoded
    @Headers({"retry:1"})
    Observable<NetBean<Config.result>> rxGetConfig(@Field("since") int since);


    /**
     * 获取钻石的收支记录
     *
     * @param minDate
     * @param maxDate
     * @param lastId
     * @param offset
     * @return
     */
    @POST("v1/account/diamondBills")
    @FormUrlEncoded
    Observable<NetBean<List<GoldCoinInfoBean>>> rxGetDiamondsCoins(@Field("min_date") int minDate, @Field("max_date") int maxDate,
                                                                   @Field("offset_id") String lastId, @Field("limit") int offset);


    /**
     * 针对每一个用户的状态进行列表展示
     * @param strUids
     * @return
     */
    @POST("v1/user/getFollowPeerState")
    @FormUrlEncoded
    Observable<NetBean<List<FollowStateBean>>> rxGetFollowPeerState(@Field("peer_userids") String strUids);



    /**
     * @param momentId
     * @return
     */
    @POST("v1/moment/getMoment")
    @FormUrlEncoded
    Observable<NetBean<Moment.result>> rxGetMoment(@Field("moment_id") long momentId);


    /**
     * Third wallet fetch on the same path; it matches getWallet in signature apart from the name.
     */
    @POST("v1/account/getWallet")
    Observable<NetBean<MyCoinBean>> rxGetMyMoneyInfo();


    /**
     * Rx form of getRandomDeadUsers, parsing a List of User inside NetBean instead of UserList.
     */
    @POST("v1/help/getRandomDeadUsers")
    @FormUrlEncoded
    Observable<NetBean<List<User>>> rxGetRandomDeadUsers(@Field("limit") int val);


    /**
     * Posts to the full-profile path with a with field that selects which extra data the server
     * includes.
     */
    @POST("v1/user/getUserFull")
    @FormUrlEncoded
    Observable<NetBean<UserInfo>> rxGetUserInfo(@Field("id") String id, @Field("with") String value);


    /**
     * Rx form of report; the Integer result replaces the IntCall bean, and a null scene_id drops
     * that field.
     */
    @POST("v1/help/report")
    @FormUrlEncoded
    Observable<NetBean<Integer>> rxReport(@Field("user_id") String user_id, @Field("reason_id") int reasonId,
                                          @Field("scene") String scene, @Field("scene_id") Long scene_id);



    /**
     * Rx birthday update; setBirthady uses the same path through a Call and BaseBean<String>.
     */
    @FormUrlEncoded
    @POST("v1/account/updateBirthday")
    Observable<NetBean<Boolean>> rxSetBirthday(@Field("birthday") String value);


    /**
     * Rx wallet password set; the Call-based setPassword(String) overload hits the same bank path.
     */
    @FormUrlEncoded
    @POST("v1/bank/setPassword")
    Observable<NetBean<String>> rxSetPassword(@Field("password") String password);


    /**
     * Rx form of signSuccess, with the same body-less path.
     */
    @POST("v1/user/signupSuccess")
    Observable<NetBean<SignUpBean>> rxSignSuccess();


    /**
     * Uploads a call screenshot reference; channel and photo ids are Strings here, whereas
     * reportScreenshot sends longs.
     */
    @POST("v1/call/screenshot")
    @FormUrlEncoded
    Call<BaseBean<FaceNumberBean>> screenshot(@Field("channel_id") String channelId, @Field("photo_id") String photoId);

    /**
     * Pages room members with int offset and limit; for example offset 20 and limit 20 asks for
     * the second page of twenty.
     */
    @FormUrlEncoded
    @POST("v1/room/searchMembers")
    Observable<NetBean<List<UserInfo>>> searchMembers(@Field("roomid") String roomId, @Field("offset") int val1, @Field("limit") int val2);

    /**
     * 搜索音乐
     * @param keyWord
     * @param index
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("v1/room/searchMusic")
    Observable<NetBean<List<NetMusicBean>>> searchMusic(@Field("keyword") String keyWord, @Field("offset") int index, @Field("limit") int pageSize);


    /**
     * 房间排行榜
     * @param roomid
     * @param scene 排行榜范围
     * @return
     */
    @POST("/v1/room/searchRank")
    @FormUrlEncoded
    Observable<NetBean<List<RoomRankBean>>> searchRank(@Field("roomid") String roomid, @Field("scope") int scene, @Field("type") int val3, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * Finds a room by the string the user typed, sent in the no field.
     */
    @POST("v1/room/find")
    @FormUrlEncoded
    Observable<NetBean<ChatRoomBean>> searchRoom(@Field("no") String word);

    /**
     * The parameter is named time but sent as offset_id, so it acts as the paging cursor for the
     * wheel history.
     */
    @POST("/v1/room/searchWheelBills")
    @FormUrlEncoded
    Observable<NetBean<List<RoomPrizeDrawHistory>>> searchWheelBills(@Field("offset_id") long time, @Field("limit") int limit);


    /**
     * 注册获取手机号码
     *
     * @param phone
     * @param tokenSecre
     * @return
     */
    @POST("v1/auth/sms/sendCode")
    @FormUrlEncoded
    Call<BaseBean<SentCode.Result>> sendCode(@Field("phone_number") String phone, @Header("token") String tokenSecre);


    /**
     * Rx form of useInviteCode on the same path and field.
     */
    @POST("v1/share/useInviteCode")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> sendInviteCode(@Field("code") String code);


    /**
     * 送戒指
     * @param ringId
     * @param peerId
     * @param message
     * @return
     */
    @POST("/v1/cp/propose")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> sendRing(@Field("ring_id") int ringId, @Field("peer_id") String peerId, @Field("message") String message);

    /**
     * Call-based birthday update; the string format is set by the caller.
     */
    @POST("v1/account/updateBirthday")
    @FormUrlEncoded
    Call<BaseBean<String>> setBirthady(@Field("birthday") String strBirthady);

    /**
     * 设置cc
     *
     * @param postInfo
     * @return
     */
    @POST("v1/account/updateCountryCode")
    @FormUrlEncoded
    Call<BaseBean<String>> setCC(@Field("cc") String postInfo);

    /**
     * Rx form of setCC on the same path and field.
     */
    @POST("v1/account/updateCountryCode")
    @FormUrlEncoded
    Observable<NetBean<String>> setCountry(@Field("cc") String postInfo);


    /**
     * 设置性别
     *
     * @param sex
     * @return
     */
    @POST("v1/account/updateGender2")
    @FormUrlEncoded
    Observable<NetBean<SetGender>> setGender(@Field("gender") int sex);

    /**
     * 设置头像
     *
     * @param photoId
     * @param position
     * @return
     */
    @POST("v1/account/updatePhoto")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setHeadPhoto(@Field("photo_id") String photoId, @Field("position") int position);

    /**
     * Returns Call<Object>, so the response is parsed without a specific type; setHeightNew shares
     * the path with a NetBean result.
     */
    @POST("v1/account/updateHeight")
    @FormUrlEncoded
    Call<Object> setHeight(@Field("height") String heightStr);

    /**
     * Rx height update on the same path as setHeight, read as NetBean<String>.
     */
    @POST("v1/account/updateHeight")
    @FormUrlEncoded
    Observable<NetBean<String>> setHeightNew(@Field("height") String heightStr);




    /**
     * 设置工作
     *
     * @param value
     * @return
     */
    @POST("v1/account/updateCareer")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setJob(@Field("career") String value);


    /**
     * Sends the chosen language code in the lang field; the parameter name country does not change
     * what is sent.
     */
    @POST("v1/help/setLanguage")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> setLanguage(@Field("lang") String country);

    /**
     * 设置个人情感
     *
     * @param pos
     * @return
     */
    @POST("v1/account/updateRelationship")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setLove(@Field("relationship") int pos);

    /**
     * 修改昵称
     *
     * @param name
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/updateName")
    Observable<NetBean<String>> setNickName( @Field("name") String name);

    /**
     * 通知设置
     *
     * @param msg
     * @param call
     * @param sys
     * @return
     */
    @POST("v1/account/setNotifySetting")
    @FormUrlEncoded
    Call<BaseBean<String>> setNotify(@Field("msg") int msg, @Field("call") int call, @Field("sys") int sys);


    /**
     * Overloaded: this version posts to the auth path with phone, password and reg_token, while
     * the one-argument overload posts to the bank path to set the wallet password.
     */
    @FormUrlEncoded
    @POST("v1/auth/setPassword")
    Observable<NetBean<SetPassResult>> setPassword(@Field("phone_no") String phone, @Field("password") String password, @Field("reg_token") String regToken);


    /** 设置钱包密码
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/setPassword")
    Call<BaseBean<String>> setPassword(@Field("password") String password);

    /**
     * Makes media private; media_ids is one joined string, and scene with scene_id name where the
     * media is shown.
     */
    @POST("v1/media/privatize")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setPrivate(@Field("media_ids") String ids, @Field("scene") int scene, @Field("scene_id") String oid);

    /**
     * Sets a user's role in the room as an int; getRoomUser lists users by the same kind of role
     * value.
     */
    @POST("v1/room/setRole")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setRole(@Field("roomid") String roomId, @Field("user_id") String rxId, @Field("role") int role);

    /**
     * Assigns a tag id to seat number id in the room.
     */
    @POST("/v1/room/tagMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setRoomTagId(@Field("roomid") String roomId, @Field("no") int id, @Field("tag_id") int tagId);

    /**
     * 设置签名
     *
     * @param intro
     * @return
     */
    @POST("v1/account/updateSig")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> setSign(@Field("sig") String intro);

    /**
     * Weight counterpart of setHeight, also returning an untyped Object.
     */
    @POST("v1/account/updateWeight")
    @FormUrlEncoded
    Call<Object> setWeight(@Field("weight") String weightStr);


    /**
     * Rx weight update on the same path as setWeight.
     */
    @POST("v1/account/updateWeight")
    @FormUrlEncoded
    Observable<NetBean<String>> setWeightNew(@Field("weight") String weightStr);

    /**
     * Body-less report that a share completed.
     */
    @POST("v1/share/report")
    Call<BaseBean<String>> shareOk();


    /**
     * 验证登录
     *
     * @param accoutPhone
     * @param password
     * @param smsCode
     * @param device
     * @return
     */
    @POST("v1/auth/sms/signIn")
    @FormUrlEncoded
    Call<Authorization> signIn(@Field("phone_number") String accoutPhone, @Field("phone_code_hash") String password,
                               @Field("phone_code") String smsCode, @Field("device") String device);

    /**
     * 注册成功
     *
     * @return
     */
    @POST("v1/user/signupSuccess")
    Call<BaseBean<SignUpBean>> signSuccess();


    /**
     * 验证短信码
     *
     * @param accoutPhone
     * @param password
     * @param smsCode
     * @param device
     * @return
     */
    @POST("v1/auth/sms/signIn")
    @FormUrlEncoded
    @Headers({"retry:3"})
    Observable<NetBean<Sign>> smsSignIn(@Field("phone_number") String accoutPhone, @Field("phone_code_hash") String password,
                                        @Field("phone_code") String smsCode, @Field("device") String device);


    /**
     * Starts a PK round with a timeout, a player id and a type; closePK ends it.
     */
    @POST("v1/room/pkstart")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> startPK(@Field("roomid") String roomid, @Field("timeout") int timeout, @Field("player_id") String player_id, @Field("type") int type);

    /**
     * The parameter is named titleType but sent as roomid, so the server receives a room id.
     */
    @POST("v1/room/suggest")
    @FormUrlEncoded
    Observable<NetBean<ArrayList<ChatRoomBean>>> suggestRoom(@Field("roomid") int titleType);

    /**
     * 关闭开关
     *
     * @param off
     * @return
     */
    @POST("v1/account/switchoff")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> switchoff(@Field("id") int off);


    /**
     * Another client of the talked path, returning an ArrayList of Talked inside BaseBean; a null
     * id drops the offset_id field so the first page is requested.
     */
    @POST("v1/user/talked")
    @FormUrlEncoded
    Call<BaseBean<ArrayList<Talked>>> talked(@Field("offset_id") Long id, @Field("limit") int limit);


    /**
     * Previews withdrawal tax for a channel, payout id and amount; cashOut then sends the
     * resulting tax id.
     */
    @POST("v1/bank/withdrawTax")
    @FormUrlEncoded
    Call<BaseBean<TaxBean>> taxDeduction(@Field("channel") String channel, @Field("id") String pay_id, @Field("money") int money);


    /**
     * Call form of otherLogin, sharing the path and all five fields but returning Authorization.
     */
    @POST("v1/auth/thirdSignIn")
    @FormUrlEncoded
    Call<Authorization> thirdSignIn(@Field("plat") int plat, @Field("accessToken") String accessToken
            , @Field("openId") String openId, @Field("tokenSecret") String tokenSecret, @Field("device") String device);

    /**
     * 发起tod游戏邀请
     *
     * @param channelId
     * @param todId
     * @param strIds
     * @return
     */
    @POST("v1/game/2/invite")
    @FormUrlEncoded
    Call<BaseBean<GameEvent>> todInvite(@Field("channel_id") long channelId, @Field("tod_id") int todId, @Field("question_id") String strIds);


    /**
     * Asks the server to start the tod rotation for the round id.
     */
    @POST("v1/game/2/start")
    @FormUrlEncoded
    Call<BaseBean<GameEvent>> todRequestStartRotate(@Field("round_id") long roundId);


    /**
     * Switches seat charm display on or off; open is sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/v1/room/toggleMiccharm")
    Observable<NetBean<Boolean>> toggleMicCharm(@Field("roomid") String roomid, @Field("open") boolean type);


    /**
     * 房间静音开关
     * @param roomId
     * @param type
     * @return
     */
    @POST("/v1/room/toggleSilent")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> toggleSilent(@Field("roomid") String roomId, @Field("silent") boolean type);

    /**
     * 聊天翻译内容
     *
     * @param text
     * @param lang
     * @return
     */
    @POST("v1/help/translate")
    @FormUrlEncoded
    Call<BaseBean<String>> translate(@Field("text") String text, @Field("lang") String lang);

    /**
     * 打开或者关闭开关
     *
     * @param val
     * @param checked
     * @return
     */
    @POST("/v1/account/turnSwitch")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> turnSwitch(@Field("id") int val, @Field("on") boolean checked);


    /**
     * Spins the wheel; button picks the prize type, and the result lists the grid cells as
     * RoomWheelGrid.
     */
    @POST("v1/room/turnWheel")
    @FormUrlEncoded
    Observable<NetBean<ArrayList<RoomWheelGrid>>> turnWheel(@Field("roomid") int roomId, @Field("button") int prizeType);



    /**
     * 解绑
     * @param card_id
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/deleteThirdPay")
    Call<BaseBean<String>> unBindAliPay(@Field("id") String card_id, @Field("token") String token);


    /**
     * Unbinds a bank card by card number, while deleteCard uses a card id and a token.
     */
    @POST("v1/bank/unbind")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> unBindBankCard(@Field("card_no") String cardNo);

    /**
     * The name suggests unliking, but it posts to the feed rid path with the object id.
     */
    @POST("v1/feed/rid")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> unLike(@Field("id") long objectId);





    /**
     * Unlocks one tod pack by id and returns a Boolean inside BaseBean.
     */
    @POST("v1/game/unlockTod")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> unLockTod(@Field("tod_id") int tod_id);


    /**
     * 喜欢取消
     *
     * @param tagId
     * @return
     */
    @FormUrlEncoded
    @POST("v1/moment/unlike")
    Call<BooleanCall> unlike(@Field("id") long tagId);


    /**
     * Unlocks private media; pay says whether to pay for it and scene gives the context as an int.
     */
    @POST("v1/media/unlock")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> unlock(@Field("id") long id, @Field("pay") boolean pay, @Field("scene") int scene);

    /**
     * Unlocks seat number no in the room, reversing lockMicr.
     */
    @POST("v1/room/unlockMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> unlockMicr(@Field("roomid") String roomid, @Field("no") int no);

    /**
     * 房间开麦
     * @param roomId
     * @param val
     * @return
     */
    @POST("v1/room/unmuteMic")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> unmuteMic(@Field("roomid") String roomId, @Field("no") int val);

    /**
     * 返回对应类型的数目
     * @param types
     * @return
     */
    @POST("v1/notification/unreadCount")
    @FormUrlEncoded
    Observable<NetBean<List<Integer>>> unreadCount(@Field("types") String types);

    /**
     * Takes seat number no in an int room id; downMicr is the removal side, taking a String room
     * id and a user id.
     */
    @POST("v1/room/sit")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> upMick(@Field("roomid") int roomid, @Field("no") int no);

    /**
     * 修改性别
     *
     * @param strGender
     * @return
     */
    @POST("v1/account/updateGender")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> updateGender(@Field("gender") int strGender);

    /**
     * 删除单个瞬间
     *
     * @param id
     * @return
     */
    @POST("v1/account/updateMoments")
    @FormUrlEncoded
    Call<DeleteMomentWarpper> updateMoments(@Field("moment_id") String id);


    /**
     * 当前正在使用的头像
     *
     * @param photoId
     * @param isPrimaryPhoto
     * @return
     */
    @POST("v1/account/updatePhoto")
    @FormUrlEncoded
    Call<BaseBean<Object>> updatePhoto(@Field("photo_id") String photoId, @Field("position") int isPrimaryPhoto);

    /**
     * 更新照片
     *
     * @param value
     * @return
     */
    @POST("v1/account/updatePhotos")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> updatePhotos(@Field("photo_id") String value);


    /**
     * The doubled parentheses around the field names are plain constant expressions, so the form
     * keys are still lng and city.
     */
    @POST("v1/account/updatePos")
    @FormUrlEncoded
    Call<BooleanCall> updatePos(@Field("lat") double lat, @Field(("lng")) double lng, @Field(("city")) String city);


    /**
     * 更新麦克风的状态
     *
     * @param roomid
     * @param mode
     * @return
     */
    @POST("v1/room/updateMode")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> updateRoomMode(@Field("roomid") String roomid, @Field("mode") int mode);

    /**
     * Sends online status as an int, the coordinates, and a device string in the device field.
     */
    @POST("v1/account/updateStatus")
    @FormUrlEncoded
    Call<BooleanCall> updateStatus(@Field("online") int val, @Field("lat") double val1, @Field("lng") double val2, @Field("device") String token);


    /**
     * Rx name update through updateUsername, separate from setNickName, which posts to updateName.
     */
    @POST("v1/account/updateUsername")
    @FormUrlEncoded
    Observable<NetBean<UpdateUserName>> updateUserName(@Field("name") String name);

    /**
     * Body-less fetch of offline message counts as OffMessageCountBean.
     */
    @POST("v1/updates/getDifference")
    Call<BaseBean<OffMessageCountBean>> updatesDifference();

    /**
     * 单张图片上传
     *
     * @param file
     * @return
     */
    @POST("v1/upload/uploadEmotions")
    @Multipart
    Call<BaseBean<List<String>>> uploadEmoji(@Part MultipartBody.Part file);


    /**
     * Overloaded: this multipart version uploads the audio file with extra parts from the map,
     * while the form version below registers metadata for an existing sound id.
     */
    @POST("v1/upload/uploadMusic")
    @Multipart
    Observable<NetBean<UploadMusicBean>> uploadMusic(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);


    /**
     * Form-encoded overload that sends sound_id, title and artist; unlike most Call methods it
     * wraps the result in NetBean.
     */
    @POST("v1/room/uploadMusic")
    @FormUrlEncoded
    Call<NetBean<Object>> uploadMusic(@Field("sound_id") int soundid, @Field("title") String musicTitle, @Field("artist") String musician);

    /**
     * Call form of newUploadPhoto on the same path, with the result in BaseBean.
     */
    @POST("v1/upload/uploadPhoto")
    @Multipart
    Call<BaseBean<UpLoadPhotoBean>> uploadPhoto(@Part MultipartBody.Part file);


    /**
     * Uploads a custom room background and returns the stored RoomBgBean, whose id roomBg can
     * apply.
     */
    @Multipart
    @POST("v1/upload/uploadRoomBG")
    Observable<NetBean<RoomBgBean>> uploadRoomCustomBg(@Part MultipartBody.Part file);


    @POST("v1/upload/uploadVideo")
    @Multipart
    Call<VideoWapper> uploadVideo(@PartMap Map<String, RequestBody> offset, @Part MultipartBody.Part file);


    /**
     * 使用邀请码
     *
     * @param code
     * @return
     */
    @POST("v1/share/useInviteCode")
    @FormUrlEncoded
    Call<BaseBean<Boolean>> useInviteCode(@Field("code") String code);


    /**
     * 呼叫对方
     *
     * @param userId
     * @return
     */
    @POST("v1/user/call")
    @FormUrlEncoded
    Call<UserCallResponseBean> userCall(@Field("user_id") String userId);

    /**
     * 关注/取消关注
     *
     * @param user_id
     * @param cancel
     * @return
     */
    @POST("v1/user/follow")
    @FormUrlEncoded
    Observable<NetBean<FollowBean>> userFollow(@Field("user_id") String user_id, @Field("cancel") int cancel);

    /**
     * Rx form of getUserInfo on the same path, reading UserInfo inside NetBean.
     */
    @POST("v1/user/getUserSelf")
    @FormUrlEncoded
    Observable<NetBean<UserInfo>> userInfo(@Field("with") String value);

    /**
     * Rates a user after a call; tag_id, the star count and the call's channel id go together, and
     * the raw Boolean result must parse as JSON.
     */
    @POST("v1/user/star")
    @FormUrlEncoded
    Call<Boolean> userStar(@Field("user_id") String message, @Field("tag_id") String message1, @Field("star") int message2, @Field("channel_id") long message3);


    /**
     * 获取用户状态
     *
     * @param uId
     * @return
     */
    @POST("v1/user/getStatus")
    @FormUrlEncoded
    Call<BaseBean<List<UserStatus>>> userState(@Field("id") String uId);

    /**
     * 注册验证码验证
     *
     * @param phone
     * @return
     */
    @POST("v1/auth/sms/verifyCode")
    @FormUrlEncoded
    Observable<NetBean<VerifyResult>> verifyCode(@Field("phone_no") String phone, @Field("phone_code_hash") String phoneHash, @Field("phone_code") String verifyCode, @Field("device") String val);


    /**
     * 房间分享图片
     *
     * @param roomid
     * @param photo_id
     * @return
     */
    @POST("v1/room/sendPhotos")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> videoRoomSendPhotos(@Field("roomid") String roomid, @Field("photo_id") String photo_id);


    /**
     * VIP 每天可以领取金币
     * @return
     */
    @POST("v1/vip/dailyRewards")
    Observable<NetBean<Boolean>> vipDailyRewards();


    /**
     * 喜欢我的人
     *
     * @return
     */
    @FormUrlEncoded
    @POST("v1/account/getLikeds")
    Observable<NetBean<List<Liked>>> whoLikeMe(@Field("offset_id") long offId, @Field("asc") boolean asc, @Field("limit") int limit);


    /**
     * Withdraws through the same path as cashOut but sends card, channel, currency, money and
     * diamond, all as Strings.
     */
    @POST("v1/bank/withdraw")
    @FormUrlEncoded
    Observable<NetBean<Boolean>> withdraw(@Field("card_no") String card_id, @Field("channel") String awardId, @Field("currency") String type,
                                      @Field("money") String cash, @Field("diamond") String  diamond);


    /**
     * 提现记录
     * @param stime
     * @param etime
     * @param offset_id
     * @param limit
     * @return
     */
    @POST("v1/account/withdrawBills")
    @FormUrlEncoded
    Call<BaseBean<ArrayList<CashDetailsBean>>> withdrawBills(@Field("min_date") String stime, @Field("max_date") String etime, @Field("offset_id") String offset_id, @Field("limit") String limit);


    /**
     * 提现记录
     * @param offsetId
     * @param limit
     * @return
     */
    @POST("v1/account/withdrawBills")
    @FormUrlEncoded
    Observable<NetBean<ArrayList<WithdrawalRecordBean>>> withdrawRecord(@Field("offset_id") long offsetId, @Field("limit") long  limit);


    /**
     * 校验钱包密码
     * @param pwd
     * @return
     */
    @FormUrlEncoded
    @POST("v1/bank/checkPassword")
    Call<BaseBean<String>> writePassword(@Field("password") String pwd);



}
