/*
 * Wraps an Android MediaPlayer in an inflated audio panel that has a play/pause image, a seek bar
 * and a position/duration label. playUrl creates the player on first use through initBase, resets
 * it and prepares the URL. onPrepared then sets the bar maximum to the duration, starts playback
 * and starts a one-second Timer. On each tick, while audio plays and the bar is not held, the
 * timer posts to handleProgress, which updates the label and bar and sends the position to the
 * server as listening history. Pause, completion, error and stop all cancel the timer; stop and
 * onError also release the player, so the next play goes back through playUrl.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyMediaPlayer
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener

{
    /**
     * Used to inflate the panel, to show the error toast and to build the history-saving tasks.
     */
    private Context context;

    private View voiceView;
    private TextView descView;

    private ImageView seekPlayer;
    private SeekBar skbProgress;

    /**
     * Null until the first playUrl and again after stop; the click handler, play and the timer use
     * null to decide whether to prepare anew.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set to the same URL as videoUrl in playUrl and sent as the VoiceID field of each history
     * record.
     */
    private String vVoiceID;
    /**
     * Kept so that play and the button can prepare the same source again after stop has released
     * the player.
     */
    private String videoUrl;

    public View getVoiceView()
    {
        return voiceView;
    }

    public MyMediaPlayer(Context context)
    {
        this.context = context;
        init();
    }

    private void init()
    {
        // Inflated with no parent; callers attach it themselves through getVoiceView.
        voiceView = LayoutInflater.from(context).inflate(R.layout._voice, null);
        voiceView.setBackgroundColor(Colors._efeff4);

        skbProgress = (SeekBar) voiceView.findViewById(R.id.seekbar);
        descView = (TextView) voiceView.findViewById(R.id.seekbar_desc);

        seekPlayer = (ImageView) voiceView.findViewById(R.id.seekbar_player);
        seekPlayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no player yet, a click prepares the remembered URL; with a player, it
                // toggles between pause and play.
                if(mediaPlayer == null)
                {
                    if(MyUtils.isEmpty(videoUrl))
                    {
                        // With no URL there is nothing to load, so the button only shows the play
                        // image.
                        setSeekPlayer(false);
                    }
                    else
                    {
                        // Preparation is asynchronous, so sound starts later in onPrepared, not
                        // here.
                        playUrl(videoUrl, true);
                    }
                }
                else
                {
                    if(mediaPlayer.isPlaying())
                    {
                        pause();
                    }
                    else
                    {
                        play();
                    }
                }
            }
        });

        skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            //触发操作，拖动、或者按下 时
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            //表示进度条刚开始拖动，开始拖动时候触发的操作
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // 停止拖动时
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                try
                {
                    if(mediaPlayer != null)
                    {
                        // The bar's maximum is the duration in milliseconds (set in onPrepared),
                        // so progress maps straight to a seek position; for example, releasing at
                        // 30000 seeks to 30 s. play then resumes and restarts the timer, and any
                        // exception from the seek is printed instead of being thrown.
                        mediaPlayer.seekTo(seekBar.getProgress());
                        play();
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * true shows the stop image while audio plays; false shows the play image.
     */
    private void setSeekPlayer(boolean play)
    {
        if(play)
        {
            seekPlayer.setImageResource(R.drawable.seek_stop);
        }
        else
        {
            seekPlayer.setImageResource(R.drawable.seek_play);
        }
    }

    /**
     * Creates the player only once and registers this object for every callback; later calls leave
     * the existing player in place.
     */
    private void initBase()
    {
        if(mediaPlayer == null)
        {
            try
            {
                mediaPlayer = new MediaPlayer();   // 初始化MediaPlayer
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnBufferingUpdateListener(this);  // 设置缓冲监听
                mediaPlayer.setOnPreparedListener(this);  // 设置准备监听
                mediaPlayer.setOnCompletionListener(this);  // 设置播放结束监听
                mediaPlayer.setOnErrorListener(this);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Both values are milliseconds as read from the player. A maximum of zero hides the label,
     * which happens while a new source loads because playUrl passes 0, 0.
     */
    public void setDesc(int progress, int maxProgress)
    {
        if(maxProgress == 0)
        {
            descView.setVisibility(View.INVISIBLE);
        }
        else
        {
            descView.setText(TimeUtils.changeCallTime(progress) + "/" + TimeUtils.changeCallTime(maxProgress));
            descView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * At most one timer runs, because startClocking always cancels the previous one first.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private void startClocking()
    {
        // Stopping first keeps repeated play calls from stacking timers. stopClocking shows the
        // play image, so the stop image must be set after it.
        stopClocking();

        setSeekPlayer(true);

        mTimer = new Timer();

        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's own thread and only posts a message, so all view updates
                // happen on the handler's thread.
                if(mediaPlayer == null)
                {
                    return;
                }

                // Ticks are skipped while the user holds the bar, so the thumb does not jump under
                // the finger during a drag.
                if(mediaPlayer.isPlaying() && !skbProgress.isPressed())
                {
                    handleProgress.sendEmptyMessage(0);
                }
            }
        };

        // The first tick fires at once, then every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Calling cancel on a null timer or task throws, and the empty catches absorb that, so this
     * can be called at any time, even before any timer exists.
     */
    private void stopClocking()
    {
        setSeekPlayer(false);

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

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates this object.
     */
    private Handler handleProgress = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(mediaPlayer == null)
            {
                return;
            }

            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            setDesc(position, duration);

            // A duration that is not positive leaves the bar alone and sends no history.
            if(duration > 0)
            {
                skbProgress.setProgress(position);
                // Sends one history request for every tick that passes the checks, so about one
                // per second of playback.
                toSaveVoiceHistory(position);
            }
        }
    };

    /**
     * With no player, it prepares the remembered URL again; otherwise it starts the player only if
     * paused, then restarts the one-second timer.
     */
    public void play()
    {
        if(mediaPlayer == null)
        {
            playUrl(videoUrl, true);
        }
        else
        {
            if(!mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
            }

            startClocking();
        }
    }

    public void pause()
    {
        // The timer stops before the player pauses, so no further tick reports progress for the
        // paused position.
        stopClocking();

        if(mediaPlayer != null)
        {
            mediaPlayer.pause();
        }
    }

    public void playUrl(String videoUrl, boolean isAsync)
    {
        vVoiceID = videoUrl;
        this.videoUrl = videoUrl;

        // Progress and the label are cleared before loading, so the old source's position is not
        // shown while the new one prepares.
        skbProgress.setProgress(0);
        setDesc(0, 0);

        initBase();

        try
        {
            // reset returns a reused player to its idle state, which setDataSource needs. Errors
            // from loading are only printed.
            mediaPlayer.reset();
            // 设置播放的视频源
            mediaPlayer.setDataSource(videoUrl);

            // 准备播放
            if(isAsync)
            {
                mediaPlayer.prepareAsync();
            }
            else
            {
                // The synchronous path blocks the caller until the source is ready.
                mediaPlayer.prepare();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void stop()
    {
        stopClocking();

        if(mediaPlayer != null)
        {
            try
            {
                // stop can throw in some player states, and that is ignored so that release still
                // runs.
                mediaPlayer.stop();
            }
            catch(Exception exception)
            {
            }
            mediaPlayer.release();
            // Clearing the field sends later play calls back through playUrl.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // The bar's maximum becomes the duration in milliseconds, so progress and seek positions
        // use the same unit.
        skbProgress.setMax(mp.getDuration());

        mp.start();

        startClocking();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        stopClocking();

        skbProgress.setProgress(mp.getDuration());
        // Fills the bar and the label to the end, for example 95000/95000, after the timer has
        // stopped, so no history is sent for this final position.
        setDesc(mp.getDuration(), mp.getDuration());
    }

    /*
     * 通过onBufferingUpdate()方法:更新缓冲的百分比
     * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        skbProgress.setSecondaryProgress(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        stopClocking();

        try
        {
            stop();
        }
        catch(Exception exception)
        {
        }
        DialogUtils.showToast(context, "通话记录播放失败，请重试！");
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Builds an inner record with the voice id and the seconds heard, serializes it to JSON, and
     * nests it as the vJsonData field of the outer request. The server's reply is ignored.
     */
    private void toSaveVoiceHistory(final int position)
    {
        MyAsyncTask myAsyncTask = new MyAsyncTask(context)
        {
            @Override
            public WebResult doInBackground(Void... params)
            {
                Record record = new Record();

                Record dataRecord = new Record();
                dataRecord.setField("VoiceID", vVoiceID);
                // 毫秒四舍五入为秒
                dataRecord.setField("ListenSecond", "" + (position + 500) / 1000);
                record.setField("vJsonData", dataRecord.toJson());

                return App.webClient.Common(this, "PropertyList/SaveVoiceHistory", record);
            }

            @Override
            public void onPostExecute(WebResult resultBean)
            {
            }
        };
        myAsyncTask.execute();
    }

}
