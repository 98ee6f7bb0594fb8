/*
 * Base recycler view holder whose shared click listener forwards _onClick to onClick, which
 * subclasses override; item views can register myOnClickListener to route their clicks there.
 */
package com.jcodecraeer.xrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected MyOnClickListener myOnClickListener = new MyOnClickListener() {
        @Override
        public void _onClick(View view) {
            BaseViewHolder.this.onClick(view);
        }
    };

    public void onClick(View view) {}

    @Deprecated
    public void refresh(int position,Record record) {

    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
