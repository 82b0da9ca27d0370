/*
 * Stores configuration values through CommonConfigDao, each identified by owner id, owner type and
 * config key. saveConfig replaces the row for that triple, and getConfig reads it back with the
 * same triple. Both turn the owner type into the string form of its getType value.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.dao.CommonConfigDao;

public class CommonConfigImpl {

    private static CommonConfigImpl mInstance;

    private CommonConfigDao dao;

    private CommonConfigImpl(Context mActivity) {
        dao = new CommonConfigDao(mActivity);
    }

    public static CommonConfigImpl getInstance(Context mActivity) {
        if (mInstance == null) {
            synchronized (CommonConfigImpl.class) {
                if (mInstance == null) {
                    mInstance = new CommonConfigImpl(MaiCheApplication.mApp != null ?
                            MaiCheApplication.mApp : mActivity);
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存配置
     *
     * @param bean
     * @return
     */
    public boolean saveConfig(CommonConfigBean bean) {
        boolean result = true;
        dao.beginTransaction();
        try {
            // Deleting the old row for the same triple before adding keeps one row per triple when
            // all saves go through here. If add throws, the delete is rolled back and the old
            // value survives.
            dao.delete("ownerId=? and ownerType=? and configKey=?",
                    new String[]{bean.getOwnerId(), bean.getOwnerType().getType() + "", bean
                            .getConfigKey()});
            dao.add(bean);
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("CommonConfigImpl.saveConfig", e.toString());
        } finally {
            dao.endTransaction();
        }
        return result;
    }

    /**
     * 获取DB的配置项
     *
     * @param ownerId   配置所属Id
     * @param type      配置所属类型
     * @param configKey 配置Key
     * @return
     */
    public CommonConfigBean getConfig(String ownerId, CommonConfigType type, String configKey) {
        // The owner type is matched the same way saveConfig writes it; a null type throws before
        // the query runs.
        String sql = "SELECT * FROM " + dao.getTableName() + " where ownerId=? and ownerType=? and configKey=?";
        CommonConfigBean bean =
                dao.get(sql, new String[]{ownerId, type.getType() + "", configKey});
        return bean;
    }

}
