/*
 * Builds the chat input bar at the bottom of the online consultation screen. It has a text box, a
 * send button that replaces the function button whenever there is text, and a panel area that
 * shows either the function buttons (photos, camera, car choice, orders) or a paged emoji picker.
 * onClick swaps the emoji and keyboard buttons, opens panels through showFunctions and the delayed
 * handler, and forwards actions to an InputAreaListener set by the host. Emoji picks come back
 * from the adapter through onSelectEmoji, which rewrites the text box. Typing calls the listener's
 * onInputing at most once per ten seconds, and each click handled here is reported to
 * StatisticalCollection.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.views.wrapcontentheightview.WrapContentHeightViewPager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.InputAreaEmojiAdapter;
import com.mivanix.maiche.listener.InputViewListener;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.viewpagerindicator.IconPageIndicator;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线咨询 - 底部聊天输入框
 */
public class InputAreaView extends RelativeLayout implements View.OnClickListener, InputViewListener {

    /**
     * Same object as getContext(). It is set first in initView because getEmojiList and the parser
     * setup read it.
     */
    private Context context;

    @ViewComponent(clickEventSource = true, id = R.id.iv_input_area_emoji)
    private ImageView ivAddEmoji;// 表情按钮
    @ViewComponent(clickEventSource = true, id = R.id.et_input_area)
    private EditText etInput;//输入框
    @ViewComponent(clickEventSource = true, id = R.id.tv_input_area_send_msg)
    private TextView tvSendMsg;// 发送消息
    @ViewComponent(clickEventSource = true, id = R.id.iv_input_area_func)
    private ImageView ivFuncSelect;// 功能选项
    @ViewComponent(clickEventSource = true, id = R.id.iv_input_area_keyboard)
    private ImageView ivKeyboard;// 键盘按钮
    @ViewComponent(id = R.id.layout_input_area_multi_func)
    private RelativeLayout layoutMultiFunc;// 多功能布局
    @ViewComponent(id = R.id.layout_input_area_custom_func)
    private LinearLayout layoutCustomFunc;// 自定义功能布局
    @ViewComponent(id = R.id.layout_input_area_emoji_select)
    private LinearLayout layoutEmojiSelect;// 表情选择布局
    @ViewComponent(id = R.id.vp_input_area)
    private WrapContentHeightViewPager viewPager;
    @ViewComponent(id = R.id.ipi_input_area)
    private IconPageIndicator pageIndicator;

    @ViewComponent(clickEventSource = true, id = R.id.layout_input_area_func_photoes)
    private LinearLayout layoutFuncPhotoes;// 图片按钮
    @ViewComponent(clickEventSource = true, id = R.id.layout_input_area_func_camera)
    private LinearLayout layoutFuncCamera;// 拍照按钮
    @ViewComponent(clickEventSource = true, id = R.id.layout_input_area_func_choose_car)
    private LinearLayout layoutFuncChooseCar;// 选车按钮
    @ViewComponent(clickEventSource = true, id = R.id.layout_input_area_func_order_select)
    private LinearLayout layoutFuncOrderSelect;// 订单按钮

    /**
     * -1 means onInputing has never been sent. Otherwise it holds the System.currentTimeMillis()
     * of the last send, which the text watcher uses to allow one send per 10000 ms.
     */
    private long lLastSendInputingTime = -1;// 上次发送正在输入状态的时间（本地时间）
    /**
     * Records whether the send button is already shown, so the text watcher only changes
     * visibility when the text flips between empty and non-empty.
     */
    private boolean hasShowSendButton = false;// 是否显示发送按钮

    private InputAreaListener inputAreaListener;
    private InputAreaFuncListener inputAreaFuncListener;

    /**
     * Inflated layout added as this view's child; hideSoftKeyBoard uses its window token.
     */
    private View view;
    private List<ArrayMap<String, String>> emojiList;
    private InputAreaEmojiAdapter inputAreaEmojiAdapter;

    /**
     * Emojis per picker page. The page count in initView and the slicing in onPageSelected both
     * use it, so they agree.
     */
    private final int MAX_EMOJI_COUNT_PER_PAGE = 20;

    private SmileyParser parser;


    public InputAreaView(Context context) {
        super(context);
        initView();
    }

    public InputAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InputAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @SuppressLint("NewApi")
    public InputAreaView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        this.context = getContext();
        // Inflated with a null parent, so it is added below with explicit MATCH_PARENT /
        // WRAP_CONTENT params.
        view = LayoutInflater.from(context).inflate(R.layout.view_input_area, null);
        // No code here assigns the @ViewComponent fields, and everything below reads them, so this
        // call must come before the rest.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

        // Extra entry handed to the adapter; its name "del" is what onSelectEmoji checks to delete
        // text instead of inserting.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("uri", "face/png/del.png");
        arrayMap.put("name", "del");

        emojiList = getEmojiList();
        // Counts pages as ceil(size / 20). With 45 emojis the loop stops at 2 (45-20>0, 45-40>0,
        // 45-60<=0) and the increment makes 3. With 40 it stops at 1 and gives 2; an empty list
        // still gives 1.
        int size = 0;
        while ((emojiList.size() - (size * MAX_EMOJI_COUNT_PER_PAGE + MAX_EMOJI_COUNT_PER_PAGE) > 0)) {
            size++;
        }
        size++;
        // Starts on page 0 with the first 20 entries. subList(0, 20) throws unless the array holds
        // at least 20 emojis, and the new ArrayList keeps the adapter's list apart from emojiList.
        inputAreaEmojiAdapter = new InputAreaEmojiAdapter(context, arrayMap, size, new ArrayList<>(emojiList.subList(0, MAX_EMOJI_COUNT_PER_PAGE)), this);
        viewPager.setAdapter(inputAreaEmojiAdapter);
        // Later pages get their data only through this listener, which swaps the adapter's list on
        // each page change.
        viewPager.addOnPageChangeListener(onPageChangeListener);

        pageIndicator.setViewPager(viewPager);// 绑定viewPager与pageIndicator

        addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // onSelectEmoji needs the parser and repeats this setup if parser is null.
        SmileyParser.init(context);
        parser = SmileyParser.getInstance();

        // All panels start hidden, so the bar shows only the text row until a button opens one.
        hideFunctionArea();// 隐藏所有功能布局
        initInputEdittext();
    }

    /**
     * 获取表情包集合
     * @return 表情包集合
     */
    private List<ArrayMap<String, String>> getEmojiList() {
        // Pairs the two resource arrays by index: entry i takes its path from the names array,
        // with square brackets removed, and its text from the texts array. The texts array must
        // therefore be at least as long.
        String[] strEmojiPathes = context.getResources().getStringArray(
                R.array.default_smiley_names);
        String[] strEmojiTexts = context.getResources().getStringArray(
                R.array.default_smiley_texts);
        List<ArrayMap<String, String>> emojiList = new ArrayList<>();
        for (int i = 0; i < strEmojiPathes.length; i++) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("uri", strEmojiPathes[i]
                    .replace("[", "")
                    .replace("]", ""));
            arrayMap.put("name", strEmojiTexts[i]);
            emojiList.add(arrayMap);
        }
        return emojiList;
    }

    /**
     * 初始化输入框
     */
    private void initInputEdittext() {
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus sends onInputing only if nothing has been sent yet; later sends are left
                // to the throttled text watcher.
                if (hasFocus && lLastSendInputingTime == -1) {
                    if (inputAreaListener != null) {
                        inputAreaListener.onInputing();
                        lLastSendInputingTime = System.currentTimeMillis();
                    }
                }
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-empty text swaps the function button for the send button, and empty text
                // swaps back. Clearing the box after a send therefore restores the function
                // button.
                if (s.length() > 0) {
                    if (!hasShowSendButton) {
                        tvSendMsg.setVisibility(VISIBLE);
                        ivFuncSelect.setVisibility(GONE);
                        hasShowSendButton = true;
                    }
                } else {
                    if (hasShowSendButton) {
                        tvSendMsg.setVisibility(GONE);
                        ivFuncSelect.setVisibility(VISIBLE);
                        hasShowSendButton = false;
                    }
                }

                // The time is stored only when a listener exists, so without one it stays -1.
                // Example: after a send at t=0, a change at t=9000 sends nothing, and one at
                // t=10001 sends again and resets the time.
                if (lLastSendInputingTime == -1) {
                    if (inputAreaListener != null) {
                        inputAreaListener.onInputing();
                        lLastSendInputingTime = System.currentTimeMillis();
                    }
                } else {
                    long current = System.currentTimeMillis();
                    if (current - lLastSendInputingTime > 10000) {
                        if (inputAreaListener != null) {
                            inputAreaListener.onInputing();
                            lLastSendInputingTime = System.currentTimeMillis();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        etInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the panel area and consumes the key. Any other key, or Back while
                // the panel is hidden, returns false so normal handling runs.
                boolean flag = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (layoutMultiFunc.getVisibility() == VISIBLE) {
                            layoutMultiFunc.setVisibility(GONE);
                            flag = true;
                        }
                        break;
                }
                return flag;
            }
        });
    }

    /**
     * 打开特定功能
     * @param type 1 为服务+ 2为表情
     */
    private void showFunctions(int type) {
        // Type 1 toggles the function buttons: if they are shown, it toggles the soft keyboard and
        // hides them; otherwise it hides the keyboard and lets handler message 1 show them 200 ms
        // later. Type 2 hides the keyboard and schedules message 2 for the emoji picker. For
        // either type the panel container becomes visible at once.
        try {
            if (type == 1) { // 服务
                if (layoutCustomFunc.getVisibility() == VISIBLE) {// 关闭功能布局
                    InputMethodManager imm = (InputMethodManager) etInput
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    layoutCustomFunc.setVisibility(GONE);
                } else {// 打开功能布局
                    this.hideSoftKeyBoard();
                    // The 200 ms delay separates the keyboard hide request from showing the panel;
                    // the handler then sets the final visibility of all three layouts.
                    handler.sendEmptyMessageDelayed(1, 200);
                }
                layoutEmojiSelect.setVisibility(GONE);
            } else if (type == 2) {
                this.hideSoftKeyBoard();// 隐藏键盘
                handler.sendEmptyMessageDelayed(2, 200);
            }
            layoutMultiFunc.setVisibility(VISIBLE);

            // Needs setInputAreaFuncListener first. If the listener is null this call throws, the
            // catch only prints the trace, and the visibility changes above stay in effect.
            inputAreaFuncListener.onShowFuncListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper, so it runs messages on the looper of the thread that builds the
     * view. Message 1 shows the function buttons and message 2 the emoji picker; each hides the
     * other and shows their container.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    layoutCustomFunc.setVisibility(VISIBLE);
                    layoutEmojiSelect.setVisibility(GONE);
                    layoutMultiFunc.setVisibility(VISIBLE);
                    break;
                case 2:
                    layoutCustomFunc.setVisibility(GONE);
                    layoutEmojiSelect.setVisibility(VISIBLE);
                    layoutMultiFunc.setVisibility(VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Gets a msg_type label only for the emoji button and the four function buttons. The event
        // at the end is sent for every click, with an empty map for the rest.
        Map<String, String> map = new HashMap<>();
        if (v == tvSendMsg) {// 发送文字消息
            // Requires inputAreaListener to be set, as do the four function-button branches.
            // Clearing the text fires the text watcher, which hides the send button again.
            inputAreaListener.onSendTextMsg(etInput.getText().toString());
            etInput.setText("");
            // A non-visible emoji button means the keyboard button is showing in its place; this
            // check, repeated below, puts the emoji button back.
            if (ivAddEmoji.getVisibility() != VISIBLE) {
                ivKeyboard.setVisibility(GONE);
                ivAddEmoji.setVisibility(VISIBLE);
            }
        } else if (v == ivFuncSelect) {// 功能选项
            if (ivAddEmoji.getVisibility() != VISIBLE) {
                ivKeyboard.setVisibility(GONE);
                ivAddEmoji.setVisibility(VISIBLE);
            }

            this.showFunctions(1);
        } else if (v == ivAddEmoji) {// 表情按钮
            // INVISIBLE rather than GONE keeps the emoji button's space in the layout while the
            // keyboard button is shown.
            ivAddEmoji.setVisibility(INVISIBLE);
            ivKeyboard.setVisibility(VISIBLE);

            showFunctions(2);

            map.put("msg_type", "表情");
        } else if (v == ivKeyboard) {// 键盘按钮
            ivKeyboard.setVisibility(GONE);
            ivAddEmoji.setVisibility(VISIBLE);

            // 显示键盘
            InputMethodManager imm = (InputMethodManager) etInput
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so here it shows the keyboard that the
            // emoji panel had hidden.
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);

            this.hideFunctionArea();
        } else if (v == layoutFuncPhotoes) {// 图片
            inputAreaListener.onSelectPhoto();

            map.put("msg_type", "照片");
        } else if (v == layoutFuncCamera) {// 拍照
            inputAreaListener.onTakePicture();

            map.put("msg_type", "拍照");
        } else if (v == layoutFuncChooseCar) {// 选车
            inputAreaListener.onChooseCar();

            map.put("msg_type", "选车");
        } else if (v == layoutFuncOrderSelect) {// 订单
            inputAreaListener.onSelectOrder();

            map.put("msg_type", "订单");
        } else if (v == etInput) {// 点击输入框，隐藏自定义功能及表情布局
            // Tapping the text box returns to typing mode: the panels close and the keyboard is
            // left to the system.
            if(ivAddEmoji.getVisibility() != VISIBLE) {
                ivKeyboard.setVisibility(GONE);
                ivAddEmoji.setVisibility(VISIBLE);
            }

            this.hideFunctionArea();
        }

        StatisticalCollection.onEventEx(getContext(),"IM_click",map, CalnenixDC.WTEventType.Click,"OnlineCounselorSessionActivity");
    }

    /**
     * onSendTextMsg fires from the send button, the photo, camera, car and order callbacks from
     * the function buttons, and onInputing from focus and typing.
     */
    public interface InputAreaListener {
        /**
         * 发送文字消息
         * @param text
         */
        void onSendTextMsg(String text);

        /**
         * 选择照片
         */
        void onSelectPhoto();

        /**
         * 拍照
         */
        void onTakePicture();

        /**
         * 选择订单
         */
        void onSelectOrder();

        /**
         * 输入中
         */
        void onInputing();

        void onChooseCar();
    }

    public interface InputAreaFuncListener {
        /**
         * Called by showFunctions after it changes the panel layouts.
         */
        void onShowFuncListener();
    }

    /**
     * 隐藏功能区（不隐藏键盘）
     */
    public void hideFunctionArea() {
        layoutEmojiSelect.setVisibility(GONE);
        layoutCustomFunc.setVisibility(GONE);
        layoutMultiFunc.setVisibility(GONE);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports it active, using the
        // window token of the inflated child.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * 同时隐藏功能区 & 键盘
     */
    public void hideFuncAndKeyboard() {
        hideSoftKeyBoard();
        hideFunctionArea();
    }

    public void setInputAreaListener(InputAreaListener inputAreaListener) {
        this.inputAreaListener = inputAreaListener;
    }

    public void setInputAreaFuncListener(InputAreaFuncListener inputAreaFuncListener) {
        this.inputAreaFuncListener = inputAreaFuncListener;
    }

    public EditText getEtInput() {
        return etInput;
    }

    // 选择表情
    @Override
    public void onSelectEmoji(ArrayMap<String, String> emojiMap) {
        // Inserts or deletes one emoji. The raw text is kept in the box's tag and shown through
        // parser.addSmileySpans at the font_40px size, and the parser is rebuilt if it is missing.
        String strName = emojiMap.get("name");
        if(parser == null) {
            SmileyParser.init(context);
            parser = SmileyParser.getInstance();
        }
        if (strName.equals("del")) {// 删除
            try {
                String tag = (String) etInput.getTag();
                String etStr = etInput.getText().toString();
                String tempStr = "";
                // Delete removes a whole bracketed code when the text ends in ']', otherwise one
                // character: "hi[smile]" becomes "hi" and "abc" becomes "ab". On empty text
                // charAt(-1) throws, and a ']' with no '[' makes substring(0, -1) throw; the catch
                // leaves the box unchanged.
                if (etStr.charAt(etStr.length() - 1) == ']') {
                    tempStr = etStr.substring(0, etStr.lastIndexOf('['));
                } else {
                    tempStr = etStr.substring(0, etStr.length() - 1);
                }
                etInput.setTag(tempStr);
                etInput.setText(parser.addSmileySpans(tempStr, context.getResources().getDimensionPixelSize(R.dimen.font_40px)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {// 添加表情

            etInput.setTag(TextUtils.concat(etInput.getText(), strName).toString());// 添加原始文字
            // setText replaces the whole content, which also runs the text watcher. The selection
            // call below moves the cursor to the end in both branches.
            etInput.setText(parser.addSmileySpans(TextUtils.concat(etInput.getText(), strName), context.getResources().getDimensionPixelSize(R.dimen.font_40px)));
        }
        etInput.setSelection(etInput.getText().length());
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page p gets entries from p*20 up to min(p*20+20, size); with 45 emojis, page 2 gets
            // indices 40 to 44, five entries. The copy keeps the adapter's list independent of
            // emojiList.
            int start = position * MAX_EMOJI_COUNT_PER_PAGE;
            int end = position * MAX_EMOJI_COUNT_PER_PAGE + MAX_EMOJI_COUNT_PER_PAGE;
            if (end > emojiList.size()) {
                end = emojiList.size();
            }
            List<ArrayMap<String, String>> datas = new ArrayList<>(emojiList.subList(start, end));
            inputAreaEmojiAdapter.setDatas(datas);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
