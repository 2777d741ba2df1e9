/*
 * First password-recovery screen, whose next button opens RetrieveNextActivity. This activity does
 * not finish there, so Back from the second step returns here. The xUtils injection in onCreate
 * sets the layout and fills nextButton, so it has to come before initListeners.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.pelritra.water.store.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找回密码第一步
 */
@ContentView(R.layout.activity_retrieve)
public class RetrieveActivity extends Activity implements OnClickListener {
	
	@ViewInject(R.id.bt_next)
	private Button nextButton;
	
	private void initListeners(){
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_next:
			Intent intent = new Intent(RetrieveActivity.this,RetrieveNextActivity.class);
			startActivity(intent);
			break;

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
