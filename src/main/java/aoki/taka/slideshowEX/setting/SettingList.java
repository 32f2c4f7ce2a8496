/*
 * List fragment that shows the items of one settings category. Once the activity exists, it works
 * out its category number, asks XmlLoad for that category's data and installs an ItemAdapter over
 * the item list. The fragment placed at R.id.menu_fragment always uses 99, the menu number. Other
 * fragments take the number from saved state first, then from the newInstance argument, and save
 * it again in onSaveInstanceState. Row clicks and Notify both use the loaded data, so they rely on
 * onActivityCreated having run.
 */
package aoki.taka.slideshowEX.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.setting.item.BaseItem;

/**
 * Setting History/Settingを表示するリスト
 * A simple {@link ListFragment} subclass.
 */
public class SettingList extends ListFragment {
    private ListView lv;

    public String getTitle() {
        return data.Title;
    }


    public FragmentData getData() {
        return data;
    }

    private FragmentData data;

    private int myNo;
    public static SettingList newInstance(int index) {
        SettingList fragment = new SettingList();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // メニュー用フラグメントは99番
        if(getId() ==R.id.menu_fragment ) {
            myNo=99;
        }else if(savedInstanceState !=null){
            myNo=savedInstanceState.getInt("myno");
        }else {
            Bundle bundle = getArguments();
            if (null != bundle) {
                myNo=bundle.getInt("index");
            }
        }
        // The activity is cast to Setting, so this fragment only works inside that activity.
        data=XmlLoad.Get((Setting)getActivity(),myNo);

            lv = getListView();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The clicked position maps straight into mList, because the adapter was built
                    // over that same list.
                    data.mList.get(position).OnItemClick();
                }
            });
            SetAdapter(getActivity());
    }
    private void SetAdapter(FragmentActivity activity){

        // The resource id 0 is never used for rows, since getView inflates each item's own
        // LayoutID.
        data.customAdapter=new ItemAdapter(activity,0,data.mList);
        setListAdapter(data.customAdapter);

        for(BaseItem item: data.mList  ){
            item.SetAdapter(data.customAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("myno",myNo);
    }

    @Override
    public void onDestroyView() {
        // The list adapter is detached before the view is destroyed. The adapter itself stays in
        // data.customAdapter.
        setListAdapter(null);
        super.onDestroyView();
    }

    public void Notify(){
        data.customAdapter.notifyDataSetChanged();
    }
}
