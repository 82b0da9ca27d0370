/*
 * Static helpers that read and write owner-scoped key/value configuration through the
 * CommonConfigImpl singleton, which is always bound to the application context in
 * MaiCheApplication.mApp. The generic methods take an explicit owner id and type. The "current
 * user" variants read the owner id from the "UserId" preference and fix the type to
 * CommonConfigType.User. Every write builds or changes a CommonConfigBean and returns whatever
 * saveConfig reports.
 */
package com.mivanix.maiche.utils;

import android.text.TextUtils;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.impl.CommonConfigImpl;

/**
 * 通用配置工具类
 */
public class CommonConfigUtils {
    /**
     * 获取配置属性
     * @param ownerId 所有者id
     * @param ownerType 所有者类型
     * @param configKey 配置属性key
     * @return
     */
    public static CommonConfigBean getConfig(String ownerId,CommonConfigType ownerType,String configKey){
        // Passes the three lookup fields straight through; the result is whatever the
        // implementation finds for that owner and key, unchanged.
        CommonConfigBean userConfig=
                CommonConfigImpl.getInstance(MaiCheApplication.mApp)
                        .getConfig(ownerId, ownerType, configKey);
        return userConfig;
    }

    /**
     * 创建配置属性
     * @param ownerId 所有者id
     * @param ownerType 所有者类型
     * @param configKey 配置属性key
     * @param configValue 配置属性值
     */
    public static boolean createConfig(String ownerId,CommonConfigType ownerType,String configKey,String configValue){
        // Each call builds a new bean from the four arguments, so the caller needs no existing
        // instance; the boolean is saveConfig's own result.
        CommonConfigBean userConfig=new CommonConfigBean();
        userConfig.setOwnerId(ownerId);
        userConfig.setOwnerType(ownerType);
        userConfig.setConfigKey(configKey);
        userConfig.setConfigValue(configValue);
        return CommonConfigImpl.getInstance(MaiCheApplication.mApp).saveConfig(userConfig);
    }

    /**
     * 修改配置属性值
     * @param userConfig
     * @param configValue
     * @return
     */
    public static boolean updateConfig(CommonConfigBean userConfig,String configValue){
        // A null bean returns false before any storage call, so callers can pass a failed lookup
        // straight in.
        if(userConfig==null){
            return false;
        }
        // Changes the caller's bean in place before saving, so the caller's reference holds the
        // new value even if the save reports false.
        userConfig.setConfigValue(configValue);
        return CommonConfigImpl.getInstance(MaiCheApplication.mApp).saveConfig(userConfig);
    }

    /**
     * 获取当前登录用户配置属性
     * @param configKey 配置属性key
     * @return
     */
    public static CommonConfigBean getCurrentUserConfig(String configKey){
        // A missing or empty user id returns null without querying storage, the same result a
        // caller sees for an absent key.
        String userId= PreferenceTool.get("UserId");
        if(!TextUtils.isEmpty(userId)){
            CommonConfigBean userConfig=
                    CommonConfigImpl.getInstance(MaiCheApplication.mApp)
                            .getConfig(userId, CommonConfigType.User, configKey);
            return userConfig;
        }
        return null;
    }

    /**
     * 创建当前登录用户配置属性
     * @param configKey 配置属性key
     * @param configValue 配置属性值
     */
    public static boolean createCurrentUserConfig(String configKey,String configValue){
        // Without a stored user id nothing is written and false is returned, so callers cannot
        // tell this case from a failed save.
        String userId= PreferenceTool.get("UserId");
        if(!TextUtils.isEmpty(userId)){
            CommonConfigBean userConfig=new CommonConfigBean();
            userConfig.setOwnerId(userId);
            userConfig.setOwnerType(CommonConfigType.User);
            userConfig.setConfigKey(configKey);
            userConfig.setConfigValue(configValue);
            return CommonConfigImpl.getInstance(MaiCheApplication.mApp).saveConfig(userConfig);
        }
        return false;
    }
}
