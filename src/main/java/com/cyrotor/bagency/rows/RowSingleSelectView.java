/*
 * Produces a row that adds no child views. The constructor passes true to the three-argument
 * RowView constructor, and both construction and refreshMyself call an empty initViews.
 */
package com.cyrotor.bagency.rows;

import com.alvafen.buildin.Record;

public class RowSingleSelectView extends RowView {

    public RowSingleSelectView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord, true);
        initViews();
    }

    @Override
    public void refreshMyself() {
        initViews();

    }

    private void initViews(){

    }

    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        return false;
    }
}
