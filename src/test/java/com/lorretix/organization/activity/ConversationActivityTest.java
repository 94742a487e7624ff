/*
 * Checks the chat screens opened from feedback, from the conversation list and from an
 * organisation page. chatOpenedBy waits for a started activity, confirms the package manager
 * resolves that Intent to ConversationActivity and builds it, so the test follows the routing the
 * system would use. The support chat hides the button that leads to an organisation. An
 * organisation chat shows that button, which starts OrgDetailActivityFragment with the
 * organisation's id and title and then finishes the chat.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.ConversationListScreen;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest extends ServerTestBase {

	/** The chat the IM stand-in opened from the screen, as the system resolves its rong:// intent. */
	private ConversationActivity chatOpenedBy(Activity from) throws Exception {
		// Waiting uses peek so the Intent stays queued for the get on the next line.
		waitFor("the chat", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent chat = shadowOf(from).getNextStartedActivity();
		// Resolving the Intent, instead of reading a component, checks that its action and data
		// route to ConversationActivity through the manifest.
		assertEquals(ConversationActivity.class.getName(), from.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		return Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.course_title_id)).getText().toString();
	}

	@Test
	public void supportChatHasNoOrganisationButtonAndIsListed() throws Exception {
		signInDemoUser();
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.contack_us).performClick();
		ConversationActivity chat = chatOpenedBy(fb);
		assertEquals("艺教星客服", title(chat));
		assertEquals(View.GONE, chat.findViewById(R.id.toorg).getVisibility());
		chat.findViewById(R.id.back).performClick();
		assertTrue(chat.isFinishing());
		StudentInfoActivity me = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
		me.findViewById(R.id.message_id).performClick();
		waitFor("the conversation list", () -> shadowOf(me).peekNextStartedActivity() != null);
		ImageView unread = (ImageView) me.findViewById(R.id.message_icon_id);
		// After the list is opened, the message icon must not be showing the message_show
		// drawable.
		assertNotEquals(R.drawable.message_show, shadowOf(unread.getDrawable()).getCreatedFromResId());
		ConversationListScreen list = Robolectric.buildActivity(ConversationListScreen.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) list.findViewById(android.R.id.content);
		// The list screen exposes no id for its rows, so they are reached as the first child of
		// the first child of the content view. Any change to that layout breaks this path.
		ListView rows = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(texts(rows).contains("艺教星客服"));
		// Row 0 is the support conversation, so clicking it must open a chat with the same title.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("艺教星客服", title(chatOpenedBy(list)));
	}

	@Test
	public void organisationChatOpensThatOrganisation() throws Exception {
		signInDemoUser();
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class,
				new Intent().putExtra("id", "1")).setup().get();
		waitFor("the organisation", () -> texts(org.getWindow().getDecorView()).contains("星光钢琴艺术中心"));
		org.findViewById(R.id.zixun).performClick();
		ConversationActivity chat = chatOpenedBy(org);
		assertEquals("星光钢琴艺术中心", title(chat));
		// A single press must both start the organisation screen and finish the chat.
		chat.findViewById(R.id.toorg).performClick();
		Intent back = shadowOf(chat).getNextStartedActivity();
		assertEquals(OrgDetailActivityFragment.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("id"));
		assertEquals("星光钢琴艺术中心", back.getStringExtra("title"));
		assertTrue(chat.isFinishing());
	}
}
