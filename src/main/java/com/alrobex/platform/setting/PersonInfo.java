/*
 * Activity screen that shows the user's name and city read from setting and lets each be edited in
 * a dialog. ini binds the two labels after the layout is set, and recogclick dispatches on the
 * tapped view's id. The city dialog builds a two-level list from the assets file array.xml, with
 * group names from each Country and children from its cities. Tapping a city only fills the text
 * field; nothing is saved until the dialog's OK button writes the trimmed text through setting and
 * refreshes the label.
 */
package com.alrobex.platform.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.util.Country;
import com.alrobex.platform.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInfo extends SharedControl implements Unify {

    TextView userName, userCity;
    /**
     * Null until the city dialog is first opened, then rebuilt on each opening, with childs.get(g)
     * holding the cities of groups.get(g).
     */
    List<Map<String, String>> groups = null;
    List<List<Map<String, String>>> childs = null;
    LayoutInflater vi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);
        vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ini();
    }

    @Override
    public void recogclick(View v) {
        int id = v.getId();
        if (id == R.id.user_name) {
            // 修改姓名
            final LinearLayout name = (LinearLayout) vi.inflate(R.layout.setting_name, null);
            final EditText edName = (EditText) name.findViewById(R.id.edname);
            // Prefills the field only when a name is stored; an empty saved value leaves the field
            // blank.
            if (setting.getKeyValueString("username", "").length() > 0) {
                edName.setText(setting.getKeyValueString("username", ""));
            }

            new AlertDialog.Builder(this).setView(name)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed text is saved as is, so an empty entry stores an empty
                            // name.
                            setting.setKeyValue("username", edName.getText().toString().trim());
                            userName.setText("您的姓名:" + edName.getText().toString().trim());
                        }
                    }).setNegativeButton("取消", null).show();

        } else if (id == R.id.user_city) {
            // 修改城市
            groups = new ArrayList<Map<String, String>>();
            childs = new ArrayList<List<Map<String, String>>>();
            // If opening or parsing the file throws IOException, the exception is swallowed and
            // the lists stay empty, so the dialog still opens with only the text field usable.
            try {
                List<Country> list = XmlUtils.ParserXML(getAssets().open("array.xml"));
                for (Country country : list) {
                    List<Map<String, String>> child = new ArrayList<Map<String, String>>();
                    Map<String, String> group = new HashMap<String, String>();
                    group.put("group", country.getName());
                    for (String city : country.getCity()) {
                        Map<String, String> value = new HashMap<String, String>();
                        value.put("child", city);
                        child.add(value);
                    }
                    // Both lists grow in the same iteration, keeping group index g aligned with
                    // its city list; onChildClick relies on this to look up
                    // childs.get(groupPosition).
                    childs.add(child);
                    groups.add(group);
                }
            } catch (IOException e) {

            }
            final LinearLayout cityLayout = new LinearLayout(this);
            vi.inflate(R.layout.city_expandablelistview, cityLayout, true);
            final EditText edCity = (EditText) cityLayout.findViewById(R.id.edcity);
            // The current city is read from the SystemManagerStatic settings preferences, while OK
            // writes through setting.
            if (SystemManagerStatic.getInstance().getSettingSharedPreferences()
                    .getString("usercity", "").length() > 0) {
                edCity.setText(SystemManagerStatic.getInstance().getSettingSharedPreferences()
                        .getString("usercity", ""));
            } else {
                edCity.setHint("请输入您的城市");
            }
            SimpleExpandableListAdapter seAdapter = new SimpleExpandableListAdapter(this, groups,
                    R.layout.group, new String[] {
                        "group"
                    }, new int[] {
                        R.id.group
                    }, childs, R.layout.child, new String[] {
                        "child"
                    }, new int[] {
                        R.id.child
                    });
            final ExpandableListView ex = (ExpandableListView) cityLayout.findViewById(R.id.ex);
            ex.setAdapter(seAdapter);
            new AlertDialog.Builder(this).setView(cityLayout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setting.setKeyValue("usercity", edCity.getText().toString().trim());
                            userCity.setText("您的城市:" + edCity.getText().toString().trim());
                        }
                    }).setNegativeButton("取消", null).show();
            ex.setOnChildClickListener(new OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {
                    // Copies the tapped city into the text field without saving it; returning true
                    // reports the click as handled.
                    edCity.setText(childs.get(groupPosition).get(childPosition).get("child"));
                    return true;
                }
            });

        } else if (id == R.id.info_return) {
            PersonInfo.this.finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animation as the return button, and false is returned
        // for every key, this one included.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            PersonInfo.this.finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
        }
        return false;
    }

    /**
     * Left empty, so calls to it do nothing on this screen.
     */
    @Override
    public void showOrGone(int id) {
    }

    /**
     * Must run after setContentView, since it looks up the two labels by id; missing values show
     * as empty text after the prefix.
     */
    @Override
    public void ini() {
        userName = (TextView) findViewById(R.id.name);
        userCity = (TextView) findViewById(R.id.city);
        userName.setText("您的姓名：" + setting.getKeyValueString("username", ""));
        userCity.setText("您的城市：" + setting.getKeyValueString("usercity", ""));
    }

}
