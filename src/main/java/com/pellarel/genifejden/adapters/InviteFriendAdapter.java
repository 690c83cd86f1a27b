/*
 * Backs a ListView with one row per user, showing the username and, when the user has an avatar,
 * its small image through the shared ImageLoader. The hosting activity must be SearchFriend when
 * fromSearch is true and Invite otherwise, because a row tap casts the activity to that type and
 * calls its InviteToGame with the user's id.
 */
package com.pellarel.genifejden.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.genifejden.Invite;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.SearchFriend;
import com.pellarel.genifejden.core.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter with one row per User: avatar and username. A tap invites that user through the
 * hosting screen, SearchFriend when fromSearch is set, Invite otherwise.
 */
public class InviteFriendAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<User> data;
	private LayoutInflater inflater;
	public Resources res;
	private boolean fromSearch;

	public InviteFriendAdapter(Activity a, ArrayList<User> users, Resources resLocal, boolean fromSearch) {
		activity = a;
		data = users;
		res = resLocal;
		this.fromSearch = fromSearch;
		// Fetched once here and reused for every row inflated in getView.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given; every view in it is set below, so nothing from the
		// previous user stays.
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.invite_friend_item, parent, false);
		}
		final User user = data.get(position);

		((TextView) vi.findViewById(R.id.friend_username)).setText(user.getUsername());
		ImageView avatar = (ImageView) vi.findViewById(R.id.friend_avatar);
		if (user.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar().getSmallImageUrl(), avatar);
		} else {
			// Without clearing, a recycled row would keep the previous user's avatar.
			avatar.setImageDrawable(null);
		}

		// A new listener per bind captures this position's user, replacing the one from the row's
		// earlier use.
		vi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromSearch) {
					((SearchFriend) activity).InviteToGame(user.getId());
				} else {
					((Invite) activity).InviteToGame(user.getId());
				}
			}
		});
		return vi;
	}
}
