/*
 * Stores one keyword entry: id, city id, display name, matching keywords, initial-letter spelling
 * and a hot-push index. Each setter takes an underscore-prefixed parameter and assigns it straight
 * to its field, with no checks.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 回掉中的关键字数据bean类
 */
public class ChooseCarKeywordsBean implements Serializable {

    /**
     * Keeping this fixed value unchanged lets keyword entries written by Java serialization be
     * read back.
     */
    private static final long serialVersionUID = -5208646347406457666L;
    private String Id;		//ID
    private String CityId;	//CityId
    private String Show;//ShowName	//屏显名称
    private String Keywords;//Keywords	//匹配关键字
    private String Spell; //Spell 首字母拼音
    /**
     * HotIndex is a primitive int, so an entry built without setHotIndex reports 0.
     */
    private int HotIndex;//HotIndex	//热推索引

    public void setId(String _Id){
        this.Id = _Id;
    }

    public void setCityId(String _CityId){
        this.CityId = _CityId;
    }

    public void setShow(String _ShowName){
        this.Show = _ShowName;
    }

    public void setKeywords(String _Keywords){
        this.Keywords = _Keywords;
    }

    public void setSpell(String _Spell){
        this.Spell = _Spell;
    }

    public void setHotIndex(int _HotIndex){
        this.HotIndex = _HotIndex;
    }

    public String getId() {
        return Id;
    }

    public String getCityId() {
        return CityId;
    }

    public String getShow() {
        return Show;
    }

    public String getKeywords() {
        return Keywords;
    }

    public String getSpell() {
        return Spell;
    }

    public int getHotIndex() {
        return HotIndex;
    }
}
