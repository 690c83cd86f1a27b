/*
 * Shows one ranking list, picked from the cached rankings by the type in the RANKING_LIST_TYPE
 * extra, with one text row per highscore entry. The share button asks over the shared bus for a
 * share URL for that type, and onShareUrlFetched turns the reply into a send chooser. Bus events
 * reach the screen only while it is registered, between onResume and onPause.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.HighscoreItem;
import com.pellarel.genifejden.core.repositories.RankingRepository;
import com.pellarel.genifejden.customviews.BoldTextView;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.FetchShareUrlEvent;
import com.pellarel.genifejden.events.ShareUrlFetchedEvent;
import com.pellarel.genifejden.util.RankingUtils;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

/**
 * One ranking list (type in the extra RANKING_LIST_TYPE) from the stored batch, with a share button.
 */
public class RankingList extends RoboActivity {

	@Inject RankingRepository rankingRepository;

	BoldTextView heading;
	ListView list;
	CTAButton shareButton;
	String listType;

	private Bus mBus;

	/**
	 * Uses BusProvider's shared bus unless setBus supplied another one before the first call.
	 */
	private Bus getBus(){
		if(mBus == null){
			mBus = BusProvider.getInstance();
		}
		return mBus;
	}

	public void setBus(Bus bus){
		mBus = bus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);

		heading = (BoldTextView)findViewById(R.id.ranking_list_name);
		list = (ListView)findViewById(R.id.ranking_list);
		shareButton = (CTAButton)findViewById(R.id.share_ranking_button);

		listType = getIntent().getStringExtra("RANKING_LIST_TYPE");
		// RankingUtils picks the list whose type matches listType from all stored lists; when none
		// matches the result is null, and the heading and list stay empty.
		com.pellarel.genifejden.core.models.RankingList rankingList = new RankingUtils().getRankingList(rankingRepository.getAll(), listType);

		if (rankingList != null) {
			heading.setText(rankingList.getName());
			ArrayList<String> rows = new ArrayList<String>();
			for (HighscoreItem item : rankingList.getList()) {
				// Example: placement 3, user "anna" and 120 points give the row "#3 anna 120".
				rows.add("#" + item.getPlacement() + " " + item.getUsername() + " " + item.getRankingPoints());
			}
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		}

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listType is read at click time; the URL comes back as a ShareUrlFetchedEvent.
				getBus().post(new FetchShareUrlEvent(listType));
			}
		});
		Analytics.with(this).screen(null, "RankingList");
	}

	@Override
	public void onResume(){
		super.onResume();
		getBus().register(this);
	}

	@Subscribe
	public void onShareUrlFetched(ShareUrlFetchedEvent e)
	{
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Min placering i Genifejden!");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Kolla in topplistan i Genifejden! " + e.getShareUrl());
		startActivity(Intent.createChooser(shareIntent, "Hur vill du dela topplistan?"));
	}

	@Subscribe
	public void onApiError(ApiErrorEvent event) {
		ErrorResponse detailedError = event.getDetailedError();
		// Only code 0, the kind meant for the user, becomes a toast; other errors and a null
		// detail are dropped without notice.
		if (detailedError != null && detailedError.getErrorCode() == 0) {
			Context context = getApplicationContext();
			Toast toast = Toast.makeText(context, detailedError.getMessage(), Toast.LENGTH_LONG);
			toast.getView().setBackgroundResource(R.drawable.toast_alert);
			toast.show();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Pairs with the register call in onResume, so a paused screen gets no events.
		getBus().unregister(this);
	}
}
