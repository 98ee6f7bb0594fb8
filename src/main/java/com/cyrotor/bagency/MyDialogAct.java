/*
 * Shows a title-and-text dialog hosted in its own activity so it can be raised from any Context.
 * startMySelf packs the texts into an intent tagged with action_dialog, and onCreate shows the
 * dialog only for that action. Both the OK button and any dismissal finish the activity.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alvafen.utils.DialogUtils;

public class MyDialogAct extends Activity
{
    public static final String action_dialog = "action_dialog";

    public static void startMySelf(Context context, String contentTitle, String contentText, boolean newTask)
    {
        Intent intent = new Intent(context, MyDialogAct.class);
        intent.setAction(action_dialog);
        intent.putExtra("contentTitle", contentTitle);
        intent.putExtra("contentText", contentText);
        // Starting an activity from a non-Activity context such as a service or receiver requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (newTask)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With any other action no dialog is shown and the activity stays open.
        if (action_dialog.equals(getIntent().getAction()))
        {
            DialogUtils.showDialog(MyDialogAct.this, getIntent().getStringExtra("contentTitle"), getIntent().getStringExtra("contentText"), "确定", new DialogUtils.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MyDialogAct.this.finish();
                }
            }, null, null, new DialogUtils.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    MyDialogAct.this.finish();
                }
            });
        }
    }

}
