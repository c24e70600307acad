/*
 * Keeps an in-memory key/value store plus a user map, where some entries are isolated per user by
 * prefixing the key with the selected user's id and "_". Global entries go through
 * addCache/getCache, and addCache appends to an existing list instead of replacing it. The
 * function, option and price role lists live under user-scoped keys, and the refresh methods
 * update a matching cached role in place or append a new one. Every user-scoped method
 * dereferences selectUser, so it must be set first or a NullPointerException follows.
 */
package com.zalvodex.app.core.util;

import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 缓存工具类
 * 部分缓存会根据当前操作用户进行隔离，所有需要缓存选择的用户
 */
@Data
public class MyCacheUtil {

    /**
     * User whose id prefixes every user-scoped key; changing it switches which user's role lists
     * the getters and refresh methods see.
     */
    private User selectUser;

    /**
     * Filled only by addUser; the class itself never reads it beyond the Lombok-generated
     * accessors.
     */
    private Map<String,User> userMap = new HashMap<>();

    /**
     * Single store for both kinds of entry, so a user-scoped entry is just the key
     * "<userId>_<key>" and could be reached through getCache with that full key.
     */
    private Map<String,Object> map     = new HashMap<>();


    /**
     * 添加缓存
     * @param key
     * @param content
     * @param <T>
     */
    public <T> void addCache(String key,T content){

        if(!map.containsKey(key)){
            map.put(key,content);
        }
        else{
            // Merge rule: when both the cached and the new value are lists the new items are
            // appended to the cached list in place, e.g. [a] plus [b] gives [a, b]; any other
            // combination replaces the value.
            Object cache = getCache(key);
            if(cache instanceof List && content instanceof List){
                ((List) cache).addAll((List) content);
                map.put(key,cache);
            }
            else{
                map.put(key,content);
            }
        }
    }

    /**
     * 获取缓存
     * @param key
     * @param <T>
     * @return
     */
    public  <T> T getCache(String key){
        if(map.containsKey(key)) {
            return (T) map.get(key);
        }
        return null;
    }

    /**
     * 将缓存添加到用户隔离模式，
     * 同一个key在不同的用户中是互相隔离的
     * @param key
     * @param content
     * @param <T>
     */
    public  <T> void addUserCache(String key,T content){
        // Unlike addCache, this always overwrites and never merges lists.
        map.put(this.selectUser.getUserId()+"_"+key,content);
    }

    /**
     * 获取用户隔离的缓存，
     * 同一个key在不同的用户中是互相隔离的
     * @param key
     * @return
     */
    public  <T> T getUserCache(String key){
        if(map.containsKey(this.selectUser.getUserId()+"_"+key)) {
            return (T) map.get(this.selectUser.getUserId()+"_"+key);
        }
        return null;
    }


    public void addUser(String key,User user){
        userMap.put(key,user);
    }

    /**
     * 获取功能角色列表
     * @param funId
     * @return
     */
    public List<FunTypeRole> getFunRole(Long funId){
        // Returns null when no function list is cached or it is empty; otherwise a new list,
        // possibly empty, holding the same role objects whose funId equals funId, so edits to them
        // change the cached roles.
        List<FunTypeRole> funList = getFunList();
        if (funList!=null && funList.size()>0){
            List<FunTypeRole> list = new ArrayList<>();
            for (FunTypeRole role : funList) {
                if (role.getFunId().equals(funId)) {
                    list.add(role);
                }
            }
            return list;
        }
    return null;
    }

    public void refreshFun(FunTypeRole newRole){
        // A null result (no cached list or an empty one) makes this a no-op, so a first role can
        // never be added this way.
        List<FunTypeRole> funRole = getFunRole(newRole.getFunId());
        if (funRole!=null) {
            boolean had = false;
            for (FunTypeRole role : funRole) {
                if (role.getRoleCode().equals(newRole.getRoleCode())) {
                    had = true;
                    role.setValue(newRole.isValue());
                    break;
                }

            }
            if (!had) {
                // Appends to the cached list itself, not to the filtered copy from getFunRole, so
                // the new role persists.
                getFunList().add(newRole);
            }
        }
    }

    public void refreshOption(OptionRole newRole){
        // Matches on optionCode; unlike refreshFun an empty cached list still accepts the new
        // role, while an absent list skips it.
        List<OptionRole> optionRole = getUserCache("OptionRole");
        if (optionRole!=null) {
            boolean had = false;
            for (OptionRole role : optionRole) {
                if (role.getOptionCode().equals(newRole.getOptionCode())) {
                    had = true;
                    role.setValue(newRole.isValue());
                    break;
                }

            }
            if (!had) {
                optionRole.add(newRole);
            }
        }
    }

    public void refreshPrice(PriceRole newRole){
        // Same in-place update or append as refreshOption, matched by priceName.
        List<PriceRole> prieRole = getUserCache("PriceRole");
        if (prieRole!=null) {
            boolean had = false;
            for (PriceRole role : prieRole) {
                if (role.getPriceName().equals(newRole.getPriceName())) {
                    had = true;
                    role.setValue(newRole.isValue());
                    break;
                }

            }
            if (!had) {
                prieRole.add(newRole);
            }
        }
    }




    public List<FunTypeRole> getFunList(){
        return getUserCache("FunTypeRole");
    }


    public List<OptionRole> getOptionRole(){
        return getUserCache("OptionRole");
    }

    public List<PriceRole> getPriceRole(){
        return getUserCache("PriceRole");
    }
}
