/*
 * A playback panel for one local Music item, built around its own MusicPlayer. It shows title,
 * artist, total and elapsed time, a wave view and a play/pause button. The constructor inflates
 * the views, then creates the player and starts the progress task on the main looper, then wires
 * the clicks. Play and pause report the current music to a MusicControllerListener fetched anew
 * from the GetMusicControllerListener provider each time. That provider must be set before either
 * runs.
 */
package mobi.alriro.collagequick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalix.onlinemusic.localmusic.MusicPlayer;
import com.fentalix.onlinemusic.localmusic.models.Music;

import mobi.alriro.collagequick.activity.LocalMusicActivity;
import mobi.alriro.collagequick.utils.TimeConvert;
import mobi.alriro.collagequick.widget.CustomWaveView;

public class MusicControllerView extends FrameLayout {
  private TextView currentTime;
  private TextView totalTime;
  private TextView musicName;
  private TextView artist;
  private ImageView playBtn;
  private CustomWaveView waveView;
  private View addMusic;
  private Music music;
  private MusicPlayer musicPlayer;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Runnable updateProgress;
  private MusicListener listener;
  private LocalMusicActivity.GetMusicControllerListener getMusicControllerListener;

  public MusicControllerView(Context context) {
    this(context,null);
  }

  public MusicControllerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs,0);
  }

  public MusicControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The order matters: initData hands this view to waveView, initListeners uses the inflated
    // buttons, and initListeners also needs the player that initData creates.
    initView();
    initData();
    initListeners();
  }

  private void initListeners() {
    // Reaching the end of a track takes the same path as a pause tap, so the icon resets and the
    // listener gets onPauseClicked.
    musicPlayer.setOnCompletionListener(this::pauseMusic);
    playBtn.setOnClickListener(v -> {
      if(musicPlayer.isPlaying()){
        pauseMusic();
      } else {
        playMusic();
      }
    });
    // The handler removes itself on the first tap, so onAddMusic is called once; nothing in this
    // class sets it again.
    addMusic.setOnClickListener(v -> {
      addMusic.setOnClickListener(null);
      if(listener != null) {
        listener.onAddMusic(music);
      }
    });
  }

  private void initData() {
    musicPlayer = new MusicPlayer();
    waveView.setControllerView(this);
    // Runs every 10ms while posted. It reads the position only while playing, but keeps
    // rescheduling itself until pauseMusic or release removes it.
    updateProgress = new Runnable() {
      @Override
      public void run() {
        if(musicPlayer.isPlaying()) {
          currentTime.setText(TimeConvert.convertDurationToHMS(musicPlayer.getCurrentPosition()));
          // The float cast prevents integer division: 30000 ms into a 120000 ms track gives 0.25
          // rather than 0.
          waveView.updateProgress((float) musicPlayer.getCurrentPosition() / musicPlayer.getDuration());
        }
        handler.postDelayed(this, 10);
      }
    };
    handler.post(updateProgress);
  }

  private void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.music_controller_view, this, true);
    currentTime = findViewById(R.id.current_time);
    totalTime = findViewById(R.id.total_time);
    musicName = findViewById(R.id.music_name);
    artist = findViewById(R.id.artist);
    playBtn = findViewById(R.id.play_btn);
    waveView = findViewById(R.id.wave_view);
    addMusic = findViewById(R.id.add_music);
  }

  public int getDuration() {
    return musicPlayer.getDuration();
  }

  public Music getPlayingMusic() {
    return music;
  }

  public boolean isPlaying() {
    return musicPlayer.isPlaying();
  }

  /**
   * Pauses the player and removes the progress task, sets the play icon on the next UI pass, then
   * sends onPauseClicked to the listener the provider returns, if any.
   */
  public void pauseMusic() {
    musicPlayer.pause();
    handler.removeCallbacks(updateProgress);
    post(() -> playBtn.setImageResource(R.mipmap.music_play));
    
    MusicControllerListener listener = getMusicControllerListener.getMusicControllerListener();
    if (listener != null) {
      listener.onPauseClicked(music);
    }
  }

  /**
   * With no music loaded nothing plays, yet the onPlayClicked notice is still posted 100 ms later,
   * carrying null.
   */
  public void playMusic() {
    if(music != null) {
      post(() -> playBtn.setImageResource(R.mipmap.music_pause));
      musicPlayer.play();
      handler.post(updateProgress);
    }
    
    handler.postDelayed(() -> {
      MusicControllerListener listener = getMusicControllerListener.getMusicControllerListener();
      if (listener != null) {
        listener.onPlayClicked(music);
      }
    }, 100);
  }

  /**
   * Loads the track's local path into the player and builds the wave through the wave view's
   * queue. It sets the pause icon and fills the labels on the next UI pass, and tells the listener
   * 100 ms later.
   */
  public void playMusic(Music music) {
    this.music = music;
    musicPlayer.setDataSource(music.getLocalPath());
    waveView.post(() -> waveView.createAudioWaveWidget(music));
    post(() -> {
      playBtn.setImageResource(R.mipmap.music_pause);
      resetData();
    });
    handler.post(updateProgress);

    handler.postDelayed(() -> {
      MusicControllerListener listener = getMusicControllerListener.getMusicControllerListener();
      if (listener != null) {
        listener.onPlayClicked(music);
      }
    }, 100);
  }

  private void resetData() {
    totalTime.setText(TimeConvert.convertDurationToHMS(music.getDuration()));
    musicName.setText(music.getTitle());
    // The artist label is hidden, keeping its space, when the artist is empty or "<Unknown>" in
    // any letter case.
    if(TextUtils.isEmpty(music.getArtist()) || "<Unknown>".equalsIgnoreCase(music.getArtist())) {
      artist.setVisibility(INVISIBLE);
    } else {
      artist.setVisibility(VISIBLE);
      artist.setText(music.getArtist());
    }
  }

  /**
   * Removes the progress task and releases the player; nothing in this class creates a new player
   * afterwards.
   */
  public void release() {
    handler.removeCallbacks(updateProgress);
    musicPlayer.release();
  }

  public void setListener(MusicListener listener) {
    this.listener = listener;
  }

  /**
   * The elapsed label is refreshed from the player's position after the seek, on the next UI pass.
   */
  public void seekTo(int millis) {
    musicPlayer.seekTo(millis);
    post(() -> currentTime.setText(TimeConvert.convertDurationToHMS(musicPlayer.getCurrentPosition())));
  }

  public void stop() {
    musicPlayer.stop();
  }

  public void setGetMusicControllerListener(LocalMusicActivity.GetMusicControllerListener getMusicControllerListener) {
    this.getMusicControllerListener = getMusicControllerListener;
  }

  public interface MusicListener {
    void onAddMusic(Music music);
  }

  public interface MusicControllerListener {

    void onPlayClicked(Music music);

    void onPauseClicked(Music music);
  }
}
