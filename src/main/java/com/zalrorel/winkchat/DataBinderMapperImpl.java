/*
 * Maps the app's data-binding layouts to their binding classes and back. A layout resource id is
 * first translated through INTERNAL_LAYOUT_ID_LOOKUP to a small local number, which selects the
 * switch case in getDataBinder; that case checks the given view's tag string before constructing
 * the binding for that layout. getLayoutId runs the other way, turning a tag string into a
 * resource id through InnerLayoutIdLookup, and convertBrIdToString turns a bindable variable id
 * from BR into its name. All tables are static, filled once in static initializers and only read
 * afterwards, and collectDependencies adds the base adapters mapper as the single dependency.
 */
package com.zalrorel.winkchat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.databinding.AccountBindBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityBindCardBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityBindCardCodeBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityCoindetailListBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityMygiftListBindingImpl;
import com.zalrorel.winkchat.databinding.ActivitySelectTagBindingImpl;
import com.zalrorel.winkchat.databinding.ActivitySettingBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityVodMainBindingImpl;
import com.zalrorel.winkchat.databinding.ItemBlackBindingImpl;
import com.zalrorel.winkchat.databinding.JubaoLayoutBindingImpl;
import com.zalrorel.winkchat.databinding.MsgItemBindingImpl;
import com.zalrorel.winkchat.databinding.MsgTitleLayoutBindingImpl;
import com.zalrorel.winkchat.databinding.NearbyTitleLayoutBindingImpl;
import com.zalrorel.winkchat.databinding.SettingBindEmailBindingImpl;
import com.zalrorel.winkchat.databinding.SettingBindPhoneBindingImpl;
import com.zalrorel.winkchat.databinding.SettingChangePhoneBindingImpl;
import com.zalrorel.winkchat.databinding.SettingPrivacyBindingImpl;
import com.zalrorel.winkchat.databinding.ViewRvItemBindingImpl;
import com.zalrorel.winkchat.databinding.ViewUserTalkingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 rather than 0 because SparseIntArray.get returns 0 for a key it
   * lacks, so 0 can only mean a layout outside this table; each of the 19 values must stay unique
   * and match its case in getDataBinder.
   */
  private static final int LAYOUT_ACCOUNTBIND = 1;

  private static final int LAYOUT_ACTIVITYBINDCARD = 2;

  private static final int LAYOUT_ACTIVITYBINDCARDCODE = 3;

  private static final int LAYOUT_ACTIVITYCOINDETAILLIST = 4;

  private static final int LAYOUT_ACTIVITYMYGIFTLIST = 5;

  private static final int LAYOUT_ACTIVITYSELECTTAG = 6;

  private static final int LAYOUT_ACTIVITYSETTING = 7;

  private static final int LAYOUT_ACTIVITYVODMAIN = 8;

  private static final int LAYOUT_ITEMBLACK = 9;

  private static final int LAYOUT_JUBAOLAYOUT = 10;

  private static final int LAYOUT_MSGITEM = 11;

  private static final int LAYOUT_MSGTITLELAYOUT = 12;

  private static final int LAYOUT_NEARBYTITLELAYOUT = 13;

  private static final int LAYOUT_SETTINGBINDEMAIL = 14;

  private static final int LAYOUT_SETTINGBINDPHONE = 15;

  private static final int LAYOUT_SETTINGCHANGEPHONE = 16;

  private static final int LAYOUT_SETTINGPRIVACY = 17;

  private static final int LAYOUT_VIEWRVITEM = 18;

  private static final int LAYOUT_VIEWUSERTALKING = 19;

  /**
   * Translates R.layout ids into the local numbers above; the initial capacity of 19 equals the
   * number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Each key here needs a matching case in getDataBinder and a matching tag string in
    // InnerLayoutIdLookup; a layout added in only one of these places gets null from
    // getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_bind, LAYOUT_ACCOUNTBIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bind_card, LAYOUT_ACTIVITYBINDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bind_card_code, LAYOUT_ACTIVITYBINDCARDCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_coindetail_list, LAYOUT_ACTIVITYCOINDETAILLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mygift_list, LAYOUT_ACTIVITYMYGIFTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_tag, LAYOUT_ACTIVITYSELECTTAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_main, LAYOUT_ACTIVITYVODMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_black, LAYOUT_ITEMBLACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.jubao_layout, LAYOUT_JUBAOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_item, LAYOUT_MSGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_title_layout, LAYOUT_MSGTITLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nearby_title_layout, LAYOUT_NEARBYTITLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_bind_email, LAYOUT_SETTINGBINDEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_bind_phone, LAYOUT_SETTINGBINDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_change_phone, LAYOUT_SETTINGCHANGEPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_privacy, LAYOUT_SETTINGPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_rv_item, LAYOUT_VIEWRVITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_user_talking, LAYOUT_VIEWUSERTALKING);
  }

  /**
   * Builds the binding object for a single-view layout. Example: with layoutId R.layout.msg_item
   * the lookup yields 11, the case LAYOUT_MSGITEM checks that the view's tag is
   * "layout/msg_item_0" and, if so, returns a new MsgItemBindingImpl over that view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the layout is not in the table, so the method skips all checks and
    // returns null without reading the tag.
    if (localizedLayoutId > 0) {
      // The tag is read only for known layouts; a null tag throws here, before any case is chosen,
      // since every case compares against a tag string.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name written as layout/<name>_0; any other
      // non-null tag throws IllegalArgumentException naming the layout and the tag received, so a
      // view carrying another layout's tag is never bound with this layout's class.
      switch (localizedLayoutId) {
        case  LAYOUT_ACCOUNTBIND: {
          if ("layout/account_bind_0".equals(tag)) {
            return new AccountBindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_bind is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBINDCARD: {
          if ("layout/activity_bind_card_0".equals(tag)) {
            return new ActivityBindCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bind_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBINDCARDCODE: {
          if ("layout/activity_bind_card_code_0".equals(tag)) {
            return new ActivityBindCardCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bind_card_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOINDETAILLIST: {
          if ("layout/activity_coindetail_list_0".equals(tag)) {
            return new ActivityCoindetailListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_coindetail_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYGIFTLIST: {
          if ("layout/activity_mygift_list_0".equals(tag)) {
            return new ActivityMygiftListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mygift_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTTAG: {
          if ("layout/activity_select_tag_0".equals(tag)) {
            return new ActivitySelectTagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODMAIN: {
          if ("layout/activity_vod_main_0".equals(tag)) {
            return new ActivityVodMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBLACK: {
          if ("layout/item_black_0".equals(tag)) {
            return new ItemBlackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_black is invalid. Received: " + tag);
        }
        case  LAYOUT_JUBAOLAYOUT: {
          if ("layout/jubao_layout_0".equals(tag)) {
            return new JubaoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for jubao_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MSGITEM: {
          if ("layout/msg_item_0".equals(tag)) {
            return new MsgItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for msg_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MSGTITLELAYOUT: {
          if ("layout/msg_title_layout_0".equals(tag)) {
            return new MsgTitleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for msg_title_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_NEARBYTITLELAYOUT: {
          if ("layout/nearby_title_layout_0".equals(tag)) {
            return new NearbyTitleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nearby_title_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGBINDEMAIL: {
          if ("layout/setting_bind_email_0".equals(tag)) {
            return new SettingBindEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_bind_email is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGBINDPHONE: {
          if ("layout/setting_bind_phone_0".equals(tag)) {
            return new SettingBindPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_bind_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGCHANGEPHONE: {
          if ("layout/setting_change_phone_0".equals(tag)) {
            return new SettingChangePhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_change_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGPRIVACY: {
          if ("layout/setting_privacy_0".equals(tag)) {
            return new SettingPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRVITEM: {
          if ("layout/view_rv_item_0".equals(tag)) {
            return new ViewRvItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_rv_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWUSERTALKING: {
          if ("layout/view_user_talking_0".equals(tag)) {
            return new ViewUserTalkingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_user_talking is invalid. Received: " + tag);
        }
      }
    }
    // Reached for unknown layout ids, and for a known local number with no case, which cannot
    // occur while the table and the switch list the same layouts.
    return null;
  }

  /**
   * Variant for a binding spread over several views; for a known layout it throws if the first
   * view has no tag, but it constructs no binding and returns null for every input that does not
   * throw.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check: returns the R.layout id for a tag such as "layout/item_black_0"
   * (giving R.layout.item_black), and 0 for a null tag or any tag not listed in
   * InnerLayoutIdLookup.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 directly, without touching InnerLayoutIdLookup, so that holder class is
    // not initialized for it.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a missing entry would throw NullPointerException, so a null lookup result is turned
    // into 0 first.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a BR id, for example 2 gives "presenter"; ids outside 0 to 4 give null
   * because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists one other mapper, the base adapters one, with the list sized for exactly that single
   * entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class whose table is built on first use of InnerBrLookup, not when the outer class
   * loads; its ids and names must match the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "msg");
      sKeys.put(2, "presenter");
      sKeys.put(3, "itemClick");
      sKeys.put(4, "friend");
    }
  }

  /**
   * Holder class mapping each tag string to its R.layout id; it must list the same 19 layouts and
   * tag strings that INTERNAL_LAYOUT_ID_LOOKUP and the switch in getDataBinder use, or getLayoutId
   * and getDataBinder will disagree about a layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/account_bind_0", R.layout.account_bind);
      sKeys.put("layout/activity_bind_card_0", R.layout.activity_bind_card);
      sKeys.put("layout/activity_bind_card_code_0", R.layout.activity_bind_card_code);
      sKeys.put("layout/activity_coindetail_list_0", R.layout.activity_coindetail_list);
      sKeys.put("layout/activity_mygift_list_0", R.layout.activity_mygift_list);
      sKeys.put("layout/activity_select_tag_0", R.layout.activity_select_tag);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_vod_main_0", R.layout.activity_vod_main);
      sKeys.put("layout/item_black_0", R.layout.item_black);
      sKeys.put("layout/jubao_layout_0", R.layout.jubao_layout);
      sKeys.put("layout/msg_item_0", R.layout.msg_item);
      sKeys.put("layout/msg_title_layout_0", R.layout.msg_title_layout);
      sKeys.put("layout/nearby_title_layout_0", R.layout.nearby_title_layout);
      sKeys.put("layout/setting_bind_email_0", R.layout.setting_bind_email);
      sKeys.put("layout/setting_bind_phone_0", R.layout.setting_bind_phone);
      sKeys.put("layout/setting_change_phone_0", R.layout.setting_change_phone);
      sKeys.put("layout/setting_privacy_0", R.layout.setting_privacy);
      sKeys.put("layout/view_rv_item_0", R.layout.view_rv_item);
      sKeys.put("layout/view_user_talking_0", R.layout.view_user_talking);
    }
  }
}
