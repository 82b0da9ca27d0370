/*
 * Flattens an ordered map of section name to item list into one run of list positions for a
 * pinned-header list view. updateTotalCount records each section's starting flat position, name
 * and size, plus the total, in the map's iteration order. Position lookups binary-search those
 * starting positions. Subclasses still supply getView, and should read rows through
 * getItemAtPosition, since getItem returns null.
 */
package com.mivanix.maiche.view;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mivanix.eputils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SectionListAdapter<T> extends BaseAdapter implements PinnedPullToRefreshListView.PinnedHeaderAdapter {

    protected final LayoutInflater inflater;
    protected Map<String, List<T>> mDatas;
    protected int mTotalCount;
    protected int[] mPositions;
    protected String[] mSections;
    protected int[] mCountsOfEachSection;

    public SectionListAdapter(LayoutInflater inflater1, Map<String, List<T>> data) {
        this.inflater = inflater1;
        mDatas = data;
        updateTotalCount();
    }

    //直接更换数据就可以了，节省从新对象，节省内存和性能
    public void setData(Map<String, List<T>> data) {
        this.mDatas = data;
        updateTotalCount();
    }

    public Map<String, List<T>> getData() {
        return mDatas;
    }

    /**
     * Example: {A:[3 items], B:[], C:[2 items]} gives mPositions [0,3,3], counts [3,0,2] and total
     * 5. The section order follows the map's entrySet, so only an ordered map gives a stable
     * order.
     */
    private synchronized void updateTotalCount() {

        mTotalCount = 0;
        int count = -1;
        // If mDatas is null, size() throws before the arrays are replaced, so the count stays 0
        // and the old arrays remain.
        try {
            count = mDatas.size();

            Logger.v("SectionListAdapter", "count= " + count);
            mSections = new String[count];
            mCountsOfEachSection = new int[count];
            mPositions = new int[count];

            int positionOfSection = 0;
            int i = 0;
            Set<Map.Entry<String, List<T>>> dataEntries = mDatas.entrySet();
            for (Map.Entry<String, List<T>> dataEntry : dataEntries) {
                mPositions[i] = positionOfSection;
                mSections[i] = dataEntry.getKey();
                int currentCounts = dataEntry.getValue().size();
                mCountsOfEachSection[i] = currentCounts;
                positionOfSection += currentCounts;
                Logger.v("SectionListAdapter", "positionOfSection= " + positionOfSection);
                Logger.v("SectionListAdapter", "i= " + i);
                i++;
            }
            mTotalCount = positionOfSection;
        } catch (Exception e) {
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // The position is shifted down by one, so list position 0 never shows a pinned header.
        int realPosition = position - 1;
        if ((mDatas == null) || realPosition < 0) {
            return 0; // 不显示固定头
        }
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        // State 2 is the last row of a section. With mPositions [0,3,3], position 3 becomes 2,
        // which lies in section 0, and the next section starts at 3, so 2 is returned.
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return 2; // 固定头被下一分组推上去
        }
        return 1; // 显示固定头
    }

    /**
     * 返回指定位置所在分组中的数据项
     *
     * @param position 列表中的位置
     * @return 对应的数据项
     */
    public T getItemAtPosition(int position) {

        // Example with the map above: position 4 lands in section 2 (C), which starts at 3, so the
        // result is C's item at index 1.
        int sectionIndex = getSectionForPosition(position);
        String section = mSections[sectionIndex];
        List<T> list = mDatas.get(section);

        int sectionPosition = getPositionForSection(sectionIndex);
        int positionInSection = position - sectionPosition;

        T currentItem = list.get(positionInSection);

        return currentItem;
    }

    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    public int getPositionForSection(int sectionIndex) {
        // Past the last section this returns -1; a negative index throws.
        return sectionIndex >= mPositions.length ? -1 : mPositions[sectionIndex];
    }

    public int getSectionForPosition(int position) {
        // An out-of-range position gives -1 here, and the branch below maps it to -(-1) - 2 = -1.
        int sectionIndex = position < 0 || position >= mTotalCount ? -1 : Arrays.binarySearch(mPositions, position);
        if (sectionIndex < 0) {
            // On a miss, binarySearch returns -(insertion point) - 1, so this yields the section
            // that starts just below the position. With [0,3,3], position 4 returns -4, which
            // gives 2.
            sectionIndex = -sectionIndex - 2;
        } else {
            // On a hit, this moves past empty sections that share the same start. Position 3 with
            // [0,3,3] ends at section 2, the one that actually holds the row.
            while (sectionIndex + 1 < mPositions.length && mPositions[sectionIndex + 1] == position) {
                sectionIndex++;
            }
        }
        return sectionIndex;
    }


}
