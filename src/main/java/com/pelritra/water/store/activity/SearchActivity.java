/*
 * Product search screen with a fixed grid of hot words, a history grid read from the records table
 * through TempDbHelper, and a text box whose contents filter that history as they change. Every
 * way of searching (the search button, the Enter key, a tap in either grid) ends in search. search
 * stores a new keyword once, opens SearchDetailsActivity with a product-list URL and closes this
 * screen.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.AppManager;
import com.pelritra.water.store.utils.TempDbHelper;
import com.pelritra.water.store.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索类的Activity
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity implements OnClickListener, OnKeyListener, OnItemClickListener {

	@ViewInject(R.id.tv_search)
	private TextView searchView;

	@ViewInject(R.id.iv_close)
	private ImageView closeIcon;

	@ViewInject(R.id.et_search)
	private EditText searchEdit;

	@ViewInject(R.id.iv_clear)
	private ImageView clearIcon;

	@ViewInject(R.id.tv_tip)
	private TextView tipView;

	@ViewInject(R.id.gv_hot)
	private MyGridView hotGrid;

	@ViewInject(R.id.gv_history)
	private MyGridView historyGrid;

	@ViewInject(R.id.tv_clear)
	private TextView clearView;

	/**
	 * Opened for each write and closed straight after, in saveRecord and clearHistory; the reads
	 * open their own handles.
	 */
	private SQLiteDatabase database;
	private TempDbHelper dbHelper = new TempDbHelper(this);
	/**
	 * The history grid's current cursor adapter, replaced on every loadHistory call and null until
	 * the first one.
	 */
	private BaseAdapter adapter;
	/**
	 * The same key is written by buildHotWordItems and read by the hot grid's SimpleAdapter, so
	 * both uses must stay equal.
	 */
	private String itemKey = "text_item";

	private String[] hotWords = { "凯优", "爱惠浦", "霍尼韦尔", "飞利浦", "无忧服务", "亿家" };

	private void initHotGrid() {

		// This runs before initListeners attaches the text watcher, so filling the box here does
		// not filter the history.
		String searchText = getIntent().getStringExtra("searchText");
		if (searchText != null) {
			searchEdit.setText(searchText);
			clearIcon.setVisibility(View.VISIBLE);
		}

		SimpleAdapter gridAdapter = new SimpleAdapter(SearchActivity.this, buildHotWordItems(), R.layout.item,
				new String[] { itemKey }, new int[] { R.id.tv_gv_item });
		hotGrid.setAdapter(gridAdapter);
		hotGrid.setOnItemClickListener(this);
	}

	private void search(String searchText) {

		// The duplicate check is by exact name, so each keyword is stored once. A blank box
		// arrives here as the empty string and is stored like any other keyword.
		if (!hasRecord(searchText)) {
			saveRecord(searchText);
			loadHistory("");
		}

		Intent intent = new Intent(SearchActivity.this, SearchDetailsActivity.class);
		try {
			// The keyword is encoded as UTF-8 for the query string, so "a b" becomes "a+b" and
			// non-ASCII text becomes %XX byte escapes.
			intent.putExtra("Url", "http://api.shop.example/v1.0/product/lists/?keywords=" + URLEncoder.encode(searchText, "UTF-8"));
			
			intent.putExtra("searchText",searchText);
			startActivity(intent);
			// Finishing means Back from the results skips this screen; the results page gets the
			// keyword through the "searchText" extra.
			finish();
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the screen stays open and only the stack trace is printed.
			e.printStackTrace();
		}

		
	}

	private void initListeners() {
		searchView.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		clearView.setOnClickListener(this);
		historyGrid.setOnItemClickListener(this);

		SearchTextWatcher textWatcher = new SearchTextWatcher();
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnKeyListener(this);
		clearIcon.setOnClickListener(this);
	}

	private void saveRecord(String keyword) {

		database = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("insert into records(name)").append(" values(?)");
		// The keyword is bound as a parameter, so quotes in it are stored as text and cannot
		// change the statement.
		database.execSQL(sb.toString(), new Object[] { keyword });
		database.close();
	}

	private List<HashMap<String, Object>> buildHotWordItems() {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for (int i = 0; i < hotWords.length; i++) {
			map = new HashMap<String, Object>();
			map.put(itemKey, hotWords[i]);
			listItems.add(map);
		}

		return listItems;
	}

	private void loadHistory(String keyword) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// Wrapping the keyword in % matches any record that contains it, newest first by
		// descending id, so "ab" finds both "cab" and "abc". The id is aliased to _id because
		// CursorAdapter requires a column with that name.
		sb.append("select id as _id,name from records ").append("where name like ? ")
				.append("order by id desc ");

		Cursor cursor = db.rawQuery(sb.toString(), new String[] { "%" + keyword + "%" });
		if (adapter != null) {
			((CursorAdapter) adapter).changeCursor(null); // closes the cursor of the list shown so far
		}
		adapter = new SimpleCursorAdapter(SearchActivity.this, R.layout.item, cursor, new String[] { "name" },
				new int[] { R.id.tv_gv_item }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		historyGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void clearHistory() {

		database = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from records");
		// Deletes every row; the caller reloads the history straight away so the grid shows it
		// empty.
		database.execSQL(sb.toString());
		database.close();
	}

	private boolean hasRecord(String keyword) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean hasRecord = false;
		StringBuilder sb = new StringBuilder();
		sb.append("select id as _id,name from records where name =?");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] { keyword });
		// One matching row is enough, and the cursor is closed here because nothing else holds it.
		if (cursor.moveToNext()) {
			hasRecord = true;
		}
		cursor.close();

		return hasRecord;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_close: // 点击关闭

			AppManager.simulateBackKey();

			break;

		case R.id.iv_clear: // 清除输入

			// Clearing the text fires the watcher, which hides the icon, resets the tip and
			// reloads the full history.
			searchEdit.setText("");
			break;

		case R.id.tv_search: // 点击搜索

			// The text is trimmed first, so "  tea " is searched and stored as "tea".
			String searchText = searchEdit.getText().toString().trim();
			search(searchText);

			break;

		case R.id.tv_clear: // 清除历史搜索

			clearHistory();
			loadHistory("");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_search);
		x.view().inject(this);

		initHotGrid();
		initListeners();
		loadHistory("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Both grids share this handler; both adapters bind their text into tv_gv_item, so reading
		// it from the tapped cell works for either grid.
		TextView textView = (TextView) view.findViewById(R.id.tv_gv_item);
		String searchText = textView.getText().toString();

		searchEdit.setText(searchText);

		search(searchText);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		// Only the key-down is handled, so one Enter press searches once and not again on key-up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

			// 得到InputMethodManager的实例
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

			String searchText = searchEdit.getText().toString().trim();
			search(searchText);

		}
		// Returning false still lets the EditText handle the key itself.
		return false;
	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// Trimming only decides the icon and the tip. A box of spaces counts as empty here,
			// yet the history below is filtered by the untrimmed text, so " " filters with "% %".
			if (s.toString().trim().length() == 0) {
				clearIcon.setVisibility(View.INVISIBLE);
				tipView.setText("搜索历史");
			} else {
				clearIcon.setVisibility(View.VISIBLE);
				tipView.setText("搜索结果");
			}

			String keyword = searchEdit.getText().toString();
			loadHistory(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}
}
