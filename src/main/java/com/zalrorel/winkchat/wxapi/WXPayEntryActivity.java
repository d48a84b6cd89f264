/*
 * Receives WeChat payment results. onCreate and onNewIntent both pass the incoming intent to the
 * WeChat API held by PayUtil, with this activity as the handler that receives onResp. Only pay
 * responses are acted on: success shows a loading dialog, starts an order check and keeps the
 * activity open, while cancel and errors show a toast, call PayUtil.wxError and close the
 * activity.
 */
package com.zalrorel.winkchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.PayUtil;
import com.zalrorel.winkchat.view.toast.IToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay);
        PayUtil.INSTANCE.getWxApi().handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent, so a later getIntent returns this newest one instead of the
        // launch intent.
        setIntent(intent);
        PayUtil.INSTANCE.getWxApi().handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {


        // Other response types skip the switch and go straight to finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            switch (baseResp.errCode) {
                case 0:
                    // 支付成功后查询订单，页面暂不关闭
                    DialogUtilKtKt.showLoading(this);
                    PayUtil.checkOrder(PayUtil.PayType.WX_PAY,this,null);
                    // Returning here skips finish(), so the page stays open while the order check
                    // runs.
                    return;
                // 用户取消支付
                case -2:
                    IToast.show(this, getString(R.string.Pay_CancelPayment));
                    PayUtil.wxError();
                    // Only the user-cancel case also calls cancelPayMd.
                    PayUtil.cancelPayMd(this);
                    break;
                case -1:
                    IToast.show(this, getString(R.string.Pay_Result4000));
                    PayUtil.wxError();
                    break;
                // Any code other than 0 and -2 gets the same message and handling as -1.
                default:
                    IToast.show(this, getString(R.string.Pay_Result4000));
                    PayUtil.wxError();
                    break;
            }
        }

        finish();
    }
}
