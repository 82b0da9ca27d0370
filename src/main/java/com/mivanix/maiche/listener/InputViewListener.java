/*
 * Callback that hands over the emoji picked in an input view, as a string map.
 */
package com.mivanix.maiche.listener;

import android.support.v4.util.ArrayMap;

public interface InputViewListener {

    /**
     * 选中输入的表情
     *
     * @param emojiInfo 表情信息
     */
    void onSelectEmoji(ArrayMap<String, String> emojiInfo);
}
