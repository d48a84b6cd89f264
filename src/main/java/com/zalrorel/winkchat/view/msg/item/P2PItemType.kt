package com.zalrorel.winkchat.view.msg.item

/**
 * value is an explicit code, so reordering entries keeps each code. sendMessageTip repeats across
 * entries, so a tip cannot identify one type.
 */
enum class P2PItemType(val value: Int, val sendMessageTip: String) {
    /**
     * -1 marks an unknown type.
     */
    undef(-1, "Unknown"),              //Unknown
    newuserinform(0, "新用户注册完成通知"),       //New user registration completion notice
    systeminform(1, "系统通知"),       //System notification
    giftinform(2, "礼物通知"),         //Gift notification
    lefttextmsg(3, "左文本"),         //Left Text
    righttextmsg(4, "右文本"),        //Right Text
    leftimagemsg(5, "左图片"),        //Left image
    rightimagemsg(6, "右图片"),       //Right image
    leftgiftdonte(7, "左礼物赠送消息"),        //Left gift donation message
    rightgiftdonte(8, "右礼物赠送消息"),       //Right gift donation message
    systemtip(9, "系统提示"),         //System tips

    leftavchat(10, "音视频通话显示"),     //Audio and video call display
    rightavchat(11, "音视频通话显示"),    //Audio and video call display
    giftgettip(12, "礼物领取提示消息"),     //Gift collection prompt message
    likedinform(13, "用户被赞通知"),       //User was liked notification
    mulikedinform(14, "用户互赞通知"),     //Users like each other notifications
    newusersuggested(15, "用户推荐通知"),   //User recommendation notification
    redpacket(16, "红包通知"),           //red envelope notification
    securitie(17, "增值券过期通知"),      //Value-added ticket expiration notice
    feedlikedtip(18, "动态点赞通知"),   //Feed like notification
    feedappliedtip(19, "活动报名通知"), //Activity registration notification
    unlockphoto(20, "私密照片被解锁"),   //Private photo is unlocked
    inviteaward(21, "邀请奖励"), //Invitation reward
    comment(22, "有人评论了你的动态"), //Someone commented on your post
    replyComment(23, "有人回复了你的评论"), //Someone replied to your comment
    startAudioRoom(24, "你关注的用户开语音直播间了"), //The users you follow have opened the voice live room
    receiveGiveVip(25, "赠送VIP"), //Give VIP
    sendGiveVip(26, "赠送VIP"), //Give VIP
    roomInvite(27, "语音房邀请"), //Voice room invitation
    /**
     * 271 breaks the run so cpInvite keeps 28. A new entry needs a code unused anywhere, 271
     * included.
     */
    roomInviteright(271, "语音房邀请"), //Voice room invitation
    cpInvite(28, "处CP告白消息"), //cp invite
    cpBreakUp(29, "CP分手消息"),//cp break up
    serverAlertMsg(30, "服务端代发的提醒消息"),//Reminder message sent by the server
    follow(31, "关注通知"),//Follow notification
    leftDiyEmojiMsg(32, "左自定义表情"),  //Left custom emoji
    /**
     * Codes run 0 to 33 here, besides 271.
     */
    rightDiyEmojiMsg(33, "右自定义表情");//Right custom emoji
}
