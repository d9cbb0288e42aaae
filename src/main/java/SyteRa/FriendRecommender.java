/*
 * Keeps a bounded history of shares, recording who received what, and uses it to suggest
 * recipients. History and email addresses go to and from JSON through Gson under one class-wide
 * lock; the account is left out. An account must be set, through the constructor or Initialize,
 * before recommending or posting. RecommendFriends fills its list in stages: the newest item's
 * recipients, recent friends from earlier items, the best-scored frequent friends, and then the
 * caller's friend list. It drops duplicates by account ID between stages.
 */
package SyteRa;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FriendRecommender {
    /**
     * Shared by every instance, so loads and saves run one at a time; history changes lock the
     * History list instead.
     */
    private static Object LoadSaveLock = new Object();
    private final int MaxHistoryItems;
    private final int NumRecentFriendsToInclude;
    private final int NumMostCommonFriendsToInclude;
    
    public List<EmailAddressItem> EmailAddresses;
    public ArrayList<HistoryItem> History;
    
    /**
     * transient keeps the account out of the Gson text, so a loaded recommender has none until
     * Initialize is called.
     */
    private transient UserAccountSettings Account;
    
    public FriendRecommender() {
        MaxHistoryItems = 100;
        NumRecentFriendsToInclude = 2;
        NumMostCommonFriendsToInclude = 3;
    }
    
    public FriendRecommender(UserAccountSettings account) {
        MaxHistoryItems = 100;
        NumRecentFriendsToInclude = 2;
        NumMostCommonFriendsToInclude = 3;
        
        Account = account;
        History = new ArrayList<HistoryItem>();
    }
    
    public boolean IsInitialized() {
        return Account != null;
    }
    
    public void Initialize(UserAccountSettings account) {
        Account = account;
    }
    
    /**
     * Gson returns null for empty text and throws on malformed text; both cases end in a fresh
     * recommender with an empty history and no account.
     */
    public static FriendRecommender LoadSettings(String settings) {
        synchronized (FriendRecommender.LoadSaveLock) {
            FriendRecommender loadedInfo = null;
            
            try {
                loadedInfo = new Gson().fromJson(settings, FriendRecommender.class);
                
                try {
                    if (loadedInfo.History == null) {
                        loadedInfo.History = new ArrayList<HistoryItem>();
                    }
                } catch (Exception e) {
                    
                }
            } catch (Exception e) {
                
            }
            
            // Empty or unreadable text starts an empty history.
            if (loadedInfo == null) {
                loadedInfo = new FriendRecommender(null);
            }
            
            if (loadedInfo.EmailAddresses == null) {
                loadedInfo.EmailAddresses = new ArrayList<EmailAddressItem>();
            }
            
            //purge all history items that do not have recipients
            try {
                // Looping over a copy lets items be removed from History without disturbing the
                // iteration.
                ArrayList<HistoryItem> histItems = new ArrayList<HistoryItem>();
                for (HistoryItem item : loadedInfo.History) {
                    histItems.add(item);
                }
                for (HistoryItem histItem : histItems) {
                    if (histItem.Recipients == null || histItem.Recipients.size() == 0) {
                        loadedInfo.History.remove(histItem);
                    }
                }
            } catch (Exception e) {}
            
            return loadedInfo;
        }
    }
    
    /**
     * An empty address list is written as [] rather than left out, since Gson skips null fields by
     * default.
     */
    public String SaveSettings() {
        synchronized (FriendRecommender.LoadSaveLock) {
            if (this.EmailAddresses == null) {
                this.EmailAddresses = new ArrayList<EmailAddressItem>();
            }
            return new Gson().toJson(this);
        }
    }
    
    /**
     * Drops from each history item every recipient whose account ID is not in updatedFriends. For
     * example, items holding {A,B} and {C}, with an updated list of {A,C}, become {A} and {C}.
     * Items left with no recipients stay in the history. Both lists are copied before looping, so
     * removals do not disturb the loops.
     */
    public void CheckUpdateFriendList(ArrayList<FriendInfo> updatedFriends) {
        synchronized (this.History) {
            for (HistoryItem item : this.History) {
                for (FriendInfo histRec : new ArrayList<FriendInfo>(item.Recipients)) {
                    boolean found = false;
                    for (FriendInfo recentFriend : new ArrayList<FriendInfo>(updatedFriends)) {
                        if (recentFriend.GetAccountID().equals(histRec.GetAccountID())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        item.Recipients.remove(histRec);
                    }
                }
            }
        }
    }
    
    public ArrayList<FriendInfo> RecommendFriends(ArrayList<FriendInfo> friendsList, int numRecommended, ShareableObject sharableObject) throws Exception {
        // Checked before the try, so this exception reaches the caller instead of triggering the
        // fallback below.
        if (this.Account == null) {
            throw new Exception("Not initialized. Must call initialize function first");
        }
        
        try {
            this.CheckUpdateFriendList(friendsList);
            
            synchronized (History) {
                ArrayList<FriendInfo> recommendedFriends = new ArrayList<FriendInfo>();
                
                // Every recipient of the newest item is kept, so the result can be longer than
                // numRecommended when that item had many recipients.
                ArrayList<FriendInfo> prevRecipientsTask = GetFromMostRecentHistoryItem();
                recommendedFriends.addAll(prevRecipientsTask);
                
                int numLeft = numRecommended - recommendedFriends.size();
                // The HashSet drops duplicates by account ID but loses order, so the first stages
                // come out in hash order, not by rank.
                ArrayList<FriendInfo> noDupeSet = new ArrayList<FriendInfo>(new HashSet<FriendInfo>(recommendedFriends));
                if (numLeft > 0) {
                    // Skips the newest item, whose recipients are already in, and asks for at most
                    // NumRecentFriendsToInclude (2) of the remaining slots.
                    ArrayList<FriendInfo> recentFriends = GetMostRecentFriends(1, numLeft >= this.NumRecentFriendsToInclude ? this.NumRecentFriendsToInclude : numLeft, new ArrayList<FriendInfo>(noDupeSet));
                    if (recentFriends != null) {
                        noDupeSet.addAll(recentFriends);
                    }
                }
                
                numLeft = numRecommended - noDupeSet.size();
                ArrayList<FriendInfo> noDupeSet2 = new ArrayList<FriendInfo>(new HashSet<FriendInfo>(noDupeSet));
                if (numLeft > 0) {
                    // Adds up to NumMostCommonFriendsToInclude (3) more, scored over the whole
                    // history, leaving out those already chosen.
                    noDupeSet2.addAll(GetMostCommonlyUsedFriends(numLeft >= this.NumMostCommonFriendsToInclude ? this.NumMostCommonFriendsToInclude : numLeft, new ArrayList<FriendInfo>(noDupeSet2), sharableObject));
                }
                
                numLeft = numRecommended - noDupeSet2.size();
                ArrayList<FriendInfo> noDupeSet3 = new ArrayList<FriendInfo>(new HashSet<FriendInfo>(noDupeSet2));
                if (numLeft > 0) {
                    // Fills the gap from friendsList in the caller's order, skipping anyone
                    // already picked, until the count reaches numRecommended.
                    for (FriendInfo f : friendsList) {
                        if (noDupeSet3.indexOf(f) == -1) {
                            noDupeSet3.add(f);
                            
                            numLeft--;
                            if (numLeft <= 0) {
                                break;
                            }
                        }
                    }
                }
                
                return noDupeSet3;
            }
        } catch (Exception e) {
            //fallback, just return the top numRecommended friends
            try {
                // For example, 5 friends and numRecommended 3 gives the first three. If subList
                // throws, as it does for a negative count, the whole list is returned.
                int endIndex = friendsList.size() < numRecommended ? friendsList.size() : numRecommended;
                return new ArrayList<FriendInfo>(friendsList.subList(0, endIndex));
            } catch (Exception e2) {}
            return friendsList;
        }
    }
    
    /**
     * Without an account, or for a null item, nothing is stored and no error reaches the caller.
     * Items with no recipients are ignored.
     */
    public void PostHistoryItem(HistoryItem item) {
        try {
            if (this.Account == null) {
                throw new Exception("Not initialized. Must call initialize function first");
            }
            
            if (this.History == null) {
                this.History = new ArrayList<HistoryItem>();
            }
            
            if (item.Recipients == null || item.Recipients.size() == 0) {
                return;
            }
            
            synchronized (this.History) {
                // The oldest entry is removed only when the list already exceeds MaxHistoryItems,
                // so the list levels off at 101. At 100 items nothing is removed and the add makes
                // 101; at 101 one item is removed first.
                if (this.History.size() > this.MaxHistoryItems) {
                    this.History.remove(0);
                }
                
                this.History.add(item);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Returns the newest item's own Recipients list, not a copy; RecommendFriends only reads from
     * it.
     */
    private ArrayList<FriendInfo> GetFromMostRecentHistoryItem() {
        if (this.History.size() == 0) {
            return new ArrayList<FriendInfo>();
        } else {
            return this.History.get(this.History.size() - 1).Recipients;
        }
    }
    
    /**
     * Walks history newest first, skipping numItemsToSkip items at the newest end and the same
     * number at the oldest end. For example, with 5 items and a skip of 1, it reads the 2nd to 4th
     * newest. Friends in filterList are left out, and the result is deduplicated after each add.
     * It returns as soon as it holds more than numItemsToGet friends, so it can give one more than
     * asked.
     */
    private ArrayList<FriendInfo> GetMostRecentFriends(int numItemsToSkip, int numItemsToGet, ArrayList<FriendInfo> filterList) {
        ArrayList<FriendInfo> recentFriends = new ArrayList<FriendInfo>();
        
        ArrayList<HistoryItem> histReversed = new ArrayList<HistoryItem>(this.History);
        Collections.reverse(histReversed);
        
        // With a skip of 1, a one-item history returns here empty; with two items, the range below
        // is empty.
        if (numItemsToSkip > this.History.size() - 1) {
            return new ArrayList<FriendInfo>();
        }
        
        List<HistoryItem> filteredHistory = histReversed.subList(numItemsToSkip, histReversed.size()-numItemsToSkip);
        
        for (HistoryItem i : filteredHistory) {
            for (FriendInfo f : i.Recipients) {
                if (filterList.indexOf(f) == -1) {
                    recentFriends.add(f);
                }
                recentFriends = new ArrayList<FriendInfo>(new HashSet<FriendInfo>(recentFriends));
                if (recentFriends.size() > numItemsToGet) {
                    return recentFriends;
                }
            }
            recentFriends = new ArrayList<FriendInfo>(new HashSet<FriendInfo>(recentFriends));
            if (recentFriends.size() > numItemsToGet) {
                return recentFriends;
            }
        }
        return recentFriends;
    }
    
    /**
     * Scores every recipient not in filterList and returns the top maxFriends by score.
     */
    private ArrayList<FriendInfo> GetMostCommonlyUsedFriends(int maxFriends, ArrayList<FriendInfo> filterList, ShareableObject shared) {
        Map<FriendInfo, ArrayList<HistoryItem>> recipientsList = new HashMap<FriendInfo, ArrayList<HistoryItem>>();
        Map<FriendInfo, Double> scoreList = new HashMap<FriendInfo, Double>();
        for (HistoryItem item : History) {
            for (FriendInfo f : item.Recipients) {
                if (filterList.indexOf(f) == -1) {
                    FriendInfo compareRecipient = null;
                    // Finds the stored key equal to f, meaning the same account ID. Each friend's
                    // appearances therefore gather under one entry, and each history item counts
                    // once per friend.
                    int indexRecipient = new ArrayList<FriendInfo>(recipientsList.keySet()).indexOf(f);
                    if (indexRecipient != -1) {
                        compareRecipient = new ArrayList<FriendInfo>(recipientsList.keySet()).get(indexRecipient);
                    }
                    
                    if (compareRecipient == null) {
                        recipientsList.put(f, new ArrayList<HistoryItem>());
                        recipientsList.get(f).add(item);
                    }
                    
                    if (compareRecipient != null && !recipientsList.get(compareRecipient).contains(item)) {
                        recipientsList.get(compareRecipient).add(item);
                    }
                }
            }
        }
        
        if (recipientsList.size() == 0) {
            return new ArrayList<FriendInfo>();
        }
        
        // The largest number of items any one friend appears in; it scales both parts of the
        // score.
        int maxShared = 0;
        for (ArrayList<HistoryItem> recipient : recipientsList.values()) {
            maxShared = recipient.size() > maxShared ? recipient.size() : maxShared;
        }
        
        for (Map.Entry<FriendInfo, ArrayList<HistoryItem>> item : recipientsList.entrySet()) {
            // Share of the top frequency; for example, a friend in 3 items, when the most frequent
            // is in 6, scores 0.5.
            double score1 = (double) item.getValue().size() / maxShared;
            
            long dummyTime = 0;
            double score2 = 0;
            for (HistoryItem h : item.getValue()) {
                // DateTime.TimeSpan of the share time against new Date(0), divided by 60000 as
                // whole numbers. Items whose stored type name matches the class of shared count
                // 1.5 times.
                double timeSinceShared = DateTime.TimeSpan(h.ShareTime.getDateObject(), new Date(dummyTime)) / 60000L;
                
                if (shared != null && h.SharedObjectInfo.ShareableObjectType.equals(shared.getClass().getName())) {
                    timeSinceShared *= 1.5;
                }
                
                score2 += timeSinceShared;
            }
            long difference = DateTime.TimeSpan(new DateTime().getDateObject(), new Date(dummyTime));
            // The sum is divided by the same measure for the current time, multiplied by
            // maxShared.
            double normalizedScore2 = score2/((difference/60000L) * (double)maxShared);
            
            // The recency part and the frequency part get equal weight.
            double finalScore = 0.5 * normalizedScore2 + 0.5 * score1;
            scoreList.put(item.getKey(), finalScore);
        }
        
        // Friends are ordered by score, highest first.
        ArrayList<FriendInfo> sorted = new ArrayList<FriendInfo>(scoreList.keySet());
        // Comparing b to a gives the descending order. Collections.sort is stable, so friends with
        // equal scores keep the HashMap key order.
        Collections.sort(sorted, new Comparator<FriendInfo>() {
            public int compare(FriendInfo a, FriendInfo b) {
                return scoreList.get(b).compareTo(scoreList.get(a));
            }
        });
        if (sorted.size() > maxFriends) {
            sorted = new ArrayList<FriendInfo>(sorted.subList(0, maxFriends));
        }
        
        return sorted;
    }
    
}
