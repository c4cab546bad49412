/*
 * Holds key names for payment parameters and checks that the UnionPay plugin package is installed
 * before a payment starts. When the package is missing, checkUPPay shows a long toast, copies the
 * plugin APK from the app's assets, and starts installing it from the files directory. If the copy
 * fails, it shows a dialog asking the user to install the plugin.
 */
package com.rentadex.android.unionpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

public class MyUnionPayHelper {
    /**
     * Key names for payment parameters, exposed for callers building a request; none is read in
     * this class.
     */
    public static final String SP_ID = "SpId";

    public static final String SYS_PROVIDE = "SysProvide";

    public static final String MERCHANT_ID = "MerchantId";

    public static final String EXTEND_USE_TEST_URL = "extend_UseTestUrl";

    public static final String MERCHANT_NAME = "MerchantName";

    public static final String MERCHANT_COUNTRY = "MerchantCountry";

    public static final String ORDER_ID = "OrderId";

    public static final String SIGNATURE = "Signature";

    public static final String SIGNATURE_ENCODING = "SignatureEncoding";

    public static final String TRANS_CURRENCY = "TransCurrency";

    public static final String TRANS_AMOUNT = "TransAmount";

    public static final String TERMINAL_ID = "TerminalId";

    public static final String SERVICE_INFO = "ServiceInfo";

    public static final String SECURITY_CHIP_TYPE = "SecurityChipType";

    public static final String SUBMIT_TIME = "SubmitTime";

    public static final String TYPE = "Type";

    public static final String ORDER_CONTENT = "OrderContent";

    /**
     * Returns true only when the package is already installed; both fallback paths return false,
     * so the caller should not start payment and must check again after installation.
     */
    public static boolean checkUPPay(Context pContext) {
        boolean flag = false;
        if (UPPayUtils.checkApkExist(pContext, "com.unionpay.uppay")) {
            flag = true;
        } else {
            Toast.makeText(pContext, "正在获取银联支付插件，请稍候。", Toast.LENGTH_LONG).show();
            if (UPPayUtils.retrieveApkFromAssets(pContext, "UPPayPlugin.apk",
                    "UPPayPlugin.apk")) {
                String path = pContext.getFilesDir().getAbsolutePath();
                // The install path assumes the copy step wrote the file into getFilesDir under the
                // name given as its last argument.
                UPPayUtils.installApp(pContext, path + File.separator + "UPPayPlugin.apk");
                flag = false;
            } else {
                // An anonymous subclass is needed because AlertDialog's Context constructor is
                // protected.
                AlertDialog dialog = new AlertDialog(pContext) {
                };
                dialog.setTitle("温馨提示");
                dialog.setMessage("获取支付控件失败，请先安装银联安全支付控件~");
                dialog.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // With cancelling disabled, the back key does not close the dialog; only the
                // button's dismiss does.
                dialog.setCancelable(false);
                flag = false;
            }
        }
        return flag;
    }
}
