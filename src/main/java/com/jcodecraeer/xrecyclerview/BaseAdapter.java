/*
 * Recycler adapter over a list of T that hands view-holder creation, view-type choice and binding
 * to an ItemViewManager. The list field is kept non-null: the constructor and refresh replace null
 * with an empty ArrayList. The mutators change the list and then call notifyDataSetChanged(), so
 * all rows are rebound rather than animated.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter<T,K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private Context context;
    private LayoutInflater inflater;
    private List<T> list;
    private ItemViewManager<T,K> itemViewManager;

    public BaseAdapter(Context context, List<T> list, ItemViewManager<T,K> itemViewManager) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        if (list == null) {
            this.list = new ArrayList<>();
        }else {
            this.list = list;
        }
        this.itemViewManager = itemViewManager;
    }

    public void add(T... ts) {
        if (ts != null) {
            synchronized(list) {
                for (T t : ts) {
                    list.add(t);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are clamped: on a list of size 2, position 5 becomes 2 (an append)
     * and -3 becomes 0.
     */
    public void add(int position, T... ts) {
        if(ts != null) {
            synchronized(list) {
                if(position > list.size()) {
                    position = list.size();
                }else if(position < 0) {
                    position = 0;
                }

                // Inserting from last to first at one index keeps the given order: with [a,b],
                // position 1 and ts [x,y], the list becomes [a,y,b] and then [a,x,y,b].
                for(int i = ts.length - 1; i >= 0; i--) {
                    list.add(position, ts[i]);
                }
            }

            notifyDataSetChanged();
        }

    }

    /**
     * The given list is used as it is, not copied, so later outside changes to it show up here
     * after a notify.
     */
    public void refresh(List<T> list) {
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void remove(T record) {
        // Removes the first element equal to record; if none matches, the list is unchanged but a
        // full refresh is still signalled.
        list.remove(record);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void add(List<T> records) {
        if (records != null) {
            int size = records.size();
            for (int i = 0; i < size; i++) {
                list.add(records.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public T getData(int position) {
        return list.get(position);
    }
    /**
     * Returns the live list; editing it directly needs a notify call before the view updates.
     */
    public List<T> getList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewManager.getItemViewType(position,list.get(position));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        itemViewManager.refreshItemView(holder,position,list.get(position));
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value the manager returned from getItemViewType for some position.
        return itemViewManager.getItemView(context,inflater,viewType);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ItemViewManager<T,K extends BaseViewHolder>{
        //通過 viewType值，獲取View
        K getItemView(Context context, LayoutInflater inflater,int viewType);

        //根據 postion，獲取 viewtype
        int getItemViewType(int position,T t);

        //刷新 itemView (根據 postion，填充數據者在這裡使用)
        void refreshItemView(K holder,int position,T t);
    }

}
