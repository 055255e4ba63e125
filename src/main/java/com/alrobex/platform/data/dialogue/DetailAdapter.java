/*
 * Backs the chat list with an ordered list of dialogue entities and builds one row view per
 * entity. insertEntity filters and annotates entities as they arrive: it drops plugin entities
 * whose command is blank or missing from the static map, moves the last flag to user text, and in
 * test mode appends a measured time. getView creates plugin rows by reflection from the mapped
 * class name and layout, creates contact and text rows from fixed view classes, and adds an entry
 * animation on the first draw. deletePluginByID removes one row by id and refreshes the list.
 */
package com.alrobex.platform.data.dialogue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.initialize.ModeInfo;
import com.alrobex.platform.util.ScreenShot;
import com.alrobex.platform.view.plugin.ButtonsView;
import com.alrobex.platform.view.plugin.ContactersView;
import com.alrobex.platform.view.plugin.EditorView;
import com.alrobex.platform.view.plugin.RemindPluginView;
import com.alrobex.platform.view.plugin.SMSPluginView;
import com.alrobex.platform.view.plugin.TextContentView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailAdapter extends BaseAdapter {

    /**
     * Passed to every row view and used to load animations.
     */
    private Context ctx;
    private List<BaseEntity> mEntityList;
    /**
     * Passed to every row view and used to post the delayed share task.
     */
    private Handler mainHandler;

    private static final String TAG = "Talk_DetailAdapter";

    public DetailAdapter(Context context, Handler mHandler)
    {
        // The map is static, so each new adapter puts the same keys again, replacing the values.
        // Each key is a plugin command, and each value is a view class name plus the layout id
        // given to its constructor. "music" has no entry, so insertEntity rejects music
        // DetailEntities.
        mPluginMap.put("weather", new PluginViewData("com.alrobex.platform.view.widget.WidgetWeatherView", R.layout.widget_weather_layout));
        mPluginMap.put("apps", new PluginViewData("com.alrobex.platform.view.plugin.ApplicationView", R.layout.plugin_app_view));
        mPluginMap.put("wiki", new PluginViewData("com.alrobex.platform.view.plugin.WikiInfoView", R.layout.list_say_cyclopedia_item));
        mPluginMap.put("olympic", new PluginViewData("com.alrobex.platform.view.widget.WidgetSportsView", R.layout.widget_sports_layout));
        mPluginMap.put("news", new PluginViewData("com.alrobex.platform.view.widget.NewsView", R.layout.plugin_news_view));
        mPluginMap.put("star", new PluginViewData("com.alrobex.platform.view.widget.WidgetStarView", R.layout.widget_star_layout));
        mPluginMap.put("hotel", new PluginViewData("com.alrobex.platform.view.widget.WidgetHotelView", R.layout.widget_hotel_layout));
        mPluginMap.put("image", new PluginViewData("com.alrobex.platform.view.plugin.ImagePluginView", R.layout.list_say_image_item));
        mPluginMap.put("sms", new PluginViewData("com.alrobex.platform.view.plugin.SMSPluginView", R.layout.plugin_sms_layout));
        mPluginMap.put("remind", new PluginViewData("com.alrobex.platform.view.plugin.RemindPluginView", R.layout.plugin_remind_layout));
        mPluginMap.put("restaurant", new PluginViewData("com.alrobex.platform.view.widget.WidgetCateringView", R.layout.cateringmore));
        mPluginMap.put("tvmao", new PluginViewData("com.alrobex.platform.view.widget.WidgetTvMaoView", R.layout.widget_tvmao_layout));
        mPluginMap.put("shopping", new PluginViewData("com.alrobex.platform.view.widget.WidgetShopView", R.layout.widget_shop_list_layout));
        mPluginMap.put("editor", new PluginViewData("com.alrobex.platform.view.plugin.EditorView", R.layout.plugin_editor_layout));
        mPluginMap.put("flight", new PluginViewData("com.alrobex.platform.view.widget.WidgetAirTicketView", R.layout.widget_airticket_layout));
        mPluginMap.put("train", new PluginViewData("com.alrobex.platform.view.widget.WidgetTrainTicketView", R.layout.widget_train_layout));
        mPluginMap.put("recipe", new PluginViewData("com.alrobex.platform.view.widget.WidgetMenuView", R.layout.widget_menu_layout));
        mPluginMap.put("stock", new PluginViewData("com.alrobex.platform.view.widget.WidgetStockView", R.layout.widget_stock_layout));
        mPluginMap.put("reserve", new PluginViewData("com.alrobex.platform.view.widget.WidgetCateringView", R.layout.cateringmore));
        mPluginMap.put("audioStories", new PluginViewData("com.alrobex.platform.view.widget.WidgetXiMaView", R.layout.xima_layout));

        // Entities enter only through insertEntity, which does not call notifyDataSetChanged, so
        // callers refresh after inserting.
        mEntityList = new ArrayList<BaseEntity>();
        ctx=context;
        mainHandler = mHandler;
    }

    @Override
    public int getCount() {
        return mEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a row is removed.
        return position;
    }

    /**
     * 判断列表中是否存在音乐插件
     */
    public boolean stateMusic()
    {
        for (int i = 0; i < mEntityList.size(); i++) {
            if(mEntityList.get(i) instanceof DetailEntity){
                if("music".equals(((DetailEntity) mEntityList.get(i)).getPluginCmd())){
                    return true;
                }
            }
        }
        return false;
    }

    public int getMusicView()
    {
        for (int i = 0; i < mEntityList.size(); i++) {
            if(mEntityList.get(i) instanceof DetailEntity){
                if("music".equals(((DetailEntity) mEntityList.get(i)).getPluginCmd())){
                    // Returns the index just before the first music row, or -1 when there is none;
                    // for example, a music row at index 3 gives 2, and one at index 0 also gives
                    // -1.
                    return i-1;
                }
            }
        }
        return -1;
    }

    private class PluginViewData
    {
        public PluginViewData(String className,int nID)
        {
            mClassName = className;
            mResouceID = nID;
        }
        public String mClassName;
        public int mResouceID;
    }

    private static Map<String,PluginViewData> mPluginMap = new HashMap<String,PluginViewData>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null when a plugin command is blank or unmapped, or when the entity matches no
        // branch, and then getView returns null.
        LinearLayout contentLayout = null;
        BaseEntity entity = mEntityList.get(position);

        if(entity instanceof DetailEntity){
            //插件类型
            Log.d(TAG, "显示插件界面");
            DetailEntity pluginEntity = (DetailEntity)entity;
            String strCmd = pluginEntity.getPluginCmd();
            if(strCmd != null && strCmd.trim().length() > 0){
                PluginViewData classData =  mPluginMap.get(strCmd);
                if(classData != null && classData.mClassName.trim().length() > 0){
                    //进行插件对象生成
                   Class<?> pluginClass;
                try {
                    pluginClass = Class.forName(classData.mClassName);
                    Constructor[] constructors =  pluginClass.getConstructors();
                    // Picks the first public constructor, in getConstructors order, that has
                    // exactly four parameters. It is called with context, layout id, entity and
                    // handler, and the result is cast to LinearLayout.
                    for(int i=0;i<constructors.length;i++){

                        Type[] parameterTypes = constructors[i].getGenericParameterTypes();
                        if(parameterTypes.length == 4){
                           contentLayout = (LinearLayout)constructors[i].newInstance(ctx,classData.mResouceID,pluginEntity ,mainHandler);
                           break;
                        }
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // A plugin view that fails to build leaves the entity's text in a robot row.
                if(contentLayout == null){
                    contentLayout = new TextContentView(ctx, R.layout.main_robot_say_layout, entity, mainHandler);
                }
                // Buttons are appended as a child view after the plugin or fallback content.
                if(entity.getButtons() != null && entity.getButtons().size() > 0){
                    contentLayout.addView(new ButtonsView(ctx,entity ,mainHandler));
                }
                }

            }

        }else if(entity instanceof ContactsEntity){
            // Contact rows always use the contacts layout, whatever their speaker type.
            contentLayout = new ContactersView(ctx, R.layout.plugin_contacts_layout,entity,mainHandler);
        }else if(entity instanceof TextEntity){
            //不同类型的内容进行UI不同的绘制
            int nLayoutID = R.layout.main_robot_say_layout;
            // Only the user type gets the user layout; every other type uses the robot layout.
            if(entity.getEntityType() == BaseEntity.USERSPEAKCONTENT){
                //用户输入对话内容布局
                nLayoutID = R.layout.main_user_say_layout;
            }
            contentLayout = new TextContentView(ctx, nLayoutID,entity,mainHandler);
            // A long press copies the text, run through the helper's display filter, to the
            // clipboard and shows a toast. The flagged last user text gets no listener.
            if(!entity.isLastTextItem()){
                contentLayout.setOnLongClickListener(
                         new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                ClipboardManager cmb = (ClipboardManager)AlrobexHelper.getHelperInstance().getActivityContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(AlrobexHelper.getHelperInstance().filterDisplayWord(entity.getContent()));
                                Toast.makeText(AlrobexHelper.getHelperInstance().getActivityContext(), "信息复制成功", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        });
            }
        }

        // Marking the entity displayed means later redraws of the same row skip the animation.
        // User rows load the right-side animation resource, and all others load the left one.
        if(contentLayout != null && (!entity.isDisplay())){
            //渲染UI
            entity.setDisplay(true);

            int nAnim = R.anim.input_left_anim;
            if(entity.getEntityType() == BaseEntity.USERSPEAKCONTENT){
                nAnim = R.anim.input_right_anim;
            }
            Animation shakeAnim = AnimationUtils.loadAnimation(ctx,  nAnim);
            contentLayout.setAnimation(shakeAnim);
        }

        // convertView is not reused, so each call builds a new view.
        return contentLayout;

    }

    /**
     * 微博分享功能画面截取
     */
    public void shareToWeibo(){
        // The screenshot runs 1200 ms later on the main handler, and the share intent is built
        // only after it. The attachment is read from the relative path "sdcard/alrobex.png", so it
        // matches only if the screenshot is written there.
        mainHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                ScreenShot.shoot((Activity)AlrobexHelper.getHelperInstance().getActivityContext());
                //截图之后再分享
                Intent shartIntent = new Intent(Intent.ACTION_SEND);
                shartIntent.setType("image/png");
                File picFile = new File("sdcard/alrobex.png");
                Uri shartData=Uri.fromFile(picFile);
                shartIntent.putExtra(Intent.EXTRA_TEXT, "偶不是土豆，伦家是爱陪聊，会吐槽的#聊天机器人#！下载地址：http://download.example/exp_center3.html#exp_03");
                shartIntent.putExtra(Intent.EXTRA_STREAM, shartData);
                shartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlrobexHelper.getHelperInstance().getActivityContext().startActivity(Intent.createChooser(
                            shartIntent, "分享到"));
                
            }
        },1200);
    }

    public void insertEntity(BaseEntity entity){
        if(entity != null){
            if(entity instanceof DetailEntity){
                //对插件进行判断处理，判断插件有效性
                String strPluginCmd = ((DetailEntity) entity).getPluginCmd();
                // A plugin entity needs a non-blank command that is also a key in the map, or it
                // is silently dropped.
                if(strPluginCmd == null || strPluginCmd.trim().length() == 0){
                  //返回无效插件,不做处理
                  return;
                }else{
                  if(!mPluginMap.containsKey(strPluginCmd)){
                      //插件无效，丢弃
                      return;
                  }
                }
            }else if(entity instanceof TextEntity){
                //对文本进行时延统计
                InitializeInfo ii=SystemManagerStatic.getInstance().getInitialize();
                if (entity.getEntityType() == BaseEntity.USERSPEAKCONTENT) {
                    //取消上一条用户文本的最后一条标识
                    for(int i=mEntityList.size() - 1;i>=0;i--){
                        BaseEntity temp_be = mEntityList.get(i);
                        if(temp_be.getEntityType() == BaseEntity.USERSPEAKCONTENT && temp_be.isLastTextItem()){
                            temp_be.setLastFlag(false);
                            break;
                        }
                    }
                    entity.setLastFlag(true);
                    if(null!=ii){
                        ModeInfo mi = ii.dtm;
                        // In test mode with a recorded ASR time, the time is appended: content
                        // "hi" and 350 give "hi\nelapsedTime: 350ms". The time is then reset to -1
                        // so that only this text gets it, and String.valueOf turns null content
                        // into "null".
                        if(null!=mi && mi.isTest()&&mi.getAsrTime()!=-1){
                            entity.setContent(new StringBuilder(String.valueOf(entity.getContent())).append("\nelapsedTime: ").append(mi.getAsrTime()).append("ms").toString());
                            mi.setAsrTime(-1);
                        }
                    }
                }else{
                    if(null!=ii){
                        ModeInfo mi = ii.dtm;
                        // Non-user text uses the ask time in the same way and resets it to -1
                        // after one use.
                        if(null!=mi && mi.isTest()&&mi.getAskTime()!=-1){
                            entity.setContent(new StringBuilder(String.valueOf(entity.getContent())).append("\nelapsedTime: ").append(mi.getAskTime()).append("ms").toString());
                            mi.setAskTime(-1);
                        }
                    }
                }
            }
            // Contact entities and any other subclass are added without checks.
            mEntityList.add(entity);
        }
    }
    
    /**
     * Scans from the end, so only the newest entity with this id is removed from the list. For
     * remind, sendsms and editor it also resets that view's shared static draft text.
     */
    public void deletePluginByID(String id){
        if(id != null && id.length() >0){
            int len = mEntityList.size();
            for(int i=len;i>0;i--){
                BaseEntity entity = mEntityList.get(i-1);
                if(id.equals(entity.getEntityID())){
                    if(id.equals("remind")){
                        RemindPluginView.mRemindContent = "";
                            
                    }else if(id.equals("sendsms")){
                        SMSPluginView.mSMSContent  = "";
                    }else if(id.equals("editor")){
                        EditorView.mEditorText = "";
                    }
                    mEntityList.remove(i-1);
                    // Unlike insertEntity, removal refreshes the list itself.
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
