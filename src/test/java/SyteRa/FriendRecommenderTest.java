/*
 * Builds friends with a name and an id-derived email, posts share-history items to a
 * FriendRecommender and checks which friends RecommendFriends picks for six places. It also checks
 * that LoadSettings gives an empty history and address list for empty or unparsable text.
 */
package SyteRa;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Friends suggested from the share history, and the saved history read back. */
public class FriendRecommenderTest
{
	static FriendInfo Friend(String id, String name)
	{
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Name", name);
		info.put("Email", id + "@example.org");
		// The name and email go into the info map under the keys Name and Email.
		return new FriendInfo(id, info);
	}

	static HistoryItem Shared(FriendInfo... to)
	{
		// Copies the varargs into a mutable list for the history item.
		return new HistoryItem(new ArrayList<FriendInfo>(Arrays.asList(to)), null);
	}

	@Test
	public void TheMostSharedWithFillThePlacesLeft() throws Exception
	{
		FriendInfo me = Friend("me", "Me"), pat = Friend("pat", "Pat"), quinn = Friend("quinn", "Quinn"), rae = Friend("rae", "Rae");
		FriendInfo ann = Friend("ann", "Ann"), otherAnn = Friend("ann2", "Ann"), zed = Friend("zed", "Zed");
		FriendRecommender recommender = new FriendRecommender(new UserAccountSettings());
		recommender.PostHistoryItem(Shared(zed, ann, otherAnn));
		recommender.PostHistoryItem(Shared(ann, otherAnn));
		recommender.PostHistoryItem(Shared(pat, quinn, rae));
		recommender.PostHistoryItem(Shared(me));

		// the last share and the three of the share before it leave two places: both Anns were shared with twice, Zed once
		ArrayList<FriendInfo> got = recommender.RecommendFriends(new ArrayList<FriendInfo>(Arrays.asList(zed, me, pat, quinn, rae, ann, otherAnn)), 6, null);
		// Together these two asserts leave no place for the friend shared with only once, provided
		// the six listed friends compare unequal.
		assertEquals(6, got.size());
		assertTrue(got.containsAll(Arrays.asList(me, pat, quinn, rae, ann, otherAnn)));
	}

	@Test
	public void EmptyOrUnreadableSettingsStartAnEmptyHistory()
	{
		// Both an empty string and text that is not JSON must give a usable recommender rather
		// than throw.
		for (String text : new String[] { "", "not json" })
		{
			FriendRecommender loaded = FriendRecommender.LoadSettings(text);
			assertTrue(loaded.History.isEmpty());
			assertTrue(loaded.EmailAddresses.isEmpty());
		}
	}
}
