/*
 * Volley success callback for a delete request. It hides loading, then parses the body as JSON and
 * uses its state field to choose between a success message and a retry prompt.
 */
package app.adapters;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

class DeleteResponseListener implements Response.Listener<String> {
    final MyAdsAdapter adapter;
    final Context context;
    final String postId;

    DeleteResponseListener(MyAdsAdapter adapter, Context context, String postId) {
        this.adapter = adapter;
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void onResponse(String response) 
    {
        ((MyAdsActivity)context).hideLoading();
        // A body that is not JSON or has no state field lands in the catch. That path gets a
        // different retry runnable, which resends the same delete.
        try
        {
            // state may arrive as a JSON boolean or as a string; toString lets both true and
            // "true" pass, and any other value leads to a retry prompt.
            if (new JSONObject(response).get("state").toString().equalsIgnoreCase("true"))
            {
                // On success the activity is recreated, which rebuilds its screen.
                Toast.makeText(context, context.getString(R.string.your_ad_deleted_successfully), Toast.LENGTH_SHORT).show();
                ((MyAdsActivity)context).recreate();
            } else
            {
                ((MyAdsActivity)context).showRetry(new RetryDeleteOnFailure(this));
            }
        }
        catch (Exception exception)
        {
            ((MyAdsActivity)context).showRetry(new RetryDeleteOnError(this));
        }
    }
}
