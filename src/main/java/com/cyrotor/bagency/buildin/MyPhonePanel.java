/*
 * Runs a call panel with one dial/hang-up button, a status line and an auto-dial toggle that is
 * stored in shared preferences. resume(String) takes a JSON list of the customer's numbers. toDial
 * picks a number directly or through a pull menu, and the private resume then hangs up any running
 * session, stores the target and calls dial. dial asks the server to place the call: a "DialLocal"
 * answer hands the number to the phone's dialer, and any other successful answer gives a session
 * id and starts polling the call state every duringTime ms. The button's text doubles as state,
 * because onClick dials only when it shows the first dialStatus entry and hangs up otherwise.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyPhonePanel implements View.OnClickListener
{
    private Context context;

    private View contentView;
    private TextView btnDial;
    private TextView dialDescView;
    private ImageView btnDialWay;

    /**
     * Supplies the context and the pull menu used to choose among several numbers.
     */
    private MainFragment fragment;

    /**
     * Holds the current dial or hang-up request, so newer actions can stop it and dialout's
     * callback can check whether it is still the latest.
     */
    private MyAsyncTask task;
    /**
     * Holds the most recent call-state poll.
     */
    private MyAsyncTask taskForStatus;

    private String vRefTable;
    private String vRefID;
    private String vTelRowID;
    private String vTel;
    /**
     * Not empty only while a server-side call runs. It is cleared on a DialLocal answer, on a
     * failed dial, on a "reset" or "failed" poll, and after a confirmed hang-up.
     */
    private String vSessionID;

    /**
     * Polling period of startClocking, 3000 ms.
     */
    public static final long duringTime = 3 * 1000;
    public static final long duringTimeOut = 6 * 1000;
    private long lastTime;

    private String mCustTel;

    /**
     * Entry 0 is shown while idle and entry 1 during a call; onClick compares the button text with
     * entry 0 to choose its action.
     */
    private static final String[] dialStatus = {"拨号", "挂断"};

    public String getVSessionID()
    {
        return vSessionID;
    }

    public MyPhonePanel(MainFragment fragment)
    {
        this.fragment = fragment;
        context = fragment.context;
        init();
    }

    public View getView()
    {
        return contentView;
    }

    private void init()
    {
        contentView = LayoutInflater.from(context).inflate(R.layout._phone_panel, null);
        contentView.setBackgroundColor(Colors._efeff4);

        btnDial = (TextView) contentView.findViewById(R.id.btn_dial);
        btnDialWay = (ImageView) contentView.findViewById(R.id.btn_dial_way);

        dialDescView = (TextView) contentView.findViewById(R.id.dial_desc);

        btnDial.setOnClickListener(this);
        btnDialWay.setOnClickListener(this);

        toSetDialWay();
    }

    public void toDial() { toDial(false); }

    /**
     * Automatic calls return at once unless the FlagAutoDial preference is on, so resume(String)
     * dials only in auto mode. An empty list still reaches dial with a null number, which shows
     * the no-contact dialog.
     */
    public void toDial(boolean autoDial)
    {
        if(autoDial && !isFlagAutoDial()) { return; }

        final List<Record> list = JSONToRecords.toRecordList(mCustTel);

        if(MyUtils.isEmpty(list))
        {
            resume(null, null, null, null);
        }
        else if(list.size() > 1)
        {
            List<ActionItem> mList = new ArrayList<ActionItem>();

            for(int i = 0, len = list.size(); i < len; i++)
            {
                // Each item's id is its index in list, which is what onItemClick receives to pick
                // the record.
                mList.add(new ActionItem(i, list.get(i).getField("Name")));
            }

            fragment.showPullMenuForButton("请选择要拨打的电话", mList, new ActionItem.OnActionItemClickListener()
            {
                @Override
                public void onItemClick(int index)
                {
                    Record mRecord = list.get(index);
                    resume(mRecord.getField("RefTable"), mRecord.getField("RefID"), mRecord.getField("RowID"), mRecord.getField("Code"));
                }
            });
        }
        else
        {
            Record mRecord = list.get(0);
            resume(mRecord.getField("RefTable"), mRecord.getField("RefID"), mRecord.getField("RowID"), mRecord.getField("Code"));
        }
    }

    public void dial()
    {
        if(MyUtils.isEmpty(vTel))
        {
            DialogUtils.showDialog(context, "该客户没有联系方式，请先添加！", null);
            return;
        }

        // The button switches to hang-up before the reply, so a tap while the request runs goes to
        // dialout.
        btnDial.setText(dialStatus[1]);
        dialDescView.setText("正在发起呼叫...");

        task = new MyAsyncTask(context)
        {
            @Override
            public void onPostExecute(WebResult resultBean)
            {
                if(resultBean.isSuccess())
                {
                    String action = resultBean.getAction();

                    if("DialLocal".equals(action))
                    {
                        // The device places this call itself, so no session is kept and the panel
                        // goes back to idle right away. With WarnBeforeCall set, a confirm dialog
                        // comes before the dialer.
                        final String phoneNumber = resultBean.getContent().getFieldNotEmpty("TelX");

                        if(SPUtils.System.getBoolean(context, "WarnBeforeCall"))
                        {
                            DialogUtils.showDialog(context, "是否呼叫" + phoneNumber + "？", new DialogUtils.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ActivityUtils.call(context, phoneNumber);
                                }
                            }, null);
                        }
                        else
                        {
                            ActivityUtils.call(context, phoneNumber);
                        }

                        stopClocking();

                        vSessionID = null;

                        btnDial.setText(dialStatus[0]);
                        dialDescView.setText("");
                    }
                    else
                    {
                        // The content string is the session id that the polls and hang-up send
                        // back to the server.
                        vSessionID = resultBean.getContentStr();
                        startClocking();
                    }
                }
                else
                {
                    resultBean.handleException(context);

                    stopClocking();

                    vSessionID = null;

                    btnDial.setText(dialStatus[0]);
                    dialDescView.setText("");
                }
            }

            @Override
            public WebResult doInBackground(Void... params)
            {
                return App.webClient.PhoneCall_Dial(this, vRefTable, vRefID, vTelRowID, vTel);
            }
        };
        task.execute();
    }

    private void toGetCallState()
    {
        // Runs on each timer tick. It stops any dial request still pending and records the poll
        // time in lastTime.
        MyAsyncTask.stopTask(task);

        lastTime = System.currentTimeMillis();

        taskForStatus = new MyAsyncTask(context)
        {
            @Override
            public void onPostExecute(WebResult resultBean)
            {
                if(resultBean.isSuccess())
                {
                    String action = resultBean.getContent().getField("StatusAction");

                    // "reset" and "failed" both end the session and show the server's StatusDesc,
                    // and "ShowMessage" only updates the text. Any other action, or a failed poll,
                    // changes nothing and polling goes on.
                    if("reset".equals(action))
                    {
                        stopClocking();

                        vSessionID = null;

                        btnDial.setText(dialStatus[0]);
                        dialDescView.setText(resultBean.getContent().getField("StatusDesc"));
                    }
                    else if("ShowMessage".equals(action))
                    {
                        dialDescView.setText(resultBean.getContent().getField("StatusDesc"));
                    }
                    else if("failed".equals(action))
                    {
                        stopClocking();

                        vSessionID = null;

                        btnDial.setText(dialStatus[0]);
                        dialDescView.setText(resultBean.getContent().getField("StatusDesc"));
                    }
                }
            }

            @Override
            public WebResult doInBackground(Void... params)
            {
                return App.webClient.PhoneCall_GetCallState(this, vSessionID);
            }
        };
        taskForStatus.execute();
    }

    public void dialout(final boolean isFromUser, final String sessionID)
    {
        // Polling and both pending requests stop first, so no late poll result can change the
        // panel during hang-up.
        stopClocking();

        MyAsyncTask.stopTask(taskForStatus);
        MyAsyncTask.stopTask(task);

        taskForStatus = null;

        // With no session there is nothing to hang up on the server, so only the panel returns to
        // idle.
        if(MyUtils.isEmpty(vSessionID))
        {
            dialDescView.setText("");
            btnDial.setText(dialStatus[0]);
            return;
        }

        task = new MyAsyncTask(context)
        {
            @Override
            public void onPostExecute(WebResult resultBean)
            {
                if(resultBean.isSuccess())
                {
                    // Panel state is cleared only after the server confirms; on failure the
                    // session id stays so hang up can be retried. A newer dial replaces this task,
                    // and its state is then left alone.
                    if(task == this)
                    {
                        task = null;

                        vSessionID = null;

                        dialDescView.setText("");
                        btnDial.setText(dialStatus[0]);
                    }
                }
                else
                {
                    // On failure only a toast appears: the button stays on hang-up and the session
                    // id stays, so another tap retries.
                    resultBean.handleException(context, WebResult.WarningType.Toast);
                }
            }

            @Override
            public WebResult doInBackground(Void... params)
            {
                return App.webClient.PhoneCall_Dialout(this, sessionID);
            }
        };
        task.execute();
    }

    /**
     * Stores the JSON number list and tries an automatic dial, which happens only when auto-dial
     * is on.
     */
    public void resume(String mCustTel)
    {
        this.mCustTel = mCustTel;

        toDial(true);
    }

    private void resume(String vRefTable, String vRefID, String vTelRowID, String vTel)
    {
        MyAsyncTask.stopTask(task);

        // A running session is hung up first. dialout must run before vSessionID is cleared below,
        // because it returns early when the id is empty.
        if(!MyUtils.isEmpty(vSessionID))
        {
            MyAsyncTask.stopTask(taskForStatus);

            taskForStatus = null;

            dialout(false, vSessionID);
        }

        this.vRefTable = vRefTable;
        this.vRefID = vRefID;
        this.vTelRowID = vTelRowID;
        this.vTel = vTel;

        vSessionID = null;

        dialDescView.setText("");
        btnDial.setText(dialStatus[0]);

        dial();
    }

    private void toSetDialWay()
    {
        if(isFlagAutoDial())
        {
            btnDialWay.setImageResource(R.drawable.btn_auto_call_selected);
        }
        else
        {
            btnDialWay.setImageResource(R.drawable.btn_auto_call);
        }
    }

    /**
     * Read from preferences on every call, with no cached copy.
     */
    public boolean isFlagAutoDial() { return SPUtils.System.getBoolean(context, "FlagAutoDial"); }

    private void toChangeDialWay()
    {
        boolean flagAutoDial = isFlagAutoDial();

        // Flips the stored flag, then refreshes the icon from the new value.
        SPUtils.System.save(context, "FlagAutoDial", !flagAutoDial);

        toSetDialWay();
    }

    @Override
    public void onClick(View v)
    {
        if(v == btnDial)
        {
            String text = btnDial.getText().toString();

            if(dialStatus[0].equals(text))
            {
                toDial();
            }
            else
            {
                // Any text other than the idle label means a call is in progress, so the tap hangs
                // it up.
                dialout(false, vSessionID);
            }
        }
        else if(v == btnDialWay)
        {
            toChangeDialWay();
        }
    }

    private Timer mTimer;
    private TimerTask mTimerTask;

    private Handler handleProgress = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };

    private void startClocking()
    {
        stopClocking();

        // Polls at once, then every 3000 ms, from the timer's background thread.
        mTimer = new Timer();

        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                toGetCallState();
            }
        };

        mTimer.schedule(mTimerTask, 0, duringTime);
    }

    private void stopClocking()
    {
        // Only drops the status-task reference; callers that need the request stopped call
        // MyAsyncTask.stopTask before this. The empty catches let it run when no timer exists.
        taskForStatus = null;

        try
        {
            mTimer.cancel();
            mTimer = null;
        }
        catch(Exception exception)
        {
        }

        try
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        catch(Exception exception)
        {
        }
    }

}
