/*
 * Keeps six numbered slideshow patterns, each stored in its own preference file named patern plus
 * the number, and swaps them with the app's default preferences. Load copies a pattern file over
 * the defaults. Save copies the defaults into the file, records summary fields in the defaults
 * under patern_ keys plus the number, and mirrors them into the in-memory Patern list. Copy
 * handles both directions while leaving shared keys in place. Load, Save and QuickSave are
 * synchronized on the instance.
 */
package aoki.taka.slideshowEX;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.setting.item.PreferenceListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SharedManager {
    public List<Patern> PaternList;
    private Context context;

    public SharedManager(Context _context){
        context = _context;
        Initialize();
    }

    /**
     * Rebuilds the list with patterns 1 to 6, each filled from the default preferences by its
     * constructor; getPatern finds only IDs in this list.
     */
    public void Initialize(){
        PaternList = new ArrayList<>();
        PaternList.add(new Patern("1"));
        PaternList.add(new Patern("2"));
        PaternList.add(new Patern("3"));
        PaternList.add(new Patern("4"));
        PaternList.add(new Patern("5"));
        PaternList.add(new Patern("6"));
    }

    /**
     * Saves unless the ID is "0" or patern_auto_save_key is off; that key defaults to on.
     */
    synchronized public void QuickSave(String paternId){
        SharedPreferences defaultSP =
                PreferenceManager.getDefaultSharedPreferences(context);

        if(!"0".equals(paternId)
                && defaultSP.getBoolean("patern_auto_save_key", true))
            Save(paternId);
    }

    /**
     * Returns false and leaves the defaults untouched when the pattern file has no keys, such as a
     * pattern never saved; patern_id is updated only on success.
     */
    synchronized public boolean Load(String paternId){
        SharedPreferences defaultSP =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences loadSP =
                context.getSharedPreferences("patern" + paternId, 0);

        boolean ret = Copy(defaultSP, loadSP);
        if(ret)
            defaultSP.edit().putString("patern_id", paternId).commit();

        return ret;
    }

    /**
     * count is the stored image_count plus one, e.g. image_count 4 saves patern_count 5; pages are
     * copied unchanged, and the date uses the device locale.
     */
    synchronized public boolean Save(String paternId) {
        boolean ret = false;
        SharedPreferences defaultSP =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences saveSP =
                context.getSharedPreferences("patern" + paternId, 0);

        // The pattern file receives the defaults' non-shared keys; the summary keys are written
        // only when the defaults had at least one key.
        if (Copy(saveSP, defaultSP)) {
            Date date = new Date();
            String date_text =
                    date.toLocaleString();
            String title =
                    defaultSP.getString("image_folder_title", "");
            String patern_thumbkey =
                    defaultSP.getString("last_thumbkey", "");
            String patern_icon_name =
                    defaultSP.getString("image_folder_icon_name", "folder");
            int count =
                    defaultSP.getInt("image_count", 0) + 1;
            int pages =
                    defaultSP.getInt("image_pages", 0);
            boolean isbgm =
                    defaultSP.getBoolean("playbgm_key", false);

            SharedPreferences.Editor e = defaultSP.edit();
            e.putString("patern_icon_name" + paternId, patern_icon_name);
            e.putString("patern_title" + paternId, title);
            e.putString("patern_date" + paternId, date_text);
            e.putString("patern_thumbkey" + paternId, patern_thumbkey);
            e.putInt("patern_count" + paternId, count);
            e.putInt("patern_pages" + paternId, pages);
            e.putBoolean("patern_bgm" + paternId, isbgm);
            e.commit();
            ret = true;

            // Keeps the in-memory entry equal to what was just written, so the list needs no
            // reload.
            getPatern(paternId).PaternDate = date_text;
            getPatern(paternId).PaternText = title;
            getPatern(paternId).PaternThumbKey = patern_thumbkey;
            getPatern(paternId).PaternIconName = patern_icon_name;
            getPatern(paternId).PaternCount = count;
            getPatern(paternId).PaternPages = pages;
            getPatern(paternId).PaternBGM = isbgm;
        }

        return ret;
    }

    /**
     * Makes master hold slave's non-shared keys: master's non-shared keys are removed, then
     * slave's are added, and master's shared keys stay. The edit is committed only when slave has
     * at least one key, so an empty slave leaves master unchanged and returns false. Only Integer,
     * String, Boolean, Float and Long values are written back.
     */
    private boolean Copy(SharedPreferences master, SharedPreferences slave){
        boolean Copy;
        SharedPreferences.Editor e = master.edit();

        Map<String,?> master_keys = master.getAll();
        Map<String,?> slave_keys = slave.getAll();

        // Removals are queued in the same editor as the puts, so both land in one commit.
        for(String key : master_keys.keySet()){
            if(!IsCommonKey(key))
                e.remove(key);
        }

        if(slave_keys.size() > 0) {
            Copy = true;
            for (String key : slave_keys.keySet()) {
                if (!IsCommonKey(key)) {
                    Object v = slave_keys.get(key);
                    if (v instanceof Integer)
                        e.putInt(key, (Integer) v);
                    else if (v instanceof String)
                        e.putString(key, (String) v);
                    else if (v instanceof Boolean)
                        e.putBoolean(key, (Boolean) v);
                    else if (v instanceof Float)
                        e.putFloat(key, (Float) v);
                    else if (v instanceof Long)
                        e.putLong(key, (Long) v);
                }
            }
            e.commit();
        }else{
            Copy = false;
        }

        return Copy;
    }

    /**
     * Shared keys stay in the default preferences across pattern swaps: the listed app, license
     * and schedule keys, plus any key starting with patern_, which covers the per-pattern
     * summaries and patern_id.
     */
    private boolean IsCommonKey(String key){
        boolean ret = true;
        if( key.equals("version") || key.equals("islicensed")
                || key.equals("showagain") || key.equals("evalution")
                || key.equals("autostart_key") || key.equals("power_on_key")
                || key.equals("starttime_key") || key.equals("endtime_key")
                || key.equals("start_h") || key.equals("end_h")
                || key.equals("start_m") || key.equals("end_m")
                || key.equals("external_video_key") || key.startsWith("patern_")){
            ret = true;
        }else{
            ret = false;
        }

        return ret;
    }

    /**
     * Linear search by ID; returns null when no entry matches.
     */
    private Patern getPatern(String id){
        Patern p = null;
        for(Patern pp : PaternList) {
            if(pp.PaternID.equals(id)) {
                p = pp;
                break;
            }
        }

        return p;
    }

    /**
     * Refills the list preference with one entry per pattern, labelled with name plus title and
     * valued by ID, using the values held before each Patern is re-read.
     */
    public void SetListPreferences(PreferenceListItem listPreference){
        listPreference.Entries.clear();

        for(Patern p : PaternList)
            listPreference.AddEntry(p.PaternName + p.PaternText, p.PaternID);

        for(Patern p : PaternList)
            p.Set();
    }

    /**
     * In-memory summary of one pattern, read from the patern_ keys that end with this ID.
     */
    public class Patern
    {
        public String PaternName;
        public String PaternID;
        public String PaternText;
        public String PaternIconName;
        public String PaternDate;
        public String PaternThumbKey;
        public int PaternCount;
        public int PaternPages;
        public boolean PaternBGM;

        public Patern(String _paternID){
            PaternID = _paternID;
            // The display name is the R.string.patern text followed by the number.
            PaternName = context.getResources().getString(R.string.patern) + _paternID;
            Set();
        }

        /**
         * Re-reads the summary; an unsaved pattern gets the not_patern title, the folder icon,
         * zero counts and music off.
         */
        public void Set(){
            SharedPreferences defaultSP =
                    PreferenceManager.getDefaultSharedPreferences(context);

            PaternText = defaultSP.getString("patern_title" + PaternID,
                    context.getResources().getString(R.string.not_patern));
            PaternDate = defaultSP.getString("patern_date" + PaternID, "");
            PaternThumbKey = defaultSP.getString("patern_thumbkey" + PaternID, null);
            PaternIconName = defaultSP.getString("patern_icon_name"+ PaternID, "folder");
            PaternCount = defaultSP.getInt("patern_count"+ PaternID, 0);
            PaternPages = defaultSP.getInt("patern_pages"+ PaternID, 0);
            PaternBGM = defaultSP.getBoolean("patern_bgm" + PaternID, false);
        }
    }

}
