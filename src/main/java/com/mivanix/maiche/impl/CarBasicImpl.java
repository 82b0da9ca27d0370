/*
 * Wraps a set of SQLite-backed DAOs behind one process-wide instance and offers city-scoped reads
 * and bulk replacements of car catalogue data: master brands, brands, car series, search keywords
 * and filter conditions, plus recent-history and search-history tables. It keeps two parallel
 * catalogues, the regular one and one for the dispatch-centre adviser, and their matching methods
 * write to separate tables. Most save methods begin a transaction on a DAO, delete the rows they
 * are about to replace, insert the new ones, mark the transaction successful and end a transaction
 * in finally, returning false if anything threw. Read methods build SQL text and pass bound
 * parameters to a DAO's getList or get. Lookups cascade from master brand to brand to series, each
 * step filtered by city ID.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.ChooseCarConditionBean;
import com.mivanix.maiche.bean.ChooseCarKeywordsBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.SearchHisBean;
import com.mivanix.maiche.dao.AdviserBrandDao;
import com.mivanix.maiche.dao.AdviserCarSeriesDao;
import com.mivanix.maiche.dao.AllocationAdviserMasterBrandDao;
import com.mivanix.maiche.dao.BrandDao;
import com.mivanix.maiche.dao.CalculationCarDao;
import com.mivanix.maiche.dao.CarSelectHisListDao;
import com.mivanix.maiche.dao.CarSeriesDao;
import com.mivanix.maiche.dao.ChooseCarConditionDao;
import com.mivanix.maiche.dao.ChooseCarKeywordsDao;
import com.mivanix.maiche.dao.MasterBrandDao;
import com.mivanix.maiche.dao.SearchHisDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车型相关级联关系基础类
 */
public class CarBasicImpl {
    /**
     * Created lazily by getInstance and then shared by every caller, so all of them reach the same
     * DAO objects.
     */
    private static CarBasicImpl mInstance;
    private Context mContext;
    private CarSeriesDao seriesDao;// 车系
    private MasterBrandDao masterBrandDao;// 主品牌
    private BrandDao brandDao;// 品牌
    private ChooseCarKeywordsDao mchooseCarKeywordsDao;// 搜索关键词
    private ChooseCarConditionDao mchooseCarConditionsDao;// 选车条件
    /**
     * Used only by getSelectCarHisList, which reads the merged recent-view, compare and calculator
     * rows into CarSeriesBean objects.
     */
    private CarSelectHisListDao carSelectHisListDao;// 选车列表动态更新数据
    private CalculationCarDao calculationCarDao;// 用户计算完的车型
    private SearchHisDao searchHisDao;// 搜索历史

    /**
     * The three adviser DAOs back the dispatch-centre catalogue; the adviser save and read methods
     * use them and leave the regular tables alone.
     */
    private AllocationAdviserMasterBrandDao allocationAdviserMasterBrandDao;//调度中心 顾问的主品牌
    private AdviserBrandDao adviserBrandDao;//调度中心顾问 品牌
    private AdviserCarSeriesDao adviserCarSeriesDao;//调度中心顾问 车系

    /**
     * 获得CarBasicImpl单例对象
     *
     * @param context 上下文，应用对象存在时优先使用应用对象
     * @return 单例对象
     */
    public static CarBasicImpl getInstance(Context context) {
        // The first check runs without the lock, so once the instance exists later calls skip
        // synchronisation entirely.
        if (mInstance == null) {
            synchronized (CarBasicImpl.class) {
                // The second check runs inside the lock, so two threads that both saw null do not
                // both build an instance.
                if (mInstance == null) {
                    // The application object is preferred when it exists, so the singleton holds
                    // that long-lived context rather than whatever context the first caller passed
                    // in.
                    mInstance = new CarBasicImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to build one; every DAO gets the same context.
     */
    private CarBasicImpl(Context context) {
        mContext = context;
        brandDao = new BrandDao(context);
        seriesDao = new CarSeriesDao(context);
        masterBrandDao = new MasterBrandDao(context);
        mchooseCarKeywordsDao = new ChooseCarKeywordsDao(context);
        mchooseCarConditionsDao = new ChooseCarConditionDao(context);
        carSelectHisListDao = new CarSelectHisListDao(context);
        calculationCarDao = new CalculationCarDao(context);
        searchHisDao = new SearchHisDao(context);
        allocationAdviserMasterBrandDao = new AllocationAdviserMasterBrandDao(context);
        adviserBrandDao = new AdviserBrandDao(context);
        adviserCarSeriesDao = new AdviserCarSeriesDao(context);
    }

    /**************************选车条件  选车/比较***********************************/

    /**
     * 获取所有品牌
     *
     * @param cityId 城市ID
     * @return 所有品牌
     */
    public List<MasterBean> getMasterBrandWithCity(String cityId) {
        // Returns only the rows stamped with this city ID, sorted ascending by English brand name.
        String sql = "SELECT * FROM MasterBrand where CityID = ? ORDER BY MBrandEName ";
        List<MasterBean> list = masterBrandDao.getList(sql,
                new String[]{cityId});

        return list;
    }
    /**************************调度中心 选车 ***********************************/
    /**
     * 获取调度中心顾问的所有品牌
     *
     * @param cityId 城市ID
     * @return 所有品牌
     */
    public List<MasterBean> getAllocationAdviserMasterBrandWithCity(String cityId) {
        // Same query as the regular master-brand list, but it reads the adviser master-brand
        // table.
        String sql = "SELECT * FROM AdviserMasterBrand where CityID = ? ORDER BY MBrandEName ";
        List<MasterBean> list = allocationAdviserMasterBrandDao.getList(sql,
                new String[]{cityId});

        return list;
    }

    /**
     * 获取表头热门品牌 5个
     *
     * @param cityId 城市ID
     * @return 热门品牌 5个
     */
    public List<MasterBean> getHotMasterBrandWithCity_Top5(String cityId) {
        // Ranks by HotIndex, highest first; a city with fewer than five rows returns all of them.
        String sql = "SELECT * FROM MasterBrand where CityID = ? ORDER BY HotIndex desc LIMIT 5 ";
        List<MasterBean> list = masterBrandDao.getList(sql,
                new String[]{cityId});

        return list;
    }

    /**
     * @param cityId 城市ID
     * @return 热门品牌前 10个
     * @Description 获取表头热门品牌
     */
    public List<MasterBean> getHotMasterBrandWithCity_Top10(String cityId) {
        // Same ranking as the top-five query, capped at ten rows.
        String sql = "SELECT * FROM MasterBrand where CityID = ? ORDER BY HotIndex desc LIMIT 10 ";
        List<MasterBean> list = masterBrandDao.getList(sql,
                new String[]{cityId});

        return list;
    }

    /**
     * @param datas  需要入库品牌列表
     * @param cityId 城市ID
     * @return true 品牌入库成功
     * @Description 存入品牌信息
     */
    public boolean saveMasterBrandList(MasterBean[] datas, String cityId) {
        // Stays true unless an exception is caught, so the result reports only whether the whole
        // replace ran without throwing.
        boolean flag = true;
        masterBrandDao.beginTransaction();
        try {
            // Deleting all of the city's rows first turns the save into a full replacement; on an
            // exception setTransactionSuccessful is skipped, so under the begin/success/end
            // pattern the delete is dropped along with the inserts.
            masterBrandDao.delete("CityID =? ", new String[]{cityId});
            //先删除  在插入
            for (MasterBean masterBean : datas) {
                if (masterBean != null) {
                    // Each bean is stamped with the city ID so its row matches the CityID filter
                    // used by the next delete and by the read queries.
                    masterBean.setCityID(cityId);
                    masterBrandDao.add(masterBean);
                }
            }
            masterBrandDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveBrandInfo", e.toString());
            flag = false;
        } finally {
            masterBrandDao.endTransaction();
        }
        return flag;
    }

    /**
     * 存入调度中心顾问品牌
     */
    public boolean saveAllocationAdviserMasterBrandList(MasterBean[] datas, String cityId) {
        boolean flag = true;
        allocationAdviserMasterBrandDao.beginTransaction();
        try {
            // Same delete-then-insert replacement as the regular master brands, applied to the
            // adviser table for this city.
            allocationAdviserMasterBrandDao.delete("CityID =? ", new String[]{cityId});
            //先删除  在插入
            for (MasterBean masterBean : datas) {
                if (masterBean != null) {
                    masterBean.setCityID(cityId);
                    allocationAdviserMasterBrandDao.add(masterBean);
                }
            }
            allocationAdviserMasterBrandDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveallocationAdviser", e.toString());
            flag = false;
        } finally {
            allocationAdviserMasterBrandDao.endTransaction();
        }
        return flag;
    }

    /**
     * @Description 存入品牌信息(带大品牌ID)
     */
    public boolean saveBrandInfo(BrandBean[] datas, String cityId) {
        boolean flag = true;
        // The first element must be non-null because its MasterBrandID decides which brands get
        // deleted; on failure the method returns false without touching the database.
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        brandDao.beginTransaction();
        try {
            // Only brands of the first element's master brand in this city are removed, so the
            // batch is handled as one master brand's brands. For example, a batch whose first bean
            // has master brand M1 in city C leaves M1's brands in other cities and other master
            // brands in C untouched.
            brandDao.delete("CityID =? and MasterBrandID=? ", new String[]{cityId, datas[0].getMasterBrandID()});
            for (BrandBean brandBean : datas) {
                if (brandBean != null) {
                    // The series stored under each incoming brand are removed too, so series left
                    // over from earlier data do not survive the brand refresh.
                    seriesDao.delete("CityID=? and BRANDID=?", new String[]{cityId, brandBean.getBrandID()});
                    brandBean.setCITYID(cityId);
                    brandDao.add(brandBean);
                }
            }
            brandDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveBrandInfo", e.toString());
            flag = false;
        } finally {
            brandDao.endTransaction();
        }
        return flag;

    }
    /**************************调度中心 顾问 选车***********************************/
    /**
     * 存入调度中心顾问品牌信息
     * @Description 存入品牌信息(带大品牌ID)
     */
    public boolean saveAdviserBrandInfo(BrandBean[] datas, String cityId) {
        boolean flag = true;
        // Same guard as saveBrandInfo: a null, empty or null-headed array returns false before any
        // database work.
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        adviserBrandDao.beginTransaction();
        try {
            // Mirrors saveBrandInfo on the adviser tables: the first bean's master brand selects
            // which adviser brands are removed.
            adviserBrandDao.delete("CityID =? and MasterBrandID=? ", new String[]{cityId, datas[0].getMasterBrandID()});
            for (BrandBean brandBean : datas) {
                if (brandBean != null) {
                    // Clears adviser series under each incoming brand before that brand is
                    // re-added.
                    adviserCarSeriesDao.delete("CityID=? and BRANDID=?", new String[]{cityId, brandBean.getBrandID()});
                    brandBean.setCITYID(cityId);
                    adviserBrandDao.add(brandBean);
                }
            }
            adviserBrandDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveBrandInfo", e.toString());
            flag = false;
        } finally {
            brandDao.endTransaction();
        }
        return flag;

    }


    /**
     * 按品牌名分组返回车系
     * @param mastBrandId 主品牌ID
     * @param cityId 城市ID
     */
    public Map<String, List<CarSeriesBean>> getCarSeriesList(String mastBrandId, String cityId) {
        // LinkedHashMap keeps insertion order, so the groups come out in the SQL sort order
        // (country, then brand ID).
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();

        // Joins series to brand to master brand with all three restricted to the same city, and
        // adds each series' brand name; the four placeholders are filled with the master brand ID
        // followed by the city ID three times.
        String sql = "SELECT a.*,b.brandName as BRANDNAME,c.mbrandId FROM SERIAL a INNER JOIN BRAND b  ON a.brandId = b.brandId  inner  JOIN MasterBrand c on c.MBrandID = b.MASTERBRANDID   WHERE c.mbrandId =?  and a.cityid =? and c.cityid =? and b.cityid = ? ORDER BY b.COUNTRYID ,b.brandId,a.SERIALSPELL,a.CARSOURCETYPE";
        List<CarSeriesBean> list = seriesDao.getList(sql, new String[]{mastBrandId, cityId, cityId, cityId});
        // Starts empty so the first row opens a new group.
        String lastBandName = "";
        if (list != null) {
            for (CarSeriesBean carSeriesBean : list) {
                // A new list opens whenever the brand name differs from the previous row, which
                // depends on the ORDER BY keeping one brand's rows together. Example: rows with
                // brand names A, A, B produce {A: [row1, row2], B: [row3]}.
                if (!lastBandName.equals(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<CarSeriesBean>();
                    map.put(carSeriesBean.getBrandName(), datas);
                }
                lastBandName = carSeriesBean.getBrandName();
                List<CarSeriesBean> oldList = map.get(lastBandName);
                oldList.add(carSeriesBean);
                map.put(lastBandName, oldList);

            }
        }


        return map;
    }


    //获取比较区分过滤的车源 车系
    public Map<String, List<CarSeriesBean>> getCompareCarSeriesList(String mastBrandId, String cityId) {
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();

        // Same join as getCarSeriesList, but only series with CARSOURCETYPE '2' are kept, and the
        // sort no longer includes source type.
        String sql = "SELECT a.*,b.brandName as BRANDNAME,c.mbrandId FROM SERIAL a INNER JOIN BRAND b  ON a.brandId = b.brandId  inner  JOIN MasterBrand c on c.MBrandID = b.MASTERBRANDID   WHERE c.mbrandId =?  and a.cityid =? and c.cityid =? and b.cityid = ? and a.CARSOURCETYPE = '2' ORDER BY b.COUNTRYID ,b.brandId,a.SERIALSPELL";
        List<CarSeriesBean> list = seriesDao.getList(sql, new String[]{mastBrandId, cityId, cityId, cityId});
        String lastBandName = "";
        if (list != null) {
            for (CarSeriesBean carSeriesBean : list) {
                // Groups consecutive rows by brand name, the same way as getCarSeriesList.
                if (!lastBandName.equals(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<CarSeriesBean>();
                    map.put(carSeriesBean.getBrandName(), datas);
                }
                lastBandName = carSeriesBean.getBrandName();
                List<CarSeriesBean> oldList = map.get(lastBandName);
                oldList.add(carSeriesBean);
                map.put(lastBandName, oldList);

            }
        }


        return map;
    }

    //调度中心 获取顾问的车系
    public Map<String, List<CarSeriesBean>> getAdviserCarSeriesList(String mastBrandId, String cityId) {
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();
        // Same shape as the compare query, but over the three adviser tables, so only adviser
        // series with source type '2' come back.
        String sql = "SELECT a.*,b.brandName as BRANDNAME,c.mbrandId FROM AdviserSerial a INNER JOIN AdviserBrand b  ON a.brandId = b.brandId" +
                "  inner  JOIN AdviserMasterBrand c on c.MBrandID = b.MASTERBRANDID   WHERE c.mbrandId =?  and a.cityid =? and c.cityid =? and b.cityid = ? and a.CARSOURCETYPE = '2' ORDER BY b.COUNTRYID ,b.brandId,a.SERIALSPELL";
        List<CarSeriesBean> list = adviserCarSeriesDao.getList(sql, new String[]{mastBrandId, cityId, cityId, cityId});
        String lastBandName = "";
        if (list != null) {
            for (CarSeriesBean carSeriesBean : list) {
                // Brand grouping works as in getCarSeriesList and relies on the brand ID ordering
                // to keep each brand's rows adjacent.
                if (!lastBandName.equals(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<CarSeriesBean>();
                    map.put(carSeriesBean.getBrandName(), datas);
                }
                lastBandName = carSeriesBean.getBrandName();
                List<CarSeriesBean> oldList = map.get(lastBandName);
                oldList.add(carSeriesBean);
                map.put(lastBandName, oldList);

            }
        }

        return map;
    }

    /**
     * @Description 存入车系信息
     */
    public boolean saveSeriesInfo(CarSeriesBean[] datas, String cityId) {
        boolean flag = true;
        // Returns false up front for a null, empty or null-headed array, so no transaction is
        // opened.
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        seriesDao.beginTransaction();
        try {
            for (CarSeriesBean brandBean : datas) {
                if (brandBean != null) {
                    // The delete is keyed on city, series ID and source type, so each bean
                    // replaces only its own row. The same series under another source type or city
                    // stays, and series missing from the batch are kept; this makes it an upsert,
                    // not a full replace.
                    seriesDao.delete("CITYID=? AND SERIALID=? AND CARSOURCETYPE=? ", new String[]{cityId, brandBean.getSerialID(), brandBean.getCarSourceType()});
                    brandBean.setCityID(cityId);
                    seriesDao.add(brandBean);
                }
            }
            seriesDao.setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
            Logger.e("saveSeriesInfo", e.toString());
        } finally {
            seriesDao.endTransaction();
        }
        return flag;
    }

    /**
     * 存入调度中心顾问 车系信息
     *
     * @Description 存入车系信息
     */
    public boolean saveAdviserSeriesInfo(CarSeriesBean[] datas, String cityId) {
        boolean flag = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        adviserCarSeriesDao.beginTransaction();
        try {
            for (CarSeriesBean brandBean : datas) {
                if (brandBean != null) {
                    // Same per-row upsert as saveSeriesInfo, on the adviser series table.
                    adviserCarSeriesDao.delete("CITYID=? AND SERIALID=? AND CARSOURCETYPE=? ", new String[]{cityId, brandBean.getSerialID(), brandBean.getCarSourceType()});
                    brandBean.setCityID(cityId);
                    adviserCarSeriesDao.add(brandBean);
                }
            }
            adviserCarSeriesDao.setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
            Logger.e("saveSeriesInfo", e.toString());
        } finally {
            adviserCarSeriesDao.endTransaction();
        }
        return flag;
    }

    /**
     * @param seriesId 车系ID
     * @return 返回车系对象
     * @Description 根据车系ID返回车系对象
     */
    public CarSeriesBean getSeriesBeanBySeriesId(String seriesId) {
        // Filters only on series ID, not on city or source type, so several stored rows can match;
        // which one comes back is up to the DAO's get.
        String sql = "SELECT * FROM " + seriesDao.getTableName() + " WHERE SERIALID=?";
        return seriesDao.get(sql, new String[]{seriesId});
    }

    /**
     * @param datas  关键字
     * @param cityId 城市ID
     * @return boolean true 存入成功
     * @Description 存入关键字
     */
    public boolean saveCarKeywordslist(ChooseCarKeywordsBean[] datas, String cityId) {
        boolean flag = true;
        mchooseCarKeywordsDao.beginTransaction();
        try {
            // Replaces every keyword of this city; an exception rolls back to the old set and
            // returns false.
            mchooseCarKeywordsDao.delete("CityID =? ", new String[]{cityId});
            for (ChooseCarKeywordsBean keywordBean : datas) {
                if (keywordBean != null) {
                    keywordBean.setCityId(cityId);
                    mchooseCarKeywordsDao.add(keywordBean);
                }
            }
            mchooseCarKeywordsDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveCarKeywordslist", e.toString());
            flag = false;
        } finally {
            mchooseCarKeywordsDao.endTransaction();
        }
        return flag;
    }

    /**
     * @param cityId 城市ID
     * @return List
     * @Description 获取热门关键字  5个
     */
    public List<ChooseCarKeywordsBean> getHotChooseCarKeywords_Top5(String cityId) {
        // The five highest HotIndex keywords for the city; fewer if the city has fewer.
        String sql = "SELECT * FROM CHOOSE_CAR_KEYWORDS where CityID = ? ORDER BY HotIndex desc LIMIT 5 ";
        List<ChooseCarKeywordsBean> list = mchooseCarKeywordsDao.getList(sql,
                new String[]{cityId});
        return list;
    }

    /**
     * @param cityId 城市ID
     * @return List
     * @Description 获取热门关键字  10个
     */
    public List<ChooseCarKeywordsBean> getHotChooseCarKeywords_Top10(String cityId) {
        // Same ranking as the top-five keywords, up to ten rows.
        String sql = "SELECT * FROM CHOOSE_CAR_KEYWORDS where CityID = ? ORDER BY HotIndex desc LIMIT 10 ";
        List<ChooseCarKeywordsBean> list = mchooseCarKeywordsDao.getList(sql,
                new String[]{cityId});

        return list;
    }

    /**
     * @param cityId 城市ID
     * @param key    关键字
     * @return List
     * @Description 根据关键字模糊匹配
     */
    public List<ChooseCarKeywordsBean> getChooseCarKeywords_By_Key(
            String cityId, String key) {
        //sqlite 单引号 输入会报错
        String sql = "SELECT * FROM CHOOSE_CAR_KEYWORDS where CityID = ?  and Keywords like '%" + key.replace("'", "''") + "%' ORDER BY HotIndex desc LIMIT 20";
        // key is spliced into the LIKE pattern with each single quote doubled, so a quote cannot
        // close the SQL literal; only cityId is bound. For example, key O'B becomes '%O''B%'.
        // Percent and underscore in key still act as wildcards, a null key throws
        // NullPointerException, and at most 20 rows come back, hottest first.
        List<ChooseCarKeywordsBean> list = mchooseCarKeywordsDao.getList(sql,
                new String[]{cityId});
        return list;
    }


    /**
     * @param cityId 城市ID
     * @Description 清除接口数据
     */
    public void clearChooseCarKeywordsData(String cityId) {
        // Removes only this city's keywords, and runs outside any transaction.
        mchooseCarKeywordsDao.delete("CityID =? ", new String[]{cityId});
    }

    /**
     * @return 车型过滤条件json字符串
     * @Description 获取选车条件
     */
    public JSONObject getChooseCarConditions() {
        // Selects without a filter; saveCarConditions clears the table before each insert, so at
        // most one row is expected.
        String sql = "SELECT * FROM CHOOSE_CAR_CONDITION";
        JSONObject object = null;
        try {


            // Any exception, including invalid JSON in the stored text, is swallowed, so callers
            // get null both when no row exists and when parsing fails.
            ChooseCarConditionBean _bean = mchooseCarConditionsDao.get(sql, null);
            if (_bean != null) {
                String Conditions_json_str = _bean.getConditions();
                object = new JSONObject(Conditions_json_str);
            } else {
                object = null;
            }
            return object;
        } catch (Exception e) {
        }
        return object;

    }

    /**
     * @Description 清除接口数据
     */
    public void clearChooseCarConditionsData() {
        // Deletes every row, whatever its city, because conditions are not stored per city.
        String sql = "delete from CHOOSE_CAR_CONDITION ";
        mchooseCarConditionsDao.execSQL(sql);
    }

    /**
     * @param conditions 车型过滤条件数据实体类
     * @return boolean true 存入成功
     * @Description 存入选车条件
     */
    public boolean saveCarConditions(ChooseCarConditionBean conditions) {
        boolean flag = true;
        mchooseCarConditionsDao.beginTransaction();
        try {
            // Clearing inside the transaction means the old row is removed only when the new
            // insert also succeeds.
            clearChooseCarConditionsData();
            mchooseCarConditionsDao.add(conditions);
            mchooseCarConditionsDao.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("saveConditions", e.toString());
            flag = false;
        } finally {
            mchooseCarConditionsDao.endTransaction();
        }
        return flag;
    }

    /**
     * @return 选车条件的最后获取时间，没有数据时为空字符串
     * @Description 获取选车条件更新时间
     */
    public String getChooseCarConditionUpdataTime() {
        String sql = "SELECT *  FROM CHOOSE_CAR_CONDITION ";
        ChooseCarConditionBean bean = mchooseCarConditionsDao.get(sql, null);
        // Returns an empty string rather than null when no conditions have been saved.
        return bean != null ? bean.getLastGetTime() : "";
    }

    //===============选车历史  和 动态数据更新 公用=====================

    /**
     * 选车列表 更新板块 最多十条数据
     *
     * @return 最近浏览、比较、计算过的车系
     */
    public List<CarSeriesBean> getSelectCarHisList() {

        // Merges recent views, compared cars and calculated cars; the calculator's CreateTime is
        // renamed UpdateTime so one ORDER BY sorts all three. UNION removes exact duplicates,
        // GROUP BY SerialID keeps one row per series, and rows with an empty ID, image or name are
        // dropped, leaving the ten newest. When a series appears in several tables, the query does
        // not fix which row's fields remain.
        String sql = "SELECT *  FROM  ( SELECT SerialID as SerialID,ImagePath as ImagePath,SerialShowName as SerialShowName,UpdateTime as UpdateTime FROM RECENT_VIEW_LIST UNION SELECT SerialID as SerialID,ImagePath as ImagePath,SerialShowName as SerialShowName,UpdateTime as UpdateTime FROM CAR_COMPARE_LIST UNION SELECT SerialID as SerialID,ImagePath as ImagePath, SerialShowName as SerialShowName,CreateTime as UpdateTime FROM CALCULATOR_CAR_LIST ) T where SerialID != ''and ImagePath != '' and SerialShowName != '' GROUP BY SerialID ORDER BY UPDATETIME desc limit 10";
        return carSelectHisListDao.getList(sql, null);

    }

    /**
     * 保存 车计算器结果车型
     *
     * @param bean 计算器车型
     */
    public void saveCalculationCar(CalculationCarBean bean) {
        calculationCarDao.beginTransaction();
        // Deleting by CarId before the insert means saving the same car again replaces its row
        // instead of adding another.
        calculationCarDao.delete("CarId =? ", new String[]{bean.getCarID()});
        calculationCarDao.add(bean);
        calculationCarDao.setTransactionSuccessful();
        calculationCarDao.endTransaction();
    }

    /**
     * 获取最新计算器车型
     */
    public CalculationCarBean getCalculationCarTop1() {
        // Picks the single row with the latest CreateTime.
        String sql = "SELECT *  FROM CALCULATOR_CAR_LIST ORDER BY CreateTime desc LIMIT 1";
        return calculationCarDao.get(sql, null);

    }

//=====================搜索历史===============

    /**
     * 获取最新 十条搜索历史数据
     */
    public List<SearchHisBean> getSearchHisBeansTop10() {
        // Newest first by UpdateTime, capped at ten.
        String sql = "SELECT *  FROM SEARCH_HISTORY ORDER BY UpdateTime desc LIMIT 10";
        return searchHisDao.getList(sql, null);
    }

    /**
     * 保存历史
     *
     * @param bean 搜索历史
     */
    public void saveSearchHisBean(SearchHisBean bean) {
        try {
            // Delete and insert sit in separate try blocks, so a failed delete still lets the
            // insert run. Saving an existing Id replaces the old row, and all errors are ignored
            // silently.
            searchHisDao.delete("Id =? ", new String[]{bean.getId()});
        } catch (Exception e) {
        }
        try {
            searchHisDao.add(bean);
        } catch (Exception e) {
        }

    }

    /**
     * 清空历史
     */
    public void clearSearchHis() {
        try {
            // Removes every search history row; any error is ignored.
            searchHisDao.execSQL("DELETE FROM SEARCH_HISTORY ");
        } catch (Exception e) {
        }
    }

}
