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

import b.c.b.m;
import b.c.b.o;
import b.c.b.v.l;
import app.adapters.PostAdapter;

import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;

public class PremiumFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout errorLayout;
    LinearLayout loadingLayout;
    ProgressBar progressBar;
    CardView retryButton;
    public JSONArray posts;
    AppSettings userPrefs;
    View emptyView;
    private int page = 1;
    private b.h.a_2 scrollController;

    public PostAdapter adapter;
    private boolean loading = false;
    private boolean endReached = false;

    private void setupAdapter() {

        final b.h.a_2.a_3 attacherCallback =
                new b.h.a_2.a_3() {

                    @Override
                    public boolean a() {
                        return endReached;
                    }

                    @Override
                    public void b() {

                        page++;
                        loading = true;
                        loadPage(page);
                    }

                    @Override
                    public boolean t() {
                        return loading;
                    }
                };

        final RecyclerView recyclerView = this.recyclerView;

        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        adapter = new PostAdapter(
                getActivity(),
               posts
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        recyclerView.setAdapter(adapter);

        b.h.c.d_2.c_2 scrollAttacher = b.h.a_2.a(recyclerView,
                attacherCallback);

        scrollAttacher.a(1);

        scrollAttacher.a(true);

        this.scrollController = scrollAttacher.a();

        if (this.posts.length() == 0) {
            this.scrollController.a();
            if (adapter.getPostCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadPage(final int pageNum) {

        if (pageNum == 1) {
            //show loading progressBar
            showLoading();
        }

        loading = true;
        m<String> strReq = new l(1,
                General.getInstance().getApiUrl(),
                new o.b_2<String>() {
                    @Override
                    public void a(String response) {

                        loading = false;
                        hideStatus();
                        try {

                            posts = new JSONArray(response);
                            if (pageNum == 1) {
                                setupAdapter();
                            } else {
                                try {
                                    adapter.addPosts(posts);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            //if all data loaded can't load more
                            if (posts.length() < 10) {
                                scrollController.a(false);
                                endReached = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new PremiumErrorListener(this, pageNum)) {

            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getPremiumPosts");
                params.put("page", pageNum + "");
                params.put("city", userPrefs.getCity());

                return params;
            }

        };
        strReq.a(false);

        // Adding String request to request queue
        General.getInstance().addToRequestQueue(strReq);
    }

    public void showRetry(final Runnable refresh) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            retryButton.setCardBackgroundColor(Color.parseColor("#" + userPrefs.getPrimaryColor()));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh.run();
                }
            });
        } catch (Exception x) {
        }
    }

    public void hideStatus() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception x) {
        }
    }

    public void showLoading() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + userPrefs.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + userPrefs.getPrimaryColor())));
            }
        } catch (Exception x) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userPrefs = new AppSettings(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));

        loadPage(page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.premium_fragment, container, false);

        this.recyclerView = v.findViewById(R.id.recycler_main);
        this.errorLayout = v.findViewById(R.id.error_ll);
        this.loadingLayout = v.findViewById(R.id.loading_ll);
        this.progressBar = v.findViewById(R.id.progressBar);
        this.retryButton = v.findViewById(R.id.retry);
        this.emptyView = v.findViewById(R.id.ll_no_item);

        return v;
    }

}
