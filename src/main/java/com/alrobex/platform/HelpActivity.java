/*
 * Shows a list of voice-command help topics and hands back a question the user picks from one of
 * them. The topics come from a static list that the constructor fills once, in display order, and
 * that every instance of this activity shares. The "type" extra sets mShowType, and both
 * HelpAdapter and onCreate check it: only SHOWHELP produces rows and a title. Tapping a row starts
 * HelpItemActivity for a result with that row's sample phrases. When it comes back with RESULT_OK,
 * onActivityResult copies its "question" extra into this activity's own result and closes.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
    /**
     * Default for the "type" extra and the only value the adapter answers to; any other value
     * leaves the list empty.
     */
    public final static int SHOWHELP = 1;
    public final static int SHOWCHANNEL = 2;

    /**
     * Caches the four child views of one inflated row. It is stored as the row's tag, so a
     * recycled row is filled without calling findViewById again.
     */
    public final class ViewHolder {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mSubtitle;
        public ImageView newImg;
    }

    /**
     * One help row. mQuestionList is sent unchanged as the "contents" extra, and isNewIco shows
     * the new badge. Static, so the shared list keeps no activity.
     */
    public static class HelpDataItem {
        public int mIconID;
        public String mMainTitle;
        public String mSubTitle;
        public boolean isNewIco = false;
        public String[] mQuestionList;

        /**
         * Leaves isNewIco at its default of false, so the row's badge stays hidden.
         */
        public HelpDataItem(int iconID, String mMainTitle, String mSubTitle,
                            String[] mQuestionList) {
            super();
            this.mIconID = iconID;
            this.mMainTitle = mMainTitle;
            this.mSubTitle = mSubTitle;
            this.mQuestionList = mQuestionList;
        }

        /**
         * Same as the four-argument constructor, but also sets whether the row shows the new
         * badge.
         */
        public HelpDataItem(int iconID, String mMainTitle, boolean isNew, String mSubTitle,
                            String[] mQuestionList) {
            super();
            this.mIconID = iconID;
            this.mMainTitle = mMainTitle;
            this.mSubTitle = mSubTitle;
            this.mQuestionList = mQuestionList;
            this.isNewIco = isNew;
        }
    }

    /**
     * Static and shared by all instances. It is filled once by the constructor, and its insertion
     * order is the order of the rows on screen.
     */
    private static List<HelpDataItem> mHelpDatas = new ArrayList<HelpDataItem>();
    /**
     * The adapter is attached in onCreate; the rows come from mHelpDatas.
     */
    private ListView mHelpList;
    private HelpAdapter mHelpAdapter;
    /**
     * Copied from the "type" extra in onCreate. The adapter reads it on every call, so it must be
     * set before the adapter is attached.
     */
    private int mShowType;
    private ImageView mReturnImage;
    private TextView mViewTitle;

    /**
     * The size check means only the first construction adds entries. Later instances reuse the
     * filled static list instead of appending a second copy of every row.
     */
    public HelpActivity() {
        super();
        if (mHelpDatas.size() == 0) {
            // Only this first entry passes true, so it is the only row that shows the new badge.
            mHelpDatas.add(new HelpDataItem(R.drawable.xinli_icon,
                    "心理测试",
                    true,
                    "问”心理测试“玩转最新测试题", new String[]{
                    "心理测试",
                    "我想玩心理测试",
                    "有没有心理测试"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_baike,
                    "百科",
                    false,
                    "根据关键词给出相应的百科介绍", new String[]{
                    "金城武是谁",
                    "什么是切糕",
                    "你知道魔兽世界吗"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_music,
                    "音乐",
                    false,
                    "根据指定播放相应歌曲", new String[]{
                    "我要听歌",
                    "我要听刘德华的歌",
                    "我要听刘德华的忘情水",
                    "播放勇气"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_weather,
                    "天气",
                    false,
                    "根据指定查询天气预报", new String[]{
                    "今天天气好吗",
                    "明天天气怎么样",
                    "北京明天下雨嘛"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_phone,
                    "打电话",
                    false,
                    "给通讯簿指定联系方式拨打电话", new String[]{
                    "我要打电话",
                    "打电话给小王",
                    "打电话给10086"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_map,
                    "地图",
                    false,
                    "显示缩略图并在点击后打开地图", new String[]{
                    "中山公园在哪",
                    "人民广场到陆家嘴怎么走",
                    "北京到上海的路线"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_sms,
                    "发短信",
                    false,
                    "给通讯簿指定联系方式发送短信", new String[]{
                    "我要发短信",
                    "发短信给小王",
                    "发短信给小王告诉他晚上加班"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_remind,
                    "提醒",
                    false,
                    "可设置提醒的具体信息", new String[]{
                    "设置提醒",
                    "10分钟后提醒我",
                    "10分钟后提醒我吃饭"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_date,
                    "日期",
                    false,
                    "通过周和日查询具体是几号", new String[]{
                    "今天是几号",
                    "情人节是几号"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_lunar_calendar,
                    "农历",
                    false,
                    "通过指定日期查询相对应农历日期", new String[]{
                    "明天是农历几号",
                    "下个礼拜三是农历几号",
                    "国庆节是农历几号"
            }));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_search,
                    "搜索",
                    false,
                    "通过搜索引擎搜索指定内容", new String[]{
                    "搜索一下范冰冰",
                    "百度一下泰囧",
                    "查一下英雄联盟"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_joke,
                    "笑话",
                    false,
                    "根据用户意愿可显示普通笑话", new String[]{
                    "我要听笑话",
                    "来个笑话",
                    "讲个笑话听听"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_contact,
                    "通讯录",
                    false,
                    "打开手机通讯录", new String[]{
                    "打开通讯录",
                    "小王的号码是多少",
                    "小李的电话"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_calendar,
                    "日历",
                    false,
                    "打开日历", new String[]{"查看日历",
                    "打开日历",
                    "我要看日历"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_email,
                    "发邮件",
                    false,
                    "打开相关应用发送邮件", new String[]{"我要发邮件",
                    "发邮件",
                    "打开邮件"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_stock,
                    "股票",
                    false,
                    "查看股票的走势缩略图查看详情", new String[]{"600028的股价",
                    "大盘查询",
                    "上证指数"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_localism,
                    "方言",
                    false,
                    "回复特色的方言", new String[]{"我要听北京话",
                    "你会说上海话吗"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_news,
                    "新闻",
                    false,
                    "查询要闻娱乐等各类新闻", new String[]{"最近有什么新闻",
                    "娱乐新闻",
                    "今天有什么体育新闻"
            }));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_flight,
                    "机票查询",
                    false,
                    "根据指定显示机票信息", new String[]{"查询机票",
                    "明天上海到北京的机票",
                    "上海到西安的飞机票"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_rate,
                    "汇率查询",
                    false,
                    "各个币种之间汇率的换算", new String[]{"美元的汇率",
                    "2013欧元可以兑换多少人民币",
                    "100人民币兑换多少美元"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_openapp,
                    "打开应用",
                    false,
                    "打开各种指定应用", new String[]{"打开QQ"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_train,
                    "火车票",
                    false,
                    "查询指定的火车票信息", new String[]{"查询火车票",
                    "上海到苏州的火车票",
                    "明天上海到北京的火车票"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_tv,
                    "电视节目查询",
                    false,
                    "查询指定的节目列表", new String[]{"中央一套有什么电视节目",
                    "哪个频道今天晚上有新闻联播",
                    "芒果台今天晚上7点有什么电视节目"}));
            mHelpDatas.add(new HelpDataItem(R.drawable.help_restaurant,
                    "餐馆查询",
                    false,
                    "支持通过指定饭店的详细信息", new String[]{"北京的烤鸭店",
                    "我附近的川菜馆",
                    "人民广场附近有什么好吃的"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_hotle,
                    "酒店查询",
                    false,
                    "查询指定酒店的相关信息", new String[]{"上海的酒店",
                    "上海五星级酒店"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_personalinfor,
                    "个人信息采集",
                    false,
                    "通过智能对话设置个人信息", new String[]{"设置名字",
                    "设置城市",
                    "修改名字",
                    "修改城市"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_transmetric,
                    "单位换算",
                    false,
                    "可进行各种公制单位换算", new String[]{"1米是多少厘米",
                    "2013公斤是多少克",
                    "1小时等于多少秒"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_recipe,
                    "菜谱",
                    false,
                    "可根据菜名查各种菜的做法", new String[]{"鱼香肉丝怎么做",
                    "我要做湘菜",
                    "红烧肉怎么做"}));

            mHelpDatas.add(new HelpDataItem(R.drawable.help_star,
                    "星座",
                    false,
                    "支持查询星座运势信息", new String[]{"查看一下巨蟹座",
                    "巨蟹座的人性格怎么样",
                    "巨蟹座这个月运势好吗"}));
        }
    }

    /**
     * Order matters here: mShowType is read before the adapter is created and attached, because
     * getCount depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view_layout);
        // With no "type" extra the value falls back to SHOWHELP, so a plain launch shows the full
        // help list.
        mShowType = this.getIntent().getIntExtra("type", HelpActivity.SHOWHELP);
        mHelpAdapter = new HelpAdapter(this);
        mHelpList = (ListView) this.findViewById(R.id.help_list);
        mHelpList.setAdapter(mHelpAdapter);
        mReturnImage = (ImageView) this.findViewById(R.id.help_view_return);
        // The return arrow closes with the same exit animation as the back key and the result
        // path, so every way out looks alike.
        mReturnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
                // overridePendingTransition is called right after finish so that this pair of
                // animations replaces the default exit transition.
                HelpActivity.this.overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
            }
        });
        mViewTitle = (TextView) this.findViewById(R.id.help_view_title);
        // The title is set only for SHOWHELP; for any other type the layout's own text stays.
        if (mShowType == HelpActivity.SHOWHELP) {
            mViewTitle.setText("使用帮助");
        }
    }

    /**
     * Relays the user's choice one level up. HelpItemActivity returns a question, this activity
     * passes it on to its caller and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code the row click uses. Any other result, such as the user backing
        // out of the item screen without RESULT_OK, leaves this list open.
        if (requestCode == 1001 &&
                resultCode == RESULT_OK) {
            // The question is copied into a fresh Bundle under the same "question" key, so the
            // caller reads the same extra this activity received.
            String strNewContent = data.getStringExtra("question");
            Bundle bundle = new Bundle();
            bundle.putString("question", strNewContent);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
        }
    }

    /**
     * An inner class, so it reads the enclosing activity's mShowType on each call and starts
     * activities through HelpActivity.this.
     */
    public class HelpAdapter extends BaseAdapter {
        private Context mContext;
        LayoutInflater mVI;

        public HelpAdapter(Context context) {
            mContext = context;
            mVI = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int nSize = 0;

            if (mShowType == HelpActivity.SHOWHELP)
                nSize = mHelpDatas.size();
            return nSize;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (mShowType == HelpActivity.SHOWHELP)
                item = mHelpDatas.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; nothing else identifies a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder is attached; otherwise the holder stored on the recycled view is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                v = mVI.inflate(R.layout.help_title_view, null);
                holder.mIcon = (ImageView) v.findViewById(R.id.help_icon);
                holder.mTitle = (TextView) v.findViewById(R.id.help_main_title);
                holder.mSubtitle = (TextView) v.findViewById(R.id.help_sub_title);
                holder.newImg = (ImageView) v.findViewById(R.id.help_item_new);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // final lets the click listener below capture this row's item. Even on a recycled
            // view, the listener then opens the entry now at this position.
            final HelpDataItem item = (HelpDataItem) getItem(position);
            holder.mIcon.setImageResource(item.mIconID);
            holder.mSubtitle.setText(item.mSubTitle);
            holder.mTitle.setText(item.mMainTitle);
            // Both branches are needed because a recycled view may still show the badge from the
            // row it held before.
            if (item.isNewIco)
                holder.newImg.setVisibility(View.VISIBLE);
            else
                holder.newImg.setVisibility(View.GONE);

            if (mShowType == HelpActivity.SHOWHELP) {
                // The listener is replaced on every bind, so a reused view never keeps a previous
                // row's click target.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HelpActivity.this, HelpItemActivity.class);
                        Bundle bundle = new Bundle();
                        // The question array and the row title go to HelpItemActivity under
                        // "contents" and "title". Request code 1001 ties the reply to
                        // onActivityResult.
                        bundle.putStringArray("contents", item.mQuestionList);
                        bundle.putString("title", item.mMainTitle);
                        intent.putExtras(bundle);
                        HelpActivity.this.startActivityForResult(intent, 1001);
                        HelpActivity.this.overridePendingTransition(R.anim.input_right_anim, R.anim.output_left_anim);
                    }
                });

            }
            return v;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so that leaving uses the same slide-out animation as the return
        // arrow; returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.input_left_anim, R.anim.output_right_anim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
