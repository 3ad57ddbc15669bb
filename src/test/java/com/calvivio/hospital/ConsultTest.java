package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;

import com.calvivio.hospital.activity.TalkLogActivity;
import com.calvivio.hospital.activity.consultSubList;
import com.calvivio.hospital.activity.consultmain;

/** J38-J41: the consult home and a department's questions, asking, my questions, the replies. */
public class ConsultTest extends ServerTestBase {

	/** J38: the newest public questions, ten a page, the next page at the end; a department's. */
	@Test
	public void theHomeAndADepartmentListThePublicQuestionsPaged() {
		consultmain home = Robolectric.buildActivity(consultmain.class).setup().get();
		ListView list = home.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> list.getCount() == 11)); // a page and the footer
		assertTrue(texts(home).contains("患者:最近总是头晕乏力，血压140和90，需要吃药吗？"));
		list.setSelection(10);
		assertTrue(waitFor(() -> list.getCount() == 14 && list.getFooterViewsCount() == 0));

		home.findViewById(R.id.consultmain_img_depart2).performClick();
		Intent intent = nextStarted();
		assertEquals("外科", intent.getStringExtra("department"));
		consultSubList surgery = Robolectric.buildActivity(consultSubList.class, intent).setup().get();
		ListView rows = surgery.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> rows.getCount() == 2));
		assertTrue(texts(surgery).contains("医生:可能是腹股沟疝，建议到普通外科门诊检查。"));
		rows.performItemClick(null, 1, 0);
		intent = nextStarted();
		assertEquals(TalkLogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("pub-13", intent.getStringExtra("consultid"));
	}
}
