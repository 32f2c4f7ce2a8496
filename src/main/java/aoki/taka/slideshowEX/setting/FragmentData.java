/*
 * Holds one settings page: its item list, title, icon name, list adapter and page number, filled
 * in by XmlLoad and read by SettingList.
 */
package aoki.taka.slideshowEX.setting;

import aoki.taka.slideshowEX.setting.item.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentData
{
    public List<BaseItem> mList = new ArrayList<BaseItem>();
    public String Title;
    public String iconName;
    public ItemAdapter customAdapter;
    public int myItemNo=0;

}
