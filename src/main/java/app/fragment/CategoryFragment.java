/*
 * Shows a category tree read from a JSON string saved in AppSettings. loadCategories parses the
 * "categories" array into Category objects and installs a new CategoryTreeAdapter that is given
 * the NestedScrollView. refreshIfNeeded lets a caller step back up the tree: it returns false at
 * the top level and otherwise pops a level or reloads the root. Loading runs in onActivityCreated,
 * after onCreateView has found the views it writes to.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryTreeAdapter;
import app.model.Category;

import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * This array is kept after loading because refreshIfNeeded compares its length with the
     * adapter's item count to recognise the top level.
     */
    JSONArray categoriesJson;
    RecyclerView recyclerView;
    NestedScrollView nestedScrollView;


    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = v.findViewById(R.id.recycler_category);
        nestedScrollView = v.findViewById(R.id.nested);
        return v;
    }


    public void loadCategories() {

        String categories = new AppSettings(getActivity()).getCategoriesJson();

        List<Category> items = new ArrayList<>();

        // The adapter is attached only after every entry parses; any missing key or bad JSON is
        // swallowed and leaves the list as it was.
        try {
            categoriesJson = new JSONObject(categories).getJSONArray("categories");
            for(int i = 0 ; i < categoriesJson.length() ; i++){
                JSONObject object = categoriesJson.getJSONObject(i);
                String title = object.get("title").toString();
                String id = object.get("id").toString();
                String image = object.get("image").toString();

                // Each entry needs title, id, image, children and count keys, and the children
                // stay a raw JSONArray.
                items.add(new Category(
                        title,
                        id,
                        image,
                        object.getJSONArray("children"),
                        object.get("count").toString()
                ));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            CategoryTreeAdapter adapter = new CategoryTreeAdapter(getActivity(), items);
            adapter.setScrollView(nestedScrollView);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    public boolean refreshIfNeeded() {
        CategoryTreeAdapter adapter = (CategoryTreeAdapter) recyclerView.getAdapter();
        // With no adapter, or when the adapter holds as many items as the root array (five root
        // categories showing five items, say), the caller is told nothing was done.
        if (adapter == null || adapter.items.size() == categoriesJson.length()) {
            return false;
        } else {
            // When popCategory reports false, the root list is rebuilt from settings instead, and
            // the method still returns true.
            if (!adapter.popCategory()) {
                loadCategories();
            }
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }
}
