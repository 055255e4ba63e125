/*
 * Manages the courier-selection pane. It loads courier entries from the bundled asset kdgs.xml, or
 * from a URL, into one shared list, and filters that list as the user types. Loading reads the
 * whole stream into a string and parses each <item> into a bean, refilling the list in place. The
 * filter builds a new list of matches and gives it to the adapter. The owning activity supplies
 * the item-click listener and reads the beans and the input box through getters.
 */
package com.alrobex.platform.express;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrobex.platform.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExpressInputUtil {
	
	private Activity activity;

	private EditText inputEditText;
	
	private ListView listView;
	
	private TextView noExpress;
	
	private ImageButton clear;
	
	private LinearLayout hotLayout;
	
	/**
	 * The full courier list. parserXml clears and refills this same object, so a reference taken
	 * from getExpressBeans sees later reloads.
	 */
	private List<ExpressBean> expressBeans = new ArrayList<ExpressBean>();
	
	private MyAdapter adapter;
	
	private Handler handler = new Handler();

	public ExpressInputUtil(Activity activity) {
		this.activity = activity;
		initView();
	}
	private void initView(){
		noExpress = (TextView) activity.findViewById(R.id.no_express_tv);
		clear = (ImageButton) activity.findViewById(R.id.express_clear);
		inputEditText = (EditText) activity.findViewById(R.id.input_express_et);
		listView = (ListView) activity.findViewById(R.id.hint_express_listview);
		hotLayout = (LinearLayout) activity.findViewById(R.id.hot_layout);
		inputEditText.addTextChangedListener(textWatcher);
		// Starts empty and shows only the matches that the text watcher sets.
		listView.setAdapter(adapter = new MyAdapter(new ArrayList<ExpressBean>()));
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputEditText.setText("");
			}
		});
		// The asset is parsed in the constructor, so the list is filled before the activity reads
		// it. A missing asset prints a trace and leaves the list empty.
		try {
			handlerStream(activity.getAssets().open("kdgs.xml"), "local");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// 加载相应的快递公司数据
	public void loadExpressData(String url){
		// Blocks the calling thread until the response is read. A malformed URL or an I/O failure
		// prints a trace and keeps the current list.
		try {
			URL u=new URL(url);
			HttpURLConnection conn=(HttpURLConnection) u.openConnection();
			InputStream is=conn.getInputStream();
			handlerStream(is , "net");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the stream in 2048-byte chunks into memory, decodes it with the platform default
	 * charset, and parses it into expressBeans. For "net", an XML declaration naming UTF-8 is
	 * written ahead of the data. Any exception is swallowed.
	 */
	public void handlerStream(InputStream is ,String type){
		try{
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			if(type.equals("net")){
				String head="<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n";
				bos.write(head.getBytes());
			}
			byte[] buffer=new byte[2048];
			int temp;
			while((temp = is.read(buffer))!=-1){
				bos.write(buffer, 0, temp);
			}
			bos.flush();
			String xml = new String(bos.toByteArray());
			bos.close();
			is.close();
			// The list is cleared before parsing, so a parse error partway through leaves only the
			// items read before the error.
			parserXml(expressBeans, xml);
		}catch (Exception e) {
		}
	}
	public List<ExpressBean> getExpressBeans() {
		return expressBeans;
	}
	/**
	 * The watcher reads this field on each change, so the list set here becomes the one that is
	 * filtered.
	 */
	public void setExpressBeans(List<ExpressBean> expressBeans) {
		this.expressBeans = expressBeans;
	}
	public void setListViewOnitemClick(AdapterView.OnItemClickListener itemClickListener){
		listView.setOnItemClickListener(itemClickListener);
	};
	public EditText getInputEditText() {
		return inputEditText;
	}
	public void setInputEditText(EditText inputEditText) {
		this.inputEditText = inputEditText;
	}
	public ListView getListView() {
		return listView;
	}
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	public ImageButton getClear() {
		return clear;
	}
	public void setClear(ImageButton clear) {
		this.clear = clear;
	}
	public LinearLayout getHotLayout() {
		return hotLayout;
	}
	public void setHotLayout(LinearLayout hotLayout) {
		this.hotLayout = hotLayout;
	}
	private TextWatcher textWatcher = new TextWatcher() {
		
		// Matches by case-sensitive substring against each bean's value. For example, "ab" keeps
		// "xaby" but not "AB". Empty input shows the hot layout only; no match shows the no-result
		// label and the hot layout; any match shows the list.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (inputEditText.getText().length() > 0) {
				List<ExpressBean> datas = new ArrayList<ExpressBean>();
				for (int i = 0 ; i<expressBeans.size() ; i++) {
					ExpressBean temp = expressBeans.get(i);
					// Every bean must have a non-null value, or indexOf throws here.
					if (temp.getValue().indexOf(s.toString()) != -1){
						datas.add(temp);
					}
				}
				if (datas.isEmpty()) {
					listView.setVisibility(View.GONE);
					noExpress.setVisibility(View.VISIBLE);
					hotLayout.setVisibility(View.VISIBLE);
				} else {
					noExpress.setVisibility(View.GONE);
					hotLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The adapter gets a fresh list each time, so filtering never changes
					// expressBeans.
					adapter.setList(datas);
					adapter.notifyDataSetChanged();
				}
			} else {
				listView.setVisibility(View.GONE);
				noExpress.setVisibility(View.GONE);
				hotLayout.setVisibility(View.VISIBLE);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * xml holds the XML text itself. The list is cleared first. Each <item>
	 * becomes a bean whose name and value come from its attributes, null if absent.
	 */
	public void parserXml(List<ExpressBean> beans , String xml) { 
		beans.clear();		
		XmlPullParser parser = Xml.newPullParser(); 
		ExpressBean bean = null; 
		try { 
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType(); 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				switch (eventType) { 
					case XmlPullParser.START_DOCUMENT: 
						break; 
					case XmlPullParser.START_TAG: 
						// Attributes are read at the start tag, and the bean is added at the
						// matching end tag. A self-closing <item/> still produces both events, so
						// it is added too.
						if (parser.getName().equals("item")) { 
							bean = new ExpressBean();
							bean.setName(parser.getAttributeValue(null, "name"));
							bean.setValue(parser.getAttributeValue(null, "value"));
						} 
						break;
					case XmlPullParser.END_TAG: 
						if (parser.getName().equals("item")) { 
							beans.add(bean); 
						} 
						break;
				}
				eventType = parser.next(); 
			} 
		} catch (XmlPullParserException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
	}
	/**
	 * Shows each bean's value in a one-TextView row and reuses rows through the Holder stored as
	 * the view's tag. Item ids are positions, so they change whenever setList replaces the list.
	 */
	private class MyAdapter extends BaseAdapter{

		private List<ExpressBean> list;
		
		public MyAdapter(List<ExpressBean> list) {
			this.list = list;
		}
		public List<ExpressBean> getList() {
			return list;
		}
		public void setList(List<ExpressBean> list) {
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if(convertView == null){
				h = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.express_info_layout, null);
				h.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(h);
			}else{
				h = (Holder) convertView.getTag();
			}
			h.name.setText(list.get(position).getValue());
			return convertView;
		}
		
	}
	/**
	 * Caches the row's TextView so that reused rows skip findViewById.
	 */
	private class Holder{
		TextView name;
	}
}
