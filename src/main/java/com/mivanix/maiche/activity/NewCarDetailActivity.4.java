package com.mivanix.maiche.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.mapapi.model.LatLng;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.NoFocusedWebViewNestedScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.NewCarDetailCarPicView;
import java.util.ArrayList;
import java.util.List;

/**
 * Car detail screen whose header fades from a gradient over the car picture to white as the page
 * scrolls. The car name flies from the picture into the title.
 */
@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(clickEventSource = true)
    private ImageView share_imageView;
    @ViewComponent(clickEventSource = true)
    private ImageView pk_imageView;
    @ViewComponent(id = R.id.favorite_img)
    private ImageView favoriteImg;
    private FrameLayout title_parent_layout;
    private View temp_layout;
    private RelativeLayout layout_statusBarAndTitle;
    private TextView title_textView;
    private TextView fly_textView;
    private NoFocusedWebViewNestedScrollView sku_scrollView;
    private FrameLayout shape_layout;
    private NewCarDetailCarPicView newCarDetailCarPicView;
    private View carInfo_layout;
    private View lineChart_layout;
    private View start_layout;
    private FrameLayout notify_layout;
    private View top_layout;
    private TextView serialName_textView;
    private FrameLayout navigation_layout;
    private View navigation_line;
    private View title_line;
    private TextView notifyTip_textView;
    private TabLayout navigation_tabLayout;

    private int favoriteNoIcon = R.drawable.icon_favorite_no_white;
    private String recommendTag;
    private int flyDist;//飞入的距离
    private boolean fromChooseCar;
    private int[] titlePosition;
    private int spaceFromCarNameToCarPicView;
    private int carNameTop;
    private int currentFavoriteIcon;
    private boolean isShowPriceSubscription = false;
    private boolean isFirstShowSubsLayout = true;
    private LayerDrawable titleBackground;
    private boolean isScrollByTab = false;
    private List<View> navigationList;
    private LatLng latLng;//经纬度
    private String serialName;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private boolean isRunningByCloseNavigationBarAnim = false;

    /**
     * Sizes the picture, reads the subscription switch, builds the layered header background and
     * installs the scroll handler that drives the header.
     */
    private void initViews() {


        if (!"1".equals(recommendTag) && fromChooseCar) {
        }

        ViewGroup.LayoutParams layoutParams = newCarDetailCarPicView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Picture height is two thirds of the screen width, e.g. 1080 gives 720.
        layoutParams.height = DeviceUtil.getScreenWidth(this) * 2 / 3;//这个是设置高度值
        newCarDetailCarPicView.setLayoutParams(layoutParams);
        serialName_textView.setText(serialName);
        //价格订阅
        String isShowPriceSubscriptionButton = Tool.getBaseConfig("IsShowPriceSubscriptionButton");
        // Only "0" hides subscription. Any other value, null included, shows it.
        if ("0".equals(isShowPriceSubscriptionButton)) {
            isShowPriceSubscription = false;
            notify_layout.setVisibility(View.GONE);
        } else {
            isShowPriceSubscription = true;
            notify_layout.setVisibility(View.VISIBLE);
        }
        // Posted so temp_layout has its width from layout. The title area takes the screen minus
        // two of them, e.g. 1080 - 2 * 120 = 840.
        temp_layout.post(new Runnable() {
            @Override
            public void run() {
                title_parent_layout.setMinimumWidth(DeviceUtil.getScreenWidth(NewCarDetailActivity.this) - (temp_layout.getWidth() * 2));
            }
        });


        navigationList = new ArrayList<>();
        sku_scrollView.setOnScrollViewTouchListener(new NoFocusedWebViewNestedScrollView.OnScrollViewTouchListener() {
            @Override
            public void onScrollViewTouch(View v, MotionEvent event) {
                isScrollByTab = false;
            }
        });
        navigation_tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isScrollByTab = true;
                // Returns false so the tab layout still gets and handles the touch.
                return false;
            }
        });

        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.white));
        Drawable colorDrawable2 = new ColorDrawable(getResources().getColor(R.color.white));
        Drawable gradient_bg = getResources().getDrawable(R.drawable.gradient_bg);


        // Starts fully transparent over an opaque gradient, which matches alpha 0 at scroll
        // position 0.
        colorDrawable.setAlpha(0);
        colorDrawable2.setAlpha(0);
        gradient_bg.setAlpha(255);

        Drawable[] drawables = new Drawable[]{gradient_bg, colorDrawable2};
        titleBackground = new LayerDrawable(drawables);
        setStatusBarDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // setBackground exists from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            navigation_layout.setBackground(colorDrawable);
            layout_statusBarAndTitle.setBackground(titleBackground);
        } else {
            navigation_layout.setBackgroundDrawable(colorDrawable);
            layout_statusBarAndTitle.setBackgroundDrawable(titleBackground);
        }

        int spaceHeight = getResources().getDimensionPixelOffset(R.dimen.margin_20dp);
        getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
        int statusOffset;
        // Below API 19 the status bar height is taken off window coordinates, so they match the
        // margins set on fly_textView.
        if (Build.VERSION.SDK_INT >= 19) {
            statusOffset = 0;
        } else {
            statusOffset = DeviceUtil.getStatusBarHeight(this);
        }
        sku_scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {


                int sy = sku_scrollView.getScrollY();
                int height_statusBarAndTitle = layout_statusBarAndTitle.getHeight();


                // Heights are 0 before layout, so this is worked out on the first scroll and
                // retried while it is still 0 or less. Example: picture 720, title bar 120 gives
                // 300.
                if (flyDist <= 0) {
                    flyDist = (newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) / 2;
                }
                //标题位置在滑动时计算
                if (titlePosition == null || titlePosition.length <= 0 || titlePosition[0] <= 0) {
                    titlePosition = new int[2];
                    title_textView.getLocationInWindow(titlePosition);
                    titlePosition[1] = titlePosition[1] - statusOffset;
                }

                if (spaceFromCarNameToCarPicView <= 0) {
                    int[] carPicViewLocation = new int[2];
                    newCarDetailCarPicView.getLocationInWindow(carPicViewLocation);
                    carPicViewLocation[1] = carPicViewLocation[1] - statusOffset;

                    int[] carNameViewLocation = new int[2];
                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.getLocationInWindow(carNameViewLocation);
                    carNameViewLocation[1] = carNameViewLocation[1] - statusOffset;

                    spaceFromCarNameToCarPicView = carNameViewLocation[1] - carPicViewLocation[1];
                }

                if (carNameTop <= 0) {
                    // The vertical span the name flies over, used as the divisor of the slide.
                    carNameTop = spaceFromCarNameToCarPicView - flyDist - titlePosition[1];
                }


                // sy falls in one of three bands. From the picture height minus the title bar and
                // up, the name is docked in the title. From flyDist up to that point, the name
                // flies. Below flyDist, it sits in the picture.
                if (sy >= newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) {
                    //当滑动距离大于顶部标题颜色设置的滑动距离临界点的时候，需要实现文字的隐藏与显示动画切换
                    newCarDetailCarPicView.getCarNameView().setVisibility(View.INVISIBLE);
                    title_textView.setVisibility(View.VISIBLE);
                    fly_textView.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    // Only sets layout params when they change, so scrolling past this point does
                    // not ask for layout on every event.
                    if (layoutParams.topMargin != titlePosition[1] || layoutParams.leftMargin != titlePosition[0]) {
                        layoutParams.topMargin = titlePosition[1];
                        layoutParams.leftMargin = titlePosition[0];
                        fly_textView.setLayoutParams(layoutParams);
                        fly_textView.setAlpha(1.0f);
                    }

                } else if (sy >= flyDist && sy < newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) {

                    //当滑动距离大于文字隐藏与显示临界点的时候，文字开始向标题位置fling过去
                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.setVisibility(View.INVISIBLE);

                    int[] loc = new int[2];
                    textView.getLocationInWindow(loc);
                    loc[1] = loc[1] - statusOffset;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    //判断是否已经到了顶部标题的位置了
                    if (titlePosition[1] >= loc[1]) {
                        layoutParams.topMargin = titlePosition[1];

                        title_textView.setVisibility(View.VISIBLE);

                        layoutParams.leftMargin = titlePosition[0];
                        fly_textView.setLayoutParams(layoutParams);
                        fly_textView.setVisibility(View.INVISIBLE);
                        fly_textView.setAlpha(1.0f);
                    } else {
                        layoutParams.topMargin = loc[1];

                        title_textView.setVisibility(View.INVISIBLE);
                        //根据当前计算的top值，求出对应的leftMargin
                        int offset = (loc[1] - titlePosition[1]) * (titlePosition[0] - loc[0]) / (carNameTop);
                        layoutParams.leftMargin = titlePosition[0] - offset;
                        fly_textView.setLayoutParams(layoutParams);
                        float a = offset * 1.0f / (titlePosition[0] - loc[0]);
                        fly_textView.setAlpha(a);
                        fly_textView.setVisibility(View.VISIBLE);
                    }

                } else if (sy < flyDist) {

                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.setVisibility(View.VISIBLE);
                    title_textView.setVisibility(View.INVISIBLE);
                    //当滑动距离小于临界点的时候，其恢复到初始状态，具体属性随着滑动动态变化与消失与显现
                    int[] loc = new int[2];
                    textView.getLocationInWindow(loc);
                    loc[1] = loc[1] - statusOffset;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    layoutParams.topMargin = loc[1];
                    layoutParams.leftMargin = loc[0];

                    fly_textView.setLayoutParams(layoutParams);
                    fly_textView.setAlpha(1.0f);
                    fly_textView.setVisibility(View.INVISIBLE);
                }


                // sy is an int but getY() is a float, so this is a float division, clamped to
                // 0..1. Example: sy 150, carInfo at 400, title bar 100 gives 0.5.
                float alpha = Math.max(0, Math.min(1, sy / (carInfo_layout.getY() - height_statusBarAndTitle)));

                //透明度接近1的时候需要换成黑色icon

                if (alpha >= 0.8f) {
                    btn_cancel.setImageResource(R.drawable.back);
                    favoriteNoIcon = R.drawable.icon_favorite_no;
                    share_imageView.setImageResource(R.drawable.icon_share);
                    pk_imageView.setImageResource(R.drawable.icon_pk);
                    fly_textView.setTextColor(getResources().getColor(R.color.black));
                    fly_textView.setAlpha(1.0f);

                } else {
                    btn_cancel.setImageResource(R.drawable.back_white);
                    favoriteNoIcon = R.drawable.icon_favorite_no_white;
                    share_imageView.setImageResource(R.drawable.icon_share_white);
                    pk_imageView.setImageResource(R.drawable.icon_pk_white);
                    fly_textView.setTextColor(getResources().getColor(R.color.white));
                }
                if (alpha >= 1) {
                    //弹出菜单
                    pullNavigationBar();
                } else {
                    //收回菜单
                    closeNavigationBar();
                    // Below 0.8 the bar is hidden at once and the guard is cleared, without
                    // waiting for the close animation's end callback.
                    if (alpha < 0.8f) {
                        navigation_layout.setVisibility(View.GONE);
                        isRunningByCloseNavigationBarAnim = false;
                    }
                }
                //修改收藏UI
                if (currentFavoriteIcon != R.drawable.icon_favorite_yes) {
                    currentFavoriteIcon = favoriteNoIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                }
                // The title divider shows only at full opacity, not partway.
                if (alpha == 1) {
                    title_line.setAlpha(1f);
                } else {
                    title_line.setAlpha(0f);
                }
                navigation_line.setAlpha(alpha);
                // colorDrawable backs navigation_layout. The two layers below cross-fade the
                // gradient out and the white in.
                colorDrawable.setAlpha((int) (255 * alpha));
                drawables[0].setAlpha((int) (255 * (1 - alpha)));
                drawables[1].setAlpha((int) (255 * alpha));

                shape_layout.setAlpha((int) (255 * alpha));

                // Set to true while the tab bar is touched, so a tab-driven scroll does not move
                // the tab indicator back. Touching the scroll view clears it.
                if (!isScrollByTab) {
                    // Walks from the last section down, so the lowest section whose top, less
                    // spaceHeight, has been scrolled past is chosen. An empty list selects
                    // nothing.
                    for (int i = navigationList.size() - 1; i >= 0; i--) {
                        if (top_layout.getHeight() + sy >= navigationList.get(i).getY() - spaceHeight) {
                            if (top_layout.getHeight() + sy >= navigationList.get(i).getY() - spaceHeight)
                                navigation_tabLayout.setScrollPosition(i, 0, true);

                            break;
                        }
                    }
                }
                // isFirstShowSubsLayout is cleared when the tip is shown, so it runs at most once
                // per activity.
                if (lineChart_layout.getVisibility() == View.VISIBLE && isShowPriceSubscription && isFirstShowSubsLayout) {
                    //初始化滑动位置、订阅位置、按钮高度、屏幕大小和状态栏+标题的距离distance
                    float lineChartY = lineChart_layout.getY();
                    int lineChartHeight = lineChart_layout.getHeight();
                    int screenHeight = DeviceUtil.getScreenHeight(NewCarDetailActivity.this);
                    int distance = height_statusBarAndTitle;
                    int startHeight = start_layout.getHeight();
                    //当滑动的过程中 满足  当前滑动位置 >= 价格订阅起始位置  && 当前滑动位置 <= 价格订阅结束位置 的条件
                    //lineChartY - (screenHeight - distance - startHeight - lineChartHeight) 指定到达价格订阅的起始位置
                    //lineChartY - (screenHeight - distance - startHeight - lineChartHeight - lineChartHeight / 2) 指定到达价格订阅的结束位置
                    if (sy >= (lineChartY - (screenHeight - distance - startHeight - lineChartHeight)) && sy <= (lineChartY - (screenHeight - distance - startHeight - lineChartHeight - lineChartHeight / 2))) {
                        isFirstShowSubsLayout = false;
                        pullNotifyTipLayout();

                    }
                }

            }
        });
        //开启定位功能
        LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
        LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();


        //给经纬度赋值为上次定位的值
        latLng = new LatLng(LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude, LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude);

    }

    /**
     * Reveals the subscription tip by growing its width from 0 to its measured width.
     */
    public void pullNotifyTipLayout() {
        // Measured with UNSPECIFIED specs, so the width is the text's natural width. The width is
        // then set to 0 and grown back to it.
        notifyTip_textView.measure(0, 0);
        final int width = notifyTip_textView.getMeasuredWidth();
        final int height = notifyTip_textView.getMeasuredHeight();


        ViewGroup.LayoutParams layoutParams = notifyTip_textView.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = height;
        notifyTip_textView.setLayoutParams(layoutParams);


        ValueAnimator animator = ValueAnimator.ofInt(0, width);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams1 = notifyTip_textView.getLayoutParams();
                layoutParams1.width = v;
                notifyTip_textView.setLayoutParams(layoutParams1);

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyTip_textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 300 * 15 / 9 = 500 ms.
        animator.setDuration(300 * 15 / 9).start();

    }

    public void pullNavigationBar() {
        //拉伸动画：高度从0展开
        if (navigation_layout.getVisibility() != View.VISIBLE) {
            navigation_layout.setVisibility(View.VISIBLE);

            int navigation_height = getResources().getDimensionPixelOffset(R.dimen.margin_80dp);


            ValueAnimator animator = ValueAnimator.ofInt(0, navigation_height);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = navigation_layout.getLayoutParams();
                    layoutParams.height = v;
                    navigation_layout.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
        }
    }

    /**
     * Shrinks the navigation bar from 80dp to 0, then sets it to GONE.
     */
    public void closeNavigationBar() {
        // The flag is set on start and cleared on end, so scroll events during a close do not
        // stack more close animations.
        if (!isRunningByCloseNavigationBarAnim && navigation_layout.getVisibility() != View.GONE) {
            int navigation_height = getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
            ValueAnimator animator = ValueAnimator.ofInt(navigation_height, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isRunningByCloseNavigationBarAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    navigation_layout.setVisibility(View.GONE);
                    isRunningByCloseNavigationBarAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = navigation_layout.getLayoutParams();
                    layoutParams.height = v;
                    navigation_layout.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
        }
    }
}
