/*
 * Offers a panel with a single dial button that hands numbers to the fragment's callTelephone,
 * with no server call, session or polling. resume only stores the customer's JSON number list, and
 * each click parses it. An empty list shows the no-contact dialog, a single number asks for
 * confirmation before calling, and several numbers open a pull menu whose choice is called at
 * once.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.db.JSONToRecords;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPhonePanelForNoPower implements View.OnClickListener
{
    private Context context;

    private View contentView;
    private TextView btnDial;

    private MainFragment fragment;

    public View getView()
    {
        return contentView;
    }

    public MyPhonePanelForNoPower(MainFragment fragment)
    {
        this.fragment = fragment;
        context = fragment.context;
        init();
    }

    private void init()
    {
        contentView = LayoutInflater.from(context).inflate(R.layout._phone_panel_for_no_power, null);
        contentView.setBackgroundColor(Colors._efeff4);

        btnDial = (TextView) contentView.findViewById(R.id.btn_dial);

        btnDial.setOnClickListener(this);
    }

    /**
     * Null until resume is called; it is parsed again on each click, so the latest resume always
     * applies.
     */
    private String custTel;

    public void resume(String mCustTel)
    {
        this.custTel = mCustTel;
    }

    @Override
    public void onClick(View v)
    {
        if(v == btnDial)
        {
            final List<Record> list = JSONToRecords.toRecordList(custTel);

            if(MyUtils.isEmpty(list))
            {
                DialogUtils.showDialog(context, "该客户没有联系方式，请先添加！", null);
            }
            else if(list.size() > 1)
            {
                List<ActionItem> menuList = new ArrayList<ActionItem>();

                for(int i = 0, len = list.size(); i < len; i++)
                {
                    // Item ids are list indexes, so onItemClick's index picks the matching record.
                    menuList.add(new ActionItem(i, list.get(i).getField("Name")));
                }

                fragment.showPullMenuForButton("请选择要拨打的电话", menuList, new ActionItem.OnActionItemClickListener()
                {
                    @Override
                    public void onItemClick(int index)
                    {
                        Record mRecord = list.get(index);
                        // A choice from the menu calls at once, without a confirm dialog.
                        toCallNumber(mRecord.getField("Code"), false);
                    }
                });
            }
            else
            {
                // A lone number goes through the confirm dialog first.
                toCallNumber(list.get(0).getField("Code"), true);
            }
        }
    }

    private void toCallNumber(final String callNumber, boolean isConfirm)
    {
        // A record whose Code field is empty gets the same no-contact dialog as an empty list.
        if(MyUtils.isEmpty(callNumber))
        {
            DialogUtils.showDialog(context, "该客户没有联系方式，请先添加！", null);
        }
        else
        {
            if(isConfirm)
            {
                DialogUtils.showDialog(context, "是否呼叫" + callNumber + "？", new DialogUtils.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        fragment.callTelephone(callNumber);
                    }
                }, null);
            }
            else
            {
                fragment.callTelephone(callNumber);
            }
        }
    }
}
