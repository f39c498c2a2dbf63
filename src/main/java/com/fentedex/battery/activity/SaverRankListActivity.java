/*
 * Shows a ranking list fetched from the rank server and, after a delay, inserts two extra list
 * entries into it. onCreate wires the views and calls loadRankList. Its success callback builds
 * rankItems as a mix of RankUserInfo rows and String marker rows, hands them to a RankListAdapter,
 * then calls getAd. getAd waits ten seconds on a background thread, creates topAd and bottomAd,
 * and signals uiHandler, which runs reFreshUi to splice them into rankItems and refresh the
 * adapter. synUserInfo separately reads the current Graph API profile and forwards it to the
 * server.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.FacebookUserInfo;
import com.fentedex.battery.bean.RankListResponse;
import com.fentedex.battery.bean.RankUserInfo;
import com.fentedex.battery.model.adapter.RankListAdapter;
import com.fentedex.battery.net.DataCallback;
import com.fentedex.battery.net.RankServerClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SaverRankListActivity extends BaseActivity {

	ListView rankListView;
	/**
	 * Raw list mixing RankUserInfo entries with String markers such as "total_cers", "partition"
	 * and "no_user_data"; rebuilt on each successful load and later grown by reFreshUi.
	 */
	List rankItems;

	View dataView;
	View loadingLayout;
	TextView errorView;
	RankListAdapter rankAdapter;

	SocialAccountHelper socialHelper;
	private View rankBackView;
	/**
	 * Captured once in onCreate from whether a current access token exists, then passed to the
	 * adapter.
	 */
	boolean loggedIn;

	CallbackManager callbackManager;

	boolean hasUserData;
	com.facebook.ads.j topAd;
	com.facebook.ads.j bottomAd;
	/**
	 * Set by loadRankList when the user ranks below the top ten: true when a bottomItem row ends
	 * the list, so reFreshUi places bottomAd before that row rather than after it.
	 */
	boolean bottomAdAtEnd = true;
	/**
	 * Only the rank-over-ten branch leaves this true; it gates bottomAd but not topAd.
	 */
	boolean showAds = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the callback manager so callbacks registered on it receive the
		// outcome of activities started from this screen.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_saver);
		dataView = findViewById(R.id.data_view);
		errorView = (TextView) findViewById(R.id.connection_error);
		errorView.setText(Html.fromHtml(getString(R.string.ranking_list_error)));
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading state before reloading; loadingLayout is assigned later
				// in onCreate, but it is set by the time a click can run.
				errorView.setVisibility(View.GONE);
				dataView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadRankList();
			}
		});
		socialHelper = new SocialAccountHelper(this);
		callbackManager = CallbackManager.Factory.create();

		loggedIn = AccessToken.getCurrentAccessToken() != null;
		rankBackView = findViewById(R.id.ranking_back);
		rankBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaverRankListActivity.this.finish();
			}
		});
		loadingLayout = findViewById(R.id.power_loading_layout);
		rankListView = (ListView) findViewById(R.id.rank_list);
		loadRankList();
	}

	final void loadRankList() {

		RankServerClient rankClient = new RankServerClient(this);
		rankClient.getRankListInfo(new DataCallback<RankListResponse>() {
			@Override public void onSuccess(RankListResponse data) {

				RankUserInfo currentUser = data.userInfo;
				if (currentUser == null) {
					showAds = false;
					hasUserData = false;
					rankItems = new ArrayList();
					rankItems.addAll(data.rankList);
					rankItems.add("partition");
					rankItems.add("no_user_data");

				} else {
					showAds = false;
					hasUserData = true;
					// Top-ten user: the list holds only the ranked rows, and the row at index
					// rank-1 is flagged, so rank 3 highlights index 2.
					if (currentUser.rank <= 10) {
						rankItems = new ArrayList();
						for (int i = 0; i < data.rankList.size(); i++) {
							RankUserInfo item = data.rankList.get(i);
							if (i == currentUser.rank - 1) {
								item.highlighted = true;
							}
							rankItems.add(item);
						}
					} else {
						// Beyond the top ten the order is: ranked rows, a "partition" marker, the
						// optional neighbour row, the user's own row, then the optional bottom
						// row.
						showAds = true;
						rankItems = new ArrayList();
						rankItems.addAll(data.rankList);
						rankItems.add("partition");
						if (data.nearbyItem != null) {
							rankItems.add(data.nearbyItem);
						}
						rankItems.add(data.userInfo);
						if (data.bottomItem == null) {
							bottomAdAtEnd = false;
						} else {
							bottomAdAtEnd = true;
							rankItems.add(data.bottomItem);
						}
					}
				}
				// The header marker goes first and shifts every other row down by one; reFreshUi's
				// index 4 counts this header.
				rankItems.add(0, "total_cers");
				rankAdapter = new RankListAdapter(SaverRankListActivity.this, rankItems, loggedIn, socialHelper, hasUserData, data.totalCount);
				rankListView.setAdapter(rankAdapter);
				dataView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				getAd();
			}

			@Override public void onFailure(int statusCode, String rawData) {
				loadingLayout.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				dataView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Runs off the main thread so the ten-second sleep does not block the UI; the ad objects are
	 * created on that thread and the view update is handed to uiHandler as message 0. If the sleep
	 * is interrupted, nothing is created or posted.
	 */
	public void getAd() {
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					Thread.sleep(10 * 1000);
					topAd = new com.facebook.ads.j(SaverRankListActivity.this, "YOUR_PLACEMENT_ID");
					bottomAd = new com.facebook.ads.j(SaverRankListActivity.this, "YOUR_PLACEMENT_ID");
					uiHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Bound to the thread that creates the activity, the main thread, so reFreshUi touches the
	 * adapter on the UI thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					reFreshUi();
					break;
				default:
					break;
			}
		}
	};

	public void reFreshUi() {
		if (rankItems != null) {
			// Inserts at position 4, after the header and three rows, so List.add needs at least
			// four entries here. Each call adds the ads again.
			rankItems.add(4, topAd);
			if (showAds) {
				if (bottomAdAtEnd) {
					// With size 20 the ad goes in at index 19, ahead of the trailing bottomItem,
					// which moves to index 20.
					rankItems.add(rankItems.size() - 1, bottomAd);
				} else {
					rankItems.add(bottomAd);
				}
			}
		}

		rankAdapter.setData(rankItems);
		rankAdapter.notifyDataSetChanged();
	}

	public void synUserInfo() {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							// Defaults stay when a field is absent: empty strings, zero ages, and
							// gender 0 for anything other than male (1) or female (2).
							String name = "";
							int ageMin = 0;
							int ageMax = 0;
							int gender = 0;
							String email = "";
							if (response.getJSONObject() != null) {
								if (response.getJSONObject().has("name")) {
									name = response.getJSONObject().getString("name");
								}
								// getJSONObject throws JSONException when age_range is missing;
								// the catch below swallows it and nothing is sent.
								if (response.getJSONObject().getJSONObject("age_range").has("min")) {
									ageMin = response.getJSONObject().getJSONObject("age_range").getInt("min");
								}
								if (response.getJSONObject().getJSONObject("age_range").has("max")) {
									ageMax = response.getJSONObject().getJSONObject("age_range").getInt("max");
								}
								if (response.getJSONObject().has("gender")) {
									String g = response.getJSONObject().getString("gender");
									if ("male".equals(g)) {
										gender = 1;
									} else if ("female".equals(g)) {
										gender = 2;
									}
								}
								if (response.getJSONObject().has("email")) {
									email = response.getJSONObject().getString("email");
								}
							}
							FacebookUserInfo userInfo = new FacebookUserInfo();
							userInfo.userId = AccessToken.getCurrentAccessToken().getUserId();
							userInfo.name = name;
							userInfo.gender = gender;
							userInfo.ageMin = ageMin;
							userInfo.ageMax = ageMax;
							userInfo.email = email;

							RankServerClient client = new RankServerClient(SaverRankListActivity.this);
							client.facebookUserInfoToServer(userInfo);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		Bundle parameters = new Bundle();
		// Field list requested from the me endpoint; the callback reads each of these names.
		parameters.putString("fields", "id,name,age_range, gender, email");
		request.setParameters(parameters);
		request.executeAsync();
	}

}
