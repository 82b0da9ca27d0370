/*
 * Works out the cost items of buying a car from one net price: purchase tax, a plate fee, a
 * vehicle-vessel tax scaled by the months left in the year, compulsory insurance, and nine
 * commercial insurance lines. The constructor stores the price and option flags, then runs every
 * calculation once in a fixed order; updateCarCalculator reruns them with a new price and the
 * stored flags. Each result is kept in its own field and read back through getters. While the
 * price is 0, every method except jiaoqiang keeps its field's previous value. Abatement and
 * blameless read the third-party and damage results, so they must run after those two.
 */
package com.mivanix.maiche.impl;

import android.util.Log;

import com.mivanix.eputils.Logger;

import java.util.Calendar;

/**
 * 计算类
 */
public class TaxImpl  {

    /** 国产车计算公式 */
    // 车辆购置税：车辆购置税=整车价格（不含增值税）×车辆购置税率，其中：整车价格（不含增值税） =汽车销售价格÷（1+增值税率17%）
 
    /** 常量 */
    // 购置税常量
    public  static float purchaseTaxConstant = (float) 0.17;
    // 购置税率
    public  static float purchaseTaxRatio =(float) 0.1;
    
    /** 保险入参 */
    public static int val_TPL[] = { 5, 10, 20, 50, 100 };
    public static int brokenGlass[] = { 0, 1 };//玻璃破损
    public static int carScratch[] = { 2, 5, 10, 20 };//车对车划痕
    public static float CAR_BASIC_PREMIUM = (float) 459;//基准保费
    public static float CAR_ROB_RATIO = (float) 0.1;// 私家车盗抢费率
    
    
    // 车辆价格
    float purchasesValue = 0;
    // 车辆裸车价格（含增值税）
    float carNetPrice = 0;
    // 车辆购置税
    float purchaseTax = 0;
    //上牌费
    float shangpaifei = 0;

    String carName;
    
    /** 车船税、交强险 */
    float chechuan = 0;
    /**
     * Compulsory insurance result; the only result that is reset to 0 when the price is 0.
     */
    float jiaoqiang = 0;

    /** 商业保险 */
    float calcTPL = 0;// 第三者责任险
    /**
     * Each result field keeps its last computed value, and its getter returns it. The value stays
     * unchanged when the price is 0, when the matching switch is off, or when a flag is outside
     * its table.
     */
    float calcCarDamage = 0;// 车辆损失险
    float calcCarTheft = 0;// 车辆盗抢险
    float calcBreakageOfGlass = 0;// 玻璃单独破碎险
    float calcSelfignite = 0;// 自燃损失险
    float calcAbatement = 0;// 不计免赔特约险
    float calcBlameless = 0;// 无过失责任险
    float calcLimitofPassenger = 0;// 车上人员责任险
    float calcCarDamageDW = 0;// 车身划痕损失险
    int carAdapter[];
    // 计算参数
    int TPLFlag;
    /**
     * Index into the vehicle-vessel tax table, 0 to 6.
     */
    int chechuanFlag;
    /**
     * Chooses between two rate sets for compulsory insurance, car damage and theft.
     */
    boolean MTLI;
    /**
     * Index into the scratch table, 0 to 3.
     */
    int carcalcCarDamageDWFlag;
    /**
     * true selects the 0.25% glass rate, false the 0.15% rate.
     */
    boolean calcBreakage;
    /**
     * Passenger count; each passenger adds 50 to the passenger liability line.
     */
    int person;
    // 计算开关。
    boolean calcTPL_switch = true;// 第三者责任险
    boolean calcCarDamage_switch = true;// 车辆损失险
    boolean calcCarTheft_switch = true;// 车辆盗抢险
    boolean calcBreakageOfGlass_switch = true;// 玻璃单独破碎险
    boolean calcSelfignite_switch = true;// 自燃损失险
    boolean calcAbatement_switch = true;// 不计免赔险
    boolean calcBlameless_switch = true;// 无过失责任险
    boolean calcLimitofPassenger_switch = true;// 车上人员责任险
    boolean calcCarDamageDW_switch = true;// 车身划痕损失险

    String carID;
    
    
    /**
     * 构造方法
     * 
     * @param carNetPrice
     * @param TPLFlag  
     * @param chechuanFlag  
     * @param MTLI      //交强险、车损险、盗抢险的费率选项
     * @param carcalcCarDamageDWFlag    //车身划痕
     * @param calcBreakage   //玻璃破碎             
     */
    public TaxImpl(float carNetPrice,int TPLFlag,int chechuanFlag,boolean MTLI,int carcalcCarDamageDWFlag,boolean calcBreakage) {
        // Calls the flag-taking overloads with the values just stored. The order matters because
        // calcAbatement and calcBlameless read calcTPL and calcCarDamage, which must be computed
        // first.
        Log.i("calc","计算器初始化");
    	// 初始化
        this.carNetPrice = carNetPrice;
        // These fields are what updateCarCalculator and the no-argument overloads use later.
        this.TPLFlag = TPLFlag;
        this.chechuanFlag = chechuanFlag;
        this.MTLI = MTLI;
        this.carcalcCarDamageDWFlag = carcalcCarDamageDWFlag;
        this.calcBreakage = calcBreakage;
        /** 默认为1个人 */
        this.person = 1;
        // 购置税计算
        gouzhi();
        // 上牌费计算
        shangpai();
        // 车船税计算
        chechuan();
        // 交强险
        jiaoqiang();
        /** 进入商业保险计算 接口 */
        // 第三者责任险
        calTPL(TPLFlag);
        // 车辆损失险
        calcCarDamage(MTLI);
        // 车辆盗抢险
        calcCarTheft(MTLI);
        // 玻璃单独破碎险
        calcBreakageOfGlass();
        // 自燃损失险
        calcSelfignite();
        // 不计免赔特约险
        calcAbatement();
        // 无过失责任险
        calcBlameless();
        // 车上人员责任险
        calcLimitofPassenger();
        //车身划痕损失险
        calcCarDamageDW(carcalcCarDamageDWFlag);
        
    }
    
    /**
     * 更改车辆价格
     * 
     * @param carNetPrice
     */
    public void updateCarCalculator(float carNetPrice) {
        // Only the price changes here. The flags, the person count and the switches keep their
        // stored values, including any changed through setters since construction.
        Log.i("calc","updateCarCalculator(float carNetPrice)");
    	// 更新车辆价格
        this.carNetPrice = carNetPrice;
        // 购置税计算
        gouzhi();
        // 上牌费计算
        shangpai();
        // 车船税计算
        chechuan();
        // 交强险
        jiaoqiang();
        /** 进入商业保险计算 */
        // 第三者责任险
        calTPL();
        // 车辆损失险
        calcCarDamage();
        // 车辆盗抢险
        calcCarTheft();
        // 玻璃单独破碎险
        calcBreakageOfGlass();
        // 自燃损失险
        calcSelfignite();
        // 不计免赔
        calcAbatement();
        // 无过失责任险
        calcBlameless();
        // 车上人员责任险
        calcLimitofPassenger();
        //车身划痕损失险
        calcCarDamageDW();
    }

    /**
     * 购置税
     * 
     * @return
     */
    public float gouzhi() {
        // Example: a price of 117000 gives 117000 / 1.17 = 100000, then × 0.1 = 10000. Both rates
        // are static, so a change made through their setters affects every instance on its next
        // call.
        if (carNetPrice != 0) {
            purchaseTax = (carNetPrice / (1 + purchaseTaxConstant)) * purchaseTaxRatio;
            return purchaseTax;
        }
        return purchaseTax;
    }
    
    /**
     * 上牌费用
     * 
     * @return
     */
    public float shangpai() {
        if (carNetPrice != 0) {
            // A flat 500 for any nonzero price.
            shangpaifei=500;                        
            return shangpaifei;
        }
        return shangpaifei;
    }
    /**
     * 车船税，按当年剩余月份折算
     * 
     * @return
     */
    public float chechuan() {
        if (carNetPrice != 0) {
              // Maps the flag to an annual amount before it is scaled by the months left in the
              // year.
              switch (chechuanFlag) {
                case 0:
                    chechuan = 300;
                    break;
                case 1:
                    chechuan = 420;
                    break;
                case 2:
                    chechuan = 480;
                    break;
                case 3:
                    chechuan = 900;
                    break;
                case 4:
                    chechuan = 1920;
                    break;
                case 5:
                    chechuan = 3480;
                    break;
                case 6:
                    chechuan = 5280;
                    break;
            }
              Logger.v("TaxImpl.chechuan", "chechuan "+chechuan+" chechuanFlag "+chechuanFlag);
            // Calendar.MONTH counts from 0 for January. That makes 12 - month the number of months
            // left including the current one, from 12 in January down to 1 in December.
            int mouth = Calendar.getInstance().get(Calendar.MONTH);
            // The 12f keeps the division in floating point; an integer division would give 0 for
            // every month except January. Example: July (6) with flag 3 gives 900 × 6/12 = 450.
            float bilv = (12-mouth)/12f;
            chechuan = chechuan*(bilv);
            Logger.v("TaxImpl.chechuan", "chechuan "+chechuan+" chechuanFlag "+chechuanFlag);
            return chechuan;
        }
        return chechuan;
    }

    public float jiaoqiang() {
        if (carNetPrice != 0) {
              // A flag of true gives 950 and false gives 1100.
              if(MTLI){
                    jiaoqiang = (float) 950;
                }else if(!MTLI){
                    jiaoqiang = (float) 1100;
                }
              Logger.v("TaxImpl.jiaoqiang", "MTLI "+MTLI+" jiaoqiang "+jiaoqiang);
            return jiaoqiang;
        }else{
            // Unlike the other items, a zero price clears this field instead of keeping the old
            // value.
            jiaoqiang = (float) 0;
            Logger.v("TaxImpl.jiaoqiang", "MTLI "+MTLI+" carNetPrice "+carNetPrice);
        }
        return jiaoqiang;
    }

    /**
     * 第三者责任险 0-5w:516 5-10w:746 10-20w:924 20-50w:1252 50-100w:1630
     * 
     * @param TPLFlag
     * @return
     */
    public float calTPL(int TPLFlag) {
        // Flags 0 to 4 pick 516, 746, 924, 1252 or 1630. Any other value leaves calcTPL unchanged.
        if (carNetPrice != 0 && calcTPL_switch) {
            switch (TPLFlag) {
            case 0:
                calcTPL = (float) 516;
                break;
            case 1:
                calcTPL = (float) 746;
                break;
            case 2:
                calcTPL = (float) 924;
                break;
            case 3:
                calcTPL = (float) 1252;
                break;
            case 4:
                calcTPL = (float) 1630;
                break;
            }
            return calcTPL;
        }
        return calcTPL;
    }

    /**
     * Has the same table as calTPL(int) but reads the stored TPLFlag, so the two tables must be
     * kept in step.
     */
    public float calTPL() {
        if (carNetPrice != 0 && calcTPL_switch) {
            switch (this.TPLFlag) {
            case 0:
                calcTPL = (float) 516;
                break;
            case 1:
                calcTPL = (float) 746;
                break;
            case 2:
                calcTPL = (float) 924;
                break;
            case 3:
                calcTPL = (float) 1252;
                break;
            case 4:
                calcTPL = (float) 1630;
                break;
            }
            return calcTPL;
        }
        return calcTPL;
    }

    /**
     * 车辆损失险
     * 
     * @return y=0.01088x+459.
     */
    public float calcCarDamage() {
        // Uses the stored MTLI flag. Example: a price of 100000 gives 459 + 1088 = 1547 when MTLI
        // is true, or 550 + 1088 = 1638 when false.
        if (carNetPrice != 0 && calcCarDamage_switch) {
        	if(MTLI){
        		   calcCarDamage = (float) 459 + (carNetPrice * (float) 0.01088);
        	}else if(!MTLI){
        		   calcCarDamage = (float) 550 + (carNetPrice * (float) 0.01088);
        	}
            return calcCarDamage;
        }
        return calcCarDamage;
    }

    /**
     * 车辆损失险
     * 
     * @return y=0.01088x+459.
     */
    public float calcCarDamage(boolean jiaoqiangflag) {
        // Same as the no-argument version but takes the flag as a parameter. The constructor
        // passes MTLI here, and the field is not changed.
        if (carNetPrice != 0 && calcCarDamage_switch) {
        	if(jiaoqiangflag){
        		   calcCarDamage = (float) 459 + (carNetPrice * (float) 0.01088);
        	}else if(!jiaoqiangflag){
        		   calcCarDamage = (float) 550 + (carNetPrice * (float) 0.01088);
        	}
            return calcCarDamage;
        }
        return calcCarDamage;
    }
    /**
     * 车辆盗抢险
     * 
     * @return y=0.004505x+102
     */
    public float calcCarTheft() {
        // Example: a price of 100000 gives 102 + 450.5 = 552.5 when MTLI is true, or 119 + 374 =
        // 493 when false. The two branches differ in both base and rate.
        if (carNetPrice != 0 && calcCarTheft_switch) {
        	if(MTLI){
        		 calcCarTheft = (float) 102 + (carNetPrice * (float) 0.004505);
        	}else if(!MTLI){
        		 calcCarTheft = (float) 119 + (carNetPrice * (float) 0.00374);
        	}
            return calcCarTheft;
        }
        return calcCarTheft;
    }

    /**
     * Takes the rate choice as a parameter instead of reading MTLI; otherwise it matches
     * calcCarTheft().
     */
    public float calcCarTheft(boolean jiaoqiangflag) {
        if (carNetPrice != 0 && calcCarTheft_switch) {
        	if(jiaoqiangflag){
        		 calcCarTheft = (float) 102 + (carNetPrice * (float) 0.004505);
        	}else if(!jiaoqiangflag){
        		 calcCarTheft = (float) 119 + (carNetPrice * (float) 0.00374);
        	}
            return calcCarTheft;
        }
        return calcCarTheft;
    }
    
    /**
     * 玻璃单独破碎险
     * 
     * @return u=0-carNetPrice*0.0025 0.25% 国产：为0.15%,进口为0.25%
     */
    public float calcBreakageOfGlass() {
        if (carNetPrice != 0 && calcBreakageOfGlass_switch) {
        	// Example: a price of 200000 gives 500 at 0.25% or 300 at 0.15%.
        	if(calcBreakage){
        		calcBreakageOfGlass = carNetPrice * (float) 0.0025;	
        	}else if(!calcBreakage){
        		calcBreakageOfGlass = carNetPrice * (float) 0.0015;	
        	}
            
            return calcBreakageOfGlass;
        }
        return calcBreakageOfGlass;
    }

    /**
     * 自燃损失险 0.15%
     * 
     * @return y=0-carNetPrice*0.0015
     */
    public float calcSelfignite() {
        if (carNetPrice != 0 && calcSelfignite_switch) {
            // Example: a price of 100000 gives 150.
            calcSelfignite = carNetPrice * (float) 0.0015;
            Logger.v("TaxImpl.calcSelfignite", "===>carNetPrice "+carNetPrice);
            Logger.v("TaxImpl.calcSelfignite", "===>calcSelfignite "+calcSelfignite);
            return calcSelfignite;
        }
        return calcSelfignite;
    }

    /**
     * 不计免赔特约险
     * 0.2
     * @return y=0-0.2*(calcTPL + calcCarDamage);
     */
    public float calcAbatement() {
        if (carNetPrice != 0 && calcAbatement_switch) {
            // Uses whatever calcTPL and calcCarDamage currently hold, including stale values if
            // their switches are off. Example: 924 + 1547 = 2471, × 0.2 = 494.2.
            calcAbatement = (calcTPL + calcCarDamage) * (float) 0.2;
            Logger.v("TaxImpl.calcAbatement", "===>calcAbatement "+calcAbatement);
            return calcAbatement;
        }
        return calcAbatement;
    }
    
    /**
     * 无过失责任险0.2
     * @return y=0-0.2*(calcTPL);
     */
    public float calcBlameless() {
        if (carNetPrice != 0 && calcBlameless_switch) {
            // Example: a calcTPL of 924 gives 184.8.
            calcBlameless = calcTPL* (float) 0.2;
            Logger.v("TaxImpl.calcBlameless", "===>calcTPL "+calcTPL);
            Logger.v("TaxImpl.calcBlameless", "===>calcBlameless "+calcBlameless);
            return calcBlameless;
        }
        return calcBlameless;
    }
    
    /**
     * 车上人员责任险 50/人
     * 
     * @return
     */
    public float calcLimitofPassenger() {
        if (carNetPrice != 0 && calcLimitofPassenger_switch) {
            // With the default single person this gives 50. A later setPerson is reflected only
            // after the next recalculation.
            calcLimitofPassenger = person * 50;
            return calcLimitofPassenger;
        }
        return calcLimitofPassenger;
    }
    
    /**
     * 车身划痕损失险
     * 
     * @return 2千:400, 5千:570, 1万:760, 2万:1140
     */
    public float calcCarDamageDW() {
        if (carNetPrice != 0 && calcCarDamageDW_switch) {
        	 // Flags 0 to 3 pick 400, 570, 760 or 1140. Any other value leaves calcCarDamageDW
        	 // unchanged.
        	 switch (carcalcCarDamageDWFlag) {
             case 0:
            	 calcCarDamageDW = (float) 400;
                 break;
             case 1:
            	 calcCarDamageDW = (float) 570;
                 break;
             case 2:
            	 calcCarDamageDW = (float) 760;
                 break;
             case 3:
            	 calcCarDamageDW = (float) 1140;
                 break;
             }
            return calcCarDamageDW;
        }
        return calcCarDamageDW;
    }
    
    /**
     * 车身划痕损失险
     * 
     * @return 2千:400, 5千:570, 1万:760, 2万:1140
     */
    public float calcCarDamageDW(int carcalcCarDamageDWFlag) {
        // The parameter shadows the field, so the stored flag is neither read nor updated here.
        if (carNetPrice != 0 && calcCarDamageDW_switch) {
        	 switch (carcalcCarDamageDWFlag) {
             case 0:
            	 calcCarDamageDW = (float) 400;
                 break;
             case 1:
            	 calcCarDamageDW = (float) 570;
                 break;
             case 2:
            	 calcCarDamageDW = (float) 760;
                 break;
             case 3:
            	 calcCarDamageDW = (float) 1140;
                 break;
             }
            return calcCarDamageDW;
        }
        return calcCarDamageDW;
    }

	public static float getPurchaseTaxConstant() {
		return purchaseTaxConstant;
	}

	/**
	 * Changes the divisor used by gouzhi for all instances; the change takes effect on each
	 * instance's next calculation.
	 */
	public static void setPurchaseTaxConstant(float purchaseTaxConstant) {
		TaxImpl.purchaseTaxConstant = purchaseTaxConstant;
	}

	public static float getPurchaseTaxRatio() {
		return purchaseTaxRatio;
	}

	/**
	 * Changes the tax rate used by gouzhi for all instances.
	 */
	public static void setPurchaseTaxRatio(float purchaseTaxRatio) {
		TaxImpl.purchaseTaxRatio = purchaseTaxRatio;
	}

	public static int[] getVal_TPL() {
		return val_TPL;
	}

	/**
	 * Stores the array by reference, shared by every instance.
	 */
	public static void setVal_TPL(int[] val_TPL) {
		TaxImpl.val_TPL = val_TPL;
	}

	public static int[] getBrokenGlass() {
		return brokenGlass;
	}

	public static void setBrokenGlass(int[] brokenGlass) {
		TaxImpl.brokenGlass = brokenGlass;
	}

	public static int[] getCarScratch() {
		return carScratch;
	}

	public static void setCarScratch(int[] carScratch) {
		TaxImpl.carScratch = carScratch;
	}

	public static float getCAR_BASIC_PREMIUM() {
		return CAR_BASIC_PREMIUM;
	}

	public static void setCAR_BASIC_PREMIUM(float cAR_BASIC_PREMIUM) {
		CAR_BASIC_PREMIUM = cAR_BASIC_PREMIUM;
	}

	public static float getCAR_ROB_RATIO() {
		return CAR_ROB_RATIO;
	}

	public static void setCAR_ROB_RATIO(float cAR_ROB_RATIO) {
		CAR_ROB_RATIO = cAR_ROB_RATIO;
	}

	public float getPurchasesValue() {
		return purchasesValue;
	}

	public void setPurchasesValue(float purchasesValue) {
		this.purchasesValue = purchasesValue;
	}

	public float getCarNetPrice() {
		return carNetPrice;
	}

	/**
	 * Unlike updateCarCalculator, this does not recompute anything. All results stay as they were
	 * until the calculation methods are called.
	 */
	public void setCarNetPrice(float carNetPrice) {
		this.carNetPrice = carNetPrice;
	}

	public float getPurchaseTax() {
		return purchaseTax;
	}

	/**
	 * The next gouzhi call with a nonzero price overwrites this value.
	 */
	public void setPurchaseTax(float purchaseTax) {
		this.purchaseTax = purchaseTax;
	}

	public float getShangpaifei() {
		return shangpaifei;
	}

	public void setShangpaifei(float shangpaifei) {
		this.shangpaifei = shangpaifei;
	}

	public float getChechuan() {
		return chechuan;
	}

	public void setChechuan(float chechuan) {
		this.chechuan = chechuan;
	}

	public float getJiaoqiang() {
		return jiaoqiang;
	}

	/**
	 * The next jiaoqiang call overwrites this value, even when the price is 0.
	 */
	public void setJiaoqiang(float jiaoqiang) {
		this.jiaoqiang = jiaoqiang;
	}

	public float getcalcTPL() {
		return calcTPL;
	}

	/**
	 * Abatement and blameless read this value on their next run.
	 */
	public void setcalcTPL(float calcTPL) {
		this.calcTPL = calcTPL;
	}

	public float getcalcCarDamage() {
		return calcCarDamage;
	}

	/**
	 * Also feeds calcAbatement on its next run.
	 */
	public void setcalcCarDamage(float calcCarDamage) {
		this.calcCarDamage = calcCarDamage;
	}

	public float getcalcCarTheft() {
		return calcCarTheft;
	}

	public void setcalcCarTheft(float calcCarTheft) {
		this.calcCarTheft = calcCarTheft;
	}

	public float getcalcBreakageOfGlass() {
		return calcBreakageOfGlass;
	}

	public void setcalcBreakageOfGlass(float calcBreakageOfGlass) {
		this.calcBreakageOfGlass = calcBreakageOfGlass;
	}

	public float getcalcSelfignite() {
		return calcSelfignite;
	}

	public void setcalcSelfignite(float calcSelfignite) {
		this.calcSelfignite = calcSelfignite;
	}

	public float getcalcAbatement() {
		return calcAbatement;
	}

	public void setcalcAbatement(float calcAbatement) {
		this.calcAbatement = calcAbatement;
	}
	
	public float getcalcBlameless() {
		return calcBlameless;
	}

	public void setcalcBlameless(float calcBlameless) {
		this.calcBlameless = calcBlameless;
	}

	public int getChechuanFlag() {
		return chechuanFlag;
	}

	/**
	 * Takes effect on the next chechuan call.
	 */
	public void setChechuanFlag(int chechuanFlag) {
		this.chechuanFlag = chechuanFlag;
	}

	public float getcalcLimitofPassenger() {
		return calcLimitofPassenger;
	}

	public void setcalcLimitofPassenger(float calcLimitofPassenger) {
		this.calcLimitofPassenger = calcLimitofPassenger;
	}

	public float getcalcCarDamageDW() {
		return calcCarDamageDW;
	}

	public void setcalcCarDamageDW(float calcCarDamageDW) {
		this.calcCarDamageDW = calcCarDamageDW;
	}
	
	public int getTPLFlag() {
		return TPLFlag;
	}

	/**
	 * Read by the no-argument calTPL, so it applies after updateCarCalculator.
	 */
	public void setTPLFlag(int tPLFlag) {
		TPLFlag = tPLFlag;
	}	

	public boolean isMTLI() {
		return MTLI;
	}

	/**
	 * Affects jiaoqiang and the no-argument damage and theft methods on their next run.
	 */
	public void setMTLI(boolean mTLI) {
		MTLI = mTLI;
	}

	public int getCarcalcCarDamageDWFlag() {
		return carcalcCarDamageDWFlag;
	}

	public void setCarcalcCarDamageDWFlag(int carcalcCarDamageDWFlag) {
		this.carcalcCarDamageDWFlag = carcalcCarDamageDWFlag;
	}

	public int getPerson() {
		return person;
	}

	/**
	 * Takes effect on the next calcLimitofPassenger call.
	 */
	public void setPerson(int person) {
		this.person = person;
	}

	public boolean isCalcBreakage() {
		return calcBreakage;
	}

	/**
	 * Affects calcBreakageOfGlass on its next run.
	 */
	public void setCalcBreakage(boolean calcBreakage) {
		this.calcBreakage = calcBreakage;
	}

	public boolean isCalcTPL_switch() {
		return calcTPL_switch;
	}

	/**
	 * Switching this off freezes calcTPL at its last value, which calcAbatement and calcBlameless
	 * then keep using.
	 */
	public void setCalcTPL_switch(boolean calcTPL_switch) {
		this.calcTPL_switch = calcTPL_switch;
	}

	public boolean isCalcCarDamage_switch() {
		return calcCarDamage_switch;
	}

	/**
	 * Switching this off freezes calcCarDamage, which calcAbatement still reads.
	 */
	public void setCalcCarDamage_switch(boolean calcCarDamage_switch) {
		this.calcCarDamage_switch = calcCarDamage_switch;
	}

	public boolean isCalcCarTheft_switch() {
		return calcCarTheft_switch;
	}

	public void setCalcCarTheft_switch(boolean calcCarTheft_switch) {
		this.calcCarTheft_switch = calcCarTheft_switch;
	}

	public boolean isCalcBreakageOfGlass_switch() {
		return calcBreakageOfGlass_switch;
	}

	public void setCalcBreakageOfGlass_switch(boolean calcBreakageOfGlass_switch) {
		this.calcBreakageOfGlass_switch = calcBreakageOfGlass_switch;
	}

	public boolean isCalcSelfignite_switch() {
		return calcSelfignite_switch;
	}

	public void setCalcSelfignite_switch(boolean calcSelfignite_switch) {
		this.calcSelfignite_switch = calcSelfignite_switch;
	}

	public String getCarID() {
		return carID;
	}

	public void setCarID(String carID) {
		this.carID = carID;
	}
	
	public boolean isCalcAbatement_switch() {
		return calcAbatement_switch;
	}

	public void setCalcAbatement_switch(boolean calcAbatement_switch) {
		this.calcAbatement_switch = calcAbatement_switch;
	}

	public boolean isCalcBlameless_switch() {
		return calcBlameless_switch;
	}

	public void setCalcBlameless_switch(boolean calcBlameless_switch) {
		this.calcBlameless_switch = calcBlameless_switch;
	}

	public boolean isCalcLimitofPassenger_switch() {
		return calcLimitofPassenger_switch;
	}

	public void setCalcLimitofPassenger_switch(boolean calcLimitofPassenger_switch) {
		this.calcLimitofPassenger_switch = calcLimitofPassenger_switch;
	}

	public boolean isCalcCarDamageDW_switch() {
		return calcCarDamageDW_switch;
	}

	public void setCalcCarDamageDW_switch(boolean calcCarDamageDW_switch) {
		this.calcCarDamageDW_switch = calcCarDamageDW_switch;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public int[] getCarAdapter() {
		return carAdapter;
	}

	/**
	 * Stores the array by reference; it is not used by any calculation in this class.
	 */
	public void setCarAdapter(int[] carAdapter) {
		this.carAdapter = carAdapter;
	}

}
