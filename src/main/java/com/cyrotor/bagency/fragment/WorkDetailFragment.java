/*
 * Shows a paged work-report list. The caller picks the server method and the search filters
 * through newInstance, and the method name also decides which row holder is used.
 * onActivityCreated reads the keys map back. loadData posts page attributes plus the stored search
 * items to the Action path joined with the method name, and each returned record goes through
 * getItemView and refreshItemView. Browse-list rows can play a voice clip in one MyMediaPlayer,
 * which addListView creates and the pause and stop callbacks control. Row taps open employee,
 * property, customer or photo screens, and a long press can start a background request to download
 * a recording again.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.buildin.MyMediaPlayer;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLook_PhotoBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//工作汇报
public class WorkDetailFragment extends MainListFragment {
    private MyAsyncTask task;

    /**
     * Set in onActivityCreated from the keys map built by newInstance. ActionStr and
     * MvcMethodNameStr are joined to form the request path, e.g. "EmployeeWorkReport/" +
     * "PropertyFollowList".
     */
    private String ActionStr;
    private String titleStr;
    private String MvcMethodNameStr;
    /**
     * Extra filter records added to the list's own search fields on every page load. When this is
     * null or empty, nothing is added.
     */
    private List<Record> SearchItems;
    /**
     * Created once in addListView. Its voice view stays hidden until toPlay shows it.
     */
    private MyMediaPlayer mediaPlayer;

    /**
     * Pixel sizes of the 4dp and 6dp dimensions, read in onActivityCreated. Browse-list rows use
     * them as icon padding.
     */
    private int padding4;
    private int padding6;

    /**
     * Packs the arguments into the keys map that onActivityCreated reads back. The action prefix
     * is fixed, so callers vary only the method name, title and filters. The 0 flag goes to
     * newInstanceData as is.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String title, String MvcMethodName, List<Record> SearchItems) {
        HashMap<String, Object> keys = new HashMap<>();
        keys.put("Action", "EmployeeWorkReport/");
        keys.put("Title", title);
        keys.put("MvcMethodName", MvcMethodName);
        keys.put("SearchItems", SearchItems);
        return newInstanceData(fragment, 0, keys);
    }

    /**
     * The unchecked cast is needed because keys holds plain Objects. The SearchItems value must be
     * the List<Record> that newInstance stored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(int flag, HashMap<String, Object> keys) {
        super.onActivityCreated(flag, keys);

        padding4 = ResourceUtils.getDimension(R.dimen.dp_4);
        padding6 = ResourceUtils.getDimension(R.dimen.dp_6);

        ActionStr = (String) keys.get("Action");
        titleStr = (String) keys.get("Title");
        MvcMethodNameStr = (String) keys.get("MvcMethodName");
        SearchItems = (List<Record>) keys.get("SearchItems");

        // The title bar is set up only when ifCreateView returns true.
        if (ifCreateView()) {
            setTitle(titleStr);
            setTitleLeftBtn(R.drawable.btn_back);
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header view is shown only when the list has no data yet, so a list that already has
        // rows is left as it is.
        if (!hasData()) showHeaderView();
    }

    @Override
    public void onPause() {
        // mediaPlayer is created in addListView, which must run before this callback. Pausing here
        // keeps the clip from playing while the fragment is paused, and onStop then stops it.
        mediaPlayer.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mediaPlayer.stop();
        super.onStop();
    }

    /**
     * The voice view is made visible before playback starts, and VoiceID is passed to playUrl as
     * its URL argument.
     */
    private void toPlay(String VoiceID) {
        mediaPlayer.getVoiceView().setVisibility(View.VISIBLE);
        mediaPlayer.playUrl(VoiceID, true);
    }

    @Override
    public void addListView() {
        // The null check keeps a single player and voice view even if addListView runs again. The
        // voice view is added to layoutRoot before the base implementation is called.
        if (mediaPlayer == null) {
            mediaPlayer = new MyMediaPlayer(context);
            mediaPlayer.getVoiceView().setVisibility(View.GONE);
            layoutRoot.addView(mediaPlayer.getVoiceView());
        }
        super.addListView();
        // Set after the base call, which this code relies on to provide listView.
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context appContext, LayoutInflater inflater, int viewType) {
        // The holder type follows the method name. "PropertyFollowList" and "CustomerLookList" get
        // their own holders, and any other name, including null, falls back to the browse-list
        // holder. The follow and browse holders inflate the same layout.
        if ("PropertyFollowList".equals(MvcMethodNameStr)) {
            return new MyHolderForPropertyFollowList(inflater.inflate(R.layout.item_work_detail__property_browse_list, null), this);
        } else if ("CustomerLookList".equals(MvcMethodNameStr)) {
            return new CustomerLookListFragment.MyHolderForCustomerLookList(this);
        } else {
            return new MyHolderForPropertyBrowseList(inflater.inflate(R.layout.item_work_detail__property_browse_list, null), this);
        }
    }

    @Override
    public void refreshItemView(BaseViewHolder view, int position, Record data) {
        // Dispatches on holder class because the two nested holders bind through refreshDatas. The
        // holder from CustomerLookListFragment uses the base refresh method instead.
        if (view instanceof MyHolderForPropertyBrowseList) {
            ((MyHolderForPropertyBrowseList) view).refreshDatas(position, data);
        } else if (view instanceof MyHolderForPropertyFollowList) {
            ((MyHolderForPropertyFollowList) view).refreshDatas(position, data);
        } else {
            view.refresh(position, data);
        }
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int toActivityID, int resultCode, HashMap<String, Object> resultDatas) {
        // Only result code 1 coming back from destination 1004 redraws the current rows in place.
        // Every other result goes to the base class.
        if (resultCode == 1 && toActivityID == 1004) {
            notifyDataSetChanged();
        } else {
            super.onActivityResult(toActivityID, resultCode, resultDatas);
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean showTaskDialog) {
        // Builds the request body from the page attributes for pageIndex and the search fields.
        // Each caller-supplied SearchItems record is added to the list from getVSearchField before
        // the list is wrapped.
        Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
        List<Record> vSearchFields = getVSearchField();
        if (!MyUtils.isEmpty(SearchItems)) {
            for (int i = 0, size = SearchItems.size(); i < size; i++) {
                WebParams.newASearchField(vSearchFields, SearchItems.get(i), false);
            }
        }
        Record ret = new Record();
        ret.setRecord("vPageAttribute", vPageAttribute);
        ret.setRecord("vSearchFields", WebParams.newVSearchFields(vSearchFields));

        // The path is ActionStr plus the method name, e.g.
        // "EmployeeWorkReport/PropertyFollowList". The resulting WebResult is returned to the
        // caller.
        return App.webClient.PostWithAction(
                task,
                ActionStr + MvcMethodNameStr,
                ret);
    }

    /**
     * Default row holder. It shows caption texts and an optional icon button whose look and action
     * depend on LinkAction, and it routes taps by which child view was hit. Each clickable view is
     * tagged with the holder so the shared listeners can reach the row's current record.
     */
    private static class MyHolderForPropertyBrowseList extends BaseViewHolder {
        private TextView title;
        private TextView btn;
        private TextView time;
        private TextView content;
        private TextView emp;
        private ImageView header;
        private ImageView imgBtn;
        private View layoutEmp;
        private WorkDetailFragment fragment;
        /**
         * Record last bound by refreshDatas. Listeners read it at tap time, so a reused holder
         * acts on whichever row it shows now.
         */
        private Record data;

        public MyHolderForPropertyBrowseList(View itemView, WorkDetailFragment fragment) {
            super(itemView);
            this.fragment = fragment;

            title = (TextView) itemView.findViewById(R.id.inner_title);
            btn = (TextView) itemView.findViewById(R.id.inner_btn);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            header = (ImageView) itemView.findViewById(R.id.inner_header);
            imgBtn = (ImageView) itemView.findViewById(R.id.inner_img_btn);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

            // The tag lets the shared listeners get from the clicked view back to this holder.
            imgBtn.setTag(this);
            imgBtn.setOnClickListener(itemClickListener);
            imgBtn.setOnLongClickListener(onLongClickListener);

            title.setTag(this);
            title.setOnClickListener(itemClickListener);
            title.setOnLongClickListener(onLongClickListener);

            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);
            btn.setOnLongClickListener(onLongClickListener);

            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
            layoutEmp.setOnLongClickListener(onLongClickListener);

            // The row itself gets only the long-click listener, and this holder sets no tap
            // listener on it.
            itemView.setTag(this);
            itemView.setOnLongClickListener(onLongClickListener);

        }

        private void refreshDatas(int position, Record data) {
            this.data = data;

            emp.setText(data.getField("EmpName"));
            title.setText(data.getField("Caption"));
            content.setText(data.getField("SubCaption"));
            time.setText(data.getField("OptTimeDesc"));

            btn.setText(data.getField("ButtonCaption"));

            // LinkAction picks the icon. "LinkToPlayVoice" gives the play icon with 6dp padding
            // and top gravity on its LinearLayout parent. "LinkToRealLookPhoto" gives the look
            // icon with 4dp padding and bottom gravity. Any other value hides the icon. Padding
            // and gravity are set again on each bind because holders are reused.
            String LinkAction = data.getField("LinkAction");
            if ("LinkToPlayVoice".equals(LinkAction)) {
                ((LinearLayout) imgBtn.getParent()).setGravity(Gravity.TOP);

                imgBtn.setImageResource(R.drawable.btn_play_voice);
                imgBtn.setPadding(fragment.padding6, fragment.padding6, fragment.padding6, fragment.padding6);
                imgBtn.setVisibility(View.VISIBLE);
            } else if ("LinkToRealLookPhoto".equals(LinkAction)) {
                ((LinearLayout) imgBtn.getParent()).setGravity(Gravity.BOTTOM);

                imgBtn.setPadding(fragment.padding4, fragment.padding4, fragment.padding4, fragment.padding4);
                imgBtn.setImageResource(R.drawable.btn_to_look);
                imgBtn.setVisibility(View.VISIBLE);
            } else {
                imgBtn.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches on the tapped view. The employee area opens the employee screen with
                // EmpID, and the icon acts on LinkAction with LinkID. The title and the button
                // follow CaptionLinkAction with CaptionLinkID.
                MyHolderForPropertyBrowseList holder = (MyHolderForPropertyBrowseList) view.getTag();
                Record data = holder.data;
                // The tapped record is stored on the fragment before any navigation.
                fragment.setSelectRecord(data);

                if (view == holder.layoutEmp) {
                    EmployeeInfoFragment.toMe(fragment, data.getField("EmpID"));
                } else if (view == holder.imgBtn) {
                    String LinkAction = data.getField("LinkAction");
                    // A LinkAction that matches neither value does nothing here, the same case in
                    // which refreshDatas hid the icon.
                    if ("LinkToPlayVoice".equals(LinkAction)) {
                        fragment.toPlay(data.getField("LinkID"));
                    } else if ("LinkToRealLookPhoto".equals(LinkAction)) {
                        MyStack.MyData ret = PropertyRealLook_PhotoBrowseFragment.newInstanceWidthRealLookID(fragment, "New", data.getField("LinkID"));
                        fragment.toFragment(PropertyRealLook_PhotoBrowseFragment.class, ret);
                    }
                } else {
                    String CaptionLinkAction = data.getField("CaptionLinkAction");
                    // A CaptionLinkAction other than the two handled values makes the tap do
                    // nothing.
                    if ("LinkToProperty".equals(CaptionLinkAction)) {
                        MyStack.MyData ret = PropertyBrowseFragment.newInstance(fragment, holder.data.getField("CaptionLinkID"));
                        fragment.toFragment(PropertyBrowseFragment.class, ret);
                    } else if ("LinkToCustomer".equals(CaptionLinkAction)) {
                        MyStack.MyData ret = CustomerBrowseFragment.newInstance(fragment, holder.data.getField("CaptionLinkID"));
                        fragment.toFragment(CustomerBrowseFragment.class, ret);
                    }
                }
            }
        };

        /**
         * The listener returns true in every case, so the long press is consumed even when the
         * record lacks RightDownloadVoice and no menu appears.
         */
        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MyHolderForPropertyBrowseList holder = (MyHolderForPropertyBrowseList) v.getTag();
                final Record data = holder.data;

                if (data.isYes("RightDownloadVoice")) {
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(new ActionItem(1, "重新下载录音"));
                    // The menu holds a single entry built with 1, and the callback acts only when
                    // its argument is 1.
                    fragment.showPullMenuForButton("请选择您要执行的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == 1) {
                                // The request sends the row's SessionID to
                                // CallLog/ReDownloadVoice. On success the result's description
                                // text is shown as a toast; otherwise the result handles its own
                                // error display. This task is a local variable, not the fragment's
                                // task field, so onDestroy does not remove it.
                                MyAsyncTask task = new MyAsyncTask(fragment.context) {
                                    @Override
                                    public WebResult doInBackground(Void... voids) {
                                        Record ret = new Record();
                                        ret.setField("vSessionID", data.getFieldNotEmpty("SessionID"));
                                        return App.webClient.Common(this, "CallLog/ReDownloadVoice", ret);
                                    }

                                    @Override
                                    public void onPostExecute(WebResult result) {
                                        if (result.isSuccess()) {
                                            DialogUtils.showToast(context, result.getErrorDesc());
                                        } else {
                                            result.handleException(context);
                                        }
                                    }
                                };
                                task.setProgressDialog("正在执行中...", false);
                                task.execute();
                            }
                        }
                    });
                }
                return true;
            }
        };
    }

    private static class MyHolderForPropertyFollowList2 extends BaseViewHolder {
        private TextView title;
        private TextView btn;
        private TextView time;
        private TextView content;
        private TextView emp;
        private ImageView header;
        private View layoutEmp;
        private WorkDetailFragment fragment;
        private Record data;

        public MyHolderForPropertyFollowList2(View itemView, WorkDetailFragment fragment) {
            super(itemView);
            this.fragment = fragment;

            title = (TextView) itemView.findViewById(R.id.inner_title);
            btn = (TextView) itemView.findViewById(R.id.inner_btn);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            header = (ImageView) itemView.findViewById(R.id.inner_header);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

            title.setTag(this);
            title.setOnClickListener(itemClickListener);

            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);

            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);

            itemView.setTag(this);
        }

        private void refreshDatas(int position, Record data) {
            this.data = data;

            emp.setText(data.getField("EmpName"));
            title.setText(data.getField("PropertyDesc"));
            time.setText(data.getField("FollowDate"));
            content.setText(data.getField("FollowContent"));
            btn.setText("点击浏览房源");
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyHolderForPropertyFollowList2 holder = (MyHolderForPropertyFollowList2) view.getTag();
                Record data = holder.data;
                fragment.setSelectRecord(data);

                if (view == holder.layoutEmp) {
                    EmployeeInfoFragment.toMe(fragment, data.getField("EmpID"));
                } else {
                    MyStack.MyData ret = PropertyBrowseFragment.newInstance(fragment, holder.data.getField("PropertyID"));
                    fragment.toFragment(PropertyBrowseFragment.class, ret);
                }

            }
        };
    }

    /**
     * Holder used for the PropertyFollowList method. It uses the browse-list layout but always
     * hides the icon button. Every tap except one on the employee area opens the property screen
     * for PropertyID.
     */
    private static class MyHolderForPropertyFollowList extends BaseViewHolder {
        private TextView title;
        private TextView btn;
        private TextView time;
        private TextView content;
        private TextView emp;
        private ImageView header;
        private ImageView imgBtn;
        private View layoutEmp;
        private WorkDetailFragment fragment;
        private Record data;

        public MyHolderForPropertyFollowList(View itemView, WorkDetailFragment fragment) {
            super(itemView);
            this.fragment = fragment;

            title = (TextView) itemView.findViewById(R.id.inner_title);
            btn = (TextView) itemView.findViewById(R.id.inner_btn);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            header = (ImageView) itemView.findViewById(R.id.inner_header);
            imgBtn = (ImageView) itemView.findViewById(R.id.inner_img_btn);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

            imgBtn.setTag(this);
            imgBtn.setOnClickListener(itemClickListener);

            title.setTag(this);
            title.setOnClickListener(itemClickListener);

            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);

            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);

            // The row itself gets a tag but no listeners here, so only the child views respond to
            // taps.
            itemView.setTag(this);
        }

        private void refreshDatas(int position, Record data) {
            this.data = data;

            emp.setText(data.getField("EmpName"));
            title.setText(data.getField("PropertyDesc"));
            content.setText(data.getField("FollowContent"));
            // The time text comes from FollowDateDesc.
            time.setText(data.getField("FollowDateDesc"));
            btn.setText("点击浏览房源");

            // Hidden on every bind, so the icon never shows on follow rows.
            imgBtn.setVisibility(View.GONE);

        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyHolderForPropertyFollowList holder = (MyHolderForPropertyFollowList) view.getTag();
                Record data = holder.data;
                fragment.setSelectRecord(data);

                // The employee area opens EmpID; the title, button and icon all open the property
                // screen.
                if (view == holder.layoutEmp) {
                    EmployeeInfoFragment.toMe(fragment, data.getField("EmpID"));
                } else {
                    MyStack.MyData ret = PropertyBrowseFragment.newInstance(fragment, holder.data.getField("PropertyID"));
                    fragment.toFragment(PropertyBrowseFragment.class, ret);
                }

            }
        };
    }
}
