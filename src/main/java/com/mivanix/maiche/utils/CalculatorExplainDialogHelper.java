/*
 * Builds and shows explanation dialogs for a car price calculator: full and loan price breakdowns,
 * mandatory purchase costs, and commercial insurance types. Each public show method inflates or
 * assembles a content view, then passes it with a title to showExplainDialog. That method wraps
 * the content in a shared dialog shell with a title and a close button. The cost and insurance
 * dialogs build one row per index across three parallel string arrays: title, subtitle and body.
 * The arrays are fixed at class load and shared by every call.
 */
package com.mivanix.maiche.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

/**
 * Stateless helper whose static methods can be called from any Activity; the Activity supplies
 * both the inflater context and the dialog's owner.
 */
public class CalculatorExplainDialogHelper {

    /**
     * Inflates the shared price layout and makes only its fullPrice_layout section visible. The
     * loan variant reuses the same layout but reveals loanPrice_layout instead. Inflating with a
     * null parent drops the root's layout params, which showExplainDialog replaces with
     * MATCH_PARENT.
     */
    public static void showFullPriceExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_calculator_explain_content_fullprice, null);
        view.findViewById(R.id.fullPrice_layout).setVisibility(View.VISIBLE);
        showExplainDialog(activity, inflater,"预估全款总价", view);
    }

    /**
     * Same flow as the full price dialog, but on a freshly inflated copy it shows the
     * loanPrice_layout section under the loan title.
     */
    public static void showLoanPriceExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_calculator_explain_content_fullprice, null);
        view.findViewById(R.id.loanPrice_layout).setVisibility(View.VISIBLE);
        showExplainDialog(activity, inflater,"预估贷款总价", view);
    }

    /**
     * These arrays and the two that follow are parallel: index i of the titles, subtitles and
     * contents arrays describes one cost row. The loop bound comes from the titles array, so the
     * other two need at least as many entries. Each currently holds four.
     */
    private static final String[] MustCost_Titles = new String[]{
            "购置税",
            "交强险",
            "车船使用税",
            "上牌费用",
    };
    /**
     * Short one-line notes shown under each title, such as a formula or a hint that the value can
     * be edited.
     */
    private static final String[] MustCost_Subs = new String[]{

            "* 购置附加税=裸车价格÷（1＋17％）× 10%",
            "* 国家强制保险",
            "* 按排量收取费用",
            "* 可手动修改，不同地区费用不同",
    };
    /**
     * Long body text for each cost row. Literals joined with + or \n stay a single array element,
     * so the indices still line up with the titles.
     */
    private static final String[] MustCost_Contents = new String[]{
            "车辆购置税是对在我国境内购置规定车辆的单位和个人征收的一种税，它由车辆购置附加费演变而来。现行车辆购置税法的基本规范，是从2001年1月1日起实施的《中华人民共和国车辆购置税暂行条例》。车辆购置税的纳税人为购置（包括购买、进口、自产、受赠、获奖或以其他方式取得并自用）应税车辆的单位和个人，征税范围为汽车、摩托车、电车、挂车、农用运输车，税率为10%，应纳税额的计算公式为：应纳税额=计税价格×税率。（自2017年1月1日起至12月31日止，对购置税1.6升及以下排量的乘用车减按7.5%的税率征收车辆购置税。自2018年1月1日起，恢复按10%的法定税率征收车辆购置税）",
            "家用6座以下950元/年，家用6座及以上1100元/年\n" +
                    "机动车交通事故责任强制保险是我国首个由国家法律规定实行的强制保险制度。《机动车交通事故责任强制保险条例》规定：交强险是由保险公司对被保险机动车发生道路交通事故造成受害人(不包括本车人员和被保险人)的人身伤亡、财产损失，在责任限额内予以赔偿的强制性责任保险。\n" +
                    "交强险有责限额分为死亡伤残赔偿限额110000元、医疗费用赔偿限额10000元、财产损失赔偿限额2000元以及被保险人在道路交通事故中无责任的赔偿限额。无责的赔偿限额死亡伤残赔偿限额11000元、医疗费用赔偿限额1000元、财产损失赔偿限额100元。\n" +
                    "责任限额是指被保险机动车发生道路交通事故，保险公司对每次保险事故所有受害人的人身伤亡和财产损失所承担的最高赔偿金额。",
            "各省不统一，以北京为例(单位/年)。" +
                    "1.0L(含)以下300元；1.0-1.6L(含)420元；1.6-2.0L(含)480元；2.0-2.5L(含)900元；2.5-3.0L(含)1920元；3.0-4.0L(含)3480元；4.0L以上5280元；不足一年按当年剩余月算。" +
                    "车船使用税是对行驶于公共道路的车辆和航行于国内河流、湖泊或领海口岸的船舶,按照其种类(如机动车辆、非机动车辆、载人汽车、载货汽车等)、吨位和规定的税额计算征收的一种使用行为税。",
            "通常商家提供的一条龙服务收费约500元，个人办理约373元，其中工商验证、出库150元、移动证30元、环保卡3元、拓号费40元、行驶证相片20元、托盘费130元。",

    };


    /**
     * Stacks one inflated row per cost into a vertical LinearLayout, then shows the whole stack as
     * one dialog body.
     */
    public static void showMustCostExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < MustCost_Titles.length; i++) {
            // A new row view is inflated on every pass, because a View can be added to only one
            // parent.
            View view = inflater.inflate(R.layout.dialog_calculator_explain_content_mustcost, null);
            TextView title_textView = view.findViewById(R.id.title_textView);
            TextView sub_textView = view.findViewById(R.id.sub_textView);
            TextView content_textView = view.findViewById(R.id.content_textView);
            View line = view.findViewById(R.id.line);

            title_textView.setText(MustCost_Titles[i]);
            sub_textView.setText(MustCost_Subs[i]);
            content_textView.setText(MustCost_Contents[i]);
            // Hides the divider under the final row only. With four titles that is i == 3.
            // INVISIBLE keeps the divider's space in the layout, whereas GONE would remove it.
            if (i == MustCost_Titles.length - 1) {
                line.setVisibility(View.INVISIBLE);
            }
            layout.addView(view);
        }

        showExplainDialog(activity, inflater, "必要花费", layout);
    }

    /**
     * Ten insurance entries whose order must match the subtitle and content arrays. The blank
     * lines only group the source visually and do not change any index.
     */
    private static final String[] CommercialInsurance_Titles = new String[]{
            "第三者责任险",
            "车辆损失险",
            "不计免赔特约险",

            "全车盗抢险",
            "玻璃单独破碎险",
            "自燃损失险",

            "涉水险/发动机特别损失险",
            "车身划痕险",
            "司机责任险",
            "乘客责任险",

    };
    private static final String[] CommercialInsurance_Subs = new String[]{

            "* 发生车险事故时，赔偿对第三方造成的人身及财产损失",
            "* 车子发生碰撞，赔偿自己爱车损失的费用",
            "* 保险条款约定事故发生后被保险人要自己承担一定比例的损失金额，购买此险这部分损失费用保险公司将同样给予赔偿",

            "* 赔偿全车被盗窃、抢劫、抢夺造成的车辆损失",
            "* 赔偿保险车辆在使用过程中，发生车窗、挡风玻璃的单独破碎损失",
            "* 赔偿车子因电器、线路、运载货物等自身原因引发火灾造成的损失",

            "* 负责爱车被水淹导致发动机受损所造成的损失",
            "* 负责无碰撞痕迹的车身表面油漆单独划伤的损失",
            "* 发生车险事故时，赔偿车内司机的伤亡和医疗赔偿费用",
            "* 发生车险事故时，赔偿车内乘客的伤亡和医疗赔偿费用",

    };
    private static final String[] CommercialInsurance_Contents = new String[]{
            "第三者责任险是指被保险人或其允许的驾驶人员在使用保险车辆过程中发生意外事故，致使第三者遭受人身伤亡或财产直接损毁，依法应当由被保险人承担的经济责任，保险公司负责赔偿。同时，若经保险公司书面同意，被保险人因此发生仲裁或诉讼费用的，保险公司在责任限额以外赔偿，但最高不超过责任限额的30％。因为交强险在对第三者的财产损失和医疗费用部分赔偿较低，可考虑购买第三者责任险作为交强险的补充。",
            "车辆损失险=裸车价格*费率+基础保费\n" +
                    "车辆损失险是车辆保险中用途最广泛的险种，它负责赔偿由于自然灾害和意外事故造成的自己车辆的损失。无论是小剐小蹭，还是损坏严重，都可以由保险公司来支付修理费用。\n" +
                    "被保险人或其允许的合格驾驶员在使用保险车辆过程中，因下列原因造成保险车辆的损失，保险公司负责赔偿：1．碰撞、倾覆；2．火灾、爆炸；3．外界物体倒塌、空中运行物体坠落、保险车辆行驶中平行坠落；4．雷击、暴风、龙卷风、暴雨、洪水、海啸、地陷、冰陷、崖崩、雪崩、雹灾、泥石流、滑坡；5. 载运保险车辆的渡船遭受自然灾害（只限于有驾驶员随车照料者）。\n" +
                    "发生保险事故时，被保险人或其允许的合格驾驶员对保险车辆采取施救、保护措施所支出的合理费用，保险公司负责赔偿。但此项费用的最高赔偿金额以责任限额为限。",
            "(车辆损失险+第三者责任险)×20%\n" +
                    "负责赔偿在车损险和第三者责任险中应由被保险人自己承担的免赔金额，即100%赔付。\n" +
                    "不计免赔特约险为附加险，必须在投保车损险和第三者责任险之后方可投保该险种。",
            "全车盗抢险=裸车价格*费率+基础保费\n" +
                    "指保险车辆全车被盗窃、被抢劫、被抢夺，经县级以上公安刑侦部门立案侦查证实满一定时间没有下落的，由保险公司在保险金额内予以赔偿。如果是车辆的某些零部件被盗抢，如轮胎被盗抢、车内财产被盗抢、后备箱内的物品丢失，保险公司均不负责赔偿。 但是，对于车辆被盗抢期间内，保险车辆上零部件的损坏、丢失，保险公司一般负责赔偿。\n" +
                    "全车盗抢险为附加险，必须在投保车辆损失险之后方可投保该险种。",
            "玻璃单独破碎险=裸车价格*费率\n" +
                    "负责赔偿保险车辆在使用过程中，发生本车玻璃发生单独破碎的保险公司按照保险合同进行赔偿。玻璃单独破碎险中的玻璃是指风档玻璃和车窗玻璃，如果车灯、车镜玻璃破碎及车辆维修过程中造成的破碎，保险公司不承担赔偿责任。\n" +
                    "玻璃单独破碎险为附加险，必须在投保车辆损失险之后方可投保该险种。",
            "自燃损失险=裸车价格×0.15%\n" +
                    "负责赔偿因本车电器、线路、供油系统发生故障及运载货物自身原因起火造成车辆本身的损失。当车辆发生部分损失，按照实际修复费用赔偿修理费。如果车辆自燃造成整体烧毁或已经失去修理价值，则按照出险时车辆的实际价值赔偿，但不超过责任限额。",
            "发动机特别损失险=车损险*5%\n" +
                    "涉水险或称汽车损失保险、发动机特别损失险，各个保险公司叫法不一样但本质一致，这是一种新衍生的险种，均指车主为发动机购买的附加险。\n" +
                    "这个险种主要是指车主为发动机购买的附加险。它主要是保障车辆在积水路面涉水行驶或被水淹后致使发动机损坏可给予赔偿。即使被水淹后车主还强行启动发动机而造成了损害，保险公司仍然给予赔偿。当然保险公司不一样，条款就不大一样，投保时可以查阅下各个保险公司条款内容。",
            "无明显碰撞痕迹的车身划痕损失，保险公司负责赔偿。\n" +
                    "车身划痕险为附加险，必须在投保车辆损失险之后方可投保该险种。",
            "司机责任险=保额*费率\n" +
                    "统称为车上责任险，包括司机座位和乘客座位，主要是指在发生意外情况下，保险公司对司机座位的人员和乘客的人身安全进行赔偿。\n" +
                    "严格来说，司机责任险并不是一个独立的险种，而是商业车险中车上人员责任险的一部分，除此之外，车主还可以为乘客座位投保，一般选择的赔偿限额为1-5万元。",
            "乘客责任险=保额*费率\n" +
                    "被保险人允许的合格驾驶员在使用保险车辆过程中发生保险事故，致使车内乘客人身伤亡，依法应由被保险人承担的赔偿责任，保险人依照保险合同的约定给予赔偿。",

    };


    /**
     * Mirrors the must-cost dialog and reuses the same row layout, iterating over the ten
     * insurance entries instead.
     */
    public static void showCommercialInsuranceExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < CommercialInsurance_Titles.length; i++) {
            View view = inflater.inflate(R.layout.dialog_calculator_explain_content_mustcost, null);
            TextView title_textView = view.findViewById(R.id.title_textView);
            TextView sub_textView = view.findViewById(R.id.sub_textView);
            TextView content_textView = view.findViewById(R.id.content_textView);
            View line = view.findViewById(R.id.line);

            title_textView.setText(CommercialInsurance_Titles[i]);
            sub_textView.setText(CommercialInsurance_Subs[i]);
            content_textView.setText(CommercialInsurance_Contents[i]);
            // With ten titles, only the row at i == 9 has its divider hidden.
            if (i == CommercialInsurance_Titles.length - 1) {
                line.setVisibility(View.INVISIBLE);
            }
            layout.addView(view);
        }

        showExplainDialog(activity, inflater, "商业保险", layout);
    }

    /**
     * Convenience overload that passes a null dismiss listener, so nothing runs when the dialog
     * closes.
     */
    public static void showExplainDialog(Activity activity, LayoutInflater inflater, String title, View contentView) {
        showExplainDialog(activity, inflater, title, contentView, null);
    }

    /**
     * Inflates the dialog shell, adds contentView to its content_layout, and shows it. contentView
     * must not already have a parent, or addView throws.
     */
    public static void showExplainDialog(Activity activity, LayoutInflater inflater, String title, View contentView, DialogInterface.OnDismissListener onDismissListener) {
        View view = inflater.inflate(R.layout.dialog_calculator_explain, null);
        // The look of the dialog, including its height and background, comes from the
        // PopStyleDialog theme.
        Dialog dialog = new Dialog(activity, R.style.PopStyleDialog);
        // 去掉标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCanceledOnTouchOutside below, this lets the back key and taps outside
        // the dialog close it, as well as the close button.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Sets the window width to the screen width in pixels reported by DeviceUtil. Only the
        // width is changed here.
        dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(activity);

        TextView title_textView = view.findViewById(R.id.title_textView);
        LinearLayout content_layout = view.findViewById(R.id.content_layout);
        ImageView close_imageView = view.findViewById(R.id.close_imageView);

        title_textView.setText(title);
        // MATCH_PARENT params give the content the full width, since views inflated with a null
        // parent have no params of their own.
        content_layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The close button dismisses the dialog, which also runs any dismiss listener set below.
        close_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listener is attached before show, so it runs on every way of closing: the close
        // button, the back key or an outside touch. A null value means no callback.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}
