/*
 * Shows a start screen with two buttons, bt_mall and bt_accessory, each of which starts
 * MallActivity with a plain Intent. This screen is not finished, so Back returns to it.
 */
package com.welvolix.yunchebao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvolix.yunchebao.R;

public class FirstPageActivity extends Activity{ 


	private Button bt_mall;
	private Button bt_accessory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_page);
		bt_mall=(Button) findViewById(R.id.bt_mall);
		bt_accessory=(Button) findViewById(R.id.bt_accessory);
		bt_mall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FirstPageActivity.this, MallActivity.class);
				startActivity(intent);
			}
		});
		// Opens the same MallActivity as bt_mall, with no extras to tell the two buttons apart.
		bt_accessory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FirstPageActivity.this, MallActivity.class);
				startActivity(intent);
			}
		});
		
	}

	
	
	
	
	
	
	
}
