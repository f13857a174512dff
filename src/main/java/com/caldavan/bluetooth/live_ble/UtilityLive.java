/*
 * Builds the friend list shown on the watch and ranks everyone's step counts.
 * SortLiveFriendByDailySteps and SortLiveFriendByWeeklySteps sort in descending order and write
 * 1-based ranks. The two CalLiveFriendByProgress methods scale each entry to a percentage of the
 * leader, so the list must already be sorted. PrepareBufferToWatch then moves the user to the
 * front and picks at most four entries.
 */
package com.caldavan.bluetooth.live_ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UtilityLive {
	
	/**
	 * Returns at most four entries: the user first, then index 1, then two more chosen by the
	 * user's daily rank. bufferReceiver is reordered in place, and the user's entry is updated
	 * with stepsMe.
	 */
	public static ArrayList<LiveFriend> PrepareBufferToWatch(ArrayList<LiveFriend> bufferReceiver , long user_id , int stepsMe)
	{
		ArrayList<LiveFriend> buffer = new ArrayList<LiveFriend>();
		SortOrderMeToTop4(user_id, bufferReceiver);
		int rankingMe = 1,countData;
		if(bufferReceiver.size() > 4) countData = 4;
		else countData = bufferReceiver.size() ;
		
		for(int count =0;count<countData;count++)
		{
			switch (count) {
			case 0:
				LiveFriend f = bufferReceiver.get(count);
				f.steps = stepsMe;
				// The weekly total is recomputed from the fresh step count so it matches the steps
				// just written.
				f.sum_steps = f.steps + f.weekly_steps;
				 // rankDaily must already be set, for example by SortLiveFriendByDailySteps,
				 // because cases 2 and 3 choose entries from it.
				 rankingMe = f.rankDaily;
				 buffer.add(f);
				 
				break;
			case 1:
				buffer.add(bufferReceiver.get(count));
				break;
			case 2:
				// Ranks 1 to 3 already fall in the first four slots, so indexes 2 and 3 are taken
				// as they are. Otherwise, if the list was in rank order, moving the user to index
				// 0 shifts the entries above by one. Index rank-1 then holds the friend ranked
				// just above, and index rank holds the one just below. Example: rank 6 of 8 gives
				// index 5 (rank 5) and index 6 (rank 7).
				if(rankingMe < 4)
				{
					buffer.add(bufferReceiver.get(count));
				}else if(rankingMe == bufferReceiver.size())
				{
					buffer.add(bufferReceiver.get(bufferReceiver.size()-2));
				}else{
					int indexAboveMe = rankingMe-1;
					if(indexAboveMe > bufferReceiver.size()-1 ){
						buffer.add(bufferReceiver.get(bufferReceiver.size()-2));
					}else{
						buffer.add(bufferReceiver.get(indexAboveMe));		
					}
				}
				break;
			case 3:
				if(rankingMe < 4)
				{
					buffer.add(bufferReceiver.get(count));
				}else if(rankingMe == bufferReceiver.size())
				{
					buffer.add(bufferReceiver.get(bufferReceiver.size()-1));
				}else{
					int indexBelowMe = rankingMe;
					if(indexBelowMe > bufferReceiver.size()-1) {
							buffer.add(bufferReceiver.get(bufferReceiver.size()-1));
					}else{
						buffer.add(bufferReceiver.get(indexBelowMe));
					}
				}
				break;
			}
		}	
		return buffer;
	}
	
	/**
	 * Moves each entry matching user_id_me to index 0. The scan does not stop at the first match.
	 */
	public static void SortOrderMeToTop4(long user_id_me, ArrayList<LiveFriend> resultList){
		for(int index =0;index<resultList.size();index++){
			 if(resultList.get(index).user_id == user_id_me){
				  LiveFriend fTemp = resultList.get(index);
				  if(index != 0){
					  resultList.remove(index);
					  resultList.add(0,fTemp);
				  }
				 }
		}
	}	
	
	/**
	 * Moves only the first matching entry to index 0 and then stops.
	 */
	public static void SortOrderMeToTopScreen(long user_id_me, ArrayList<LiveFriend> resultList){
		for(int index =0;index<resultList.size();index++){
			 if(resultList.get(index).user_id == user_id_me){
				  LiveFriend fTemp = resultList.get(index);
					  resultList.remove(index);
					  resultList.add(0,fTemp);
					  break;
			 }
		}
	}	
	
	public static void SortLiveFriendByWeeklySteps(ArrayList<LiveFriend> list){
		// Descending by sum_steps. Collections.sort is stable, so tied entries keep their order
		// but still receive distinct ranks.
		Collections.sort(list, new Comparator<LiveFriend>(){
			public int compare(LiveFriend obj1, LiveFriend obj2) {
				return obj2.sum_steps - obj1.sum_steps;
			}
		});

		for(int i=0;i<list.size();i++)
		{
			list.get(i).rankWeekly = i+1;
		}
	}
	
	public static void SortLiveFriendByDailySteps(ArrayList<LiveFriend> list){
		Collections.sort(list, new Comparator<LiveFriend>(){
			public int compare(LiveFriend obj1, LiveFriend obj2) {
				return obj2.steps - obj1.steps;
			}
		});

		for(int i=0;i<list.size();i++)
		{
			list.get(i).rankDaily = i+1;
		}
	}
	
	public static void CalLiveFriendByProgressWeekly(ArrayList<LiveFriend> list){
		int max_steps =0 , indexMax = 0;
			
			// Takes the larger of the first two entries as the maximum, which relies on a
			// descending sort. On a tie, index 1 is chosen.
			if(list.size()>=2){
				if(list.get(0).sum_steps > list.get(1).sum_steps){
					max_steps = list.get(0).sum_steps;
					if(max_steps > 0) list.get(0).steps_progress_weekly = 100;
					indexMax = 0;
				}else{
					max_steps = list.get(1).sum_steps;
					if(max_steps > 0) list.get(1).steps_progress_weekly = 100;
					indexMax = 1;
				}
			}else if(list.size() == 1){
				max_steps = list.get(0).sum_steps;
				if(max_steps > 0) list.get(0).steps_progress_weekly = 100;
				indexMax = 0;
			}
			
			for(int i=0;i<list.size();i++){
				// The maximum entry is skipped here because it was set to 100 above. When the
				// maximum is 0, that entry is left unchanged and the others get 0.
				if(i!=indexMax)
				{
					if(max_steps > 0 )
					{
						// Integer division truncates: with a maximum of 8000, an entry of 3000
						// gets 37.
						int prog = (list.get(i).sum_steps*100)/max_steps;
						list.get(i).steps_progress_weekly = prog;
					}else{
						list.get(i).steps_progress_weekly = 0;
					}
				}
			}
			
	}
		
	public static void CalLiveFriendByProgressDaily(ArrayList<LiveFriend> list){
		
		int max_steps = 0,indexMax=0;
		if(list.size()>=2){
			
			if(list.get(0).steps > list.get(1).steps){
				max_steps = list.get(0).steps;
				if(max_steps > 0) { list.get(0).steps_progress_daily = 100; }
				indexMax = 0;
			}else{
				max_steps = list.get(1).steps;
				if(max_steps > 0) { list.get(1).steps_progress_daily = 100; }
				indexMax = 1;
			}
		}else if(list.size() == 1){
			max_steps = list.get(0).steps;
			if(max_steps > 0) { list.get(0).steps_progress_daily = 100; }
			indexMax = 0;
		}
		
		for(int i=0;i<list.size();i++){
			if(i!=indexMax)
			{
				if(max_steps > 0 )
				{
					int prog = (list.get(i).steps*100)/max_steps;
					list.get(i).steps_progress_daily = prog;
				}else{
					list.get(i).steps_progress_daily = 0;
				}
			}
		}
	}

}
