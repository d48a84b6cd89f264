/*
 * Unwraps server replies of type NetBean for RxJava. Each reply goes through onNext: a reply with
 * ok set and a non-null result is passed to the subclass's onSuccess, and anything else becomes a
 * ServerException carrying a code. Every failure, including stream errors, goes through
 * handlerError. It rewrites the message with castErrorMsg and offers the result first to the
 * overridable onError(int, Throwable), then to globalHandlerError. Each subscription's Disposable
 * is handed to the INetObserver passed to the constructor.
 */
package com.zalrorel.winkchat.model.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class NetResult<V> implements Observer<NetBean<V>> {
    /**
     * Negative local codes that sit beside the server's own error_code values; globalHandlerError
     * never shows ON_SUCCESS_EXCEPTION, and onError reports SERVER_RESULT_ERROR and
     * ON_SUCCESS_EXCEPTION to crash reporting.
     */
    public final static int ERROR = -1;
    public final static int ON_SUCCESS_EXCEPTION = -2;
    public final static int SERVER_ERROR = -3;
    public final static int SERVER_RESULT_ERROR = -4;

    /**
     * May be null, in which case Disposables are not registered anywhere.
     */
    private INetObserver observer;

    public NetResult(INetObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (observer != null) observer.add(d);

    }

    @Override
    public final void onNext(NetBean<V> c_result) {
        if (c_result.ok) {
            V result = c_result.result;
            if (result != null) {
                try {
                    onSuccess(result);
                } catch (Throwable e) {
                    handlerError(ON_SUCCESS_EXCEPTION, e);
                }
            } else {
                handlerError(SERVER_RESULT_ERROR, new ServerException("服务端返回的result是空"));
            }
        } else {
            // A nonzero error_code is passed through unchanged; zero becomes SERVER_ERROR. An
            // empty description falls back to a localized string resource in both cases.
            if (c_result.error_code != 0) {
                if (!TextUtils.isEmpty(c_result.description)) {
                    handlerError(c_result.error_code, new ServerException(c_result.description));
                } else {
                    handlerError(c_result.error_code, new ServerException(SampleApplicationLike.getApp().getString(R.string.App_LostDataByAccident)));
                }
            } else {
                if (!TextUtils.isEmpty(c_result.description)) {
                    handlerError(SERVER_ERROR, new ServerException(c_result.description));
                }else {
                    handlerError(SERVER_ERROR, new ServerException(SampleApplicationLike.getApp().getString(R.string.App_LostDataByAccident)));
                }
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        handlerError(ERROR, e);
        // Rx does not call onComplete after onError, so it is called here so that an overridden
        // onComplete runs on the failure path too.
        onComplete();
    }

    private void handlerError(int code, Throwable e) {
        // The new Throwable keeps the original stack trace but not its type. Its message is the
        // text that globalHandlerError switches on and shows.
        Throwable throwable = new Throwable(castErrorMsg(e));
        throwable.setStackTrace(e.getStackTrace());
        boolean hand = onError(code, throwable);
        if (!hand)
            globalHandlerError(code, throwable);
    }

    /**
     * Returns false in every branch, so global handling always runs unless a subclass returns
     * true.
     */
    public boolean onError(int code, Throwable e) {
        if (code == SERVER_RESULT_ERROR || code == ON_SUCCESS_EXCEPTION) {
            CrashReport.postCatchedException(e);
            return false;
        }
        return false;
    }

    /**
     * For example, UnknownHostException maps to the link-failed string. A NullPointerException
     * with no message yields its class name, so the result is never null.
     */
    public static String castErrorMsg(Throwable e) {
        String msg = null;
        if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof HttpException) {
            msg = SampleApplicationLike.getApp().getString(R.string.App_NetworkLinkFailed);
        } else if (e instanceof SocketTimeoutException) {
            msg = SampleApplicationLike.getApp().getString(R.string.App_NetworkLinkTimeout);
        } else {
            msg = e.getMessage();
        }
        if (msg == null) {
            msg = e.getClass().getName();
        }

        return msg;
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(V result);

    /**
     * The whole body runs under the NetResult class monitor, so calls from different threads are
     * handled one at a time.
     */
    public static void globalHandlerError(int code, Throwable e) {
        synchronized (NetResult.class) {
            if (code != ON_SUCCESS_EXCEPTION) {
                synchronized (NetResult.class) {
                    boolean flag = true;

                    int res = 0;
                    // When called through handlerError the message is never null, because
                    // castErrorMsg falls back to the class name. A direct call with a message-less
                    // Throwable would throw NullPointerException from this switch.
                    switch (e.getMessage()) {
                        case "OTHER_DEVICE_ONLINE":
                            res = R.string.Login_AccountLoginAtOtherPlace;
                            break;
                        case "DEVICE_REGISTER_LIMIT":
                            res = R.string.Error_DeviceRegisterLimit;
                            UmengDiyEventUtilKt.justFirebaseEvent(SampleApplicationLike.getApp(), "Over_limit_register");
                            flag = false;
                            break;
                        case "TOKEN_INVALID":
                            res = R.string.Login_SessionOutOfTime;
                            break;
                        default:
                            flag = false;
                            break;
                    }
                    // Only OTHER_DEVICE_ONLINE and TOKEN_INVALID leave flag true. They store the
                    // alert text for the login page and exit the user, unless that page is already
                    // showing.
                    if (flag) {
                        if (!LoginActivity.Companion.getCurrShowThisPage()) {
                            if (res > 0)
                                LoginActivity.Companion.setJumpMeShouldAlert(SampleApplicationLike.getApp().getString(res));
                            UserManager.getInstance().exit();
                        }
                    } else {
                        // Integer division keeps codes 300–399 from being toasted. For example,
                        // 302/100 is 3, so no toast, while SERVER_ERROR gives -3/100, which is 0,
                        // so it is shown.
                        if (code / 100 != 3) {
                            IToast.showCenter(SampleApplicationLike.getApp(), res > 0 ? SampleApplicationLike.getApp().getString(res) : e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }
}
