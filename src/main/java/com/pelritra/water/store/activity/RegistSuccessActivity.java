/*
 * Shows the registration-success screen and routes clicks on its two text views to onClick, with
 * this activity as their shared listener. onCreate must run the xUtils injection before
 * initListeners, because the injection sets the layout from @ContentView and fills both fields.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pelritra.water.store.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册类的Activity
 */
@ContentView(R.layout.activity_registsuccess)
public class RegistSuccessActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.tv_shop)
	private TextView shopView;

	@ViewInject(R.id.tv_perfect_info)
	private TextView perfectInfoView;
	
	private void initListeners() {
		shopView.setOnClickListener(this);
		perfectInfoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_shop:

			break;
		case R.id.tv_perfect_info:

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initListeners();

	}
}
