/*
 * Holds app-wide mutable static state that any screen may read or overwrite: storage paths, the
 * server URL, message counters, network and refresh flags, cart selections and order payment
 * fields. Every value is set when the class first loads. BASE_DB_PATH calls App.getContext() at
 * that moment, so the class must not be touched before the application context exists. Nothing
 * here is synchronized or reset automatically.
 */
package com.welvolix.yunchebao.config;

import android.os.Environment;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.entity.ShoppingCar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存放一些常量
 */
public class Const {

    //图片缓存目录
    public static final String BASE_IMG_CATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ju/";
    //数据库路径
    public static final String BASE_DB_PATH = App.getContext().getFilesDir().getPath() + "/ju/";
    //服务器URL，用于向服务器发起请求的URL
    public static String BASE_URL = "http://carservice.example/index.php?m=api&c=v2";
    //服务器返回数据分析的MAP
    public static HashMap<String, Object> map = new HashMap<>();
    public static String MODEL_NAME = "";
    public static int BX_CODE_COUNT = 0;
    public static int XF_COUNT = 0;
    public static int TX_COUNT = 0;
    public static int SYS_MSG_COUNT = 0;
    //是否可用网络
    public static boolean CAN_NET = false;
    //是否需要刷新
    public static boolean REFRESH = false;

    //车型名
    public static String ModelName = "";
    //AccessoryOrGoods，用于区分配件和商品
    public static String AccessoryOrGoods = "";
    //临时存放选中的购物车商品
    public static List<ShoppingCar> listShoppingCar = new ArrayList<>();
    //商户订单号，外部订单号
    public static String out_trade_no = "";
    //商品价格
    public static String price = "";
    //订单签名
    public static String orderSign = "";
    public static String orderId = "";
    //AccessoryOrSecond，用于区分配件和二手
    public static String AccessoryOrSecond = "";
    //FavouriteOrGoods，用于区分收藏和商品
    public static String FavouriteOrGoods = "";
}
