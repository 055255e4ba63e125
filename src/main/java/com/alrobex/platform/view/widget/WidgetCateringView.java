/*
 * Builds a vertical list of up to five restaurant rows from the first plugin argument. That
 * argument is a JSON object whose "data" array holds one object per shop, and whose "action" text
 * is sent through AlrobexHelper when the more button is tapped. All the work happens in the
 * constructor. Each row is inflated, filled from its shop object with name, address, phone, card
 * and promo icons and a five-slot star rating, and then added to the catering_view container. Each
 * row also gets listeners that dial its phone number or send the shop's own "action". A
 * JSONException stops the build, and any rows already added stay in place.
 */
package com.alrobex.platform.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.view.plugin.PluginBaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WidgetCateringView extends PluginBaseView {
    /**
     * Container that receives every inflated shop row, in the order of the "data" array.
     */
    private LinearLayout more;
    private Button morebtn;

    /**
     * Star slot views of the row being built. They are reassigned on every loop pass, so after
     * construction they refer to the last row, and only the switch on ShopPower writes to them.
     */
    private ImageView lev;
    private ImageView lev1;
    private ImageView lev2;
    private ImageView lev3;
    private ImageView lev4;
    /**
     * Call button of the current row, reassigned per row like the star views; quan and ka are the
     * promo and card icons of the same row.
     */
    private ImageButton ibCall;
    private ImageView quan;
    private ImageView ka;
    /**
     * Drawable id used for a call button whose phone number is blank. It stays 0 unless the
     * top-level object has "shoptype", and as a field it keeps its value across rows.
     */
    int ib;

    /**
     * Index 0 fills one slot per tens digit of ShopPower, index 1 marks a units digit of 5, and
     * index 2 fills every other slot.
     */
    int[] imgs = {R.drawable.star_01, R.drawable.star_02, R.drawable.star_03};

    public WidgetCateringView(Context context, int nLayoutId, BaseEntity pluginData, Handler handler) {
        super(context, nLayoutId,  pluginData, handler);
        setOrientation(LinearLayout.VERTICAL);
        more = (LinearLayout) findViewById(R.id.catering_view);
        morebtn=(Button)findViewById(R.id.more);
        try {
            // The cast assumes pluginData is a DetailEntity, and a ClassCastException is not
            // caught by the JSONException handler below. The first argument must parse as a JSON
            // object.
            final JSONObject jo = new JSONObject(((DetailEntity) pluginData).getPluginArgs().get(0));
            // A missing "data" array throws here, before the more button gets its listener, so
            // then neither the listener nor any row is added.
            final JSONArray ja = jo.getJSONArray("data");
            morebtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // "action" is read at tap time; if the key is missing, getString throws
                        // and the exception is only printed.
                        AlrobexHelper.getHelperInstance().sendQuestionByText(jo.getString("action"),true,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shows at most five shops: eight entries give five rows, and three entries give
            // three.
            for (int i = 0; i < (ja.length() >= 5 ? 5 : ja.length()); i++) {
                // Inflated without a parent; the row is attached to the container only at the end
                // of the pass, after all its views are filled.
                LinearLayout cate = (LinearLayout) mVI.inflate(R.layout.widget_catering_child_layout, null);
                // jo2 is final so that the listeners below can still read this shop's fields after
                // the constructor returns.
                final JSONObject jo2 = ja.getJSONObject(i);
                TextView name = (TextView) cate.findViewById(R.id.name_textview);
                TextView address = (TextView) cate.findViewById(R.id.catering_address_tv);
                TextView phone = (TextView) cate.findViewById(R.id.catering_phone_tv);
                lev = (ImageView) cate.findViewById(R.id.level_imageview);
                lev1 = (ImageView) cate.findViewById(R.id.level_imageview1);
                lev2 = (ImageView) cate.findViewById(R.id.level_imageview2);
                lev3 = (ImageView) cate.findViewById(R.id.level_imageview3);
                lev4 = (ImageView) cate.findViewById(R.id.level_imageview4);
                ibCall = (ImageButton) cate.findViewById(R.id.ib_call);
                quan = (ImageView) cate.findViewById(R.id.cater_quan);
                ka = (ImageView) cate.findViewById(R.id.cater_ka);


                // "shoptype" is read from the top-level object, not the shop, so every row gets
                // the same call button background and the same blank-number drawable.
                if (jo.has("shoptype")) {
                    ibCall.setBackgroundResource(R.drawable.cater_call);
                    ib = R.drawable.ordercall_false;

                }

                // Only a PhoneNo that is present but blank after trimming disables the button; a
                // missing PhoneNo leaves it enabled. The background becomes ib, and while ib is
                // still 0, setBackgroundResource(0) removes the background.
                if (jo2.has("PhoneNo") && jo2.getString("PhoneNo").trim().length() <= 0) {
                    ibCall.setBackgroundResource(ib);
                    ibCall.setEnabled(false);
                }
                ibCall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This check does not trim, so a number made only of spaces would pass it,
                        // though its button was already disabled above.
                        if (jo2.has("PhoneNo")) {
                            try {
                                if (jo2.getString("PhoneNo").length() > 0) {
                                    AlrobexHelper.getHelperInstance().getExternalCall().makeTelephoneCall(jo2.getString("PhoneNo"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                // Card and Promo show their icon only for the exact string "1", and any other
                // value hides it. A missing key leaves the layout's own visibility.
                if (jo2.has("Card")) {
                    if (jo2.getString("Card").equals("1")) {
                        ka.setVisibility(View.VISIBLE);
                    } else {
                        ka.setVisibility(View.GONE);
                    }
                }
                if (jo2.has("Promo")) {
                    if (jo2.getString("Promo").equals("1")) {
                        quan.setVisibility(View.VISIBLE);
                    } else {
                        quan.setVisibility(View.GONE);
                    }
                }

                if (jo2.has("ShopPower")) {
                    // The tens digit of ShopPower gives the number of imgs[0] stars, and a units
                    // digit of exactly 5 puts imgs[1] in the next slot. For example, 35 gives
                    // three imgs[0], one imgs[1] and one imgs[2], while 34 gives the same as 30.
                    // A decimal part is dropped, and an empty or unreadable value counts as 0.
                    int sw = 0;
                    try {
                        sw = (int) Double.parseDouble(jo2.getString("ShopPower"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Values from 50 to 59 show imgs[0] in all five slots, ignoring the units
                    // digit. Values below 10, negative values and values of 60 or more fall to the
                    // default and show imgs[2] in every slot: for example, 7 and 60 both show five
                    // imgs[2].
                    switch (sw / 10) {
                        case 1:
                            lev.setBackgroundResource(imgs[0]);
                            if (sw % 10 == 5) {
                                lev1.setBackgroundResource(imgs[1]);
                            } else {
                                lev1.setBackgroundResource(imgs[2]);
                            }
                            lev2.setBackgroundResource(imgs[2]);
                            lev3.setBackgroundResource(imgs[2]);
                            lev4.setBackgroundResource(imgs[2]);
                            break;
                        case 2:
                            lev.setBackgroundResource(imgs[0]);
                            lev1.setBackgroundResource(imgs[0]);
                            if (sw % 10 == 5) {
                                lev2.setBackgroundResource(imgs[1]);
                            } else {
                                lev2.setBackgroundResource(imgs[2]);
                            }
                            lev3.setBackgroundResource(imgs[2]);
                            lev4.setBackgroundResource(imgs[2]);
                            break;
                        case 3:
                            lev.setBackgroundResource(imgs[0]);
                            lev1.setBackgroundResource(imgs[0]);
                            lev2.setBackgroundResource(imgs[0]);
                            if (sw % 10 == 5) {
                                lev3.setBackgroundResource(imgs[1]);
                            } else {
                                lev3.setBackgroundResource(imgs[2]);
                            }
                            lev4.setBackgroundResource(imgs[2]);
                            break;
                        case 4:
                            lev.setBackgroundResource(imgs[0]);
                            lev1.setBackgroundResource(imgs[0]);
                            lev2.setBackgroundResource(imgs[0]);
                            lev3.setBackgroundResource(imgs[0]);
                            if (sw % 10 == 5) {
                                lev4.setBackgroundResource(imgs[1]);
                            } else {
                                lev4.setBackgroundResource(imgs[2]);
                            }
                            break;
                        case 5:

                            lev.setBackgroundResource(imgs[0]);
                            lev1.setBackgroundResource(imgs[0]);
                            lev2.setBackgroundResource(imgs[0]);
                            lev3.setBackgroundResource(imgs[0]);
                            lev4.setBackgroundResource(imgs[0]);
                            break;
                        default:

                            lev.setBackgroundResource(imgs[2]);
                            lev1.setBackgroundResource(imgs[2]);
                            lev2.setBackgroundResource(imgs[2]);
                            lev3.setBackgroundResource(imgs[2]);
                            lev4.setBackgroundResource(imgs[2]);
                            break;

                    }
                }

                // Tapping the row sends the shop's own "action" when present; without it, the tap
                // does nothing.
                cate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (jo2.has("action")) {
                                AlrobexHelper.getHelperInstance().sendQuestionByText(jo2.getString("action"), true, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (jo2.has("ShopName")) {
                    String strName = jo2.getString("ShopName");
                    // Drops everything up to and including the first dot, so "3.Shop" shows
                    // "Shop". A name without a dot is shown whole, because indexOf returns -1.
                    String subName = strName.substring(strName.indexOf(".") + 1, strName.length());
                    name.setText(subName);
                }
                if (jo2.has("Address")) {
                    address.setText(jo2.getString("Address"));
                }
                if (jo2.has("PhoneNo")) {
                    // Unlike the call button check, this test does not trim, so a PhoneNo of
                    // spaces is shown as it is; only an absent or empty value shows "--".
                    if (!TextUtils.isEmpty(jo2.getString("PhoneNo"))){
                        phone.setText(jo2.getString("PhoneNo"));}
                    else{
                        phone.setText("--");
                    }
                } else {
                    phone.setText("--");
                }
                more.addView(cate);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's name, price, address and five star views.
     */
    class Holder {
        TextView name;
        TextView price;
        ImageView lv;
        ImageView lv1;
        ImageView lv2;
        ImageView lv3;
        ImageView lv4;
        TextView address;
    }
}
