package com.belvotia.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 * 
 */
public class HttpRealname {

    /**
     * Shared by all instances; each constructor call replaces it, and checkRealNameInformation
     * shows its toasts through it rather than through its own activity argument.
     */
    private static android.app.Activity mActivity;

    public HttpRealname(Activity activity) {
        mActivity = activity;
    }

    /**
     * 判断是否 实名认证
     */
    public static void shareRealname(Activity activity, final Handler handler) {
        // Runs on a worker thread and reports only through handler: 1101 when no verified identity
        // is on record or the lookup fails, 1102 when one is found.
        new Thread() {

            public void run() {
                super.run();
                try {
                    NameValuePair[] _pair = {
                            new NameValuePair("uid", Conet.uid),
                    };

                    // Blocking request made off the main thread; the reply must be a JSON object
                    // holding both id_card and realname, or getString throws and the catch sends
                    // 1101.
                    String _response = HttpUtil.getData(Conet.getrealnameSure,
                            _pair);
                    System.out.println("判断身份证是否验证接口："
                            + _response.toString());
                    JSONObject jsonObject = new JSONObject(_response);
                    String id_card = jsonObject.getString("id_card");
                    String realname = jsonObject.getString("realname");
                    // 当用户验证信息为空的时候，弹窗
                    if (id_card.equals("boom") && realname.equals("boom")
                            && Conet.verify == 1
                            || id_card.equals("boom") && realname.equals("boom")) {
                        Message message = Message.obtain();
                        message.what = 1101;// 弹窗
                        handler.sendMessage(message);
                    } else {
                        // Stored before 1102 is sent so the handler can read the verified name and
                        // card number from Conet.
                        Conet.realName_ = realname;
                        Conet.realName2_ = id_card;
                        Message message = Message.obtain();
                        message.what = 1102;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1101);
                }
            };
        }.start();
    }

    /**
     * 验证身份证
     */
    public static void checkRealNameInformation(Activity activity,
            final String name, final String idCard, final Handler handler) {
        // These checks run on the caller's thread before any request; empty input or a name
        // rejected by Util.checkUserRealName returns without a request or any handler message.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(idCard)) {
            Toast.makeText(mActivity, "姓名或身份证不能为空！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!Util.checkUserRealName(name)) {
            Toast.makeText(mActivity, "请输入正确的姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends 1103 when status is "0" or the reply has none, 1104 when it is "1"; any other status
        // sends nothing.
        new Thread() {
            public void run() {
                super.run();
                try {
                    // The name goes out escaped by string2Unicode, while the ID number is sent
                    // exactly as typed.
                    NameValuePair[] _pair = {
                            new NameValuePair("uid", Conet.uid),
                            new NameValuePair("id_card", idCard),
                            new NameValuePair("realname",
                                    string2Unicode(name)),
                    };
                    String _response = HttpUtil.getData(
                            Conet.getrealnameUrl, _pair);
                    System.out.println("身份证 验证接口：" + _response.toString());
                    String status = new JSONObject(_response)
                            .getString("status");
                    if (status.equals("0")) {// 失败
                        Message message = Message.obtain();
                        message.what = 1103;
                        handler.sendMessage(message);
                    } else if (status.equals("1")) {// 成功
                        Message message = Message.obtain();
                        message.what = 1104;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1103);
                }
            }

            private String string2Unicode(String string) {

                StringBuffer unicode = new StringBuffer();

                for (int i = 0; i < string.length(); i++) {

                    // 取出每一个字符
                    char c = string.charAt(i);

                    // 转换为unicode
                    unicode.append(String.format("\\u%04x", (int) c));
                }

                return unicode.toString();
            }
        }.start();
    }

}
