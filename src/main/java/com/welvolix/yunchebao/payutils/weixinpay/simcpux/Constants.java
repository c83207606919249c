/*
 * Holds the merchant ID, app ID and API key used by the WeChat pay code.
 */
package com.welvolix.yunchebao.payutils.weixinpay.simcpux;

public class Constants {

//商户ID
    public static final String MCH_ID = "YOUR_MCH_ID";
   
    // 应用ID
    public static final String APP_ID = "YOUR_APP_ID";

    // API密钥
    public static final String API_KEY = "YOUR_API_KEY";

}
