/*
 * Sends account, device, favourite, recovery and alarm requests to a remote server and turns the
 * replies into return codes and listener callbacks. Each request method follows one path: build a
 * JSON body with Gson, pass it through ProtocolUtil's encoder, post it, decode the reply and read
 * its integer "re" field. Endpoint URLs and the configuration live in static fields, so init must
 * run before any request or the URL fields stay null. Results that carry data go to the single
 * static IProtocolInteractive listener, and device GIDs are handed to GlnkClient for
 * pre-connection. The instance also receives GlnkClient device events and forwards them to that
 * listener.
 */
package com.jaldezo.monitor.interactive;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.interactive.BeanCollections.AddDeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.CheckVersionBean;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.EditDeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.FavoriteDeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.interactive.BeanCollections.LoginBean;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.jaldezo.monitor.util.LogUtil;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnDeviceStatusChangedListener so login can register this object with GlnkClient and
 * relay device status and push-server events to protocolListener.
 */
public class ProtocolInteractive implements OnDeviceStatusChangedListener{
    private final static String TAG="ProtocolInteractive";
    /**
     * Lazily created by getInstance and then reused for every later call.
     */
    private static ProtocolInteractive instance = null;
    /**
     * Static and shared by all callers; every dispatch checks it for null, so events and results
     * that arrive before initProtocolListener are dropped.
     */
    private static IProtocolInteractive protocolListener = null;
    private Context context;
    /**
     * Supplies the base URLs to init and the push token that login(String) and register() put into
     * their beans.
     */
    private static IConfigure appInstance;
    private long lastChangeTime = 0;

    /**
     * Base that every endpoint except CHECK_VERSION_URL is built from; only init assigns it.
     */
    public static String SERVER_BASE;
    private static String REGISTER_URL;
    private static String LOGIN_URL;
    private static String ADD_DEV_URL;
    private static String EDIT_DEV_URL;
    private static String DEL_DEV_URL;
    private static String GLOBAL_SHOW_URL;
    private static String EDIT_USER_URL;
    private static String GET_PWD_FROM_EMAIL_URL;
    private static String GET_PWD_FROM_PHONE_URL;
    private static String GET_SECURITY_QUESTION;
    private static String GET_SECURITY_QUESTION_ANSWER;
    private static String EDIT_SECURITY_QUESTION;
    private static String ADD_FAVORITE_URL;
    private static String DEL_FAVORITE_URL;
    private static String EXIT_URL;
    private static String CANCEL_AFTER_FIRST_LOGIN_URL;
    private static String CHECK_USER_ONLINE_URL;
    private static String GET_VALIDATE_CODE_URL;
    private static String ALARM_SETTING_URL;
    private static String CHECK_VERSION_URL;

    /**
     * Must run before any request: it stores the configuration and appends a fixed path to the
     * base for each endpoint, so if getUserURl returns B then LOGIN_URL becomes B + "/sign.php".
     * The version URL comes separately from getVersionURl and is not derived from the base.
     */
    public static void init(IConfigure config) {
        appInstance = config;
        SERVER_BASE = config.getUserURl();
        CHECK_VERSION_URL = config.getVersionURl();

        REGISTER_URL = SERVER_BASE + "/reg.php";
        LOGIN_URL = SERVER_BASE + "/sign.php";
        ADD_DEV_URL = SERVER_BASE + "/devadd.php";
        EDIT_DEV_URL = SERVER_BASE + "/devedit.php";
        DEL_DEV_URL = SERVER_BASE + "/devdel.php";
        GLOBAL_SHOW_URL = SERVER_BASE + "/vlist.php";
        EDIT_USER_URL = SERVER_BASE + "/uinfoedit.php";
        GET_PWD_FROM_EMAIL_URL = SERVER_BASE + "/getpwd_e.php";
        GET_PWD_FROM_PHONE_URL = SERVER_BASE + "/getpwd_m.php";
        ADD_FAVORITE_URL = SERVER_BASE + "/collection.php";
        DEL_FAVORITE_URL = SERVER_BASE + "/colldel.php";
        EXIT_URL = SERVER_BASE + "/quit.php";
        CANCEL_AFTER_FIRST_LOGIN_URL = SERVER_BASE + "/cancel.php";
        CHECK_USER_ONLINE_URL = SERVER_BASE + "/useronline.php";
        GET_VALIDATE_CODE_URL = SERVER_BASE + "/getcode.php";
        ALARM_SETTING_URL = SERVER_BASE + "/setpush.php";
        GET_SECURITY_QUESTION = SERVER_BASE + "/getSecurityQu.php";
        GET_SECURITY_QUESTION_ANSWER = SERVER_BASE + "/getpwd_security.php";
        EDIT_SECURITY_QUESTION = SERVER_BASE + "/editSecurity.php";

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ProtocolInteractive getInstance() {
        if (instance == null) {
            instance = new ProtocolInteractive();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null silences every callback.
     */
    public static void initProtocolListener(IProtocolInteractive listener) {
        protocolListener = listener;
    }

    /**
     * Stored only; login(bean, context) also overwrites it, and login(String) forwards whatever
     * value was last stored.
     */
    public void setContext(Context context){
        this.context=context;
    }

    /**
     * Fills a LoginBean with fixed account values plus the configured push token, then delegates
     * to login(bean, context). The session token is a fixed prefix with the argument appended, so
     * random "42" gives stoken "1000000000242".
     */
    public int login(String random){
        BeanCollections.LoginBean bean=new BeanCollections.LoginBean();
        bean.plang="1";
        bean.ua="10000000001";
        bean.up="123456";
        bean.token=appInstance.getPushToken();
        bean.ptype="3";
        bean.stoken="10000000002"+random;
        bean.ugps="39.123001,116.000312";
        bean.flag="1";

        return login(bean,context);
    }

    /**
     * Builds a RegisterBean from fixed values and the configured push token and sends it through
     * register(bean).
     */
    public int register(){
        BeanCollections.RegisterBean bean=new BeanCollections.RegisterBean();
        bean.plang="1";
        bean.ua="10000000002";
        bean.up="123456";
        bean.token=appInstance.getPushToken();
        bean.ptype="3";
        return register(bean);
    }
    /**
     * Unlike most requests here it has no try/catch: any failure while encoding, posting, decoding
     * or reading "re" is thrown to the caller instead of being turned into -1.
     */
    public int register(BeanCollections.RegisterBean bean) {
        Gson gson=new Gson();
        String json=gson.toJson(bean);

        String baseResult= ProtocolUtil.encoderJson(json);
        String result=ProtocolUtil.postOkHttp(REGISTER_URL, baseResult);
        String decoderResult= ProtocolUtil.decoderJson(result);
        LogUtil.d("ProtocolInteractive","decoder result = "+decoderResult);

        JsonParser parser=new JsonParser();
        JsonObject jsonObj=parser.parse(decoderResult).getAsJsonObject();
        int re=jsonObj.get("re").getAsInt();
        return re;
    }

    /**
     * Uses the explicit-key overloads of encoderJson and decoderJson and posts to the separately
     * configured version URL. The decoded reply goes unparsed to callback.onResult, and with no
     * try/catch any failure is thrown to the caller, so the callback is not called.
     */
    public void checkVersion(CheckVersionBean bean, UpDateApkPresenter.CheckResultCallBack callback){
        String RC4_KEY="RC4_KEY_PLACEHOLDER";
        Gson gson=new Gson();
        String json=gson.toJson(bean);
        System.out.println("check version json = "+json);
        String baseResult= ProtocolUtil.encoderJson(json, RC4_KEY);
        String result=ProtocolUtil.postOkHttp(CHECK_VERSION_URL, baseResult);
        String decoderResult= ProtocolUtil.decoderJson(result, RC4_KEY);
        System.out.println("check version result = "+decoderResult);
        // The callback receives the whole decoded string; checking the result code is left to it.
        callback.onResult(decoderResult);
    }

    /**
     * Returns the server's "re" value, or -1 if any step throws. Both lists are parsed before "re"
     * is read, but they reach the listener and GlnkClient only when re is 1 or 5. Because
     * JsonObject.get returns null for an absent key, a reply without "clist", "dlist" or "re" ends
     * in an exception and -1.
     */
    public int login(LoginBean bean,Context context) {
        int re;
        try{
            this.setContext(context);

            ArrayList<FavoriteDeviceBean> favoriteList=new ArrayList<FavoriteDeviceBean>();
            ArrayList<DeviceBean> deviceList=new ArrayList<DeviceBean>();

            Gson gson=new Gson();
            String json=gson.toJson(bean);
            String baseResult = ProtocolUtil.encoderJson(json);

            String result=ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);

            String decoderResult=ProtocolUtil.decoderJson(result);
            LogUtil.e(TAG, "login response = " + decoderResult);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj=parser.parse(decoderResult).getAsJsonObject();

            // Anything other than a JSON array under "clist", such as JSON null, leaves the
            // favourite list empty instead of failing.
            if(jsonObj.get("clist").isJsonArray()){
                JsonArray jsonArray=jsonObj.get("clist").getAsJsonArray();
                if(jsonArray!=null){
                    // Each element is mapped onto FavoriteDeviceBean by Gson's field names.
                    for (JsonElement element : jsonArray) {
                        //element为所取到的对象
                        FavoriteDeviceBean favorBean=gson.fromJson(element, FavoriteDeviceBean.class);
                        favoriteList.add(favorBean);
                        System.out.println("favor desc = "+favorBean.description);

                    }
                }

            }

            // Registered on every login attempt, before the result code is known, so GlnkClient
            // status and push-server events reach onChanged and onPushSvrInfo even when the login
            // is refused.
            GlnkClient.getInstance().setOnDeviceStatusChangedListener(this);

            // Same rule as "clist": a non-array value yields an empty device list.
            if(jsonObj.get("dlist").isJsonArray()){
                JsonArray jsonArray=jsonObj.get("dlist").getAsJsonArray();
                if(jsonArray!=null){
                    for (JsonElement element : jsonArray) {
                        //element为所取到的对象
                        DeviceBean devBean=gson.fromJson(element, DeviceBean.class);
                        deviceList.add(devBean);
                    }
                }
            }

            re=jsonObj.get("re").getAsInt();
            LogUtil.e(TAG, "login re = "+re);
            // Result codes 1 and 5 are handled the same way; any other code returns without
            // notifying the listener or adding GIDs.
            if(re==1||re==5){
                // The device list is delivered before the favourite list.
                if(protocolListener!=null){
                    protocolListener.onGetDeviceList(deviceList);
                    protocolListener.onGetFavoriteList(favoriteList);
                }
                // Each device number is handed to GlnkClient so a connection can be prepared
                // before the user opens the device; this runs even when no listener is set.
                for (DeviceBean devBean : deviceList){
                    GlnkClient.getInstance().addGID(devBean.devno);
                    Log.e("addGID", "预连接，dev name = " + devBean.devname);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * GlnkClient callback that is forwarded unchanged to the listener when one is set.
     */
    @Override
    public void onPushSvrInfo(String gid, String sPushSvrIp, int nPushSvrPort) {
        if (protocolListener != null) {
            protocolListener.onGetPushSeverInfo(gid, sPushSvrIp, nPushSvrPort);
        }
    }

    /**
     * Forwards each GlnkClient status change for a GID straight to the listener; the status value
     * is not interpreted here.
     */
    @Override
    public void onChanged(String gid, int status) {
        Log.i("", "预连接，gid:" + gid + ",status:" + status);
        if (protocolListener != null)
            protocolListener.onDeviceStatusChange(gid, status);
    }

    /**
     * Reads a fixed file on external storage into one byte array sized from the channel, then
     * decodes it with the platform default charset. On a missing file or an I/O error it returns
     * an empty string, since the builder is never appended to.
     */
    String readFromFile() {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/sdcard/loginres.json");
            int len = (int) fis.getChannel().size();
            byte[] data = new byte[len];
            fis.read(data, 0, len);
            fis.close();
            return new String(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns "re", or -1 on any exception. On 1 it builds a DeviceBean from the server-assigned
     * "devid" and "comid" plus the request fields, passes it to the listener and registers the
     * device number with GlnkClient.
     */
    public int addDevice(AddDeviceBean bean) {
        int re;
        try{
            DeviceBean deviceBean=new DeviceBean();

            Gson gson=new Gson();
            String json=gson.toJson(bean);
            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(ADD_DEV_URL, baseResult);

            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj=parser.parse(decoderResult).getAsJsonObject();

            re=jsonObj.get("re").getAsInt();
            if(re==1){
                // Read only on success; a success reply missing either key throws and the method
                // returns -1 even though the server reported 1, and the listener is not called.
                String devid=jsonObj.get("devid").getAsString();
                String comid=jsonObj.get("comid").getAsString();
                deviceBean.comid=comid;
                deviceBean.did=devid;
                // Request and device fields are named differently: dchanums becomes chanums, dname
                // devname, dev devno, duser devuser and dpwd devpwd.
                deviceBean.chanums=bean.dchanums;
                deviceBean.devname=bean.dname;
                deviceBean.devno=bean.dev;
                deviceBean.devuser=bean.duser;
                deviceBean.devpwd=bean.dpwd;
                deviceBean.gidtype=bean.gidtype;
                deviceBean.pushflag=bean.pushflag;
                if(protocolListener!=null){
                    protocolListener.onAddDeviceSucceed(deviceBean);
                }
                LogUtil.v("add_device","预连接，Gid = "+bean.dev);
                // Registered with GlnkClient after the listener has been told, so the new device
                // can be pre-connected like those returned by login.
                GlnkClient.getInstance().addGID(bean.dev);
            }

        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Returns "re", or -1 on any exception. On 1 it rebuilds a DeviceBean from the request, not
     * from the reply, and passes it to the listener; comid is not set on that bean and GlnkClient
     * is not called.
     */
    public int editDevice(EditDeviceBean bean) {
        int re;
        try{
            Gson gson=new Gson();
            String json=gson.toJson(bean);
            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(EDIT_DEV_URL, baseResult);

            String decoderResult= ProtocolUtil.decoderJson(result);
            LogUtil.v(TAG, "decoderResult=" + decoderResult);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
            if(re==1){
                DeviceBean device=new DeviceBean();
                device.chaname=bean.chaname;
                device.chanums=bean.dchanums;
                device.devname=bean.dname;
                device.devno=bean.dev;
                device.devuser=bean.duser;
                device.devpwd=bean.dpwd;
                device.did=bean.did;
                device.gidtype=bean.gidtype;
                device.pushflag=bean.pushflag;
                device.status=bean.status;
                if(protocolListener!=null){
                    protocolListener.onEditDeviceSucceed(device);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * The devid argument is sent under the key "devno", and the same value is what
     * onDeleteDeviceSucceed receives. Exceptions are turned into -1 without being printed.
     */
    public int delDevice(String ua, String devid) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devno", devid);
            String json=jsonObject.toString();
            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(DEL_DEV_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
            if(re==1&&protocolListener!=null){
                protocolListener.onDeleteDeviceSucceed(devid);
            }
        }catch(Exception e){
            re=-1;
        }
        return re;
    }

    /**
     * Requests the public list with a fixed "tid" of "9999". Returns "re", or -1 on any failure,
     * which is not printed.
     */
    public int getGlobalShow() {
        int re;
        try{
            Gson gson=new Gson();
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("tid", "9999");
            String json=jsonObject.toString();
            System.out.println("input json = "+json);
            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(GLOBAL_SHOW_URL, baseResult);

            String decoderResult= ProtocolUtil.decoderJson(result);
            LogUtil.v(TAG, decoderResult);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj=parser.parse(decoderResult).getAsJsonObject();
            re=jsonObj.get("re").getAsInt();
            // On success the reply must carry a "vlist" array; a missing or non-array value
            // throws, the listener is not called and -1 is returned.
            if(re==1){
                JsonArray jsonArray=jsonObj.get("vlist").getAsJsonArray();
                Iterator<JsonElement> it = jsonArray.iterator();
                ArrayList<GlobalShowBean> showList=new ArrayList<GlobalShowBean>();
                // Each element is converted to GlobalShowBean by Gson, and the full list goes to
                // the listener in a single call after the loop.
                while(it.hasNext()){
                    JsonElement e =  it.next();
                    GlobalShowBean bean=gson.fromJson(e, GlobalShowBean.class);
                    showList.add(bean);
                    LogUtil.v(TAG, "bean.devname=" + bean.devname + " gid=" + bean.devno + " imageurl = " + bean.imgurl + " ");
                }
                if(protocolListener!=null){
                    protocolListener.onGetGlobalShowList(showList);
                }
            }
        }catch(Exception e){
            re=-1;
        }
        return re;
    }

    /**
     * Sends the current password with the new question and answer; only the result code comes
     * back, and no listener is told.
     */
    public int editSecurityQuestion(String ua,String up,String securityQu,String securityAn) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("up", up);
            jsonObject.addProperty("securityQu", securityQu);
            jsonObject.addProperty("securityAn", securityAn);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(EDIT_SECURITY_QUESTION, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Sends the old password as "userpwd0" and the new one as "userpwd"; the result is only the
     * code, or -1 on failure.
     */
    public int editAccount(String ua, String userpwd0, String userpwd) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("userpwd0", userpwd0);
            jsonObject.addProperty("userpwd", userpwd);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(EDIT_USER_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Uses ProtocolUtil.post rather than postOkHttp; only the result code is returned.
     */
    public int fetchPwdByEmail(String userid) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.post(GET_PWD_FROM_EMAIL_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * The recovered password is appended to the caller's builder, which works as an out-parameter.
     * "up" is read whatever "re" is, so a reply without it throws and the method returns -1 even
     * after reading a code.
     */
    public int fetchPwdByPhone(String userid,StringBuilder password) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.post(GET_PWD_FROM_PHONE_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult).getAsJsonObject();
            re = jsonObj.get("re").getAsInt();
            String pwd=jsonObj.get("up").getAsString();
            password.append(pwd);
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Asks for the stored security question and appends it to the caller's builder only when re is
     * 1. It must be present at info.securityQu, or the method returns -1.
     */
    public int fetchPwdByQuestion(String userid,StringBuilder question) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.post(GET_SECURITY_QUESTION, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            LogUtil.v(TAG, "decoderResult="+decoderResult);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult).getAsJsonObject();
            re = jsonObj.get("re").getAsInt();
            LogUtil.v(TAG, "re"+re);
            if(re==1) {
                JsonObject jsonObject0 = jsonObj.get("info").getAsJsonObject();
                String squ=jsonObject0.get("securityQu").getAsString();
                LogUtil.v(TAG, "question"+squ);
                question.append(squ);
            }
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Sends the answer and appends the returned "up" to the caller's builder; as in
     * fetchPwdByPhone, "up" is read before "re" is checked, so a reply without it yields -1.
     */
    public int fetchAnswerByQuestion(String userid,String answer, StringBuilder password) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", userid);
            jsonObject.addProperty("securityAn", answer);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.post(GET_SECURITY_QUESTION_ANSWER, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult).getAsJsonObject();
            re = jsonObj.get("re").getAsInt();
            String pwd=jsonObj.get("up").getAsString();
            password.append(pwd);
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Sends a single favourite whose bean field rid goes out as "devid" and devno as "dev". No
     * listener is called; the caller gets only the code.
     */
    public int favoriteDevice(String ua, FavoriteDeviceBean bean) {
        int re;
        try{
            JsonObject clist = new JsonObject();
            clist.addProperty("devid",bean.rid);
            clist.addProperty("dev",bean.devno);
            clist.addProperty("dtype",bean.dtype);
            clist.addProperty("cname",bean.cname);
            clist.addProperty("chaname",bean.chaname);
            String clistString=clist.toString();

            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            // The wrapped object is added as a string property, so "clist" travels as a quoted
            // string holding the array text, with its inner quotes escaped, not as a nested JSON
            // array as "dlist" does in alarmSetting.
            jsonObject.addProperty("clist","["+clistString+"]");
            String json=jsonObject.toString();
            LogUtil.v(TAG, "favoriteString="+json);

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(ADD_FAVORITE_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            LogUtil.v(TAG, "decoderResult="+decoderResult);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            LogUtil.v(TAG, "err="+e.getMessage());
            re=-1;
        }
        return re;
    }

    /**
     * Identifies the favourite by the same rid, devno and dtype values that favoriteDevice sends,
     * but sends no names.
     */
    public int cancelFavorite(String ua, FavoriteDeviceBean bean) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devid", bean.rid);
            jsonObject.addProperty("dev",bean.devno);
            jsonObject.addProperty("dtype",bean.dtype);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(DEL_FAVORITE_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * The listener's onExit runs before the request is built and sent, so local cleanup happens
     * even if the request then fails and -1 is returned.
     */
    public int exit(String ua) {
        LogUtil.v(TAG, "on exit ua="+ua);
        int re;
        try{
            if (protocolListener != null) {
                LogUtil.v(TAG, "清除已存在的push地址");
                protocolListener.onExit();
            }
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", ua);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(EXIT_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re=-1;
        }
        return re;
    }

    /**
     * Posts only the given token to the cancel endpoint and returns the code, or -1 on any
     * failure.
     */
    public int cancelOldInfo(String token) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("token", token);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(CANCEL_AFTER_FIRST_LOGIN_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re = -1;
        }
        return re;
    }

    /**
     * Sends the account together with the session token that login sent as "stoken"; the answer is
     * only the code.
     */
    public int isUserOnline(String ua, String stoken) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("stoken", stoken);
            jsonObject.addProperty("ua", ua);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result=ProtocolUtil.postOkHttp(CHECK_USER_ONLINE_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            re = jsonEl.getAsJsonObject().get("re").getAsInt();
        }catch(Exception e){
            e.printStackTrace();
            re = -1;
        }
        return re;
    }

    /**
     * Uses ProtocolUtil.postInThread for the request. A reply that is not a JSON object gives -1
     * without touching the builder; otherwise the "code" value is appended to it.
     */
    public int getValidateCode(String email, String lang, StringBuilder result) {
        int re;
        try{
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua", email);
            jsonObject.addProperty("plang", lang);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result0=ProtocolUtil.postInThread(GET_VALIDATE_CODE_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result0);
            LogUtil.v(TAG, "email result  = "+decoderResult);
            JsonParser parser=new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            if(jsonEl.isJsonObject()){
                JsonObject jsonObj = jsonEl.getAsJsonObject();
                // "code" is read whatever the value of "re", so a reply object without it throws
                // and returns -1.
                re = jsonObj.get("re").getAsInt();
                String code=jsonObj.get("code").getAsString();
                result.append(code);
                LogUtil.v(TAG, "email getvalidcode  = "+result.toString());
            }else{
                re = -1;
            }


        }catch(Exception e){
            LogUtil.v(TAG, "getvalidcode err = "+e.getMessage());
            re = -1;
        }
        return re;
    }

    /**
     * Sends the account, the "pem" value and one entry per device in "dlist"; each device's
     * pushflag goes out under the key "flag". An empty list sends an empty array, and a null list
     * throws and returns -1.
     */
    public int alarmSetting(String ua, String pem,ArrayList<DeviceBean> deviceBeanList){
        int re;
        try {
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("ua",ua);
            jsonObject.addProperty("pem",pem);

            JsonArray jsonArray=new JsonArray();

            for(int i=0;i<deviceBeanList.size();i++){
                JsonObject deviceJsonObject=new JsonObject();
                deviceJsonObject.addProperty("comid", deviceBeanList.get(i).comid);
                deviceJsonObject.addProperty("devno", deviceBeanList.get(i).devno);
                deviceJsonObject.addProperty("devname", deviceBeanList.get(i).devname);
                deviceJsonObject.addProperty("flag", deviceBeanList.get(i).pushflag);
                jsonArray.add(deviceJsonObject);
            }
            LogUtil.v(TAG, "str = "+jsonArray.toString());

            JsonParser parser=new JsonParser();
            // Added as a real JsonArray, so the devices appear nested in the body and are not
            // quoted as a string.
            jsonObject.add("dlist",jsonArray);
            String json=jsonObject.toString();

            String baseResult= ProtocolUtil.encoderJson(json);
            String result0=ProtocolUtil.postOkHttp(ALARM_SETTING_URL, baseResult);
            String decoderResult= ProtocolUtil.decoderJson(result0);
            LogUtil.v(TAG, "decoderResult = "+decoderResult);
            JsonElement jsonEl = parser.parse(decoderResult);
            // A reply that parses to something other than a JSON object counts as failure and
            // returns -1.
            if(jsonEl.isJsonObject()){
                re = jsonEl.getAsJsonObject().get("re").getAsInt();
            }else{
                re = -1;
            }
        }catch(Exception e){
            e.printStackTrace();
            re = -1;
        }

        return re;
    }

    /**
     * Holds a GID together with its status code.
     */
    public static class DeviceStatus{
        public String gid;
        public int status;
        public DeviceStatus(String gid,int status){
            this.gid=gid;
            this.status=status;
        }

    }

    /**
     * Holds a push server host and port.
     */
    public static class LBSAddressQuery{
        public String pushSever;
        public int pushPort;
        public LBSAddressQuery(String sever,int port){
            this.pushSever=sever;
            this.pushPort=port;
        }
    }

}
