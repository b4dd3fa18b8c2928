/*
 * Runnable given to showRetry when a delete response can't be read; running it resends the delete
 * for the same post.
 */
package app.adapters;

class RetryDeleteOnError implements Runnable
{

    final DeleteResponseListener listener;

    @Override
    public void run()
    {
        listener.adapter.deletePost(listener.context, listener.postId);
    }

    RetryDeleteOnError(DeleteResponseListener responseListener)
    {
        listener = responseListener;
    }
}
