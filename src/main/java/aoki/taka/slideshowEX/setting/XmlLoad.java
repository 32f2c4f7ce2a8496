/*
 * Builds the item data for one settings page by walking the setting XML resource with a pull
 * parser. For number 99, it turns each Category into a menu item whose click moves the activity's
 * pager to that Category's myno, and it returns when the Setting end tag is reached. For any other
 * number, it finds the Category whose myno matches and turns each child tag into the matching item
 * type. It then applies that tag's attributes, registers the finished item with the activity and
 * returns when the Category closes. It returns null on parser or I/O errors, or when the document
 * ends before a return.
 */
package aoki.taka.slideshowEX.setting;

import android.content.Context;
import android.content.res.Resources;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.setting.item.BaseItem;
import aoki.taka.slideshowEX.setting.item.CheckItem;
import aoki.taka.slideshowEX.setting.item.ListItem;
import aoki.taka.slideshowEX.setting.item.PreferenceListItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileBgmItem;
import aoki.taka.slideshowEX.setting.item.ScreenFileImageItem;
import aoki.taka.slideshowEX.setting.item.ScreenItem;
import aoki.taka.slideshowEX.setting.item.ScreenMenuItem;
import aoki.taka.slideshowEX.setting.item.TargetListItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlLoad {
    /**
     * The parse state lives in locals across events. isTarget turns on at the matching Category.
     * item holds the element being filled between its start and end tags. entries, values and
     * icons carry list attributes from an item's start tag to its end tag.
     */
    public static FragmentData Get(Setting activity, int myNo){
        Context context = activity;
        FragmentData settingData=null;
        boolean isTarget=false;

        FragmentData menuData=null;
        // 99 is the number SettingList gives the menu fragment. menuData is created only in that
        // case, and only the menu branch uses it.
        if(myNo==99) {
            menuData = new FragmentData();
        }

        BaseItem item = null;
        int menuNo=0;
        String[] entries =null;
        String[] values =null;
        String[] icons =null;

        String menuTitle=null;
        String menuIconName=null;

        // The compiled XML parser is set here; the raw-stream setInput below replaces its input,
        // and a failure there is ignored (the raw stream is closed) so the compiled parser is used
        // as is.
        XmlPullParser xmlPullParser = context.getResources().getXml(R.xml.setting);

        InputStream in_s = null;
        try {
            in_s = context.getResources().openRawResource(R.xml.setting);
            xmlPullParser.setInput(in_s, null);
        } catch (Resources.NotFoundException | XmlPullParserException e) {
            // 入力設定の失敗は無視する
            ImageLoader.safeClose(in_s);
        }

        int eventType;
        try {
            // The current event is read once before the loop, and a failure here returns null
            // before any item exists.
            eventType = xmlPullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        // Each pass handles the current event and then advances with next(). An
        // XmlPullParserException or IOException from either step ends the load with null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                if (myNo==99) {
                    //Menuリスト
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = xmlPullParser.getName();
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String key;
                            String val;

                            key = xmlPullParser.getAttributeName(i);
                            val = xmlPullParser.getAttributeValue(i);

                            // In menu mode, only Category attributes are read. title is resolved
                            // as a string resource name, icon is kept as a name and myno is parsed
                            // as the page index. A non-numeric myno throws NumberFormatException,
                            // which the catches below do not handle.
                            if (tag.equals("Category")) {
                                if (key.equals("title")) {
                                    menuTitle = getStringFromName(context, val);

                                } else if (key.equals("icon")) {
                                    menuIconName = val;
                                } else if (key.equals("myno")){
                                    menuNo=Integer.valueOf(val);
                                }

                            }


                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The menu item is built at the Category end tag, when all of its
                        // attributes have been read. menuTitle, menuIconName and menuNo carry over
                        // from the previous Category if an attribute is absent.
                        if (xmlPullParser.getName().equals("Category")) {
                            //通常
                            ScreenMenuItem menu_item = new ScreenMenuItem(context,activity.myTracker);
                            menu_item.Title=menuTitle;
                            menu_item.MyItemNo=menuNo;
                            menu_item.SetIcon(menuIconName);
                            menu_item.SetListener(new ScreenItem.ScreenItemLictener() {
                                @Override
                                public void OnItemClicked(ScreenItem item) {
                                    ScreenMenuItem menu_item = (ScreenMenuItem) item;
                                    // A click scrolls the pager, with animation, to the page whose
                                    // position equals the Category's myno. For example, myno="3"
                                    // jumps to the fourth page.
                                    activity.mViewPager.setCurrentItem(menu_item.MyItemNo, true);
                                }
                            });

                            menuData.mList.add(menu_item);
                        }
                        // Reaching the Setting end tag means every Category before it has been
                        // added, so the menu list is complete.
                        if (xmlPullParser.getName().equals("Setting")) {
                            //Menuのみ必要な場合
                            return menuData;
                        }
                    }
                }else {
                    //設定リスト
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = xmlPullParser.getName();
                        if (tag.equals("Category")) {

                        }
                        // Only tags inside the target Category create items, and the tag name
                        // picks the item class. Setting and Category tags never create one.
                        if (isTarget) {

                            if (!tag.equals("Setting") && !tag.equals("Category")) {
                                if (tag.equals("TargetList")) {
                                    item = new TargetListItem(context, activity.myTracker);
                                } else if (tag.equals("ScreenItem")) {
                                    //通常
                                    item = new ScreenItem(context, activity.myTracker);
                                } else if (tag.equals("CheckBoxItem")) {
                                    item = new CheckItem(context, activity.myTracker);
                                } else if (tag.equals("ListItem")) {
                                    item = new ListItem(context, activity.myTracker);
                                } else if (tag.equals("PreferenceList")) {
                                    item = new PreferenceListItem(context, activity.myTracker);
                                } else if (tag.equals("ScreenFileImageItem")) {
                                    item = new ScreenFileImageItem(context, activity.myTracker);
                                } else if (tag.equals("ScreenFileBgmItem")) {
                                    item = new ScreenFileBgmItem(context, activity.myTracker);
                                }

                            }
                        }
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String key;
                            String val;

                            key = xmlPullParser.getAttributeName(i);
                            val = xmlPullParser.getAttributeValue(i);

                            if (tag.equals("Category")) {
                                if (key.equals("myno")) {
                                    // Example: with myNo 2, the Category with myno="2" starts
                                    // target mode and a fresh FragmentData numbered 2, while
                                    // earlier Categories are only passed over.
                                    int no =Integer.valueOf(val);
                                    if(myNo==no) {
                                        isTarget =true;
                                        settingData =new FragmentData();
                                        settingData.myItemNo=no;
                                    }
                                }else{
                                    // title and icon count only once isTarget is set. On the
                                    // matching Category, they are applied only if they come after
                                    // myno in attribute order.
                                    if(isTarget) {
                                        if (key.equals("title")) {
                                            settingData.Title = getStringFromName(context, val);
                                        } else if (key.equals("icon")) {
                                            settingData.iconName = val;
                                        }
                                    }
                                }
                            }

                            if (isTarget) {

                                // Excluding Setting and Category keeps their attributes off the
                                // current item.
                                if (!tag.equals("Setting") && !tag.equals("Category")) {

                                    if (key.equals("key")) {
                                        item.Key = val;
                                    } else if (key.equals("title")) {
                                        item.Title = getStringFromName(context, val);
                                    } else if (key.equals("summary")) {
                                        // summary, like title, is a string resource name, and it
                                        // is resolved before being stored.
                                        item.SetSummary(getStringFromName(context, val));
                                    } else if (key.equals("icon")) {
                                        item.SetIcon(val);
                                    } else if(key.equals("default")){
                                        item.DefaultValue=val;
                                    } else if (key.equals("type")) {
                                        item.type=val;
                                    }
                                    // Any tag whose name contains "List" is cast to ListItem here.
                                    // That includes TargetList and PreferenceList, so those item
                                    // classes must be ListItem subtypes, or a ClassCastException
                                    // follows.
                                    if(tag.contains("List")){
                                        ListItem itemList = (ListItem) item;
                                        if(key.equals("dialogTitle")){
                                            itemList.DialogTitle=getStringFromName(context, val);
                                        }
                                        if(key.equals("entries")){
                                            // The entry arrays are kept in locals until the item's
                                            // end tag, where SetEntry receives them together.
                                            entries=getArrayFromName(context,val);
                                        }
                                        if(key.equals("entryValues")){
                                            values=getArrayFromName(context,val);
                                        }
                                        if(key.equals("entryIcons")){
                                            icons=getArrayFromName(context,val);
                                        }
                                    }
                                }

                            }

                        }
                    } else if (eventType == XmlPullParser.END_TAG) {


                        if (xmlPullParser.getName().equals("Category")) {
                            // Returning at the target Category's end tag stops the parse early, so
                            // later Categories are never read.
                            if(isTarget){
                                // 対象カテゴリの終わり
                                return settingData;
                            }
                        }
                        // The end tag of each item element finishes that item. List types get
                        // their entries set and their menu created. Then the item loads its stored
                        // value, is registered with the activity and is appended to the page list.
                        if (isTarget && !xmlPullParser.getName().equals("Setting") && !xmlPullParser.getName().equals("Category")) {
                            if (xmlPullParser.getName().contains("List")) {
                                if(xmlPullParser.getName().equals("ListItem")){
                                    final ListItem itemList =((ListItem) item);
                                    itemList.SetEntry(entries, values);
                                    itemList.CreateMenu();
                                }else if (xmlPullParser.getName().equals("TargetList")) {
                                    final TargetListItem itemList =((TargetListItem) item);
                                    // TargetList is the only type that also receives the icon
                                    // array.
                                    itemList.SetEntry(entries, values,icons);
                                    itemList.CreateMenu();
                                }else if (xmlPullParser.getName().equals("PreferenceList")) {
                                    final PreferenceListItem itemList =((PreferenceListItem) item);
                                    // A PreferenceList is registered with the activity before
                                    // InitListen and SetEntry run, and it is registered again
                                    // below, like every item.
                                    activity.SetSettingItem(item);
                                    itemList.InitListen();
                                    itemList.SetEntry(entries, values);
                                    itemList.CreateMenu();
                                }

                            }

                            // LoadValue is called only after the list setup above has finished, so
                            // list items already hold their entries.
                            item.LoadValue();

                           activity.SetSettingItem(item);

                            settingData.mList.add(item);

                        }
                    }
                }
                eventType = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e){
                e.printStackTrace();
                return null;
            }
        }

        // This is reached when END_DOCUMENT arrives without a return. Either no Category matched
        // myNo, or, in menu mode, no Setting end tag occurred.
        return null;
    }


    /**
     * 文字列リソースの取得
     * @param context コンテキスト
     * @param name ID文字列
     * @return 文字列
     */
    public static String getStringFromName(Context context,String name)
    {
        String string="";
        // An empty name returns an empty string without any lookup.
        if(name.equals("")) return string;
        int ID = getResourceID(context,name,"string");
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        string=context.getString(ID);
        return string;
    }

    /**
     * 文字列(配列)リソースの取得
     * @param context コンテキスト
     * @param name ID文字列
     * @return 配列
     */
    public static String[] getArrayFromName(Context context,String name)
    {
        String[] string=null;
        // An empty name returns null, so callers such as SetEntry can receive null arrays.
        if(name.equals("")) return string;
        int ID = getResourceID(context,name,"array");
        string=context.getResources().getStringArray(ID);
        return string;
    }

    /**
     * リソースからID値の取得
     *
     * 　int id = getResourceID(mContext, "back", "drawable");
     *
     * @param context コンテキスト
     * @param name    ID文字列
     * @param defType リソースの種類 (drawable, string, array など)
     * @return id
     */
    public static int getResourceID(Context context, String name, String defType) {
        // The lookup is restricted to the app's own package and returns 0 when no resource of that
        // name and type exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
