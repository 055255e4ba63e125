/*
 * Runs a parcel-tracking screen with two panes: an input pane that filters courier names, and a
 * query pane that holds the chosen courier and the tracking number. The intent's type extra picks
 * how the screen starts. With "kdcx" it reloads the courier list from the URL in args[2] and
 * preselects the courier named by args[1]. With "express" it shows args as a route right away. A
 * query sends the courier and number as one sentence to the voice client on a worker thread, and
 * the results are posted back through the main-thread handler.
 */
package com.alrobex.platform.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.data.voice.WordAnswer;
import com.alrobex.platform.view.CaptureCameraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private String type;

	/**
	 * Comes from the intent's data extra. For "kdcx", index 1 is a lowercase courier name and
	 * index 2 is a URL; for "express", each entry is one route line.
	 */
	private ArrayList<String> args = null;

	private LayoutInflater inflater;
	
	private ExpressInputUtil expressInputUtil;
	
	private ExpressQueryUtil expressQueryUtil;
	
	private LinearLayout resultLayout;
	
	private Dialog dialog;
	
	/**
	 * Created during field initialisation on the main thread, so Runnables posted to it from the
	 * query thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private View inputView;
	
	private View queryView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		args = getIntent().getStringArrayListExtra("data");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置content,在content下增加view内容
		setContentView(R.layout.express_activity_layout);
		findViewById(R.id.express_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		resultLayout = (LinearLayout)findViewById(R.id.result_layout);
		inputView = findViewById(R.id.input_layout);
		queryView = findViewById(R.id.query_layout);
		expressInputUtil = new ExpressInputUtil(this);
		// 设置list点击事件
		expressInputUtil.setListViewOnitemClick(this);
		
		if (type != null && type.equals("kdcx")) {
			// Runs synchronously inside onCreate and replaces the courier list before the name
			// lookup below reads it.
			expressInputUtil.loadExpressData(args.get(2));
		}
		
		expressQueryUtil = new ExpressQueryUtil(this);
		expressQueryUtil.setBarCodeButtonOnClick(this);
		expressQueryUtil.setQueryButtonOnClick(this);
		expressQueryUtil.setExpressNameOnClick(this);
		if (type != null && type.equals("kdcx") 
				&& args.get(1) != null && !args.get(1).equals("")) {
			// Compares args[1] with each bean's lowercased name, so args[1] matches only if it is
			// lowercase. For example, "abc" matches a bean named "ABC", and the label then shows
			// that bean's value. The first match wins.
			for (int i = 0 ; i<expressInputUtil.getExpressBeans().size() ; i++) {
				if (args.get(1).equals(expressInputUtil.getExpressBeans().get(i).getName().toLowerCase())) {
					expressQueryUtil.getName().setText(expressInputUtil.getExpressBeans().get(i).getValue());
					break;
				}
			}
		}
		
		if (type != null && type.equals("express")) {
			resultView(args);
		}
	}
	/**
	 * The view must be a Button, because its label is copied into the courier field after the
	 * screen switches to the query pane.
	 */
	public void expressname(View view) {
		inputView.setVisibility(View.GONE);
		queryView.setVisibility(View.VISIBLE);
		hideSoftInput(view);
		expressQueryUtil.getName().setText(((Button)view).getText());
	}
	/**
	 * The item comes from the adapter, which holds the filtered list, so the position points to
	 * the row shown rather than to an index in the full courier list.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		inputView.setVisibility(View.GONE);
		queryView.setVisibility(View.VISIBLE);
		expressQueryUtil.getName().setText(((ExpressBean)parent.getAdapter().getItem(position)).getValue());
		hideSoftInput(v);
	}
	public void onClick(View v) {
		if (v.getId() == R.id.bar_code_btn) {
			Intent intent = new Intent(this , CaptureCameraActivity.class);
			// 10022 is the request code that onActivityResult checks for.
			startActivityForResult(intent, 10022);
			hideSoftInput(v);
		}else if(v == expressQueryUtil.getName()){
			// Copies the courier back into the input box only when the label no longer shows the
			// prompt text.
			if (!expressQueryUtil.getName().getText().equals("请输入快递公司")) {
				expressInputUtil.getInputEditText().setText(expressQueryUtil.getName().getText());
			}
			resultLayout.setVisibility(View.GONE);
			inputView.setVisibility(View.VISIBLE);
			queryView.setVisibility(View.GONE);
			// The keyboard is requested 100 ms later, after the input pane has been made visible.
			handler.postDelayed(new Runnable() {
				public void run() {
					expressInputUtil.getInputEditText().setSelectAllOnFocus(true);
					showSoftInput(expressInputUtil.getInputEditText());
				}
			}, 100);
		}else if(v == expressQueryUtil.getQuery()){
			hideSoftInput(v);
			// An empty number shows a toast and starts no query.
			if (expressQueryUtil.getNum().getText().length() > 0) {
				dialog = new Dialog(this, R.style.custom_dialog);
				dialog.setContentView(inflater.inflate(R.layout.express_loading_layout, null));
				ImageView arrow = (ImageView) dialog.findViewById(R.id.express_arrow_img);
				Animation aa = AnimationUtils.loadAnimation(this, R.anim.loading_rotate_arrow);
				arrow.startAnimation(aa);
				dialog.show();
				// The dialog stays on screen until queryNetData posts its dismissal.
				new Thread(new Runnable(){
					public void run() {
						queryNetData();
					}
				}).start();
			}else{
				Toast.makeText(this, "请输入完整快递单号！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Runs on the worker thread, and every UI change goes through the handler. The request
	 * sentence is 我要查 followed by the courier, a space and the number. A failed response, or a
	 * reply with no command, ends with the "no info" toast. The dialog is dismissed on both
	 * branches.
	 */
	public void queryNetData(){
		Map<String, Object> mapData = SystemManagerStatic.getInstance().getNetVoiceClient()
				.getWordAnswerInfo("我要查"+expressQueryUtil.getName().getText()+" "+expressQueryUtil.getNum().getText());
		// The map must contain the success key, because toString is called on it. parseBoolean
		// gives true only for "true", ignoring case.
		if (Boolean.parseBoolean(mapData.get("success").toString())) {
			// 语音识别是否成功
			WordAnswer wa = (WordAnswer) mapData.get("WordAnswer");
			if (wa.getCmd() != null) {
				// Each argument of the command becomes one route line in resultView.
				final List<String> args = wa.getCmd().getArgs();
				handler.post(new Runnable(){
					public void run() {
						resultView(args);
					}
				});
			}else{
				handler.post(new Runnable(){
					public void run() {
						Toast.makeText(ExpressActivity.this, "暂无快递信息！", Toast.LENGTH_SHORT).show();
					}
				});
			}
			handler.post(new Runnable(){
				public void run() {
					dialog.dismiss();
				}
			});
		} else {
			handler.post(new Runnable(){
				public void run() {
					dialog.dismiss();
					Toast.makeText(ExpressActivity.this, "暂无快递信息！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan for request 10022 fills the number field, taking the value from
		// the result extra.
		if (resultCode == Activity.RESULT_OK && requestCode == 10022) {
			expressQueryUtil.getNum().setText(data.getStringExtra("result"));
		}
	}

	/**
	 * Each entry must contain "||", or strs[1] throws. An entry such as "10:00||Arrived" is shown
	 * as "10:00  Arrived". The first row gets the text colour 0xffff6363, and every later row gets
	 * the grey point image. An empty list leaves the earlier results and their visibility
	 * unchanged.
	 */
	public void resultView(List<String> args){
		if (args.size() > 0) {
			resultLayout.removeAllViews();
			resultLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0 ; i<args.size() ; i++) {
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.express_path_item_layout, null);
			String[] strs = args.get(i).split("\\|\\|");
			if (i > 0) {
				((ImageView)item.findViewById(R.id.express_point_img)).setImageResource(R.drawable.express_hui);
			} else {
				((TextView)item.findViewById(R.id.express_path_tv)).setTextColor(0xffff6363);
			}
			((TextView)item.findViewById(R.id.express_path_tv)).setText(strs[0]+"  "+strs[1]);
			resultLayout.addView(item, i);
		}
	}
	
	/**
	 * description：隐藏虚拟键盘
	 * @param v
	 */
	private void hideSoftInput(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must be attached to a window.
		imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * description：显示虚拟键盘
	 * @param editText
	 */
	private void showSoftInput(EditText editText){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
