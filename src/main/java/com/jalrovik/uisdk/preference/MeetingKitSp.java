/*
 * Keeps a list of permission strings in a private SharedPreferences file as a single JSON string.
 * The setter serializes the whole list and writes it with apply(), replacing the previous value;
 * the getter parses that string back into a List<String>.
 */
package com.jalrovik.uisdk.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeetingKitSp {

  private final String name = "MeetingKitSp";


  private SharedPreferences preferences;

  public MeetingKitSp(Context context) {
    preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * The list is saved whole under this one key, so each save overwrites the earlier list rather
   * than adding to it.
   */
  private final String KEY_HAS_REQUEST_PERMISSION_LIST="key_has_request_permission_list";

  /**
   * 保存已经请求权限
   *
   * @param listStr
   */
  public void setRequestPermissionList(List<String> listStr) {
    preferences.edit().putString(KEY_HAS_REQUEST_PERMISSION_LIST, JsonUtil.toJson(listStr)).apply();
  }
  /**
   * 获取已经请求权限
   */
  public List<String> getRequestListPermission(){
    String listPermission = preferences.getString(KEY_HAS_REQUEST_PERMISSION_LIST,null);
    List<String> list = null;
    // Any exception thrown while parsing is swallowed, and the method then returns null instead of
    // a list.
    try{
      list = JsonUtil.toObject(listPermission, new TypeToken<List<String>>() {}.getType());
    }catch (Exception e){

    }
    return list;
  }

}
