package com.caldanor.dbhelper;

import android.content.Context;
import android.database.Cursor;

/**
 * Counts friends by type code, opening and closing its own adapter on each call.
 */
public class DbValueGetter {

	Context mContext;
	DatabaseAdapter dbapter;
	
	Cursor totalcursor,unfriencursor,blockedcursor;
	Integer totalfriendcount,unfriendcount,blockfriendcount;
	public DbValueGetter(Context c) {
		mContext=c;
		dbapter = new DatabaseAdapter(mContext);
	}
	
	// return the UnFriend Count
		public Integer unFriendCount()
		{


			dbapter = new DatabaseAdapter(mContext);
			dbapter.open();
			// The unfriend and blocked counts read friends_type_info, while the total reads
			// friends_info.
			unfriencursor = dbapter.getFriendsTypenew("U");
			// The count is the number of matching rows; no rows gives 0.
			if (unfriencursor != null && unfriencursor.getCount() != 0) {
			// Extract data.
			unfriendcount=unfriencursor.getCount();
			unfriencursor.close();
			}else
			{
				unfriendcount=0;
				unfriencursor.close();
			}//end of if loop for unfriendcount
			dbapter.close();

			return unfriendcount;
		}
		
		//return the total friends count
				public Integer totalFriendCount()
				{


					dbapter = new DatabaseAdapter(mContext);
					dbapter.open();
					// Counts rows whose type is any of the three codes, each row once.
					totalcursor = dbapter.getFriendsTypeMultipleAll("A","AF", "N");
					if (totalcursor != null && totalcursor.getCount() != 0) {
					// Extract data.
					totalfriendcount=totalcursor.getCount();

					totalcursor.close();
					}else
					{
						totalfriendcount=0;
						totalcursor.close();
					}//end of if loop for totalfriendcount
					dbapter.close();

					return totalfriendcount;
				}


		//return the blocked Friend count
		public Integer blockedFrienCount()
		{


			dbapter = new DatabaseAdapter(mContext);
			dbapter.open();
			
			
			blockedcursor = dbapter.getFriendsTypenew("B");
			if (blockedcursor != null && blockedcursor.getCount() != 0) {
			// Extract data.
			blockfriendcount=blockedcursor.getCount();
			blockedcursor.close();
			}else
			{
				blockfriendcount=0;
				blockedcursor.close();
			}//end of if loop for blockedfriendsCount
			dbapter.close();

			return blockfriendcount;
		}
}
