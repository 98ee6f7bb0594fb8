/*
 * Shows the current user's own workflow applications as a paged list. loadData sends the page, the
 * menu flag and the current search fields to Workflow/ReadListOfMyApply, and refreshMySelf binds
 * each returned Record to a MyHolder row. The row's header colour, arrow, status text and photo
 * button are chosen from its ActionType and FlagAudit. One click listener is shared by all of a
 * holder's clickable views; it finds the holder from the view tag, marks the row as selected and
 * then opens a browse screen, the audit layout, employee info, a photo list or a reassign picker.
 * toAudit and toAssign run web calls on MyAsyncTask: toAudit patches the row in place, while
 * toAssign asks the list to reload the row.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseRealLookAuditPhotoFragment;
import com.cyrotor.bagency.fragment.property.PropertyCaipan_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLook_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.Property_PhotoBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkflowListForMyselfFragment extends MainConditionListFragment {
    /**
     * Handed to removeTask in onDestroy; toAudit and toAssign build their own local tasks and
     * never store them in this field.
     */
    private MyAsyncTask task;

    /**
     * Builds navigation data with flag 0 and an empty parameter map.
     */
    public static MyStack.MyData newInstance(MainFragment fragment) {
        return newInstanceData(fragment, 0, new HashMap<>());
    }

    @Override
    public void onActivityCreated(int flag, HashMap<String, Object> data) {
        super.onActivityCreated(flag, data);
        // The title and back button are set only when ifCreateView returns true.
        if (ifCreateView()) {
            this.setTitle("我的申请");
            this.setTitleLeftBtn(R.drawable.btn_back);
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header view is shown after the enter animation only when no rows are loaded.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Inflating with a null parent means the root layout_* attributes of the item layout get
        // no parent to apply to. Every viewType gets the same layout.
        return new MyHolder(this, inflater.inflate(R.layout.item_workflow_list_for_myself, null));
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int position, Record data) {
        // The cast holds because getItemView only ever returns MyHolder.
        MyHolder viewHolder = (MyHolder) holder;
        viewHolder.refreshMySelf(viewHolder, data);
    }

    /**
     * Header backgrounds chosen in refreshMySelf: index 2 for the two types that set isAudit,
     * index 1 for the property and customer family, and index 0 for every other type.
     */
    private static final int[] _bgTitle = new int[]{R.drawable.bg_border_title_78c06e, R.drawable.bg_border_title_ff943e, R.drawable.bg_border_title_5e97f6};
    /**
     * Status text colours: index 0 for flags "1", "-2" and any unmatched value, index 1 for "-1"
     * and "-3".
     */
    private static final int[] _btnTextColor = new int[]{Colors.bgTitle, Colors.bgRed, Colors.bgTitle};

    /**
     * Row holder that keeps the bound Record and its owning list fragment, and runs the audit and
     * reassign requests for that row.
     */
    public static class MyHolder extends BaseViewHolder {
        private TextView time;
        private TextView title;
        private TextView content;
        private TextView result;
        private TextView emp;
        private TextView btn;
        private TextView btn2;
        private TextView btn3;
        private View layoutTitle;
        private View layoutEmp;
        private View lineResult;
        private ImageView header;
        private ImageView arrow;
        private ImageView imgBtn;
        /**
         * Owning list, used for row selection, navigation, menus and redraws after a request.
         */
        private MainListFragment listFragment;

        public MyHolder(MainListFragment listFragment, View view) {
            super(view);
            this.listFragment = listFragment;
            time = ((TextView) view.findViewById(R.id.inner_time));
            title = ((TextView) view.findViewById(R.id.inner_title));
            content = ((TextView) view.findViewById(R.id.inner_content));
            btn = ((TextView) view.findViewById(R.id.inner_btn));
            btn2 = ((TextView) view.findViewById(R.id.inner_btn2));
            btn3 = ((TextView) view.findViewById(R.id.inner_btn3));
            header = ((ImageView) view.findViewById(R.id.inner_header));
            arrow = ((ImageView) view.findViewById(R.id.inner_arrow));
            imgBtn = ((ImageView) view.findViewById(R.id.inner_img_btn));
            layoutTitle = view.findViewById(R.id.inner_layout_title);
            result = ((TextView) view.findViewById(R.id.inner_result));
            lineResult = view.findViewById(R.id.inner_line_result);
            emp = ((TextView) view.findViewById(R.id.inner_emp));
            layoutEmp = view.findViewById(R.id.inner_layout_emp);
            // Each clickable view carries its holder as a tag so the one shared listener can find
            // the row. itemClickListener is a field initialiser, so it runs before this
            // constructor body and is non-null here.
            imgBtn.setTag(this);
            imgBtn.setOnClickListener(itemClickListener);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
            layoutTitle.setTag(this);
            layoutTitle.setOnClickListener(itemClickListener);
            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);
            btn2.setTag(this);
            btn2.setOnClickListener(itemClickListener);
            btn3.setTag(this);
            btn3.setOnClickListener(itemClickListener);
        }

        /**
         * Record bound by the latest refreshMySelf. The listener reads it at click time, so a
         * recycled holder always acts on the row it currently shows.
         */
        private Record data;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is taken from the view tag rather than from the enclosing instance,
                // because each view was tagged with its own holder.
                MyHolder holder = (MyHolder) view.getTag();
                final Record dataRecord = holder.data;
                // The row is marked as selected before any branch runs, including the branches
                // that do nothing.
                listFragment.setSelectRecord(dataRecord);
                if (view == holder.layoutTitle) {
                    // A title click opens a detail screen only when refreshMySelf made the arrow
                    // visible. Types that get header index 0 hide the arrow, so for them the click
                    // does nothing.
                    if (holder.arrow.getVisibility() == View.VISIBLE) {
                        String actionType = dataRecord.getFieldNotEmpty("ActionType");
                        // Order matters here: any type that contains the customer keyword wins
                        // first, then the two exact photo-audit types are checked, and every
                        // remaining type opens the property browse screen by RefID.
                        if (actionType.indexOf("客户") >= 0) {
                            MyStack.MyData data = CustomerBrowseFragment.newInstance(listFragment.getFragment(), dataRecord.getField("RefID"));
                            listFragment.toFragment(CustomerBrowseFragment.class, data);
                        } else if ("房源实勘申请".equals(actionType)) {
                            MyStack.MyData data = PropertyBrowseRealLookAuditPhotoFragment.newInstance(listFragment.getFragment(), "Browse", dataRecord.getField("RefID"), dataRecord);
                            listFragment.toFragment(PropertyBrowseRealLookAuditPhotoFragment.class, data);
                        } else if ("房源踩盘申请".equals(actionType)) {
                            // This type is keyed by ActionObjID under the key name KnownID, not by
                            // RefID. The owning list, not getFragment(), is passed as the parent.
                            MyStack.MyData data = PropertyCaipan_PhotoBrowseFragment.newInstance(listFragment, "PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID", dataRecord.getField("ActionObjID"));
                            listFragment.toFragment(PropertyCaipan_PhotoBrowseFragment.class, data);
                        } else {
                            MyStack.MyData data = PropertyBrowseFragment.newInstance(listFragment.getFragment(), dataRecord.getField("RefID"));
                            listFragment.toFragment(PropertyBrowseFragment.class, data);
                        }
                    }
                } else if (view == holder.btn) {
                    dataRecord.getField("FlagAudit");
                } else if (view == holder.btn2) {
                    // Opens the common edit screen on the audit layout with the Get action, keyed
                    // by this row's WorkflowID.
                    Utility.CommonEdit(listFragment.getFragment(), "Workflow/GetLayoutOfOfAudit", "Get", "WorkflowID", dataRecord.getField("WorkflowID"), false, true);
                } else if (view == holder.layoutEmp) {
                    // Tapping the applicant block opens that employee's info, using ApplyEmpID.
                    EmployeeInfoFragment.toMe(listFragment.getFragment(), dataRecord.getField("ApplyEmpID"));
                } else if (view == holder.imgBtn) {
                    // The photo button is visible only for the four types listed at the end of
                    // refreshMySelf. A visible type that has no branch of its own here falls
                    // through to the real-look photo screen in "New" mode, using ActionObjID.
                    String actionType = dataRecord.getFieldNotEmpty("ActionType");
                    if ("房源委托申请".equals(actionType)) {
                        MyStack.MyData data = PropertyTrustPhotoListFragment.newInstance(listFragment.getFragment(), dataRecord.getField("ActionObjID"));
                        listFragment.toFragment(PropertyTrustPhotoListFragment.class, data);
                    } else if ("房源反签申请".equals(actionType)) {
                        // Uses the same photo list screen as the entrust type, with the extra
                        // "SignBack" mode argument.
                        MyStack.MyData data = PropertyTrustPhotoListFragment.newInstance(listFragment.getFragment(), "SignBack", dataRecord.getField("ActionObjID"));
                        listFragment.toFragment(PropertyTrustPhotoListFragment.class, data);
                    } else if ("房源举报申请".equals(actionType)) {
                        // The report type is keyed by InstanceID under the key name SourceID. The
                        // other branches use ActionObjID.
                        MyStack.MyData data = Property_PhotoBrowseFragment.newInstance(listFragment.getFragment(), "Property/GetLayoutOfPhotoBrowse", "Browse", "SourceID", dataRecord.getField("InstanceID"));
                        listFragment.toFragment(Property_PhotoBrowseFragment.class, data);
                    } else if ("房源踩盘申请".equals(actionType)) {
                        MyStack.MyData data = PropertyCaipan_PhotoBrowseFragment.newInstance(listFragment, "PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID", dataRecord.getField("ActionObjID"));
                        listFragment.toFragment(PropertyCaipan_PhotoBrowseFragment.class, data);
                    } else {
                        MyStack.MyData data = PropertyRealLook_PhotoBrowseFragment.newInstance(listFragment.getFragment(), "New", dataRecord.getField("ActionObjID"));
                        listFragment.toFragment(PropertyRealLook_PhotoBrowseFragment.class, data);
                    }
                } else if (view == holder.btn3) {
                    //审核转交
                    listFragment.showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {
                        @Override
                        public List<Record> onPostExecute(Context context, WebResult result) {
                            // On failure this returns null rather than an empty list.
                            if (result.isSuccess())
                                return result.getContentList();
                            return null;
                        }

                        @Override
                        public WebResult doInBackground(MyAsyncTask myTask, String searchKey) {
                            // Runs in the background with the typed search key as the filter on
                            // the AuditAssignTo reference list.
                            return App.webClient.SystemReference_GetParamList(myTask, "AuditAssignTo", "", searchKey, "");
                        }

                        @Override
                        public void success(int position, final Record selectRecord) {
                            // After an employee is picked, a second confirm menu opens. Only id 1
                            // calls toAssign, with the picked Code and Name; id 2 sends nothing.
                            // dataRecord is the row captured at the original click.
                            List<ActionItem> list = new ArrayList<>();
                            list.add(new ActionItem(1, "同意"));
                            list.add(new ActionItem(2, "拒绝"));
                            listFragment.showPullMenuForButton("是否转交给" + selectRecord.getField("Name") + "？", list, new ActionItem.OnActionItemClickListener() {
                                @Override
                                public void onItemClick(int actionId) {
                                    if (actionId == 1) {
                                        toAssign(dataRecord, selectRecord.getField("Code"), selectRecord.getField("Name"));
                                    }
                                }
                            });

                        }

                        @Override
                        public void clearData() {
                        }

                        @Override
                        public String getTitleStr() {
                            return "请选择转交人员";
                        }

                        @Override
                        public boolean isDismissSlow() {
                            return false;
                        }

                        @Override
                        public boolean showSearchBar() {
                            return true;
                        }
                    });
                }
            }
        };

        public void refreshMySelf(MyHolder holder, Record data) {
            // Writes go through the holder parameter, which refreshItemView always passes as the
            // holder itself.
            holder.data = data;
            String title1 = data.getFieldNotEmpty("ActionType");
            boolean isAudit = false;
            // Example: the real-look type gives header index 2, a visible arrow and isAudit true.
            // "房源状态调整" contains the property keyword, so it gives index 1 with the arrow shown. A
            // type that matches no keyword gives index 0 with the arrow GONE, which also disables
            // title clicks.
            if ("房源实勘申请".equals(title1) || "房源踩盘申请".equals(title1)) {
                isAudit = true;
                holder.layoutTitle.setBackgroundResource(_bgTitle[2]);
                holder.arrow.setVisibility(View.VISIBLE);
            } else if ("房源状态调整".equals(title1) || "房源状态调整申请".equals(title1) || "转潜房申请".equals(title1) || "房源激活申请".equals(title1) || title1.indexOf("盘源") >= 0 || title1.indexOf("客户") >= 0
                    || title1.indexOf("质疑盘申诉") >= 0 || title1.indexOf("房源") >= 0) {
                holder.layoutTitle.setBackgroundResource(_bgTitle[1]);
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.layoutTitle.setBackgroundResource(_bgTitle[0]);
                holder.arrow.setVisibility(View.GONE);
            }
            // Padding is cleared after setBackgroundResource, because a background drawable that
            // has padding replaces the view's padding.
            holder.layoutTitle.setPadding(0, 0, 0, 0);
            holder.title.setText(data.getField("ActionType"));
            holder.content.setText(data.getField("ApplyDesc"));
            holder.time.setText(data.getField("ApplyTimeDesc"));
            holder.emp.setText(data.getField("ApplyEmpName"));
            holder.result.setText(data.getField("AuditDesc"));
            // length() reads the TextView's text, so an empty or missing AuditDesc hides both the
            // result and its divider line.
            if (holder.result.length() > 0) {
                holder.lineResult.setVisibility(View.VISIBLE);
                holder.result.setVisibility(View.VISIBLE);
            } else {
                holder.lineResult.setVisibility(View.GONE);
                holder.result.setVisibility(View.GONE);
            }
            // Flag "1" reads as agreed and "-1" as refused. "-2" reads as reassigned, with
            // AssignEmpName appended after an ideographic space. "-3" reads as expired. Any other
            // value, including null, reads as pending. btn2 and btn3 end up INVISIBLE in every
            // case.
            String flagAudit = data.getField("FlagAudit");
            if (isAudit) {
                if ("1".equals(flagAudit)) {
                    holder.btn.setText("已同意");
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-1".equals(flagAudit)) {
                    holder.btn.setText("已拒绝");
                    holder.btn.setTextColor(_btnTextColor[1]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-2".equals(flagAudit)) {
                    holder.btn.setText("已转交　" + data.getFieldNotEmpty("AssignEmpName"));
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-3".equals(flagAudit)) {
                    holder.btn.setText("超时未处理，已过期");
                    holder.btn.setTextColor(_btnTextColor[1]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else {
                    holder.btn.setText("待审");
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                }
            } else {
                if ("1".equals(flagAudit)) {
                    holder.btn.setText("已同意");
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-1".equals(flagAudit)) {
                    holder.btn.setText("已拒绝");
                    holder.btn.setTextColor(_btnTextColor[1]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-2".equals(flagAudit)) {
                    holder.btn.setText("已转交　" + data.getFieldNotEmpty("AssignEmpName"));
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else if ("-3".equals(flagAudit)) {
                    holder.btn.setText("超时未处理，已过期");
                    holder.btn.setTextColor(_btnTextColor[1]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                } else {
                    holder.btn.setText("待审");
                    holder.btn.setTextColor(_btnTextColor[0]);
                    holder.btn2.setVisibility(View.INVISIBLE);
                    holder.btn3.setVisibility(View.INVISIBLE);
                }
            }
            // The photo button is shown only for these four exact types and is GONE for every
            // other type.
            if ("房源委托申请".equals(title1) || "房源实勘照片举报申请".equals(title1) || "房源反签申请".equals(title1) || "房源举报申请".equals(title1)) {
                holder.imgBtn.setVisibility(View.VISIBLE);
            } else {
                holder.imgBtn.setVisibility(View.GONE);
            }
        }

        /**
         * Package-private and final, and called by AuditActionListener. Sends the row's
         * WorkflowID, ActionType, RefTable and RefID with the given flag and description.
         */
        final void toAudit(final Record record, final String vFlagAudit, final String vAuditDesc) {
            MyAsyncTask task = new MyAsyncTask(listFragment.context) {
                @Override
                public void onPostExecute(WebResult result) {
                    // On success the server's message is shown as a toast. The row Record is then
                    // replaced in place from the single content record or, if that is null, from
                    // the first list entry, and the list is redrawn. If neither is present, only
                    // the redraw happens.
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        if (result.getContent() != null) {
                            record.replaceAll(result.getContent());
                        } else if (!MyUtils.isEmpty(result.getContentList())) {
                            record.replaceAll(result.getContentList().get(0));
                        }
                        listFragment.notifyDataSetChanged();
                    } else {
                        // On failure the row is left unchanged and the error goes to
                        // handleException.
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    return App.webClient.Workflow_Audit(this, record.getField("WorkflowID"), record.getField("ActionType"), vFlagAudit, vAuditDesc, record.getField("RefTable"), record.getField("RefID"));
                }
            };
            // The progress dialog is set before execute so that it is attached when the task
            // starts.
            task.setProgressDialog("正在执行中...");
            task.execute();
        }

        /**
         * Reassigns the row's workflow to the employee whose Code and Name were picked in the btn3
         * flow.
         */
        private void toAssign(final Record record, final String vEmpID, final String vEmpName) {
            MyAsyncTask task = new MyAsyncTask(listFragment.context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        // Unlike toAudit, the row is not patched locally; the list reloads this
                        // record through onLoadAData.
                        listFragment.onLoadAData(record);
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    // Only WorkflowID and the picked employee are sent; the row's other fields are
                    // not passed.
                    return App.webClient.Workflow_AssignTo(this, record.getField("WorkflowID"), vEmpID, vEmpName);
                }
            };
            task.setProgressDialog("正在执行中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // The fragment's task is removed before super.onDestroy runs.
        removeTask(task);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int vFlagAction, int vResultCode, HashMap<String, Object> data) {
        // Only result code 1 together with action 1004 is handled here, by redrawing the list;
        // every other pair goes to the parent.
        if (vResultCode == 1 && vFlagAction == 1004) {
            notifyDataSetChanged();
        } else
            super.onActivityResult(vFlagAction, vResultCode, data);
    }

    @Override
    public void addToSearchField(List<Record> vSearchFields, Record selectRecord) {
        // Adds a RowID condition equal to the selected row's WorkflowID, with the "0" and "1"
        // strings passed through unchanged.
        vSearchFields.add(WebParams.newASearchField("RowID", "RowID", "", selectRecord.getField("WorkflowID"), "0", "1", "待办ID"));
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int page, boolean more) {
        // One param Record holds the menu flag, the page attribute for this page and the wrapped
        // search fields. The more argument is not used when building the request.
        Record pageAttribute = WebParams.newVPageAttribute(page);
        List<Record> vSearchFields = getVSearchField();
        Record param = new Record();
        param.setField("vFlagMenu", getVFlagMenu());
        param.setRecord("vPageAttribute", pageAttribute);
        param.setRecord("vSearchFields", WebParams.newVSearchFields(vSearchFields));
        return App.webClient.Common(task, "Workflow/ReadListOfMyApply", param);
    }

    @Override
    public String getConditionForMoreAction() {
        // Route that supplies the search-condition layout for this list.
        return "Workflow/GetLayoutOfSearchOfMyApply";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "待办项搜索";
    }
}
