/*
 * Finds, parses and records lyrics for a local media file. The lyric source is chosen in this
 * order: a SongLyric row saved in the music database, then a .lrc file found by name in candidate
 * folders, then lyrics read from the media file's own bytes. buildLyricFileNames and getLyricUrls
 * build the names and folders that MusicInfoUtils.findExistingPath searches. updateLyricProgress
 * stores a timing offset together with the chosen lyric source. The remaining helpers write lyric
 * text to disk, compare parsed lyrics line by line, find the line for a playback time, and list a
 * lyric's lines.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SongLyric;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcInfo;
import com.meizu.media.music.widget.lyric.LrcLocation;
import com.meizu.media.music.widget.lyric.LrcParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 歌词解析类
 * 
 */
public class LyricUtils {
    
    /**
     * Stored in place of a file path when the lyric comes from the media file itself rather than a
     * .lrc file.
     */
    public static String builtInLyricKey = "build_in_lyric";//自带歌词url标识
	
	/**
	 * 从本地文件中获取歌词信息
	 */
	public static LrcInfo getLyricInfo(Context context, String mediaStorePath) {
		Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, mediaStorePath, false);
		if(song == null) {
			return null;
		}
		LrcInfo lrcInfo = new LrcInfo();

		LrcContent lrcContent = null;
		String lrcString = null;
		
		String title = MusicInfoUtils.getTitleFromMediaStore(context, mediaStorePath);
		String[] nameFlags = buildLyricFileNames(
				song.getArtist(), song.getAlbum(), song.getTitle(), title);
		String[] urls = getLyricUrls(context, mediaStorePath, true);
				
		String scannedPath = MusicInfoUtils.findExistingPath(urls, nameFlags);

		// An existing row takes priority over the scanned file, and this branch returns lrcInfo
		// even when no content was loaded.
		SongLyric lyric = MusicDatabaseHelper.getSongExtraByPath(context, mediaStorePath);
		if(lyric != null) {
			Log.d("LyricUtils", "Not update lrc when lry is edited by user");
			String lrcUrl = lyric.getLyricUrl();
			// A row with no URL falls back to the scanned path for the lyric string while leaving
			// the content null.
			if(lrcUrl == null) {
				lrcString = "meizu_media_music_lrc_local" + scannedPath;				
			} else if(lrcUrl.equals(builtInLyricKey)) {
				lrcContent = LyricUtils.loadLrcContent(mediaStorePath);
			} else {
				lrcContent = LrcParser.parse(lrcUrl);
				if(lrcContent != null) {
					lrcString = "meizu_media_music_lrc_local" + lrcUrl;
				} else {
					// When a stored path no longer parses, its row is deleted, so the next lookup
					// falls through to scanning.
					MusicContent.deleteOne(context, SongLyric.SONG_LYRIC_URI, lyric.mId);
				}
			}
			lrcInfo.setLrcCotent(lrcContent);
			lrcInfo.setLrcString(lrcString);
			lrcInfo.setProgress(lyric.getLyricProgress());
			lrcInfo.setLyricNewUrl(lyric.getLyricNewUrl());
			return lrcInfo;
		} else {
			if(scannedPath != null) {
				lrcContent = lrcInfo.getLrcCotent();
				if (lrcContent == null) {
					lrcContent = LrcParser.parse(scannedPath);
				}
				if(lrcContent != null) {
					lrcInfo.setLrcCotent(lrcContent);
					lrcInfo.setLrcString("meizu_media_music_lrc_local" + scannedPath);
					// For a freshly scanned file, the new URL is the scanned path plus ".newlrc",
					// and the progress starts at 0.
					lrcInfo.setLyricNewUrl(scannedPath + ".newlrc");
					lrcInfo.setProgress(0);
					return lrcInfo;
				}
			}
						
			lrcContent = LyricUtils.loadLrcContent(mediaStorePath);
			if(lrcContent != null) { 
				lrcInfo.setLrcCotent(lrcContent);
				// Lyrics read from the media bytes have no file path, so the lyric string stays
				// null.
				lrcInfo.setLrcString(null);
				lrcInfo.setProgress(0);
				return lrcInfo;
			}			
		}
		return null;
	}
	
	/**
	 * Parses the byte array returned by MusicUtils.getThumbnail for the path with
	 * LrcParser.parseContent; null bytes give null.
	 */
	private static LrcContent loadLrcContent(String mediaStorePath) {
		byte[] dataBytes = MusicUtils.getThumbnail(mediaStorePath);
		if(dataBytes != null) {
			return LrcParser.parseContent(dataBytes);
		}
		return null;
	}
	/**
	 * 构建歌词名称标识
	 */
	public static String[] buildLyricFileNames(String artist, String album, String title,
			String file) {
		// The artist normalizer is applied to the album too. Each part is sanitized only when it
		// is non-empty.
		artist = MusicInfoUtils.normalizeArtist(artist);
		if (!TextUtils.isEmpty(artist)) {
			artist = MusicInfoUtils.sanitizeFileName(artist);
		}

		album = MusicInfoUtils.normalizeArtist(album);
		if (!TextUtils.isEmpty(album)) {
			album = MusicInfoUtils.sanitizeFileName(album);
		}

		if (!TextUtils.isEmpty(file)) {
			file = MusicInfoUtils.sanitizeFileName(file);
		}

		if (!TextUtils.isEmpty(title)) {
			title = MusicInfoUtils.sanitizeFileName(title);
		}

		String f1 = null, f2 = null, f3 = null, f4 = null;
		if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
			f1 = artist + " - " + title + ".lrc";
		}

		if (!TextUtils.isEmpty(album) && !TextUtils.isEmpty(title)) {
			f2 = album + " - " + title + ".lrc";
		}

		if (!TextUtils.isEmpty(file)) {
			f3 = file + ".lrc";
		}

		// Example: artist "A", album "B", title "T" and file "F" give {"A - T.lrc", "B - T.lrc",
		// "F.lrc", "T.lrc"}. When the sanitized file equals the title, the three-element array
		// drops that duplicate. Any entry whose parts are empty stays null.
		if (file != null && file.equals(title)) {
			return new String[] { f1, f2, f3 };
		}

		if (!TextUtils.isEmpty(title)) {
			f4 = title + ".lrc";
		}

		return new String[] { f1, f2, f3, f4 };
	}
	
	public static String[] getLyricUrls(Context context, String addrMediaPath, boolean withDirectory){
		if(!withDirectory){
			return MusicTools.findLyricUrlsFromAddressUrl(addrMediaPath);
		}
		
		// With withDirectory true, the media file's own folder is placed at index 0, ahead of the
		// URLs from MusicTools.
		String dirPath = MusicInfoUtils.getDirectoryPath(addrMediaPath);
		String[] urls = MusicTools.findLyricUrlsFromAddressUrl(addrMediaPath);
		String[] ret = new String[urls.length + 1];
		ret[0] = dirPath;
		System.arraycopy(urls, 0, ret, 1, urls.length);
		
		return ret;
	}
	
	/**
	 * 更新歌词时间轴
	 */
	public static boolean updateLyricProgress(Context context, String mediaStorePath, int progress) {
		
		SongLyric lyric = null;
        Song song = null;
		lyric = MusicDatabaseHelper.getSongExtraByPath(context, mediaStorePath);
		
		// When no row exists yet, one is created and saved with only the song key and progress;
		// the lyric path is filled in further down.
		if(lyric == null) {
			song = MusicDatabaseHelper.getOrCreateSongByAddress(context, mediaStorePath, false);
			if(song == null) {
				return false;
			}

			lyric = new SongLyric();
			lyric.setSongKey(song.mId);
			lyric.setLyricProgress(progress);
			lyric.save(context);
		}
		
		if(song == null) {
			song = MusicDatabaseHelper.getOrCreateSongByAddress(context, mediaStorePath, false);
		}
		
		if(song == null) {
			return false;
		}
		
		String lrcUrl = null;
		// The search here uses the file name without its extension, whereas getLyricInfo and
		// hasLyric use the media store title, so the name candidates can differ.
		String fileName = MusicInfoUtils.getFileNameWithoutExtension(mediaStorePath);
		String[] nameFlags = LyricUtils.buildLyricFileNames(song.getArtist(), song.getAlbum(),
				song.getTitle(), fileName);
		String[] urls = LyricUtils.getLyricUrls(context, mediaStorePath, true);
				
		String scannedPath = MusicInfoUtils.findExistingPath(urls, nameFlags);
		
		if(scannedPath != null) {
			lrcUrl = scannedPath;
		} else {
			LrcContent lrcContent = LyricUtils.loadLrcContent(mediaStorePath);
			if(lrcContent != null) {
				lrcUrl = builtInLyricKey;
			}
		}

		// The URL fields are only overwritten when a lyric source was found. The progress is saved
		// either way, and the method returns true once the song resolves.
		if(lrcUrl != null) {//若有歌词则保存
			lyric.setLyricUrl(lrcUrl);
			lyric.setLyricNewUrl(LrcParser.adjustLyricFilePath(lrcUrl,progress));
			Log.i("LyricUtils","updateLyricProgress progress: "+progress+"  savename: "+lrcUrl);
		}

		lyric.setLyricProgress(progress);
		lyric.update(context, lyric.toContentValues());
		return true;
	}

	/**
	 * 将歌词写入文件
	 * @param savePath 保存路径
	 * @param fileName 文件名称
	 * @param lyric 歌词信息
	 * @return 保存后的文件路径，失败时为null
	 */
	public static String saveLyricToFile(String savePath,String fileName,String lyric){
		// Empty arguments, or lyric text of 50 characters or fewer, return null without touching
		// the disk.
		if(TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(lyric) || lyric.length() <= 50){
			return null;
		}
		File file = new File(savePath);
		if(!file.exists()){
			file.mkdirs();
		}		
		// The sanitized name is appended directly to savePath, so savePath needs a trailing
		// separator.
		String save_file = savePath + MusicInfoUtils.sanitizeFileName(fileName);
		BufferedWriter output = null;
		try {
			File save = new File(save_file);
			// Deleting first means the append-mode stream below starts from an empty file.
			if(save.exists()){
				save.delete();
			}
			// The utf8Bom bytes are written ahead of the lyric text. Both are encoded with the
			// platform default charset.
			String bom = new String(utf8Bom);
			output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(save_file, true)));
			output.write(bom);
			output.write(lyric);
			output.flush();
			output.close();
		}catch (FileNotFoundException e) {
			// On any write failure the method returns null instead of the path.
			save_file  =null;
			e.printStackTrace();
		}catch (IOException e) {
			save_file  =null;
			e.printStackTrace();
		}finally {
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return save_file;
	}

	private static final byte[] utf8Bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

	public static boolean isSameLyricContent(LrcContent c1, LrcContent c2){
		// Null inputs or different line counts count as different. Otherwise lines are compared in
		// order, and appending a space lets two null lines compare equal without a
		// NullPointerException.
		if(c1 == null || c2 == null || c1.size() != c2.size()){
			return false;
		}
		int size = c1.size();
		for(int i = 0;i < size;i++){
			if(!((c1.get(i).getData() + " ").equals(c2.get(i).getData() + " "))){
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean hasLyric(Context context, String mediaStorePath){
		SongLyric lyric = MusicDatabaseHelper.getSongExtraByPath(context, mediaStorePath);
		// Any saved row counts as having a lyric, even when its URL is null.
		if(lyric != null) {
			return true;
		} else {
			Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, mediaStorePath, false);
			if(song == null) {
				return false;
			}
			
			String title = MusicInfoUtils.getTitleFromMediaStore(context, mediaStorePath);
			String[] nameFlags = buildLyricFileNames(
					song.getArtist(), song.getAlbum(), song.getTitle(), title);
			String[] urls = getLyricUrls(context, mediaStorePath, true);
					
			String scannedPath = MusicInfoUtils.findExistingPath(urls, nameFlags);
			
			// A file found by name only counts if it also parses.
			if(scannedPath != null && LrcParser.parse(scannedPath) != null) {
				return true;
			}
			
			if(LyricUtils.loadLrcContent(mediaStorePath) != null) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 查找当前时间节点的歌词位置
	 */
	public static LrcLocation findLyricLocation(LrcContent lrcContent, int curTime) {
		// Null content, at most one line, a non-positive time or a content type of -1 all give
		// null.
		if (lrcContent == null || lrcContent.size() <= 1 || curTime <= 0
				|| lrcContent.getType() == -1) {
			return null;
		}
		
		int lastIndex = -1;
		boolean hasLyric = false;
		
		int size=lrcContent.size();
		for(int i=0;i<size;i++) {
			// Lines are assumed sorted by time, so the scan stops at the first line that has not
			// started yet. Example: times 0, 1000 and 2000 with texts "", "a" and "b" at curTime
			// 1500 give index 1; the empty line at 0 is skipped.
			if(curTime >= lrcContent.get(i).getTime()) {
				if (!Utils.isEmpty(lrcContent.get(i).getData())) {
					lastIndex = i;
					hasLyric = true;
				}
			} else {
				break;
			}
		}
		
		LrcLocation lrcLocation = new LrcLocation();
		// When no non-empty line has started, an LrcLocation is still returned, with its index and
		// text left unset.
		if(hasLyric) {
			lrcLocation.setIndex(lastIndex);
			lrcLocation.setCurLrc(lrcContent.get(lastIndex).getData());
		}
		
		return lrcLocation;
	}
	
	public static ArrayList<String> getLyricLines(LrcContent content) {
		ArrayList<String> ret = new ArrayList<String>();
		// A null content gives an empty list. Null line texts are added as they are.
		if (content == null)
			return ret;

		int size = content.size();
		for (int i = 0; i < size; i++) {
			ret.add(content.get(i).getData());
		}

		return ret;
	}
}
