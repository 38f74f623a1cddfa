/*
 * Full-screen pager of media posts that opens on the post passed in the intent and loads more
 * posts in batches as the user swipes near the end. Each batch is requested through
 * ReturnPostsSwipeJson with the shared params map, which carries the ids already shown. A batch
 * replaces the adapter's loading placeholder and gets ads inserted. The loading and endReached
 * flags keep requests one at a time and stop them after a short or empty batch. Lifecycle
 * callbacks stop, restart and release the adapter's players and cancel pending requests.
 */
package mensagens.amor.carinho.swipeposts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.UnstableApi;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mensagens.amor.carinho.ASyncHttpProvider;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ItemCategoria;
import mensagens.amor.carinho.Midia;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

@UnstableApi
public class ActivitySwipePosts extends AppCompatActivity
{

	private AdapterSwipePosts adapter;
	private ViewPager2 pager;
	private ReturnPostsSwipeJson postsJson;
	private Midia media;
	/**
	 * A batch with fewer than this many posts is taken as the last one.
	 */
	private final int pageSize = 6;
	public Map params = new HashMap();
	/**
	 * loading blocks overlapping fetches, and endReached stops all further ones. Both are read in
	 * onPageSelected.
	 */
	boolean loading = false, endReached = false;
	/**
	 * Ids sent with every fetch as loadedPosts. Each id is added once even if a batch repeats it.
	 */
	private ArrayList<Integer> loadedIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_posts);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		media = (Midia) getIntent().getSerializableExtra("media");
		if (media.getChaves().size() > 0)
		{
			// Since params is reused, every later fetch also sends this first key's id as idChave.
			params.put("idChave", "" + ((ItemCategoria) media.getChaves().get(0)).getId());
		}
		pager = findViewById(R.id.pager);
		adapter = new AdapterSwipePosts(this);
		pager.setAdapter(adapter);
		// The opening post is recorded before the first fetch, so it is listed in loadedPosts and
		// shown as page 0.
		loadedIds.add(media.getId());
		adapter.appendMedia(new ArrayList<>(Arrays.asList(media)));
		loadInitialPosts();
		findViewById(R.id.fechar).setOnClickListener(this::onBackClick);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position)
			{
				super.onPageSelected(position);
				// Start loading the next page when close to the end of the list
				if (position >= adapter.getMidias().size() - 2 && !loading && !endReached)
				{
					Log.d("adaaa_", "must load");
					// For example, with 7 items, selecting position 5 or 6 triggers a fetch. The
					// placeholder shows until appendAndShow replaces it.
					adapter.addLoadingItem();
					loading = true;
					fetchPosts(this::appendAndShow);
				}
			}

			// Same handling as appendMedias, used for batches fetched while swiping.
			private void appendAndShow(ArrayList<Midia> medias, int totalPages)
			{
				for (Midia m : medias)
				{
					if (!loadedIds.contains(m.getId()))
					{
						loadedIds.add(m.getId());
					}
				}
				if (medias.size() > 0)
				{
					adapter.replaceLoadingItem(medias);
					adapter.insertAds();
					if (medias.size() < pageSize)
					{
						endReached = true;
					}
				}
				else
				{
					// An empty batch still replaces the placeholder so it disappears, then ends
					// paging.
					adapter.replaceLoadingItem(medias);
					endReached = true;
				}
				loading = false;
			}
		});
		findViewById(R.id.retry).setOnClickListener(this::onRetryClick);
		Anuncios.showBannerFooter(this, findViewById(R.id.adContainerFooter));
	}

	private void onBackClick(View v)
	{
		finish();
	}

	private void onRetryClick(View v)
	{
		// Re-runs the most recent request object, so its results still reach the callback that
		// started it.
		if(postsJson != null)
		{
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			postsJson.loadPosts();
		}
	}



	private void loadInitialPosts()
	{
		adapter.addLoadingItem();
		loading = true;
		fetchPosts(this::appendMedias);
	}

	/**
	 * Callback for the first batch after the opening post.
	 */
	private void appendMedias(ArrayList<Midia> medias, int totalPages)
	{
		for (Midia m : medias)
		{
			if (!loadedIds.contains(m.getId()))
			{
				loadedIds.add(m.getId());
			}
		}
		if (medias.size() > 0)
		{
			adapter.replaceLoadingItem(medias);
			adapter.insertAds();
			if (medias.size() < pageSize)
			{
				endReached = true;
			}
		}
		else
		{
			adapter.replaceLoadingItem(medias);
			endReached = true;
		}
		loading = false;
	}

	private interface OnMidiasLoaded
	{
		void onMediasLoaded(ArrayList<Midia> midias, int totalPages);
	}

	/**
	 * Writes the shown ids into params, so [12, 40] becomes "12,40". It then starts a new request
	 * and passes the results to the given callback. On error only the error panel is shown, and
	 * loading stays true until a retry succeeds.
	 */
	private void fetchPosts(final OnMidiasLoaded a)
	{
		// Comma-separated ids of the posts already shown
		params.put("loadedPosts", loadedIds.toString().substring(1,loadedIds.toString().length()-1).replaceAll(" ", ""));
		postsJson = new ReturnPostsSwipeJson(ActivitySwipePosts.this, params);
		postsJson.setListener(new ReturnPostsSwipeJson.OnCompleteEventListener()
		{
			@Override
			public void onPostsLoaded(ArrayList<Midia> midias, int totalPages)
			{
				if (a != null)
				{
					a.onMediasLoaded(midias, totalPages);
				}
			}

			@Override
			public void onError(String error)
			{
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			}
		});
		postsJson.loadPosts();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A share without an ad (1001) may be followed by the ask-review dialog, else the in-app review.
		if (requestCode == 1001)
		{
			if (!Utilidades.showAskReviewDialog(ActivitySwipePosts.this))
			{
				Utilidades.maybeRequestReview(ActivitySwipePosts.this);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Players are released here, and pending requests tagged swipe_activity are cancelled.
		adapter.releaseAllPlayers();
		ASyncHttpProvider.getClient().cancelRequestsByTAG("swipe_activity", true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only the player on the current page is stopped here and restarted in onResume.
		adapter.stopPlayer(pager.getCurrentItem());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		adapter.startPlayer(pager.getCurrentItem());
	}
}
