/*
 * Persists and restores the player's playback session in one private SharedPreferences file: queue
 * paths, the shuffle unplayed and history lists, the current song's details, the modes and the
 * last play unit. Each list is stored as one string with every path followed by the '\1'
 * character, and it is split apart again on load. Duplicates are removed on load from every list
 * except the history list. Song details go under plain keys or under keys with a _roaming suffix:
 * on save, statePlayingAndRoaming chooses the set, and on load, the stored play_mode does. A
 * single lazily created instance shares a static preferences handle.
 */
package com.meizu.media.music.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.player.playunit.FavoritePlayUnit;
import com.meizu.media.music.player.playunit.FolderPlayUnit;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.player.playunit.ListPlayUnit;
import com.meizu.media.music.player.playunit.LocalSongPlayUnit;
import com.meizu.media.music.player.playunit.PlaylistPlayUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PreferencesHelper {
    /**
     * This static handle is set by the constructor, and every instance method uses it without a
     * null check.
     */
    private static SharedPreferences prefs;
    /**
     * Describes the catch clause in loadPlayUnit. It is built once in the static initializer and
     * combined with each caught exception.
     */
    private static JoinPoint.StaticPart exceptionHandlerPart;
    /**
     * Created on the first getInstance call that finds a MusicApplication instance.
     */
    private static PreferencesHelper instance = null;

    static {
        initJoinPoints();
    }

    // describes the exception handler in loadPlayUnit for the exception reporter
    private static void initJoinPoints(){
        // The Factory records the file name and owning class, so reports can say where the
        // exception was caught.
        Factory factory = new Factory("PreferencesHelper.java", PreferencesHelper.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.player.PreferencesHelper", "java.lang.Exception", "<missing>"), 359);
    }

    /**
     * A null context leaves prefs unchanged instead of failing.
     */
    private PreferencesHelper(Context context){
        if(null != context){
            prefs = context.getSharedPreferences("com.meizu.media.music.player.playbackservice", Context.MODE_PRIVATE);
        }

    }

    /**
     * Returns null while MusicApplication.getInstance() is null and no instance exists yet. Once
     * created, the same instance is always returned.
     */
    public static PreferencesHelper getInstance(){
        MusicApplication context = MusicApplication.getInstance();
        if(null == instance && null != context){
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    /**
     * flagSAVE gates only the main list; the shuffle lists and the song info are written whenever
     * their own conditions hold. Example: playingList [a, b, null] with state 0 stores a + '\1' +
     * b + '\1' under str_playing_list, and the null entry is skipped.
     */
    public void savePlaybackState(List<String> playingList,List<String> unplayedList,List<String> historyList,Map<String ,Object> currentSongInfo,boolean flagSAVE,int statePlayingAndRoaming){
        SharedPreferences.Editor outEditor = prefs.edit();
        StringBuilder s = null;
        int size = 0;
        if(flagSAVE){
            if(null != playingList && playingList.size() > 0){
                s = new StringBuilder();
                // Copies the list before iterating, so the loop works on a snapshot of the
                // caller's contents.
                List<String> temp = new ArrayList<String>();
                temp.addAll(playingList);
                size = temp.size();
                Log.i("PreferencesHelper", "saveQueue play list size is " + size + " and statePlayingAndRoaming is  " + statePlayingAndRoaming);
                for (int i = 0; i < size; i++) {
                    String path = temp.get(i);
                    if(null != path){
                        s.append(path);
                        s.append('\1');
                    }
                }
                // Always true here because the list was non-empty, so a list holding only nulls
                // stores an empty string.
                if(size > 0){
                    if(0 == statePlayingAndRoaming){
                        outEditor.putString("str_playing_list", s.toString());
                    }else{
                        outEditor.putString("str_roaming_list", s.toString());
                    }
                }
            } else {
                // A null or empty list writes null, which SharedPreferences treats as removing the
                // key.
                if(0 == statePlayingAndRoaming){
                    outEditor.putString("str_playing_list", null);
                }else{
                    outEditor.putString("str_roaming_list", null);
                }
            }
        }
        //MShuffle unplayed List
        if(0 != prefs.getInt("shuffle_mode", 0)){
            s = new StringBuilder();
            if(null != unplayedList){
                List<String> temp = new ArrayList<String>();
                temp.addAll(unplayedList);
                size = temp.size();
                for(int i = 0;i < size;i++){
                    String path = temp.get(i);
                    if(null != path){
                        s.append(path);
                        s.append('\1');
                    }
                }
                // Written only when unplayedList is non-null; a null list leaves the old value in
                // place.
                outEditor.putString("str_unplayed_list", s.toString());
            }
            //MShuffle history List
            if(null != historyList){
                List<String> temp = new ArrayList<String>();
                temp.addAll(historyList);
                size = temp.size();
                // Clears the builder reused from the unplayed list, so its paths are not prepended
                // to the history.
                s.setLength(0);
                for(int i = 0;i < size;i++){
                    String path = temp.get(i);
                    if(null != path){
                        s.append(path);
                        s.append('\1');
                    }
                }
                outEditor.putString("str_history_list",s.toString());
            }
        }

        // apply() is called only inside this block. When currentSongInfo is null or empty, none of
        // the edits above, list edits included, are persisted.
        if(null != currentSongInfo && currentSongInfo.size() > 0){
            if(0 != statePlayingAndRoaming){
                outEditor.putString("address_roaming", (String)currentSongInfo.get("address"));
                outEditor.putString("title_roaming", (String)currentSongInfo.get("title"));
                outEditor.putString("album_name_roaming", (String)currentSongInfo.get("album_name"));
                // Numeric fields go through String.valueOf and are then parsed, so Integer, Long
                // or numeric String values all work. A missing key becomes "null" and the parse
                // throws NumberFormatException before apply.
                outEditor.putLong("album_id_roaming", Long.valueOf(String.valueOf(currentSongInfo.get("album_id"))));
                outEditor.putString("artis_roaming", (String)currentSongInfo.get("artis"));
                outEditor.putInt("duration_roaming", Integer.valueOf(String.valueOf(currentSongInfo.get("duration"))));
                outEditor.putInt("seek_position_roaming", Integer.valueOf(String.valueOf(currentSongInfo.get("seek_position"))));
                outEditor.putInt("bitrate_roaming", Integer.valueOf(String.valueOf(currentSongInfo.get("bitrate"))));
                outEditor.putString("allrate_roaming", (String)currentSongInfo.get("allrate"));
                outEditor.putString("mime_type_roaming", (String)currentSongInfo.get("mime_type"));
            } else {
                outEditor.putString("address", (String)currentSongInfo.get("address"));
                outEditor.putString("title", (String)currentSongInfo.get("title"));
                outEditor.putString("album_name", (String)currentSongInfo.get("album_name"));
                outEditor.putLong("album_id", Long.valueOf(String.valueOf(currentSongInfo.get("album_id"))));
                outEditor.putString("artis", (String)currentSongInfo.get("artis"));
                outEditor.putInt("duration", Integer.valueOf(String.valueOf(currentSongInfo.get("duration"))));
                outEditor.putInt("seek_position", Integer.valueOf(String.valueOf(currentSongInfo.get("seek_position"))));
                outEditor.putInt("bitrate", Integer.valueOf(String.valueOf(currentSongInfo.get("bitrate"))));
                outEditor.putString("allrate", (String)currentSongInfo.get("allrate"));
                outEditor.putString("mime_type", (String)currentSongInfo.get("mime_type"));
            }
            // The mode keys have no roaming variant and are shared by both branches.
            outEditor.putInt("play_mode", Integer.valueOf(String.valueOf(currentSongInfo.get("play_mode"))));
            outEditor.putInt("repeat_mode", Integer.valueOf(String.valueOf(currentSongInfo.get("repeat_mode"))));
            outEditor.putInt("shuffle_mode", Integer.valueOf(String.valueOf(currentSongInfo.get("shuffle_mode"))));
            // String.valueOf turns a missing value into the string "null", and that string is what
            // gets stored.
            outEditor.putString("recom_type", String.valueOf(currentSongInfo.get("recom_type")));
            outEditor.putString("recom_ver", String.valueOf(currentSongInfo.get("recom_ver")));
            outEditor.apply();
        }
    }

    /**
     * Writes one value chosen by its runtime type. A null key returns without writing. A null
     * value, or a type other than String, Integer, Long, Float or Boolean, still calls apply but
     * stores nothing.
     */
    public <T> void putPreference(String key, T value){
        if(null == key){
            return;
        }
        final SharedPreferences.Editor ed = prefs.edit();
        if (value instanceof String) {
            ed.putString(key, (String) value);
        } else if (value instanceof Integer) {
            // The trip through String only re-boxes the value; for example, Integer 5 becomes "5"
            // and then 5.
            ed.putInt(key, Integer.valueOf(String.valueOf(value)));
        } else if (value instanceof Long) {
            ed.putLong(key, Long.valueOf(String.valueOf(value)));
        } else if (value instanceof Float) {
            ed.putFloat(key, Float.valueOf(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            ed.putBoolean(key, Boolean.valueOf(String.valueOf(value)));
        }
        ed.apply();
    }

    /**
     * Splits str_playing_list on '\1' and keeps the first occurrence of each path in order. Text
     * after the last separator is dropped. Example: a + '\1' + b + '\1' + a + '\1' gives [a, b].
     */
    public List<String> loadPlayingList(){
        List<String> list = new ArrayList<String>();
        int pos = 0;
        String path = prefs.getString("str_playing_list", null);
        int playingPathLength = (path != null ? path.length() : 0);
        if (playingPathLength > 0) {
            // A pos of 0 means an empty path at the front; the loop ends there and keeps only the
            // paths already collected.
            while ((pos = path.indexOf('\1')) > 0) {
                list.add(path.substring(0, pos));
                path = path.substring(pos + 1);
            }
        }
        // remove repeatedly
        HashSet hashSetCache = new HashSet();
        List<String> listAfterRemoveRepeat= new ArrayList<String>();
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            Object data = iter.next();
            if(hashSetCache.add(data)){
                listAfterRemoveRepeat.add((String)data);
            }
        }
        list.clear();
        list.addAll(listAfterRemoveRepeat);
        Log.d("PreferencesHelper", "reloadPlayingListQueue play list size is " + list.size());
        return list;

    }

    /**
     * Uses the same parsing and de-duplication as loadPlayingList, applied to str_roaming_list.
     */
    public List<String> loadRoamingList(){
        List<String> list = new ArrayList<String>();
        int pos = 0;
        String path = prefs.getString("str_roaming_list", null);
        int playingPathLength = (path != null ? path.length() : 0);
        if (playingPathLength > 0) {
            while ((pos = path.indexOf('\1')) > 0) {
                list.add(path.substring(0, pos));
                path = path.substring(pos + 1);
            }
        }
        // remove repeatedly
        HashSet hashSetCache = new HashSet();
        List<String> listAfterRemoveRepeat= new ArrayList<String>();
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            Object data = iter.next();
            if(hashSetCache.add(data)){
                listAfterRemoveRepeat.add((String)data);
            }
        }
        list.clear();
        list.addAll(listAfterRemoveRepeat);
        Log.i("PreferencesHelper", "reloadRoamingListQueue play list size is " + list.size());
        return list;
    }

    /**
     * Returns an empty list when the stored shuffle_mode is 0, whatever str_unplayed_list holds.
     * Otherwise it parses and de-duplicates like loadPlayingList.
     */
    public List<String> loadUnplayedList(){
        List<String> list = new ArrayList<String>();
        int pos = 0;
        if(0 != prefs.getInt("shuffle_mode", 0)){
            String path = prefs.getString("str_unplayed_list", null);
            int mUnplayedSize = (path != null ? path.length() : 0);
            if (mUnplayedSize > 0) {
                while ((pos = path.indexOf('\1')) > 0) {
                    list.add(path.substring(0, pos));
                    path = path.substring(pos + 1);
                }
            }
        }
        // remove repeatedly
        HashSet hashSetCache = new HashSet();
        List<String> listAfterRemoveRepeat= new ArrayList<String>();
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            Object data = iter.next();
            if(hashSetCache.add(data)){
                listAfterRemoveRepeat.add((String)data);
            }
        }
        list.clear();
        list.addAll(listAfterRemoveRepeat);
        return list;
    }

    /**
     * Uses the same shuffle_mode gate and parsing as loadUnplayedList, but keeps duplicates, so a
     * path stored twice appears twice.
     */
    public List<String> loadHistoryList(){
        List<String> list = new ArrayList<String>();
        int pos = 0;
        if(0 != prefs.getInt("shuffle_mode", 0)){
            String path = prefs.getString("str_history_list", null);
            int mHistorySize = (path != null ? path.length() : 0);
            if (mHistorySize > 0) {
                while ((pos = path.indexOf('\1')) > 0) {
                    list.add(path.substring(0, pos));
                    path = path.substring(pos + 1);
                }
            }
        }
        return list;
    }

    /**
     * Builds an ArrayMap with the keys that savePlaybackState reads. Absent keys default to null
     * or 0, and album_id defaults to -1.
     */
    public Map<String,Object> loadPlaybackInfo(){

        Map<String,Object> currentSongInfo = new ArrayMap<String, Object>();
        int playModeRoaming = prefs.getInt("play_mode", 0);
        // A non-zero play_mode selects the _roaming keys, while savePlaybackState picks its keys
        // by statePlayingAndRoaming. The two must agree for a saved state to load back under the
        // same keys.
        if(0 != playModeRoaming){
            currentSongInfo.put("address", prefs.getString("address_roaming", null));
            currentSongInfo.put("title", prefs.getString("title_roaming", null));
            currentSongInfo.put("album_name", prefs.getString("album_name_roaming", null));
            currentSongInfo.put("album_id", prefs.getLong("album_id_roaming", -1));
            currentSongInfo.put("artis", prefs.getString("artis_roaming", null));
            currentSongInfo.put("duration", prefs.getInt("duration_roaming", 0));
            currentSongInfo.put("seek_position", prefs.getInt("seek_position_roaming", 0));
            currentSongInfo.put("bitrate", prefs.getInt("bitrate_roaming", 0));
            currentSongInfo.put("allrate", prefs.getString("allrate_roaming", null));
            currentSongInfo.put("mime_type", prefs.getString("mime_type_roaming", null));
            //above is for Roaming list
            currentSongInfo.put("roam_ori_title", prefs.getString("title", null));
        } else {
            currentSongInfo.put("address", prefs.getString("address", null));
            currentSongInfo.put("title", prefs.getString("title", null));
            currentSongInfo.put("album_name", prefs.getString("album_name", null));
            currentSongInfo.put("album_id", prefs.getLong("album_id", -1));
            currentSongInfo.put("artis", prefs.getString("artis", null));
            currentSongInfo.put("duration", prefs.getInt("duration", 0));
            currentSongInfo.put("seek_position", prefs.getInt("seek_position", 0));
            currentSongInfo.put("bitrate", prefs.getInt("bitrate", 0));
            currentSongInfo.put("allrate",prefs.getString("allrate", null));
            currentSongInfo.put("mime_type", prefs.getString("mime_type", null));
        }
        // play_mode is returned as read, so callers can tell which key set filled the map.
        currentSongInfo.put("play_mode", playModeRoaming);
        currentSongInfo.put("recom_type", prefs.getString("recom_type", null));
        currentSongInfo.put("recom_ver", prefs.getString("recom_ver", null));
        currentSongInfo.put("repeat_mode", prefs.getInt("repeat_mode", 0));
        currentSongInfo.put("shuffle_mode", prefs.getInt("shuffle_mode", 0));
        return currentSongInfo;
    }

    /**
     * Rebuilds the last play unit from the stored type, id and name. Type 0 or an unmatched type
     * returns null.
     */
    public IPlayUnit loadPlayUnit(){
        long id = 0;
        String name = null;
        String extra = null;
        int type = prefs.getInt("playing_unit_type",0);
        if(0 == type){
            return null;
        }
        // getLong throws ClassCastException if playing_unit_id holds a non-long value. The
        // exception is then reported with the join point, and id stays 0.
        try{
            id = prefs.getLong("playing_unit_id", 0);
        }catch (Exception e){
            JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
            ExceptionReporter.getInstance().report(joinPoint, e);
        }

        name = prefs.getString("playing_unit_name", null);
        extra =  prefs.getString("playing_unit_extra", null);
        // Each type code maps to one IPlayUnit class built from id and name.
        switch (type){
            case 0:
                return null;
            case 2:
                return new ListPlayUnit(id, name);
            case 3:
                return new FavoritePlayUnit(id,name);
            case 6:
                return new PlaylistPlayUnit(id,name);
            case 8:
                return new FolderPlayUnit(id,name);
            case 1003:
                return new LocalSongPlayUnit(id,name);
            default:return null;
        }
    }
}
