/*
 * Shared constants and static state for video calls: intent extra names, call-type and
 * incoming-source tags, byte status codes, match preference keys, server error code strings,
 * gender filter values and activity request and result codes. Static fields at the end carry the
 * current call's context between screens.
 */
package com.zalrorel.winkchat.module.chat.call;

public class VideoChatExtras {

    /**
     * Not final, so these two extra names can be reassigned at runtime, unlike the constants
     * below.
     */
    public static String EXTRA_ACCOUNT = "account";

    public static String EXTRA_FROM_NOTIFICATION = "from_notification";

    /**
     * Friend calls are tagged with the value video, while match and barrage calls use their own
     * names.
     */
    public static final String CALL_TYPE_FRIEND = "video";
    public static final String CALL_TYPE_MATCH = "match";
    public static final String CALL_TYPE_BARRAGE = "barrage";
    public static final String CALL_TYPE_KEY = "match_call_type";
    public static final String CALL_TYPE_INCOMING_FROM_KEY = "incoming_from";
    public static final String CALL_TYPE_INCOMING_FROM_VIDEO = "incoming_from_video";
    public static final String CALL_TYPE_INCOMING_FROM_MATCH = "incoming_from_match";

    /**
     * Byte status codes forming the contiguous range 97 to 100.
     */
    public static final byte RECEIVER_ME_IS_INCOMMING = 97;
    public static final byte ME_IS_INCOMMING = 98;
    public static final byte TRACKING_ERROR = 99;
    public static final byte TRACKING_OK = 100;


    public static final String MATCH_SP_FILENAME = "match";
    public static final String MATCH_ISME_CLOSE = "isMeClose";
    public static final String MATCH_SHOWEVALUATIONDIALOG = "showEvaluation";
    public static final String MATCH_VIDEO_FILE_PATH = "match_video_file_path";
    public static final String MATCH_SELECT_GENDER_KEY = "mach_select_gender_key";
    public static final String MATCH_FEMALE_DIALOG_ISFIRST_TAG = "female_isfirst_tag";
    public static final String ERROR_CODE_FLOOD = "FLOOD";
    public static final String ERROR_CODE_PEER_TALKING = "PEER_TALKING";
    public static final String ERROR_CODE_PEER_NOT_MATCH = "PEER_NOT_MATCH";
    public static final String ERROR_CODE_COINLOW = "COIN_LOW";
    public static final String ERROR_CODE_CALLER_BUSY = "CALLER_BUSY";
    @Deprecated
    public static final String ERROR_CODE_OFFLINE = "SELF_OFFLINE";
    public static final String ERROR_CODE_CHANNEL_ID_INVALID = "CHANNEL_ID_INVALID";
    public static final String ERROR_CODE_CALL_HASH_INVALID = "CALL_HASH_INVALID";
    public static final String ERROR_CODE_CALL_HASH_EMPTY = "CALL_HASH_EMPTY";
    public static final String ERROR_CODE_CALL_HASH_PERMISSION = " CALL_HASH_PERMISSION";
    public static final String ERROR_CODE_CHANNEL_ID_DUPLICATED = " CHANNEL_ID_DUPLICATED";
    public static final String MATCH_CHANNEL_ID = "channel_id";
    public static String MATCH_OPPOSITE_ID = "";
    public static final int MATCH_SELECT_GENDER_ALL = 0;
    public static final int MATCH_SELECT_GENDER_MALE = 1;
    public static final int MATCH_SELECT_GENDER_FEMALE = 2;
    /**
     * Request codes 257 and 261 and result codes 258 and 259 all fit in the lower 16 bits that
     * startActivityForResult allows for a request code.
     */
    public static final int MATCH_UPLOAD_VIDEO_REQUESTCODE = 257;
    public static final int MATCH_UPLOAD_VIDEO_RESULTCODE = 258;
    public static final int SHOW_ALL_VIDEO_RESULTCODE = 259;
    public static final int REQUEST_CODEE_VIDEO = 261;

    public static final String UPLOAD_SERVICE_FILEPATH = "UPLOAD_SERVICE_FILEPATH";
    public static final String MATCH_SELECT_REGION_NAME_KEY = "selectRegionName";
    public static final String MATCH_SELECT_REGION_CODE_KEY = "selectRegionCode";
    public static final String MATCH_ISSELECT_DIALOG_KEY = "isSelectMatchDialog";
    public static final String CALL_INCOMING_DIALOG = "call_incoming_dialog";

    /**
     * The non-final statics from here down are process-wide mutable state, shared by every caller
     * without synchronization. They go back to these initial values whenever the process restarts.
     */
    public static boolean isNeeDelay = false;
    public static String lastPeerId;//上一个通话的人的id
    public static boolean isMatch = false;
    public static boolean isCardShow = false;
    public static int call_referer = 0;//来源标识
    public static String call_hash;

    public static int callCreateFailed_reason = 1;
    public static int click = 1;
}
