/*
 * Tests FactoryLiveFriend's daily and weekly scoreboards and the static rank and change flag it
 * keeps for the current user. reset runs before and after each test, because the cache and flags
 * are statics shared across tests. startLive seeds the current user (id 100) and two friends
 * through start_live, passing 4000 as the current user's steps. Later updates through sync_live
 * and RemoveFriend change the rank, which is then read back from the saved cache.
 */
package com.caldavan.bluetooth.live_ble;

import static org.junit.Assert.*;

import android.content.Context;

import com.caldavan.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The LIVE scoreboard and LiveService's polling: my rank after start_live / sync_live, its change flag, unfriend. */
@RunWith(AppRunner.class)
public class FactoryLiveFriendTest {

	private static final long ME = 100;
	private final Context con = RuntimeEnvironment.getApplication();
	private final FactoryLiveFriend factory = new FactoryLiveFriend();

	@Before
	@After
	public void reset() {
		FactoryLiveFriend.ClearCache();
		FactoryLiveFriend.rankingMe = 0;
		FactoryLiveFriend.isRankingMeChange = false;
	}

	private static LiveFriend friend(long id, int steps, int weekly) {
		LiveFriend f = new LiveFriend();
		f.user_id = id;
		f.firstname = "F" + id;
		f.steps = steps;
		f.weekly_steps = weekly;
		return f;
	}

	private void startLive() {
		// The current user's own entry has 0 steps, but the 4000 passed here is the value the
		// scoreboard uses.
		factory.UpdateDataFriend(con, new ArrayList<LiveFriend>(Arrays.asList(friend(ME, 0, 30000),
				friend(1, 5000, 20000), friend(2, 3000, 10000))), FactoryLiveFriend.TYPE_INSERT_LIVEFRIEND.start_live, ME, 4000, 70);
	}

	@Test
	public void scoreboardPutsMeFirstWithMyRank() {
		startLive();
		ArrayList<LiveFriend> board = factory.lookUpLiveScoreboard(con, ME, true);
		assertEquals(ME, board.get(0).user_id);
		assertEquals(4000, board.get(0).steps); // my steps from the last sync
		// Daily steps are 5000, 4000 and 3000, so the current user ranks second.
		assertEquals(2, board.get(0).rankDaily);
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(board.get(1).user_id, board.get(2).user_id));
		assertEquals(100, board.get(1).steps_progress_daily);
		// Progress is relative to the leader: 4000 * 100 / 5000 = 80.
		assertEquals(80, board.get(0).steps_progress_daily);
		assertEquals(2, FactoryLiveFriend.rankingMe);
		assertFalse(FactoryLiveFriend.isRankingMeChange); // a first rank is no change
		// this week: 34000 + me first, rank 1
		ArrayList<LiveFriend> week = factory.lookUpLiveScoreboard(con, ME, false);
		assertEquals(ME, week.get(0).user_id);
		assertEquals(1, week.get(0).rankWeekly);
		// Each lookup builds new entries, so a caller can change them without touching the cache.
		assertNotSame(board.get(0), factory.lookUpLiveScoreboard(con, ME, true).get(0));
	}

	@Test
	public void syncLiveChangesMyRankAndRemoveFriendGivesItBack() {
		startLive();
		// Ben overtakes me; an unknown user in the sync is left for the next start_live
		factory.UpdateDataFriend(con, new ArrayList<LiveFriend>(Arrays.asList(friend(2, 6000, 0), friend(9, 9000, 0))),
				FactoryLiveFriend.TYPE_INSERT_LIVEFRIEND.sync_live, ME, 4000, 70);
		// Friend 2 rises to 6000, giving 6000, 5000 and 4000, so the current user drops to third.
		assertEquals(3, FactoryLiveFriend.rankingMe);
		assertTrue(FactoryLiveFriend.isRankingMeChange);
		assertEquals(3, SaveCacheLIVE.GetRankingLiveMe(con));
		// Still two friends, so user 9 from the sync was not added.
		assertEquals(2, factory.getCountFriend(con, ME));
		assertEquals(3, factory.lookUpLiveScoreboard(con, ME, true).get(0).rankDaily);

		FactoryLiveFriend.isRankingMeChange = false;
		// With friend 2 gone the steps are 5000 and 4000, so the rank returns to 2.
		factory.RemoveFriend(con, ME, 2);
		assertEquals(2, FactoryLiveFriend.rankingMe);
		assertTrue(FactoryLiveFriend.isRankingMeChange);
		// saved: a fresh cache reads the same scoreboard back
		FactoryLiveFriend.ClearCache();
		ArrayList<LiveFriend> board = factory.lookUpLiveScoreboard(con, ME, true);
		assertEquals(2, board.size());
		assertEquals(1, board.get(1).user_id);
	}
}
