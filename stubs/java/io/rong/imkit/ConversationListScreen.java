/*
 * Part of the RongCloud IM stand-in (see RongIM; a chat service that can't be had): the
 * conversation list, a plain screen listing the conversations started so far in this process.
 * A tap opens that conversation again. Needs a manifest entry.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationListScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("会话列表");
		final List<String> targetIds = new ArrayList<String>();
		final List<String> titles = new ArrayList<String>();
		for (Map.Entry<String, String> e : RongIM.getInstance().mConversations.entrySet()) {
			targetIds.add(e.getKey());
			titles.add(e.getValue());
		}
		FrameLayout root = new FrameLayout(this);
		ListView list = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("暂无会话");
		empty.setGravity(Gravity.CENTER);
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.getInstance().startPrivateChat(ConversationListScreen.this, targetIds.get(position),
						titles.get(position));
			}
		});
		setContentView(root);
	}
}
