/*
 * Lists the user's bound card readers. It loads the stored user and parses its pos list JSON
 * string into an array. Only entries with a non-empty posno and a posgenre from 1 to 3 are added
 * to the adapter, which is then attached to the list view.
 */
package com.cyvidor.hongdapay.activities;

import android.text.TextUtils;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.adapters.PosListAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_devices_binded)
public class BindedDevicesActivity extends BaseActivity {
    @ViewById
    ListView mListView;

    @AfterViews
    public void init() {
        User user = User.load();
        String posliststr = user.getPoslist();
        JSONArray jsonArray = JSONObject.parseArray(posliststr);
        PosListAdapter adapter = new PosListAdapter();
        int j = jsonArray.size();
        for (int i = 0; i < j; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            String posno = obj.getString("posno");
            int postype = obj.getInteger("posgenre");
            // Entries with a blank number or a genre outside 1..3 are skipped, so an entry like
            // {posno:"A1", posgenre:4} is left out of the list.
            if (!TextUtils.isEmpty(posno) && (postype >= 1 && postype <= 3)) {
                adapter.add(jsonArray.getJSONObject(i));
            }
        }
        mListView.setAdapter(adapter);

    }

}
