/*
 * A bound music service that loads the local track list once and plays a chosen or random track
 * with an asynchronously prepared MediaPlayer. It broadcasts to the UI under action "music" with
 * an integer "cast": 1 progress, 2 track info, 3 nothing to play, 4 waitMusic and 5 waitGone.
 * Track info is repeated under action "info". An inner handler re-posts itself every two seconds
 * to broadcast the position. A call-state listener pauses playback on ringing or off-hook and
 * resumes it on idle. Playback status lives in the static fields state and isPlayer, readable
 * process-wide without binding.
 */
package com.alrobex.platform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alrobex.platform.data.music.Music;
import com.alrobex.platform.data.music.ScanMusicData;

import java.util.List;
import java.util.Random;

public class MediaService extends Service implements MediaPlayer.OnCompletionListener {
    public final static String MEDIA_SERVICE_MAIN = "music";
    public final static String MEDIA_SERVICE_MUSIC_INFO = "info";

    public final static int PLAYING = 1;
    public final static int PAUSE = 2;

    /**
     * Static, so it keeps its last value after the service is destroyed and can be read by any
     * class without binding.
     */
    public static int state = -1;
    /**
     * Cleared by pause and set by the play methods. The call listener reads it to decide whether
     * to resume; stop leaves it unchanged.
     */
    public static boolean isPlayer = false;

    /**
     * Set to this in onCreate; getService returns null before that.
     */
    private MediaService m_service = null;
    public MediaPlayer player = null;
    private MediaHandler pgHandler = new MediaHandler();

    // 本地音频扫描数据库对象
    private ScanMusicData smd = new ScanMusicData(this);
    public List<Music> musics;
    /**
     * Index into musics of the track being reported. It is reset to 0 when a specific Music is
     * played, so broadcasts then report position 0.
     */
    private int currentMusicIndex = 0;


    int specificMusicSelected = 0;
    // 有来电的时候 保存有音乐时候的状态
    int pausedByCall = 0;
    private MyPhoneStateListener phoneListener = new MyPhoneStateListener();
    public void clearPlayer(boolean isNetMusic) {}
    private final MediaBinder m_binder = new MediaBinder();

    public class MediaBinder extends Binder {

        public MediaService getService() {
            return m_service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A snapshot read once. It may be null or empty, which play(null) and sendMusicInfo check
        // for.
        musics = smd.getAllMusic();
        m_service = this;
        // 播放初始化
        player = new MediaPlayer();
        // Because preparation is asynchronous, audio starts here once the source is ready, after
        // playMusic has already set state to PLAYING.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // onCompletion is empty, so playback stops after one track.
        player.setOnCompletionListener(this);

        // 设置手机状态监听
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        return m_binder;
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        // The progress loop ends with the service.
        pgHandler.removeCallbacksAndMessages(null);
        pgHandler.setRunning(false);
        if (player != null) {
            // After this the player is null; the methods that use it check for null and do
            // nothing.
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * 获取当前播放的音乐状态
     * 1 - 播放
     * 2 - 暂停
     * -1 - 初始化或者停止
     * @return state
     */
    public int getState(){
        return state;
    }

    /**
     * 播放音乐
     */
    public void play(Music music) {
        // 查看handler是否启动
        if (!pgHandler.isRunning()) {
            // Message 1 starts the self-repeating progress loop; running turns true only when that
            // message is handled.
            pgHandler.sendEmptyMessage(1);
        }
        // 启动媒体播放
        if (music != null) {

            isPlayer = true;
            specificMusicSelected = 1;
            // A track passed in directly is outside the list, so position 0 is what sendMusicInfo
            // reports.
            currentMusicIndex = 0;

            playMusic(music.getPath());
            sendMusicInfo(music);
        } else {
            isPlayer = true;
            if (musics != null && musics.size() > 0) {
                // 随机
                Random ran = new Random();
                // Example: with 5 tracks, nextInt(5) picks 0 to 4; with one track it is always 0.
                // A null or empty list plays nothing and broadcasts nothing.
                currentMusicIndex = ran.nextInt(musics.size());
                playMusic(musics.get(currentMusicIndex).getPath());
                // Null makes sendMusicInfo take musics.get(currentMusicIndex).
                sendMusicInfo(null);
            }
        }
    }

    /**
     * 播放音乐内部方法
     * @param path 音乐路径
     */
    private void playMusic(String path){
        try {
            if (player != null) {
                // reset returns a used player to idle so setDataSource is allowed. If any step
                // throws, the exception is only logged and state is left as before.
                player.reset();
                player.setDataSource(path);
                player.prepareAsync();
                state = MediaService.PLAYING;
                isPlayer = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音乐
     */
    public void play() {
        // Resumes the current source without loading a new one.
        if (player != null) {
            player.start();
            state = MediaService.PLAYING;
            isPlayer = true;
        }

    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (player != null) {
            player.pause();
            state = MediaService.PAUSE;
            isPlayer = false;
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (player != null) {
            // 停止播放 不释放
            player.stop();
            // After stop and reset the player is idle and play() cannot resume it until
            // play(Music) sets a source again. pausedByCall is cleared so the end of a call does
            // not restart it.
            player.reset();
            state = -1;
            pausedByCall = 0;
        }
    }

    /**
     * 跳转到某位（毫秒）播放
     * @param progress 播放位置
     */
    public void seekPlay(int progress) {
        if (musics != null && musics.size() > 0) {
            if (player != null) {
                // Position is in milliseconds. A non-empty musics list is required even when the
                // track came from play(Music).
                player.seekTo(progress);
            }
        }
    }


    /**
     * 音乐handler
     */
   public class MediaHandler extends Handler {

        /**
         * Set true on the first handled message; only setRunning changes it back.
         */
        private boolean running = false;

        public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 广播出去音乐信息
                    if (player != null) {
                        if (player.isPlaying() == true) {
                            Intent intent = new Intent();
                            intent.setAction(MediaService.MEDIA_SERVICE_MAIN);
                            intent.putExtra("cast", 1);
                            intent.putExtra("duration", player.getCurrentPosition());
                            intent.putExtra("totalDuration", player.getDuration());

                            // Progress goes out only while playing and only for tracks under
                            // 900000 ms (15 minutes). A 20-minute track sends no progress.
                            if (player.getDuration() < 900000) {
                                sendBroadcast(intent);
                            }
                        }
                    }

                    running = true;
                    // 2秒钟后更新一次
                    sendEmptyMessageDelayed(1, 2000);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * 发送音乐信息
     */
    private void sendMusicInfo(Music music) {
        // Info is sent when a track is given or the list is non-empty; otherwise cast 3 reports
        // that there is nothing to play.
        if (music != null || (musics != null && musics.size() > 0)) {
            // 获取当前播放音乐
            if (music == null) {
                music = musics.get(currentMusicIndex);
            }

            Intent intent = new Intent();
            intent.setAction(MEDIA_SERVICE_MAIN);
            intent.putExtra("cast", 2);
            String artist = "";
            if (music.getArtist() != null) {
                // Example: title "Song" with artist "Band" gives "Song-Band"; with a null artist
                // it stays "Song".
                artist = "-" + music.getArtist();
            }
            intent.putExtra("title", music.getTitle() + artist);
            intent.putExtra("duration", music.getDuration());
            intent.putExtra("artist", music.getArtist());
            intent.putExtra("position", currentMusicIndex);
            sendBroadcast(intent);

            // 向主页发音乐信息
            Intent i = new Intent();
            // The home screen listens for this copy.
            i.setAction(MEDIA_SERVICE_MUSIC_INFO);
            i.putExtra("title", music.getTitle() + artist);
            i.putExtra("duration", music.getDuration());
            i.putExtra("artist", music.getArtist());
            i.putExtra("position", currentMusicIndex);
            sendBroadcast(i);

        } else {
            Intent intent = new Intent();
            intent.setAction(MEDIA_SERVICE_MAIN);
            intent.putExtra("cast", 3);
            sendBroadcast(intent);
            // handleMessage has no case for message 3, so it only reaches super.handleMessage.
            pgHandler.sendEmptyMessageDelayed(3, 0);
        }
    }

    /**
     *  音乐服务处于待命状态
     */
    public void waitMusic() {
        // Only broadcasts cast 4; the player is not touched.
        Intent intent = new Intent();
        intent.setAction(MEDIA_SERVICE_MAIN);
        intent.putExtra("cast", 4);
        sendBroadcast(intent);
    }

    /**
     *     音乐服务处于待命状态 走开
     *     cast 5
     */
    public void waitGone() {
        Intent intent = new Intent();
        intent.setAction(MEDIA_SERVICE_MAIN);
        intent.putExtra("cast", 5);
        sendBroadcast(intent);
    }

    // 音乐播放来电监听
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态时
                    if (player != null) {
                        // Resumes only if this call paused playback and pause() has not since
                        // cleared isPlayer.
                        if (!player.isPlaying() && pausedByCall == 1){
                            if (isPlayer) {
                                player.start();
                            }
                        }
                        // Reset on every idle so the next call starts from a clean flag.
                        pausedByCall = 0;
                    }
                    break;
                // Off-hook and ringing behave alike. Playback already paused by the user leaves
                // pausedByCall at 0, so idle will not resume it.
                case TelephonyManager.CALL_STATE_OFFHOOK://接起电话时
                    if (player != null) {
                        if (player.isPlaying() ){
                            player.pause();
                            pausedByCall = 1;
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话等待接听
                    if (player != null) {
                        if (player.isPlaying()  ){
                            player.pause();
                            pausedByCall = 1;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
