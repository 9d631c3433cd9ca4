/*
 * A process-wide cache of loudness envelopes, one per media path. postLoadAudio decodes a file on
 * a single worker thread into a list of DBData (level, time), appends the finished entry to a
 * synchronized list, and tells the listener on that worker thread. While one decode is running,
 * further requests are dropped rather than queued. Lookups scan the list by path, and release
 * shuts down the worker and drops the singleton.
 */
package mobi.alriro.collagequick.tracks;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.medias.base.MediaData;

import c0.AudioDecoder;
import render.RenderConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音乐DB缓存池
 */
public class AudioTrackDbPool {
	/**
	 * An entry is appended only after its whole envelope is built, so a found entry's list no
	 * longer grows.
	 */
	private final List<AudioDbData> audioDatas = Collections.synchronizedList(new ArrayList<AudioDbData>());
	private ExecutorService executorService;
	/**
	 * Set under the lock in postLoadAudio. The worker clears it on a cache hit, on completion, or
	 * on a RuntimeException.
	 */
	private volatile boolean isDbRunning;
	private static AudioTrackDbPool pool = null;
	/**
	 * Called on the worker thread, not on the UI thread.
	 */
	private VideoIconLoadListener loadListener;

	public void setLoadListener(VideoIconLoadListener listener) {
		this.loadListener = listener;
	}

	public interface VideoIconLoadListener {
		void onFinish(String path);
	}

	private AudioTrackDbPool() {
		// One thread, so decodes run one after another.
		executorService = Executors.newFixedThreadPool(1);
	}

	public static synchronized AudioTrackDbPool getInstance() {
		if (pool == null) {
			pool = new AudioTrackDbPool();
		}
		return pool;
	}

	/**
	 * 通过路径检查是否存在DB
	 * @param path
	 * @return
	 */
	public boolean checkAudioDecode(String path){
		boolean isCache = false;
		for (int i = 0; i < audioDatas.size(); i++) {
			if(audioDatas.get(i).getPath().equals(path)){
				isCache = audioDatas.get(i).isCache;
			}
		}
		return isCache;
	}

	/**
	 * 通过路径寻找DBs
	 * @param path
	 * @return
	 */
	public AudioDbData getAudioDbsFromPath(String path){
		for (int i = 0; i < audioDatas.size(); i++) {
			if(audioDatas.get(i).getPath().equals(path)){
				return audioDatas.get(i);
			}
		}
		return null;
	}

	/**
	 * DB数据
	 */
	public static class DBData{
		//db
		public int db;
		//time
		public double time;

		public DBData(int db, double time) {
			this.db = db;
			this.time = time;
		}

		public int getDb() {
			return db;
		}

		public void setDb(int db) {
			this.db = db;
		}

		public double getTime() {
			return time;
		}

		public void setTime(double time) {
			this.time = time;
		}
	}

	/**
	 * 音频db数据
	 */
	public static class AudioDbData{
		//素材路径
		private String path;
		//DB数据列表
		private List<DBData> dbs;
		//是否缓存完成
		private boolean isCache = false;

		public AudioDbData(String path) {
			this.path = path;
			dbs = new ArrayList<>();
		}

		public void addDbs(DBData db) {
			if(dbs == null){
				dbs = new ArrayList<>();
			}
			dbs.add(db);
		}

		public List<DBData> getDbs() {
			return dbs;
		}

		public String getPath() {
			return path;
		}

		public boolean isCache() {
			return isCache;
		}

		public void setCache(boolean cache) {
			isCache = cache;
		}

		public void setDbs(List<DBData> dbs) {
			this.dbs = dbs;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	/**
	 * 获取音频db数据
	 * @param data
	 */
	public void postLoadAudio(MediaData data) {
		try {
			if(data == null)
				return;
			if (TextUtils.isEmpty(data.getMediaPath().getPath()))
				return;

			synchronized (this) {
				if (executorService == null || isDbRunning)
					return;
				isDbRunning = true;
			}
			executorService.execute(() -> {
				String path = data.getMediaPath().getPath();

				// A path already cached only clears the flag and notifies the listener, with no
				// decode.
				for (int i = 0; i < audioDatas.size(); i++) {
					String tPath = audioDatas.get(i).getPath();
					if(path.equals(tPath)){
						isDbRunning = false;
						if (loadListener != null) {
							loadListener.onFinish(tPath);
						}
						return;
					}
				}

				try {
				AudioDecoder audioDecoder = RenderConfig.getInstance().createAudioDecoder(data.getMediaPath());
				//初始化一个存放音频db的类
				AudioDbData adb = new AudioDbData(path);
				double count = 0;
				PlayTime playTime = new PlayTime();

				//定位到起始时间
				audioDecoder.seekTo(playTime.setTimestamp(0));
				byte[] bytes = audioDecoder.readAudioBytes();
				while (bytes != null && bytes.length > 1) {
					//获取采样数
					int len = audioDecoder.getSampleCount();
					//每帧时长（毫秒）
					double frame_time = (len * (1000000.0 / audioDecoder.getSampleRate()) / 1000.0);
					count += frame_time;
					double next_time = 0;
					if (len > 0) {
						// Integer division: 44100 / 1024 = 43, so next_time is 1000 / 43 ≈ 23.26,
						// doubled to ≈ 46.51 at 44100 Hz or more. count grows only by each frame's
						// own length, while the seek target adds next_time on top.
						int fps = audioDecoder.getSampleRate() / len;
						if (fps > 0) {
							next_time = 1000.0 / fps;
							//android audio fps multiple two fixed value
							next_time = audioDecoder.getSampleRate() >= 44100 ? next_time * 2 : next_time;
						}
					}
					//equals 0 case
					int dbs = Math.abs((int) pcm2DB(bytes, bytes.length));
					// A zero mean (silence) makes log10 give -Infinity, which ends up here as 1.
					dbs = dbs > 0 ? dbs : 1;
					DBData dbData = new DBData(dbs, count);
					// Smoothing starts once two entries exist. A jump of more than 5 is pulled
					// toward the previous level: a drop from 40 to 30 becomes 30 + 10 × 0.6 = 36,
					// and a rise from 30 to 50 becomes 50 − 20 × 0.7 = 36.
					if(adb.getDbs().size() > 1){
						int lastDb = adb.getDbs().get(adb.getDbs().size()-1).db;
						if(dbData.db < lastDb){
							if(lastDb - dbData.db > 5){
								dbData.db = (int) (dbData.db + (lastDb - dbData.db)*0.6f);
							}
						}else if(dbData.db > lastDb){
							if(dbData.db-lastDb > 5){
								dbData.db = (int) (dbData.db - (dbData.db - lastDb)*0.7f);
							}
						}
					}
					//添加1帧的音频数据
					adb.addDbs(dbData);
					adb.setCache(true);
					// The loop also ends when the decoder returns null or a buffer of at most one
					// byte.
					if (count> data.getDuration() ) {
						break;
					}
					audioDecoder.seekTo(new PlayTime().setTimestamp((long) (count + next_time)));
					bytes = audioDecoder.readAudioBytes();

				}
				//添加至数据组
				audioDatas.add(adb);
				isDbRunning = false;
				if (loadListener != null) {
					loadListener.onFinish(adb.getPath());
				}
				} catch (RuntimeException e) {
					isDbRunning = false;
					throw e;
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 释放数据
	 */
	public void release(){
		// Shuts down the worker and drops the singleton reference. The next getInstance builds a
		// new pool with an empty cache.
		if (executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
		pool = null;
	}

	/**
	 * 计算pcm的db
	 * @param pcmdata
	 * @param size
	 * @return
	 */
	public double pcm2DB(byte[] pcmdata, int size) {
		double sum = 0;
		// Reads 16-bit little-endian samples and sums their absolute values.
		for (int count = 0; count < size; count = count + 2) {
			int sh = byte2short(pcmdata[count], pcmdata[count + 1]);
			sum += Math.abs(sh);
		}

		double db = size > 0 ? 20 * Math.log10(sum / (size / 2.0)) : 0;
		return db;
	}

	/**
	 * 两个字节（低位在前）转short
	 * @param l 低位byte
	 * @param h 高位byte
	 * @return short
	 */
	public short byte2short(byte l, byte h) {
		// Masking l stops sign extension, while h keeps its sign. For example, l=0x34 and h=0x12
		// give 4660, and l=0x00 and h=0xFF give −256.
		return (short) ((l & 0xFF) | (h << 8));
	}

}
