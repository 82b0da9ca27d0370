// Replacement for kankan.wheel.widget.adapters.WheelViewAdapter (android-wheel, with the app's refresh()): the items of a WheelView.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /** Redraws the items (the wheel asks the adapter for them again). */
    void refresh();
}
