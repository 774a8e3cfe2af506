/*
 * Persists user, device and app settings as single key-value entries in the private
 * SharedPreferences file "bolebao". Every setter fetches that file, writes one key through an
 * Editor and commits it synchronously. Every getter reads the key back with a fixed default, so a
 * key never written yields null, "", 0, 1, 3 or false depending on the method. The only state held
 * is the Context used to reach the file, and all instances share the same underlying file and
 * keys.
 */
package com.pelralia.bolebao.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.pelralia.bolebao.utils.TestUtils;

public class PreferenceStorage {

    private static final String TAG = PreferenceStorage.class.getSimpleName();
    /**
     * Used only to open the preferences file on each call, so it must be non-null before any
     * setter or getter runs.
     */
    private Context context;

    public PreferenceStorage(Context context) {
        this.context = context;
    }

    /**
     * 保存Token
     *
     * @param token
     */
    public void setToken(String token) {
        // commit writes to disk before returning; its boolean result is ignored, so a failed write
        // goes unnoticed by the caller.
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * 读取Token
     *
     * @return
     */
    public String getToken() {
        // Returns null until setToken has stored a value.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * 保存用户名
     *
     * @param username
     */
    public void setUsername(String username) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * 读取用户名
     *
     * @return
     */
    public String getUsername() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("username", null);
    }

    /**
     * 保存登录密码
     *
     * @param password
     */
    public void setPassword(String password) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The stored value is what TestUtils.md5 returns for the argument, not the argument
        // itself, so getPassword hands back that result.
        String md5 = TestUtils.md5(password);
        editor.putString("password", md5);
        editor.commit();
    }

    /**
     * 读取登录密码
     *
     * @return
     */
    public String getPassword() {
        String passwordString = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("password", null);
        // Only the tag and a fixed message are logged, not the value read.
        Log.i(TAG, "getPassword");
        return passwordString;
    }
    /**
     * Stores the sncode string as given under the key "sncode"; getSncode returns null until then.
     */
    public void setsncode(String sncode){
        SharedPreferences sp = context.getSharedPreferences("bolebao",Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("sncode", sncode);
        editor.commit();
    }
    public String getSncode(){
        return context.getSharedPreferences("bolebao",Context.MODE_PRIVATE).getString("sncode",null);

    }

    /**
     * Birthday is kept as an unchecked string; no format is enforced here.
     */
    public void setBirthday(String birthday){
        SharedPreferences sp = context.getSharedPreferences("bolebao",Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("birthday", birthday);
        editor.commit();
    }
    public String getBirthday(){
        return context.getSharedPreferences("bolebao",Context.MODE_PRIVATE).getString("birthday",null);

    }
    /**
     * 读取设备名称
     *
     * @return
     */
    public String getDevicename() {
        // Null when no device name was saved, unlike the nickname getter below, which defaults to
        // "".
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("devicename", null);
    }

    /**
     * 保存设备名称
     *
     * @param devicename
     */
    public void setDevicename(String devicename) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("devicename", devicename);
        editor.commit();
    }

    /**
     * 保存用户昵称
     *
     * @param usernickname
     */
    public void setUsernickname(String usernickname) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("usernickname", usernickname);
        editor.commit();
    }

    /**
     * 读取用户昵称
     *
     * @return
     */
    public String getUsernickname() {
        // Defaults to "" rather than null, so callers can use the result without a null check.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("usernickname", "");
    }

    /**
     * 保存头像
     *
     * @param usernickname
     */
    public void setUserPhoto(String usernickname) {
        // Whatever the parameter is called, the value is written under "userphoto" and read back
        // by getUserPhoto with "" as default.
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("userphoto", usernickname);
        editor.commit();
    }

    /**
     * 读取头像
     *
     * @return
     */
    public String getUserPhoto() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("userphoto", "");
    }

    /**
     * 保存用户性别
     *
     * @param usersex
     */
    public void setUserSex(int usersex) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Only 1 and 2 are written; any other value leaves the stored entry as it was. For
        // example, setUserSex(0) after setUserSex(2) still reads back 2, and with nothing stored
        // reads back the default 1. The commit still runs with an empty edit.
        if (usersex == 1) {
            editor.putInt("usersex", 1);
        } else if (usersex == 2) {
            editor.putInt("usersex", 2);
        }
        editor.commit();
    }

    /**
     * 读取用户性别
     * 默认返回1，男
     *
     * @return
     */
    public int getUserSex() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("usersex", 1);

    }

    /**
     * Any int is stored as is, with no range check.
     */
    public void setUsercount(int usercount) {
        SharedPreferences sp = context.getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("usercount", usercount);
        editor.commit();
    }

    public int getUsercount() {
        // Defaults to 3 when no count was saved.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("usercount", 3);

    }

    /**
     * @param ssid 路由器名字
     * @param ssidPassword保存路由器密码
     */
    public void setSsidPassword(String ssid, String ssidPassword) {
        SharedPreferences sp = context
                .getSharedPreferences("bolebao", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The SSID itself is the key, in the same file as every other entry here, so an SSID
        // spelled like another key such as "token" shares that entry.
        editor.putString(ssid, ssidPassword);
        editor.commit();
    }

    /**
     * @param ssid 路由器名字
     */
    public String getssidPassword(String ssid) {
        // Null for an SSID never saved.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE)
                .getString(ssid, null);
    }

    /**
     * 保存定位地址
     */
    public void setUserAddress(String address) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("useraddress", address);
        editor.commit();
    }

    /**
     * 返回定位地址
     */
    public String getUseraddress() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("useraddress", "");

    }

    /**
     * 是否接收消息推送
     */
    public void setreceivemsg(int msg) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Stored as an int with no range check; getmsg returns 1 until this is called.
        editor.putInt("receivemsg", msg);
        editor.commit();
    }

    /**
     * 返回是否接收消息推送
     */
    public int getmsg() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("receivemsg", 1);
    }

    /**
     * Region and area are free strings, each read back with "" when unset.
     */
    public void setUserRegion(String region) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("region", region);
        editor.commit();
    }

    public String getUserregion() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("region", "");

    }

    public void setUserArea(String area) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("area", area);
        editor.commit();
    }

    public String getUserArea() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("area", "");

    }

    //保存用户所在省
    public void setUserpro(int pro) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("pro", pro);
        editor.commit();
    }

    public int getUserpro() {
        // Province, city and county are kept as separate int codes, each defaulting to 0 when
        // unset.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("pro", 0);

    }

    //保存用户所在城市
    public void setUsercity(int city) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("city", city);
        editor.commit();
    }

    public int getUsercity() {
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("city", 0);

    }

    //保存用户所在县
    public void setUserxian(int xian) {
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("xian", xian);
        editor.commit();
    }

    public int getUserxain() {
        // Reads the same "xian" key that setUserxian writes.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("xian", 0);

    }

    /**
     *保存维修页头图
     */

    public void setRepairicon1(String repairicon){
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Three separate keys, repairicon1 to repairicon3, each read back with "" as default.
        editor.putString("repairicon1", repairicon);
        editor.commit();
    }
    public String getRepairicon1(){
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("repairicon1", "");
    }

    public void setRepairicon2(String repairicon){
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("repairicon2", repairicon);
        editor.commit();
    }
    public String getRepairicon2(){
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("repairicon2", "");
    }

    public void setRepairicon3(String repairicon){
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("repairicon3", repairicon);
        editor.commit();
    }
    public String getRepairicon3(){
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getString("repairicon3", "");
    }

    /**
     * 保存用户积分
     * */
    public void setUserScore(int score){
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("score", score);
        editor.commit();
    }

    public int getUserScore(){
        // Score defaults to 0 until saved.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getInt("score",0);
    }

    /**
     * 是不是第一次进入app
     */

    public void setisfirstCome(boolean isfirstcome){
        SharedPreferences sp = context.getSharedPreferences("bolebao",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isfirstCome", isfirstcome);
        editor.commit();
    }

    public boolean getisFirstcome(){
        // Defaults to false, so this reports false until a caller stores true.
        return context.getSharedPreferences("bolebao", Context.MODE_PRIVATE).getBoolean("isfirstCome", false);
    }
}
