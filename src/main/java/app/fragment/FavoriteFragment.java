/*
 * Shows the user's favorite posts by sending the saved favorite ids to the app API and listing the
 * returned JSON array through PostAdapter. Views are looked up in onCreateView, and preferences
 * plus the layout manager are set in onActivityCreated. loadFavorites then runs on every onResume,
 * so the list is fetched again each time the screen returns. A pending request shows the loading
 * layout, a failure shows the error layout with a retry card, and no favorites or an empty reply
 * shows the empty view.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PostAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout errorLayout;
    /**
     * Created in onActivityCreated, which the fragment lifecycle runs before onResume, so it is
     * set by the time loadFavorites reads it.
     */
    AppSettings preferences;
    LinearLayout loadingLayout;
    CardView retryCard;
    ProgressBar progressBar;
    View emptyView;

    public FavoriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fav_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_main);
        errorLayout = v.findViewById(R.id.error_ll);
        loadingLayout = v.findViewById(R.id.loading_ll);
        retryCard = v.findViewById(R.id.retry);
        progressBar = v.findViewById(R.id.progressBar);
        emptyView = v.findViewById(R.id.ll_no_item);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = new AppSettings(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on each resume picks up favorites added or removed while this fragment was
        // not visible.
        loadFavorites();

    }

    private void loadFavorites()
    {

        // The outer catch swallows any failure, including an error reading favorites, and leaves
        // the current views unchanged.
        try
        {
            // With no saved favorites, no request is sent and the empty view is shown directly.
            if(preferences.getFavorites().length()>0)
            {
                showLoading();
                Request<String> request = new StringRequest(Request.Method.POST,General.getInstance().getApiUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both the loading and error layouts are hidden before the reply decides
                        // between the empty view and the list.
                        hideStates();
                        try {
                            JSONArray array = new JSONArray(response);
                            if(array.length()==0)
                            {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            else
                            {
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // Each successful reply builds a new adapter, so the previous list
                                // is replaced wholesale rather than merged.
                                PostAdapter adapter = new PostAdapter(getActivity(),array);
                                recyclerView.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, and since both state layouts are
                            // already hidden, the list or empty view keeps its previous
                            // visibility.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideStates();
                        // The retry action re-enters loadFavorites, which shows the loading layout
                        // again before the new request.
                        showError(new Runnable() {
                            @Override
                            public void run() {

                                loadFavorites();
                            }
                        });

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("action","getFavorite");
                        params.put("city",preferences.getCityId());
                        try {
                            params.put("ids",preferences.getFavorites().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };
                // Caching is turned off so every resume hits the network instead of reusing an
                // earlier reply.
                request.setShouldCache(false);
                General.getInstance().addToRequestQueue(request);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
        }
    }

    /**
     * The stored primary color is prefixed with "#", so "FF5722" becomes "#FF5722". If
     * Color.parseColor rejects it, the catch skips the remaining steps and the retry listener is
     * never attached.
     */
    public void showError(final Runnable retryAction) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            retryCard.setCardBackgroundColor(Color.parseColor("#" + preferences.getPrimaryColor()));

            retryCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryAction.run();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Hides both state layouts and leaves the list and empty view as they are. Any exception is
     * ignored.
     */
    public void hideStates() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void showLoading() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

            // Tint lists exist only from API 21, so older devices keep the progress bar's default
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + preferences.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + preferences.getPrimaryColor())));
            }

        } catch (Exception e) {
        }
    }
}
