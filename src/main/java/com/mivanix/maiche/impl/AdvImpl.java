/*
 * Singleton over an AdvDao table of ads. saveAdvBeans replaces the stored set with a pushed list
 * inside one transaction, getMainAdv picks the ad that may be shown now from each ad's repeat rule
 * and last-shown time, and updateAdvBeanShowTime stores the show time that the next getMainAdv
 * check reads. compareWithNow is the shared eligibility test.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.dao.AdvDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AdvImpl {
	private AdvDao dao;
	private static AdvImpl m_Instance;

	/**
	 * Only the first call's context is used, with the application context preferred; later context
	 * arguments are ignored.
	 */
	public static AdvImpl getInstance(Context context) {
		if (m_Instance == null) {
			synchronized(AdvImpl.class) {
				if (m_Instance == null) {
					m_Instance = new AdvImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
				}
			}
		}
		
		return m_Instance;
	}
	
	private AdvImpl(Context context)
	{
		dao = new AdvDao(context);
	}
	
	/**
	 * 获取主界面广告对象
	 * @param nowtime 当前时间
	 * @return AdvBean 
	 */
	public AdvBean getMainAdv(final long nowtime)
	{
		String sql = "Select * from "+dao.getTableName();
		AdvBean bean = null;
		List<AdvBean> list = dao.getList(sql, null);
		if(list!=null&&list.size()> 0){
			// Eligible ads sort first; ties sort by Id descending as strings, so "3" comes before
			// "12".
			Collections.sort(list, new Comparator<AdvBean>() {
				@Override
				public int compare(AdvBean lhs, AdvBean rhs) {
					boolean bl = compareWithNow(lhs.getRepeat(), lhs.getLastShowTime(), nowtime);
					boolean br = compareWithNow(rhs.getRepeat(), rhs.getLastShowTime(), nowtime);
					if (bl && !br) {
						return -1;
					} else if (!bl && br) {
						return 1;
					} else {
						return rhs.getId().compareTo(lhs.getId());
					}
				}
			});
			// After the sort, if the first ad is not eligible then no ad is, so null is returned.
			bean = list.get(0);
			//如果需要显示Adv是第一条，如果不是那么跟没有比返回一致
			if (!compareWithNow(bean.getRepeat(), bean.getLastShowTime(), nowtime)) {
				bean = null;
			}
		}
		return bean;
	}
	
	/**
	 * rep is a count followed by a unit letter (Y, M, D, H or m) and lastTime is a millisecond
	 * timestamp string. Adds the count to the last show time and compares both times cut to that
	 * unit's precision, so with "1D", a show at 23:50 and now at 00:10 the next day are both
	 * formatted as that next day and compare equal, returning true.
	 */
	private boolean compareWithNow(String rep, String lastTime, long now)
	{
		// An empty or one-character rule means no restriction, so the ad is always eligible.
		if (TextUtils.isEmpty(rep) || rep.length() < 2) {
			return true;
		}
		
		String dw = rep.substring(rep.length() - 1, rep.length());
		int count = Integer.parseInt(rep.substring(0, rep.length() - 1));
		long lt = Long.parseLong(lastTime);
		Date dlt = new Date(lt);
		Date dnow = new Date(now); 
		// Both stay "0" for an unknown unit letter, which makes the test 0 <= 0 and returns true.
		String strDlt = "0";
		String strNow = "0";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dlt);
		if (dw.equals("Y")) {
			//年
			calendar.add(Calendar.YEAR, count);
			dlt = calendar.getTime();
			strDlt = new SimpleDateFormat("yyyy").format(dlt);
			strNow = new SimpleDateFormat("yyyy").format(dnow);
		} else if (dw.equals("M")) {
			calendar.add(Calendar.MONTH, count);
			dlt = calendar.getTime();
			//月
			strDlt = new SimpleDateFormat("yyyyMM").format(dlt);
			strNow = new SimpleDateFormat("yyyyMM").format(dnow);
		} else if (dw.equals("D")) {
			calendar.add(Calendar.DATE, count);
			dlt = calendar.getTime();
			//天
			strDlt = new SimpleDateFormat("yyyyMMdd").format(dlt);
			strNow = new SimpleDateFormat("yyyyMMdd").format(dnow);
		} else if (dw.equals("H")) {
			calendar.add(Calendar.HOUR, count);
			dlt = calendar.getTime();
			//小时
			strDlt = new SimpleDateFormat("yyyyMMddHH").format(dlt);
			strNow = new SimpleDateFormat("yyyyMMddHH").format(dnow);
		} else if (dw.equals("m")) {
			calendar.add(Calendar.MINUTE, count);
			dlt = calendar.getTime();
			//分钟
			strDlt = new SimpleDateFormat("yyyyMMddHHmm").format(dlt);
			strNow = new SimpleDateFormat("yyyyMMddHHmm").format(dnow);
		}
		
		long nowF = Long.parseLong(strNow);
		long dltF = Long.parseLong(strDlt);
		return dltF <= nowF;
	}
	
	/**
	 * 保存广告信息
	 * @param list  广播下来的广告记录
	 * @return boolean 是否保存成功
	 */
	public boolean saveAdvBeans(List<AdvBean> list)
	{
		// Deletes stored ads whose Id is absent from the pushed list, then inserts or updates each
		// pushed ad; any exception, including a null list, skips setTransactionSuccessful so the
		// transaction is rolled back and false is returned.
		boolean result = false;
		dao.beginTransaction();
		try
		{
			//查询本地所有保存的AdvBean
			String sql = "Select * from "+dao.getTableName();
			List<AdvBean> dbList =dao.getList(sql, null);
			if(dbList!=null){
				//判断如果本次推送的列表中不存在上次缓存保存的数据，那么需要删掉上次保存
				for(AdvBean advBean:dbList){
					String id =advBean.getId();
					boolean isExt=false;
					for(int i=0;i<list.size();i++){
						if(list.get(i).getId().equals(id)){
							isExt=true;
							break;
						}
					}
					if(!isExt){
						dao.delete("Id = ?", new String[]{id});
					}
				}
			}
			
			
			//保存本次数据
			for(AdvBean advBean:list){
				dao.insertOrModify(advBean, "Id = ?", new String[]{advBean.getId()});
			}
			
			dao.setTransactionSuccessful();
			result=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dao.endTransaction();
		}

		return result;
	}
	
	/**
	 * 获取广告对象
	 * @param advId  广告Id
	 * @return Adv对象实体 
	 */
	public AdvBean getAdvById(String advId) {
		String sql = "select * from " + dao.getTableName() + " where id =?";
		return dao.get(sql, new String[] { advId });
	}
	
    /**
     * 更新广告对象
     * @param advId  广告Id
     * @param serverTime 服务器时间
     * @return boolean  是否修改成功
     */
	public boolean updateAdvBeanShowTime(String advId,long serverTime) {
		// Returns false when no ad has this id; the time is stored as a millisecond string, the
		// form compareWithNow parses.
		boolean result = false;
		AdvBean o = getAdvById(advId);
		if (o != null) {
			o.setLastShowTime(String.valueOf(serverTime));
			result = dao.modify(o, "id = ?", new String[] { advId });
		}
		return result;
	}
}
