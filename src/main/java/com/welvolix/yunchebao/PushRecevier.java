/*
 * Dispatches JPush broadcasts by action. When a notification arrives, it is stored as a PushPo row
 * with state "0", App.msgCount is raised and a MenuFragment.LOGIN_REFRESH broadcast is sent. When
 * a notification is opened, any ActivityMsgCenter in App.mActivitiesStack is finished and a new
 * one is started. Registration-id broadcasts are ignored and custom messages are only printed.
 * App.onCreate must already have set the database and the stack.
 */
package com.welvolix.yunchebao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.fragment.MenuFragment;
import com.welvolix.yunchebao.po.PushPo;
import com.welvolix.yunchebao.ui.ActivityMsgCenter;
import com.lidroid.xutils.exception.DbException;
import com.zzy.zzyutils.utils.StringUtils;

public class PushRecevier extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			PushPo push = new PushPo();
			String strAlert = bundle.getString(JPushInterface.EXTRA_ALERT);
			// The alert is read as "title-content". "A-B" sets title "A" and content "B", "A-B-C"
			// sets title "A" and content "B-C", and an alert without "-" is all content.
			if(StringUtils.checkNull(strAlert) && strAlert.contains("-")){
				String[] strAlerts = strAlert.split("-", 2);
				if(strAlerts != null && strAlerts.length == 2){
					push.setTitle(strAlerts[0]);
					push.setContent(strAlerts[1]);
				}
			} else {
				push.setContent(strAlert);
			}
			// The id is the current time in milliseconds. State "0" is the value that
			// App.resetNewMsgCount counts.
			push.setId(System.currentTimeMillis());
			push.setState("0");

			try {
				App.getDbUtils().save(push);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Runs even when the save above failed, since the catch only prints.
			App.msgCount += 1;
			Intent mIntent = new Intent();
			mIntent.setAction(MenuFragment.LOGIN_REFRESH);
			context.sendBroadcast(mIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// finish() does not remove the entry, so finished activities stay in
			// App.mActivitiesStack.
			for (int i = 0; i < App.mActivitiesStack.size(); i++) {
				if (App.mActivitiesStack.get(i) instanceof ActivityMsgCenter) {
					App.mActivitiesStack.get(i).finish();
				}
			}
			Intent mIntent = new Intent(context, ActivityMsgCenter.class);
			// The flag is needed because a receiver's context is not an Activity, and starting an
			// activity from it requires a new task.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}

}
