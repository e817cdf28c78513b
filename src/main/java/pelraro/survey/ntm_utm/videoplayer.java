/*
 * Plays a video whose path comes from the starting intent's extra named "notification_list.txt",
 * with a progress bar showing until the player is prepared. PreparedListener hides that bar, and
 * TouchShowListener shows the media controller for three seconds on each touch of the root layout.
 * playVideo runs once from onCreate, after setContentView, because it looks up views from that
 * layout.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class videoplayer extends Activity {

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.videoplayer);
		playVideo();
		super.onCreate(savedInstanceState);
	}

	private void playVideo() {

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		//使用intent获取视频播放地址
		final String path = getIntent().getStringExtra("notification_list.txt");
		//findViewById初始化布局文件中定义好的控件VideoView
		final VideoView videoView = (VideoView) findViewById(R.id.video_player);
		//设置显示视频显示系统
		final MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		//加载指定的视频文件
		videoView.setOnPreparedListener(new PreparedListener());

		videoView.setMediaController(mediaController);

		videoView.setVideoPath(path);

		videoView.requestFocus();

		// start is called before preparation finishes; the video view begins playback once the
		// media is prepared.
		videoView.start();

		//布局监听触屏触发进度条事件
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setOnTouchListener(new TouchShowListener(mediaController));
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer p1) {

			// Runs when the media is ready, so the progress bar covers only the loading phase.
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}

	class TouchShowListener implements View.OnTouchListener {

		private final MediaController mediaController;

		TouchShowListener(MediaController mediaController) {

			this.mediaController = mediaController;
		}

		@Override
		public boolean onTouch(View p1, MotionEvent p2) {
			//用于显示控制视频播放的控件
			mediaController.show(3000);

			// Returning false leaves the touch unconsumed, so the layout's own touch handling
			// still runs.
			return false;
		}
	}
}
