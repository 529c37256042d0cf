package com.ixvetec.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixvetec.Board;
import com.ixvetec.model.beans.ActivityItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStreamTest {

	@Before
	public void setUp() throws Exception {
		Board.reset();
	}

	@Test
	public void startShowsTheNewestActivityOfTheBoard() throws Exception {
		ActivityStream activity = Robolectric.buildActivity(ActivityStream.class).setup().get();
		final ListView list = activity.getListView();
		Board.await(() -> list.getCount() > list.getHeaderViewsCount());
		ActivityItem first = (ActivityItem) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("Cat", first.getTitle());
		assertEquals("alice", first.getUsername());
	}
}
