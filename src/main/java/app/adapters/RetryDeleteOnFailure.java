/*
 * Runnable given to showRetry when the server reports a failed delete; running it resends the
 * delete for the same post.
 */
package app.adapters;

class RetryDeleteOnFailure implements Runnable
{
    final DeleteResponseListener listener;

    @Override
    public void run()
    {
        listener.adapter.deletePost(listener.context, listener.postId);
    }

    RetryDeleteOnFailure(DeleteResponseListener responseListener)
    {
        listener = responseListener;
    }
}
