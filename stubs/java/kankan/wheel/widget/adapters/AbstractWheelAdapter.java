// Replacement for kankan.wheel.widget.adapters.AbstractWheelAdapter (android-wheel): observer bookkeeping for wheel adapters.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void refresh() {
        notifyDataChangedEvent();
    }

    /**
     * Only onChanged is sent; android-wheel also has notifyDataInvalidatedEvent, sending
     * onInvalidated.
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver o : new ArrayList<DataSetObserver>(mObservers)) o.onChanged();
    }
}
