/*
 * Turns a chosen menu item into an audit request on one workflow row. Id 1 sends flag "1" and id 2
 * sends flag "2", each with an empty description.
 */
package com.cyrotor.bagency.fragment;

import com.cyrotor.bagency.action.ActionItem;
import com.alvafen.buildin.Record;

class AuditActionListener extends ActionItem.OnActionItemClickListener {
    private final WorkflowListForMyselfFragment.MyHolder holder;
    private final Record dataRecord;

    AuditActionListener(WorkflowListForMyselfFragment.MyHolder holder, Record dataRecord) {
        this.holder = holder;
        this.dataRecord = dataRecord;
    }

    @Override
    public void onItemClick(int actionId) {
        // Any other id falls through and sends nothing.
        if (actionId == 1) {
            holder.toAudit(dataRecord, "1", "");
        } else if (actionId == 2) {
            holder.toAudit(dataRecord, "2", "");
        }
    }
}
