/*
 * Shows one customer's details: a header, a row of action buttons and a pager of tabs whose titles
 * come from the record's "Tabs" field. Data flows from Customer_ReadDetail in loadData into the
 * bundle's response data, then refreshMyself copies each fd1/v1 row into the shared filedRecord
 * and fills the header. refreshLayoutTabs builds tab labels and a MyAdapter, and toSelectTabView
 * keeps the highlighted label, curTab and the pager in step. The title-bar menu and the buttons
 * start edits, calls or server actions; after a successful action the page sets a result for its
 * caller and reloads. Cached data lets the page rebuild its view without loading again.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.CustomerEditFragment;
import com.cyrotor.bagency.fragment.CustomerFollowEditFragment;
import com.cyrotor.bagency.fragment.CustomerLookEditFragment;
import com.cyrotor.bagency.fragment.CustomerReferralEditFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.property._NullFragment;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户信息详情页面
 */
public class CustomerBrowseFragment extends MainFragment
{
/*-********************************************************************************************-*/
public static final int[] selectTabColors=new int[]{Colors.bgBlue,Colors.bgBlue};
/**
 * Index 0 is the unselected tab background and index 1 the selected one; toSelectTabView swaps
 * between them.
 */
public static final int[] selectTabBgs=new int[]{R.drawable.bg_transparent,R.drawable.bg_tab_section_blue};
/**
 * Horizontal padding for tab labels; it is reapplied after every background change because setting
 * a drawable background can replace a view's padding.
 */
private static int padding8= ResourceUtils.Dimen.defaultPadding;
/*-********************************************************************************************-*/
public static MyStack.MyData newInstance(MainFragment fragment, String vOwnerRowID)
{
    // Opens with no preferred tab, so the first tab is shown unless a remembered position exists.
    return newInstance(fragment,vOwnerRowID,null);
}

public static MyStack.MyData newInstance(MainFragment fragment,String vOwnerRowID,String tabName)
{
    HashMap<String, Object> params=new HashMap<>();
    params.put("vOwnerRowID",vOwnerRowID);
    params.put("vActionType","Browse");
    params.put("selectTab",tabName);
    // The map is handed back to onActivityCreated as params; tabName is matched against tab titles
    // in refreshLayoutTabs.
    return newInstanceData(fragment,1001,params);
}

private String vOwnerRowID,vActionType,selectTab;
private View layoutHeader;
private LinearLayout layoutTabs,layoutBtns;
private HorizontalScrollView layoutTabScrollView;
private ViewPager viewPager;
/**
 * Name/value rows ("fd1"/"v1") and the extra list from the detail response; both are also kept in
 * the bundle so a rebuilt view can skip reloading.
 */
private List<Record> fields,tableList;
/**
 * One shared record filled by refreshMyself; it is cached under "_dataObject", and the menu,
 * buttons and tab pages all read from it.
 */
private Record filedRecord;
private MyAsyncTask task;
private MyAdapter adapter;
/**
 * -1 means no tab has been chosen yet; it is saved on stop and restored on create.
 */
private int curTab;//记录当前的tab索引
/*-********************************************************************************************-*/
@Override
public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState)
{
    return inflater.inflate(R.layout.customer_browse,null);
}

@Override
public void onActivityCreated(int layoutId, HashMap<String, Object> params)
{
    super.onActivityCreated(layoutId, params);
    // Arguments placed by newInstance; vActionType is sent unchanged to Customer_ReadDetail.
    vOwnerRowID=(String)params.get("vOwnerRowID");
    vActionType=(String)params.get("vActionType");
    selectTab=(String)params.get("selectTab");

    // Response data survives a rebuilt view, so a non-null fields here means the page was already
    // loaded and onEnterAnimationEnd will not fetch it again.
    fields=(List<Record>)bundle.getResponseData("Fields");
    tableList=(List<Record>)bundle.getResponseData("List");
    filedRecord=(Record)bundle.getCacheData("_dataObject");
    Object object=bundle.getCacheData("_SelectPosition");
    if(object!=null)
    {
        // Tab position saved by onStop, so returning to this page restores the same tab.
        curTab=(Integer)object;
    }
    else
    {
        curTab=-1;
    }
    if(filedRecord==null)
    {
        filedRecord=new Record();//空构造，防止下面空指针
        // The empty record goes into the cache so later rebuilds and refreshMyself reuse this same
        // instance instead of creating a new one each time.
        bundle.setCacheData("_dataObject",filedRecord);
    }

    titleBarLayout.setBackgroundResource(R.drawable.titlebar_bg_none);
    if(ifCreateView())
    {
        setTitle("客户信息");
        setTitleLeftBtn(R.drawable.btn_back);
        setTitleRightBtn(R.drawable.btn_more,null);
        // The menu stays hidden until refreshMyself finds data, because titleRightOnClick depends
        // on the record's flags.
        showTitleRightBtn(false);

        initViews();
        if(fields!=null)
        {
            // Cached data is shown at once, without a network call.
            refreshMyself();
            refreshLayoutTabs(false);
        }
    }
    // refreshMyself only builds tabs when fields is non-empty, so this covers a rebuilt view whose
    // adapter was cleared in onDestroyView.
    if(adapter==null)
    {
        if(fields!=null)
        {
            // A response code of 1 clears each tab's cached page data before the pages are
            // rebuilt.
            if(getResponseCode()==1)
                 refreshLayoutTabs(true);
            else refreshLayoutTabs(false);
        }
    }
}

private void toSMS(String custTel)
{
    // CustTel is parsed as a JSON list of records, so one customer can have several numbers for
    // the base class to offer.
    List<Record> records= JSONToRecords.toRecordList(custTel);
    callSMS(records);
}

private void toCall(String custTel)
{
    List<Record> records= JSONToRecords.toRecordList(custTel);
    callTelephone(records);
}

@Override
protected void toTelReport(Record dataRecord,Record callRecord)
{
    // The key value joins the call record's ids as "RefID|RowID", e.g. "12|34".
    Utility.PropertyPublish(getFragment(),"Customer/GetLayoutOfTelReport","New","KeyValue",
            callRecord.getFieldNotEmpty("RefID")+"|"+callRecord.getFieldNotEmpty("RowID"),false);
}

@Override
protected void titleRightOnClick()
{
    // The menu is built from the record as it stands when tapped, so it reflects the last
    // refreshMyself.
    final Record dataRecord=filedRecord;
    List<ActionItem> items=new ArrayList<>();
    // Each item's id equals its type, and onItemClick below dispatches on that id; only the first
    // item is always present, the rest depend on the record's permission flags.
    items.add(ActionItem.newByType(context, 3, 3));
    if(dataRecord.isYes("Edit"))items.add(ActionItem.newByType(context, 5, 5));
    if(dataRecord.isYes("FlagLook"))items.add(ActionItem.newByType(context, 4, 4));
    if(dataRecord.isYes("FlagGiveUp"))items.add(ActionItem.newByType(context, 12, 12));
    if(dataRecord.isYes("FlagReferral"))items.add(ActionItem.newByType(context, 7, 7));
    if(dataRecord.isYes("PublicCustPull"))items.add(ActionItem.newByType(context, 6, 6));
    if(dataRecord.isYes("RightAssignToOther"))items.add(ActionItem.newByType(context, 39, 39));
    // The isNo check hides this entry once the customer is in a call task, which
    // customerToCallTask also marks locally.
    if(dataRecord.isNo("FlagInCallTask")&&dataRecord.isYes("FlagOpenWashCenter"))
        items.add(ActionItem.newByType(context, 13, 13));
    // These two entries exclude each other through FlagVIP, so only cancel or set is offered,
    // never both.
    if(dataRecord.isYes("FlagVIP")&&dataRecord.isYes("FlagVipCancel"))
        items.add(ActionItem.newByType(context, 15, 15));
    if(dataRecord.isNo("FlagVIP")&&dataRecord.isYes("FlagVipSet"))
        items.add(ActionItem.newByType(context, 14, 14));
    if(!MyUtils.isEmpty(dataRecord.getField("CustTel")))
        items.add(ActionItem.newByType(context, 40, 40));

    showPullMenuForGrid("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener()
    {
        @Override
        public void onItemClick(int itemId)
        {
            if (itemId==1)
            {
                toCall(dataRecord.getField("CustTel"));
            }
            else if(itemId==2)
            {
                toSMS(dataRecord.getField("CustTel"));
            }
            else if(itemId==40)
            {
                List<Record> records= JSONToRecords.toRecordList(dataRecord.getField("CustTel"));
                telReport(dataRecord,records);
            }
            else if(itemId==3)
            {
                MyStack.MyData myData=CustomerFollowEditFragment.newInstance(getFragment(),"New",dataRecord.getField("OwnerRowID"));
                toFragment(CustomerFollowEditFragment.class,myData);
            }
            else if(itemId==4)
            {
                MyStack.MyData myData=CustomerLookEditFragment.newInstance(getFragment(),true,dataRecord.getField("OwnerRowID"));
                toFragment(CustomerLookEditFragment.class,myData);
            }
            else if(itemId==5)
            {
                MyStack.MyData myData=CustomerEditFragment.newInstance(getFragment(),false,dataRecord.getField("OwnerRowID"));
                toFragment(CustomerEditFragment.class,myData);
            }
            else if(itemId==12)
            {
                // Give-up, pull-in and call-task actions first ask for confirmation; the negative
                // button has no listener, so cancelling does nothing.
                DialogUtils.showDialog(context, "是否转公客？", new DialogUtils.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomerBrowseFragment.this.customerToGiveUp(dataRecord);
                    }
                },null);
            }
            else if(itemId==7)
            {
                MyStack.MyData myData=CustomerReferralEditFragment.newInstance(getFragment(),"New",dataRecord.getField("OwnerRowID"));
                toFragment(CustomerReferralEditFragment.class,myData);
            }
            else if(itemId==6)
            {
                DialogUtils.showDialog(context, "是否转私客？", new DialogUtils.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomerBrowseFragment.this.customerToPullIn(dataRecord);
                    }
                },null);
            }
            else if(itemId==13)
            {
                DialogUtils.showDialog(context, "是否转洗客中心？", new DialogUtils.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomerBrowseFragment.this.customerToCallTask(dataRecord);
                    }
                },null);
            }
            else if(itemId==14)
            {
                CustomerBrowseFragment.this.setVipMethod(dataRecord,true);
            }
            else if(itemId==15)
            {
                CustomerBrowseFragment.this.setVipMethod(dataRecord,false);
            }
            else if(itemId==39)
            {
                // Assignment runs in the Utility helper; this page does not reload here and
                // refreshes only through onActivityResult when a result code of 1 comes back.
                Utility.toAssignToOther(getFragment(),"OwnerRowID",dataRecord.getField("OwnerRowID"),false);
            }
        }
    });
}

/**
 * isSet sends "1" to set VIP and "0" to cancel it; both menu branches share this task.
 */
private void setVipMethod(final Record dataRecord, final boolean isSet)
{
    task=new MyAsyncTask(context)
    {
        @Override
        public void onPostExecute(WebResult result)
        {
            if(result.isSuccess())
            {
                // On success the server's description text is shown as the confirmation message.
                DialogUtils.showToast(context,result.getErrorDesc());
                Record record=null;
                try
                {
                    // The first returned record is passed back to the caller; if the list is empty
                    // or missing, the exception is swallowed and null is sent.
                    record=result.getContentList().get(0);
                }
                catch(Exception e)
                {
                }
                // Result code 1 plus the updated item lets the calling list replace its row;
                // loadData then refreshes this page, including the VIP label.
                CustomerBrowseFragment.this.setResult(1,new String[]{"_ItemData"},new Object[]{record});
                CustomerBrowseFragment.this.loadData();
            }
            else result.handleException(context);
        }
        @Override
        public WebResult doInBackground(Void... urls)
        {
            return App.webClient.Customer_SetVIP(this,dataRecord.getField("OwnerRowID"),isSet?"1":"0");
        }
    };
    task.setProgressDialog("正在执行中...");
    task.execute();
}

private void customerToCallTask(final Record dataRecord)
{
    task=new MyAsyncTask(context)
    {
        @Override
        public void onPostExecute(WebResult result)
        {
            if(result.isSuccess())
            {
                DialogUtils.showToast(context,result.getErrorDesc());
                // The flag is set on the shared record at once, so the menu drops the call-task
                // entry even before the reload completes.
                dataRecord.setField("FlagInCallTask","1");
                // Result code 100 with no data tells the caller that its list changed.
                CustomerBrowseFragment.this.setResult(100,null);
                CustomerBrowseFragment.this.loadData();
            }
            else result.handleException(context);
        }
        @Override
        public WebResult doInBackground(Void... urls)
        {
            return App.webClient.CallTask_AddCustomerToTask(this,dataRecord.getField("OwnerRowID"));
        }
    };
    task.setProgressDialog("正在执行中...");
    task.execute();
}

private void customerToGiveUp(final Record dataRecord)
{
    task=new MyAsyncTask(context)
    {
        @Override
        public void onPostExecute(WebResult result)
        {
            if(result.isSuccess())
            {
                DialogUtils.showToast(context,result.getErrorDesc());
                // Same pattern as the other actions: notify the caller with 100, then reload this
                // customer.
                CustomerBrowseFragment.this.setResult(100,null);
                CustomerBrowseFragment.this.loadData();
            }
            else result.handleException(context);
        }
        @Override
        public WebResult doInBackground(Void... urls)
        {
            return App.webClient.Customer_CustomerGiveUp(this,dataRecord.getField("OwnerRowID"));
        }
    };
    task.setProgressDialog("正在执行中...");
    task.execute();
}

private void customerToPullIn(final Record dataRecord)
{
    task=new MyAsyncTask(context)
    {
        @Override
        public void onPostExecute(WebResult result)
        {
            if(result.isSuccess())
            {
                DialogUtils.showToast(context,result.getErrorDesc());
                // After moving the customer to private, reloading fetches new flags, so the menu
                // entries change to match.
                CustomerBrowseFragment.this.setResult(100,null);
                CustomerBrowseFragment.this.loadData();
            }
            else result.handleException(context);
        }
        @Override
        public WebResult doInBackground(Void... urls)
        {
            return App.webClient.Customer_CustomerPublicToSelf(this,dataRecord.getField("OwnerRowID"));
        }
    };
    task.setProgressDialog("正在执行中...");
    task.execute();
}

@Override
public void onStop()
{
    // Saved here and read back in onActivityCreated as "_SelectPosition".
    bundle.setCacheData("_SelectPosition",curTab);
    super.onStop();
}

@Override
public void onEnterAnimationEnd()
{
    super.onEnterAnimationEnd();
    // Runs after the enter animation so the first load does not stall it; cached fields skip the
    // network call.
    if(fields==null)loadData();

}

private void initViews()
{
    layoutHeader=findViewById(R.id.layout_header);
    layoutBtns=(LinearLayout)findViewById(R.id.layout_btns);
    viewPager=(ViewPager)findViewById(R.id.viewpager);
    layoutTabs=(LinearLayout)findViewById(R.id.viewpager_tabs);
    // The tab strip sits directly inside the scroll view, which toSelectTabView scrolls to center
    // the chosen tab.
    layoutTabScrollView=(HorizontalScrollView)layoutTabs.getParent();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
     @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    @Override
    public void onPageSelected(int selectId)
    {
        // Swiping the pager updates the label highlight; toSelectTab also moves the pager, which
        // calls back here with the same index, and that index is then already curTab.
        toSelectTabView(selectId);
    }
    });

    View.OnClickListener buttonListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Buttons read filedRecord when clicked, so they always use the latest loaded values.
            switch (v.getId())
            {
            case R.id.inner_btn:
            {
                MyStack.MyData myData=CustomerFollowEditFragment.newInstance(getFragment(),"New",filedRecord.getField("OwnerRowID"));
                toFragment(CustomerFollowEditFragment.class,myData);
                break;
            }
            case R.id.inner_btn2:
            {
                toCall(filedRecord.getField("CustTel"));
                break;
            }
            case R.id.inner_btn3:
            {
                toSMS(filedRecord.getField("CustTel"));
                break;
            }
            }
        }
    };
    // Listeners go on children 1 to 3; the switch chooses the action by view id, not by position.
    layoutBtns.getChildAt(1).setOnClickListener(buttonListener);
    layoutBtns.getChildAt(2).setOnClickListener(buttonListener);
    layoutBtns.getChildAt(3).setOnClickListener(buttonListener);
}

private void refreshLayoutTabs(boolean isClearAllCacheData)
{
    // Tab titles come from the record's "Tabs" field, so refreshMyself must fill the record before
    // this runs.
    List<String> baseList= JSONToRecords.toBaseList(filedRecord.getField("Tabs"));
    adapter=new MyAdapter(this,baseList);
    // Clearing removes each tab's saved page state, so pages start fresh instead of restoring old
    // data.
    if(isClearAllCacheData)adapter.clearCacheData();

    LinearLayout layoutBar=layoutTabs;
    View.OnClickListener listener;
    // Old labels are removed so indexes line up with the new adapter's tabs.
    layoutBar.removeAllViews();
    listener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag holds the label's index, set in the loop below.
            int id=(Integer)v.getTag();
            toSelectTab(id);
        }
    };
    // -2 and -1 are the Android wrap-content and match-parent values: each label is as wide as its
    // text and as tall as the strip.
    LinearLayout.LayoutParams params=ResourceUtils.LayoutParams.newLinearLayout(-2, -1);
    TextView view;
    for(int i=0,count=adapter.tabs.size();i<count;i++)
    {
        view=new TextView(context);
        view.setText(adapter.tabs.get(i));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(selectTabColors[0]);
        view.setOnClickListener(listener);
        view.setTag(i);
        view.setBackgroundResource(selectTabBgs[0]);
        view.setPadding(padding8, 0, padding8, 0);
        layoutBar.addView(view,params);
    }
    // The requested tab applies only when no remembered position exists, so a saved curTab wins.
    // The first title that equals selectTab is chosen; with no match curTab stays -1 and
    // toSelectTabView turns it into tab 0.
    if(!MyUtils.isEmpty(selectTab)&&curTab==-1)
    {
        if(selectTab==null)selectTab="";
        for(int i=0,count=adapter.tabs.size();i<count;i++)
        {
            if(selectTab.equals(adapter.tabs.get(i)))
            {
                curTab=i;
                break;
            }
        }
    }

    viewPager.setAdapter(adapter);
    // Passing curTab, possibly -1, lets toSelectTabView normalize it before the pager moves.
    toSelectTab(curTab);
}

private void toSelectTab(int index)
{
    toSelectTabView(index);
    // Uses curTab rather than index because toSelectTabView has already turned -1 into 0.
    viewPager.setCurrentItem(curTab);
}

private void toSelectTabView(int index)
{
    // -1 means nothing is highlighted yet, so no old label needs resetting.
    if(index==-1)index=0;
    else if(index!=curTab)
    {
        // curTab can still be -1 here when a real index arrives before any selection, so it is
        // checked before being used as a child index.
        if(curTab>=0)
        {
            TextView tabNorReport=(TextView)layoutTabs.getChildAt(curTab);
            tabNorReport.setTextColor(selectTabColors[0]);

            tabNorReport.setBackgroundResource(selectTabBgs[0]);
            tabNorReport.setPadding(padding8, 0, padding8, 0);
        }
    }
    // curTab changes only after the old label is restyled, since that step needs the previous
    // index.
    curTab=index;

    View curView=layoutTabs.getChildAt(curTab);
    ((TextView)curView).setTextColor(selectTabColors[1]);
    curView.setBackgroundResource(selectTabBgs[1]);
    curView.setPadding(padding8, 0, padding8, 0);

    // Once the scroll view has been measured, a strip narrower than it is stretched to its width
    // so the tab row fills the bar.
    if(layoutTabScrollView.getWidth()>0&&layoutTabs.getWidth()<layoutTabScrollView.getWidth())
    {
        layoutTabs.setMinimumWidth(layoutTabScrollView.getWidth());
    }

    final View curView0=curView;
    // Posted so the scroll runs after layout, when the label's left and width are known.
    layoutTabScrollView.post(new Runnable()
    {
        @Override
        public void run()
        {
            // Center the selected tab in the scroll view
            int x2=curView0.getLeft()+curView0.getWidth()/2;
            // Example: a label at left 300 and width 100 has center 350; in a 400-wide scroll view
            // x = 350 - 200 = 150. Values past either end are clamped by HorizontalScrollView.
            int x=x2-layoutTabScrollView.getWidth()/2;


            layoutTabScrollView.scrollTo(x, 0);
        }
    });
}

private void refreshMyself()
{
    // With no rows, the header stays as is and the menu stays hidden.
    if(MyUtils.isEmpty(fields))return;
    showTitleRightBtn(true);
    Record dataRecord;
    dataRecord=filedRecord;
    // The record is cleared in place rather than replaced, so everything holding a reference to it
    // sees the new values.
    dataRecord.removeAllField();
    int length=fields.size();
    Record record;
    for(int i=0;i<length;i++)
    {
        record=fields.get(i);
        // Each row names one field: fd1 is the key and v1 the value, e.g. fd1 "CustName" with v1
        // "Li" sets CustName to "Li".
        dataRecord.setField(record.getField("fd1"), record.getField("v1"));
    }
    TextView titleText=(TextView)layoutHeader.findViewById(R.id.inner_title);
    titleText.setText(dataRecord.getField("CustName"));
    titleText=(TextView)layoutHeader.findViewById(R.id.inner_area);
    titleText.setText(dataRecord.getField("Area"));
    titleText=(TextView)layoutHeader.findViewById(R.id.inner_price);
    titleText.setText(dataRecord.getField("Price"));
    titleText=(TextView)layoutHeader.findViewById(R.id.inner_floor);
    titleText.setText(dataRecord.getField("ReqPropertyType"));

    TextView tvNo=(TextView)layoutBtns.findViewById(R.id.inner_no);
    tvNo.setText("NO:" + dataRecord.getField("CustNo"));

    // Trade switch
    titleText=(TextView)layoutHeader.findViewById(R.id.inner_trade);
    titleText.setText(dataRecord.getField("Trade"));
    // Empty optional labels are hidden so no blank badge takes space; the same rule covers the
    // next three labels.
    if(titleText.length()==0)titleText.setVisibility(View.GONE);
    else titleText.setVisibility(View.VISIBLE);

    titleText=(TextView)layoutHeader.findViewById(R.id.inner_cust_level);
    titleText.setText(dataRecord.getField("CustLevel"));
    if(titleText.length()==0)titleText.setVisibility(View.GONE);
    else titleText.setVisibility(View.VISIBLE);

    titleText=(TextView)layoutHeader.findViewById(R.id.inner_ship_status);
    titleText.setText(dataRecord.getField("OwnerShipStatus"));
    if(titleText.length()==0)titleText.setVisibility(View.GONE);
    else titleText.setVisibility(View.VISIBLE);

    titleText=(TextView)layoutHeader.findViewById(R.id.inner_status);
    titleText.setText(dataRecord.getField("Status"));
    if(titleText.length()==0)titleText.setVisibility(View.GONE);
    else titleText.setVisibility(View.VISIBLE);
//------------------------------------------------------------------------------
    TextView titleText2=(TextView)layoutHeader.findViewById(R.id.inner_vip);
    // The badge shows only when FlagVIP is yes, so setVipMethod's reload updates it.
    if(dataRecord.isYes("FlagVIP"))
    {
        titleText2.setText("VIP");
        titleText2.setVisibility(View.VISIBLE);
    }
    else
    {
        titleText2.setVisibility(View.GONE);
    }

    layoutHeader.setVisibility(View.VISIBLE);
    layoutTabs.setVisibility(View.VISIBLE);
    layoutBtns.setVisibility(View.VISIBLE);
    viewPager.setVisibility(View.VISIBLE);
    
    // The first load builds the tabs; later loads call notifyDataSetChanged, and because
    // getItemPosition returns POSITION_NONE every page is rebuilt from the new data.
    if(adapter==null)
    {
        refreshLayoutTabs(true);
    }
    else
         adapter.notifyDataSetChanged();
    
}

@Override
public void onDestroyView()
{
    super.onDestroyView();
    // Dropping the adapter makes the next onActivityCreated build it again, and clearing the
    // pager's adapter detaches its pages.
    adapter=null;
    viewPager.setAdapter(adapter);
}

private void loadData()
{
    task=new MyAsyncTask(context)
    {
        @Override
        public void onPostExecute(WebResult result)
        {
            if(result.isSuccess())
            {
                // Both lists are stored in the bundle so a rebuilt view can show them without a
                // new request.
                fields=result.getContent().getRecords("Fields");
                tableList=result.getContent().getRecords("List");
                bundle.setResponseData("Fields",fields);
                bundle.setResponseData("List",tableList);

                refreshMyself();
            }
            else
            {
                result.handleException(context);
                // A failed first load leaves the page, since it has nothing to show; a failed
                // reload keeps the old data.
                if(fields==null)back();
            }
        }
        @Override
        public WebResult doInBackground(Void... urls)
        {
            return App.webClient.Customer_ReadDetail(task,vActionType,vOwnerRowID);
        }
    };
    task.setProgressDialog("正在加载数据！");
    task.execute();
}

@Override
protected void callTelephone(Record list)
{
    // Adds the login's call-center flag, read from App.loginRecord, to each call made from this
    // page.
    super.callTelephone(list, App.loginRecord.getField("FlagOpenCallCenterCustomer"));
}

@Override
public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> params)
{
    if(resultCode==1)
    {
        // A child page reporting code 1 changed the customer, so the change is passed up as 100
        // with its data and this page reloads.
        setResult(100, params);
        loadData();
    }
    else super.onActivityResult(requestCode, resultCode, params);
}
/*-********************************************************************************************-*/
public static class MyAdapter extends FragmentPagerAdapter
{
/**
 * Reached back for its child fragment manager, bundle cache, filedRecord, fields and tableList.
 */
private CustomerBrowseFragment browseFragment;
/**
 * Tab titles; getItem picks each page by matching its exact title, and each title is also its
 * cache key.
 */
private List<String> tabs;

public MyAdapter(CustomerBrowseFragment browseFragment,List<String> tabs)
{
    super(browseFragment.getChildFragmentManager());
    this.browseFragment=browseFragment;
    this.tabs=tabs;
}

private void clearCacheData()
{
    for(int i=0,length=tabs.size();i<length;i++)
    {
        // Setting a tab's cache entry to null makes getItem build that page with no saved MyData.
        browseFragment.bundle.setCacheData(tabs.get(i), null);
    }
}

@Override
public Object instantiateItem(ViewGroup container, int position)
{
    // The parent call may return a fragment the manager already holds; tab 0 is then replaced
    // below.
    Fragment fragment=(Fragment)super.instantiateItem(container,position);
    if(position==0)
    {
        String tag=fragment.getTag();
        FragmentTransaction transaction=browseFragment.getChildFragmentManager().beginTransaction();
        // The first page is always removed and rebuilt through getItem under the same tag and
        // container, so it never shows a stale restored instance.
        transaction.remove(fragment);
        fragment=getItem(position);
        transaction.add(container.getId(),fragment,tag);
        transaction.attach(fragment);
        transaction.commit();
    }
    return fragment;
}

@Override
public int getCount()
{
  return tabs.size();
}

@Override
public Fragment getItem(int position)
{
    String tab=tabs.get(position);
    // Each page gets the parent fragment, a customer id and its cached MyData; the new MyData is
    // stored back under the tab title so later rebuilds restore it.
    com.cyrotor.bagency.buildin.ChildFragment fragment;
    if("跟进信息".equals(tab))
    {
        fragment=new _CustomerBrowseFollowFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("通话信息".equals(tab))
    {
        fragment=new _CustomerBrowseCallLogListFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("带看信息".equals(tab))
    {
        fragment=new _CustomerBrowseLookListFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("客户踪迹".equals(tab))
    {
        fragment=new _CustomerBrowseTraceListFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("转介信息".equals(tab))
    {
        fragment=new _CustomerBrowseReferralListFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("匹配房源".equals(tab))
    {
        // This page is keyed by OwnerRowID, while the other list pages use CustID.
        fragment=new _CustomerBrowseMatchToPropertyFragment(browseFragment,browseFragment.filedRecord.getField("OwnerRowID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else if("基本资料".equals(tab))
    {
        // The detail page takes the loaded lists directly and stores no MyData in the cache.
        fragment=new _CustomerBrowseDetailFragment(browseFragment,browseFragment.fields,browseFragment.tableList);
    }
    else if("客户行为".equals(tab))
    {
        fragment=new _CustomerBrowseBehaviorFragment(browseFragment,browseFragment.filedRecord.getField("CustID"),(MyStack.MyData)browseFragment.bundle.getCacheData(tab));
        browseFragment.bundle.setCacheData(tab,fragment.getMyData());
    }
    else fragment=new _NullFragment(browseFragment);
    return fragment;
}

@Override
public int getItemPosition(Object object)
{
    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
    // refreshMyself depends on after a reload.
    return POSITION_NONE;
}
}
}
